/*
 * Wraps an end-user code string, either supplied by the caller or, with the no-argument
 * constructor, generated at once from random letters and the current time.
 */
package app.privolin.david.datawrapper;

public class EndUserCode {
	private String EnduserCode;
	
		
	public EndUserCode(){
		generate();
	}
	
	public EndUserCode(String enduserCode){
		setEnduserCode(enduserCode);
	}
	
	public void generate(){
		Controller_Codenames_Generator cc = new Controller_Codenames_Generator();
		EnduserCode = cc.generateEndUserCode();
		
	}

	public String getEnduserCode() {
		return EnduserCode;
	}

	public void setEnduserCode(String enduserCode) {
		EnduserCode = enduserCode;
	}

	
	
}
