package rentelin.gui;

import calvivel.Resource;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

import rentelin.Nest;
import rentelin.ids.RequestId;
import rentelin.storage.CalvivelResource;
import rentelin.storage.Query;

import zallatix.SharingForm;
import zallatix.UnsharingForm;

/**
 * Main toolbar used to start a new search and to perform
 * other actions like sharing or unsharing new resources.
 */
public class MainToolbar extends JFrame implements ActionListener {

    Nest localNest;

    // toolbar buttons for events
    private JButton buttonSearch;

    // dialog text boxes
    private JTextField keywordsField;
    private JLabel keywordsLabel;
    private JComboBox searchByBox;
    private JLabel searchByLabel;

    // menu for other functions
    private JMenuBar menu;
    private JMenu fileMenu, resourcesMenu, infoMenu, helpMenu;
    private JMenuItem
        fileMenuExit,
        resourcesMenuShare,
        resourcesMenuUnshare,
        resourcesMenuLocalStorage,
        infoMenuInfo,
        helpMenuHelp;

    // main panel
    private JPanel panel;

    // personalization
    private boolean RESIZABLE = false;
    private String TITLE = "Calvivel&Jxta: Main Toolbar";
    // --- toolbar costants
    private String BUTTON_SEARCH = "Search!";
    
