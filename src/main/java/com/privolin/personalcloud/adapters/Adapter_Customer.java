/*
 * Shows a list of customers, one row each, with a name line and optional address and email rows.
 * Row views are inflated once and their child views cached in a ViewHolder stored as the row's
 * tag, so recycled rows skip the lookups. Each bind resets the name text and toggles the two
 * optional rows by content length.
 */
package com.privolin.personalcloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import com.privolin.personalcloud.R;
import com.privolin.personalcloud.customerList;
import com.privolin.personalcloud.models.Model_Customer;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Customer extends ArrayAdapter<Model_Customer>
{
	private  LayoutInflater mInflater;
	private List<Model_Customer> newses = new ArrayList<Model_Customer>();
	private Context context;
	private int fontnumber; 
	private customerList cm_fragment_customer;
	private String enduser;
	
	public Adapter_Customer(Context context, int textViewResourceId,
			final List<Model_Customer> newses,customerList cm_fragment_customer, String enduser)
	{
		// The base ArrayAdapter gets the same list that the field below holds, so both see the
		// same entries.
		super(context, textViewResourceId, newses);
		this.context = context;
		this.newses = newses;
		this.mInflater = LayoutInflater.from(context);
		this.cm_fragment_customer = cm_fragment_customer;
		this.enduser =  enduser;
	}

	public int getCount() {
		return this.newses.size();
	}

	public Model_Customer getItem(int index) {
		return this.newses.get(index);
	}
	
	/**
	 * Returns the live list, not a copy; changing it changes what the adapter shows.
	 */
	public List<Model_Customer> getList() { 
		return this.newses;
	}
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
	    public TextView TextView_ActivityName;
	    public TextView textViewWhere;
	    public TextView textViewMail; 	
	    
	    public TableRow rowWhere;
	    public TableRow rowMail;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Model_Customer cms = getItem(position);
		ViewHolder holder;
		 
	        if (convertView == null) {     
	            convertView = mInflater.inflate(R.layout.view_costm_customer_row, null);
	            holder = new ViewHolder();
	            holder.TextView_ActivityName = (TextView) convertView.findViewById(R.id.TextView_ActivityName); 
	            holder.textViewWhere =  (TextView) convertView.findViewById(R.id.textViewWhere); 
	            holder.textViewMail =  (TextView) convertView.findViewById(R.id.textViewMail); 
	            holder.rowWhere =  (TableRow) convertView.findViewById(R.id.rowWhere);
	            holder.rowMail =  (TableRow) convertView.findViewById(R.id.rowMail); 	
	            // Stored as the tag so the else branch can recover the holder from a recycled row.
	            convertView.setTag(holder);
	        } else { 
	            holder = (ViewHolder) convertView.getTag();
	        }
	 
	      // setText replaces the previous row's name before the append, so reused rows never
	      // accumulate text.
	      holder.TextView_ActivityName.setText(cms.Firstname);
	      
	      // Only last names longer than one character are appended: "Ann" with "Lee" gives "Ann
	      // Lee", while a lone "L" is dropped.
	      if (cms.LastName_Company!=null && cms.LastName_Company.length() > 1)
	    	  	holder.TextView_ActivityName.append(" "+cms.LastName_Company);		    
	      
	      // An address must have more than two characters to show; otherwise the whole row is
	      // hidden rather than cleared.
	      if (cms.Address!=null && cms.Address.length() > 2) { 
	    	  holder.textViewWhere.setText(cms.Address);
	    	  holder.rowWhere.setVisibility(View.VISIBLE); 
	      } else 
	    	  holder.rowWhere.setVisibility(View.GONE); 
	      
	      // Same rule as the address: an email of two characters or fewer hides its row.
	      if (cms.email!=null && cms.email.length() > 2) {
		      holder.textViewMail.setText(cms.email); 		    	   
		      holder.rowMail.setVisibility(View.VISIBLE); 
	      } 
		else  
			holder.rowMail.setVisibility(View.GONE);  		
	      
	    return convertView;
	}
	 
	 
}
