/*
 * Collects a description of one local file and shares the file's bytes with that description
 * through the nest. The first form gathers eight required fields. Next checks them, opens an
 * AbstractForm for the rest of the entry and appends the first form's values to the list it
 * returns. Bib2XML turns that list into an XML string, and shareResource receives the content,
 * file name, XML and species. Each checked exception these steps raise is shown in a dialog and
 * leaves the form open for correction. The window closes after a successful share, on Cancel, or
 * when it is closed.
 */
package zallatix;

import calvivel.storage.CapacityException;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import rentelin.Nest;
import rentelin.SpeciesNotFoundException;
import rentelin.storage.ResourceAlreadyStoredException;

import zallatix.TrBibReader.Bib2XML;

/**
 * <p>Title: SharingForm frame </p>
 * <p>Description: Frame displaying a form for sharing resources</p>
 */
public class SharingForm extends JFrame implements ActionListener {

	private JLabel resourceNameLabel;
	private JLabel resourceIDLabel;
	private JLabel resourceEntryLabel;
	private JLabel resourceOrganizationLabel;
	private JLabel resourceTitleLabel;
	private JLabel resourceDateLabel;
	private JLabel resourceCopyrightLabel;
	private JLabel resourceOtherAccessLabel;

	private JTextField resourceIDText;
	private JTextField resourceEntryText;
	private JTextField resourceOrganizationText;
	private JTextField resourceTitleText;
	private JTextField resourceDateText;
	private JTextField resourceCopyrightText;
	private JTextField resourceOtherAccessText;
	
	private JLabel antSpeciesLabel;
	private JTextField antSpeciesText;
	
	private JButton cancelButton;
	private JButton nextButton;

	// new resource fields
	private String ID;
	/**
	 * Trimmed copies of the form fields, written by missingData. addData and the share call read
	 * them, so missingData must run before both.
	 */
	private String entry;
	private String organization;
	private String title;
	private String date;
	private String copyright;
	private String otherAccess;
	private String species;

	/**
	 * The file being described: its name labels the form and names the shared resource, and its
	 * whole content is read on Next.
	 */
	private File file;
	
	// local nest
	private Nest nest;
	
