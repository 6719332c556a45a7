/*
 * Checks two screens by building them directly under Robolectric. WebViewDialog is shown through
 * the support fragment manager of a plain FragmentActivity and then given HTML. PDFListActivity is
 * started over a fake external storage tree that the test first fills with empty files. Each test
 * flushes pending work before reading what is on screen: fragment transactions, the main looper,
 * or a wait on the adapter.
 */
package com.privolin.personalcloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.ListAdapter;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** WebViewDialog and PDFListActivity: nothing in the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

	@Test
	public void webViewDialogShownFromAFragmentActivityLoadsTheHtml() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		WebViewDialog dialog = new WebViewDialog();
		dialog.show(activity.getSupportFragmentManager(), "web");
		// show only queues the transaction, so it is run now and the looper is idled; without
		// this, getDialog would not yet return a showing dialog for the asserts.
		activity.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() == dialog.getDialog() && dialog.getDialog().isShowing());
		assertEquals(activity.getString(R.string.insertRSS), shadowOf(dialog.getDialog()).getTitle().toString());
		dialog.loadHTML("<p>terms</p>");
		WebView web = dialog.getDialog().findViewById(R.id.webView1);
		// The shadow keeps the arguments of the last loadDataWithBaseURL call, so data and MIME
		// type are checked together as "<p>terms</p> text/html".
		assertEquals("<p>terms</p> text/html", shadowOf(web).getLastLoadDataWithBaseURL().data + " "
				+ shadowOf(web).getLastLoadDataWithBaseURL().mimeType);
	}

	@Test
	public void pdfListShowsTheDocumentsWithinItsDepthLeavingOutAndroidAndDCIM() throws Exception {
		// Of these nine empty files, notes.txt is not a document type and too-deep.pdf sits four
		// folders down; the Android and DCIM files lie in skipped folders, which leaves the five
		// names asserted below.
		for (String path : new String[] { "top.pdf", "notes.txt", "Documents/a.doc", "Documents/b/c/deep.xlsx", "Documents/b/c/d/too-deep.pdf",
				"Android/data/hidden.pdf", "DCIM/scan.pdf", "Work/sheet.xls", "Work/letter.docx" }) {
			File file = new File(Environment.getExternalStorageDirectory(), path);
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		PDFListActivity activity = Robolectric
				.buildActivity(PDFListActivity.class, new Intent(RuntimeEnvironment.getApplication(), PDFListActivity.class)).setup().get();
		// The adapter may still be null right after setup, so the test waits for it before
		// counting rows.
		AppTestHelper.waitFor("the document list", () -> activity.getListAdapter() != null);
		ListAdapter list = activity.getListAdapter();
		Set<Object> shown = new HashSet<>();
		for (int i = 0; i < list.getCount(); i++)
			shown.add(list.getItem(i));
		// The count is checked apart from the set, because a name listed twice would merge into
		// one set entry.
		assertEquals(5, list.getCount());
		assertEquals(new HashSet<>(Arrays.asList("top.pdf", "a.doc", "deep.xlsx", "sheet.xls", "letter.docx")), shown);
	}
}
