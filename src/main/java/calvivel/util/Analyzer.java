/*
 * Estimates how many bytes an object graph occupies by walking it with reflection, charging fixed
 * sizes for primitives, references and array lengths, and can also tally instances per runtime
 * class. footprint and countClasses each create a fresh visited set and hand it to the recursive
 * walk. The walk adds each newly seen object to that set before descending, so cycles and repeated
 * objects are charged once. countClasses also passes a map from class to InstanceCount that the
 * walk fills, and printClasses formats that tally as text.
 */
package calvivel.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class Analyzer {

  /** 
   * Assumed sizes of primitives, references and array lengths.
   */
  private static final int INT_SIZE = 4;
  private static final int LONG_SIZE = 8;
  private static final int SHORT_SIZE = 2;
  private static final int BYTE_SIZE = 1;
  private static final int CHAR_SIZE = 2;
  private static final int BOOLEAN_SIZE = 1;
  private static final int FLOAT_SIZE = 4;
  private static final int DOUBLE_SIZE = 8;
  /**
   * Charged for every reference field and every slot of a reference array, including those holding
   * null.
   */
  private static final int REF_SIZE = 4;
  /**
   * Added once per array, on top of its slots.
   */
  private static final int LENGTH_SIZE = 4;
  /**
   * In primitiveLen the final return is reached only for void, the one primitive class not tested;
   * the walk adds no per-object header size.
   */
  private static final int OBJECT_SIZE = 0;

 /**
  * Estimate the memory used recursively by an object.
  * Note that super-class fields are taken in account,
  * as well as arrays, cycle-references and duplicated object.
  * Finally, refs are assumed to be 4 bytes in size.
  */
  public static int footprint(Object obj) {
    // The null map makes the walk skip class counting; the set is local, so separate calls never
    // share visited objects.
    HashSet set = new HashSet();
    return doComputeClasses(obj, set, null);
  }

  /**
   * Returns the map's values view, one InstanceCount per distinct runtime class met in the graph;
   * the computed size is discarded.
   */
  public static Collection countClasses(Object obj) {
    HashSet set = new HashSet();
    HashMap map = new HashMap();
    doComputeClasses(obj, set, map);
    return map.values();
  }

  public static String printClasses(Object obj) {
    Collection c = countClasses(obj);
    StringBuffer buffer = new StringBuffer();

    // Order follows HashMap iteration and is unspecified; each entry gives a line such as "Class
    // java.lang.String: 3 instances".
    Iterator i = c.iterator();
    while(i.hasNext()) {
      InstanceCount ic = (InstanceCount)i.next();
      buffer.append("Class ");
      buffer.append(ic.getType().getName());
      buffer.append(": ");
      buffer.append(ic.getCounter());
      buffer.append(" instances\n");
    }
    return buffer.toString();
  }

  /**
   * Returns the bytes for obj plus everything reachable from it that is not already in set; each
   * nested object costs one stack frame, so a chain of n linked objects recurses n deep.
   */
  private static int doComputeClasses(Object obj, Set set, Map map) {
    if(obj == null) {
      return 0;
    }
    int tot = 0;

    // Membership goes by equals and hashCode, so distinct objects that compare equal are charged
    // and counted once.
    if(!set.contains(obj)) {
      set.add(obj);

      Class objClass = obj.getClass();
      if(map != null) {
        InstanceCount ic = (InstanceCount)map.get(objClass);
        // First sighting creates a count of 1; later sightings of the same class increment it.
        if(ic == null) {
          map.put(objClass, new InstanceCount(objClass));
        } else {
          ic.inc();
        }
      }

      if(objClass.isArray()) {
        int len = Array.getLength(obj);
        Class componentType = objClass.getComponentType();
        if(!componentType.isPrimitive()) {
          // Slots are charged even when null, then each element is walked: an Object[2] of nulls
          // costs 2*4+4 = 12.
          tot = tot + (REF_SIZE * len) + LENGTH_SIZE;
          for(int i = 0; i < len; i++) {
            tot += doComputeClasses(Array.get(obj, i), set, map);
          }
        } else {
          // For example a long[3] costs 8*3+4 = 28.
          tot += primitiveLen(componentType) * len + LENGTH_SIZE;
        }
      } else {
        // Climbing through getSuperclass includes inherited instance fields; the loop ends after
        // Object, whose superclass is null.
        while(objClass != null) {
          Field[] fields = objClass.getDeclaredFields();
          for(int i = 0; i < fields.length; i++) {
            // Static fields belong to the class, not the instance, so they add nothing.
            if(!Modifier.isStatic(fields[i].getModifiers())) {
              Class clazz = fields[i].getType();
              if(clazz.isPrimitive()) {
                tot += primitiveLen(clazz);
              } else {
                final Field field = fields[i];
                // Private and protected fields need setAccessible before get can read them.
                AccessController.doPrivileged(new PrivilegedAction() {
                  public Object run() {
                    field.setAccessible(true);
                    return null;
                  }
                });
                try {
                  Object ref = field.get(obj);
                  // A class with one long field and one null reference field thus costs 8 + 4 + 0
                  // = 12.
                  tot = tot + REF_SIZE + doComputeClasses(ref, set, map);
                } catch(IllegalAccessException e) {
                  // If reading fails, the message is printed and the field adds nothing, not even
                  // its reference size.
                  System.out.println(e.getMessage());
                }
              }
            }
          }
          objClass = objClass.getSuperclass();
        }
      }
    }
    return tot;
  }

  /**
   * Maps each of the eight primitive types to its assumed size; a reference type throws
   * IllegalArgumentException.
   */
  private static int primitiveLen(Class clazz) {
    if(clazz.equals(Integer.TYPE)) {
      return INT_SIZE;
    } else if (clazz.equals(Long.TYPE)) {
      return LONG_SIZE;
    } else if (clazz.equals(Short.TYPE)) {
      return SHORT_SIZE;
    } else if (clazz.equals(Byte.TYPE)) {
      return BYTE_SIZE;
    } else if (clazz.equals(Character.TYPE)) {
      return CHAR_SIZE;
    } else if (clazz.equals(Boolean.TYPE)) {
      return BOOLEAN_SIZE;
    } else if (clazz.equals(Float.TYPE)) {
      return FLOAT_SIZE;
    } else if (clazz.equals(Double.TYPE)) {
      return DOUBLE_SIZE;
    } else if(!clazz.isPrimitive()) {
      throw new IllegalArgumentException("Class " + clazz.getName() +
                                         " is not primitive");
    }
    return OBJECT_SIZE;
  }

  private static int doComputeClasses(final Object obj, Map map) {
    Set done = new HashSet();
    Set todo = new HashSet();

    if(obj == null) {
      return 0;
    }
    int tot = 0;

    todo.add(obj);
    while(todo.size() > 0) {
      System.out.println("Todo" + todo.size() + " Done: " + done.size() + " Tot " + tot);
      Object scan = todo.iterator().next();
      todo.remove(scan);

      if(!done.contains(scan)) {
        done.add(scan);

        Class objClass = scan.getClass();
        if(map != null) {
          InstanceCount ic = (InstanceCount)map.get(objClass);
          if(ic == null) {
            map.put(objClass, new InstanceCount(objClass));
          } else {
            ic.inc();
          }
        }

        if(objClass.isArray()) {
          int len = Array.getLength(scan);
          Class componentType = objClass.getComponentType();
          if(!componentType.isPrimitive()) {
            tot = tot + (REF_SIZE * len) + LENGTH_SIZE;
            for(int i = 0; i < len; i++) {
              todo.add(Array.get(scan, i));
            }
          } else {
            tot += primitiveLen(componentType) * len + LENGTH_SIZE;
          }
        } else {
          while(objClass != null) {
            Field[] fields = objClass.getDeclaredFields();
            for(int i = 0; i < fields.length; i++) {
              if(!Modifier.isStatic(fields[i].getModifiers())) {
                Class clazz = fields[i].getType();
                if(clazz.isPrimitive()) {
                  tot += primitiveLen(clazz);
                } else {
                  final Field field = fields[i];
                  AccessController.doPrivileged(new PrivilegedAction() {
                    public Object run() {
                      field.setAccessible(true);
                      return null;
                    }
                  });
                  try {
                    Object ref = field.get(scan);
                    tot = tot + REF_SIZE;
                    todo.add(ref);
                  } catch(IllegalAccessException e) {
                    System.out.println(e.getMessage());
                  }
                }
              }
            }
            objClass = objClass.getSuperclass();
          }
        }
      }
    }

    return tot;
  }
}
