package rentelin;

import calvivel.Resource;
import calvivel.factory.Factory;
import calvivel.nest.ResponseListener;
import calvivel.storage.CapacityException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rentelin.ids.AntId;
import rentelin.ids.NestId;
import rentelin.storage.CalvivelResource;
import rentelin.storage.CmsStorage;
import rentelin.storage.Query;
import rentelin.storage.ResourceAlreadyStoredException;

/**
 * The <code>Nest</code> of a peer. It listens at its URL for the ants
 * of the other nests: a query ant is recorded in the {@link Trail}, looked
 * up in the local storages (one {@link CmsStorage} for each species) and
 * forwarded to the neighbours while it has hops left; the resources found
 * travel back along the trails to the searcher, whose {@link RequestSet}
 * hands them to the listener of the request. The nest also serves the bytes
 * of its resources to the nests that save them.
 * Its settings, under "Nest.": url, neighbours (URLs separated by spaces),
 * hops (the moves a query ant may make), species (names separated by
 * spaces) and, for each species, size (bytes) and dir (the folder of its
 * storage).
 */
public class Nest implements calvivel.nest.Nest, HttpHandler
{
  /**
   * A query ant, or the resources it found on their way back.
   */
  private static class Ant implements Serializable
  {
    AntId antId;
    calvivel.RequestId reqId;
    Query query;
    int hops;
    /**
     * Set by forward to the sending nest. arrive records it in the trail as the way back.
     */
    NestId from;
    /**
     * Null on a query ant, set on the ant carrying results back. handle tells the two apart by
     * this field.
     */
    Resource[] resources;

    Ant (AntId antId, calvivel.RequestId reqId, Query query, int hops)
    {
      this.antId = antId;
      this.reqId = reqId;
      this.query = query;
      this.hops = hops;
    }
  }

  private NestId nestId;
  private int hops;
  private Vector neighbours;
  private Hashtable storages;
  private Trail trail;
  private RequestSet requestSet;
  private HttpServer server;
  private ExecutorService executor;

  /**
   * Constructor: reads the settings and opens the storages.
   * @param factory The configuration.
   */
  public Nest (Factory factory) throws IOException
  {
    // The URL is both the nest's identity and the address it listens at.
    nestId = new NestId (factory.getProperty ("Nest.url"));
    hops = factory.getInt ("Nest.hops");
    trail = new Trail ();
    requestSet = new RequestSet ();
    neighbours = new Vector ();
    StringTokenizer tok = new StringTokenizer (factory.getProperty ("Nest.neighbours"));
    while (tok.hasMoreTokens ())
      neighbours.addElement (new NestId (tok.nextToken ()));
    storages = new Hashtable ();
    tok = new StringTokenizer (factory.getProperty ("Nest.species"));
    while (tok.hasMoreTokens ()) {
      String species = tok.nextToken ();
      long size = Long.parseLong (factory.getProperty ("Nest." + species + ".size"));
      String dir = factory.getProperty ("Nest." + species + ".dir");
      // Creates the folder before the storage opens it. Nothing happens if it already exists.
      new File (dir).mkdirs ();
      storages.put (species, new CmsStorage (species, size, dir, nestId.getUrl (), nestId.getId (), "http"));
    }
  }

  /**
   * Starts listening at the nest's URL.
   */
  public void start () throws IOException
  {
    URL url = nestId.getUrl ();
    // A backlog of 0 asks for the system default.
    server = HttpServer.create (new InetSocketAddress (url.getHost (), url.getPort ()), 0);
    server.createContext ("/", this);
    // each exchange gets its own thread, so a nest can answer while it sends
    executor = Executors.newCachedThreadPool ();
    server.setExecutor (executor);
    server.start ();
    System.out.println ("--- Nest: listening at " + nestId);
  }

  public NestId getNestId ()
  {
    return nestId;
  }

