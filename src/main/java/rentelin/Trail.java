package rentelin;

import calvivel.AntId;
import calvivel.NestId;

import java.util.Hashtable;

/**
 * The <code>Trail</code> class realizes the interface <code>calvivel.storage.Trail</code>
 * provided in Calvivel. In particular, it re-implements the methods
 * <code>NestId lookup(AntId antId, bool remove)</code> and
 * <code>boolean add(AntId antId, NestId srcNest)</code> in order to use
 * strings instead of Calvivel's IDs. In particular:
 * method add(antId, srcNest) adds a couple <antId, srcNest> to the data
 * structure, while this couple is removed if lookup(antId, remove = true)
 * is called. Whether remove = false is passed as parameter, method lookup(antId,
 * remove) only looks up the couple <antId, srcNest> without remove it
 * from the data structure.
 */
public class Trail implements calvivel.storage.Trail 
{
  /**
   * An {@link java.util.Hashtable} used to store, for each
   * {@link rentelin.ids.AntId} added (by means of the {@link #add} method),
   * its corresponding {@link calvivel.NestId}.
   */
  private Hashtable hTab;

  /**
   * Constructor: initialise data structure.
   */
  public Trail ()
  {
    super();
    hTab = new Hashtable ();
  }

  /**
   * Adds a couple <antId, srcNest> to the data structure if and only
   * it has not been previously inserted.
   * @param antId The <code>AntId</code> of the ant arrived to the
   * local <code>Nest</code> for which <code>srcNest</code> is the
   * source <code>Nest</code>.
   * @param srcNest The <code>Nest</code> from which the
   * <code>Ant</code> with ID <code>antId</code> has arrived to the
   * local <code>Nest</code>. It is the searcher for the resources
   * carried by <code>Ant antId</code>.
   * @return A <code>boolean</code> value representing the success
   * of the addition procedure. Possibile values are: <i>true</i>, if
   * the couple was added; <i>false</i>, id the couple was not added
   * to the data structure because the key <code>antId</code> was
   * already present.
   */
  public synchronized boolean add (AntId antId, NestId srcNest)
  {
    // A null argument terminates the whole JVM instead of throwing, so callers must check for null
    // before calling add.
    if (antId == null) {System.out.println ("--- Trail: add ANTID is null!");System.exit (1);}
    if (srcNest == null) {System.out.println ("--- Trail: add NESTID is null!");System.exit (1);}
    // The key is the getId() string, so a second ant with an equal id is refused and the first
    // source nest is kept.
    if (!hTab.containsKey (((rentelin.ids.AntId)antId).getId ())) {
      hTab.put (((rentelin.ids.AntId)antId).getId (), srcNest);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Looks for the source <code>Nest</code> of an <code>Ant</code>
   * with ID <code>antId</code>.
   * @param antId The <code>AntId</code> of the ant arrived to the
   * local <code>Nest</code> for which the source <code>Nest</code>
   * is requested.
   * @param remove A <code>boolean</code> value specifying whether
   * to remove or not from the data structure the corresponding
   * couple <code>antId, srcNest</code> once done the look-up.
   * Possible values are: <i>true</i>, which means that the couple
   * must be removed, and <i>false</i>, which mean that the couple
   * must keep to persist to the data structure.
   * @return The <code>NestId</code> of the source <code>Nest</code>
   * of the <code>Ant</code> with ID <code>antId</code>. If the
   * key <code>antId</code> is not found in the data structure,
   * <i>null</i> is returned.
  */
  public synchronized NestId lookup (AntId antId, boolean remove)
  {
    // A null antId is not checked here and fails on getId(), unlike add, which exits.
    NestId id = null;
    if (remove)
    {
      // Removing returns the stored nest, so one call both reads and discards the pair; a second
      // removing lookup returns null.
      id = (NestId) hTab.remove (((rentelin.ids.AntId)antId).getId ());
    } else {
      id = (NestId) hTab.get (((rentelin.ids.AntId)antId).getId ());
    }
    return id;
  }

  /**
   * Clears the underlying collection. All {@link rentelin.ids.AntId}s
   * and corresponding {@link calvivel.NestId}s are removed.
   */
  public synchronized void clear ()
  {
    hTab.clear ();
  }
} // Trail class
