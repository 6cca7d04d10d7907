/*
 * Runs the FileTransfer plugin against a local ReceiptService on a free port, driving its transfer
 * and queuedUpload actions the way the web page does, with JSON options. Each test gets a newly
 * launched app and a receipts folder, and writes receipt files there. Results are checked in three
 * places: the service's storage map, the receipts folder and the file_entry table read through
 * FileDBHelper. Logging in is just a cookie for the API URL, and without it the service refuses
 * the API calls. Transfers finish in the background, so await idles the main looper until the
 * expected state shows up.
 */
package com.zendanix.tripcase.FileTransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.CookieManager;

import com.zendanix.tripcase.FileTransfer.storageManager.FileDBHelper;
import com.zendanix.tripcase.android.RunningApp;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubs.ReceiptService;

@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {

    /**
     * Sent as the "folder" option; the files themselves sit under the files dir plus "files" plus
     * this name.
     */
    private static final String FOLDER = "/TripReceipts";

    private final Context context = RuntimeEnvironment.getApplication();
    private ReceiptService service;
    private String apiUrl;
    private CordovaPlugin plugin;
    private File receipts;
    private FileDBHelper database;

    @Before
    public void start() throws Exception {
        // Port 0 lets the service take a free port, and apiUrl is built from the port it actually
        // got.
        service = new ReceiptService(0);
        apiUrl = "http://127.0.0.1:" + service.port();
        // Every test launches a fresh app through RunningApp, so no plugin state carries over from
        // an earlier test.
        plugin = RunningApp.plugin("FileTransfer");
        receipts = new File(context.getFilesDir(), "files" + FOLDER);
        receipts.mkdirs();
        database = new FileDBHelper(context);
    }

    @After
    public void stop() {
        // The helper is closed before the service stops; a fresh one is opened for each test.
        database.close();
        service.stop();
    }

    @Test
    public void uploadSendsEachReceiptToStorageAndDropsItsRow() throws Exception {
        logIn();
        write("a.jpg", new byte[] {1, 2, 3});
        write("b.jpg", new byte[] {4, 5});
        // This name climbs out of the receipts folder, and the test expects its image never to
        // reach storage even though its row is still dropped, because rows() ends at 0.
        write("../../../outside.jpg", new byte[] {6});

        PluginResult result = transfer("upload", "S3UploadReceipts",
                meta("a.jpg", 1), meta("b.jpg", 2), meta("../../../outside.jpg", 3));

        // OK arrives before the uploads finish; only the first result is returned.
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        // Storage keys are "<trip>/<id>", and trip 7 comes from meta, so ids 1 and 2 give "7/1"
        // and "7/2".
        await(() -> service.storage.size() == 2 && rows() == 0);
        assertArrayEquals(new byte[] {1, 2, 3}, service.storage.get("7/1"));
        assertArrayEquals(new byte[] {4, 5}, service.storage.get("7/2"));
        assertFalse(service.storage.containsKey("7/3"));
    }

    @Test
    public void downloadFetchesMissingReceiptsIntoPlace() throws Exception {
        logIn();
        // Only ids 1 and 2 have images; a GET for "7/3" gets a 404.
        service.storage.put("7/1", new byte[] {1, 2, 3});
        service.storage.put("7/2", new byte[] {4, 5});

        transfer("download", "S3DownloadReceipts", meta("a_1.jpg", 1), meta("b.jpg", 2), meta("a21.jpg", 3));

        // Storage has no image for a21.jpg: nothing is put in place, and its row stays for a later
        // try, though a_1.jpg's name would match it as a pattern.
        await(() -> new File(receipts, "a_1.jpg").exists() && new File(receipts, "b.jpg").exists()
                && rows() == 1 && rows("a21.jpg") == 1);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(receipts, "a_1.jpg").toPath()));
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(new File(receipts, "b.jpg").toPath()));
        assertFalse(new File(receipts, "a21.jpg").exists());
    }

    @Test
    public void pendingCheckReportsPendingWhileARowIsLeft() throws Exception {
        // No cookie is set yet, so the service answers the API calls with 401; both rows are there
        // right after transfer returns.
        service.storage.put("7/1", new byte[] {1});
        service.storage.put("7/2", new byte[] {2});
        transfer("download", "S3DownloadReceipts", meta("a.jpg", 1), meta("b.jpg", 2));
        assertEquals(2, rows());

        // The check names the trip as the string "7" and sends neither metaData nor apiUrl.
        PluginResult pending = check();
        assertEquals(PluginResult.Status.ERROR.ordinal(), pending.getStatus());
        assertEquals("Pending", pending.getStrMessage());

        logIn();
        // The same download is repeated once logged in; it clears the rows, and then the check
        // reports OK.
        transfer("download", "S3DownloadReceipts", meta("a.jpg", 1), meta("b.jpg", 2));
        await(() -> rows() == 0);
        assertEquals(PluginResult.Status.OK.ordinal(), check().getStatus());
    }

    @Test
    public void queuedUploadSendsTheRowsThatWereRefused() throws Exception {
        write("a.jpg", new byte[] {1, 2, 3});
        write("b.jpg", new byte[] {4, 5});
        transfer("upload", "S3UploadReceipts", meta("a.jpg", 1), meta("b.jpg", 2));
        // queuedUpload without a cookie is refused too, leaving both rows and empty storage.
        queuedUpload();
        assertEquals(2, rows());
        assertTrue(service.storage.isEmpty());

        // Storage is down: both uploads fail, and their rows stay once the uploads have reported.
        logIn();
        // Makes the next two storage requests get 503, one for each receipt.
        service.outage.set(2);
        queuedUpload();
        // Waits until both 503s have been served and AsyncTask's pool runs nothing; idling the
        // looper afterwards delivers the failure reports before the rows are counted.
        await(() -> service.outage.get() == 0 && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows());

        // Storage is back, so this run re-sends the two rows that are left.
        queuedUpload();

        await(() -> service.storage.size() == 2 && rows() == 0);
        assertArrayEquals(new byte[] {1, 2, 3}, service.storage.get("7/1"));
        assertArrayEquals(new byte[] {4, 5}, service.storage.get("7/2"));
    }

    private void logIn() {
        // The service checks only that a Cookie header is present, so any value logs in.
        CookieManager.getInstance().setCookie(apiUrl, "session=1");
    }

    private void write(String name, byte[] bytes) throws Exception {
        Files.write(new File(receipts, name).toPath(), bytes);
    }

    private static JSONObject meta(String fileName, int fileId) throws Exception {
        // Every entry uses trip 7, so storage keys are "7/<file_id>".
        return new JSONObject().put("file_name", fileName).put("file_id", fileId).put("trip_id", 7);
    }

    private PluginResult transfer(String action, String notification, JSONObject... metaData) throws Exception {
        return execute("transfer", new JSONObject().put("action", action).put("apiUrl", apiUrl)
                .put("notification", notification).put("folder", FOLDER).put("metaData", new JSONArray(metaData)));
    }

    private PluginResult check() throws Exception {
        return execute("transfer", new JSONObject().put("action", "CheckForDownloadingReceipts")
                .put("notification", "S3DownloadReceipts").put("tripId", "7"));
    }

    private void queuedUpload() throws Exception {
        // Only apiUrl is passed; the files to send come from the rows already in the database.
        execute("queuedUpload", new JSONObject().put("apiUrl", apiUrl));
    }

    /** The first result that the web page gets. */
    private PluginResult execute(String action, JSONObject options) throws Exception {
        // execute must return true for the action, and index 0 throws if the plugin sends nothing
        // before it returns.
        RunningApp.Results callback = new RunningApp.Results();
        assertTrue(plugin.execute(action, new JSONArray().put(options), callback));
        return callback.results.get(0);
    }

    private long rows() {
        // Counts every row in file_entry, whatever its trip or action.
        return DatabaseUtils.queryNumEntries(database.getReadableDatabase(), "file_entry");
    }

    private long rows(String fileName) {
        return DatabaseUtils.queryNumEntries(database.getReadableDatabase(), "file_entry", "file_name = ?", new String[] {fileName});
    }

    /** Lets the main looper deliver the API's answers and the transfers' reports, for 10 s at most. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit; if the condition still fails, the assertTrue
        // below fails the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
