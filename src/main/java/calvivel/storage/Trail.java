package calvivel.storage;

import calvivel.AntId;
import calvivel.NestId;

/**
 * Remembers, for each ant that reached a nest, the nest it came from.
 */
public interface Trail {

  /**
   * Adds the couple, unless the ant is already there.
   * @return <i>true</i> if the couple was added.
   */
  public boolean add(AntId antId, NestId srcNest);

  /**
   * Returns the nest the ant came from, or null; remove drops the couple.
   */
  public NestId lookup(AntId antId, boolean remove);

  /**
   * Forgets every ant.
   */
  public void clear();

}