  /**
   * Sends a query to the neighbours; the resources found reach the listener.
   * @param reqId The request.
   * @param query The {@link Query}.
   * @param listener The listener of the resources found.
   */
  public void request (calvivel.RequestId reqId, Object query, ResponseListener listener)
  {
    // The listener is registered before the ant leaves, so results that come back quickly find it.
    requestSet.add (reqId, listener);
    AntId antId = new AntId (nestId);
    // the searcher is the end of the ant's trail
    trail.add (antId, nestId);
    // A null sender excludes no neighbour, since no NestId equals null.
    forward (new Ant (antId, reqId, (Query) query, hops), null);
  }

  /**
   * Fetches the bytes of a resource from the nest that holds it and stores
   * them in the storage of the resource's species.
   */
  public void downloadResource (CalvivelResource res) throws CapacityException, IOException
  {
    try {
      // Asks the holding nest by GET with the content id as query string, the form serve reads.
      URL url = new URL (res.getPipeId (), "?" + res.getContent ().getContentAdvertisement ().getContentId ());
      InputStream in = url.openStream ();
      byte[] bytes;
      try {
        // The whole content is read into memory before it is stored.
        bytes = in.readAllBytes ();
      } finally {
        in.close ();
      }
      getStorage (res.getSpecies ()).addResource (res.getResourceName (), res, bytes);
    } catch (SpeciesNotFoundException snfe) {
      System.out.println ("--- Nest: no storage for species " + snfe.getSpecies ());
    }
  }

  /**
   * Shares the bytes in the storage of the species.
   */
  public void shareResource (byte[] content, String name, String type, String description, String species)
    throws SpeciesNotFoundException, ResourceAlreadyStoredException, CapacityException, IOException
  {
    getStorage (species).share (content, name, type, description);
  }

  /**
   * Returns the resources of every storage, or null if there are none.
   */
  public Resource[] getAllResources ()
  {
    Vector all = collect (null);
    // An empty nest gives null, not an empty array.
    if (all.isEmpty ())
      return null;
    Resource[] result = new Resource[all.size ()];
    all.copyInto (result);
    return result;
  }

  public void unShare (CalvivelResource res)
  {
    ((CmsStorage) storages.get (res.getSpecies ())).unShare (res);
  }

  /**
   * Stops listening and the threads of the nest.
   */
  public void finalize ()
  {
    // Both are null if the nest was never started.
    if (server != null)
      server.stop (0);
    if (executor != null)
      executor.shutdownNow ();
    requestSet.clear ();
    trail.clear ();
  }

  /**
   * Serves the bytes of a content (GET, the content id as query) or takes an ant (POST).
   */
  public void handle (HttpExchange ex) throws IOException
  {
    if (ex.getRequestMethod ().equals ("GET")) {
      serve (ex);
      return;
    }
    Ant ant;
    try {
      // The finally block answers 200 with no body and closes the exchange before the ant is
      // handled. The sender's send therefore returns without waiting for the onward sends. A body
      // that fails to deserialize gets the same answer.
      ant = (Ant) new ObjectInputStream (ex.getRequestBody ()).readObject ();
    } catch (ClassNotFoundException cnfe) {
      throw new IOException (cnfe.toString ());
    } finally {
      ex.sendResponseHeaders (HttpURLConnection.HTTP_OK, -1);
      ex.close ();
    }
    // No resources means a query ant; resources means results on their way back.
    if (ant.resources == null)
      arrive (ant);
    else
      goBack (ant);
  }

  private void serve (HttpExchange ex) throws IOException
  {
    // String.valueOf turns a missing query into the text "null". getBytes uses the platform
    // charset.
    byte[] contentId = String.valueOf (ex.getRequestURI ().getQuery ()).getBytes ();
    InputStream in = null;
    Enumeration e = storages.elements ();
    // The first storage that knows the content serves it. Hashtable order is not defined.
    while (in == null && e.hasMoreElements ())
      in = ((CmsStorage) e.nextElement ()).getInputStreamForContent (contentId);
    if (in == null) {
      ex.sendResponseHeaders (HttpURLConnection.HTTP_NOT_FOUND, -1);
    } else {
      // A length of 0 sends the body chunked, since its length is not known beforehand.
      ex.sendResponseHeaders (HttpURLConnection.HTTP_OK, 0);
      OutputStream out = ex.getResponseBody ();
      in.transferTo (out);
      in.close ();
      out.close ();
    }
    ex.close ();
  }

