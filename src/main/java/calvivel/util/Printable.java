/*
 * Builds a toString by reflection, printing the runtime class name and each field it declares as
 * name = value, one per line. Values that are themselves Printable are rendered recursively with
 * two more spaces of indent.
 */
package calvivel.util;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Classes extending this are supposed to be considered as
 * toString()-printable by reflection, and can be used anyway
 * in Collections.
 */
public class Printable {

  public String toString() {
    return toString("");
  }

  public String toString(String indent) {
    StringBuffer buf = new StringBuffer();
    buf.append("[");
    Class cl = getClass();
    buf.append(cl.getName());
    // getDeclaredFields covers static fields but not inherited ones.
    Field[] fields = cl.getDeclaredFields();
    if(fields.length > 0) {
      buf.append(":\n");
      for(int i = 0; i < fields.length; i++) {
        buf.append(indent + "  ");
        buf.append(fields[i].getName());
        buf.append(" = ");
        final Field field = fields[i];
        Object obj = null;
        AccessController.doPrivileged(new PrivilegedAction() {
          public Object run() {
            field.setAccessible(true);
            return null;
          }
        });
        try {
          obj = field.get(this);
        } catch(Exception e) {
          e.printStackTrace();
        }
        try {
          // A non-Printable value fails the cast and a null one fails the call; both land in the
          // catch and are appended directly, null as "null".
          Printable prn = (Printable)obj;
          buf.append(prn.toString(indent + "  "));
        } catch(Exception e) {
          buf.append(obj);
        }
        buf.append("\n");
      }
      // The closing bracket is indented to the caller's level, matching the nested field lines.
      buf.append(indent);
    }
    buf.append("]");
    return buf.toString();
  }

}
