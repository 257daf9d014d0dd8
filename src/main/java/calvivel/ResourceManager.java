package calvivel;

import java.io.InputStream;

/**
 * What a storage offers a nest to serve the bytes of its resources.
 */
public interface ResourceManager {

  /**
   * Returns a stream on the content with the given id, or null if none matches.
   */
  public InputStream getInputStreamForContent(byte[] contentId);

}
