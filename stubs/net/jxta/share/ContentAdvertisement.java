/*
 * Stand-in for JXTA's content manager (net.jxta.share), which no package
 * registry serves: what a shared content advertises of itself.
 */
package net.jxta.share;

import java.io.Serializable;

public class ContentAdvertisement implements Serializable {

    private String name, type, description;
    private long length;
    private ContentIdImpl contentId;

    public ContentAdvertisement(String name, String type, String description, long length, ContentIdImpl contentId) {
        this.name = name;
        this.type = type;
        this.description = description;
        this.length = length;
        this.contentId = contentId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public long getLength() {
        return length;
    }

    public ContentIdImpl getContentId() {
        return contentId;
    }

    /**
     * Two advertisements are equal when they advertise the same bytes under the same name.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ContentAdvertisement))
            return false;
        ContentAdvertisement adv = (ContentAdvertisement) obj;
        return contentId.equals(adv.contentId) && name.equals(adv.name);
    }

    public int hashCode() {
        return contentId.hashCode();
    }
}
