package com.zendanix.tripcase.PDFGeneration;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.core.content.FileProvider;

import com.zendanix.tripcase.android.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that builds a PDF with one letter-size page per receipt and hands it to an
 * ACTION_SEND chooser. Fields are static, so their values carry over between calls.
 */
public class PDFGeneration extends CordovaPlugin {
    public static String generatedPdfFileName = "/generatedPDF.pdf";
    public static String pdfFullPath;
    public static String receiptFolder = "/files/files/TripReceipts/";
    public static JSONArray receiptListArray;

    public static int tripID;
    public static String emailAddress;
    public static String emailSubject;
    public static String emailBody;

    /* ------- PDF Properties BEGIN -------- */
    public static int BORDER_PADDING = 50;
    /**
     * 612 x 792 points is US Letter at 72 points per inch (8.5 x 11 in).
     */
    public static int PDF_LETTER_HEIGHT = 792;
    public static int PDF_LETTER_WIDTH = 612;
    public static float LINE_HEIGHT = 1;
    public static int LINE_SPACING = 10;
    public static int IMAGE_INITIAL_WIDTH = 512;

    /* ------- PDF Properties END -------- */
    int titleHeight = 0;
    int notesHeight = 0;
    /**
     * What the page leaves for the image below the title and notes: 792 - 2*50 = 692 with no text.
     * insertImageOnCanvas works it out again once each page's text heights are known.
     */
    int availableHeightForImage =(PDF_LETTER_HEIGHT - titleHeight - notesHeight - BORDER_PADDING * 2);

    public static String receiptTitle;
    public static String receiptNotes;
    public static String receiptName;

