/*
 * Builds an end-user code from three random lowercase letters followed by the current year and the
 * zero-padded month, day, hour, minute and second, all read from one Calendar snapshot.
 */
package app.privolin.david.datawrapper;

import android.util.Log;

import java.util.Calendar;
import java.util.Random;

public class Controller_Codenames_Generator {
	
	static final String alphabet = "abcdefghijklmnopqrstuvwxyz";
	static final Random r = new Random();
	
	
	public String generateEndUserCode(){
		Calendar c = Calendar.getInstance();
		
		Integer ye = c.get(Calendar.YEAR);
		Integer mo = c.get(Calendar.MONTH);// Calendar.MONTH is zero-based
		Integer da = c.get(Calendar.DATE);
		Integer ho = c.get(Calendar.HOUR_OF_DAY);
		Integer mi = c.get(Calendar.MINUTE);
		Integer se = c.get(Calendar.SECOND);
		String s = "";
		// Each nextInt(26) call gives an index from 0 to 25, so every letter is drawn evenly from
		// the alphabet.
		s += alphabet.charAt(r.nextInt(alphabet.length()));
		s += alphabet.charAt(r.nextInt(alphabet.length()));
		s += alphabet.charAt(r.nextInt(alphabet.length()));
		String time = ye.toString(); 
		
		
		
		// Fields below ten get a leading zero, so a minute of 7 becomes "07" and each field after
		// the year takes two digits.
		if(mo < 10)time += "0";
		time += mo.toString();
		
		if(da < 10)time += "0";
		time += da.toString();
		
		if(ho < 10)time += "0";
		time += ho.toString();
		
		if(mi < 10)time += "0";
		time += mi.toString();
		
		
		if(se < 10)time += "0";
		time += se.toString();
		
		
		Log.d("Hackbook", time);
		return s+time;
	}
	

}