    /** 
     * Constructor --> realizes the toolbar.
     * @param nest The local <code>Nest</code>.
     */
    public MainToolbar (Nest nest) {
        localNest = nest;

        this.setTitle (TITLE);
        this.setSize (700, 120);
        this.setResizable (RESIZABLE);
        // the listener below decides whether the window closes
        this.setDefaultCloseOperation (DO_NOTHING_ON_CLOSE);

                // exit window listener
        this.addWindowListener (new WindowAdapter () {
            public void windowClosing (WindowEvent e) {
                
                int res =
                    JOptionPane.showConfirmDialog (
                        null,
                        "Are you sure you wish to exit?",
                        "Calvivel&Jxta: Exit?",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                if (res == JOptionPane.YES_OPTION) {
                    // The nest is shut down before exit so that it can release its resources;
                    // choosing No leaves the window open.
                    localNest.finalize ();
                    System.exit (0);
                }
            }
        });

                // ---------- buttons ----------
        buttonSearch = new JButton (BUTTON_SEARCH);
        buttonSearch.addActionListener (this);
        buttonSearch.setEnabled (true);


                // ---------- fields ----------
        keywordsField = new JTextField ();
        // Pressing Enter in the keywords field fires actionPerformed with the field as source,
        // which matches no branch, so only the button starts a search.
        keywordsField.addActionListener (this);
        keywordsLabel = new JLabel ("Keywords:");

        searchByBox = new JComboBox ();
        // --- add items to combo-box
        searchByBox.addItem ("Name");
        searchByBox.addItem ("Type");
        searchByBox.addItem ("Description");
        // Combo-box changes also reach actionPerformed and are ignored there.
        searchByBox.addActionListener (this);
        searchByLabel = new JLabel ("Search by:");

                // ---------- menu ----------
        menu = new JMenuBar ();

        fileMenu = new JMenu ("File");
        fileMenuExit = new JMenuItem ("Exit");
        fileMenuExit.addActionListener (this);
        fileMenu.add (fileMenuExit);
        fileMenu.setMnemonic ('F');

        resourcesMenu = new JMenu ("Resources");
        resourcesMenuShare = new JMenuItem ("Share");
        resourcesMenuShare.addActionListener (this);
        resourcesMenuUnshare = new JMenuItem ("Unshare");
        resourcesMenuUnshare.addActionListener (this);
        resourcesMenuLocalStorage = new JMenuItem ("Local Storage");
        resourcesMenuLocalStorage.addActionListener (this);
        resourcesMenu.add (resourcesMenuShare);
        resourcesMenu.add (resourcesMenuUnshare);
        resourcesMenu.add (resourcesMenuLocalStorage);
        resourcesMenu.setMnemonic ('R');

        infoMenu = new JMenu ("Info");
        infoMenuInfo = new JMenuItem ("Product info");
        infoMenuInfo.addActionListener (this);
        infoMenu.add (infoMenuInfo);
        infoMenu.setMnemonic ('I');

        helpMenu = new JMenu ("Help");
        helpMenuHelp = new JMenuItem ("User guide");
        helpMenuHelp.addActionListener (this);
        helpMenu.add (helpMenuHelp);
        helpMenu.setMnemonic ('H');

        menu.add (fileMenu);
        menu.add (resourcesMenu);
        menu.add (infoMenu);
        menu.add (helpMenu);

                // ---------- construct toolbar ----------
        panel = new JPanel ();

                // layout of main panel
        GridBagLayout lay = new GridBagLayout ();

                // border of main panel
        Border etched = BorderFactory.createEtchedBorder ();

        panel.setLayout (lay);
        panel.setBorder (etched);
        panel.add (searchByBox, createConstraints(0, 1, 1, 1, 1, 1));
        panel.add (keywordsLabel, createConstraints(1, 0, 1, 1, 0, 0));
        panel.add (keywordsField, createConstraints(1, 1, 1, 1, 10, 10));
        panel.add (buttonSearch, createConstraints(2, 1, 1, 1, 1, 1));
        this.getContentPane ().add (menu, BorderLayout.NORTH);
        this.getContentPane ().add (panel, BorderLayout.CENTER);
    }

    /**
     * This method takes the action of the user and performs 
     * the appropriate function.
     * @param evt The <code>ActionEvent</code> that fires in response
     * to user interaction inside the tollbar.
     */ 
    public void actionPerformed (ActionEvent evt) {
    
        Object src = evt.getSource ();
        
        // --- starts a new search
        if (src == buttonSearch) {

            // Trimming makes an all-blank entry count as empty, so no request is sent for it.
            String keywords = keywordsField.getText ().trim ();
            if (keywords.length () == 0) {
                JOptionPane.showMessageDialog (
                    this,
                    "Type the keyword(s) first, please",
                    "Calvivel&Jxta: Keywords",
                    JOptionPane.ERROR_MESSAGE);
            } else {
                // construct query, frame and start search
                RequestId reqId = new RequestId (localNest.getNestId ());
                Query query = new Query ((String) searchByBox.getSelectedItem(), keywords);
                // The results frame is created before the request so that it can act as the
                // response listener from the first returned batch.
                QueryResults results = new QueryResults(localNest, searchByBox.getSelectedItem().toString().trim(), keywords);
                // The same request id is used for the query and its listener; every search gets a
                // fresh id built from the local nest id.
                localNest.request (reqId, query, results);
                results.show ();
            }
        }

        // --- exit window
        else if (src == fileMenuExit) {

            int res = JOptionPane.showConfirmDialog (this, "Are you sure you wish to exit?",  "Calvivel&Jxta: Exit?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (res == JOptionPane.YES_OPTION) {
                localNest.finalize ();
                System.exit (0);
            }

        }

        // --- share a resource
        else if (src == resourcesMenuShare) {

            JFileChooser fileChooser = new JFileChooser ();
            fileChooser.setCurrentDirectory (new File (System.getProperty ("user.home")));
            fileChooser.setMultiSelectionEnabled (true);
            // If the dialog is cancelled, no form opens.
            if (fileChooser.showDialog (this, "Share") != JFileChooser.APPROVE_OPTION)
                return;
            File[] files = fileChooser.getSelectedFiles ();

            for (int i = 0; i < files.length; i++) {

	            SharingForm form = new SharingForm (localNest, files[i]);
	            form.show ();
            }

        }

        // --- unshare a resource
        else if (src == resourcesMenuUnshare) {

            CalvivelResource[] antRes;
            // A null result means the storage is empty; each element is cast to CalvivelResource,
            // so any other Resource type throws here.
            Resource[] res = localNest.getAllResources ();
            if (res != null) {
                antRes = new CalvivelResource[res.length];
                for (int i = 0; i < res.length; i++) antRes[i] = (CalvivelResource)res[i];
                UnsharingForm form = new UnsharingForm (localNest, antRes);
                form.show ();
            } else {
                JOptionPane.showMessageDialog (this, "The local storage is empty.",
                    "Calvivel&Jxta: Local Storage", JOptionPane.INFORMATION_MESSAGE);
            }
        }
        
        // --- list local resources
        else if (src == resourcesMenuLocalStorage)
        {

            CalvivelResource[] antRes;
            Resource[] res = localNest.getAllResources();

            if (res != null) {

                // initialises data structure
                antRes = new CalvivelResource[res.length];
                for (int i = 0; i < res.length; i++) antRes[i] = (CalvivelResource)res[i];

                // shows the results
                LocalStorageView localView = new LocalStorageView (antRes);
                localView.show ();
            } else {

                JOptionPane.showMessageDialog (this, "The local storage is empty.",
                    "Calvivel&Jxta: Local Storage", JOptionPane.INFORMATION_MESSAGE);
            }
        }

        // other --- this events are caused by the menu "Info" or the menu "Help"
        // command (i.e. "Product info" or "User guide")
        else if ((src == infoMenuInfo) || (src == helpMenuHelp)) {}
    } // actionPerformed (ActionEvent)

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
        // gx and gy are ignored here: every component is placed relative to the previous one, so
        // the order of the add calls decides the layout.
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = gw;
        c.gridheight = gh;
        c.weightx = wx;
        c.weighty = wy;
        // A one-pixel inset on each side keeps the components from touching.
        c.insets = new Insets (1, 1, 1, 1);
        c.fill = GridBagConstraints.HORIZONTAL;
        return c;
    } // createConstraints (int, ..., int)
} // end MainToolbar class
