/*
 * Downloads one receipt to a local path on a background thread. S3Manager constructs it with the
 * target path and FileTransfer's handler, then executes it with the URL returned by the API.
 * downloadObject creates missing parent directories, streams the body into a "temp-" file beside
 * the target, and renames it onto the target name.
 */
package com.zendanix.tripcase.FileTransfer.aws;

import android.os.AsyncTask;
import android.os.Handler;

import com.zendanix.tripcase.FileTransfer.FileTransfer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the URL passed to execute into mFilePath on a background thread. It then posts
 * MESSAGE_DOWNLOAD_STATUS with the response code in arg1, 0 when it failed, and the path in obj.
 */
public class ReceiptDownloader extends AsyncTask<String, Integer, Long> {

	private String mFilePath;
	private Handler mHandler;
	private int byteSize = 8192;

	public ReceiptDownloader(String filePath, Handler handler) {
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
			responseCode = downloadObject(urls[0]);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mHandler.sendMessage(mHandler.obtainMessage(FileTransfer.MESSAGE_DOWNLOAD_STATUS, responseCode, 0, this.getFilePath()));

		return null;
	}

	private int downloadObject(String url) throws IOException {
		URL aws_url = new URL(url);
		HttpURLConnection con = (HttpURLConnection) aws_url.openConnection();
		con.setRequestMethod("GET");
		// The parent directory is found by the last literal "/", and mkdirs creates any missing
		// levels.
		int lastSeparatorIndex = getFilePath().lastIndexOf("/");
		String fileBasePath = getFilePath().substring(0, lastSeparatorIndex);
		File basePath = new File(fileBasePath);
		if (!basePath.exists()) {
			basePath.mkdirs();
		}
		
		String[] pathParts = getFilePath().split("/");
		
		String fileName = pathParts[pathParts.length - 1];
		// download into a temporary file first, then rename it to the target
		String fileTempName = "temp-" + fileName;
		File tempFile = new File(fileBasePath, fileTempName);
		if (!tempFile.exists()) {
			tempFile.createNewFile();
		}
		FileOutputStream fos = new FileOutputStream(tempFile);
		byte[] b = new byte[byteSize];
		int count;
		// read returns -1 at end of stream, ending the loop; each chunk is at most byteSize bytes.
		while ((count = con.getInputStream().read(b, 0, byteSize)) > 0) {
			fos.write(b, 0, count);
			fos.flush();
		}
		fos.close();
		con.getInputStream().close();

		File targetFile = new File(basePath, fileName);
		if (!targetFile.exists()) {
			targetFile.createNewFile();
		}

		tempFile.renameTo(targetFile);
		// The status is read after the body; if opening the body stream throws, as
		// HttpURLConnection does on an error status, doInBackground catches it and posts 0
		// instead.
		return con.getResponseCode();
	}
}
