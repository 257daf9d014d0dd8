package rentelin.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import rentelin.storage.CalvivelResource;

/**
* Frame containing the list of locally stored {@link rentelin.storage.CalvivelResource}s.
*/
public class LocalStorageView extends JFrame {

/**
 * Local storage content.
 */
private CalvivelResource[] resources;

/**
 * Table used to represent the resources.
 */
private JTable table;

/**
 * Scroll-pane containing the table.
 */
private JScrollPane scroll;
    
    /** 
     * Constructor --> realizes the form.
     * @param res The local resources.
     */
    public LocalStorageView (CalvivelResource[] res) {
        resources = res;

        this.setTitle ("Calvivel&Jxta: Local Resources");
        this.setSize (500, 300);
        this.setResizable (true);

                // listener for the window closing
        this.addWindowListener  (new WindowAdapter () {
            public void windowClosing (WindowEvent e) {

                // Disposing closes only this view; the rest of the application keeps running.
                LocalStorageView.this.dispose ();
            }
        });

                // table containing resources
        table = new JTable (res.length + 1, 4);
        table.setValueAt (" NAME", 0, 0);
        table.setValueAt (" TYPE", 0, 1);
        table.setValueAt (" LENGTH (bytes)", 0, 2);
        table.setValueAt (" DESCRIPTION", 0, 3);
        for (int i = 0; i < res.length; i++) {

            table.setValueAt (res[i].getResourceName (), i + 1, 0);
            table.setValueAt (res[i].getAttribute ("type"), i + 1, 1);
            // The length is stored as a Long object because table cells hold objects, not
            // primitives.
            table.setValueAt (new Long (res[i].getContentLength ()), i + 1, 2);
            table.setValueAt (res[i].getAttribute ("description"), i + 1, 3);
        }
        scroll = new JScrollPane (table);

        this.getContentPane ().add (scroll);
    }
} // end LocalStorageView class
