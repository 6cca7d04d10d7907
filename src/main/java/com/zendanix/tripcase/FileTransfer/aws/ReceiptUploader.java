package com.zendanix.tripcase.FileTransfer.aws;

import android.os.AsyncTask;
import android.os.Handler;

import com.zendanix.tripcase.FileTransfer.FileTransfer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the file at the stored path with PUT to the URL passed to execute. It then posts
 * MESSAGE_UPLOAD_STATUS with the response code in arg1, 0 when it failed, and the path in obj.
 */
public class ReceiptUploader extends AsyncTask<String, Integer, Long> {

	private String mFilePath;
	private Handler mHandler;
	private int byteSize = 8192;

	public ReceiptUploader(String filePath, Handler handler) {
		this.mFilePath = filePath;
		this.mHandler = handler;
	}

	public String getFilePath() {
		return mFilePath;
	}

	@Override
	protected Long doInBackground(String... urls) {
		int responseCode = 0;
		try {
			responseCode = uploadObject(urls[0]);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mHandler.sendMessage(mHandler.obtainMessage(FileTransfer.MESSAGE_UPLOAD_STATUS, responseCode, 0, this.getFilePath()));
		return null;
	}

	private int uploadObject(String url) throws IOException {
		URL aws_url = new URL(url);
		HttpURLConnection con = (HttpURLConnection) aws_url.openConnection();
		con.setDoOutput(true);
		con.setRequestMethod("PUT");
		File file = new File(getFilePath());
		FileInputStream fis = new FileInputStream(file);
		byte[] b = new byte[byteSize];
		int count;
		while ((count = fis.read(b, 0, byteSize)) > 0) {
			con.getOutputStream().write(b, 0, count);
			con.getOutputStream().flush();
		}
		con.getOutputStream().close();
		fis.close();
		// Reading the response code waits for the server's reply to the PUT.
		return con.getResponseCode();
	}
}
