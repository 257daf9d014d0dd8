package rentelin;

import calvivel.factory.Factory;

/**
 * The work space of a peer: it creates the peer's {@link Nest} from the
 * configuration and starts it.
 */
public class CalvivelPeerWS
{
  private Nest nest;

  /**
   * Constructor: the process exits with status 1 if the nest can't start.
   * @param factory The configuration; its "Nest" entry names the nest class.
   */
  public CalvivelPeerWS (Factory factory)
  {
    try {
      // The "Nest" entry must name a class that is a rentelin.Nest.
      nest = (Nest) factory.get ("Nest");
      nest.start ();
    } catch (Exception e) {
      e.printStackTrace ();
      // Exits instead of leaving a peer with no running nest.
      System.exit (1);
    }
  }

  public Nest getNest ()
  {
    return nest;
  }
} // CalvivelPeerWS class

