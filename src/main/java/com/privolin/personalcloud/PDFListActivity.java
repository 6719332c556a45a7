/*
 * Scans external storage in the background for document files (pdf, doc, docx, xls, xlsx) and
 * lists their names. An AsyncTask walks the folder tree, keeping each folder's matches in a
 * separate slot of filelist. It then flattens all slots into one name array, which onPostExecute
 * shows through a simple list adapter.
 */
package com.privolin.personalcloud;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class PDFListActivity extends ListActivity {
	ArrayList<String> listItems = new ArrayList<String>();
	ArrayAdapter<String> adapter;
	private File[][] filelist;
	String[] pdflist;
	/**
	 * Serves as both the array size and a budget of folders that may still be entered; the filter
	 * decrements it each time it enters a folder.
	 */
	Integer searchDeep = 150;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdfprototype);
		// 151 slots are enough: the slot counter rises only along with a decrement of searchDeep
		// from 150, so the highest index it reaches is 150.
		filelist = new File[searchDeep + 1][];
		asyncSearch task = new asyncSearch();
		// From Honeycomb on, the task runs on the thread-pool executor instead of the serial
		// default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	} 

	private int getFilesNumber() {
		int temp = 0;
		// Sums the lengths of the filled slots; for example, slots of 2, null and 1 give 3.
		for (int i = 0; i < filelist.length; i++) {
			if (filelist[i] != null) {
				temp += filelist[i].length;
			}
		}
		return temp;
	}

	private String[] getpdflist() {
		Integer filesnumber = getFilesNumber();
		int counter = 0;
		String[] pdflist = new String[filesnumber];
		// Copies names in slot order, sized by getFilesNumber so that each non-null entry fills
		// exactly one array cell.
		for (int i = 0; i < filelist.length; i++) {
			if (filelist[i] != null) {
				for (int j = 0; j < filelist[i].length; j++) {
					pdflist[counter] = filelist[i][j].getName();
					counter++;
				}
			}
		}
		return pdflist;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	public class asyncSearch extends AsyncTask<Object, Integer, String[]> {
		private Integer counterFilesGroups = 0;
		private void addPDFfiles(File source, final int subfolderdeep) {

			try {
				// The slot index is read before listFiles runs, and nested calls move the counter
				// on before recursing, so each folder writes its own slot.
				filelist[counterFilesGroups] = source
						.listFiles(new FilenameFilter() {
							public boolean accept(File dir, String name) {
								if (dir != null && dir.isDirectory()
										&& !name.equals("Android")
										&& !name.equals("DCIM")
										&& searchDeep > 0) {
									searchDeep--;
									try {
										File sd = new File(dir.getAbsolutePath(), name);
										// Recursion happens only below depth 3, so the start
										// folder and three levels beneath it are scanned, skipping
										// Android and DCIM.
										if(subfolderdeep < 3){
											counterFilesGroups++;
											addPDFfiles(sd, subfolderdeep + 1);
										}
									} catch (Exception e) { }
								}

								// Folders are entered but not listed unless their own name ends
								// with one of these extensions.
								return name.endsWith(".pdf")
										|| name.endsWith(".doc")
										|| name.endsWith(".docx")
										|| name.endsWith(".xlsx")
										|| name.endsWith(".xls");
							}
						});
			} catch (Exception e) {

			}
		}

		@Override
		protected String[] doInBackground(Object... extras) { 
			addPDFfiles(Environment.getExternalStorageDirectory(), 0);
			return getpdflist();
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (result != null) {
				setListAdapter(new ArrayAdapter<String>(PDFListActivity.this,
						android.R.layout.simple_list_item_1, result));
			}
		}
	}
}
