package zallatix;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.StringReader;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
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

public class LocalStorageView extends JFrame implements ActionListener {
    
    private CalvivelResource[] resources;
    /**
     * Shows the attribute's table
     */
    private JTable table;
    /**
     * Makes the table scrollable
     */
    private JScrollPane scroll;
    /**
     * Button to read abstract
     */
    private JButton infoButton;
    
    
	public LocalStorageView(CalvivelResource[] res) {
		
		resources = res;
		// frame's characteristics
		setTitle("Calvivel&Jxta: Local Resources");
		setSize(500, 300);
		setResizable(true);
		addWindowListener(new WindowAdapter() {
			
			public void windowClosing(WindowEvent e) {
								
				dispose();
			}
		});
		
		// button
		infoButton = new JButton("Read Abstract");		
		
		// table
		table = new JTable(res.length + 1, 3);
		// Row 0 holds the column titles, so resource i sits in table row i + 1.
		table.setValueAt(" NAME", 0, 0);
		table.setValueAt(" TYPE", 0, 1);
		table.setValueAt(" LENGTH (bytes)", 0, 2);
		
		for (int i = 0; i < res.length; i++) {
		    // name
			table.setValueAt(res[i].getResourceName(), i + 1, 0);
			// type
			table.setValueAt(res[i].getAttribute("type"), i + 1, 1);
			// length
			table.setValueAt(
					new Long(res[i].getContentLength()), i + 1, 2);
		}
		scroll = new JScrollPane(table);
		
		// add scroll pane to content pane
		getContentPane().add(scroll, BorderLayout.CENTER);
		
		// add read abstract button to content pane
		infoButton.addActionListener(this);
		getContentPane().add(infoButton, BorderLayout.SOUTH);
		
	}
	
	private String getDescription(String xml) {
        
		Transformer t = null; 
		TransformerFactory tf = TransformerFactory.newInstance();
        // forbid access to external DTDs and entities
        try {
        	// Blocking external DTD and stylesheet access stops the transform from fetching
        	// outside resources; implementations that reject the attribute are tolerated.
        	tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        	tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
        } catch (IllegalArgumentException iae) {
        	// attributes not supported by this implementation
        }
        
        // generate a new Transformer instance
        // to convert from string to DOM
        try {
        	// On failure t stays null, and the transform call below then throws
        	// NullPointerException.
        	t = tf.newTransformer();
        } catch (TransformerConfigurationException tce) {
        	tce.printStackTrace();
        }
        
        // get the xml string into a StreamSource
        StringReader strReader = new StringReader(xml);
        StreamSource source = new StreamSource(strReader);
        
        // prepare result DOMResult
			DocumentBuilderFactory dbf = 
				DocumentBuilderFactory.newInstance();
		  DocumentBuilder db = null;
		  try {
		  	db = dbf.newDocumentBuilder();
		  } catch (ParserConfigurationException pce) {
		  	pce.printStackTrace();
		  }
		  // Fails with NullPointerException if the builder could not be created above.
		  Document docum = db.newDocument();
		  DOMResult result = new DOMResult(docum);
		  
		   // perform transformation from xml
		   // to DOM document
		   try {
		    // An identity transform parses the string straight into docum.
		    t.transform(source, result);
		   } catch (TransformerException te) {
		   	// a description that is not XML has no abstract
		   	te.printStackTrace();
		   	return "";
		   }
        
        // take DOM document's root
		    Element el = docum.getDocumentElement();
		    // getAttribute returns an empty string when the attribute is missing.
		    String abstr = el.getAttribute(ABSTRACT);
			 
			 return abstr;			
		 	
		}

	public void actionPerformed(ActionEvent evt) {
		
		Object src = evt.getSource();

		if (src == infoButton) {
			int i = table.getSelectedRow();
			 
			// Row 0 is the header row, so it counts as no selection.
			if (i == -1 || i == 0) {
				// no selection
				JOptionPane.showMessageDialog(this, 
						"Select one row, please.",
						"Calvivel&Jxta: Missing Row", 
						JOptionPane.INFORMATION_MESSAGE);
			} else {
			
				// Converts the table row back to an index in the resources array.
				i--;
				if (resources[i] != null) {
					AbstractWindow abWin = new AbstractWindow(
							getDescription(
									resources[i].getAttribute("description")));
					abWin.show();
					
				} else {
					JOptionPane.showMessageDialog(this, 
							"Select a valid entry, please",
							"Calvivel&Jxta: Missing Data", 
							JOptionPane.INFORMATION_MESSAGE);
				}
			}
			
		}
			
	}
    
    private String ABSTRACT = "ABSTRACT";
}
