/*
 * Keeps an int stack where size indexes the current top slot: push moves to a fresh slot, set and
 * get write and read it, and pop returns to the previous one or throws when already at 0.
 */
package calvivel.util;

import java.io.Serializable;

public class Backtrack implements Serializable {

  private static final int STARTING_SIZE = 4;

  private int[] backtrack;

  private int size;

  public Backtrack() {
    backtrack = new int[STARTING_SIZE];
  }

  public void push() {
    size++;
    // The array doubles once size reaches its length: the fourth push takes 4 slots to 8.
    if(size >= backtrack.length) {
      int[] newbacktrack = new int[backtrack.length * 2];
      for(int i = size - 1; i >= 0; i--) {
        newbacktrack[i] = backtrack[i];
      }
      backtrack = newbacktrack;
      return;
    }
  }

  public void set(int i) {
    backtrack[size] = i;
  }

  public int get() {
    return backtrack[size];
  }

  public void pop() {
    if(size > 0) {
      size--;
    } else {
      System.out.println("Maybe....");
      throw new IllegalStateException("Cannot perform a pop() from an " +
                                      "empty backtrack object");
    }
  }

  public int size() {
    return size;
  }

}
