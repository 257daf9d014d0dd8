package rentelin;

import calvivel.RequestId;
import calvivel.Resource;
import calvivel.nest.ResponseListener;

import java.util.Hashtable;

/**
* The <code>RequestSet</code> class realizes the interface 
* {@link calvivel.nest.RequestSet} provided in Calvivel.
* In particular, it implements the method 
* {@link RequestSet#returnResources(RequestId, Resource[])}
* that directly propagates resources to
* a {@link calvivel.nest.ResponseListener} listening for a specified
* query request.
*/
public class RequestSet implements calvivel.nest.RequestSet 
{
  /**
   * An {@link java.util.Hashtable} used to store, for each 
   * {@link rentelin.ids.RequestId} added (by means of the {@link #add(RequestId,ResponseListener)} 
   * method), its corresponding {@link calvivel.nest.ResponseListener}.
   */
  private Hashtable hTab;

  /**
   * Constructor: initialise the registry.
   */
  public RequestSet ()
  {
    super();
    hTab = new Hashtable ();
  }

  /**
   * Inserts a {@link RequestId} into this request set and associates it
   * to the corresponding {@link ResponseListener} used to return obtained
   * resources.
   * @param rId The specified request ID.
   * @param rLstn The specified {@link ResponseListener} listening for rId.
   */
  public synchronized void add (RequestId rId, ResponseListener rLstn)
  {
    try {
      // The key is the string from getId(), not the RequestId object, so two RequestId instances
      // with the same id share one entry and a later add replaces the earlier listener. A
      // ClassCastException from a different RequestId type is not caught here.
      hTab.put (((rentelin.ids.RequestId)rId).getId (), rLstn);
      System.out.println ("--- RequestSet: add - added id "+((rentelin.ids.RequestId)rId).getId ());
    } catch (NullPointerException npe) {npe.printStackTrace ();}
  }

  /**
   * Returns the specified array of {@link calvivel.Resource}s to the
   * {@link calvivel.nest.ResponseListener} associated with this request.
   * @param rId The {@link RequestId} for which the array of {@link calvivel.Resource}s must be returned.
   * @param res An array of {@link calvivel.Resource}s.
   * @return <i>true</i> if the listener was reached, <i>false</i> otherwise.
   * Invoked by a source when it wish to return one or more resources matching
   * a request to the currently associated {@link calvivel.nest.ResponseListener}.
   * In particular, when this method is called it looks for a {@link calvivel.nest.ResponseListener}
   * associated with the {@link rentelin.ids.RequestId} received.
   * If such an {@link calvivel.nest.ResponseListener} exists, its
   * method {@link calvivel.nest.ResponseListener#returnResources(RequestId, Resource[])} is invoked, using
   * the {@link RequestId} and the array of {@link calvivel.Resource}s received.
   * If such an {@link calvivel.nest.ResponseListener} does not exist, a warning message is printed.
   * If the listener throws an exception, the corresponding couple <{@link rentelin.ids.RequestId},
   * {@link calvivel.nest.ResponseListener}> is removed from the registry.
   */
  public synchronized boolean returnResources (RequestId rId, Resource[] res)
  {
    // Lookup uses the same getId() string key as add; an id never added, or already removed after
    // a failure, yields null.
    ResponseListener listener = (ResponseListener) hTab.get (((rentelin.ids.RequestId)rId).getId ());
    // The entry is not removed on the normal path, so the same listener keeps receiving later
    // batches for this id.
    System.out.println ("--- RequestSet: returnResources() removing id "+((rentelin.ids.RequestId)rId).getId ());
    if (listener == null) {
      System.out.println ("--- RequestSet: returnResources() FALSE -> listener not reached!");
      return false;
    } 
    else {
      try {
          // This call runs while holding this set's lock, so a slow listener blocks add, clear and
          // other returns.
          listener.returnResources(rId, res);
          System.out.println ("--- RequestSet: returnResources() TRUE -> listener reached!");
          return true;
      }
      catch (Exception e) {
    	  // Only a failing listener is dropped; later resources for this id then find no listener
    	  // and return false.
    	  hTab.remove(((rentelin.ids.RequestId)rId).getId ());
    	  System.out.println ("--- RequestSet: returnResources() Exception -> listener not reached!");
    	  return false;
      }
    }
  }

  /**
   * Clears this registry.
   */
  public synchronized void clear ()
  {
    // Drops every listener; later returnResources calls for earlier ids return false.
    hTab.clear ();
  }
} // RequestSet class
