/*
 * Accepts a login only when both the username and the password pass their own wrapper's conformity
 * check, and returns false if either one fails.
 */
package app.privolin.david.com;

import app.privolin.david.datawrapper.Password;
import app.privolin.david.datawrapper.Username;

public class Controller_Login {
	public boolean loginCheck(String matri, String password){
		
		Username username = new Username(matri);
		Password passwd = new Password(password);
		if(username.checkConformity() && passwd.checkConformity()){
			return true;
		}
		else
		{
			return false;
		}
			
	}

}
