package calvivel.factory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Writes configuration files for the tests.
 */
public class Configs {

  /**
   * Writes the entries, given as key, value, key, value..., to a new XML file in the folder.
   */
  public static File write(File folder, String[] entries) throws IOException {
    Properties properties = new Properties();
    // Entries come in pairs. An odd count throws ArrayIndexOutOfBoundsException.
    for(int i = 0; i < entries.length; i += 2) {
      properties.setProperty(entries[i], entries[i + 1]);
    }
    // A temporary name lets several configurations share one folder.
    File file = File.createTempFile("config", ".xml", folder);
    OutputStream out = new FileOutputStream(file);
    try {
      // storeToXML writes the format that Factory reads with loadFromXML.
      properties.storeToXML(out, null);
    } finally {
      out.close();
    }
    return file;
  }

}
