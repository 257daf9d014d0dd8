/*
 * Stand-in for JXTA's content manager (net.jxta.share), which no package
 * registry serves: a content id, derived from the bytes of the content.
 */
package net.jxta.share;

import java.io.Serializable;

public class ContentIdImpl implements Serializable {

    private String id;

    /**
     * Rebuilds a content id from its string form.
     */
    public ContentIdImpl(String id) {
        this.id = id;
    }

    public boolean equals(Object obj) {
        return (obj instanceof ContentIdImpl) && id.equals(((ContentIdImpl) obj).id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return id;
    }
}
