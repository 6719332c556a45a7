/*
 * Downloads one URL on a background thread into the public Downloads directory. It reports each
 * stage through the activityHandler of whichever of three activities created it. run() sends
 * connecting-started, then download-started with size and path, then repeated progress, and ends
 * with either download-complete or an error message carrying a localized string. Every branch
 * picks the owner in the same order: PersonalCloudListActivity, then ExtendedEventActivity, then
 * SearchActivity. A partly written file is deleted when the thread is interrupted or when an
 * exception occurs after the output file was opened.
 */
package com.privolin.personalcloud;

import android.os.Environment;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloaderThread extends Thread {
	private PersonalCloudListActivity parentActivity;
	/**
	 * Stays empty unless a constructor gets a non-null URL; new URL("") throws
	 * MalformedURLException, so that case ends in the bad-URL error message.
	 */
	private String downloadUrl = "";
	/**
	 * Used both as the read chunk size and as the BufferedOutputStream buffer size.
	 */
	private static final int DOWNLOAD_BUFFER_SIZE = 16384;
	private ExtendedEventActivity extendedEventActivity;
	private SearchActivity searchActivity;

	public DownloaderThread(ExtendedEventActivity inParentActivity, String inUrl) {
		if (inUrl != null)
			downloadUrl = inUrl;
		extendedEventActivity = inParentActivity;
		searchActivity = null;
	}

	public DownloaderThread(PersonalCloudListActivity inParentActivity, String inUrl) {
		if (inUrl != null)
			downloadUrl = inUrl;
		parentActivity = inParentActivity;
		searchActivity = null;
	}
	
	public DownloaderThread(SearchActivity searchActivity, String inUrl) {
		if (inUrl != null)
			downloadUrl = inUrl;
		this.searchActivity = searchActivity;
		parentActivity = null;
	}

	public void run() {
		Message message;

		///////////////////////////////////////////////////////////
		// Inform activity of download in progress
		if (parentActivity != null) {
			// The URL is sent as the message object; arg1 and arg2 are unused here.
			message = Message.obtain(parentActivity.activityHandler, PersonalCloudListActivity.MESSAGE_CONNECTING_STARTED, 0, 0, downloadUrl);
			parentActivity.activityHandler.sendMessage(message);
		} else if(extendedEventActivity != null){
			message = Message.obtain(extendedEventActivity.activityHandler, ExtendedEventActivity.MESSAGE_CONNECTING_STARTED, 0, 0, downloadUrl);
			extendedEventActivity.activityHandler.sendMessage(message);
		}else{
			message = Message.obtain(searchActivity.activityHandler, SearchActivity.MESSAGE_CONNECTING_STARTED, 0, 0, downloadUrl);
			searchActivity.activityHandler.sendMessage(message);
		}

		///////////////////////////////////////////////////////////
		// Initialize streams for downloading

		BufferedInputStream inStream = null;
		FileOutputStream fileStream = null;
		BufferedOutputStream outStream = null;
		File outFile = null;
		try {
			URL url;
			url = new URL(downloadUrl);
			URLConnection conn = url.openConnection();
			conn.setUseCaches(false);
			// getContentLength() returns -1 when the server sends no length, and the integer
			// division below turns that into 0 KB. A length of 2,500,000 bytes becomes 2441.
			int fileSize = conn.getContentLength();
			int pos = url.toString().lastIndexOf('/');
			String aggregateFilename = "file.bin";
			if (pos >= 0)
				aggregateFilename = url.toString().substring(pos + 1);
			if (aggregateFilename.equals(""))
				aggregateFilename = "file.bin";
			fileSize /= 1024;
			inStream = new BufferedInputStream(conn.getInputStream());
			// A file of the same name already in Downloads is overwritten, since FileOutputStream
			// truncates it.
			outFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), aggregateFilename);
			fileStream = new FileOutputStream(outFile);
			outStream = new BufferedOutputStream(fileStream, DOWNLOAD_BUFFER_SIZE);

			///////////////////////////////////////////////////////////
			// Inform activity of starting download
			if (parentActivity != null) {
				// arg1 carries the size in KB and obj the absolute path of the target file.
				message = Message.obtain(parentActivity.activityHandler, PersonalCloudListActivity.MESSAGE_DOWNLOAD_STARTED, fileSize, 0, outFile.getAbsolutePath());
				parentActivity.activityHandler.sendMessage(message);
			} else if(extendedEventActivity != null){
				message = Message.obtain(extendedEventActivity.activityHandler, ExtendedEventActivity.MESSAGE_DOWNLOAD_STARTED, fileSize, 0, outFile.getAbsolutePath());
				extendedEventActivity.activityHandler.sendMessage(message);
			}else{
				message = Message.obtain(searchActivity.activityHandler, SearchActivity.MESSAGE_DOWNLOAD_STARTED, fileSize, 0, outFile.getAbsolutePath());
				searchActivity.activityHandler.sendMessage(message);
			}
			///////////////////////////////////////////////////////////
			// Download file
			int bytesReadTotal = 0;
			byte[] data = new byte[DOWNLOAD_BUFFER_SIZE];
			// Cancellation is checked only between reads, so an interrupt takes effect after the
			// current read returns; a read of -1 marks the end of the stream.
			while (!isInterrupted()) {
				int bytesRead = inStream.read(data, 0, data.length);
				if (bytesRead < 0)
					break;
				outStream.write(data, 0, bytesRead);
				bytesReadTotal += bytesRead;
				// Progress is sent in KB, the same unit as the size in MESSAGE_DOWNLOAD_STARTED, so the two
				// can be compared directly. After 40,000 bytes this sends 39.
				int progress = bytesReadTotal / 1024;
				if (parentActivity != null) {
					message = Message.obtain(parentActivity.activityHandler, PersonalCloudListActivity.MESSAGE_UPDATE_PROGRESS_BAR, progress, 0);
					parentActivity.activityHandler.sendMessage(message);
				} else if(extendedEventActivity != null){
					message = Message.obtain(extendedEventActivity.activityHandler, ExtendedEventActivity.MESSAGE_UPDATE_PROGRESS_BAR, progress, 0);
					extendedEventActivity.activityHandler.sendMessage(message);
				}else{
					if(searchActivity != null) {
						message = Message.obtain(searchActivity.activityHandler, SearchActivity.MESSAGE_UPDATE_PROGRESS_BAR, progress, 0);
						searchActivity.activityHandler.sendMessage(message);
					}
				}
			}
			// Closing the buffered stream first flushes its last bytes into the file before the
			// file stream itself is closed.
			outStream.close();
			fileStream.close();
			inStream.close();

			///////////////////////////////////////////////////////////
			// Discard unfinished file
			if (isInterrupted()) {
				// On interruption the partial file is removed and no completion message is sent;
				// the finally block still runs, and its repeated close and delete calls on closed
				// streams and a removed file do nothing further.
				outFile.delete();
				return;
			}
			outFile = null; // complete: the finally block keeps it

			// Inform activity of completion
			if (parentActivity != null) {
				message = Message.obtain(parentActivity.activityHandler, PersonalCloudListActivity.MESSAGE_DOWNLOAD_COMPLETE);
				parentActivity.activityHandler.sendMessage(message);
			} else if(extendedEventActivity != null){
				message = Message.obtain(extendedEventActivity.activityHandler, ExtendedEventActivity.MESSAGE_DOWNLOAD_COMPLETE);
				extendedEventActivity.activityHandler.sendMessage(message);
			}else{
				message = Message.obtain(searchActivity.activityHandler, SearchActivity.MESSAGE_DOWNLOAD_COMPLETE);
				searchActivity.activityHandler.sendMessage(message);
			}
		} catch (MalformedURLException e) {
			try {
				e.printStackTrace();
				// The error text comes from the resources of the same owner that will receive the
				// message; the inner try keeps any failure while reporting inside the thread,
				// where it is only printed.
				String text = (parentActivity != null ? parentActivity : extendedEventActivity != null ? extendedEventActivity : searchActivity).getString(R.string.error_message_bad_url);
				if (parentActivity != null) {
					message = Message.obtain(parentActivity.activityHandler, PersonalCloudListActivity.MESSAGE_ENCOUNTERED_ERROR, 0, 0, text);
					parentActivity.activityHandler.sendMessage(message);
				} else if (extendedEventActivity != null) {
					message = Message.obtain(extendedEventActivity.activityHandler, ExtendedEventActivity.MESSAGE_ENCOUNTERED_ERROR, 0, 0, text);
					extendedEventActivity.activityHandler.sendMessage(message);
				}else{
					message = Message.obtain(searchActivity.activityHandler, SearchActivity.MESSAGE_ENCOUNTERED_ERROR, 0, 0, text);
					searchActivity.activityHandler.sendMessage(message);
				}

			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			// FileNotFoundException can come from opening the output file, and for HTTP URLs also
			// from getInputStream() on a not-found response.
			try {
				e.printStackTrace();
				String text = (parentActivity != null ? parentActivity : extendedEventActivity != null ? extendedEventActivity : searchActivity).getString(R.string.error_message_file_not_found);
				if (parentActivity != null) {
					message = Message.obtain(parentActivity.activityHandler, PersonalCloudListActivity.MESSAGE_ENCOUNTERED_ERROR, 0, 0, text);
					parentActivity.activityHandler.sendMessage(message);
				} else if (extendedEventActivity != null) {
					message = Message.obtain(extendedEventActivity.activityHandler, ExtendedEventActivity.MESSAGE_ENCOUNTERED_ERROR, 0, 0, text);
					extendedEventActivity.activityHandler.sendMessage(message);
				}else{
					message = Message.obtain(searchActivity.activityHandler, SearchActivity.MESSAGE_ENCOUNTERED_ERROR, 0, 0, text);
					searchActivity.activityHandler.sendMessage(message);
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} catch (Exception e) {
			// Any other failure, including an IOException inside the read loop, gets the general
			// error text.
			try {
				e.printStackTrace();
				String text = (parentActivity != null ? parentActivity : extendedEventActivity != null ? extendedEventActivity : searchActivity).getString(R.string.error_message_general);
				if (parentActivity != null) {
					message = Message.obtain(parentActivity.activityHandler, PersonalCloudListActivity.MESSAGE_ENCOUNTERED_ERROR, 0, 0, text);
					parentActivity.activityHandler.sendMessage(message);
				} else if (extendedEventActivity != null) {
					message = Message.obtain(extendedEventActivity.activityHandler, ExtendedEventActivity.MESSAGE_ENCOUNTERED_ERROR, 0, 0, text);
					extendedEventActivity.activityHandler.sendMessage(message);
				}else{
					message = Message.obtain(searchActivity.activityHandler, SearchActivity.MESSAGE_ENCOUNTERED_ERROR, 0, 0, text);
					searchActivity.activityHandler.sendMessage(message);
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} finally {
			// After a failure the streams are still open and the file is partial
			try {
				if (inStream != null)
					inStream.close();
				if (outStream != null)
					outStream.close();
				if (fileStream != null)
					fileStream.close();
			} catch (Exception e) {}
			// outFile is null after a completed download, and fileStream is null if the failure
			// came before the output file was opened. So only a file this thread actually opened
			// and left unfinished is deleted.
			if (outFile != null && fileStream != null)
				outFile.delete();
		}
	}
}
