package calvivel.util;

import java.util.HashMap;

// this class represents an HashMap with the characteristics of a memory
// structure that disposes elements according to some policy, in order
// to attest to fixed memory limitations

public class HashList extends MapList {

  /**
   * Replaces MapList's map with one sized for maxsize.
   */
  public HashList(int maxsize, int maxtime) {
    super(maxsize, maxtime);
    map = new HashMap(maxsize);
  }

  public HashList(int maxsize) {
    super(maxsize);
    map = new HashMap(maxsize);
  }

}
