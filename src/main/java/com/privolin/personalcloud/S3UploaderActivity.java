/*
 * Collects tags typed by the user and attaches them to an event, then moves on to MainActivity.
 * Each add builds a tag with typedTag, shows it in the grid and feeds the dictionary. Next creates
 * a new event through asyncCreateEvent when no event was passed, or goes straight to createTags
 * for the given one. createTags sends one asyncCreateMetadataEvent per tag, and activityHandler
 * counts 1161 messages until every tag is counted; openQueue then starts MainActivity with the
 * event code.
 */
package com.privolin.personalcloud;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;

import app.privolin.david.datawrapper.Controller_Codenames_Generator;

import com.privolin.personalcloud.adapters.TagsGridAdapter;
import com.privolin.personalcloud.asyncWS.asyncCreateEvent;
import com.privolin.personalcloud.asyncWS.asyncCreateMetadataEvent;
import com.privolin.personalcloud.models.Model_MetaData;
import com.privolin.personalcloud.services.UploadService;

import java.util.ArrayList;


@SuppressLint("HandlerLeak")
public class S3UploaderActivity extends BaseActivity {
	Button buttoncaricatag;
	Button next;

	AutoCompleteTextView editTextTags;
	EditText editTextValue;

	GridView gridView1;
	ProgressBar progressBar1;

	TagsGridAdapter tagsAdapter;
	ArrayList<Model_MetaData> tags;

	// "NA" for a new event, else the event the tags and files go to
	String eventId;
	String newEventId;
	/**
	 * createTags resets it and each 1161 message raises it by one. openQueue runs when it equals
	 * tags.size(), so the list must not change while tags are being created.
	 */
	int tagsCreated;

	public Handler activityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// For a new event, Next never calls createTags directly; it runs only when a 1121
			// message arrives.
			case 1121:
				createTags();
				break;
			case 1161:
				tagsCreated++;
				if (tagsCreated == tags.size())
					openQueue();
				break;
			// These codes hide the progress bar and show a general error. The tags stay in place,
			// so Next can be pressed again.
			case 1131:
			case 1151:
			case 1171:
				progressBar1.setVisibility(View.GONE);
				showToast(getString(R.string.error_message_general));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.uploader_first);
		tags = new ArrayList<Model_MetaData>();

		Bundle extras = getIntent().getExtras();
		// Without extras the activity works on a new event, marked by NA.
		eventId = extras != null ? extras.getString("event") : "NA";

		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar1.setVisibility(View.GONE);

		findViewById(R.id.buttondonemeta).setVisibility(View.GONE);
		next = (Button) findViewById(R.id.next);
		next.setVisibility(View.VISIBLE);
		next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (eventId.equals("NA")) {
						// A new event needs at least one tag.
						if (tags.size() == 0) {
							showToast(getString(R.string.error_onemeta));
							return;
						}
						progressBar1.setVisibility(View.VISIBLE);
						// The new event's code is made here and reused as eventidentificationcode
						// for every tag and for MainActivity.
						newEventId = new Controller_Codenames_Generator().generateEndUserCode();
						Bundle params = UploadService.createParams(S3UploaderActivity.this);
						params.putString("eventidentificationcode", newEventId);
						params.putString("sourceType", "A");
						params.putString("eventCode", "SL01");
						params.putString("eventType", "S01");
						new asyncCreateEvent().execute(S3UploaderActivity.this, params);
					} else {
						newEventId = eventId;
						createTags();
					}
				}
			});

		editTextTags = (AutoCompleteTextView) findViewById(R.id.editTextTags);
		editTextTags.addTextChangedListener(dictionaryWatcher);

		editTextValue = (EditText) findViewById(R.id.editTextValue);

		gridView1 = (GridView) findViewById(R.id.gridView1);
		tagsAdapter = new TagsGridAdapter(S3UploaderActivity.this, tags);
		gridView1.setAdapter(tagsAdapter);
		gridView1.setVisibility(View.VISIBLE);

		buttoncaricatag = (Button) findViewById(R.id.buttoncaricatag);
		buttoncaricatag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The attribute needs at least three characters; the value may be empty.
					if(editTextTags.length() > 2){
						Model_MetaData temp = typedTag(editTextTags.getText().toString(), editTextValue.getText().toString());
						tags.add(temp);
						tagsAdapter.notifyDataSetChanged();

						// Clearing both fields counts as a deletion, so dictionaryWatcher sends no
						// request for it.
						editTextTags.setText("");
						editTextValue.setText("");
						createDictionary(temp.attribute);
					}
				}
			});
	}

	// creates the typed tags on newEventId; MainActivity opens when all are in
	private void createTags() {
		// With no tags, which only the existing-event path allows, MainActivity opens at once.
		if (tags.size() == 0) {
			openQueue();
			return;
		}
		progressBar1.setVisibility(View.VISIBLE);
		tagsCreated = 0;
		for (Model_MetaData tag : tags) {
			Bundle params = UploadService.createParams(this);
			params.putString("TAGattribute", tag.attribute);
			params.putString("eventidentificationcode", newEventId);
			params.putString("metadatacode", tag.metadatacode);
			// LON tags send valuelong as text and all other tags send valuestring, so 42 goes as
			// "42" and blue as "blue".
			params.putString("value", tag.EAVType.equals("LON") ? tag.valuelong.toString() : tag.valuestring);
			params.putString("attribute", tag.attribute);
			params.putString("EAVType", tag.EAVType);
			new asyncCreateMetadataEvent().execute(S3UploaderActivity.this, params);
		}
	}

	private void openQueue() {
		Intent iqueue = new Intent(S3UploaderActivity.this, MainActivity.class);
		iqueue.putExtra("event", newEventId);
		startActivity(iqueue);
		// Finishing removes this screen from the back stack, so Back from MainActivity does not
		// return to the tag form.
		overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
		finish();
	}

}
