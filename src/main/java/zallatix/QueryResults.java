/*
 * Shows the responses to one search as table rows and lets the user save a chosen row's resource
 * through the nest. Results arrive through returnResources, possibly over several calls. Each
 * resource is appended both to the table and to the resources vector. Table row n stays paired
 * with vector element n-1, because row 0 holds the column headings. The Save button reads this
 * pairing back to find the resource to download.
 */
package zallatix;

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
 * <p>Title: QueryResults frame </p>
 * <p>Description: Frame displaying the results of a query </p>
 */
public class QueryResults extends JFrame implements ActionListener, ResponseListener {

	/**
	 * Resources in arrival order; element i is shown in table row i + 1. Elements are only
	 * appended, never removed.
	 */
	private Vector resources = new Vector();
	// the local nest
	private Nest localNest;
	
	private JLabel searchByLabel;
	private JLabel keywordsLabel;

	private JTextField searchByText;
	private JTextField keywordsText;
	private JTextField status;
	
	private JTable dataArea;
	private JScrollPane scrollPane;
	private JButton saveButton;
	
	/**
	 * Number of resources received so far over all returnResources calls; it is also the index of
	 * the last filled table row.
	 */
	private int tot = 0;

	/**
	 * element and keys are only displayed, in read-only fields; the caller sends the query itself.
	 */
	public QueryResults(Nest nest, String element, String keys) {
	
		localNest = nest;
		
		setTitle("Calvivel&Jxta: Query Results");
		setSize(500, 580);
		setResizable(true);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});

		searchByLabel = new JLabel("Search by:");
		keywordsLabel = new JLabel("Keywords:");

		searchByText = new JTextField(element);
		keywordsText = new JTextField(keys);
		searchByText.setEditable(false);
		keywordsText.setEditable(false);
		
		status = new JTextField("Results: please, wait...");
		status.setEditable(false);
		
		// A 20 by 4 table whose first row holds the headings as ordinary cells, so they scroll and
		// can be selected like data. JTable(int, int) creates a DefaultTableModel, and
		// returnResources relies on that model when it adds rows.
		dataArea = new JTable(20, 4);
		dataArea.setValueAt("  NAME", 0, 0);
		dataArea.setValueAt("  TYPE", 0, 1);
		dataArea.setValueAt("  LENGTH (bytes)", 0, 2);
		dataArea.setValueAt("  DESCRIPTION", 0, 3);
		
		scrollPane = new JScrollPane(dataArea);

		saveButton = new JButton("Save");
		saveButton.addActionListener(this);

		JPanel panel = new JPanel();
		GridBagLayout lay = new GridBagLayout();
		Border etched = BorderFactory.createEtchedBorder();

		panel.setLayout(lay);
		panel.setBorder(etched);

		panel.add(searchByLabel, createConstraints(0, 0, 1, 1, 1, 1));
		panel.add(keywordsLabel, createConstraints(1, 0, 1, 1, 1, 1));
		panel.add(searchByText, createConstraints(0, 1, 1, 1, 1, 1));
		panel.add(keywordsText, createConstraints(1, 1, 1, 1, 1, 1));

		getContentPane().add(panel, BorderLayout.NORTH);
		
		panel = new JPanel();
		lay = new GridBagLayout();
		etched = BorderFactory.createEtchedBorder();

		panel.setLayout(lay);
		panel.setBorder(etched);

		panel.add(status, createConstraints(0, 0, 1, 1, 1, 1));
		// The much larger weights give the scroll pane's cell nearly all of the panel's spare
		// space below the status field.
		panel.add(scrollPane, createConstraints(0, 1, 100, 100, 100, 100));

		getContentPane().add(panel, BorderLayout.CENTER);
		
		panel = new JPanel();
		panel.add(saveButton);

		getContentPane().add(panel, BorderLayout.SOUTH);

	}

	public void actionPerformed(ActionEvent evt) {

		Object src = evt.getSource();

		if (src == saveButton) {
			
			// Example with three results: selecting row 2 saves vector element 1; row 4 is refused
			// because 4 > 3; row 0 is the heading row.
			int row = dataArea.getSelectedRow();
			// if invalid row (none, the header row or an empty row)
			if (row == -1 || row == 0 || row > resources.size()) {
				JOptionPane.showMessageDialog(this, "Select a valid row, please.", "Calvivel&Jxta: Missing Row", JOptionPane.INFORMATION_MESSAGE);
			} else {
				// the first table row holds the headers
				row--;
				// if valid resource
				if (resources.elementAt(row) != null) {
					// The nest is cast back to rentelin.Nest, the type MainToolbar passes in,
					// because downloadResource is called on that type. A CapacityException shows a
					// disk space message and an IOException a general error; both leave the window
					// open.
					try {

						// the file is saved to disk
						((rentelin.Nest) localNest).downloadResource((CalvivelResource) resources.elementAt(row));
						
						JOptionPane.showMessageDialog(this, "Resource saved!", "Calvivel&Jxta: Done!", JOptionPane.INFORMATION_MESSAGE);
					
					} catch (CapacityException ce) {
			
						JOptionPane.showMessageDialog(this, "Not enough disk space left!", "Calvivel&Jxta: Not Enough Space", JOptionPane.INFORMATION_MESSAGE);
						
					} catch (IOException ioe) {

						JOptionPane.showMessageDialog(this, "I/O Exception, sorry.", "Calvivel&Jxta: Error", JOptionPane.ERROR_MESSAGE);

					}

				}

			}

		}

	}

	public void complete() {
	}

	/**
	 * It is invoked to return the response
	 * @param reqId RequestId the requestId associated with the response
	 * @param resources Resource[] the returned resources
	 */
	public void returnResources(RequestId reqId, Resource[] resources) {

		// j is the table row for the first new resource. Example: after a first call with 3
		// resources, tot is 3 and rows 1 to 3 are filled. A second call with 2 starts at j = 4,
		// fills rows 4 and 5 and leaves tot at 5.
		int j = tot + 1;
		tot += resources.length;

		for (int i = 0; i < resources.length; i++) {
			status.setText("Results: found " + tot + " resource(s)");
			
			// grow the table when the results exceed its rows
			if (j >= dataArea.getRowCount()) {
				((DefaultTableModel) dataArea.getModel()).addRow(new Object[4]);
			}
			// The table starts with rows 0 to 19, so the resource written at j = 20 is the first
			// to add a row. One row is added each time j reaches the row count, so row j exists
			// before it is written.
			dataArea.setValueAt(((CalvivelResource) resources[i]).getResourceName(), j, 0);
			dataArea.setValueAt(resources[i].getAttribute("type"), j, 1);
			// Column 2 holds the content length as a Long; columns 1 and 3 come from the generic
			// "type" and "description" attributes.
			dataArea.setValueAt(new Long(((CalvivelResource) resources[i]).getContentLength()), j, 2);
			dataArea.setValueAt(resources[i].getAttribute("description"), j, 3);
			j++;
			this.resources.addElement(resources[i]);
		}
		
		// One repaint for the whole batch rather than one per row.
		repaint();
		// clean the useless space
		this.resources.trimToSize();
	}

	/**
	 * Unlike the toolbar's helper, this one uses the given grid position, so the labels sit above
	 * their read-only fields in two columns.
	 */
	private GridBagConstraints createConstraints(int gx, int gy, int gw, int gh, int wx, int wy) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = gx;
		c.gridy = gy;
		c.gridwidth = gw;
		c.gridheight = gh;
		c.weightx = wx;
		c.weighty = wy;
		c.insets = new Insets(1, 1, 1, 1);
		c.fill = GridBagConstraints.HORIZONTAL;
		return c;
	}

}
