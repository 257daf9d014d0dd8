/*
 * Runs short traced sequences of calls against the calvivel.util classes and checks the state each
 * sequence leaves.
 */
package calvivel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class UtilTest {

  @Test
  public void hashListEvictsTheLeastRecentlyUsed() {
    MapList list = new HashList(3);
    list.put("a", "1");
    list.put("b", "2");
    list.put("c", "3");
    // Reading a makes it recently used, so d, past the capacity of three, evicts b instead.
    assertEquals("1", list.get("a"));
    list.put("d", "4");
    assertFalse(list.containsKey("b"));
    // keyList runs from the most to the least recently used key, and the head key is the least
    // recent one, c.
    assertEquals(Arrays.asList(new Object[] {"d", "a", "c"}), list.keyList());
    assertEquals("c", list.getHeadKey());
  }

  @Test
  public void mapListWorksWithoutASubclass() {
    MapList list = new MapList(2);
    assertTrue(list.isEmpty());
    list.put("a", "1");
    list.put("b", "2");
    // With capacity 2 the third put drops the oldest key, a.
    list.put("c", "3");
    assertEquals("3", list.get("c"));
    assertFalse(list.containsKey("a"));
  }

  @Test
  public void queueKeepsOrderAcrossBuckets() {
    // Ten adds past the constructor's 4, six removes and five more adds must leave 6 to 14 in
    // order.
    Queue queue = new Queue(4);
    for(int i = 0; i < 10; i++) {
      queue.add(Integer.valueOf(i));
    }
    for(int i = 0; i < 6; i++) {
      assertEquals(Integer.valueOf(i), queue.remove());
    }
    for(int i = 10; i < 15; i++) {
      queue.add(Integer.valueOf(i));
    }
    assertArrayEquals(new Object[] {6, 7, 8, 9, 10, 11, 12, 13, 14}, queue.toArray());
    assertEquals(9, queue.size());
  }

  static class Known {
    int i;
    long l;
    int[] array = new int[2];
    Object boxed = Integer.valueOf(7);
  }

  @Test
  public void analyzerCountsFieldsArraysAndJdkObjects() {
    // int 4 + long 8 + two refs 8 + int[2] 12 + the Integer's int 4
    assertEquals(36, Analyzer.footprint(new Known()));
  }

  @Test
  public void backtrackKeepsEverySlotWhenItGrows() {
    Backtrack backtrack = new Backtrack();
    for(int i = 0; i <= 50; i += 10) {
      // Six set and push pairs; the pops must give the values back in reverse order.
      backtrack.set(i);
      backtrack.push();
    }
    for(int i = 50; i >= 0; i -= 10) {
      backtrack.pop();
      assertEquals(i, backtrack.get());
    }
  }

}
