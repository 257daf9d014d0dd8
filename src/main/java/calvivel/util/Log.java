/*
 * Writes messages to standard output and to a per-run log file, configured once at class load from
 * system properties. The static initializer reads the disable flag, the console and file level
 * thresholds and the log directory, then opens a file named from the host name and the current
 * date and time; if that fails, logging is switched off. Methods taking a level print only when it
 * is at most the matching threshold, while the others ignore levels.
 */
package calvivel.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.GregorianCalendar;

public class Log {

  public static final boolean DEBUG = true;

  private static boolean activated = true;

  /**
   * Defaults to Integer.MAX_VALUE so every level passes until a threshold is set.
   */
  private static int clevel = Integer.MAX_VALUE;

  private static int flevel = Integer.MAX_VALUE;

  private static PrintWriter out;

  static {
    String disableString = System.getProperty("calvivel.log.disable");
    // Mere presence of the property disables logging, whatever its value.
    if(disableString != null) {
      activated = false;
    }

    String cString = System.getProperty("calvivel.log.outLevel");
    if(cString != null) {
      try {
        // An unparsable value leaves the default threshold in place.
        clevel = Integer.parseInt(cString);
      } catch(NumberFormatException e) {
      }
    }

    String fString = System.getProperty("calvivel.log.fileLevel");
    if(fString != null) {
      try {
        flevel = Integer.parseInt(fString);
      } catch(NumberFormatException e) {
      }
    }

    String dirString = System.getProperty("calvivel.log.dir");
    if(dirString == null) {
      dirString = ".";
    }

    GregorianCalendar gc = new GregorianCalendar();
    StringBuffer buffer = new StringBuffer();
    buffer.append("log-");
    try {
      String name = InetAddress.getLocalHost().toString();
      int t1 = name.indexOf('.');
      int t2 = name.indexOf('/');
      // InetAddress.toString gives the host name, a '/', then the address; the earlier of the
      // first '.' and '/' ends the short name, so "box.domain/..." yields "box". With no '.', t1
      // is -1, substring throws, and the catch leaves the host part out.
      t1 = t1 < t2 ? t1 : t2;
      buffer.append(name.substring(0, t1));
      buffer.append("-");
    } catch(Exception e) {
    }
    buffer.append(Integer.toString(gc.get(GregorianCalendar.YEAR)));
    // MONTH is zero-based
    buffer.append(Integer.toString(gc.get(GregorianCalendar.MONTH) + 101).
                  substring(1));
    // The same padding serves day, hour and minute: 7 + 100 is 107, kept as "07".
    buffer.append(Integer.toString(gc.get(GregorianCalendar.DAY_OF_MONTH) +
                                   100).substring(1));
    buffer.append("-");
    buffer.append(Integer.toString(gc.get(GregorianCalendar.HOUR_OF_DAY) +
                                   100).substring(1));
    buffer.append(Integer.toString(gc.get(GregorianCalendar.MINUTE) +
                                   100).substring(1));
    buffer.append(".txt");

    try {
      File dir = new File(dirString);
      if(!dir.exists()) {
        // mkdir makes only the last directory level; failing here lands in the catch and disables
        // logging.
        if(!dir.mkdir()) {
          throw new IOException("Couldn't create the specified log directory");
        }
      }
      // FileOutputStream truncates a file already bearing this name, as with two starts in the
      // same minute.
      out = new PrintWriter(new FileOutputStream(new File(dir, buffer.toString())));
    } catch(Exception e) {
      e.printStackTrace();
      activated = false;
    }
  }

  private static void printError() {
    try {
      throw new Exception("Log method called when Log is not active");
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  public static void setFileLevel(int level) {
    // Thresholds change only when the log file is open; otherwise the call is silently ignored.
    if(out != null) {
      flevel = level;
    }
  }

  public static void setOutLevel(int level) {
    if(out != null) {
      clevel = level;
    }
  }

  public static void printFile(Object object) {
    if(activated && out != null) {
      out.print(object);
      out.flush();
    }
  }

  /**
   * Unlevelled output reaches the console even when no file is open.
   */
  public static void print(Object obj) {
    if(activated) {
      System.out.print(obj);
      if(out != null) {
        out.print(obj);
        out.flush();
      }
    }
  }

  public static void printlnFile(Object object) {
    if(activated && out != null) {
      out.println(object);
      out.flush();
    }
  }

  public static void println(Object obj) {
    if(activated) {
      System.out.println(obj);
      if(out != null) {
        out.println(obj);
        out.flush();
      }
    }
  }

  public static void printFile(int level, Object object) {
    if(activated && out != null && level <= flevel) {
      out.print(object);
      out.flush();
    }
  }

  public static void print(int level, Object obj) {
    // Both outputs require the file to be open, so console printing stops too when it is not.
    if(activated && out != null) {
      if(level <= clevel) {
        System.out.print(obj);
      }
      if(level <= flevel) {
        out.print(obj);
        out.flush();
      }
    }
  }

  public static void printlnFile(int level, Object object) {
    if(activated && out != null && level <= flevel) {
      out.println(object);
      out.flush();
    }
  }

  public static void println(int level, Object obj) {
    if(activated && out != null) {
      if(level <= clevel) {
        System.out.println(obj);
      }
      if(level <= flevel) {
        out.println(obj);
        out.flush();
      }
    }
  }

  /**
   * The trace always goes to standard error, even when logging is deactivated.
   */
  public static void printStackTrace(Exception e) {
    e.printStackTrace();
    if(activated && out != null) {
      e.printStackTrace(out);
      out.flush();
    }
  }

  public static void flush() {
    out.flush();
  }

  public static void printStackTrace(int level, Exception e) {
    if(activated && out != null) {
      if(level <= clevel) {
        e.printStackTrace();
      }
      if(level <= flevel) {
        e.printStackTrace(out);
        out.flush();
      }
    }
  }

}
