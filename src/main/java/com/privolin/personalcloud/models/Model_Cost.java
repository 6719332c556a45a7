/*
 * Plain data holder for one activity cost entry. The paid and required amounts are nullable
 * Floats, and the times, statuses and descriptive fields are Strings. Every field is public and
 * starts as null.
 */
package com.privolin.personalcloud.models;

public class Model_Cost {	
	public Float ActualPayingAmount;
	public String ServiceInstanceCode;
	public String ActivityCostPool;
	public String ActivityCode;
	public Float RequiredAmount;
	public String CostPollDesc;
	public String CurrencyMesureUnit;
	public String ActivityName;
	public String ActivityDescription;
	public String ActivityType;
	public String BeginTime;
	public String EndTime;
	public Integer MaxTime;
	public String MaxTimeMesureUnit;
	public String ActivityStatus;
	public String ownercode;
	public String enduser_customercode;
	public String LastName_Company;
	public String ActivityCatalogDeliveryUnit;
	
}
