/*
 * Loads events from a remote web service off the UI thread and reports the parsed list to
 * whichever of three activities started the task. doInBackground reads arg[0] as the calling
 * activity, arg[1] as a Bundle of request parameters, arg[2] as a username, arg[3] as a Boolean
 * that picks the endpoint, and optionally arg[4] as a delay in milliseconds. The type of the
 * caller and the flag choose one of three URLs. The reply is parsed by Parser_Event using the
 * application object of that caller. onPostExecute then posts a listing message or a
 * listing-failed message to that activity's handler.
 */
package com.privolin.personalcloud.asyncWS;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import app.privolin.david.asyncWS.connection;

import com.privolin.personalcloud.AnalyticsRequestActivity;
import com.privolin.personalcloud.ExtendedEventActivity;
import com.privolin.personalcloud.PersonalCloudListActivity;
import com.privolin.personalcloud.UILApplication;
import com.privolin.personalcloud.models.Model_Event;
import com.privolin.personalcloud.parsers.Parser_Event;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

public class asyncGetEvents extends AsyncTask<Object, Integer, List<Model_Event>> {
	Message msg;
	private PersonalCloudListActivity personalCloudListActivity = null;
	private AnalyticsRequestActivity analyticsRequestActivity = null;
	private ExtendedEventActivity extendedEventActivity = null;
	String next = null;
	private String username;
	private String tag = "asyncGetEvents";
	private Boolean personalcloud = true;

	@Override
	protected List<Model_Event> doInBackground(Object... arg) {
		// If arg[4] is missing or is not an Integer, the exception is swallowed and the delay
		// stays 0, so the sleep below returns at once.
		int sleeptime = 0;
		try{
			sleeptime = (Integer) arg[4];
			
		}catch(Exception e){			
		}
		
		try {
			// The background thread waits here before sending the request; an interrupt only ends
			// the wait early.
			Thread.sleep( sleeptime );
			
		} catch (InterruptedException e) {
		}
		
		String lookupResponse = new String();		
		Bundle extra; 
		
				
		// At most one of the three activity fields is set here. That same field later supplies the
		// application object and receives the reply.
		if (arg[0] instanceof PersonalCloudListActivity){
			personalCloudListActivity = (PersonalCloudListActivity) arg[0];
			
		} else if (arg[0] instanceof AnalyticsRequestActivity){
			analyticsRequestActivity = (AnalyticsRequestActivity) arg[0];
		} else if (arg[0] instanceof ExtendedEventActivity){
			extendedEventActivity = (ExtendedEventActivity) arg[0];
		}
		
		extra = (Bundle) arg[1];
		username=(String) arg[2];
		// A null here is only unboxed when the URL is chosen inside the try below; the resulting
		// exception is caught there and the task returns null.
		personalcloud=(Boolean) arg[3];
		
		connection link = new connection();

		try {
			String URL;
			
			// Example: a PersonalCloudListActivity caller with personalcloud false uses
			// getEventsForEntity. An AnalyticsRequestActivity caller always uses getEventsReport,
			// whatever the flag.
			if(personalCloudListActivity != null || extendedEventActivity != null){
				if(personalcloud){
					URL = "https://cloudservice.example:90/ws/personalcloud/getEvents.php";
					
				}else{
					URL = "https://cloudservice.example:90/ws/personalcloud/getEventsForEntity.php";
				}
				
			}else{
				URL = "https://cloudservice.example:90/ws/personalcloud/getEventsReport.php";
			}			
			
			try {
				lookupResponse = link.openUrl(URL, this.tag, extra);
								
			} catch (MalformedURLException e) {
				e.printStackTrace();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Besides empty and "false", the literal JSON error object for no data also counts as
			// no result.
			if (lookupResponse != null && !lookupResponse.equals("") && !lookupResponse.equals("false") && !lookupResponse.equals("{\"error\":\"no data\"}")) {			
				UILApplication application = null;
				Parser_Event cParser;
				
				// The application is taken from the same caller that chose the URL, in the same
				// order of checks.
				if(personalCloudListActivity != null){
					application = (UILApplication) personalCloudListActivity.getApplication();
					
				}else if(extendedEventActivity != null){
					application = (UILApplication) extendedEventActivity.getApplication();
				}else{
					application = (UILApplication) analyticsRequestActivity.getApplication();
				}
				
				cParser = new Parser_Event(application, username);
				
				boolean toreturn = cParser.parseCMSJson(lookupResponse);
				if (toreturn==true){
					return cParser.getList();
				}					
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}		
		
		return null;
	}

	@Override
	protected void onPostExecute(List<Model_Event> result) {
		// Checked in the same order as in doInBackground, so only the caller that was recorded is
		// answered.
		if(personalCloudListActivity != null){
			if(result != null){				
				msg = Message.obtain(personalCloudListActivity.activityHandler, PersonalCloudListActivity.MESSAGE_EVENTS_LISTING, 0, 0, result);
				personalCloudListActivity.activityHandler.sendMessage( msg );
				
			}else{
				msg = Message.obtain(personalCloudListActivity.activityHandler, PersonalCloudListActivity.MESSAGE_EVENTS_LISTING_KO, 0, 0, "");
				personalCloudListActivity.activityHandler.sendMessage( msg );
			}
			
		}else if(analyticsRequestActivity != null){
			if(result != null){				
				msg = Message.obtain(analyticsRequestActivity.activityHandler, AnalyticsRequestActivity.MESSAGE_EVENTS_LISTING, 0, 0, result);
				analyticsRequestActivity.activityHandler.sendMessage( msg );
				
			}else{
				msg = Message.obtain(analyticsRequestActivity.activityHandler, AnalyticsRequestActivity.MESSAGE_EVENTS_LISTING_KO, 0, 0, "");
				analyticsRequestActivity.activityHandler.sendMessage( msg );
			}
		}else if(extendedEventActivity != null){
			// Unlike the other two branches, this message carries result itself as obj, so on
			// failure obj is null rather than an empty string.
			msg = Message.obtain(extendedEventActivity.activityHandler, result != null ? ExtendedEventActivity.MESSAGE_EVENTS_LISTING : ExtendedEventActivity.MESSAGE_EVENTS_LISTING_KO, 0, 0, result);
			extendedEventActivity.activityHandler.sendMessage( msg );
		}
	}
}
