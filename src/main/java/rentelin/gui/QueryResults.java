package rentelin.gui;

import calvivel.RequestId;
import calvivel.Resource;
import calvivel.nest.Nest;
import calvivel.nest.ResponseListener;
import calvivel.storage.CapacityException;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;

import rentelin.storage.CalvivelResource;

/**
* Frame showing incoming query results.
* Implements <code>ResponseListener</code> interface in order to listen for incoming
* results from remote <code>Nest</code>s.
*/
public class QueryResults extends JFrame implements ActionListener, ResponseListener {

        /**
         * Set of received results.
         */ 
        private Vector resources;

        /**
         * The local <code>Nest</code>.
         */
        private Nest localNest;

        /**
         * Fields showing the keywords in use.
         */
        private JLabel searchByLabel;
        private JLabel keywordsLabel;
        private JTextField searchByText;
        private JTextField keywordsText; 
        private JTextField status;

        /**
         * Table view of obtained results.
         */
        private JTable dataArea;

        /**
         * Scroll-pane containing the "dataArea" field.
         */
        private JScrollPane scrollPane; 

        /**
         * Button to save the obtained resource.
         */
        private JButton saveButton;

        /**
         * Counter: total number of obtained resources.
         */
        private int tot = 0;
        
        /** 
         * Constructor --> realises the form.
         * @param nest The local <code>Nest</code>.
         * @param element The metadata on which the search has been requested.
         * @param keys The keywords specified for the search.
         */
        public QueryResults (Nest nest, String element, String keys) {
                resources = new Vector ();

                localNest = nest;
 
                this.setTitle ("Calvivel&Jxta: Query Results");
                this.setSize (500, 580);
                this.setResizable (true);

                // listener for the window closing
                this.addWindowListener  (new WindowAdapter () {
                        public void windowClosing (WindowEvent e) {

                                QueryResults.this.dispose ();
                        }
                });

                searchByLabel = new JLabel ("Search by:");
                keywordsLabel = new JLabel ("Keywords:");
 
                searchByText = new JTextField (element);
                keywordsText = new JTextField (keys);
                searchByText.setEditable (false);
                keywordsText.setEditable (false);

                status = new JTextField ("Results: please, wait...");
                status.setEditable (false);
 
                // There are 20 fixed rows with row 0 as the header; returnResources grows the
                // model when more results arrive.
                dataArea = new JTable (20, 4);
                dataArea.setValueAt ("  NAME", 0, 0);
                dataArea.setValueAt ("  TYPE", 0, 1);
                dataArea.setValueAt ("  LENGTH (bytes)", 0, 2);
                dataArea.setValueAt ("  DESCRIPTION", 0, 3);
                scrollPane = new JScrollPane (dataArea);
                saveButton = new JButton ("Save");
                saveButton.addActionListener (this);
                 
                JPanel panel = new JPanel ();
         
                GridBagLayout lay = new GridBagLayout ();
                Border etched = BorderFactory.createEtchedBorder ();
         
                panel.setLayout (lay);
                panel.setBorder (etched);
                panel.add (searchByLabel, createConstraints(0, 0, 1, 1, 1, 1));
                panel.add (keywordsLabel, createConstraints(1, 0, 1, 1, 1, 1));
                panel.add (searchByText, createConstraints(0, 1, 1, 1, 1, 1));
                panel.add (keywordsText, createConstraints(1, 1, 1, 1, 1, 1));
         
                this.getContentPane ().add (panel, BorderLayout.NORTH);
                 
                panel = new JPanel ();
                 
                lay = new GridBagLayout ();
                etched = BorderFactory.createEtchedBorder ();
                 
                panel.setLayout (lay);
                panel.setBorder (etched);
                panel.add (status, createConstraints(0, 0, 1, 1, 1, 1));
                // The large grid span and weights give the results table almost all of the spare
                // space in the centre panel.
                panel.add (scrollPane, createConstraints(0, 1, 100, 100, 100, 100));
                this.getContentPane ().add (panel, BorderLayout.CENTER);
                 
                panel = new JPanel ();
                 
                panel.add (saveButton);
                 
                this.getContentPane ().add (panel, BorderLayout.SOUTH);
        }
 
