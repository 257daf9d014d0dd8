/*
 * Builds the application's main window: a menu bar above a one-row search panel. The frame is the
 * listener for each button, field, combo box and menu item, and actionPerformed sorts events by
 * their source. A search turns the chosen attribute and the trimmed keywords into a Query, opens a
 * new QueryResults window and hands both to the shared nest with a fresh RequestId built from the
 * nest's id. The resource menu items open the sharing, unsharing and local storage windows over
 * the same nest. Closing the window and File > Exit both ask first, then finalize the nest and end
 * the process.
 */
package zallatix;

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

/**
 * <p>Title: MainToolbar frame</p>
 * <p>Description: Main frame</p>
 */
public class MainToolbar extends JFrame implements ActionListener {

    /**
     * Nest shared by this frame and the windows it opens; it goes to the results, sharing,
     * unsharing and .bib windows, and is finalized before exit.
     */
    Nest localNest;

    private JButton buttonSearch;

    private JTextField keywordsField;
    private JLabel keywordsLabel;
    private JComboBox searchByBox;
    private JLabel searchByLabel;

    private JMenuBar menu;
    private JMenu fileMenu;
    private JMenu resourcesMenu;
    private JMenu infoMenu;
    private JMenu helpMenu;

    private JMenuItem fileMenuExit;
    private JMenuItem resourcesMenuShareBib;
    private JMenuItem resourcesMenuShare;
    private JMenuItem resourcesMenuUnshare;
    private JMenuItem resourcesMenuLocalStorage;
    private JMenuItem infoMenuInfo;
    private JMenuItem helpMenuHelp;

    private JPanel panel;

    /**
     * Plain instance settings read only by the constructor, so changing them afterwards does not
     * alter the frame that was built.
     */
    private boolean RESIZABLE = false;
    private String TITLE = "Calvivel&Jxta: Main Toolbar";
    private String BUTTON_SEARCH = "Search!";

