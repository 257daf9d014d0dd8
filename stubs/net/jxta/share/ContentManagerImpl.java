/*
 * Stand-in for JXTA's content manager (net.jxta.share), which no package
 * registry serves: it keeps the list of the files shared from one folder,
 * with their advertisements, in that folder's shares.ser, so that the
 * shares outlive a restart.
 */
package net.jxta.share;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

public class ContentManagerImpl {

    private File sharesFile;
    private boolean persistent;
    private Vector contents = new Vector();

    /**
     * @param folder The folder whose shares this manager keeps.
     * @param persistent Whether the shares are saved in the folder and read back.
     */
    public ContentManagerImpl(File folder, boolean persistent) throws IOException {
        this.persistent = persistent;
        sharesFile = new File(folder, SHARES_FILE_NAME);
        if (persistent && sharesFile.exists()) {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(sharesFile));
            try {
                contents = (Vector) in.readObject();
            } catch (ClassNotFoundException cnfe) {
                throw new IOException(cnfe.toString());
            } finally {
                in.close();
            }
        }
    }

    /**
     * Shares a file where it stands, advertised under the given name.
     */
    public synchronized Content share(File file, String name, String type, String description) throws IOException {
        ContentAdvertisement adv = new ContentAdvertisement(name, type, description, file.length(), digest(file));
        Content content = new Content(file, adv);
        contents.addElement(content);
        save();
        return content;
    }

    /**
     * Stops sharing the content; its file stays.
     */
    public synchronized void unshare(Content content) throws IOException {
        for (int i = 0; i < contents.size(); i++) {
            Content c = (Content) contents.elementAt(i);
            if (c.getFile().equals(content.getFile()) && c.getContentAdvertisement().equals(content.getContentAdvertisement())) {
                contents.removeElementAt(i);
                save();
                return;
            }
        }
    }

    public synchronized Content[] getContent() {
        Content[] result = new Content[contents.size()];
        contents.copyInto(result);
        return result;
    }

    /**
     * Returns the contents with the given id.
     */
    public synchronized Content[] getContent(ContentIdImpl id) {
        Vector found = new Vector();
        for (int i = 0; i < contents.size(); i++) {
            Content c = (Content) contents.elementAt(i);
            if (c.getContentAdvertisement().getContentId().equals(id))
                found.addElement(c);
        }
        Content[] result = new Content[found.size()];
        found.copyInto(result);
        return result;
    }

    private void save() throws IOException {
        if (persistent) {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(sharesFile));
            try {
                out.writeObject(contents);
            } finally {
                out.close();
            }
        }
    }

    /**
     * The id of a content is the SHA-256 digest of its bytes, in hexadecimal.
     */
    private ContentIdImpl digest(File file) throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1)
                    md.update(buffer, 0, read);
            } finally {
                in.close();
            }
            StringBuffer hex = new StringBuffer();
            byte[] hash = md.digest();
            for (int i = 0; i < hash.length; i++)
                hex.append(Integer.toHexString(256 + (hash[i] & 0xff)).substring(1));
            return new ContentIdImpl(hex.toString());
        } catch (NoSuchAlgorithmException nsae) {
            throw new IOException(nsae.toString());
        }
    }

    private static String SHARES_FILE_NAME = "shares.ser";
}
