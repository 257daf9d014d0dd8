package calvivel.storage;

import calvivel.Resource;

/**
 * A storage whose resources are looked up with queries.
 */
public interface QueryStorage {

  /**
   * Returns all resources matching the key, or null if none does.
   */
  public Resource[] getResources(Object key);

}
