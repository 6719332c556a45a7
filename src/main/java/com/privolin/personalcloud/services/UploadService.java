/*
 * Runs an upload queue on one background thread per service instance and stops itself when the
 * queue is empty or a job fails. Each job is PUT to the bucket with progress broadcasts and then
 * registered through connection.openUrl. Only a job that passes both steps is removed from the
 * queue. Cancellation comes from the UPLOAD_CANCELLED_ACTION broadcast or from onDestroy; both set
 * cancelled, which the upload loop checks between chunks.
 */
package com.privolin.personalcloud.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import app.privolin.david.asyncWS.connection;
import app.privolin.david.datawrapper.Controller_Codenames_Generator;
import app.privolin.utils.globalInfo;

import com.privolin.personalcloud.R;
import com.privolin.personalcloud.models.Model_LocalFile;
import com.privolin.personalcloud.parsers.Parser_JSONDownloadQueue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Uploads the queue kept in "jsonqueue" job after job on its own thread, adds each file to its
 * event and to the quota, and reports to the screens with UPLOAD_STATE_CHANGED_ACTION.
 */
public class UploadService extends Service {
	public static final String UPLOAD_STATE_CHANGED_ACTION = "com.readystatesoftware.simpl3r.example.UPLOAD_STATE_CHANGED_ACTION";
	public static final String UPLOAD_CANCELLED_ACTION = "com.readystatesoftware.simpl3r.example.UPLOAD_CANCELLED_ACTION";
	private static final String S3_URL = "https://s3.amazonaws.com/example-bucket/";
	private static final int UPLOAD_BUFFER_SIZE = 16384;
	private String tag = "UploadService";

	SharedPreferences prefs;
	Parser_JSONDownloadQueue parser_JSONDownloadQueue = new Parser_JSONDownloadQueue();
	Thread uploadThread;
	/**
	 * volatile because the main thread sets it and the upload thread reads it.
	 */
	volatile boolean cancelled = false;

	private BroadcastReceiver uploadCancelReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			cancelled = true;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Start-only; the service cannot be bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = getSharedPreferences("meta", Context.MODE_PRIVATE);
		registerReceiver(uploadCancelReceiver, new IntentFilter(UPLOAD_CANCELLED_ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start while a thread is already stored starts nothing. START_NOT_STICKY means the
		// system does not restart the service after killing it.
		if (uploadThread == null) {
			uploadThread = new Thread(new Runnable() {
				public void run() {
					uploadQueue();
				}
			});
			uploadThread.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		cancelled = true;
		unregisterReceiver(uploadCancelReceiver);
		super.onDestroy();
	}

	private void uploadQueue() {
		Model_LocalFile job;
		// On the first failure the loop ends with a cancelled or failed message, and later jobs
		// are not tried; the failed job is not removed.
		while ((job = parser_JSONDownloadQueue.getAJob(prefs)) != null) {
			if (!upload(job)) {
				if (cancelled)
					broadcastState(getString(R.string.upload_cancelled), -1);
				else
					broadcastState(getString(R.string.upload_failed, job.name), -1);
				stopSelf();
				return;
			}
			parser_JSONDownloadQueue.removeJob(job, prefs);
		}
		broadcastState(getString(R.string.upload_complete), -1);
		stopSelf();
	}

	// PUTs the job's file into the bucket, then adds it to its event and to the quota
	private boolean upload(Model_LocalFile job) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			File file = new File(job.path);
			long total = file.length();
			conn = (HttpURLConnection) new URL(S3_URL + job.aggregate_name).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("PUT");
			// Fixed-length streaming sends the file without buffering it, and the body must be
			// exactly total bytes.
			conn.setFixedLengthStreamingMode(total);
			in = new FileInputStream(file);
			OutputStream out = conn.getOutputStream();
			byte[] buffer = new byte[UPLOAD_BUFFER_SIZE];
			long sent = 0;
			int percent = -1;
			int read;
			broadcastState(getString(R.string.upload_uploading, job.name), 0);
			while (!cancelled && (read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				sent += read;
				// Progress is broadcast only when the whole percent changes: a 40000-byte file in
				// 16384-byte chunks reports 0, 40, 81 and 100. An empty file never enters the
				// loop, so total 0 is never divided by.
				if ((int) (sent * 100 / total) != percent) {
					percent = (int) (sent * 100 / total);
					broadcastState(getString(R.string.upload_uploading, job.name), percent);
				}
			}
			// A cancel returns before close, and disconnect in finally drops the unfinished
			// request.
			if (cancelled)
				return false;
			out.close();
			// Any status outside 200 to 299 counts as a failure.
			if (conn.getResponseCode() / 100 != 2)
				return false;
			return addToEvent(job);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {}
			if (conn != null)
				conn.disconnect();
		}
	}

	private boolean addToEvent(Model_LocalFile job) throws Exception {
		connection link = new connection();

		Bundle aggregate = createParams(this);
		aggregate.putString("eventidentificationcode", job.eventcode);
		// Each upload gets a new aggregate code, and content points at the same URL the file was
		// PUT to.
		aggregate.putString("dataaggregatecode", new Controller_Codenames_Generator().generateEndUserCode());
		aggregate.putString("dataaggregatetype", job.aggregate_type);
		aggregate.putString("content", S3_URL + job.aggregate_name);
		aggregate.putString("DeviceID", globalInfo.getDeviceId(this));
		// The file counts as added only if the reply is exactly true; the reply to the quota call
		// that follows is not checked.
		if (!"true".equals(link.openUrl("https://cloudservice.example:90/ws/personalcloud/createAggregateToEvent.php", this.tag, aggregate)))
			return false;

		Bundle quota = createParams(this);
		quota.putString("uploaded", job.aggregate_size.toString());
		link.openUrl("https://cloudservice.example:90/ws/personalcloud/updateQuota.php", this.tag, quota);
		return true;
	}

	// the standard fields as a Bundle for connection.openUrl and the asyncWS calls
	public static Bundle createParams(Context context) {
		// Copies each standard field into a Bundle of strings for the Bundle-based callers.
		Bundle params = new Bundle();
		for (Map.Entry<String, String> field : globalInfo.createVolleyParams(context).entrySet())
			params.putString(field.getKey(), field.getValue());
		return params;
	}

	private void broadcastState(String msg, int percent) {
		Intent intent = new Intent(UPLOAD_STATE_CHANGED_ACTION);
		intent.putExtra("msg", msg);
		// percent is 0 to 100 during a transfer and -1 for the final complete, failed or cancelled
		// messages.
		intent.putExtra("percent", percent);
		sendBroadcast(intent);
	}
}
