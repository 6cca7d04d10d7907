/*
 * Runs receipt transfers for the Cordova web view. execute routes a "transfer" or "queuedUpload"
 * action. Each file's path is checked against the app's files directory, recorded as a file_entry
 * row through mStorageManager where needed, and handed to mS3Mgr together with mHandler. The S3
 * tasks report back by posting to mHandler, whose handler deletes the row by bare file name on a
 * 2xx status. Rows left in the table are what queuedUpload retries and what
 * CheckForDownloadingReceipts counts as pending. The static fields are set in initialize, which
 * must run before execute.
 */
package com.zendanix.tripcase.FileTransfer;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zendanix.tripcase.FileTransfer.aws.S3Manager;
import com.zendanix.tripcase.FileTransfer.storageManager.FileDBStorageManagerImpl;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that records each receipt transfer in the file_entry table and deletes the row
 * once a background S3 task reports success back through mHandler.
 */
public class FileTransfer extends CordovaPlugin {

    public static final String TAG = "FileTransfer";

    /**
     * Values of Message.what that the upload and download tasks post; handleMessage uses them to
     * tell the two completions apart.
     */
    public static final int MESSAGE_UPLOAD_STATUS = 100;
    public static final int MESSAGE_DOWNLOAD_STATUS = 101;

    /**
     * Static, so the last plugin instance to initialize owns the handler, storage and S3 objects
     * that every later task posts back to.
     */
    static Handler mHandler;
    /**
     * Overwritten by each execute call, so results go to the most recent caller's callback.
     */
    static CallbackContext mCallbackContext;
    static FileDBStorageManagerImpl mStorageManager;
    static S3Manager mS3Mgr;

