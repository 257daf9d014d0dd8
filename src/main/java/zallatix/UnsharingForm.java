/*
 * Swing window that lists shared resources in a table and lets the user withdraw one from sharing
 * or read its abstract. Row 0 of the table holds column headings, so table row r maps to
 * resources[r-1]. Unsharing calls unShare on the nest, nulls that array slot and replaces this
 * window with a new one built from the same array, so unshared entries stay as blank rows. The
 * abstract comes from the ABSTRACT attribute on the root element of the resource's XML
 * description.
 */
package zallatix;

import calvivel.nest.Nest;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.StringReader;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;

import rentelin.storage.CalvivelResource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UnsharingForm extends JFrame implements ActionListener {
     
    /**
     * Passed on to each replacement window; a null entry marks a resource already unshared and
     * shows as an empty row.
     */
    private CalvivelResource[] resources;
    private JTable table;
    private JScrollPane scroll;
    private JButton unshareButton;
    private JButton infoButton;
    private Nest localNest;
    /**
     * Attribute name on the description's root element that holds the abstract text.
     */
    private String ABSTRACT = "ABSTRACT";
    
    /** Creates a new instance of UnsharingForm */
    public UnsharingForm(Nest nest, CalvivelResource[] res) {
        resources = res;
        localNest = nest;
        
        setTitle("Calvivel&Jxta: Unshare Local Resources");
        setSize(500,300);
        setResizable(true);
        // Listener to close the window
        addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent e){
                dispose();
            }
        });
        
        // The main table
        table = new JTable(res.length+1, 3);
        table.setValueAt("  NAME",0,0);
        table.setValueAt("  TYPE",0,1);
        table.setValueAt("  LENGTH (bytes)",0,2);
        for (int i=0; i<res.length; i++)
            if (res[i]!=null) {
                table.setValueAt(res[i].getResourceName(),i+1, 0);
                table.setValueAt(res[i].getAttribute("type"), i+1, 1);
                table.setValueAt(new Long(res[i].getContentLength()), i+1, 2);
            }

        scroll = new JScrollPane(table);
        getContentPane().add(scroll, BorderLayout.CENTER);
        
        // The buttons
        unshareButton = new JButton("Unshare");
        unshareButton.addActionListener(this);
        infoButton = new JButton("Read Abstract");
        infoButton.addActionListener(this);
        JPanel panel = new JPanel();
        panel.add(unshareButton);
        panel.add(infoButton);
        getContentPane().add(panel, BorderLayout.SOUTH);

    }
    
    /**
     * Parses the XML text by running an identity transform into an empty DOM document, then reads
     * the ABSTRACT attribute of its root. Under DOM rules, a root without that attribute yields an
     * empty string.
     */
    private String getDescription(String xml) {
        Transformer t = null;
        TransformerFactory tf = TransformerFactory.newInstance();
        // no external DTDs or entities while reading the description
        tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        try {
            t = tf.newTransformer();
        } catch(TransformerConfigurationException tce) {
            tce.printStackTrace();
        }

        StringReader strReader = new StringReader(xml);
        StreamSource source = new StreamSource(strReader);
        
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
        } catch(ParserConfigurationException pce) {
            pce.printStackTrace();
        }
        
        Document docum = db.newDocument();
        DOMResult result = new DOMResult(docum);

        try {
            t.transform(source,result);
        } catch(TransformerException te) {
            // a description that is not XML has no abstract
            te.printStackTrace();
            return "";
        }

        Element el = docum.getDocumentElement();

        String abstr = el.getAttribute(ABSTRACT);
        return abstr;
    }
    
    public void actionPerformed(ActionEvent evt) {
        Object src = evt.getSource();
        if (src==unshareButton) {
            int row = table.getSelectedRow();
            // getSelectedRow gives -1 when nothing is selected, and row 0 is the heading row, so
            // neither names a resource.
            if (row==-1 || row == 0) {
                JOptionPane.showMessageDialog(this, "Select one row, please.", "Calvivel&Jxta: Missing Row", JOptionPane.INFORMATION_MESSAGE);
            }
            else {
                // Converts the table row to an array index: table row 3 is resources[2].
                row--;
                if (resources[row]!=null) {
                    ( (rentelin.Nest) localNest).unShare(resources[row]);
                    // Clearing the slot means a later unshare of the same row shows the
                    // missing-data message instead of unsharing twice.
                    resources[row] = null;
                    
                    // The table is refreshed by building a new window over the updated array and
                    // disposing this one, not by editing the current table.
                    UnsharingForm form = new UnsharingForm(localNest, resources);
                    dispose();
                    form.show();
                }
                else JOptionPane.showMessageDialog(this, "Select a valid entry, please", "Calvivel&Jxta: Missing Data", JOptionPane.INFORMATION_MESSAGE);
            }
        }
        else if (src == infoButton) {
            int row = table.getSelectedRow();
            if (row==-1 || row == 0) {
                JOptionPane.showMessageDialog(this, "Select one row, please.", "Calvivel&Jxta: Missing Row", JOptionPane.INFORMATION_MESSAGE);
            }
            else {
                row--;
                if (resources[row]!=null) {
                    // The description attribute goes through getDescription, so the new window
                    // shows only the abstract, or an empty string when the transform fails.
                    AbstractWindow abWin = new AbstractWindow(getDescription(resources[row].getAttribute("description")));
                    abWin.show();
                }
                else JOptionPane.showMessageDialog(this, "Select a valid entry, please", "Calvivel&Jxta: Missing Data", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }
    
}
