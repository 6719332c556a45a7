/*
 * Holds one maintenance schedule entry with its time and distance cycles and two activity lists, a
 * main one and an extended one. The constructor creates both lists empty, and the methods add,
 * read and remove entries on them by index or by value.
 */
package com.privolin.personalcloud.models;

import java.util.ArrayList;

public class Model_servicecatalog {
	
	public boolean isChecked = false;	
	/**
	 * setActivityListOfTheService and setNewActivityListOfTheService can replace this list
	 * wholesale, and the getter returns the live list.
	 */
	public ArrayList<Model_activitycatalog> ActivityListOfTheService;
	public ArrayList<Model_activitycatalog> ExtendedActivityListOfTheService;
	
	public String idmaintenanceschedule;
	public String description;
	//Time cyclic
	public int timeCyclic;
	public String nameoriginal;
	/**
	 * A single-char unit that pairs with the int amount timeCyclic; distanceCyclicMisureUnit pairs
	 * with distanceCyclic in the same way.
	 */
	public char timeCyclicMisureUnit;
	//distance cyclic
	public int distanceCyclic;
	public char distanceCyclicMisureUnit;
	public int type;
	public boolean isLast = false;
	
	public Model_servicecatalog(String idmaintenanceschedule, String Name, int tC, char tCM, int dC, char dCM, int Type){		
		this.idmaintenanceschedule = idmaintenanceschedule;
		// The Name argument goes into description, which getName returns; nameoriginal is not set
		// here.
		description = Name;
		timeCyclic = tC;
		timeCyclicMisureUnit = tCM;
		distanceCyclic = dC;
		distanceCyclicMisureUnit = dCM;
		type = Type; 
		ActivityListOfTheService = new ArrayList<>();
		ExtendedActivityListOfTheService = new ArrayList<Model_activitycatalog>();
	}
	
	
	public ArrayList<Model_activitycatalog> getActivityListOfTheService(){		
		return this.ActivityListOfTheService;
	}
	
	public void setNewActivityListOfTheService(){
		ActivityListOfTheService = new ArrayList<Model_activitycatalog>();		
	}
	
	public void setActivityListOfTheService(ArrayList<Model_activitycatalog> modelActivityList){
		this.ActivityListOfTheService = modelActivityList;
	}
		
	public Model_activitycatalog getActivityElement(int i){
		return this.ActivityListOfTheService.get(i);
	}
	
	public Model_activitycatalog getExtendedActivityElement(int i){
		return this.ExtendedActivityListOfTheService.get(i);
	}
	
	public void addActivityElement(Model_activitycatalog element){
		this.ActivityListOfTheService.add(element);
	}
	
	/**
	 * Removes by position and shifts later entries down. An index outside 0..size-1 throws
	 * IndexOutOfBoundsException.
	 */
	public void removeActivityElement(int i){
		this.ActivityListOfTheService.remove(i);
	}
	
	/**
	 * Removes the first element that equals the argument; if nothing matches, the list is
	 * unchanged.
	 */
	public void removeActivityElement(Model_activitycatalog element){
		this.ActivityListOfTheService.remove(element);
	}
	
	public void addExtendedActivityElement(Model_activitycatalog element){
		this.ExtendedActivityListOfTheService.add(element);
	}
	
	/**
	 * Matches ACActivityCatalogCode without regard to case. Setting i to the starting size ends
	 * the loop after the first removal. Example: with codes [A1, b2, B2] and "B2", only b2 is
	 * removed. A null code in the list throws NullPointerException.
	 */
	public void removeActivityElementLoop(String element){
		int flag = ActivityListOfTheService.size();
		for (int i=0; i<ActivityListOfTheService.size(); i++){
			if ( (ActivityListOfTheService.get(i).ACActivityCatalogCode ).equalsIgnoreCase(element) ){
				this.ActivityListOfTheService.remove(i);
				//salimos del bucle tras eliminar la primera coincidencia
				i=flag;
			}
		}
	}
	
	public void removeExtendedActivityElement(int i){
		this.ExtendedActivityListOfTheService.remove(i);
	}
	/**
	 * Returns -1 when the element is absent, as List.indexOf does.
	 */
	public int ActivityindexOf(Model_activitycatalog element){
		return this.ActivityListOfTheService.indexOf(element);
	}
	
	public String getName() {
		return this.description;
	}
}
