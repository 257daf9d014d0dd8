package rentelin.ids;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Identifies a nest by the URL where it listens.
 */
public class NestId implements calvivel.NestId
{
  /**
   * Shared by every NestId in the process, so nests in one JVM draw distinct counts.
   */
  private static long count = 0;

  private String id;

  /**
   * Constructor.
   * @param url The URL where the nest listens.
   */
  public NestId (String url)
  {
    id = url;
  }

  public String getId ()
  {
    return id;
  }

  /**
   * Returns the URL where the nest listens.
   */
  public URL getUrl () throws MalformedURLException
  {
    // The string is only parsed here. A bad URL fails at this point, not in the constructor.
    return new URL (id);
  }

  /**
   * Returns a new id, unique to this nest also across its restarts.
   */
  public String newId ()
  {
    synchronized (NestId.class) {
      count++;
      return id + "#" + System.currentTimeMillis () + "#" + count;
    }
  }

  public boolean equals (Object obj)
  {
    return (obj instanceof NestId) && id.equals (((NestId)obj).id);
  }

  public int hashCode ()
  {
    return id.hashCode ();
  }

  public String toString ()
  {
    return id;
  }
} // NestId class
