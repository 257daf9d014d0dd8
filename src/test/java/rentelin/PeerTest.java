/*
 * Starts five nests once for the class and drives them either directly through Nest methods or
 * through their Swing windows. A button is pressed on a helper thread, since it may open modal
 * dialogs, while the test thread answers the showing dialogs every 50 ms and keeps option pane
 * messages in order. Answers from other nests come back over HTTP on the nests' own threads, so
 * checks on them poll through await. Private window fields are reached by name through reflection.
 */
package rentelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import calvivel.RequestId;
import calvivel.Resource;
import calvivel.factory.Configs;
import calvivel.factory.Factory;
import calvivel.nest.ResponseListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rentelin.storage.CalvivelResource;
import rentelin.storage.Query;

import zallatix.AbstractForm;
import zallatix.AbstractWindow;
import zallatix.AntDialog;
import zallatix.LocalStorageView;
import zallatix.MainToolbar;
import zallatix.QueryResults;
import zallatix.SharingForm;
import zallatix.UnsharingForm;

/**
 * Nests on the loopback, joined as test.GUITest joins them, and driven
 * through their windows: A - M - B with A - B, and C (1 hop) and D (2 hops)
 * beside M. Their storages share one folder (its root is static), so each
 * test shares files of its own names.
 */
public class PeerTest {

  /**
   * A class rule creates the folder before startNests runs and deletes it after the last test;
   * every nest's storage dir is its root.
   */
  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();

  private static Nest a, m, b, c, d;

  @BeforeClass
  public static void startNests() throws Exception {
    String[] url = new String[5];
    // All ports are picked before any nest starts so each neighbour list can name every other
    // nest.
    for (int i = 0; i < url.length; i++)
      url[i] = "http://127.0.0.1:" + freePort () + "/";
    // A nest only sends to the URLs in its own list, so each link is written on both sides; C and
    // D are linked to M only.
    a = start (url[0], url[1] + " " + url[2], 2);
    m = start (url[1], url[0] + " " + url[2] + " " + url[3] + " " + url[4], 2);
    b = start (url[2], url[0] + " " + url[1], 2);
    // The hops set the budget of the ants this nest starts; forward reads it from the ant, so
    // relaying nests do not apply their own.
    c = start (url[3], url[1], 1);
    d = start (url[4], url[1], 2);
  }

  private static int freePort () throws Exception
  {
    // Port 0 lets the system pick an unused port; the socket is closed so the nest can bind it.
    ServerSocket socket = new ServerSocket (0);
    socket.close ();
    return socket.getLocalPort ();
  }

  private static Nest start (String url, String neighbours, int hops) throws Exception
  {
    // The Nest entry names the class that CalvivelPeerWS builds through its Factory constructor
    // and starts; if that fails it exits the JVM with status 1.
    File config = Configs.write (folder.getRoot (), new String[] {"Nest", "rentelin.Nest",
      "Nest.url", url, "Nest.neighbours", neighbours, "Nest.hops", "" + hops, "Nest.species", "reports",
      "Nest.reports.size", "100000", "Nest.reports.dir", folder.getRoot ().getPath ()});
    return new CalvivelPeerWS (new Factory (new String[] {config.getPath ()})).getNest ();
  }

  private static Object get (Object obj, String name) throws Exception
  {
    // getDeclaredField searches only the object's own class, so an inherited field is not found.
    Field field = obj.getClass ().getDeclaredField (name);
    field.setAccessible (true);
    return field.get (obj);
  }

  /**
   * The field must hold a Swing text component; setText acts as typing into it.
   */
  private static void type (Object obj, String name, String text) throws Exception
  {
    ((JTextComponent) get (obj, name)).setText (text);
  }

