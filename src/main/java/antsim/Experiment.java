package antsim;

import calvivel.factory.Factory;
import calvivel.util.ExtendedRandom;
import calvivel.util.Log;
import calvivel.util.Queue;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Simulates query ants flooding a network of nests in this process.
 * Its settings, under "Experiment.": nests, neighbours (per nest), queries,
 * hops (the moves a query ant may make), seed and documents (a file with
 * one document per line, dealt out over the nests).
 */
public class Experiment {

  // documents held by each nest
  private Vector[] nests;

  // neighbours of each nest
  private int[][] neighbours;

  private int queries;

  private int hops;

  private ExtendedRandom random;

  // ant moves made so far
  private int moves;

  /**
   * Builds the nests, wires each to random neighbours and deals the
   * documents out over them, the first to nest 0, the next to nest 1...
   */
  public Experiment(Factory factory) throws IOException {
    int n = factory.getInt("Experiment.nests");
    int k = factory.getInt("Experiment.neighbours");
    queries = factory.getInt("Experiment.queries");
    hops = factory.getInt("Experiment.hops");
    random = new ExtendedRandom(Long.parseLong(factory.getProperty("Experiment.seed")));

    nests = new Vector[n];
    neighbours = new int[n][];
    for(int i = 0; i < n; i++) {
      nests[i] = new Vector();
      // k distinct neighbours other than the nest itself, as far as there are
      neighbours[i] = new int[Math.min(k, n - 1)];
      for(int j = 0; j < neighbours[i].length; j++) {
        int m;
        // Retries until m is neither the nest itself nor an earlier pick. At most n - 1 slots are
        // filled, so an unused nest always remains and the loop ends.
        do {
          m = random.nextInt(n);
        } while(m == i || contains(neighbours[i], j, m));
        neighbours[i][j] = m;
      }
    }

    BufferedReader reader = new BufferedReader(new FileReader(factory.getProperty("Experiment.documents")));
    try {
      String s;
      for(int i = 0; (s = reader.readLine()) != null; i++) {
        nests[i % n].add(s);
      }
    } finally {
      reader.close();
    }
  }

  /**
   * Runs the queries, each for a word of a random document from a random
   * nest, and reports how many found a document holding the word.
   */
  public void evaluate() {
    Vector documents = new Vector();
    for(int i = 0; i < nests.length; i++) {
      documents.addAll(nests[i]);
    }
    int found = 0;
    // The count restarts for each evaluation. Calls to query() outside evaluate also add to it.
    moves = 0;
    // Ends early only when no nest holds any document.
    for(int q = 0; q < queries && !documents.isEmpty(); q++) {
      StringTokenizer tok = new StringTokenizer((String)documents.get(random.nextInt(documents.size())));
      int count = tok.countTokens();
      // A blank document has no word. Its query is skipped but still counts toward queries.
      if(count == 0) {
        continue;
      }
      String word = null;
      // Reads tokens 0 to w, leaving the w-th in word: with count 3 and w drawn as 1, word is the
      // second token.
      for(int w = random.nextInt(count); w >= 0; w--) {
        word = tok.nextToken();
      }
      if(query(random.nextInt(nests.length), word)) {
        found++;
      }
    }
    Log.println("Experiment: " + nests.length + " nests, " + queries + " queries, " +
                hops + " hops: " + found + " found, " + moves + " ant moves");
  }

  /**
   * Floods the word from the nest as ants within the hop budget; each nest
   * is visited once.
   * @return true if a visited nest holds a document with the word
   */
  public boolean query(int nest, String word) {
    boolean[] visited = new boolean[nests.length];
    Queue ants = new Queue();
    boolean found = false;
    // The start nest is marked first, so no ant is ever sent back to it.
    visited[nest] = true;
    ants.add(new int[] {nest, hops});
    while(!ants.isEmpty()) {
      int[] ant = (int[])ants.remove();
      // Each nest reached is checked, the start nest included. The flood goes on after a match, so
      // moves counts the whole flood.
      found = found || holds(nests[ant[0]], word);
      // ant[1] is the hops left. An ant at 0 is checked but spreads no further, so with hops 0
      // only the start nest is searched.
      for(int j = 0; ant[1] > 0 && j < neighbours[ant[0]].length; j++) {
        int next = neighbours[ant[0]][j];
        if(!visited[next]) {
          // Marking on enqueue keeps each nest in the queue at most once. moves grows by one per
          // nest reached beyond the start.
          visited[next] = true;
          moves++;
          ants.add(new int[] {next, ant[1] - 1});
        }
      }
    }
    return found;
  }

  /**
   * Matches whole whitespace-separated tokens only: "gam" does not match "gamma".
   */
  private static boolean holds(Vector documents, String word) {
    for(int i = 0; i < documents.size(); i++) {
      StringTokenizer tok = new StringTokenizer((String)documents.get(i));
      while(tok.hasMoreTokens()) {
        if(tok.nextToken().equals(word)) {
          return true;
        }
      }
    }
    return false;
  }

  private static boolean contains(int[] array, int length, int value) {
    // Looks only at the first length entries, the ones filled so far.
    for(int i = 0; i < length; i++) {
      if(array[i] == value) {
        return true;
      }
    }
    return false;
  }

}
