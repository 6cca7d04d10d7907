/*
 * Starts receipt transfers in two steps. It asks the API, through VolleyApiManager, for a transfer
 * URL for the receipt and trip ids. On callback it executes a ReceiptUploader or ReceiptDownloader
 * with that URL, passing along the captured handler and file path so the task can post its status
 * there.
 */
package com.zendanix.tripcase.FileTransfer.aws;

import android.content.Context;
import android.os.Handler;

import com.android.volley.NetworkError;
import com.zendanix.tripcase.connectivity.Callback;
import com.zendanix.tripcase.connectivity.VolleyApiManager;

import org.json.JSONException;
import org.json.JSONObject;

public class S3Manager {

	private final Context mContext;
	
	public S3Manager(Context context) {
        mContext = context;
    }
	
	public void uploadReceipt(final Handler handler, String receiptId, String tripId, final String filePath, String apiUrl) {
		VolleyApiManager volleyApiManager = new VolleyApiManager(mContext);
		// A new VolleyApiManager is created per request from the stored context.
		volleyApiManager.getReceiptImageUploadURL(receiptId, tripId, apiUrl, new Callback<JSONObject>() {

			@Override
			public void onCallback(JSONObject jsonObject) {
				try {
					// The response must carry a "url" field; without it the JSONException is
					// printed and no task starts.
					new ReceiptUploader(filePath, handler).execute(jsonObject.get("url").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception error) {
				// Failures are only printed; nothing is posted to the handler, so the file's row
				// stays in the table.
				if (error instanceof NetworkError) {
					error.printStackTrace();
				}
				error.printStackTrace();
			}
		});
	}

	public void downloadReceipt(final Handler handler, String receiptId, String tripId, final String filePath, String apiUrl) {
		VolleyApiManager volleyApiManager = new VolleyApiManager(mContext);
		volleyApiManager.getReceiptImageDownloadURL(receiptId, tripId, apiUrl, new Callback<JSONObject>() {

			@Override
			public void onCallback(JSONObject jsonObject) {
				try {
					new ReceiptDownloader(filePath, handler).execute(jsonObject.get("url").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception error) {
				if (error instanceof NetworkError) {
					error.printStackTrace();
				}
				error.printStackTrace();
			}
		});
	}

}