        /**
         * This method takes the action of the user and performs the
         * appropriate function.
         * @param evt The <code>ActionEvent</code> that fires in response
         * to user interaction inside the <code>QueryResults</code> form.
         */ 
        public void actionPerformed (ActionEvent evt) {
         
                Object src = evt.getSource ();

                // --- save resource
                if (src == saveButton) {
                
                        int row = dataArea.getSelectedRow ();
                        // Row 0 is the header, and rows past the number of received results are
                        // empty, so these selections are rejected.
                        if (row == -1 || row == 0 || row > resources.size ()) {
                                JOptionPane.showMessageDialog (
                                        this,
                                        "Select a valid row, please.",
                                        "Calvivel&Jxta: Missing Row",
                                        JOptionPane.INFORMATION_MESSAGE);
                        } else {
                                // Table row n holds resource n-1, because the header takes row 0.
                                row--;
                                if (resources.elementAt (row) != null) {
                                     try {
                                        ((rentelin.Nest)localNest).downloadResource ((CalvivelResource)resources.elementAt (row));
                                        JOptionPane.showMessageDialog (
                                                this,
                                                "Resource saved!",
                                                "Calvivel&Jxta: Done!",
                                                JOptionPane.INFORMATION_MESSAGE);
                                     } catch (CapacityException ce) {
                                             JOptionPane.showMessageDialog (
                                                 this,
                                                 "Not enough disk space left!",
                                                 "Calvivel&Jxta: Not Enough Space",
                                                 JOptionPane.INFORMATION_MESSAGE);
                                     } catch (IOException ioe) {
                                             JOptionPane.showMessageDialog (
                                                 this,
                                                 "I/O Exception, sorry.",
                                                 "Calvivel&Jxta: Error",
                                                 JOptionPane.ERROR_MESSAGE);
                                     }
                                }
                        }
                }
        } // actionPerformed (ActionEvent)

        /**
         * Command sent when all sources have finished their work.
         */ 
        public void complete() {}

        /**
         * Method <code>returnResources</code> is invoked by a source
         * to return one or more resources matching a request.
         * It shows the returned resources in the results table.
         * @param reqId The request used to obtain the resources.
         * @param resources The array of <code>Resource</code>s matching to the query
         * associated with <code>reqId</code>.
         */
        public void returnResources (RequestId reqId, Resource[] resources) {

                // j is the first free table row: with 3 results already shown and a batch of 2, j
                // is 4, tot becomes 5, and rows 4 and 5 get filled.
                int j = tot+1;
                tot += resources.length;

                // grow the table so that all results fit below the header row
                DefaultTableModel model = (DefaultTableModel) dataArea.getModel ();
                // Growing to tot+1 rows keeps the header plus every result, for example 6 rows for
                // 5 results.
                if (model.getRowCount () < tot + 1) {
                        model.setRowCount (tot + 1);
                }

                for (int i = 0; i < resources.length; i++) {
                        status.setText ("Results: found " + tot + " resource(s)");

                        dataArea.setValueAt (
                                ((CalvivelResource)resources[i]).getResourceName (),
                                j, 0);
                        dataArea.setValueAt (
                                resources[i].getAttribute ("type"),
                                j, 1);
                        dataArea.setValueAt (
                                 new Long (((CalvivelResource)resources[i]).getContentLength()),
                                 j, 2);
                        dataArea.setValueAt (
                                 resources[i].getAttribute ("description"),
                                 j, 3);
                        j++;
                        // The vector index stays aligned with the table row minus one, which the
                        // save action relies on.
                        this.resources.addElement (resources[i]);
                }
                this.repaint ();
                // This only shrinks the vector's spare capacity; its contents stay the same.
                this.resources.trimToSize ();
        }

        /**
         * Creates and returns a GridBagConstraints to be used when adding
         * a component to the container of a GridBagLayout.
         * @param gx The gridx (initially -1).
         * @param gy The gridy (initially -1).
         * @param gw The grid width (number of columns).
         * @param gh The grid height (number of rows).
         * @param wx The weight x (relative size of grid as col. resizes).
         * @param wy The weight y (relative size of grid as row resizes).
         * @return The new GridBagConstraints.
         */
        private GridBagConstraints createConstraints (
                                int gx,
                                int gy,
                                int gw,
                                int gh,
                                int wx,
                                int wy) {

                GridBagConstraints c;
         
                c = new GridBagConstraints ();
                // Unlike the toolbar version, this one uses gx and gy as explicit grid cells.
                c.gridx = gx;
                c.gridy = gy;
                c.gridwidth = gw;
                c.gridheight = gh;
                c.weightx = wx;
                c.weighty = wy;
                c.insets = new Insets (1, 1, 1, 1);
                c.fill = GridBagConstraints.HORIZONTAL;
                return c;
        } // createConstraints (int, ..., int)
}
