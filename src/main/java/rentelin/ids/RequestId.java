package rentelin.ids;

/**
 * Identifies a request started by a nest: its id is unique to each request,
 * also across restarts of the nest.
 */
public class RequestId implements calvivel.RequestId
{
  private String id;

  /**
   * Constructor.
   * @param nestId The <code>NestId</code> of the local nest.
   */
  public RequestId (NestId nestId)
  {
    // Same scheme as AntId. Ids drawn in turn from one nest get different counts.
    id = nestId.newId ();
  }

  public String getId ()
  {
    return id;
  }
} // RequestId class
