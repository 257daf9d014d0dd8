package calvivel.nest;

import calvivel.RequestId;
import calvivel.Resource;

/**
 * The pending requests of a nest, each with the listener for its resources.
 */
public interface RequestSet {

  /**
   * Associates a request with the listener of its resources.
   */
  public void add(RequestId rId, ResponseListener rLstn);

  /**
   * Hands resources to the listener of the request.
   * @return <i>true</i> if the listener was reached, <i>false</i> otherwise.
   */
  public boolean returnResources(RequestId rId, Resource[] res);

  /**
   * Forgets every request.
   */
  public void clear();

}
