/*
 * Drives an expandable list where each group is an event and its children are the event's
 * aggregates. Group rows show a shortened description, a file count, a private or shared badge,
 * and a button labelled by whether a report exists; tapping it posts the event to
 * AnalyticsRequestActivity's handler. Child rows show the aggregate name as HTML and an image
 * chosen by aggregate type. Labels and icons are resolved once in the constructor, and setInflater
 * must be called before rows are built, since both row methods inflate through the inflater it
 * sets.
 */
package com.privolin.personalcloud.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privolin.personalcloud.AnalyticsRequestActivity;
import com.privolin.personalcloud.R;
import com.privolin.personalcloud.models.Model_Event;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class AnalyticsRequestAdapter extends BaseExpandableListAdapter {
    ImageLoader imageLoader = ImageLoader.getInstance();
	public  LayoutInflater minflater;
    public ArrayList<Model_Event> groupItem; 

	private boolean state_sharing;
    public Activity analyticsRequestActivity;
    private String viewanalyticsreport;
    private String reqanalyticsreport;
    private String sharedevent;
	private String privateevent;
	
	Drawable ic_private;
	Drawable ic_cloudshared;
	DisplayImageOptions options;
 	
   	/**
   	 * Resolves the labels and drawables once so the per-row binding does no resource lookups.
   	 */
   	public AnalyticsRequestAdapter(ArrayList<Model_Event> grList, Activity act, boolean state_sharing) {
   		 groupItem 				= grList;
   		 this.state_sharing 	= state_sharing;
   		 analyticsRequestActivity 	= act; 		
   		 
   		 viewanalyticsreport = act.getString(R.string.viewanalyticsreport);
   		 reqanalyticsreport = act.getString(R.string.reqanalyticsreport);
   		 sharedevent = act.getString(R.string.sharedevent);
   		 privateevent = act.getString(R.string.privateevent);
   		 ic_private =  act.getResources().getDrawable(R.drawable.ic_private);
   		 ic_cloudshared =  act.getResources().getDrawable(R.drawable.ic_cloudshared);
  		 options = new DisplayImageOptions.Builder()
		.showImageOnLoading(android.R.color.transparent)
		.showImageForEmptyUri(android.R.color.transparent)
		.showImageOnFail(android.R.color.transparent)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)	
		.displayer(new FadeInBitmapDisplayer(300))		
		.build(); 
  	}		 
 
   	/**
   	 * Must run before the list asks for rows: minflater stays null until then. It also replaces
   	 * the activity the button click checks.
   	 */
   	public void setInflater(LayoutInflater mInflater, Activity act) {
   		this.minflater = mInflater;
   		this.analyticsRequestActivity = act;
    }
    
    public Object getChild(int groupPosition, int childPosition) {
   		return null;
   	}
   	
   	public long getChildId(int groupPosition, int childPosition) {
   		return 0;
   	}
   	
   	/**
   	 * Only edits the list; the view redraws after notifyDataSetChanged is called.
   	 */
   	public void removeItemGroup(int position) { 
   		groupItem.remove(position);
  	}  
 	 
   	public View getChildView(final int groupPosition, final int childPosition, 
   							 final boolean isLastChild, View convertView, ViewGroup parent) {
   		
   		View v = convertView;
   		if (convertView == null) {
   			v = minflater.inflate(R.layout.childrow, null);
   		}
   		
   		View dividerlast = v.findViewById(R.id.dividerlast);
   		LinearLayout box = (LinearLayout)v.findViewById(R.id.box) ;
   		// The last child gets the bottom background and divider and others the center one, so an
   		// expanded group reads as a single card; both branches run because rows are recycled.
   		if (isLastChild) { 
   			dividerlast.setVisibility(View.VISIBLE);  	
   			box.setBackgroundResource(R.drawable.background_event_bottom);
   		}
   		else { 
   			dividerlast.setVisibility(View.GONE);  	
   			box.setBackgroundResource(R.drawable.background_event_center);
   		}
    
		TextView text = (TextView)v.findViewById(R.id.textView1);
    	 // The name is parsed as HTML, so tags and entities in it are rendered rather than shown
    	 // literally.
    	 text.setText(Html.fromHtml( groupItem.get(groupPosition).getAggregates().get(childPosition).name)); 

    	 ImageView childImage = (ImageView) v.findViewById(R.id.childImage) ;
    	// For aggregate types "pn" and "pj" the image URL is the aggregate's content; any other
    	// type shows its icon URL.
    	if ( groupItem.get(groupPosition).getAggregates().get(childPosition).dataaggregatetype.equals("pn")  || 
    		 groupItem.get(groupPosition).getAggregates().get(childPosition).dataaggregatetype.equals("pj") )
    		 imageLoader.displayImage(groupItem.get(groupPosition).getAggregates().get(childPosition).content, childImage, options);
    	else  		
 			imageLoader.displayImage(groupItem.get(groupPosition).getAggregates().get(childPosition).urlicon, childImage, options); 	

       	return v;
   	}

   	public int getChildrenCount(int groupPosition) {
   		return groupItem.get(groupPosition).getAggregates().size();
   	}
 
   	public Model_Event getGroup(int groupPosition) {
   		return groupItem.get(groupPosition);
   	}
 
   	public int getGroupCount() {
   		return groupItem.size();
   	}
 
   	public void onGroupCollapsed(int groupPosition) {
   		super.onGroupCollapsed(groupPosition);
   	}
 
   	public void onGroupExpanded(int groupPosition) {
   		super.onGroupExpanded(groupPosition);
   	}
 
   	public long getGroupId(int groupPosition) {
   		return 0;
   	}
 
   	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
   		if (convertView == null) {
   			convertView = minflater.inflate(R.layout.grouprow_analytics, null);
   		}
    
   		// event name
   		CheckedTextView desc = (CheckedTextView) convertView.findViewById(R.id.textView1);  
   		// drop the last two characters of the description
   		int lenght = groupItem.get(groupPosition).description.length();
   		// Descriptions longer than two characters lose their last two: "Birthday, " becomes
   		// "Birthday"; shorter ones are shown whole.
   		if (lenght > 2)	
   			desc.setText(groupItem.get(groupPosition).description.substring(0, lenght - 2));
   		else 
   			desc.setText(groupItem.get(groupPosition).description); 
    
		// The check state mirrors expansion, so the checked indicator shows whether the group is
		// open.
		desc.setChecked(isExpanded); 
  
		TextView date = (TextView) convertView.findViewById(R.id.textViewDate);  
		// INVISIBLE hides the date but keeps its space in the layout.
		date.setVisibility(View.INVISIBLE);
		  		 		 
		TextView files = (TextView) convertView.findViewById(R.id.textViewFiles);
		
		Integer temp  = groupItem.get(groupPosition).getAggregates().size() ;
		// Counts map as: 0 gives "0 file", 1 gives "1 file", 5 gives "5 files", and 199 or more
		// gives "More than 199 files".
		if (temp > 1 && temp < 199) 
			files.setText(temp.toString() + " files");
		else if (temp < 199) 
			files.setText(temp.toString() + " file");
		else 
			files.setText("More than " +  temp.toString() + " files");			
   
		TextView privateshared =  (TextView) convertView.findViewById(R.id.privateshared);	
		
		// Private events get the private label and icon; shared ones show the sharer's name when
		// non-empty, else the generic shared label, with the cloud icon.
		if (groupItem.get(groupPosition).privateEvent) { 
 			privateshared.setText(privateevent);	
			privateshared.setCompoundDrawablesWithIntrinsicBounds(ic_private,null, null, null);
		}
		else { 
			if (groupItem.get(groupPosition).sharedby.length() > 0) 
 				 privateshared.setText(groupItem.get(groupPosition).sharedby); 
			else  
				privateshared.setText(sharedevent);  
			privateshared.setCompoundDrawablesWithIntrinsicBounds(ic_cloudshared,null, null, null);	
		}	
 
		ImageView more  = (ImageView) convertView.findViewById(R.id.more); 
		more.setVisibility(View.INVISIBLE); 
		
		Button requestanalytics  = (Button) convertView.findViewById(R.id.requestanalytics); 
		requestanalytics.setVisibility(View.VISIBLE);
		
		// The same button either views an existing report or requests one.
		if (groupItem.get(groupPosition).hasReport == true)
			requestanalytics.setText(viewanalyticsreport);
		else	
			requestanalytics.setText(reqanalyticsreport);
		 
		// The listener is replaced on every bind so a recycled row sends its current group, not
		// the one it showed before.
		requestanalytics.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {	 		
				Log.d("Hackbook",  Integer.valueOf(groupPosition).toString());
				if ( analyticsRequestActivity instanceof AnalyticsRequestActivity) {
					// Obtains a pooled Message with what set to MESSAGE_PRESSANALYTICS, both args
					// 0, and the event as obj, and sends it to the activity's handler.
					Message msg = Message.obtain(((AnalyticsRequestActivity) analyticsRequestActivity).activityHandler, AnalyticsRequestActivity.MESSAGE_PRESSANALYTICS, 0, 0, groupItem.get(groupPosition));
					((AnalyticsRequestActivity) analyticsRequestActivity).activityHandler.sendMessage(msg);	
				}
			} 					
		}); 
   		return convertView;
   	}
 
   	/**
   	 * Ids are not stable, since every group and child id is 0.
   	 */
   	public boolean hasStableIds() {
   		return false;
   	}
 
   	public boolean isChildSelectable(int groupPosition, int childPosition) {
   		return false;
   	} 

}
