package calvivel.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// this class represents an Map with the characteristics of a memory
// structure that disposes elements according to some policy, in order
// to attest to fixed memory limitations.

// it relies on:
// -> "next" and "previous" links that define an access order on elements
// -> an HashMap associated with the element structure

// criteria for disposal is a fixed number of elements which can be
// contained at any time in memory; the least recently used element is
// disposed first.

public class MapList implements Map, Runnable, Clearable, Serializable {

  // maximum allowed number of entries
  private int maxsize;

  // current number of entries
  private int size;

  // map holding the entries
  protected Map map;

  // head of the maplist
  private Entry head;

  // tail of the maplist
  private Entry tail;

  // entry timeout
  private int maxtime;

  // interval between two successive cleanings
  private int interval;

  // pseudo-thread ending
  private boolean ended;

  // the cleaning thread now running, if any
  private transient Thread thread;

  /**
   * A background cleaning thread starts only when maxtime > 0. It sleeps maxtime / 10 ms between
   * passes, e.g. 1000 gives 100, and runs until end().
   */
  public MapList(int maxsize, int maxtime) {
    map = new HashMap();
    size = 0;
    this.maxsize = maxsize;
    this.maxtime = maxtime;
    interval = maxtime / 10;
    ended = false;
    if(maxtime > 0) {
      thread = new Thread(this);
      thread.start();
    }
  }

  /**
   * No cleaning thread is started. maxsize <= 0 means the number of entries is unbounded.
   */
  public MapList(int maxsize) {
    map = new HashMap();
    size = 0;
    this.maxsize = maxsize;
    this.maxtime = 0;
    interval = 0;
  }

  public boolean isEmpty() {
    return map.isEmpty();
  }

  public boolean containsKey(Object key) {
    return map.containsKey(key);
  }

  public boolean containsValue(Object val) {
    throw new UnsupportedOperationException("Not implemented yet.");
  }

  public void putAll(Map t) {
    throw new UnsupportedOperationException("Not implemented yet.");
  }

  /**
   * Relies on removeEntry advancing head to the next entry so the loop drains the list.
   */
  public void clear() {
    while(head != null) {
      map.remove(head.key);
      removeEntry(head);
      size--;
    }
  }

  // the returned ArrayList contains the LRU-ordered list of keys
  public ArrayList keyList() {
    // Walks from tail to head, so index 0 is the most recently used key and the last index is the
    // next one evicted.
    ArrayList lruOrder = new ArrayList(size);
    Entry current = tail;
    for(int i = 0; i < size; i++) {
      lruOrder.add(current.key);
      current = current.prev;
    }
    return lruOrder;
  }

  public Set keySet() {
    return map.keySet();
  }

  public Collection values() {
    return map.values();
  }

  public Set entrySet() {
    return map.entrySet();
  }

  // same as put, with null value
  public Object add(Object key) {
    return put(key, null);
  }

  // add an element in the map-list
  public synchronized Object put(Object key, Object value) {
    // For an existing key the stored value is not replaced and its position is unchanged. The old
    // value is returned.
    Entry pair = (Entry)map.get(key);
    if(pair == null) {
      if(maxsize > 0) {
        // Evicts from the head, which is the least recently used, until there is room for one more
        // entry.
        while(size >= maxsize) {
          if(head != null) {
            map.remove(head.key);
            removeEntry(head);
            size--;
          }
        }
      }
      pair = new Entry(key, value);
      addEntry(pair);
      size++;
      // The backing map holds Entry objects, so values() and entrySet() expose entries rather than
      // the stored values.
      map.put(key, pair);
      return null;
    } else {
      return pair.value;
    }
  }

  // retrieve an element in the map-list and move it at the tail
  public synchronized Object get(Object key) {
    // A hit moves the entry to the tail, making it the most recently used. containsKey does not
    // change order.
    Entry pair = (Entry)map.get(key);
    if(pair != null) {
      removeEntry(pair);
      pair.next = null;
      pair.prev = tail;
      addEntry(pair);
      return pair.value;
    } else {
      return null;
    }
  }

  // remove the specified element
  public synchronized Object remove(Object key) {
    Entry pair = (Entry)map.get(key);
    if(pair != null) {
      map.remove(key);
      removeEntry(pair);
      size--;
      return pair.value;
    } else {
      return null;
    }
  }

  // return the key associated with the head element 
  public synchronized Object getHeadKey() {
    // Requires a non-empty list. The head is the least recently used key.
    return head.key;
  }

  // remove a chunk of elements and return the associated objects
  public synchronized Object[] removeChunck(int elemToRemove) {
    Object[] ret = new Object[elemToRemove];
    for(int i = 0; i < elemToRemove; i++) {
      ret[i] = remove(head.key);
    }
    return ret;
  }

  public int size() {
    return size;
  }

  /**
   * Shrinking evicts at once and leaves maxsize - 1 entries, e.g. maxsize 3 with 5 entries keeps
   * 2.
   */
  public void setMaxsize(int maxsize) {
    this.maxsize = maxsize;
    if(maxsize > 0) {
      while(size >= maxsize) {
        if(head != null) {
          map.remove(head.key);
          removeEntry(head);
          size--;
        }
      }
    }
  }

  public int getMaxsize() {
    return maxsize;
  }

  /**
   * Going from 0 to a positive value starts a new thread, and going to 0 signals the running one
   * to stop. Changing between positive values keeps the existing thread. A thread that a newer
   * one replaced stops when it wakes.
   */
  public void setMaxtime(int maxtime) {
    boolean start = maxtime > 0 && this.maxtime == 0;
    boolean stop = maxtime == 0 && this.maxtime > 0;
    this.maxtime = maxtime;
    interval = maxtime / 10;
    if(start) {
      ended = false;
      thread = new Thread(this);
      thread.start();
    } else if(stop) {
      ended = true;
    }
  }

  public int getMaxtime() {
    return maxtime;
  }

  /**
   * Interrupts are ignored. Only the ended flag, or a newer thread, stops the loop.
   */
  public void run() {
    while(!ended && thread == Thread.currentThread()) {
      clean();
      try {
        Thread.sleep(interval);
      } catch(InterruptedException e) {
      }
    }
  }

  public void end() {
    ended = true;
  }

  // periodic cleaning step; currently does nothing
  private synchronized void clean() {
  }

  /**
   * Appends at the tail, the most recently used end. head is set only when the list was empty.
   */
  private void addEntry(Entry pair) {
    pair.next = null;
    pair.prev = tail;

    if(head == null) {
      head = pair;
    }
    if(tail != null) {
      tail.next = pair;
    }
    tail = pair;
  }

  /**
   * Unlinks the entry and moves head or tail when it sat at an end. The entry's own links are left
   * as they were.
   */
  private void removeEntry(Entry pair) {
    if(pair.prev != null) {
      pair.prev.next = pair.next;
    } else {
      head = pair.next;
    }

    if(pair.next != null) {
      pair.next.prev = pair.prev;
    } else {
      tail = pair.prev;
    }
  }

  /**
   * Node of the doubly linked access-order list. It is also the value type kept in the backing
   * map.
   */
  protected class Entry implements Serializable {

    // key of the entry
    protected Object key;

    // actual data stored in the entry
    protected Object value;

    // links to other entries in the map-list structure
    protected Entry next;
    protected Entry prev;

    protected Entry(Object key, Object value) {
      this.key = key;
      this.value = value;
    }
  }

}