    /**
     * Builds the whole window but does not make it visible; a JFrame starts hidden, so the caller
     * must show it afterwards.
     */
    public MainToolbar(Nest nest) {

	localNest = nest;

	setTitle(TITLE);
	setSize(700, 120);
	setResizable(RESIZABLE);
	// the listener below decides whether the window closes
	setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		int res = JOptionPane.showConfirmDialog(null,
				     		        "Are you sure you wish to exit?",
				     	  		"Calvivel&Jxta: Exit?",
				     	  		JOptionPane.YES_NO_OPTION,
				     	  		JOptionPane.QUESTION_MESSAGE);
	    	// Answering No or dismissing the dialog leaves the frame open, because the default
	    	// close operation does nothing. The nest is finalized explicitly here because
	    	// System.exit ends the JVM and no later code runs.
	    	if (res == JOptionPane.YES_OPTION) {
	       	      localNest.finalize();
	       	      System.exit(0);
	        }
   	    }
	});

	// buttons
	buttonSearch = new JButton(BUTTON_SEARCH);
	buttonSearch.addActionListener(this);
	buttonSearch.setEnabled(true);

	// keywords
	keywordsField = new JTextField();
	keywordsField.addActionListener(this);
	keywordsLabel = new JLabel("Keywords:");

	// search by
	searchByBox = new JComboBox();
	// The selected item's text is used unchanged as the Query attribute and is also shown in the
	// results window, so renaming an item changes what is searched on.
	searchByBox.addItem("Name");
	searchByBox.addItem("Type");
	searchByBox.addItem("Description");
	searchByBox.addActionListener(this);
	searchByLabel = new JLabel("Search by:");

	menu = new JMenuBar();

	// File menu
	fileMenu = new JMenu("File");
	fileMenuExit = new JMenuItem("Exit");
	fileMenuExit.addActionListener(this);
	fileMenu.add(fileMenuExit);
	fileMenu.setMnemonic('F');

	// Resources menu
	resourcesMenu = new JMenu("Resources");
	resourcesMenuShareBib = new JMenuItem("Share .bib");
	resourcesMenuShareBib.addActionListener(this);

	resourcesMenuShare = new JMenuItem("Share");
	resourcesMenuShare.addActionListener(this);
	resourcesMenuUnshare = new JMenuItem("Unshare");
	resourcesMenuUnshare.addActionListener(this);
	resourcesMenuLocalStorage = new JMenuItem("Local Storage");
	resourcesMenuLocalStorage.addActionListener(this);
	resourcesMenu.add(resourcesMenuShareBib);
	resourcesMenu.add(resourcesMenuShare);
	resourcesMenu.add(resourcesMenuUnshare);
	resourcesMenu.add(resourcesMenuLocalStorage);
	resourcesMenu.setMnemonic('R');

	// Info menu
	infoMenu = new JMenu("Info");
    	infoMenuInfo = new JMenuItem("Product info");
	infoMenuInfo.addActionListener(this);
    	infoMenu.add(infoMenuInfo);
	infoMenu.setMnemonic('I');

	// Help menu
	helpMenu = new JMenu("Help");
	helpMenuHelp = new JMenuItem("User guide");
	helpMenuHelp.addActionListener(this);
	helpMenu.add(helpMenuHelp);
	helpMenu.setMnemonic('H');

	menu.add(fileMenu);
	menu.add(resourcesMenu);
	menu.add(infoMenu);
	menu.add(helpMenu);

	panel = new JPanel();
	GridBagLayout lay = new GridBagLayout();
	Border etched = BorderFactory.createEtchedBorder();

	panel.setLayout(lay);
	panel.setBorder(etched);

	// The helper ignores grid positions, so the four components sit in one row in the order they
	// are added: combo box, keywords label, field, button. With weight 10 the field takes most of
	// the spare width, and the label, with weight 0, takes none.
	panel.add(searchByBox, createConstraints(0, 1, 1, 1, 1, 1));
	panel.add(keywordsLabel, createConstraints(1, 0, 1, 1, 0, 0));
	panel.add(keywordsField, createConstraints(1, 1, 1, 1, 10, 10));
	panel.add(buttonSearch, createConstraints(2, 1, 1, 1, 1, 1));

	getContentPane().add(menu, BorderLayout.NORTH);
	getContentPane().add(panel, BorderLayout.CENTER);

    }

    /**
     * Compares the event source by identity. Only the search button, File > Exit and the four
     * resource items have working branches; the Share, Unshare and Local Storage branches return
     * once their window is open.
     */
    public void actionPerformed(ActionEvent evt) {

		Object src = evt.getSource();

		if (src == buttonSearch) {

			// Only surrounding white space is removed, so an entry made only of blanks counts as
			// missing.
			String keywords = keywordsField.getText().trim();

			// Missing keyword
			if (keywords.length() == 0)
				JOptionPane.showMessageDialog(this, "Type the keyword(s) first, please", "Calvivel&Jxta: Keywords", JOptionPane.ERROR_MESSAGE);
			else {
				// creation of the request id
				RequestId reqId = new RequestId(localNest.getNestId());

				// attribute and value
				Query query = new Query((String) searchByBox.getSelectedItem(), keywords);

				// Each search gets its own results window and RequestId. The window is handed to
				// the nest together with the request and is shown only after the request has been
				// passed on. Its labels show this query's attribute and keywords.
				QueryResults results = new QueryResults(localNest, searchByBox.getSelectedItem().toString().trim(), keywords);

				// the query is sent through the nest, and the results are shown in the results window
				localNest.request(reqId, query, results);

				results.show();

			}

		} else if (src == fileMenuExit) {

			// Same confirmation and shutdown as closing the window.
			int res = JOptionPane.showConfirmDialog(this, "Are you sure you wish to exit?", "Calvivel&Jxta: Exit?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (res == JOptionPane.YES_OPTION) {
				localNest.finalize();
				System.exit(0);
			}

		} else {

			if (src == resourcesMenuShareBib) {
				AntDialog dialog = new AntDialog(this, localNest);
				dialog.show();
			}

			if (src == resourcesMenuShare) {

				// one sharing form is opened for each selected file
				JFileChooser fileChooser = new JFileChooser();
				// The chooser opens in the user's home directory, and multi-selection lets several
				// files be picked in one pass.
				fileChooser.setCurrentDirectory(
						new File(System.getProperty("user.home")));
						fileChooser.setMultiSelectionEnabled(true);
						// If the dialog is cancelled, no form opens.
						if (fileChooser.showDialog(this, "Share") != JFileChooser.APPROVE_OPTION)
							return;

				File[] files = fileChooser.getSelectedFiles();
				for (int i = 0; i < files.length; i++) {
					SharingForm form = new SharingForm(localNest, files[i]);
					form.show();
				}


				return;
			}

			if (src == resourcesMenuUnshare) {

				// A null array counts as empty storage. An array of any length, even zero, opens
				// the form.
				Resource[] res = localNest.getAllResources();
				if (res != null) {
					// The loop copies the references into a CalvivelResource array, the typed
					// array the form is given. The resources themselves are not copied.
					CalvivelResource[] antRes = new CalvivelResource[res.length];
					for (int i = 0; i < res.length; i++)
						antRes[i] = (CalvivelResource) res[i];

					UnsharingForm form = new UnsharingForm(localNest, antRes);
					form.show();

					return;
				} else
				JOptionPane.showMessageDialog(this, "The local storage is empty.", "Calvivel&Jxta: Local Storage", JOptionPane.INFORMATION_MESSAGE);
			} else if (src == resourcesMenuLocalStorage) {

				// Same null check and copy as Unshare, but the view receives only the resources
				// and not the nest.
				Resource[] res = localNest.getAllResources();
				if (res != null) {
					CalvivelResource[] antRes = new CalvivelResource[res.length];
					for (int i = 0; i < res.length; i++)
						antRes[i] = (CalvivelResource) res[i];

					LocalStorageView localView = new LocalStorageView(antRes);
					localView.show();
					return;
				} else
				JOptionPane.showMessageDialog(this, "The local storage is empty.", "Calvivel&Jxta: Local Storage", JOptionPane.INFORMATION_MESSAGE);
			} else if (src == infoMenuInfo) {

			} else if (src == helpMenuHelp) {
			}
		}

    }

    /**
     * Builds the constraints for the toolbar panel. The grid position
     * arguments are ignored: components are placed relatively.
     */
    private GridBagConstraints createConstraints(int gx, int gy, int gw, int gh,
						 int wx, int wy) {
	// Width, height, weights and one-pixel insets still come from the arguments, and every
	// component fills its cell horizontally only.
	GridBagConstraints c = new GridBagConstraints();
	c.gridx = GridBagConstraints.RELATIVE;
	c.gridy = GridBagConstraints.RELATIVE;
	c.gridwidth = gw;
	c.gridheight = gh;
	c.weightx = wx;
	c.weighty = wy;
	c.insets = new Insets(1, 1, 1, 1);
	c.fill = GridBagConstraints.HORIZONTAL;
	return c;
    }

}
