package zallatix;

import calvivel.storage.CapacityException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JOptionPane;

import rentelin.Nest;
import rentelin.SpeciesNotFoundException;
import rentelin.storage.ResourceAlreadyStoredException;

/**
 * ContentUploader is a thread that downloads the resource content 
 * and stores it locally to the peer.
 */
public class ContentUploader extends Thread {
    
    /**
     * The filename, the resource location and its description
     */
	private String fileName;
    private String resLocation;
    private String descr;
    private String species;
    /**
     * The Nest, who stores the resource and shares it
     */
    private Nest nest;
    
    
     /**
      * Creates a resource uploader, which is a thread
      * that downloads the resource content and stores 
      * it locally to the peer.
      * @param fileName The filename of the resource
      * @param resLocation The resource location as a URL 
      * @param descr The resource description (some RT details included)
      * @param species The ant species used to share the resource
      * @param nest The nest where to act etc.
      */
	public ContentUploader(String fileName, String resLocation, String descr, String species, 
            Nest nest) {

		this.resLocation = resLocation;
		this.fileName = fileName;
		this.descr = descr;
        this.species = species;
		this.nest = nest;
	}
    
    
    /**
     * Is the execution of the thread. Downloads the resource content
     * and stores it into local ant hill's peer storage. A message
     * dialog reports the outcome.
     */
    public void run() {
		
		try {
			URL fileUrl = new URL(resLocation);
			// The stream is closed in finally, even if a read fails.
			InputStream is = fileUrl.openStream();			
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			try {
				// Reads one byte at a time until read returns -1 (end of stream), buffering the whole
				// content in memory.
				int data = is.read();
			
				while (data != -1) {
					os.write(data);				
					// next read
					data = is.read();
				}
			} finally {
				is.close();
			}
			
            byte[] content = os.toByteArray();
			// The third argument is passed as an empty string.
			nest.shareResource(content, fileName, "" , descr, species);
         // Dialogs are shown from this worker thread rather than the Swing event thread, with no
         // parent window.
         JOptionPane.showMessageDialog(null, "Done!", "Calvivel&Jxta: Shared!",
            JOptionPane.INFORMATION_MESSAGE);
		} catch (IOException ioe) {
	        JOptionPane.showMessageDialog(null, 
                    "Impossible to share " + resLocation, "Calvivel&Jxta: Error", 
                    JOptionPane.ERROR_MESSAGE);
            ioe.printStackTrace();
		} catch(SpeciesNotFoundException snfe) {
            JOptionPane.showMessageDialog(null, "Wrong ant species.",
                "Calvivel&Jxta: Wrong Data", JOptionPane.ERROR_MESSAGE);
        } catch(ResourceAlreadyStoredException rase) {
            JOptionPane.showMessageDialog(null,
                "The resource seems to be already in the storage, sorry.", "Calvivel&Jxta: Error",
                JOptionPane.ERROR_MESSAGE);
		} catch(CapacityException ce) {
            JOptionPane.showMessageDialog(null,
                "Not enough space available, sorry.", "Calvivel&Jxta: Error",
                JOptionPane.ERROR_MESSAGE);
        }

	}
}
