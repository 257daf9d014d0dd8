package calvivel.factory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Builds the entities of a run from XML configuration files (the JDK's
 * properties format). An entry names the class of an entity; the entries
 * starting with that name and a dot are the entity's own settings.
 */
public class Factory {

  private Properties properties = new Properties();

  /**
   * Loads every configuration file; a later file overrides an earlier one.
   * @param files The paths of the XML configuration files.
   */
  public Factory(String[] files) throws IOException {
    for(int i = 0; i < files.length; i++) {
      InputStream in = new FileInputStream(files[i]);
      try {
        // Keys from a later file replace the same keys from an earlier one.
        properties.loadFromXML(in);
      } finally {
        in.close();
      }
    }
  }

  /**
   * Returns a new instance of the class configured under name, built with
   * this factory so that it reads its own settings.
   */
  public Object get(String name) throws Exception {
    Class clazz = Class.forName(getProperty(name));
    // The class needs a public constructor taking a Factory. Otherwise this throws
    // NoSuchMethodException.
    return clazz.getConstructor(new Class[] {Factory.class}).newInstance(new Object[] {this});
  }

  /**
   * Returns the configured value.
   * @throws IllegalArgumentException if the configuration has no such entry.
   */
  public String getProperty(String name) {
    String value = properties.getProperty(name);
    if(value == null) {
      throw new IllegalArgumentException("Missing configuration entry " + name);
    }
    // Values are trimmed, so "3 " still parses and a class name may carry surrounding blanks.
    return value.trim();
  }

  public int getInt(String name) {
    // Throws NumberFormatException if the value is not an integer.
    return Integer.parseInt(getProperty(name));
  }

  public String toString() {
    // A TreeMap copy prints the entries sorted by key.
    return "Factory " + new java.util.TreeMap(properties);
  }

}
