/*
 * Builds a storage name by putting the username in front of an uploaded file name, and recovers
 * the file name from stored content by removing the username, a fixed bucket URL, or a
 * fixed-length prefix.
 */
package com.privolin.personalcloud.parsers;

public class FileName 
{	
	public String createName (String fileNameUpload, String username){
		return username+fileNameUpload;
	}

	public String createContent(String fileNameUpload, String username)
	{		
		return username+fileNameUpload;
	}
	
	public String getCleanFileName(String content, String username )
	{
		String path ="https://s3.amazonaws.com/example-bucket/";
		// Each occurrence of the username is removed, including one that appears inside the file
		// name itself.
		return content.replace(username, "").replace(path, "");
	}
	
	public String getCleanFileName(String content)
	{
		String path ="https://s3.amazonaws.com/example-bucket/";
		content = content.replace(path, "");
		// Drops the fixed-length prefix in front of the file name
		content = content.substring(17);
		return content;
	}
}
