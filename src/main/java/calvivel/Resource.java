package calvivel;

import java.io.IOException;
import java.io.InputStream;

/**
 * A resource held in a storage and returned to the searchers.
 */
public interface Resource {

  /**
   * Returns the size of this resource, in bytes.
   */
  public long size();

  /**
   * Returns a stream on the bytes of this resource.
   */
  public InputStream getInputStream() throws IOException;

  /**
   * Returns the value of the named attribute, or null.
   */
  public String getAttribute(String name);

}