    private Uri contentUri;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        PluginResult.Status status = PluginResult.Status.ERROR;
        // Steps run in this order because generatePDF reads the stored arguments and sendEmail
        // attaches contentUri. Any other action reports ERROR.
        if (action.equals("generatePDF")) {
            // Permission requests are asynchronous. Generation continues without waiting for the
            // user's answer.
            confirmStoragePermissions();
            storeArguments(args);
            generatePDF();
            if (sendEmail()) status = PluginResult.Status.OK;
        }
        callbackContext.sendPluginResult(new PluginResult(status));
        return true;
    }

    /**
     * Expected args: [receipt array, trip id, address, subject, body]. A missing or wrongly typed
     * entry throws JSONException out of execute.
     */
    protected void storeArguments(JSONArray args) throws JSONException {
        // Store data
        receiptListArray = args.getJSONArray(0);
        tripID = args.getInt(1);
        emailAddress = args.getString(2);
        emailSubject = args.getString(3);
        emailBody = args.getString(4);
    }

    protected void generatePDF() {
        Context context = cordova.getContext().getApplicationContext();
        File pdfFile;


        File fileLocation = new File(context.getExternalFilesDir(null), "generated_pdfs");
        fileLocation.mkdirs();
        pdfFile = new File(fileLocation, generatedPdfFileName);

        // The authority must match the FileProvider declared as packageName + ".provider". The URI
        // is built even when the receipt list is empty and no file gets written; sendEmail then
        // attaches nothing.
        contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", pdfFile);


        if (receiptListArray.length() > 0) {
            PdfDocument document = new PdfDocument();
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(PDF_LETTER_WIDTH, PDF_LETTER_HEIGHT, 1).create();
            /*
              Loop through the receipts to create a page for each
             */
            for (int i = 0; i < receiptListArray.length(); i++) {
                // If a receipt object cannot be read, its page is still drawn using whatever the
                // static receipt fields last held.
                try {
                    getReceiptData(receiptListArray.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                PdfDocument.Page page = document.startPage(pageInfo);
                Canvas canvas = page.getCanvas();
                // Paired with the restore in insertImageOnCanvas.
                canvas.save();
                this.insertTextOnCanvas(canvas);
                this.insertImageOnCanvas(canvas);
                document.finishPage(page);
            }
            try {
                // Save the pdf
                OutputStream fOut = new BufferedOutputStream(new FileOutputStream(pdfFile));
                document.writeTo(fOut);
                document.close();
                fOut.close();
            } catch (IOException ioExp) {
                throw new RuntimeException("Error generating file", ioExp);
            }
        }
    }

    protected void getReceiptData(JSONObject receiptObj) {
        try {
            receiptName = receiptObj.getString("image_filename");
            receiptTitle = receiptObj.optString("title");
            // Android's org.json optString returns JSON null as the text "null", and "" for a
            // missing key. Mapping "null" back to null skips that text block.
            receiptTitle = (receiptTitle.equals("null")) ? null : receiptTitle;
            receiptNotes = receiptObj.optString("note");
            receiptNotes = (receiptNotes.equals("null")) ? null : receiptNotes;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void insertTextOnCanvas(Canvas canvas) {

        TextPaint textPaintTitle = new TextPaint();
        TextPaint textPaintNotes = new TextPaint();


        //Add the title to the PDF
        if (receiptTitle != null && receiptTitle.length()>0) {
            textPaintTitle.setTextSize(17);
            // The text wraps at the image's width, the page width 612 minus 2 x 50 padding.
            StaticLayout textLayoutTitle = new StaticLayout(receiptTitle, textPaintTitle, IMAGE_INITIAL_WIDTH, Layout.Alignment.ALIGN_NORMAL, LINE_HEIGHT, 1f, false);
            canvas.translate(BORDER_PADDING, BORDER_PADDING);
            // Estimated height is font size x line count x 1.1, plus spacing. Example: a two-line
            // title at size 17 gives round(37.4) = 37, plus 10 = 47.
            titleHeight = Math.round(textPaintTitle.getTextSize()*textLayoutTitle.getLineCount()*(LINE_HEIGHT+0.1f));
            titleHeight += LINE_SPACING;
            canvas = this.drawAndResetCanvas(canvas, textLayoutTitle);
        }else{
            titleHeight = 0;
        }

        //Add the notes to the PDF
        if (receiptNotes != null && receiptNotes.length()>0) {
            textPaintNotes.setTextSize(13);
            StaticLayout textLayoutNotes = new StaticLayout(receiptNotes, textPaintNotes, IMAGE_INITIAL_WIDTH, Layout.Alignment.ALIGN_NORMAL, LINE_HEIGHT, 1f, false);
            // Notes start below the title. With no title, titleHeight is 0 and they start at the
            // padding corner.
            canvas.translate(BORDER_PADDING, BORDER_PADDING+titleHeight);
            notesHeight = Math.round(textPaintNotes.getTextSize()*textLayoutNotes.getLineCount()*(LINE_HEIGHT+0.1f))+LINE_SPACING;     // Line count (wrapped text included) times the line height, plus the spacing (LINE_SPACING)

            canvas = this.drawAndResetCanvas(canvas, textLayoutNotes);
        }else{
            notesHeight = 0;
        }
    }

    /**
     * Function to insert the image to the canvas
     *
     * @param canvas Canvas to insert the image into
     */
    protected void insertImageOnCanvas(Canvas canvas) {
        availableHeightForImage = PDF_LETTER_HEIGHT - titleHeight - notesHeight - BORDER_PADDING * 2;
        Bitmap image = this.getImageForReceiptObject();

        // Landscape images are turned 90 degrees so the long side runs down the page. Portrait
        // images keep an identity matrix.
        image = this.rotateImage(image,image.getHeight(),image.getWidth());

        // Fit the image
        image = Bitmap.createScaledBitmap(image, IMAGE_INITIAL_WIDTH, availableHeightForImage, true);
        canvas.drawBitmap(image, BORDER_PADDING, BORDER_PADDING+titleHeight+notesHeight, null);

        // Balances the canvas.save() made in generatePDF before the text was drawn.
        canvas.restore();
    }
    private Bitmap rotateImage(Bitmap source, int height, int width) {
        Matrix matrix = new Matrix();

        if(source.getWidth()>source.getHeight()){
            matrix.setRotate(90);
        }

        return Bitmap.createBitmap(
                source, 0, 0, width, height,
                matrix, true);
    }

    /**
     * Restoring undoes this block's translate. Saving again leaves a fresh state for the next
     * block or the final restore.
     */
    protected Canvas drawAndResetCanvas(Canvas canvas, StaticLayout textLayout) {
        textLayout.draw(canvas);
        canvas.restore();
        canvas.save();
        return canvas;

    }

    /**
     * Function to get/load the image for the receipt object
     */
    protected Bitmap getImageForReceiptObject() {
        Boolean file_exists = this.fileExistsInLocalStorage(receiptName);
        Context context = cordova.getActivity().getApplicationContext();
        Bitmap image = null;
        if (file_exists) {
            String imgPath = getApplicationDocumentsDirectory() + receiptFolder + receiptName;
            File imgFile = new File(imgPath);
            String imagePath = imgFile.getAbsolutePath();

            image = this.decodeFile(imagePath);

        }
        // A missing image, or one that can't be decoded, gets the placeholder.
        if (image == null) {

            image = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.no_image_borderless);

            // The placeholder keeps its aspect ratio at width 512. Example: 200 x 300 becomes 512
            // x 768.
            float aspect_ratio = (float) image.getHeight() / image.getWidth();
            image = Bitmap.createScaledBitmap(image, IMAGE_INITIAL_WIDTH, (int) (aspect_ratio * IMAGE_INITIAL_WIDTH), false);
        }
        return image;
    }

    /**
     * Function to scale the image so it can fit
     *
     * @param filename Path to the image
     * @returns {Bitmap} Bitmap object with the properly scaled image
     */
    private Bitmap decodeFile(String filename) {
        File file = new File(filename);
        BitmapFactory.Options imageOptions = getImageOptions(file);

        // Subsampling at decode time keeps memory down. The exact size is set later by
        // createScaledBitmap.
        int scale = calculateScale(imageOptions, IMAGE_INITIAL_WIDTH, availableHeightForImage);

        return loadScaledDownImage(scale, file);
    }

    /**
     * Function to get the image options from a file
     *
     * @param file File you want the options from
     * @return Image Options for a image/bitmap
     */
    private BitmapFactory.Options getImageOptions(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        try (FileInputStream stream = new FileInputStream(file)) {
            BitmapFactory.decodeStream(stream, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return options;
    }

    /**
     * Function to load the image  properly scaled on the file received
     *
     * @param scale Scale to apply to the image file, eg. scale = 2 means the object will decode the image
     *              at one fourth the amount of pixels
     * @param file  File to be loaded
     * @return Bitmap representing the image
     */
    private Bitmap loadScaledDownImage(int scale, File file) {
        Bitmap image;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;

        try (FileInputStream stream = new FileInputStream(file)) {
            image = BitmapFactory.decodeStream(stream, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            image = null;
        }

        return image;
    }

    /**
     * @param options   Options of the image you want o scale down
     * @param reqWidth  Width you want the image to have
     * @param reqHeight Height you want the image to have
     * @return Scale number, eg. 2 for half the size and so on
     */
    public static int calculateScale(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int height = options.outHeight;
        int width = options.outWidth;
        // Example: a 4000 x 3000 image with 512 x 692 requested gives halves 2000 x 1500. The loop
        // goes 1 -> 2 -> 4 and stops at 1500/4 = 375 < 692, so it returns 4 and the image decodes
        // to 1000 x 750. The result is always a power of 2.
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }

        }
        return inSampleSize;
    }

    /**
     * Function that checks if a file exists on the local storage of the app
     *
     * @param filename Name of the file you want check if exists, relative to the receipts folder
     * @return boolean representing if the file exists or not
     */
    protected Boolean fileExistsInLocalStorage(String filename) {
        // This must build the same path as getImageForReceiptObject: data dir +
        // "/files/files/TripReceipts/" + name.
        String imgPath = getApplicationDocumentsDirectory() + receiptFolder + filename;
        File imgFile = new File(imgPath);
        return imgFile.exists();
    }

    /**
     * Function to bring the documents root folder from the system
     *
     * @return String with the documents path, or the package name if it can't be resolved
     */

    protected String getApplicationDocumentsDirectory() {
        Context context = cordova.getActivity().getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        // If the package info cannot be found, this fallback leaves a relative path made of the
        // package name.
        String appFolderPath = packageName;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            appFolderPath = packageInfo.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appFolderPath;
    }

    protected void confirmStoragePermissions() {
        boolean requestReadExternalStorage = !PermissionHelper.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean requestWriteExternalStorage = !PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (requestReadExternalStorage) {
            PermissionHelper.requestPermission(this, 2909, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (requestWriteExternalStorage) {
            PermissionHelper.requestPermission(this, 3909, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    protected Boolean sendEmail() {
        Intent email = new Intent(Intent.ACTION_SEND);
        Context context = cordova.getActivity().getApplicationContext();
        email.setType("*/*");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        email.putExtra(Intent.EXTRA_TEXT, emailBody);
        // The grant lets the receiving app open the FileProvider URI attached below.
        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (receiptListArray.length() > 0) email.putExtra(Intent.EXTRA_STREAM, contentUri);

        try {
            // NEW_TASK is required because the activity is started from the application context
            // rather than an Activity.
            email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(email);
            return true;
        } catch (ActivityNotFoundException ex) {
            return false;

        }

    }
}
