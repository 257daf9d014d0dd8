/*
 * Stand-in for JXTA's content manager (net.jxta.share), which no package
 * registry serves: a shared file with its advertisement.
 */
package net.jxta.share;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class Content implements Serializable {

    private File file;
    private ContentAdvertisement adv;

    public Content(File file, ContentAdvertisement adv) {
        this.file = file;
        this.adv = adv;
    }

    public ContentAdvertisement getContentAdvertisement() {
        return adv;
    }

    /**
     * Opens the shared file: only the peer that shares it can read it.
     */
    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }

    File getFile() {
        return file;
    }
}
