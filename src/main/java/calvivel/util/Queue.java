/*
 * A first-in first-out queue of objects stored in a chain of fixed-size buckets. Elements are
 * appended at tail/last and taken from head/first, and ncount tracks how many are held; when the
 * head bucket is used up it is relinked just after the tail so later adds reuse it instead of
 * allocating.
 */
package calvivel.util;

public final class Queue {

  private static final int QUEUE_BUCKET_SIZE = 32;

  private Bucket head;

  private Bucket tail;

  private int size;

  /**
   * first indexes the oldest element in head, last the next free slot in tail.
   */
  private int first;
  private int last;

  private int ncount;

  class Bucket {
    Object[] objects;
    Bucket next;

    Bucket(int size) {
      objects = new Object[size];
      next = null;
    }
  }

  public Queue(int size) {
    this.size = size;
    head = new Bucket(size);
    tail = head;
    first = 0;
    last = 0;
    ncount = 0;
  }

  public Queue() {
    this(QUEUE_BUCKET_SIZE);
  }

  public void add(Object object) {
    tail.objects[last] = object;
    last++;

    // With the default 32, the 32nd add fills the bucket and moves on, reusing a recycled bucket
    // when one is linked.
    if(last == size) {
      if(tail.next == null) {
        tail.next = new Bucket(size);
      }
      tail = tail.next;
      last = 0;
    }

    ncount++;
  }

  public boolean isEmpty() {
    return ncount == 0;
  }

  public int size() {
    return ncount;
  }

  public Object get() {
    if(ncount == 0) {
      // An empty queue returns null, the same as a stored null element.
      return null;
    } else {
      return head.objects[first];
    }
  }

  public Object remove() {
    if(ncount == 0) {
      return null;
    } else {
      Object ret = head.objects[first];
      head.objects[first] = null;

      ncount--;
      first++;
      if(first == size) {
        // recycle the emptied head bucket right after the tail
        Bucket temp = tail.next;
        tail.next = head;
        head = head.next;
        tail.next.next = temp;
        first = 0;
      }

      return ret;
    }
  }

  public void merge(Queue addend) {
    Object o;
    // Because remove returns null when empty, a stored null stops the transfer and leaves later
    // elements in addend.
    while((o = addend.remove()) != null) {
      add(o);
    }
  }

  public void clear() {
    for(int i = first; i < size; i++) {
      head.objects[i] = null;
    }
    // Drops every bucket but head.
    head.next = null;
    tail = head;
    first = 0;
    last = 0;
    ncount = 0;
  }

  public Object[] toArray() {
    Object[] ret = new Object[ncount];
    Bucket scan = head;
    int pos = first;
    for(int i = 0; i < ncount; i++) {
      ret[i] = scan.objects[pos];
      pos++;
      // Crossing a bucket boundary continues at slot 0 of the next bucket.
      if(pos == size) {
        pos = 0;
        scan = scan.next;
      }
    }
    return ret;
  }

  public static void main(String[] args) {
    Queue queue = new Queue();

    for(int i = 0; i < 20000; i++) {
      System.out.println("Inserted " + i + " elements... " +
                         "list size " + queue.size());

      for(int j = 0; j < 1000; j++) {
        Integer in = new Integer(i);
        queue.add(in);
      }
      System.out.println("Inserted " + i + " elements... " +
                         "list size " + queue.size());
      for(int j = 0; j < 1000; j++) {
        queue.remove();
      }
    }
  }

}