  private static Component find (Container container, Class type)
  {
    Component[] children = container.getComponents ();
    for (int i = 0; i < children.length; i++) {
      if (type.isInstance (children[i]))
        return children[i];
      if (children[i] instanceof Container) {
        Component found = find ((Container) children[i], type);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  /**
   * Returns the last window of the type that is showing.
   */
  private static Window window (Class type)
  {
    Window[] windows = Window.getWindows ();
    for (int i = windows.length - 1; i >= 0; i--)
      if (type.isInstance (windows[i]) && windows[i].isShowing ())
        return windows[i];
    return null;
  }

  /**
   * Answers the dialogs that are showing as a user would: a message is read
   * and closed, a file chooser takes the file, an abstract form is filled in
   * and shared.
   */
  private static void answer (Vector messages, File file) throws Exception
  {
    // One call answers each dialog showing at that moment once; a dialog opened later waits for
    // the next call, which is why press loops over it.
    Window[] windows = Window.getWindows ();
    for (int i = 0; i < windows.length; i++) {
      if (!(windows[i] instanceof JDialog) || !windows[i].isShowing ())
        continue;
      JOptionPane pane = (JOptionPane) find ((Container) windows[i], JOptionPane.class);
      JFileChooser chooser = (JFileChooser) find ((Container) windows[i], JFileChooser.class);
      // The abstract form is checked first so it is filled in and shared rather than read as a
      // message; its author and contact reappear in the description the sharing test checks.
      if (windows[i] instanceof AbstractForm) {
        type (windows[i], "resourceAbstractText", "Ants on trails");
        type (windows[i], "resourceAuthorText", "Rossi, Anna");
        type (windows[i], "resourceContactText", "anna.rossi@example.org");
        ((AbstractButton) get (windows[i], "shareBttn")).doClick ();
      } else if (pane != null) {
        messages.addElement (pane.getMessage ());
        windows[i].dispose ();
      } else if (chooser != null) {
        chooser.setSelectedFile (file);
        chooser.approveSelection ();
      }
    }
  }

  /**
   * Presses the button on a thread of its own and answers the dialogs it opens.
   * @return The messages shown.
   */
  private static Vector press (Object window, String button, File file) throws Exception
  {
    final AbstractButton pressed = (AbstractButton) get (window, button);
    Thread thread = new Thread () {
      public void run () {
        // doClick runs on its own thread because a modal dialog it opens blocks until answered.
        pressed.doClick ();
      }
    };
    thread.start ();
    Vector messages = new Vector ();
    // Polling stops once the click returns; a dialog shown after that is left unanswered here.
    while (thread.isAlive ()) {
      answer (messages, file);
      thread.join (50);
    }
    return messages;
  }

  /**
   * Runs the action on a thread of its own; each dialog showing meanwhile is handed to the answer.
   */
  private static void act (Runnable action, Consumer answer) throws Exception
  {
    // Unlike press, each showing dialog goes to the answer on every 50 ms round until it closes,
    // so one dialog may be seen repeatedly.
    Thread thread = new Thread (action);
    thread.start ();
    while (thread.isAlive ()) {
      Window[] windows = Window.getWindows ();
      for (int i = 0; i < windows.length; i++)
        if (windows[i] instanceof JDialog && windows[i].isShowing ())
          answer.accept (windows[i]);
      thread.join (50);
    }
  }

  private static void await (BooleanSupplier condition) throws Exception
  {
    // 200 rounds of 50 ms make the 10 seconds named in the message; the condition is checked once
    // more for the assertion.
    for (int i = 0; i < 200 && !condition.getAsBoolean (); i++)
      Thread.sleep (50);
    assertTrue ("waited 10 s", condition.getAsBoolean ());
  }

  private static Vector names (Nest nest)
  {
    Vector names = new Vector ();
    // getAllResources returns null for a nest with no resources.
    Resource[] res = nest.getAllResources ();
    for (int i = 0; res != null && i < res.length; i++)
      names.addElement (((CalvivelResource) res[i]).getResourceName ());
    return names;
  }

  private static String description (Nest nest, String name)
  {
    Resource[] res = nest.getAllResources ();
    for (int i = 0; i < res.length; i++)
      if (((CalvivelResource) res[i]).getResourceName ().equals (name))
        return res[i].getAttribute ("description");
    return null;
  }

  private static QueryResults search (Nest nest, String keywords) throws Exception
  {
    // Each search gets a new toolbar; the press must show no message, and the results window is
    // looked up only after the press returns.
    MainToolbar toolbar = new MainToolbar (nest);
    type (toolbar, "keywordsField", keywords);
    assertEquals (0, press (toolbar, "buttonSearch", null).size ());
    return (QueryResults) window (QueryResults.class);
  }

  /**
   * Collects the names of the resources returned for a search.
   */
  private static Vector request (Nest nest, String description)
  {
    final Vector found = new Vector ();
    // Nest.request returns at once; the listener fills the vector on the nest's HTTP threads as
    // answers arrive, so callers await it.
    nest.request (new rentelin.ids.RequestId (nest.getNestId ()), new Query ("Description", description), new ResponseListener () {
      public void returnResources (RequestId reqId, Resource[] res) {
        for (int i = 0; i < res.length; i++)
          found.addElement (((CalvivelResource) res[i]).getResourceName ());
      }
      public void complete () {
      }
    });
    return found;
  }

  @Test
  public void searchFillsQueryResultsWithTheResourcesOfOtherNests () throws Exception
  {
    // The seven bytes of routing are the size checked in column 2.
    b.shareResource ("routing".getBytes (), "search.txt", "", "<TrBib TITLE=\"Ant routing\"/>", "reports");
    assertEquals (Arrays.asList (new Object[] {"Type the keyword(s) first, please"}), press (new MainToolbar (a), "buttonSearch", null));

    final JTable table = (JTable) get (search (a, "search.txt"), "dataArea");
    await (() -> "search.txt".equals (table.getValueAt (1, 0)));
    assertEquals (Long.valueOf (7), table.getValueAt (1, 2));
  }

  @Test
  public void saveCopiesTheSelectedResultIntoTheLocalStorage () throws Exception
  {
    b.shareResource ("saved bytes".getBytes (), "save.txt", "", "<TrBib TITLE=\"Saved\"/>", "reports");
    QueryResults results = search (a, "save.txt");
    final JTable table = (JTable) get (results, "dataArea");
    await (() -> table.getValueAt (1, 0) != null);

    // Only one resource matches, so row 2 holds no result and saving is refused until row 1 is
    // selected.
    table.setRowSelectionInterval (2, 2);
    assertEquals (Arrays.asList (new Object[] {"Select a valid row, please."}), press (results, "saveButton", null));
    table.setRowSelectionInterval (1, 1);
    assertEquals (Arrays.asList (new Object[] {"Resource saved!"}), press (results, "saveButton", null));
    assertTrue (names (a).contains ("save.txt"));
  }

  @Test
  public void shareTakesTheTwoFormsAndRefusesAWrongSpecies () throws Exception
  {
    File file = folder.newFile ("shared-report.txt");
    FileWriter writer = new FileWriter (file);
    writer.write ("a technical report");
    writer.close ();
    SharingForm form = new SharingForm (a, file);
    String[] fields = {"resourceIDText", "resourceEntryText", "resourceOrganizationText", "resourceTitleText",
      "resourceDateText", "resourceCopyrightText", "resourceOtherAccessText"};
    assertEquals (Arrays.asList (new Object[] {"Fill in the form, please"}), press (form, "nextButton", null));
    for (int i = 0; i < fields.length; i++)
      type (form, fields[i], "TR-1");

    // Each nest configures only the reports species, so termites is refused.
    type (form, "antSpeciesText", "termites");
    assertEquals (Arrays.asList (new Object[] {"Wrong ant species."}), press (form, "nextButton", null));
    type (form, "antSpeciesText", "reports");
    // answer fills in and shares the abstract form shown meanwhile, supplying the author element
    // checked next.
    assertEquals (Arrays.asList (new Object[] {"Done!"}), press (form, "nextButton", null));
    String description = description (a, "shared-report.txt");
    assertTrue (description, description.contains ("<AUTHOR CONTACT=\"anna.rossi@example.org\" NAME=\"Rossi, Anna\"/>"));
    // A second share of the same file is refused since the storage already holds it.
    assertEquals (Arrays.asList (new Object[] {"The resource seems to be already in the storage, sirry."}),
      press (form, "nextButton", null));
  }

  @Test
  public void shareBibFetchesAndSharesEveryRecord () throws Exception
  {
    File bib = folder.newFile ("reports.bib");
    FileWriter writer = new FileWriter (bib);
    // a record with no OTHER_ACCESS can't be shared, the others still are
    writer.write ("ID:: TR-0\nAUTHOR:: Rossi, Anna\nCONTACT:: anna@example.org\nEND:: TR-0\n");
    for (int i = 1; i <= 2; i++) {
      File report = folder.newFile ("bib-" + i + ".txt");
      FileWriter out = new FileWriter (report);
      out.write ("report " + i);
      out.close ();
      writer.write ("ID:: TR-" + i + "\nAUTHOR:: Rossi, Anna\nCONTACT:: anna@example.org\n"
        + "OTHER_ACCESS:: URL:" + report.toURI () + "\nEND:: TR-" + i + "\n");
    }
    writer.close ();

    AntDialog dialog = new AntDialog (null, a);
    // The bib file goes to any chooser the dialog opens; with no name typed only the fill-in
    // message appears.
    assertEquals (Arrays.asList (new Object[] {"Fill in the form, please"}), press (dialog, "okButton", bib));
    type (dialog, "name", "reports");
    Vector messages = press (dialog, "okButton", bib);
    await (() -> names (a).contains ("bib-1.txt") && names (a).contains ("bib-2.txt"));
    // Messages can still show after the press thread ends, so dialogs keep being answered until
    // all three are in.
    while (messages.size () < 3)
      answer (messages, null);
    // Sorting frees the check from the order the records finish in; the record without
    // OTHER_ACCESS gives the Impossible message.
    Collections.sort (messages);
    assertEquals (Arrays.asList (new Object[] {"Done!", "Done!", "Impossible to share "}), messages);
  }

  @Test
  public void unshareRemovesTheSelectedResourceAndReadAbstractShowsIts () throws Exception
  {
    d.shareResource ("gone".getBytes (), "unshare.txt", "", "<TrBib ABSTRACT=\"Ants leave\"/>", "reports");
    d.shareResource ("plain".getBytes (), "plain.txt", "", "plain words", "reports");
    Resource[] res = d.getAllResources ();
    CalvivelResource[] antRes = new CalvivelResource[res.length];
    for (int i = 0; i < res.length; i++)
      antRes[i] = (CalvivelResource) res[i];
    UnsharingForm form = new UnsharingForm (d, antRes);
    JTable table = (JTable) get (form, "table");
    table.setRowSelectionInterval (1, 1);

    // Info opens an abstract window showing the ABSTRACT attribute of the selected resource's
    // TrBib description.
    press (form, "infoButton", null);
    AbstractWindow abstractWindow = (AbstractWindow) window (AbstractWindow.class);
    assertEquals ("Ants leave", ((JTextComponent) get (abstractWindow, "txt")).getText ());
    abstractWindow.dispose ();
    // a description that is not XML has no abstract
    table.setRowSelectionInterval (2, 2);
    press (form, "infoButton", null);
    assertEquals ("", ((JTextComponent) get (window (AbstractWindow.class), "txt")).getText ());
    table.setRowSelectionInterval (1, 1);
    press (form, "unshareButton", null);
    assertTrue (!names (d).contains ("unshare.txt"));
  }

  @Test
  public void localStorageListsTheLocalResourcesOrSaysItIsEmpty () throws Exception
  {
    // C has shared nothing yet, so getAllResources gives null and the toolbar shows a message
    // instead of a view.
    assertNull (c.getAllResources ());
    MainToolbar toolbar = new MainToolbar (c);
    assertEquals (Arrays.asList (new Object[] {"The local storage is empty."}), press (toolbar, "resourcesMenuLocalStorage", null));

    c.shareResource ("kept".getBytes (), "local.txt", "", "<TrBib ABSTRACT=\"Ants stay\"/>", "reports");
    press (toolbar, "resourcesMenuLocalStorage", null);
    LocalStorageView view = (LocalStorageView) window (LocalStorageView.class);
    JTable table = (JTable) get (view, "table");
    assertEquals ("local.txt", table.getValueAt (1, 0));
    table.setRowSelectionInterval (1, 1);
    press (view, "infoButton", null);
    AbstractWindow abstractWindow = (AbstractWindow) window (AbstractWindow.class);
    assertEquals ("Ants stay", ((JTextComponent) get (abstractWindow, "txt")).getText ());
  }

  @Test
  public void cancellingTheShareChooserOpensNoForm () throws Exception
  {
    final File file = folder.newFile ("cancelled.txt");
    final AbstractButton share = (AbstractButton) get (new MainToolbar (a), "resourcesMenuShare");
    // A file is selected before cancelling, so the test shows that the cancel itself, not an empty
    // choice, keeps the form from opening.
    act (() -> share.doClick (), dialog -> {
      JFileChooser chooser = (JFileChooser) find ((Container) dialog, JFileChooser.class);
      if (chooser != null) {
        chooser.setSelectedFiles (new File[] {file});
        chooser.cancelSelection ();
      }
    });
    assertNull (window (SharingForm.class));
  }

  @Test
  public void closingAToolbarAndAnsweringNoKeepsItOpen () throws Exception
  {
    JFrame[] toolbars = {new MainToolbar (a), new rentelin.gui.MainToolbar (a)};
    for (int i = 0; i < toolbars.length; i++) {
      final JFrame toolbar = toolbars[i];
      toolbar.setVisible (true);
      // The close is dispatched from a helper thread because it opens a modal confirmation;
      // setting the pane's value to NO closes it as a No answer.
      act (() -> toolbar.dispatchEvent (new WindowEvent (toolbar, WindowEvent.WINDOW_CLOSING)), dialog -> {
        JOptionPane pane = (JOptionPane) find ((Container) dialog, JOptionPane.class);
        if (pane != null)
          pane.setValue (Integer.valueOf (JOptionPane.NO_OPTION));
      });
      assertTrue (toolbar.isShowing ());
      toolbar.dispose ();
    }
  }

  @Test
  public void finalizeStopsTheNest () throws Exception
  {
    int port = freePort ();
    Nest nest = start ("http://127.0.0.1:" + port + "/", "", 1);
    nest.finalize ();
    // Binding the port again fails while the nest still holds it, so reaching this line shows
    // finalize released it.
    new ServerSocket (port).close ();
  }

  @Test
  public void resultsComeBackThroughTheMiddleNestWithinTheHops () throws Exception
  {
    m.shareResource ("m".getBytes (), "hops-m.txt", "", "hopword in m", "reports");
    b.shareResource ("b".getBytes (), "hops-b.txt", "", "hopword in b", "reports");

    // D's two hops take the ant to M and from M to A, B and C with none left; M and B hold
    // hopword, and B's answer returns to D through M's trail.
    final Vector two = request (d, "hopword");
    await (() -> two.size () == 2);
    // C's single hop ends at M, whose forward then stops, so only M can answer.
    final Vector one = request (c, "hopword");
    await (() -> one.size () == 1);
    // The pause leaves time for a late answer from B to arrive before the exact list is checked.
    Thread.sleep (1000);
    assertEquals (Arrays.asList (new Object[] {"hops-m.txt"}), one);
  }

  @Test
  public void anAntAlreadySeenIsDropped () throws Exception
  {
    m.shareResource ("m2".getBytes (), "seen-m.txt", "", "seenword in m", "reports");
    b.shareResource ("b2".getBytes (), "seen-b.txt", "", "seenword in b", "reports");

    // B is reached from A and through M, M from A and through B
    final Vector found = request (a, "seenword");
    // A's ant reaches M and B directly and may reach each again through the other; only the first
    // arrival enters the trail, so each nest answers once.
    await (() -> found.size () == 2);
    // The pause gives a duplicate answer time to push the count past 2.
    Thread.sleep (1000);
    assertEquals (2, found.size ());
  }
}
