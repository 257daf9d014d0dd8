/*
 * Tests a storage that keeps shared byte arrays under a capacity in a folder, indexed for word
 * search on their attributes. Each test builds storages through storage(), all rooted in one
 * temporary folder kept for the whole class, and reads results back through names(). The cases
 * cover case-insensitive whole-word search, capacity accounting on share and unshare, copying from
 * a stream whose available() is 0, refusing a repeated description, and reloading shares from the
 * folder.
 */
package rentelin.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import calvivel.Resource;
import calvivel.storage.CapacityException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The root folder of the storages is static: each test takes a species of its own.
 */
public class CmsStorageTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static URL pipe;

    @BeforeClass
    public static void setUp() throws Exception {
        // Built once for every test; making a URL opens no connection.
        pipe = new URL("http://127.0.0.1:1/");
    }

    private static CmsStorage storage(String species, long size) {
        // Two calls with the same species reach the same shares, which the restart test relies on.
        return new CmsStorage(species, size, folder.getRoot().getPath(), pipe, "pipe", "http");
    }

    private static String names(Resource[] res) {
        String names = "";
        for (int i = 0; i < res.length; i++)
            names += ((CalvivelResource) res[i]).getResourceName() + " ";
        // Trim drops the space after the last name, so two resources give "a b" in the order of
        // the array.
        return names.trim();
    }

    @Test
    public void searchMatchesWordsOfTheAttributeInAnyCase() throws Exception {
        CmsStorage storage = storage("search", 1000);
        storage.share("a".getBytes(), "ant-routing.txt", "", "Routing with ANTS");
        storage.share("b".getBytes(), "gossip.txt", "", "Gossip protocols");

        assertEquals("ant-routing.txt", names(storage.getResources(new Query("Description", "ants"))));
        assertEquals("gossip.txt", names(storage.getResources(new Query("Name", "GOSSIP.TXT"))));
        // The attribute name is matched in any case, and a resource matches when any word of the
        // query is among its words.
        assertEquals("ant-routing.txt gossip.txt", names(storage.getResources(new Query("description", "gossip routing"))));
        // "rout" is only part of a word, and no match yields null, not an empty array.
        assertNull(storage.getResources(new Query("Description", "rout")));
    }

    @Test
    public void sharesAreRefusedPastCapacityAndUnsharesGiveRoomBack() throws Exception {
        CmsStorage storage = storage("capacity", 1000);
        storage.share(new byte[600], "one", "", "first");
        // 1000 - 600 = 400.
        assertEquals(400, storage.getRemainingCapacity());
        try {
            storage.share(new byte[600], "two", "", "second");
            fail("the storage took 1200 bytes");
        } catch (CapacityException ce) {
        }
        // Removing the only share gives back all its 600 bytes.
        storage.unShare((CalvivelResource) storage.getAllResources()[0]);
        assertEquals(1000, storage.getRemainingCapacity());
        try {
            // A share of exactly the full 1000 bytes is refused as well, so a share must stay
            // below the room left.
            storage.share(new byte[1000], "three", "", "third");
            fail("a share must leave some room");
        } catch (CapacityException ce) {
        }
    }

    /**
     * The timeout fails the test rather than letting a copy that never ends hang the build.
     */
    @Test(timeout = 10000)
    public void addingReadsAStreamThatTellsNothingIsAvailable() throws Exception {
        CmsStorage from = storage("lazy-from", 1000);
        from.share("lazy bytes".getBytes(), "lazy.txt", "", "lazy");
        CalvivelResource res = (CalvivelResource) from.getAllResources()[0];
        // as a stream from the network: available() tells 0 before the bytes arrive
        CalvivelResource lazy = new CalvivelResource(res.getContent(), "lazy-to", pipe, "pipe", "http") {
            // Serves the same 10 bytes while available() claims nothing is ready.
            public InputStream getInputStream() {
                return new ByteArrayInputStream("lazy bytes".getBytes()) {
                    public int available() {
                        return 0;
                    }
                };
            }
        };

        CmsStorage to = storage("lazy-to", 1000);
        to.addResource("lazy.txt", lazy);
        assertEquals("lazy.txt", names(to.getAllResources()));
        // 1000 - 10 bytes of "lazy bytes" = 990.
        assertEquals(990, to.getRemainingCapacity());
    }

    @Test(expected = ResourceAlreadyStoredException.class)
    public void aDescriptionIsSharedOnce() throws Exception {
        CmsStorage storage = storage("twice", 1000);
        storage.share("a".getBytes(), "a.txt", "", "same report");
        // Different bytes and name, but the same description, is expected to throw.
        storage.share("b".getBytes(), "b.txt", "", "same report");
    }

    @Test
    public void aStorageStartsOnTheSharesAlreadyInItsFolder() throws Exception {
        // This storage is dropped at once; only what it left in the folder survives.
        storage("restart", 1000).share(new byte[300], "kept.txt", "", "kept");

        CmsStorage again = storage("restart", 1000);
        // The reopened storage counts the 300 kept bytes: 1000 - 300 = 700.
        assertEquals(700, again.getRemainingCapacity());
        assertEquals("kept.txt", names(again.getAllResources()));
    }
}
