/*
 * Fetches a customer list from a remote web service on a background thread and hands it back to a
 * customerList screen through that screen's handler. doInBackground takes the caller as arg[0] and
 * a Bundle of request parameters as arg[1], sends them through connection.openUrl, and passes any
 * reply that is not empty and not "false" to Parser_Customer. onPostExecute then runs on the UI
 * thread and sends MESSAGE_CMS_LISTING with the parsed list, or MESSAGE_NO_CMS_LISTING with an
 * empty string.
 */
package com.privolin.personalcloud.asyncWS;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import app.privolin.david.asyncWS.connection;

import com.privolin.personalcloud.customerList;
import com.privolin.personalcloud.models.Model_Customer;
import com.privolin.personalcloud.parsers.Parser_Customer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

public class asyncGetCustomers extends AsyncTask<Object, Integer, List<Model_Customer>> {
	Message msg;
	private customerList fragment_customer = null;
	String next = null;
	private String tag = "asyncGetCustomers";
	/**
	 * Passed to the parser as its second argument; it stays true unless the caller is a
	 * customerList.
	 */
	private boolean addSelect = true; 
	@Override
	protected List<Model_Customer> doInBackground(Object... arg) {
		String lookupResponse = new String();
		Bundle extra;
		
		if (arg[0] instanceof customerList){
			fragment_customer = (customerList) arg[0];
			addSelect=false;
		}
		extra = (Bundle) arg[1];
		
		connection link = new connection();

		try {
			String URL = "https://cloudservice.example:90/ws/personalcloud/getServiceProviders.php";
			try {
				// A MalformedURLException or IOException is only logged and leaves lookupResponse
				// as the empty string, which the check below treats as no result.
				lookupResponse = link.openUrl(URL, this.tag, extra);
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (lookupResponse != null && !lookupResponse.equals("") && !lookupResponse.equals("false")) {				
				Parser_Customer cParser = new Parser_Customer();
				boolean toreturn = cParser.parseCMSJson(lookupResponse, addSelect);
				if (toreturn){
					return cParser.getList();
					
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Null covers a failed request, an empty or "false" reply, a parse that returns false, and
		// any other exception.
		return null;
	}

	@Override
	protected void onPostExecute(List<Model_Customer> result) {
		// If arg[0] was not a customerList, no message is sent.
		if( fragment_customer != null ){
			if( result != null ){
				msg = Message.obtain(fragment_customer.activityHandler, customerList.MESSAGE_CMS_LISTING, 0, 0, result);
				fragment_customer.activityHandler.sendMessage( msg );
				
			}else{
			msg = Message.obtain(fragment_customer.activityHandler, customerList.MESSAGE_NO_CMS_LISTING, 0, 0, "");
			fragment_customer.activityHandler.sendMessage( msg );
			}
		}	
	}
}
