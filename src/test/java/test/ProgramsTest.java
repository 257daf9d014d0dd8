/*
 * Runs command-line programs in child JVMs with the test's own Java binary and classpath, then
 * checks what they print. run() builds the command line with a log folder and a time zone passed
 * as system properties, merges standard error into standard output, and returns the whole text
 * once the child exits. The tests check a line shuffler against sorted input, a bibliography
 * reader's XML, a configured experiment's one-line report and its log file name, and a queue
 * stress loop's last line.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import calvivel.factory.Configs;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the command-line programs as a user does, each in a JVM of its own.
 */
public class ProgramsTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private static String run(String main, String arg) throws Exception {
    // Logs go to target/logs and the child keeps the parent's time zone.
    return run(main, arg, "target/logs", TimeZone.getDefault().getID());
  }

  private static String run(String main, String arg, String logDir, String zone) throws Exception {
    ProcessBuilder builder = new ProcessBuilder(new String[] {
      System.getProperty("java.home") + "/bin/java",
      "--add-opens", "java.base/java.lang=ALL-UNNAMED", "--add-opens", "java.base/java.util=ALL-UNNAMED",
      "-Dcalvivel.log.dir=" + logDir, "-Duser.timezone=" + zone,
      "-cp", System.getProperty("java.class.path"), main, arg});
    // Standard error joins the returned text, so errors show in failed asserts.
    builder.redirectErrorStream(true);
    Process process = builder.start();
    // The output is read to its end before waitFor, so the child never stalls on a full pipe.
    String out = new String(process.getInputStream().readAllBytes());
    process.waitFor();
    return out;
  }

  private File write(String name, String text) throws Exception {
    File file = new File(folder.getRoot(), name);
    FileWriter writer = new FileWriter(file);
    writer.write(text);
    writer.close();
    return file;
  }

  @Test
  public void mixerPrintsTheSameLinesInSomeOrder() throws Exception {
    String[] lines = {"one", "two", "", "three", "four"};
    // Splitting with -1 keeps the empty string after the final newline, which the next line drops;
    // the blank input line stays as "".
    String[] out = run("test.Mixer", write("in.txt", String.join("\n", lines) + "\n").getPath()).split("\n", -1);
    out = Arrays.copyOf(out, out.length - 1);
    Arrays.sort(lines);
    Arrays.sort(out);
    assertEquals(Arrays.asList(lines), Arrays.asList(out));
  }

  @Test
  public void bibReaderPrintsEachRecordAsTrBibXml() throws Exception {
    String out = run("zallatix.TrBibReader.Test", "examples/reports.bib");
    // n occurrences split the text into n + 1 pieces, so this expects 2 records.
    assertEquals(2, out.split("<TrBib ", -1).length - 1);
    assertTrue(out, out.contains("<AUTHOR CONTACT=\"anna.rossi@example.org\" NAME=\"Rossi, Anna\"/>"));
    assertTrue(out, out.contains(" TITLE=\"Ant-like agents for adaptive routing\""));
    assertTrue(out, out.contains(" OTHER_ACCESS=\"URL:file:examples/swarm-search.txt\""));
  }

  @Test
  public void testEvaluatesTheConfiguredExperiment() throws Exception {
    File documents = write("documents.txt", "ants find food\nbees dance\n");
    File config = Configs.write(folder.getRoot(), new String[] {
      "Experiment", "antsim.Experiment", "Experiment.nests", "2", "Experiment.neighbours", "1",
      "Experiment.queries", "5", "Experiment.hops", "1", "Experiment.seed", "3",
      "Experiment.documents", documents.getPath()});
    // a zone where it is 15 o'clock now: the log file is named with the hour of the day
    int offset = (15 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
    File logs = folder.newFolder("logs");
    // At 9 GMT the offset is (15 - 9 + 24) % 24 = 6, giving "GMT+6"; at 20 GMT it is 19, shifted
    // to -5, giving "GMT-5".
    String out = run("test.Test", config.getPath(), logs.getPath(), String.format("GMT%+d", offset < 12 ? offset : offset - 24));
    assertEquals("Experiment: 2 nests, 5 queries, 1 hops: 5 found, 5 ant moves\n", out);
    // The log folder is new, so its first entry is the file this run wrote.
    String name = logs.list()[0];
    // Eight digits of date, then hour and minute; 16 is also accepted in case the hour turns
    // before the child names its file.
    assertTrue(name, name.matches("log-.*-\\d{8}-1[56]\\d\\d\\.txt"));
  }

  @Test
  public void queueMainRunsItsStressLoop() throws Exception {
    String out = run("calvivel.util.Queue", "");
    assertTrue(out.endsWith("Inserted 19999 elements... list size 1000\n"));
  }

}