    /**
     * Used both to build paths and as the split pattern in getFileName; on Android it is '/',
     * which split treats as a literal.
     */
    private	char separatorChar = File.separatorChar;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    	super.initialize(cordova, webView);
        initMessageHandler();
        initResources();
    }

    protected void initMessageHandler() {
        // Prepare handler
        mHandler = new Handler() {
            // Background transfer tasks post here; obj is the local file path and arg1 is the HTTP
            // response code. Only a 2xx code deletes the row, so a failed transfer stays queued.
            public void handleMessage(Message msg) {
                // A task that caught an IOException posts 0, so it also returns here and the row
                // is kept.
                if ( msg.arg1 < 200 || msg.arg1 > 299 ) {
                    return;
                }
                if ( msg.what == MESSAGE_UPLOAD_STATUS ) {
                    // obj carries the full local path; the completion methods reduce it to the
                    // file name that keys the row.
                    s3FileUploadCompleted(msg.obj.toString());
                }
                else if ( msg.what == MESSAGE_DOWNLOAD_STATUS ) {
                    s3FileDownloadCompleted(msg.obj.toString());
                }
            }
        };
    }

    protected void initResources() {
        Context ctx = this.cordova.getActivity().getApplicationContext();
        mStorageManager = new FileDBStorageManagerImpl(ctx);
        mS3Mgr = new S3Manager(ctx);
    }

	@Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

		try {

	        mCallbackContext = callbackContext;

	        if (action.equals("transfer")) {
	        	onTransferAction(args.getJSONObject(0));
	            return true;
	        }
	        else if ( action.equals("queuedUpload") ) {
	        	onQueuedUploadAction(args.getJSONObject(0));
	            return true;
	        }
		}
		catch (Exception e) {
			// Any exception from an action, including a missing JSON key, is reported to the
			// caller as an error while still returning true, so Cordova treats the action as
			// handled.
			Log.w(TAG, "General exception caught: " + e.getMessage());
			callbackContext.error(e.getMessage());
			return true;
		}

        // False tells Cordova the action name is unknown.
        return false;

    }

	/*
	 *   transfer actions
	 */

    public void onTransferAction(JSONObject options) throws JSONException {

    	PluginResult.Status resultStatus = PluginResult.Status.OK;

    	// An unrecognised value matches none of the three branches, and only the final OK result
    	// is sent.
    	String actionKey = options.getString("action");

    	if ( actionKey.equals("upload") ) {
    		onUploadFileAction(options);
    		resultStatus = PluginResult.Status.OK;
        }
    	else if ( actionKey.equals("download") ) {
    		onDownloadFileAction(options);
    		resultStatus = PluginResult.Status.OK;
        }
    	else if ( actionKey.equals("CheckForDownloadingReceipts") ) {
    		// A pending row for the notification and trip is reported as the error message
    		// "Pending"; if there is none, success is reported.
    		if ( onCheckForDownloadingFilesAction(options) ) {
    			mCallbackContext.error("Pending");
    			resultStatus = PluginResult.Status.ERROR;
    		}
    		else {
    			mCallbackContext.success();
    			resultStatus = PluginResult.Status.OK;
    		}
        }
        PluginResult pluginResult = new PluginResult(resultStatus);
        mCallbackContext.sendPluginResult(pluginResult);

    }

    public void onUploadFileAction(JSONObject options) throws JSONException {
    	processActionOnFiles("upload", options);
    }

    public void onDownloadFileAction(JSONObject options) throws JSONException {
    	processActionOnFiles("download", options);
    }

    private void processActionOnFiles(String action, JSONObject options) throws JSONException {

	    // All four keys are required; a missing one throws JSONException before any file is
	    // processed.
	    String apiUrl  = options.getString("apiUrl");
	    String notif = options.getString("notification");
	    String folder = options.getString("folder");
	    JSONArray metaData = options.getJSONArray("metaData");

	    int len = metaData.length();
	    for ( int i = 0; i < len; i++ ) {
        	JSONObject meta = metaData.getJSONObject(i);
        	String  fileName = meta.getString(FileTransferFileContract.FileEntry.COLUMN_NAME_FILENAME);
        	int  fileId = meta.getInt("file_id");
        	int  tripId = meta.getInt("trip_id");

        	// Entries whose resolved path falls outside the files directory are logged and
        	// skipped, and no row or transfer is created for them.
        	if ( !isInsideFilesDir(getFullPath(folder, fileName)) ) {
        		Log.w(TAG, "File path outside of files directory: " + fileName);
        		continue;
        	}

        	if ( action.equals("upload") ) {
        		// Upload is keyed by file name alone: a name already in the table is neither
        		// recorded again nor re-sent here, leaving retries to queuedUpload.
        		if ( !mStorageManager.fileExistInDb(fileName) ) {
	        		mStorageManager.fileEntryCreate(fileName, folder, notif, meta.toString());
	        		s3FileUpload(apiUrl, fileName, folder, fileId, tripId);
	        	}
        	}
        	else if ( action.equals("download") ) {
        		// Downloads are skipped when the target already exists locally; otherwise the row
        		// is added only if absent, but the download starts either way.
        		if ( !fileExistsInLocalStorage(folder, fileName) ) {
        			if ( !mStorageManager.fileExistInDb(fileName) ) { //register as missing file
        				mStorageManager.fileEntryCreate(fileName, folder, notif, meta.toString());
        			}
        			s3FileDownload(apiUrl, fileName, folder, fileId, tripId);
        		}
        	}
        }
    }

    public Boolean onCheckForDownloadingFilesAction(JSONObject options) throws JSONException  {
	    String notif    = options.getString("notification");
	    String tripId = options.getString("tripId");
	    return mStorageManager.fileEntryPendingActionExists(notif, tripId);
    }

    /**
     * Retries every pending upload row. Rows are removed only when a success status arrives, so
     * failed uploads stay queued for the next call.
     */
    public void onQueuedUploadAction(JSONObject options) throws JSONException {

	    String apiUrl  = options.getString("apiUrl");
	    Cursor fileCursor = mStorageManager.fileEntryReadPendingUploads();

	    // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
	    // runs.
	    fileCursor.moveToFirst();
	    while( !fileCursor.isAfterLast() ){
	    	// A row whose metadata is not valid JSON throws out of this loop to execute, which
	    	// reports the error.
	    	processTransferFromDbCursor("upload", apiUrl, fileCursor);
	    	fileCursor.moveToNext();
	    }
	    fileCursor.close();

	    mCallbackContext.success();
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
        mCallbackContext.sendPluginResult(pluginResult);

    }

    public  void processTransferFromDbCursor(String action, String apiUrl, Cursor cursor) throws JSONException {

    	// Folder and metadata come back as processActionOnFiles stored them, so the metadata holds
    	// the same file_id and trip_id keys.
    	String fileName = cursor.getString(cursor.getColumnIndexOrThrow(FileTransferFileContract.FileEntry.COLUMN_NAME_FILENAME));
    	String folder   = cursor.getString(cursor.getColumnIndexOrThrow(FileTransferFileContract.FileEntry.COLUMN_NAME_FOLDER));
    	String metaDataStr  = cursor.getString(cursor.getColumnIndexOrThrow(FileTransferFileContract.FileEntry.COLUMN_NAME_METADATA));

    	JSONObject metaData = new JSONObject(metaDataStr);
    	int  fileId = metaData.getInt("file_id");
    	int  tripId = metaData.getInt("trip_id");

    	// The path check is repeated because the folder and name are read back from the database.
    	if ( !isInsideFilesDir(getFullPath(folder, fileName)) ) {
    		Log.w(TAG, "File path outside of files directory: " + fileName);
    		return;
    	}

    	if ( action.equals("upload") ) {
    		s3FileUpload(apiUrl, fileName, folder, fileId, tripId);
    	}
    	else if ( action.equals("download") ) {
    		s3FileDownload(apiUrl, fileName, folder, fileId, tripId);
    	}
    }

    /*
	 *   AWS file transfer
	 */

    private Boolean fileExistsInLocalStorage(String folder, String fileName)  {
        String filePath = getFullPath(folder, fileName);
        File file = new File(filePath);
    	return file.exists();
	}

    private void s3FileUpload(String apiUrl, String fileName, String folder, int fileId, int tripId) {
    	String filePath = getFullPath(folder, fileName);
    	// Ids are passed as strings; the task started for this path posts its status to mHandler.
    	mS3Mgr.uploadReceipt(mHandler, Integer.toString(fileId), Integer.toString(tripId), filePath, apiUrl);
    }

    private void s3FileDownload(String apiUrl, String fileName, String folder, int fileId, int tripId) {
    	String filePath = getFullPath(folder, fileName);
    	mS3Mgr.downloadReceipt(mHandler, Integer.toString(fileId), Integer.toString(tripId), filePath, apiUrl);
    }

    private void s3FileUploadCompleted(String filePath) {
    	String fileName = getFileName(filePath);
    	// Deleting by name removes the row whichever folder it was stored under.
    	mStorageManager.fileEntryDelete(fileName);
    }

    private void s3FileDownloadCompleted(String filePath) {
    	String fileName = getFileName(filePath);
    	mStorageManager.fileEntryDelete(fileName);
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// The storage manager is torn down along with the plugin.
    	mStorageManager.onDestroy();
    }

    /*
	 *   helper methods
	 */

    private String getFullPath(String folder, String fileName) {
    	// Folder is appended straight after "files", so it is expected to start with a separator:
    	// filesDir /d/files, folder "/trip" and name "a.jpg" give /d/files/files/trip/a.jpg.
    	return this.cordova.getActivity().getApplicationContext().getFilesDir().getPath() +
    			separatorChar + "files" + folder + separatorChar + fileName;
    }

    private boolean isInsideFilesDir(String filePath) {
    	try {
    		// Both paths are canonicalised so "..", "." and symlinks are resolved before
    		// comparing; with filesDir /d/files, name "../../../x" in folder "/t" resolves to /d/x
    		// and is rejected.
    		String basePath = this.cordova.getActivity().getApplicationContext().getFilesDir().getCanonicalPath();
    		String canonicalPath = new File(filePath).getCanonicalPath();
    		// Appending the separator rejects the base directory itself and siblings such as
    		// /d/files2.
    		return canonicalPath.startsWith(basePath + separatorChar);
    	}
    	catch (IOException e) {
    		// A path that cannot be resolved counts as outside.
    		return false;
    	}
    }

    private String getFileName(String filePath) {
    	String[] fileToks = filePath.split(String.valueOf(separatorChar));
    	// Takes the last segment; split drops trailing empty strings, so a path ending in the
    	// separator yields the segment before it.
    	return fileToks[fileToks.length - 1];
    }

}
