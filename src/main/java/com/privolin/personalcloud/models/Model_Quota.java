/*
 * Holds upload quota figures: the admitted and actual upload amounts, a status and two dates.
 */
package com.privolin.personalcloud.models;

public class Model_Quota {
	public Long admittedupload;
	public Long actualupload;
	public String status;
	public String updateDate;
	public String deadlineDate;
	
}