  /**
   * A query ant arrives: an ant already in the trail is dropped.
   */
  private void arrive (Ant ant)
  {
    NestId from = ant.from;
    // add fails for an ant already in the trail. Dropping it keeps results from coming back twice
    // and ends loops in the network.
    if (!trail.add (ant.antId, from)) {
      System.out.println ("--- Nest: ant " + ant.antId.getId () + " already seen, dropped");
      return;
    }
    Vector found = collect (ant.query);
    if (!found.isEmpty ()) {
      // The result ant has no query and 0 hops. It goes to the nest this ant came from, not to the
      // searcher directly.
      Ant back = new Ant (ant.antId, ant.reqId, null, 0);
      back.resources = new Resource[found.size ()];
      found.copyInto (back.resources);
      send (from, back);
    }
    // Forwards even after a match, so nests further on are still searched.
    forward (ant, from);
  }

  /**
   * Resources on their way back: the searcher hands them to the listener,
   * any other nest sends them to the nest the ant came from.
   */
  private void goBack (Ant ant)
  {
    // The couple is kept (remove false), so several result ants for the same query ant can each
    // follow it back.
    NestId back = (NestId) trail.lookup (ant.antId, false);
    // Only the searcher has its own id in the trail, put there by request.
    if (nestId.equals (back))
      requestSet.returnResources (ant.reqId, ant.resources);
    else if (back != null)
      send (back, ant);
  }

  /**
   * Moves the ant to every neighbour but the one it came from, while it has hops left.
   */
  private void forward (Ant ant, NestId from)
  {
    // One hop per move: hops 1 reaches the direct neighbours only, hops 2 also their neighbours.
    if (ant.hops <= 0)
      return;
    // The same Ant object is changed in place. Each neighbour gets it serialized with the same
    // hops and from.
    ant.hops--;
    ant.from = nestId;
    // Only the nest the ant came from is skipped. In a triangle the ant can still reach a nest
    // twice; arrive drops the second copy.
    for (int i = 0; i < neighbours.size (); i++)
      if (!neighbours.elementAt (i).equals (from))
        send ((NestId) neighbours.elementAt (i), ant);
  }

  private void send (NestId to, Ant ant)
  {
    try {
      HttpURLConnection con = (HttpURLConnection) to.getUrl ().openConnection ();
      // A neighbour that does not answer holds this thread for at most TIMEOUT.
      con.setConnectTimeout (TIMEOUT);
      con.setReadTimeout (TIMEOUT);
      con.setDoOutput (true);
      ObjectOutputStream out = new ObjectOutputStream (con.getOutputStream ());
      out.writeObject (ant);
      out.close ();
      // Reading the response code makes the connection send the buffered body and wait for the
      // answer.
      con.getResponseCode ();
      con.disconnect ();
    } catch (IOException ioe) {
      // A failed send is logged and not retried; the ant is lost on that path.
      System.out.println ("--- Nest: could not reach " + to + ": " + ioe);
    }
  }

  /**
   * Returns the resources of every storage that match the query, or all of them for no query.
   */
  private Vector collect (Query query)
  {
    Vector found = new Vector ();
    Enumeration e = storages.elements ();
    while (e.hasMoreElements ()) {
      CmsStorage storage = (CmsStorage) e.nextElement ();
      Resource[] res = (query == null) ? storage.getAllResources () : storage.getResources (query);
      // A storage may return null when nothing matches.
      for (int i = 0; res != null && i < res.length; i++)
        found.addElement (res[i]);
    }
    return found;
  }

  private CmsStorage getStorage (String species) throws SpeciesNotFoundException
  {
    CmsStorage storage = (CmsStorage) storages.get (species);
    if (storage == null)
      throw new SpeciesNotFoundException (species);
    return storage;
  }

  /**
   * Milliseconds, used for both the connect and the read timeout.
   */
  private static int TIMEOUT = 10000;
} // Nest class
