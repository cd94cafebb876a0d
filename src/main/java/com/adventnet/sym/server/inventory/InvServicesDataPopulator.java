/*
 * Writes a computer's Windows service inventory into the InvServices and InvComponent tables from
 * two kinds of input. The WMI path reads parsed WMI data and trims the description and path to the
 * column sizes. It then pairs each service row with a new component row and adds them all in one
 * DataAccess.add call. The JSON path works on shared DataObjects held in static fields of
 * InventoryDataPopulator: a full scan merges the stored rows into inventoryUpdateDO, calls
 * deleteSystemDetails and re-adds every service, while a diff scan adds, removes and updates
 * single services. Most failures are logged and rethrown as SyMException code 1001.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvServicesDataPopulator
{
  /**
   * Class name passed to every SyMLogger call as the source class.
   */
  private static String sourceClass = "InvServicesDataPopulator";
	
	private static Logger logger = Logger.getLogger("InventoryLog");
	
	/**
	 * Lengths of the InvServices DESCRIPTION and PATH_NAME columns, cached across calls; 0 means
	 * not read yet, so getServiceColumnLengths queries again while a length is still 0.
	 */
	private static int serviceDesLen = 0;
	private static int servicePathLen = 0;

	/**
	 * Builds one service row per WMI instance of the SERVICE class, each with its own InvComponent
	 * row for resID, and persists them all together; strComputer is used only in error logs and
	 * custID is not read in this method.
	 */
	public static void populateServicesData(DataObject wmiDO, String strComputer, Long resID, Long custID, Hashtable servicesHash) throws SyMException
	{
		// Must run before the loop so the trim lengths used below are set.
		getServiceColumnLengths();
		String sourceMethod = "populateServicesData";
		SyMLogger.info(logger, sourceClass, sourceMethod, "Going to populate services details");
		try
		{
			DataObject addDobj = null;
			
			int nClassID = InvObject.SERVICE;

			Row wmiParsedRow = null;
			Row compRow = null;
			Enumeration enumeration = null;
			Hashtable addMap = new Hashtable();
			int index = -1;

			Iterator iter = null;
			// Positions of the WMI instances that belong to the service class; an empty list means
			// the loop and the enumeration add nothing before DataAccess.add.
			List lisIndexes = InvWMIDataHandler.getClassIDIndexes(wmiDO, nClassID);
			addDobj = DataAccess.constructDataObject();
			int size = lisIndexes.size();
			int t=0;
			while(t<size)
			{
				index = ((Integer)lisIndexes.get(t)).intValue();
				// A fresh column iterator is fetched for each instance, since an Iterator cannot
				// be rewound for the next row.
				iter = InvDBUtil.getInstance().getInvTableColumnRows(nClassID);
				wmiParsedRow = InvWMIDataHandler.createInvRowByClassIDForSWAndService(wmiDO, index, nClassID, servicesHash, iter, "InvServices", 0);
				if (wmiParsedRow != null)
				{
                    // Cuts DESCRIPTION and PATH_NAME to the cached column lengths; a null value in
                    // either makes toString throw, which the generic catch wraps as SyMException
                    // 1001.
                    wmiParsedRow.set("DESCRIPTION", InvDBUtil.getTrimmedValue(wmiParsedRow.get("DESCRIPTION").toString() ,serviceDesLen));
                    wmiParsedRow.set("PATH_NAME", InvDBUtil.getTrimmedValue(wmiParsedRow.get("PATH_NAME").toString(), servicePathLen));			
                    
					SyMLogger.debug(logger, sourceClass, sourceMethod, "WMI parsed row for services : "+wmiParsedRow);
					compRow = new Row("InvComponent");
					compRow.set("COMPUTER_ID", resID);
					// Category 4 is the same value addServiceData uses for service components.
					compRow.set("COMPONENT_CATEGORY", new Integer(4));
					// The service row takes COMPONENT_ID and COMPUTER_ID from the new component
					// row, linking the pair inside the one DataObject added below.
					wmiParsedRow.set("COMPONENT_ID", compRow.get("COMPONENT_ID"));
					wmiParsedRow.set("COMPUTER_ID", compRow.get("COMPUTER_ID"));
					Long curPopTime = Long.valueOf(System.currentTimeMillis());
					// Keyed by the component row so each pair stays together until both are added;
					// Hashtable order is unspecified, so pairs are not added in WMI order.
					addMap.put(compRow, wmiParsedRow);
				}
				t=t+1;
			}
			enumeration = addMap.keys();
			while (enumeration.hasMoreElements())
			{
				compRow = (Row)enumeration.nextElement();
				wmiParsedRow = (Row)addMap.get(compRow);
				// Within each pair the component row is added before its service row.
				addDobj.addRow(compRow);
				addDobj.addRow(wmiParsedRow);
			}
			// A single add for all collected rows rather than one call per instance.
			DataAccess.add(addDobj);
			
		}
		catch(SyMException ex1){
			// A SyMException is logged and rethrown unchanged; any other exception is wrapped with
			// code 1001.
			SyMLogger.error(logger, sourceClass, sourceMethod, "SyMException occurred : "+strComputer, ex1);
			throw ex1;
		}
		catch(Exception ex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : "+strComputer, ex);
			throw new SyMException(1001, ex);
		}
	}
	
	/**
	 * Reads each column length from the table definition only while its cached value is still 0.
	 */
	private static void getServiceColumnLengths() {
		if(serviceDesLen == 0) {
			serviceDesLen = InvDBUtil.getColumnLength("InvServices", "DESCRIPTION");
		}
		if(servicePathLen == 0) {
			servicePathLen = InvDBUtil.getColumnLength("InvServices", "PATH_NAME");
		}
		
	}

	/**
	 * Entry point for agent JSON data: loads the stored services of the computer named by
	 * InventoryDataPopulator's computerName, resourceID and customerID, then either applies a diff
	 * or replaces the full list. Any exception, including a SyMException from the calls below, is
	 * wrapped again with code 1001.
	 */
	public static void populateServicesData(JSONObject inventoryData, boolean isDiffData) throws SyMException {
			String sourceMethod = "populateSoftwareData";
			try {
				DataObject servicesObject = InvDBUtil.getInventoryDataInDB(InventoryDataPopulator.computerName, InventoryDataPopulator.resourceID, InvObject.SERVICE, InventoryDataPopulator.customerID, false);
				
				if(isDiffData) {
					populateDiffServicesData(inventoryData, servicesObject);
				} else {
					try {
						// Stored rows are merged into inventoryUpdateDO before deleteSystemDetails
						// runs, and the full list is added afterwards; a DataAccessException here
						// is only logged, and populateFullServicesData still runs.
						InventoryDataPopulator.inventoryUpdateDO.merge(servicesObject);
						InventoryDataHandler.deleteSystemDetails("InvServices");
					}
					catch (DataAccessException e) {
						SyMLogger.error(logger, sourceClass, "deleteSystemDetails", "DataAccessException while populating the existing services details... ", e);
					}
					populateFullServicesData(inventoryData);
				}
					
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed populating services details...");
			} 
			catch (SyMException e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "SyMException occurred while populating services data : ", e);
				throw new SyMException(1001, e);
			} catch (Exception e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while populating services data : ", e);
				throw new SyMException(1001, e);
			}
		}

		/**
		 * Adds every service in the JSON array stored under the SERVICE class id as a string key;
		 * a missing or empty array adds nothing and is only logged.
		 */
		private static void populateFullServicesData(JSONObject inventoryData) throws SyMException {
			String sourceMethod = "populateFullServicesData";
			boolean isMerged = false;
			ArrayList columnsList = InvDBUtil.getInstance().getInvTableColumnList(InvObject.SERVICE);

			try {
				JSONArray servicesData = inventoryData.optJSONArray(Integer.toString(InvObject.SERVICE));
				if(servicesData != null && servicesData.length() > 0) {
					int noOfServices = servicesData.length();
					SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to populate added service");
					// The array position is passed on as the row index to createInvRowByClassID.
					for(int i=0; i < noOfServices; i++) {
						try {
							JSONObject service = servicesData.getJSONObject(i);
							addServiceData(service, columnsList, i);
						}
						catch (NullPointerException e) {
							SyMLogger.error(logger, sourceClass, sourceMethod, "NullPointerException occurred while adding service details : ", e);
						}
					}
					SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed populating added service");
				} else {
					SyMLogger.debug(logger, sourceClass, sourceMethod, "Data absent for service from agent");
				}
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Service data merged to update DataObject"+isMerged);
			} catch (JSONException e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "JSONException occurred while populating service data : ", e);
				throw new SyMException(1001, e);
			} catch (Exception e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while populating service data : ", e);
				throw new SyMException(1001, e);
			}
		}

		/**
		 * Applies a diff object keyed by change type to the shared DataObjects: additions go to
		 * inventoryAddDO, while removals and updates look up stored rows in inventoryUpdateDO.
		 * Keys are handled in the order added, removed, updated, and a missing or empty key is
		 * skipped.
		 */
		private static void populateDiffServicesData(JSONObject inventoryData, DataObject servicesObject) throws SyMException {
			String sourceMethod = "populateDiffServiceData";
			boolean isMerged = false;
			ArrayList columnsList = InvDBUtil.getInstance().getInvTableColumnList(InvObject.SERVICE);

			try {
				JSONObject serviceData = inventoryData.optJSONObject(Integer.toString(InvObject.SERVICE));
				if(serviceData != null) {
                    int noOFServices = 0;
                    // "0" holds added, "1" removed and "2" updated services
                    if(serviceData.has("0")){
                    	JSONArray addedServices = serviceData.optJSONArray("0");
	                    if(addedServices != null && addedServices.length() > 0) {
	                        noOFServices = addedServices.length();
	                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to populate added services");
	                        for(int i=0; i < noOFServices; i++) {
	                            try {
	                                JSONObject service = addedServices.getJSONObject(i);
	                                addServiceData(service, columnsList, i);
	                            }
	                            catch (NullPointerException e) {
	                                SyMLogger.error(logger, sourceClass, sourceMethod, "NullPointerException occurred while adding service details : ", e);
	                            }
	                        }
	                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed populating added services");
	                    }
                	}
                	if(serviceData.has("1")){
                    	JSONArray removedServices = serviceData.optJSONArray("1");
                    	if(removedServices != null && removedServices.length() > 0) {
                        	noOFServices = removedServices.length();
                        	// Removals and updates search inventoryUpdateDO, so the stored rows
                        	// are merged once before the first of them. With 2 removed and 3
                        	// updated services, the merge runs here and is skipped at the updates
                        	// because isMerged is then true. Additions alone never merge.
                        	if(!isMerged) {
                           		InventoryDataPopulator.inventoryUpdateDO.merge(servicesObject);
                            	isMerged = true;
                        	}
                        	SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to populate removed services");
                        	for(int i=0; i < noOFServices; i++) {
                            	try {
                                	JSONObject service = removedServices.getJSONObject(i);
                                	deleteServiceData(service);
                            	}
                            	catch (NullPointerException e) {
                                	SyMLogger.error(logger, sourceClass, sourceMethod, "NullPointerException occurred while deleting services data : ", e);
                            	}
                        	}
                        	SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed removing services");
                    	}
                	}
                	if(serviceData.has("2")){
                    	JSONArray updatedServices = serviceData.optJSONArray("2");
                    	if(updatedServices != null  && updatedServices.length() > 0) {
	                        noOFServices = updatedServices.length();
	                        if(!isMerged) {
	                            InventoryDataPopulator.inventoryUpdateDO.merge(servicesObject);
	                            isMerged = true;
	                        }
	                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to populate updated services");
	                        for(int i=0; i < noOFServices; i++) {
	                            try {
	                                JSONObject software = updatedServices.getJSONObject(i);
	                                updateServiceData(software, columnsList, i);
	                            }
	                            catch (NullPointerException e) {
	                                SyMLogger.error(logger, sourceClass, sourceMethod, "NullPointerException occurred while updating service data : ", e);
	                            }
	                        }
	                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed populating updated services");
                    	}
                	}
				} else {
					SyMLogger.debug(logger, sourceClass, sourceMethod, "Data absent for share from agent");
				}
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Service data merged to update DataObject"+isMerged);
			} catch (JSONException e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "JSONException occurred while populating service data : ", e);
				throw new SyMException(1001, e);
			}  catch(DataAccessException e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while populating service data : ", e);
				throw new SyMException(1001, e);
			} catch (Exception e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while populating service data : ", e);
				throw new SyMException(1001, e);
			}
		}

		/**
		 * Creates the service row from JSON, pairs it with a new category 4 component row from
		 * createInvComponentRow and queues both in inventoryAddDO; a null input or a null row from
		 * either helper adds nothing and raises no error.
		 */
		private static void addServiceData(JSONObject serviceData, ArrayList columnsList, int index) throws SyMException {
			String sourceMethod = "addServiceData";
			try {
				if(serviceData != null) {
					
					Row serviceRow = InventoryDataHandler.createInvRowByClassID(serviceData, InvObject.SERVICE, columnsList, index);
					if(serviceRow != null) {
						SyMLogger.debug(logger, sourceClass, sourceMethod, "WMI parsed row for services : "+serviceRow);
						Row compRow = InventoryDataHandler.createInvComponentRow(new Integer(4));
						if(compRow != null) {
							// COMPONENT_ID and COMPUTER_ID come from the component row, so the
							// service row refers to it.
							serviceRow.set("COMPONENT_ID", compRow.get("COMPONENT_ID"));
							serviceRow.set("COMPUTER_ID", compRow.get("COMPUTER_ID"));
							InventoryDataPopulator.inventoryAddDO.addRow(compRow);
							InventoryDataPopulator.inventoryAddDO.addRow(serviceRow);
						}
					}
				}
			} catch (SyMException e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "SyMException occurred while populating service data : ", e);
				throw new SyMException(1001, e);
			} catch (Exception e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while populating service data : ", e);
				throw new SyMException(1001, e);
			}
		}
		
		/**
		 * Finds the stored service by NAME in inventoryUpdateDO, which the caller must have merged
		 * first; if no row matches, nothing happens.
		 */
		private static void deleteServiceData(JSONObject serviceData) throws SyMException {
			String sourceMethod = "deleteServiceData";
			try {
				if(serviceData != null) {
					
					String serviceName = InventoryDataHandler.getValueFromJSONObject(serviceData, InvObject.SERVICE_NAME);
					Criteria deleteCriteria = new Criteria(new Column("InvServices", "NAME"), serviceName, QueryConstants.EQUAL);
					Iterator iterator = InventoryDataPopulator.inventoryUpdateDO.getRows("InvServices", deleteCriteria);
					
					// Only the first row with that name is used.
					if(iterator != null && iterator.hasNext()) {
						Row serviceRow = (Row)iterator.next();
						if(serviceRow != null){
							deleteCriteria = new Criteria(new Column("InvComponent", "COMPONENT_ID"), serviceRow.get("COMPONENT_ID"), QueryConstants.EQUAL);
							// Only the InvComponent row with the service's COMPONENT_ID is deleted
							// here; no delete is issued for the InvServices row itself.
							InventoryDataPopulator.inventoryUpdateDO.deleteRows("InvComponent", deleteCriteria);
						}
					}
				}
			} catch(DataAccessException e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while deleting service data : ", e);
				throw new SyMException(1001, e);
			} catch (Exception e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while deleting service data : ", e);
				throw new SyMException(1001, e);
			}
		}

		/**
		 * Replaces the stored values of a service, found by NAME in the merged inventoryUpdateDO,
		 * with those built from the JSON. Only the first match is changed, and nothing happens if
		 * none is found or the new row is null.
		 */
		private static void updateServiceData(JSONObject serviceData, ArrayList columnsList, int index) throws SyMException {
			String sourceMethod = "updateServiceData";
			try {
				if(serviceData != null) {
					Row newServiceRow = InventoryDataHandler.createInvRowByClassID(serviceData, InvObject.SERVICE, columnsList, index);
					String serviceName = InventoryDataHandler.getValueFromJSONObject(serviceData, InvObject.SERVICE_NAME);
					Criteria deleteCriteria = new Criteria(new Column("InvServices", "NAME"), serviceName, QueryConstants.EQUAL);
					Iterator iterator = InventoryDataPopulator.inventoryUpdateDO.getRows("InvServices", deleteCriteria);
					
					if(iterator != null && iterator.hasNext()) {
						Row serviceRow = (Row)iterator.next();
						if(serviceRow != null && newServiceRow != null) {
							// The new row keeps the stored COMPONENT_ID so the existing component
							// link survives the copy, and COMPUTER_ID is set to the current
							// resource.
							newServiceRow.set("COMPONENT_ID",serviceRow.get("COMPONENT_ID"));
							newServiceRow.set("COMPUTER_ID",InventoryDataPopulator.resourceID);
							serviceRow.setAll(newServiceRow.getValues());
							// Records the changed row in the shared update DataObject.
							InventoryDataPopulator.inventoryUpdateDO.updateRow(serviceRow);
						}
					}
				}
			} catch(DataAccessException e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while updating service data : ", e);
				throw new SyMException(1001, e);
			} catch (Exception e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while updating service data : ", e);
				throw new SyMException(1001, e);
			}
		}
	}