	/**
	 * Builds both panels but does not show the frame; the caller must call show.
	 */
	public SharingForm(Nest localNest, File file) {

		this.file = file;
		nest = localNest;
		setTitle("Calvivel&Jxta: Resource Form");
		setSize(450, 500);
		setResizable(true);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});

		resourceNameLabel = new JLabel("Name: " + file.getName());
		resourceIDLabel = new JLabel("ID: ");
		resourceEntryLabel = new JLabel("Entry: ");
		resourceOrganizationLabel = new JLabel("Organization: ");
		resourceTitleLabel = new JLabel("Title: ");
		resourceDateLabel = new JLabel("Date: ");
		resourceCopyrightLabel = new JLabel("Copyright: ");
		resourceOtherAccessLabel = new JLabel("Access: ");
		antSpeciesLabel = new JLabel("Ant Species: ");

		resourceIDText = new JTextField();
		resourceEntryText = new JTextField();
		resourceOrganizationText = new JTextField();
		resourceTitleText = new JTextField();
		resourceDateText = new JTextField();
		resourceCopyrightText = new JTextField();
		resourceOtherAccessText = new JTextField();
		antSpeciesText = new JTextField();

		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);

		nextButton = new JButton("Next");
		nextButton.addActionListener(this);
		
		JPanel panel = new JPanel();
		GridBagLayout lay = new GridBagLayout();
		Border etched = BorderFactory.createEtchedBorder();
		Border titled = BorderFactory.createTitledBorder(etched, "Resource Info");

		panel.setLayout(lay);
		panel.setBorder(titled);

		// Labels take one grid column and text fields span three, stacked in a single column with
		// one item per row from 0 to 18.
		panel.add(resourceNameLabel, createConstraints(0, 0, 3, 1, 1, 1));
		panel.add(resourceIDLabel, createConstraints(0, 1, 1, 1, 1, 1));
		panel.add(resourceIDText, createConstraints(0, 2, 3, 1, 1, 1));
		panel.add(resourceEntryLabel, createConstraints(0, 3, 1, 1, 1, 1));
		panel.add(resourceEntryText, createConstraints(0, 4, 3, 1, 1, 1));
		panel.add(resourceOrganizationLabel, createConstraints(0, 5, 1, 1, 1, 1));
		panel.add(resourceOrganizationText, createConstraints(0, 6, 3, 1, 1, 1));
		panel.add(resourceOrganizationLabel, createConstraints(0, 7, 1, 1, 1, 1));
		panel.add(resourceOrganizationText, createConstraints(0, 8, 3, 1, 1, 1));
		panel.add(resourceTitleLabel, createConstraints(0, 9, 1, 1, 1, 1));
		panel.add(resourceTitleText, createConstraints(0, 10, 3, 1, 1, 1));
		panel.add(resourceDateLabel, createConstraints(0, 11, 1, 1, 1, 1));
		panel.add(resourceDateText, createConstraints(0, 12, 3, 1, 1, 1));
		panel.add(resourceCopyrightLabel, createConstraints(0, 13, 1, 1, 1, 1));
		panel.add(resourceCopyrightText, createConstraints(0, 14, 3, 1, 1, 1));
		panel.add(resourceOtherAccessLabel, createConstraints(0, 15, 1, 1, 1, 1));
		panel.add(resourceOtherAccessText, createConstraints(0, 16, 3, 1, 1, 1));
		panel.add(antSpeciesLabel, createConstraints(0, 17, 1, 1, 1, 1));
		panel.add(antSpeciesText, createConstraints(0, 18, 1, 1, 1, 1));

		getContentPane().add(panel, BorderLayout.CENTER);

		panel = new JPanel();
		panel.add(nextButton);
		panel.add(cancelButton);

		getContentPane().add(panel, BorderLayout.SOUTH);

	}

	/**
	 * Trims every field and stores it before testing any of them, so the stored values reflect the
	 * last press of Next even when the result is true. Returns true if at least one field is
	 * empty.
	 */
	private boolean missingData() {

	    ID = resourceIDText.getText().trim();
	    entry = resourceEntryText.getText().trim();
	    organization = resourceOrganizationText.getText().trim();
	    title = resourceTitleText.getText().trim();
	    date = resourceDateText.getText().trim();
	    copyright = resourceCopyrightText.getText().trim();
	    otherAccess = resourceOtherAccessText.getText().trim();
	    species = antSpeciesText.getText().trim();

	    if (ID.length() == 0 || entry.length() == 0 ||
		organization.length() == 0 || title.length() == 0 ||
		date.length() == 0 || copyright.length() == 0 ||
		otherAccess.length() == 0 || species.length() == 0) {
		return true;
	    }
	    return false;
	}

	public void actionPerformed(ActionEvent evt) {

	    Object src = evt.getSource();

	    if (src == nextButton) {

			if (missingData())
				JOptionPane.showMessageDialog(this, "Fill in the form, please", "Calvivel&Jxta: Missing data", JOptionPane.ERROR_MESSAGE);
			else {

				try {

					// the second part of the resource form is shown
					AbstractForm abForm = new AbstractForm(this);
					abForm.show();
					// the form data returned by the abstract form is completed and transformed into an .xml string
					LinkedList data = abForm.getData();
					// A null list leaves this form open, with nothing shared and no message.
					if (data != null) {
						// addData appends the first form's values after what AbstractForm
						// returned. The species is not added to the list; it goes to shareResource
						// as a separate argument.
						data = addData(data);
						Bib2XML b2x = new Bib2XML(data);
						// The document is finished with doFinal before toString reads it out as
						// the XML string.
						b2x.doFinal();
						String docAsString = b2x.toString();

						// the file content is read into memory
						// The file length is cut down to an int, so files of 2 GB or more cannot
						// get a buffer of the right size.
						int len = (int) file.length();
						// Example: a 1,500-byte file gets a 1,500-byte buffer. The whole file is
						// held in memory at once.
						byte[] content = new byte[len];

						// The stream is opened outside the try, so finally only closes a stream
						// that did open. A missing file throws FileNotFoundException, an
						// IOException, straight to the handler below.
						FileInputStream is = new FileInputStream(file);
						try {
							// readNBytes reads until the buffer is full. The stream is closed in
							// finally, even if the read fails.
							is.readNBytes(content, 0, len);
						} finally {
							is.close();
						}

						// the content, its description and the species are shared through the nest
						nest.shareResource(content, file.getName(), "", docAsString, species);

						JOptionPane.showMessageDialog(this, "Done!", "Calvivel&Jxta: Shared!", JOptionPane.INFORMATION_MESSAGE);

						// Disposal happens only after a successful share and its confirmation.
						dispose();
					}

				} catch (SpeciesNotFoundException snfe) {
					// Each handled failure shows a dialog and skips dispose, so the entered data
					// stays in place for another try, for example after correcting the species.
					JOptionPane.showMessageDialog(this, "Wrong ant species.", "Calvivel&Jxta: Wrong Data", JOptionPane.ERROR_MESSAGE);
				} catch (ResourceAlreadyStoredException rase) {
					JOptionPane.showMessageDialog(this, "The resource seems to be already in the storage, sirry.", "Calvivel&Jxta: Error", JOptionPane.ERROR_MESSAGE);
				} catch (CapacityException ce) {
					JOptionPane.showMessageDialog(this, "Not enough space available, sorry.", "Calvivel&Jxta: Error", JOptionPane.ERROR_MESSAGE);
				} catch (IOException ioe) {
					JOptionPane.showMessageDialog(this, "I/O Exception, sorry.", "Calvivel&Jxta: Error", JOptionPane.ERROR_MESSAGE);
				} catch (ParserConfigurationException pce) {
					JOptionPane.showMessageDialog(this, "Parser Exception, sorry.", "Calvivel&Jxta: Error", JOptionPane.ERROR_MESSAGE);
				} catch (TransformerException te) {
					JOptionPane.showMessageDialog(this, "Transformer Exception, sorry.", "Calvivel&Jxta: Error", JOptionPane.ERROR_MESSAGE);
				}

			}

		} else
	    // cancel
	    dispose();
	}

	/**
	 * Appends eight "KEY:: value" lines, starting with a fixed BIB-VERSION line, to the caller's
	 * list and returns that same list. Example: ID "TR-7" becomes "ID:: TR-7".
	 */
	private LinkedList addData(LinkedList data) {

	    data.add("BIB-VERSION:: TR-CS-V2.1");
	    data.add("ID:: " + ID);
	    data.add("ENTRY:: " + entry);
	    data.add("ORGANIZATION:: " + organization);
	    data.add("TITLE:: " + title);
	    data.add("DATE:: " + date);
	    data.add("COPYRIGHT:: " + copyright);
	    data.add("OTHER_ACCESS:: " + otherAccess);

	    return data;

	}

	private GridBagConstraints createConstraints(int gx, int gy, int gw, int gh,int wx, int wy) {
	    // Same as the other windows' helpers but with a WEST anchor. Because every component also
	    // fills horizontally, the anchor only keeps a component vertically centred at the left of
	    // a cell taller than it.
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridx = gx;
	    c.gridy = gy;
	    c.gridwidth = gw;
	    c.gridheight = gh;
	    c.weightx = wx;
	    c.weighty = wy;
	    c.insets = new Insets(1, 1, 1, 1);
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.anchor = GridBagConstraints.WEST;
	    return c;
	}
}
