/*
 * Builds a three-nest Experiment through Factory from written files and checks which nests query
 * reaches with zero and with two hops.
 */
package antsim;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import calvivel.factory.Configs;
import calvivel.factory.Factory;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExperimentTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Three nests: the documents are dealt out one to each.
   */
  private Experiment experiment(int hops) throws Exception {
    File documents = folder.newFile("documents.txt");
    FileWriter writer = new FileWriter(documents);
    // Lines are dealt round-robin, so nest 0 holds alpha beta, nest 1 gamma and nest 2 delta
    // alpha.
    writer.write("alpha beta\ngamma\ndelta alpha\n");
    writer.close();
    File config = Configs.write(folder.getRoot(), new String[] {
      "Experiment", "antsim.Experiment", "Experiment.nests", "3", "Experiment.neighbours", "2",
      "Experiment.queries", "10", "Experiment.hops", "" + hops, "Experiment.seed", "1",
      "Experiment.documents", documents.getPath()});
    return (Experiment)new Factory(new String[] {config.getPath()}).get("Experiment");
  }

  @Test
  public void withNoHopsOnlyTheFirstNestIsSearched() throws Exception {
    Experiment experiment = experiment(0);
    assertTrue(experiment.query(1, "gamma"));
    // With no hops the start nest forwards nothing, so the gamma held by nest 1 is missed.
    assertFalse(experiment.query(0, "gamma"));
    assertFalse(experiment.query(2, "beta"));
  }

  @Test
  public void aWordNoDocumentHoldsIsNeverFound() throws Exception {
    // Two neighbours among three nests link each nest to both others, so two hops reach every
    // nest.
    Experiment experiment = experiment(2);
    assertTrue(experiment.query(0, "gamma"));
    for(int i = 0; i < 3; i++) {
      // holds compares whole tokens, so the prefix gam matches nothing.
      assertFalse(experiment.query(i, "gam"));
    }
  }

}
