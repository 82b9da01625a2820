/*
 * Before any test runs, system properties point the App at a temp directory for Firestore
 * documents and at a local StubServer for its API. Start tests write a tags document, call
 * onCreate again and read the results back from CustomSharedPreference. API tests write
 * app_api.json and poll the main looper until the callback has stored its values. The Realm test
 * moves, renames and deletes through RealmClass, reinitializes Realm, and checks that the changes
 * persist.
 */
package com.rennerel.qrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rennerel.qrapp.App.App;
import com.rennerel.qrapp.Realm.RealmClass;
import com.rennerel.qrapp.RealmModel.FolderModel;
import com.rennerel.qrapp.RealmModel.GenerateQRModel;
import com.rennerel.qrapp.RealmModel.QRModel;
import com.rennerel.qrapp.Util.CustomSharedPreference;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import stubs.server.StubServer;

/** App start (Firestore tags), App.apiCall (app API tags) and RealmClass's history/create writes. */
@RunWith(RobolectricTestRunner.class)
public class AppDataTest {
    private static File firestoreDir;
    private static File serverDir;
    private static HttpServer server;

    @BeforeClass
    public static void startStandIns() throws IOException {
        // No document at first: the start Robolectric makes reads nothing.
        firestoreDir = Files.createTempDirectory("firestore").toFile();
        // Tests write app_api.json into this directory before calling apiCall.
        serverDir = Files.createTempDirectory("server").toFile();
        // Port 0 lets the system pick a free port, which is why the URL below reads the bound port
        // back from the server address.
        server = StubServer.start(0, serverDir);
        System.setProperty("qrapp.firestoreDir", firestoreDir.getPath());
        System.setProperty("qrapp.appApiUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @AfterClass
    public static void stopStandIns() {
        // Stops immediately (delay 0) and clears both properties, so later test classes in the
        // same JVM do not pick them up.
        server.stop(0);
        System.clearProperty("qrapp.firestoreDir");
        System.clearProperty("qrapp.appApiUrl");
    }

    private static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    private static CustomSharedPreference pref() {
        return new CustomSharedPreference(app());
    }

    private static void write(File file, String json) throws IOException {
        // Creates UserTags under firestoreDir on first use. If the directory already exists,
        // mkdirs returns false, and that result is ignored.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The document must be written before onCreate runs a second time on the same App so that it
     * reads the new tags. Draining the main looper afterwards stores the tags before the caller
     * asserts.
     */
    private static void startAppWithTags(String json) throws IOException {
        write(new File(firestoreDir, "UserTags/android_tags.json"), json);
        app().onCreate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 times at 10 ms each, about 5 seconds, draining the main looper each time so
     * that a callback posted from another thread can run. Fails if done is still false at the end.
     */
    private static void awaitMain(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("callback ran", done.getAsBoolean());
    }

    @Test
    public void appStart_copiesFirestoreTags() throws IOException {
        // Drains tasks queued by the first App start before reading its results.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("yes", pref().getkeyvalue(App.appOpenPref));
        assertEquals("missing document writes nothing", "", pref().getkeyvalue("ReviewVersion"));

        startAppWithTags("{\"ReviewVersion\":\"2.4\",\"QRGenerate\":\"4x\",\"OBSubscription\":true,"
                + "\"PremiumView\":false,\"forceupdate\":true,\"strategyManager\":{"
                + "\"strategy1\":{\"rating2\":{\"isActive\":true},\"rating3\":{\"isActive\":\"yes\"}},"
                + "\"strategy2\":{\"rating4\":{\"isActive\":true}}}}");

        CustomSharedPreference pref = pref();
        assertEquals("2.4", pref.getkeyvalue("ReviewVersion"));
        assertEquals("QRGenerate not all digits", "0", pref.getkeyvalue("QRGenerate"));
        // Boolean tags are stored as the strings "1" for true and "0" for false.
        assertEquals("1", pref.getkeyvalue("OBSubscription"));
        assertEquals("0", pref.getkeyvalue("PremiumView"));
        assertEquals("1", pref.getkeyvalue("forceupdate"));
        // Nested isActive flags are flattened into one key per path:
        // strategyManager.strategy1.rating2.isActive becomes strategy1_rating2_isActive.
        assertTrue(pref.getBooleankeyvalue("strategy1_rating2_isActive"));
        assertTrue(pref.getBooleankeyvalue("strategy2_rating4_isActive"));
        assertFalse("only boolean isActive is stored", pref.getBooleankeyvalue("strategy1_rating3_isActive"));
    }

    @Test
    public void appStart_reviewVersionEqualsInstalled_resetsTags() throws IOException {
        CustomSharedPreference pref = pref();
        pref.setkeyvalue("OBSubscription", "1");
        pref.setkeyvalue("forceupdate", "1");
        pref.setBooleankeyvalue("strategy1_rating1_isActive", true);

        // With ReviewVersion equal to the installed version, the asserts below expect
        // OBSubscription, PremiumView, forceupdate and the strategy flag reset to "0" or false
        // even though the document says true. QRGenerate 5 is still copied.
        startAppWithTags("{\"ReviewVersion\":\"1.0\",\"QRGenerate\":\"5\",\"OBSubscription\":true,"
                + "\"PremiumView\":true,\"forceupdate\":true,"
                + "\"strategyManager\":{\"strategy1\":{\"rating1\":{\"isActive\":true}}}}");

        assertEquals("5", pref.getkeyvalue("QRGenerate"));
        assertEquals("0", pref.getkeyvalue("OBSubscription"));
        assertEquals("0", pref.getkeyvalue("PremiumView"));
        assertEquals("0", pref.getkeyvalue("forceupdate"));
        assertFalse(pref.getBooleankeyvalue("strategy1_rating1_isActive"));
    }

    @Test
    public void apiCall_copiesAppApiTags() throws Exception {
        // Rating is a three-element array, and the asserts map its entries in order to
        // ratingOnbording, ratingFirstScan and ratingSave.
        write(new File(serverDir, "app_api.json"), "{\"ReviewVersion\":\"2.4\",\"forceupdate\":\"1\","
                + "\"customRating\":\"1\",\"Rating\":[\"1\",\"0\",\"1\"],\"QRGenerate\":\"7\","
                + "\"PremiumView\":\"1\",\"OBSubscription\":\"1\"}");
        CustomSharedPreference pref = pref();

        app().apiCall();
        // apiCall answers asynchronously, so the test waits for OBSubscription to read "1" before
        // checking the rest.
        awaitMain(() -> pref.getkeyvalue("OBSubscription").equals("1"));

        assertEquals("2.4", pref.getkeyvalue("ReviewVersion"));
        assertEquals("1", pref.getkeyvalue("forceupdate"));
        assertEquals("1", pref.getkeyvalue("customRating"));
        assertEquals("1", pref.getkeyvalue("ratingOnbording"));
        assertEquals("0", pref.getkeyvalue("ratingFirstScan"));
        assertEquals("1", pref.getkeyvalue("ratingSave"));
        assertEquals("7", pref.getkeyvalue("QRGenerate"));
        assertEquals("1", pref.getkeyvalue("PremiumView"));
    }

    @Test
    public void apiCall_reviewVersionEqualsInstalled_writesResetValues() throws Exception {
        // With the installed version matched, the asserts expect reset values rather than the
        // reply's: forceupdate and OBSubscription "0", ratingSave "0" although Rating says 1,
        // PremiumView "1" although the reply says 0, and QRGenerate "2" instead of 9.
        write(new File(serverDir, "app_api.json"), "{\"ReviewVersion\":\"1.0\",\"forceupdate\":\"1\","
                + "\"Rating\":[\"1\",\"1\",\"1\"],\"QRGenerate\":\"9\",\"PremiumView\":\"0\"}");
        CustomSharedPreference pref = pref();
        pref.setkeyvalue("forceupdate", "1");
        pref.setkeyvalue("OBSubscription", "1");

        app().apiCall();
        awaitMain(() -> pref.getkeyvalue("QRGenerate").equals("2"));

        assertEquals("0", pref.getkeyvalue("forceupdate"));
        assertEquals("1", pref.getkeyvalue("PremiumView"));
        assertEquals("0", pref.getkeyvalue("OBSubscription"));
        assertEquals("0", pref.getkeyvalue("ratingSave"));
    }

    @Test
    public void realmClass_movesRenamesDeletes_andPersists() {
        RealmClass realmClass = new RealmClass();
        realmClass.insertFolderModel(new FolderModel("f1", "Work", 0));
        realmClass.insertFolderModel(new FolderModel("f2", "Home", 0));
        for (String id : Arrays.asList("a", "b", "c")) {
            realmClass.insertQRModel(new QRModel(id, "", "Text", "R.drawable.notes_ic", "scan " + id, "raw " + id));
        }
        // The create screen reuses one model object for each insert.
        GenerateQRModel generated = new GenerateQRModel();
        // Reusing one unmanaged object works because copyToRealm copies its current fields; only
        // the id and the title change between inserts.
        for (String id : Arrays.asList("g1", "g2")) {
            generated.setId(id);
            generated.setQrGenDes("code " + id);
            realmClass.insertGenerateQRModel(generated);
        }

        realmClass.moveItemsToFolder(new ArrayList<>(Arrays.asList("a", "b")), "f1");
        // Folder f1 was inserted first, so it is at index 0, and its two matching ids raise its
        // count from 0 to 2. Index 1 of the scans is b.
        assertEquals(2, realmClass.selectFolderModel().get(0).getQrCount());
        assertEquals("f1", realmClass.selectQRModel().get(1).getFolderID());
        realmClass.changeItemNameQRModel("c", "Renamed");
        realmClass.changeItemNameGenerateQRModel("g1", "My code");
        // Deleting f1 also deletes scans a and b, which leaves only c, now renamed, in the
        // history.
        realmClass.deleteFolderModel(new ArrayList<>(Arrays.asList("f1")));
        realmClass.deleteGenerateQRModel("g2");

        Realm.init(app()); // as at the next process start: the store is read from its file again
        RealmClass reloaded = new RealmClass();
        ArrayList<FolderModel> folders = reloaded.selectFolderModel();
        assertEquals(1, folders.size());
        assertEquals("Home", folders.get(0).getFolderName());
        ArrayList<QRModel> scans = reloaded.selectQRModel();
        assertEquals("scans of the deleted folder are gone", 1, scans.size());
        assertEquals("Renamed", scans.get(0).getQrDescription());
        ArrayList<GenerateQRModel> codes = reloaded.selectGenerateQRModel();
        assertEquals(1, codes.size());
        assertEquals("My code", codes.get(0).getQrGenDes());

        // After this, only the GenerateQRModel table still has a row: g1, titled "My code".
        reloaded.clearHistory();
        assertTrue(reloaded.selectQRModel().isEmpty());
        assertTrue(reloaded.selectFolderModel().isEmpty());
        assertEquals("created codes stay", 1, reloaded.selectGenerateQRModel().size());
    }
}
