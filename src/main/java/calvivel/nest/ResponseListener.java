package calvivel.nest;

import calvivel.RequestId;
import calvivel.Resource;

/**
 * Listens for the resources that the sources return for a request.
 */
public interface ResponseListener {

  /**
   * Receives resources matching the request.
   */
  public void returnResources(RequestId reqId, Resource[] resources);

  /**
   * Command sent when all sources have finished their work.
   */
  public void complete();

}
