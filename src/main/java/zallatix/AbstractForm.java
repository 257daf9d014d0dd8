package zallatix;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * AbstractForm is the form to fill in in order to share
 * a resource within the NetTTTT system
 */
public class AbstractForm extends JDialog implements ActionListener {

    /**
     * Description, Author(s) and Contact(s) labels
     */
    private JLabel resourceAbstractLabel, resourceContactLabel,
            resourceAuthorLabel;
    /**
     * Text area where the user types in the abstract
     */
    private JTextArea resourceAbstractText;
    /**
     * Contains the description text area and lets the user scroll up and down
     */
    private JScrollPane scroll;
    /**
     * Authors(s) and Contact(s) text fields
     */
    private JTextField resourceAuthorText, resourceContactText;
    /**
     * Add another user button (including author and contact))
     */
    private JButton addAuthorBttn;
    /**
     * 'Share' button
     */
    private JButton shareBttn;
    /**
     * 'Cancel' button
     */
    private JButton cancelBttn;
    /**
     * String containing the resource abstract
     */
    private String abstr;
    /**
     * String containing either the author or the resource author
     */
    private String author;
    /**
     * String containing either the contact or the resource contact
     */
    private String contact;
    /**
     * LinkedList containing either the abstract, the authors and the
     *  contact pieces of info.
     */
    private LinkedList data = new LinkedList();
    /** Flag set to true when data has been inserted into the linked list */
    private boolean dataAvailable = false;

    /**
     * Creates an Abstract and Authors(s) form to fill in before sharing
     * a resource
     */
    public AbstractForm(JFrame parent) {

        // Passing true makes the dialog modal, so the constructor's caller blocks on show until
        // the dialog is disposed and can then read getData.
        super(parent, "Calvivel&Jxta: Abstract Form", true); // modal dialog

        // dialog
        setSize(450, 550);
        setResizable(true);
        addWindowListener(new WindowAdapter() {

            // Closing the window only disposes it; dataAvailable stays false, so getData returns
            // null just as for Cancel.
            public void windowClosing(WindowEvent e) {

                dispose();
            }
        });


        // abstract label
        resourceAbstractLabel = new JLabel("Abstract:");

        // contacts label
        resourceContactLabel = new JLabel("Contact:");

        // authors label
        resourceAuthorLabel = new JLabel("Author:");

        // abstract text area
        resourceAbstractText = new JTextArea(20, 20);
        // Long lines wrap at word boundaries.
        resourceAbstractText.setLineWrap(true);
        resourceAbstractText.setWrapStyleWord(true);
        scroll = new JScrollPane(resourceAbstractText);

        // authors text field
        resourceAuthorText = new JTextField();

        // contacts text field
        resourceContactText = new JTextField();

        // add author button
        addAuthorBttn = new JButton("AddAuthor");
        // All three buttons share this dialog as their listener; actionPerformed tells them apart
        // by comparing the event source.
        addAuthorBttn.addActionListener(this);

        // share button
        shareBttn = new JButton("Share");
        shareBttn.addActionListener(this);

        // cancel button
        cancelBttn = new JButton("Cancel");
        cancelBttn.addActionListener(this);


        // top panel
        JPanel panel = new JPanel();
        GridBagLayout lay = new GridBagLayout();
        Border etched = BorderFactory.createEtchedBorder();
        Border titled = BorderFactory.createTitledBorder(etched,
                "Technical Report Info");
        panel.setLayout(lay);
        panel.setBorder(titled);

        // Labels take one column and the input components span three, so each input sits on its
        // own row under its label (rows 0 to 5).
        panel.add(resourceAbstractLabel, createConstraints(0, 0, 1, 1, 1, 1));
        panel.add(scroll, createConstraints(0, 1, 3, 1, 1, 1));
        panel.add(resourceAuthorLabel, createConstraints(0, 2, 1, 1, 1, 1));
        panel.add(resourceAuthorText, createConstraints(0, 3, 3, 1, 1, 1));
        panel.add(resourceContactLabel, createConstraints(0, 4, 1, 1, 1, 1));
        panel.add(resourceContactText, createConstraints(0, 5, 3, 1, 1, 1));

        getContentPane().add(panel, BorderLayout.CENTER);

        // bottom panel
        panel = new JPanel();
        panel.add(shareBttn);
        panel.add(cancelBttn);
        panel.add(addAuthorBttn);

        getContentPane().add(panel, BorderLayout.SOUTH);

    }

