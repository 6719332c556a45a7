/*
 * Binds a list of activity catalog entries to grid cards showing a name, a description, an icon
 * loaded asynchronously through the shared image loader, and a delete button that appears only
 * when the entry's canRemove flag is set. Tapping delete casts the adapter's context to the nested
 * DeleteCatalog callback and hands it the entry, so the hosting context must implement that
 * interface whenever any entry is removable. The entry list is held by reference and read on every
 * count and bind.
 */
package com.privolin.personalcloud.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.privolin.personalcloud.R;
import com.privolin.personalcloud.models.Model_activitycatalog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class ActivityCatalogGridAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Holds the caller's list itself, so entries added or removed by the caller appear on the next
	 * redraw.
	 */
	public ArrayList<Model_activitycatalog > activityCatalogs;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	
	public ActivityCatalogGridAdapter(Context context, ArrayList<Model_activitycatalog > catalogs) { 
		this.context 		=  context;
		activityCatalogs 	=  catalogs;
		// Transparent placeholders for loading, empty URI and failure keep a recycled card from
		// showing the previous row's icon while the new one loads; RGB_565 uses two bytes per
		// pixel, and the fade lasts 300 ms.
		options 			= new DisplayImageOptions.Builder()
		.showImageOnLoading(android.R.color.transparent)
		.showImageForEmptyUri(android.R.color.transparent)
		.showImageOnFail(android.R.color.transparent)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)	
		.displayer(new FadeInBitmapDisplayer(300))		
		.build(); 
 	}

	public int getCount() {
		return activityCatalogs.size();
	}
	
	public Object getItem(int position) {
		 return null;
	}
	
	public long getItemId(int position) {
		return 0;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

		View gridView;
		// Reused cards need no cleanup, because every view below is rebound on each call.
		if (convertView == null) 
			gridView = inflater.inflate(R.layout.card_activitycatalog, null);
		else  	
			gridView = convertView;
		 
		TextView title = (TextView) gridView.findViewById(R.id.title);
		title.setText(activityCatalogs.get(position).ACActivityCatalogName);
		
		TextView descr = (TextView) gridView.findViewById(R.id.descr);
		descr.setText(activityCatalogs.get(position).ACActivityCatalogDescription);
		
		ImageView logo = (ImageView) gridView.findViewById(R.id.logo); 		
		imageLoader.displayImage(activityCatalogs.get(position).iconUrl, logo, options); 
		
		ImageButton buttondone = (ImageButton) gridView.findViewById(R.id.buttondone) ;

		// Visibility and listener are set in both branches because the card may be recycled from a
		// removable row; clearing the listener stops an old row's delete handler from firing.
		if (activityCatalogs.get(position).canRemove ) { 
			buttondone.setVisibility(View.VISIBLE);
			buttondone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Throws ClassCastException if the context does not implement DeleteCatalog;
					// the entry is looked up by the captured position at click time, not at bind
					// time.
					DeleteCatalog activity = (DeleteCatalog) context;
					activity.onDelete(activityCatalogs.get(position));
				}
			});
		}	
		else { 
			buttondone.setVisibility(View.GONE);
			buttondone.setOnClickListener(null);
		}
		
		return gridView;
	}
	
	public interface DeleteCatalog { 
		void onDelete(Model_activitycatalog value); 
	} 
	
}
