/*
 * Renders an analytics report as a list of Model_EANV rows, choosing a layout per row from its
 * attribute: graph image, three values, a value with a message button, a title, or a two-column
 * row. Every row is inflated anew rather than recycled. The message button sends a Volley POST
 * through the application's shared request queue; the returned text has its entities decoded and
 * is shown in a WebView inside a dialog. Tapping a graph opens ImageView_News with the graph's
 * URL.
 */
package com.privolin.personalcloud.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.privolin.utils.globalInfo;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privolin.personalcloud.ImageView_News;
import com.privolin.personalcloud.R;
import com.privolin.personalcloud.UILApplication;
import com.privolin.personalcloud.models.Model_EANV;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsViewAdapter extends BaseAdapter {
	private Context context;
	public ArrayList<Model_EANV> eanv;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options; 
	RequestQueue queue; 
 
	public AnalyticsViewAdapter(Context context, ArrayList<Model_EANV> items) { 
		this.context 		=  context;
		eanv 	=  items;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(android.R.color.transparent)
		.showImageForEmptyUri(android.R.color.transparent)
		.showImageOnFail(android.R.color.transparent)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)	
		.displayer(new FadeInBitmapDisplayer(300))		
		.build(); 
        
        // Shares the application-wide Volley queue rather than creating one per adapter.
        queue = UILApplication.getRequestQueue();
 	}
 
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Dispatch order: graph, then balls, then messages, then title or graphdescription, and
		// any other attribute falls through to the two-column layout; convertView is ignored, so
		// each call inflates a fresh view.
		return (eanv.get(position).attribute.equals(Model_EANV.Attribute.graph)? 
					drawGraph(eanv.get(position)):
					(eanv.get(position).attribute.equals(Model_EANV.Attribute.balls)?
							drawBalls(eanv.get(position)) :	
							(eanv.get(position).attribute.equals(Model_EANV.Attribute.messages)?
									drawColumnButton(eanv.get(position)) :
									(eanv.get(position).attribute.equals(Model_EANV.Attribute.title) || eanv.get(position).attribute.equals(Model_EANV.Attribute.graphdescription)? 									
											drawTitle(eanv.get(position)) :			
											drawColumn(eanv.get(position)))))); 
		 
 	}
	
 	public int getCount() {
 		return eanv.size();
 	}
 	
 	public Object getItem(int position) {
 		 return null;
 	}
 	
 	public long getItemId(int position) {
		return 0;
	}
	
 	public View drawBalls(Model_EANV temp) { 
 			
 		LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

 		View gridView;
 	 
 			gridView = new View(context);
 			gridView = inflater.inflate(R.layout.balls_element, null);
 	 
		// The three values A, B and C fill the three slots in order.
		TextView textViewValue1 = (TextView) gridView.findViewById(R.id.textViewValue1);  
		textViewValue1.setText(temp.eventvalueA);  
		
		TextView textViewValue2 = (TextView) gridView.findViewById(R.id.textViewValue2);
		textViewValue2.setText(temp.eventvalueB);
		
		TextView textViewValue3 = (TextView) gridView.findViewById(R.id.textViewValue3);
		textViewValue3.setText(temp.eventvalueC);  
 		  
 		return gridView;
 	}
 	
 	public View drawColumnButton(final Model_EANV temp) { 
 			
 		LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

 		View gridView;
 	 
 			gridView = new View(context);
 			gridView = inflater.inflate(R.layout.columns_button_element, null);
 	 
		TextView textViewValue1 = (TextView) gridView.findViewById(R.id.textViewv1);  
		textViewValue1.setText(temp.eventvalueA);  
		
		Button showmessage  = (Button) gridView.findViewById(R.id.showmessage); 
		showmessage.setOnClickListener(new View.OnClickListener() {  
			 
            @Override
            public void onClick(View v) {
            	
            	// Value B is the query code sent to the server; value A is the visible label.
            	getMessage(temp.eventvalueB);
 
            }
        }); 
 		return gridView;
 	}
 	
 	public View drawColumn(Model_EANV temp) { 
 			
 		LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

 		View gridView;
 	 
 			gridView = new View(context);
 			gridView = inflater.inflate(R.layout.columns_element, null);
 	 
		TextView textViewValue1 = (TextView) gridView.findViewById(R.id.textViewv1);  
		textViewValue1.setText(temp.eventvalueA);  
		
		TextView textViewValue2 = (TextView) gridView.findViewById(R.id.textViewv2);
 		// "NA" in value C means value F is shown instead: C "NA" with F "12" shows "12".
 		if (temp.eventvalueC.equals("NA"))
 			textViewValue2.setText(temp.eventvalueF);
 		else 
			textViewValue2.setText(temp.eventvalueC); 
			  
 		return gridView;
 	}
 	
 	public View drawGraph(final Model_EANV temp) { 
 			
 		LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

 		View gridView;
 	 
 			gridView = new View(context);
 			gridView = inflater.inflate(R.layout.graph_element, null);
  
		ImageView graph = (ImageView) gridView.findViewById(R.id.graph); 		
		// The same URL feeds both the thumbnail and the full-screen view opened on tap, passed
		// under the "urlPhoto" extra.
		imageLoader.displayImage(temp.eventS3url, graph, options); 
		
		graph.setOnClickListener(new View.OnClickListener() {			 
            @Override
            public void onClick(View v) {
            	  // go to attachment
        		Intent myIntent = new Intent(context, ImageView_News.class); 			 
				myIntent.putExtra("urlPhoto",  temp.eventS3url);
 				context.startActivity(myIntent);  
            }
        }); 
 		return gridView;
 	}
 	
 	public View drawTitle(Model_EANV temp) { 
 			
 		LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

 		View gridView;
 	 
 			gridView = new View(context);
 			gridView = inflater.inflate(R.layout.columns_title, null);
 	 
		TextView textViewValue1 = (TextView) gridView.findViewById(R.id.textViewv1);  
		textViewValue1.setText(temp.eventvalueA);  
		
 		return gridView;
 	}
 	
 	//get Message from server
  	private void getMessage(final String code) {
		String url;
		url = "https://cloud.example:90/ws/personalcloud/getRequestData.php";		
		
		// Volley delivers both callbacks on the main thread, so the dialog and WebView can be
		// built there.
		StringRequest request = new StringRequest(Request.Method.POST, 
				 url,
			        new Response.Listener<String>() { 
			            @Override
			            public void onResponse(String response) { 
 			            		AlertDialog.Builder popupBuilder = new AlertDialog.Builder(context);
 			            		
 			                    try {
 			                		// Expects an object with a "data" array whose first element
 			                		// holds the text under "queryrtext"; an empty array throws
 			                		// here and ends in the error toast with no dialog.
 			                		JSONObject jobj = new JSONObject(response);						
 									JSONArray array = jobj.getJSONArray("data");
 									
									response = array.getJSONObject(0).getString("queryrtext");	
										   
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(context, R.string.error_message_general, Toast.LENGTH_LONG).show();
									return;
								}  
			                    
            					WebView webView1 = new WebView(context); 
            					// With a null base URL, relative links in the returned HTML have
            					// nothing to resolve against.
            					webView1.loadDataWithBaseURL(null, htmlify(response), "text/html", "utf-8", null);
            					
            					popupBuilder.setView(webView1); 
                                
            					// Only the OK button closes the dialog; back and outside taps are
            					// ignored.
            					popupBuilder.setCancelable(false);
            					popupBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            			               public void onClick(DialogInterface dialog, int id) {
            			                        dialog.cancel();
            			                   }
            			               });
            			        popupBuilder.show();                    		
			            }
			        }, new Response.ErrorListener() {
			            @Override
			            public void onErrorResponse(VolleyError error) {   	
			            	Toast.makeText(context, R.string.error_message_general, Toast.LENGTH_LONG).show();
			            }
			        }) {
			                @Override
			                protected Map<String, String> getParams() throws AuthFailureError {	
			                	Map<String, String> params = globalInfo.createVolleyParams(context); 
				        		params.put("querydatacode", code); 
				        				
			                    return params;
			                }
			    }; 
 			 
			// Add the request to the RequestQueue.
			queue.add(request);	
	}
  	
 	/**
 	 * Decodes &lt;, &gt; and &quot; before &amp;, so "&amp;lt;" becomes "&lt;" and is not decoded
 	 * twice. Each "<img" then gains width="100%", and the result is wrapped in html and body tags.
 	 */
 	private String htmlify(String string) {
 		String res = "";
 		String htmlheader = "<html><body>";
 		String htmlfooter = "</body></html>"; 		
 		res = string.replace("&lt;", "<")
 				    .replace("&gt;", ">")
 				    .replace("&quot;","\"")
 				    .replace("&amp;","&")
 				    .replace("<img","<img width=\"100%\"");
 		res = htmlheader + res + htmlfooter;
 		return res;
 	}
 	 
	/**
	 * Callback for deleting a single report row, taking the Model_EANV to remove.
	 */
	public interface DeleteCatalog { 
		void onDelete(Model_EANV value); 
	} 
	
}