    /**
     * AbstractForm listens on:
     * <ul>
     * <li> <code>shareBttn</code>, which saves the abstract into the
     * data list and closes the dialog </li>
     * <li> <code>addAuthorBttn</code>, which adds the author(s)'s info
     * to the data structure and cleans the two text fields </li>
     * <li> <code>cancelBttn</code>, which does nothing but closing the dialog. </li>
     * </ul>
     *
     * @param evt the pressed button
     */
    public void actionPerformed(ActionEvent evt) {

        Object src = evt.getSource();

        // Share checks all three fields and appends the abstract, then the author and contact in
        // the fields, after those that AddAuthor added.
        if (src == shareBttn) {

            // retrieve parameters
            abstr = resourceAbstractText.getText().trim();
            author = resourceAuthorText.getText().trim();
            contact = resourceContactText.getText().trim();

            // The fields are trimmed first, so a field holding only spaces counts as empty and is
            // rejected.
            if (abstr.length() == 0 ||
                author.length() == 0 ||
                contact.length() == 0) {

                JOptionPane.showMessageDialog(this, "Fill in the form, please",
                        "Calvivel&Jxta: Missing data",
                        JOptionPane.ERROR_MESSAGE);

            } else {

                // add fields to list
                data.add("ABSTRACT:: " + abstr);
                data.add("AUTHOR:: " + author);
                data.add("CONTACT:: " + contact);
                // Set only after a successful Share, so a list filled by AddAuthor alone is never
                // returned by getData.
                dataAvailable = true;

                // dispose dialog
                dispose();
            }


        } else if (src == addAuthorBttn) {

            // retrieve parameters
            author = resourceAuthorText.getText().trim();
            contact = resourceContactText.getText().trim();

            // An empty author is accepted once the list already has entries, but a contact is
            // always required. For example, after one author has been added, pressing AddAuthor
            // with only a contact stores "AUTHOR:: " with an empty name.
            if ((author.length() == 0 && data.isEmpty()) || contact.length() == 0) {

                JOptionPane.showMessageDialog(this, "Fill in the form, please",
                        "Calvivel&Jxta: Missing author(s) or contact(s)",
                        JOptionPane.ERROR_MESSAGE);


            } else {

                // add fields to list
                data.add("AUTHOR:: " + author);
                // Author and contact are always appended as a pair, so list entries alternate
                // AUTHOR then CONTACT, apart from the ABSTRACT entry.
                data.add("CONTACT:: " + contact);
                // clean text fields
                resourceAuthorText.setText("");
                resourceContactText.setText("");
            }

        } else {

            // Every other source, in practice Cancel, closes without setting dataAvailable.
            dispose();
        }

    }

    /**
     * Returns the collected abstract, author(s) and contact(s) info
     *
     * @return the data list if 'Share' button has been
     * pressed successfully, <code>null</code> otherwise
     */
    protected LinkedList getData() {

        // The same list instance is returned, not a copy, so changes made by the caller show up in
        // this dialog's list.
        if (dataAvailable)
            return data;
        else
            return null;
    }

    /**
     * Sets the constraints for a given
     * <code>GridBagConstraints</code> object
     *
     * @param gx x grid position
     * @param gy y grid position
     * @param gw grid width
     * @param gh grid height
     * @param wx weight along x
     * @param wy weight along y
     * @return a <code>GridBagConstraints</code> object
     */
    private GridBagConstraints createConstraints(int gx, int gy, int gw, int gh,
            int wx, int wy) {


        // Each call builds a fresh constraints object, so settings never leak from one component
        // to the next.
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = gx;
        c.gridy = gy;
        c.gridwidth = gw;
        c.gridheight = gh;
        c.weightx = wx;
        c.weighty = wy;

        c.insets = new Insets(1, 1, 1, 1);

        // HORIZONTAL fill stretches components to the cell width only; the abstract area keeps its
        // preferred height.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;

        return c;
    }

}
