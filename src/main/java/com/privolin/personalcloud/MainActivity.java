/*
 * Shows the upload queue saved as JSON under the "jsonqueue" preference, lets the user add files
 * through a content chooser, and starts UploadService to send them. The queue is parsed off the
 * main thread, and only after that do localFiles and its adapter exist. Chosen files are appended
 * to that same list and stored with addJob. While the activity is started, a broadcast receiver
 * shows status text and percent from the service, and it can turn the cancel button into a close
 * button.
 */
package com.privolin.personalcloud;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.privolin.utils.globalInfo;

import com.privolin.personalcloud.adapters.LocalFilesListAdapter;
import com.privolin.personalcloud.models.Model_LocalFile;
import com.privolin.personalcloud.parsers.FileName;
import com.privolin.personalcloud.parsers.Parser_JSONDownloadQueue;
import com.privolin.personalcloud.services.UploadService;

import ipaulpro.afilechooser.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends BaseActivity {
	private static final int FILE_SELECT_CODE = 0;
	ArrayList<Model_LocalFile> localFiles;
	LocalFilesListAdapter localFilesListAdapter;
	UILApplication app;
	Parser_JSONDownloadQueue parser_JSONDownloadQueue = new Parser_JSONDownloadQueue();
	ListView listview1;
	Button btn_start, select, interrupt;
	ProgressBar progress;
	TextView status;
	String eventid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_queue);


		app = (UILApplication) getApplication();

		listview1 = (ListView) findViewById(R.id.listView1);
		select = (Button) findViewById(R.id.btn_select);
		interrupt =(Button) findViewById(R.id.btn_interrupt);
		progress = (ProgressBar) findViewById(R.id.progress);
		status = (TextView) findViewById(R.id.status);


		// With no extras at all, getString throws, so eventid becomes null and the picker button
		// is hidden. Extras without an "event" key give null without hiding it.
		try{
			Bundle extras = getIntent().getExtras();
			eventid = extras.getString("event");
		}catch(Exception e){
			eventid = null;
			select.setVisibility(View.GONE);
		}

		btn_start = (Button) findViewById(R.id.btn_start);
		btn_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// localFiles stays null until asyncQueue finishes, so a tap before that with an
				// event id set does nothing. A non-empty queue starts the service; an empty one
				// opens the uploader screen.
				if(localFiles != null){
					if(localFiles.size() > 0){
						// start service
						Intent uploadService = new Intent(MainActivity.this, UploadService.class);
						startService(uploadService);
					}else{
						// call uploader activity
						callUploaderActivity();
					}
				}else{
					if(eventid == null) {
						// call uploader activity
						callUploaderActivity();
					}
				}
			}
		});
		
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChooser();
			}
		});

		// Stays hidden until a state broadcast reports a percent below 100.
		interrupt.setVisibility(View.INVISIBLE);
		interrupt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Ask the upload to cancel
				Intent broadcastIntent = new Intent(UploadService.UPLOAD_CANCELLED_ACTION);
				sendBroadcast(broadcastIntent);
			}
		});


		new asyncQueue().execute();

	}

	public class asyncQueue extends AsyncTask<Object, Integer, ArrayList<Model_LocalFile>> {
		@SuppressWarnings("unchecked")
		@Override
		protected ArrayList<Model_LocalFile> doInBackground(Object... params) {
			// Parses the stored JSON on a background thread; a missing key is parsed as the empty
			// string.
			return parser_JSONDownloadQueue.parseJSONDownload(prefs.getString("jsonqueue", ""));
		}

		@Override
		protected void onPostExecute(ArrayList<Model_LocalFile> result) {
			// Add files to Object
			if (result != null) {
				// The result is copied, and a null result becomes an empty list, so
				// onActivityResult can append to localFiles once this has run.
				localFiles = new ArrayList<>(
						result);
			} else {
				localFiles = new ArrayList<>();
			}

			// create adapter and load listview
			localFilesListAdapter = new LocalFilesListAdapter(
					MainActivity.this,
					localFiles, prefs);
			listview1.setAdapter(localFilesListAdapter);


		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// register broadcast receiver
		IntentFilter f = new IntentFilter();
		// Registered in onStart and removed in onStop, so updates only reach the activity while it
		// is started.
		f.addAction(UploadService.UPLOAD_STATE_CHANGED_ACTION);
		registerReceiver(uploadStateReceiver, f);
	}

	private void callUploaderActivity(){
		Intent iupload = new Intent(MainActivity.this, S3UploaderActivity.class);
		// The uploader gets "NA" as its event extra; this activity finishes, so going back does
		// not return here.
		iupload.putExtra("event", "NA");
		startActivity(iupload);
		overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
		finish();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(uploadStateReceiver);
		super.onStop();
	}

	private BroadcastReceiver uploadStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b = intent.getExtras();
			status.setText(b.getString("msg"));
			// A missing "percent" reads as 0, and negative values make the bar indeterminate. For
			// example, 40 shows 40 and makes the cancel button visible; -1 also counts as below
			// 100, so both branches run.
			Integer percent = b.getInt("percent");
			progress.setIndeterminate(percent < 0);
			progress.setProgress(percent);
			if(percent < 100) {
				if(interrupt.getVisibility() == View.INVISIBLE){
					interrupt.setVisibility(View.VISIBLE);
				}
			}
			// At -1 the cancel button is rewired to close the activity, and the queue controls are
			// hidden.
			if(percent == -1) {
				interrupt.setVisibility(View.VISIBLE);
				interrupt.setText(getString(R.string.close));
				interrupt.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						finish();
					}
				});
					
				listview1.setVisibility(View.INVISIBLE);
				btn_start.setVisibility(View.INVISIBLE);
				select.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * Shows up the activity to choose a file
	 */
	private void showChooser() {
		// Use the GET_CONTENT intent from the utility class
		Intent intent = Intent.createChooser(
				FileUtils.createGetContentIntent(), "Choose a file");
		try {
			startActivityForResult(intent, FILE_SELECT_CODE);
		} catch (ActivityNotFoundException e) {
			// Potentially direct the user to the Market with a Dialog
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case FILE_SELECT_CODE:

			if (resultCode == RESULT_OK && data!=null) {
				// Get the Uri of the selected file 
				final Uri uri = data.getData();
				Log.i("Hackbook", "Uri = " + uri.toString());

				try {

					// Get the file path from the Uri
					final String path = FileUtils.getPath(MainActivity.this, uri);
					final Model_LocalFile temp = new Model_LocalFile();
					temp.path = path;
					temp.uri = uri;

					// Resolve the file from the Uri
					File file = FileUtils.getFile(MainActivity.this, uri);
					temp.name=file.getName();
					if (!temp.name.endsWith(".xml")){
						// Get file type
						String fileNameType = temp.name.substring(temp.name.lastIndexOf(".") + 1);
						// Size is in whole megabytes by integer division and is then raised to at
						// least 1: a 500 KB file gives 0 and becomes 1, and a 3.5 MB file gives 3.
						Long fileSizeInMB = file.length() / (1024 * 1024);
						if (fileSizeInMB < 1.4){
							fileSizeInMB = 1l;
						}

						temp.aggregate_size = fileSizeInMB;

						// With no dot, lastIndexOf gives -1 and substring(0) returns the whole
						// name, so this equality is how a name without an extension is detected.
						if (temp.name.equals(fileNameType)) {
							// No extension in the name, take it from the content provider path
							file = new File(getRealPathFromURI(uri));
							temp.name=file.getName();
							fileNameType = temp.name.substring(temp.name.lastIndexOf(".") + 1);
						}


						// Runs of whitespace become one underscore: "my  report.pdf" becomes
						// "my_report.pdf".
						temp.name = temp.name.replaceAll("\\s+", "_");
						temp.name=  temp.name.replaceAll(" ", "_");

						// Add files to Object
						temp.eventcode = eventid;
						temp.urlicon = app.getFileicons(app.getFiletypes(fileNameType));

						// Build the aggregate name and type
						temp.aggregate_name = new FileName().createContent(
								temp.name, globalInfo.getUsername(MainActivity.this));
						temp.aggregate_type = app.getFiletypes(fileNameType);

						localFiles.add(temp);
						localFilesListAdapter.notifyDataSetChanged();
						Toast.makeText(MainActivity.this, "File Selected: "+ temp.name, Toast.LENGTH_LONG).show();
						// Add element to queue and save queue.
						parser_JSONDownloadQueue.addJob(temp, prefs);
					}else{
						Toast.makeText(MainActivity.this, "Error, can't add XML files", Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					Log.e("FileSelectorTestActivity", "File select error", e);
					Toast.makeText(MainActivity.this, R.string.error_message_general, Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private String getRealPathFromURI(Uri contentURI) {
		// Without a cursor the URI's own path is returned; otherwise the DATA column of the first
		// row is returned, and the finally block closes the cursor.
		Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
		if (cursor == null) { 
			return contentURI.getPath();
		} else { 
			try {
				cursor.moveToFirst();
				int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				return cursor.getString(idx); 
			} finally {
				cursor.close();
			}
		}
	}

}
