package rentelin.storage;

import calvivel.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;

import net.jxta.share.Content;
import net.jxta.share.ContentAdvertisement;

/**
 * The resource that a {@link CmsStorage} wraps around each shared
 * <code>Content</code>: it carries the species of the storage and the
 * pipe of the nest that holds the content, from which its bytes are
 * fetched. It travels in search results.
 */
public class CalvivelResource implements Resource, Serializable {

    /**
     * Constructor
     * @param content The shared content
     * @param species The species of the storage that holds it
     * @param pipeId The URL of the nest that holds it
     * @param pipeName The name of that pipe
     * @param pipeType The type of that pipe
     */
    public CalvivelResource(Content content, String species, URL pipeId, String pipeName, String pipeType) {
        // Keeps the objects as given.
        this.content = content;
        this.species = species;
        this.pipeId = pipeId;
        this.pipeName = pipeName;
        this.pipeType = pipeType;
    }

    public Content getContent() {
        return content;
    }

    public String getResourceName() {
        // Every read goes to the content's advertisement.
        return content.getContentAdvertisement().getName();
    }

    /**
     * Returns the "type" or the "description" of the content, or null for another name.
     * @param name The attribute name
     */
    public String getAttribute(String name) {
        ContentAdvertisement adv = content.getContentAdvertisement();
        if (name.equals("type"))
            return adv.getType();
        if (name.equals("description"))
            return adv.getDescription();
        // Any other name gives null. A null name throws NullPointerException.
        return null;
    }

    public long getContentLength() {
        return content.getContentAdvertisement().getLength();
    }

    public long size() {
        // The size is the advertised length, not a count of the bytes.
        return getContentLength();
    }

    public InputStream getInputStream() throws IOException {
        return content.getInputStream();
    }

    public String getSpecies() {
        return species;
    }

    /**
     * The URL of the holding nest. downloadResource appends "?" and the content id to it.
     */
    public URL getPipeId() {
        return pipeId;
    }

    /**
     * Serialization writes these fields, so the content must itself be serializable for the
     * resource to travel in an ant.
     */
    private Content content;
    private String species;
    private URL pipeId;
    private String pipeName;
    private String pipeType;
}
