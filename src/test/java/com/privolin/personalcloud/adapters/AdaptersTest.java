/*
 * Tests two view pieces without an activity. MetaTextView, inflated from a layout, draws in the
 * font held in the static MetaTextView.font. PdfDocsListAdapter gives one row per document, with
 * its file name and a check box that a tap on the row flips, and the flip survives a fresh
 * getView.
 */
package com.privolin.personalcloud.adapters;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.privolin.personalcloud.R;
import com.privolin.personalcloud.models.Model_LocalDocument;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MetaTextView and PdfDocsListAdapter. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

	@Test
	public void metaTextViewDrawsInTheAssetFontWhateverTypefaceIsAsked() {
		MetaTextView.font = null; // as in a new process: the first view on screen loads the font
		MetaTextView view = (MetaTextView) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.uploader_first, null)
				.findViewById(R.id.textViewDescription);
		// The shadow's font description records the asset that the first inflated view loaded.
		assertEquals("economicaregular.otf", shadowOf(MetaTextView.font).getFontDescription().getFamilyName());
		assertSame(MetaTextView.font, view.getPaint().getTypeface());
		// Asking for bold must not replace the asset font, so the paint still holds the same
		// Typeface instance.
		view.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		assertSame(MetaTextView.font, view.getPaint().getTypeface());
	}

	/**
	 * Joins a row's label with its check state, e.g. "a.pdf false", so two rows compare in one
	 * assert.
	 */
	private static String row(View row) {
		return ((TextView) row.findViewById(R.id.textView1)).getText() + " " + ((CheckBox) row.findViewById(R.id.checkBox1)).isChecked();
	}

	@Test
	public void pdfListHasARowPerDocumentAndATapTogglesItsCheck() {
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<Model_LocalDocument> docs = new ArrayList<>();
		for (String name : new String[] { "a.pdf", "b.docx" }) {
			Model_LocalDocument d = new Model_LocalDocument();
			d.file = new File("/sdcard", name);
			// Only b.docx starts checked, so a tap can be seen going each way.
			d.isChecked = name.endsWith("docx");
			docs.add(d);
		}
		// The third constructor argument is passed as null and is not needed for rows or taps.
		PdfDocsListAdapter adapter = new PdfDocsListAdapter(context, docs, null);
		assertEquals(2, adapter.getCount());
		View first = adapter.getView(0, null, null), second = adapter.getView(1, null, null);
		assertEquals("a.pdf false b.docx true", row(first) + " " + row(second));
		first.performClick();
		second.performClick();
		// Passing the old rows back as convertView shows the new states are rebound into the same
		// views: a.pdf now checked and b.docx cleared.
		assertEquals("a.pdf true b.docx false", row(adapter.getView(0, first, null)) + " " + row(adapter.getView(1, second, null)));
	}
}
