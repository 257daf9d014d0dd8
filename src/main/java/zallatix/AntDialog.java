/*
 * Asks for an ant species name and then for one file, parses that file with TrBibReader's Reader,
 * and starts one ContentUploader thread for each document the parse yields. Each upload gets its
 * file name and URL from the document root's OTHER_ACCESS attribute, its description from the
 * matching string form of the document, and the species and nest held by the dialog. An empty
 * species is refused before the file chooser opens. A parse failure shows an error and closes the
 * dialog, so no upload starts.
 */
package zallatix;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import rentelin.Nest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import zallatix.TrBibReader.BibFormatException;
import zallatix.TrBibReader.Reader;

public class AntDialog extends JDialog implements ActionListener {

	private JButton okButton, cancelButton;
	private JTextField name;
    /**
     * Passed unchanged to every ContentUploader thread that this dialog starts.
     */
    private Nest nest;

	public AntDialog(final JFrame frame, Nest nest) {
		super(frame, "Sharing AntSpecies", true);
        this.nest = nest;
		Container contentPane = getContentPane();

		JPanel p1 = new JPanel();
		p1.setLayout(new GridLayout(2, 2));
		p1.add(new JLabel("AntSpecies"));
		p1.add(name = new JTextField());
		contentPane.add("Center", p1);
		JPanel p2 = new JPanel();
		okButton = addButton(p2, "OK");
		cancelButton = addButton(p2, "Cancel");
		contentPane.add("South", p2);
		setSize(270, 110);
	}

	/**
	 * Registers this dialog as the listener, so actionPerformed tells the buttons apart only by
	 * comparing the event source with the returned references.
	 */
	JButton addButton(Container c, String name) {
		JButton button = new JButton(name);
		button.addActionListener(this);
		c.add(button);
		return button;
	}

	public void actionPerformed(ActionEvent evt) {

		final Object src = evt.getSource();

        if (src == okButton) {
            final String species = name.getText().trim();
            if (species.length() == 0) {
                JOptionPane.showMessageDialog(this, "Fill in the form, please",
                    "Calvivel&Jxta: Missing data", JOptionPane.ERROR_MESSAGE);
            } else {
                final JFileChooser fileChooser = new JFileChooser();
                fileChooser.setCurrentDirectory(new File(
                    System.getProperty("user.home")));
                fileChooser.setMultiSelectionEnabled(false);
                // If the user cancels, nothing is read and the dialog stays open.
                if (fileChooser.showDialog(this, "Share") != JFileChooser.APPROVE_OPTION)
                    return;
                final File bibFile = fileChooser.getSelectedFile();
                Reader bibReader = null;
            // Each of the four failures prints its stack trace, shows its own message and disposes
            // the dialog before any thread starts.
            try {
                bibReader = new Reader(bibFile);
                bibReader.parse();
            } catch(FileNotFoundException fnfe) {
                fnfe.printStackTrace();
                JOptionPane.showMessageDialog(this, "File not found",
                    "Calvivel&Jxta: Error", JOptionPane.ERROR_MESSAGE);
                this.dispose();
                return;
            } catch(BibFormatException bfe) {
                bfe.printStackTrace();
                JOptionPane.showMessageDialog(this, "File format exception",
                    "Calvivel&Jxta: Error", JOptionPane.ERROR_MESSAGE);
                this.dispose();
                return;
            } catch(ParserConfigurationException pce) {
                pce.printStackTrace();
                JOptionPane.showMessageDialog(this, "Parser exception",
                    "Calvivel&Jxta: Error", JOptionPane.ERROR_MESSAGE);
                this.dispose();
                return;
            } catch(TransformerException te) {
                te.printStackTrace();
                JOptionPane.showMessageDialog(this, "Transformer exception",
                    "Calvivel&Jxta: Error", JOptionPane.ERROR_MESSAGE);
                this.dispose();
                return;
            }
            // Both vectors shrink together, since each pass removes element 0 from each. The nth
            // DOM document is therefore paired with the nth string as its description, and the
            // loop ends when the DOM vector is empty.
            final Vector domDocs = bibReader.getDocuments();
            final Vector strDocs = bibReader.getDocumentsAsStrings();
            while(!domDocs.isEmpty()) {
                final Document dom = (Document)domDocs.remove(0);
                final Element root = dom.getDocumentElement();
                String resLocation = root.getAttribute(RES_LOCATION).trim();
                // Drops the four-character prefix before the URL. A missing or shorter value
                // leaves an empty location, which ContentUploader reports as not shared.
                resLocation = resLocation.substring(Math.min(4, resLocation.length())).trim();
                String fileName = extractFileName(resLocation);
                final String descr = (String)strDocs.remove(0);

                // Each resource gets its own thread, and the dialog stays open after starting
                // them. Each thread reports its own result in a message dialog.
                ContentUploader thread = new ContentUploader(fileName,
                    resLocation, descr, species, nest);
                thread.start();
            }
            }
            
        } else if (src == cancelButton) {
            dispose();
        }
	}

    private String extractFileName(String url) {
        final StringTokenizer tok = new StringTokenizer(url, "/");
        String fileName = null;
        while(tok.hasMoreTokens()) {
            fileName = tok.nextToken().trim();
        }
        return fileName;
    }

    /**
     * The attribute read from each parsed document's root element to get the resource location.
     */
    private String RES_LOCATION = "OTHER_ACCESS";
}
