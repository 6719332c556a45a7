/*
 * Plain holder for one catalog activity. It mixes catalog data with local state such as flags for
 * selection, expansion and removal. The no-argument constructor leaves every field at its default.
 * The ten-argument constructor fills only the code, name, dates, service, part, additional info,
 * selection, price and type.
 */
package com.privolin.personalcloud.models;

public class Model_activitycatalog {
	public String ACActivityCatalogCode;
	public String ACServiceCatalogCode;
	public Integer ACActivityCatalogMaxDuration;
	public String ACMaxTimeMesureUnit;
	public Integer ACActivityCatalogResponseTime;
	public Integer ACActivityCatalogConsumerSupportTime;
	public Float ACActivityCatalogDeliveryUnitCost;
	public String ACActivityCatalogCustomerCode;
	public String ACActivityCatalogName;
	public String ACActivityCatalogDeliveryNUnit;
	public String ACActivityCatalogDescription;
	public String ServiceStatus;
	public String OwnerCode;
	public String EndUser;
	public String ActivityRecipe;
	public String ProcessingTypeCode;
	public String EndpointCode;
	public Integer servicePosition; //mirar si se usa y si es el caso solventarlo
	public String queryTypePA; 
	public String queryTypeFU; 
	public String endpointURL;
	/**
	 * Kept as a string that starts as "0.0". The constructor's realPrice argument goes into
	 * ACActivityCatalogDeliveryUnitPrice, not into this field.
	 */
	public String realPrice = "0.0"; //para reflejar el precio
	
	public String plannedDate; 
	public String closedDate; //mark to deleted
	public String Service; 
	public String Part;
	public String AdditionalInfo;
	
	public boolean isSelected = false;
	public boolean extended = false;
	public boolean canRemove = false;
	public Float ACActivityCatalogDeliveryUnitPrice;
	public String ACActivityCatalogType; //enum??
		
	public String iconUrl;
	
	public Model_activitycatalog(){
		
	}
	
	/**
	 * Fields that are not parameters keep their defaults; for example, realPrice stays "0.0" and
	 * canRemove stays false.
	 */
	public Model_activitycatalog( String activityId, String name, String plannedDate, String closedDate, String Service,
			String Part, String AdditionalInfo, boolean isSelected, Float realPrice, String type) {
		
		this.ACActivityCatalogCode = activityId;
		this.ACActivityCatalogName = name;
		this.plannedDate = plannedDate;
		this.closedDate = closedDate;
		this.Service = Service;
		this.Part = Part;
		this.AdditionalInfo = AdditionalInfo;
		this.isSelected = isSelected;
		this.ACActivityCatalogDeliveryUnitPrice = realPrice;
		this.ACActivityCatalogType = type;
	}
}
