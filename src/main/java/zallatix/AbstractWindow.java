package zallatix;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * AbstractWindow is the window used for displaying
 * the abstract associated to the given resource
 */

public class AbstractWindow extends JFrame {
	
	/**
	 * Component showing the abstract in text format
	 */
	private JTextArea txt;
	/**
	 * Makes the window scrollable
	 */
	private JScrollPane scroll;
	
	
	/**
	 * Creates an AbstractWindow containing the given abstract
	 */
	public AbstractWindow(String abstr) {
		
		//frame's characteristics
		setTitle("Technical Report's Abstract");
		setSize(500, 300);
		setResizable(true);
		addWindowListener(new WindowAdapter() {
			
			public void windowClosing(WindowEvent e) {
				
				dispose();
			}
		});
		
		// text area
		txt = new JTextArea(50,50);
		// scroll pane
		scroll = new JScrollPane(txt);
		// Line wrap lets long abstracts fit the window width instead of scrolling sideways.
		txt.setLineWrap(true);
		txt.setEditable(false);
		txt.setToolTipText("The selected technical report's abstract");
		// append throws NullPointerException on null in older Swing versions, so callers should
		// pass a non-null abstract.
		txt.append(abstr);
		
		
		// add scroll pane to frame's content pane
		getContentPane().add(scroll);
		
	}

}
