package rentelin.ids;

/**
 * Identifies an ant started by a nest: its id is unique to each ant,
 * also across restarts of the nest.
 */
public class AntId implements calvivel.AntId
{
  private String id;

  /**
   * Constructor.
   * @param nestId The <code>NestId</code> of the local nest.
   */
  public AntId (NestId nestId)
  {
    // The id comes from the nest's newId, so it starts with the nest's URL.
    id = nestId.newId ();
  }

  public String getId ()
  {
    return id;
  }
} // AntId class
