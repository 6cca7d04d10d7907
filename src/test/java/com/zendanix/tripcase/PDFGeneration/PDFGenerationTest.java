/*
 * Runs PDFGeneration's generatePDF action with its arguments in a fixed order: receipts, trip id,
 * recipient, subject and body. A test writes receipt images where the plugin reads them and calls
 * the plugin. It then opens the resulting PDF with PDFBox, checking the page count and the
 * rendered pixel colours, and looks for the ACTION_SEND intent among the started activities.
 * Native graphics mode makes Bitmap drawing real, so colours survive into the PDF.
 */
package com.zendanix.tripcase.PDFGeneration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.zendanix.tripcase.android.RunningApp;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFGenerationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CordovaPlugin plugin;
    private File pdf;

    @Before
    public void start() {
        // FileProvider caches its roots statically; each test has a new data folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        plugin = RunningApp.plugin("PDFGeneration");
        // The file that generatePDF writes and that the email attaches through the FileProvider.
        pdf = new File(app.getExternalFilesDir(null), "generated_pdfs/generatedPDF.pdf");
    }

    @Test
    public void generatePdfWritesAPagePerReceiptAndSendsIt() throws Exception {
        // Receipt images are read from files/files/TripReceipts under the app's data folder.
        File images = new File(app.getApplicationInfo().dataDir, "files/files/TripReceipts");
        images.mkdirs();
        Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(images, "taxi.png"))) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Three bytes that no image decoder can read, which stand for a damaged receipt.
        Files.write(new File(images, "torn.png").toPath(), new byte[] {1, 2, 3});
        // Three receipts in turn: a readable image, a file that does not exist with null title and
        // note, and an unreadable file.
        JSONArray receipts = new JSONArray()
                .put(new JSONObject().put("image_filename", "taxi.png").put("title", "Taxi").put("note", "Airport to hotel"))
                .put(new JSONObject().put("image_filename", "lost.png").put("title", JSONObject.NULL).put("note", JSONObject.NULL))
                .put(new JSONObject().put("image_filename", "torn.png").put("title", "Hotel").put("note", ""));

        assertEquals(PluginResult.Status.OK.ordinal(), generate(receipts).getStatus());

        try (PDDocument document = Loader.loadPDF(pdf)) {
            // One page per receipt, even when its image is missing or unreadable.
            assertEquals(3, document.getNumberOfPages());
            PDFRenderer pages = new PDFRenderer(document);
            // Each image fills the page below its text and keeps off the 50 pt border.
            BufferedImage taxi = pages.renderImage(0);
            // renderImage at its default scale gives one pixel per point; Color.BLUE is an ARGB
            // int like the one getRGB returns, so the two compare directly.
            assertEquals(Color.BLUE, taxi.getRGB(306, 400));
            // A point near the page's bottom edge, expected to be white margin and not image.
            assertEquals(Color.WHITE, taxi.getRGB(306, 770));
            // A missing image and one that can't be read get the placeholder.
            assertEquals(0xFFB0B0B0, pages.renderImage(1).getRGB(306, 400));
            assertEquals(0xFFB0B0B0, pages.renderImage(2).getRGB(306, 400));
        }
        Intent email = sentEmail();
        assertArrayEquals(new String[] {"me@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Trip receipts", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Attached.", email.getStringExtra(Intent.EXTRA_TEXT));
        // The attachment is a content URI under the app's provider authority, not a file path.
        assertEquals(Uri.parse("content://com.zendanix.tripcase.android.provider/generated_pdfs/generatedPDF.pdf"),
                email.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void emptyReceiptListSendsWithoutTheEarlierPdf() throws Exception {
        // A receipt whose image is missing still yields a PDF, so this first email has an
        // attachment.
        generate(new JSONArray().put(new JSONObject().put("image_filename", "lost.png").put("title", "Taxi").put("note", "")));
        assertNotNull(sentEmail().getParcelableExtra(Intent.EXTRA_STREAM));

        assertEquals(PluginResult.Status.OK.ordinal(), generate(new JSONArray()).getStatus());
        // sentEmail consumed the first send above, so this finds the second one, which has no
        // stream.
        assertNull(sentEmail().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void argumentsWithAnEntryMissingSendNothing() {
        // The body is missing; execute throws JSONException before any email is started.
        JSONArray args = new JSONArray().put(new JSONArray()).put(7).put("me@example.com").put("Trip receipts");
        assertThrows(JSONException.class, () -> plugin.execute("generatePDF", args, new RunningApp.Results()));
        assertNull(sentEmail());
    }

    private PluginResult generate(JSONArray receipts) throws Exception {
        RunningApp.Results callback = new RunningApp.Results();
        JSONArray args = new JSONArray().put(receipts).put(7).put("me@example.com").put("Trip receipts").put("Attached.");
        // The return value is not checked; only the first result sent matters.
        plugin.execute("generatePDF", args, callback);
        return callback.results.get(0);
    }

    /** The ACTION_SEND intent started, if any; the storage permission requests come before it. */
    private Intent sentEmail() {
        // Takes started intents one at a time until a send is found or none are left; each one
        // read is used up.
        for (Intent started = shadowOf(app).getNextStartedActivity(); started != null; started = shadowOf(app).getNextStartedActivity()) {
            if (Intent.ACTION_SEND.equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }
}
