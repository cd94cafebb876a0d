/*
 * Turns device-lifecycle events into updates of the billing history. Each callback takes resource
 * IDs from the SoMEvent array, and for add and move also the branch office name. It packs them
 * into a Properties object under the keys ComputerManagedDetailsHandler reads, then calls
 * generateBillingHistoryJson with the matching action, but only when ServicePlanManagementHandler
 * reports an associated customer. computersDeleted and computersNotManaged send all IDs in one
 * delete call, while the other callbacks make one call per event. Exceptions thrown inside each
 * callback's try block are logged rather than rethrown.
 */
package com.adventnet.sym.server.admin.billing;

import com.adventnet.sym.server.admin.AbstractSoMListenerImpl;
import com.me.devicemanagement.framework.server.admin.SoMEvent;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BillingSoMListenerImpl extends AbstractSoMListenerImpl {
	
	private static Logger logger = Logger.getLogger(BillingSoMListenerImpl.class.getName());
	
	/**
	 * Gathers the IDs of every event into one list and records a single delete for the whole
	 * batch; an empty array only logs a warning.
	 */
	@Override
	public void computersDeleted(SoMEvent soMEvent[]){
		try{
			ArrayList<Long> deleteList = new ArrayList<>();
			int arraySize = soMEvent.length;
			if(arraySize > 0) {
				for (int i = 0; i < arraySize; i++){
					SoMEvent somEvt = soMEvent[i];	
					deleteList.add(somEvt.resourceID);
				}
				logger.log(Level.INFO,"BillingSoMListener - computersDeleted : " + deleteList.toString());
				Properties properties = new Properties();
				// The DELETE case of generateBillingHistoryJson casts this value to Object[], so
				// the IDs must go in as an array, not as the list or a single Long.
				properties.put("RESOURCE_ID",deleteList.toArray());
				ServicePlanManagementHandler servicePlanManagementHandler = new ServicePlanManagementHandler();
				ComputerManagedDetailsHandler computerManagedDetailsHandler = new ComputerManagedDetailsHandler();
				// Without an associated customer nothing is recorded, although the IDs were
				// already logged above.
				if(servicePlanManagementHandler.hasCustomerAssociated()) {
					computerManagedDetailsHandler.generateBillingHistoryJson(ComputerManagedDetailsHandler.DELETE, properties);
				}
			}
			else{
				logger.log(Level.WARNING,"BillingSoMListener - computersDeleted : SoMEvent is empty...");
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING,"BillingSoMListenerImpl - computersDeleted : ", e);
		}
	}
	
	/**
	 * Records a branch-office change for each event separately, one MOVE call per resource.
	 */
	@Override
	public void computerAgentMoved(SoMEvent soMEvent[]){
		try {
			int arraySize = soMEvent.length;
			if(arraySize > 0) {
				for (int i = 0; i < arraySize; i++){
					SoMEvent somEvt = soMEvent[i];
					Long resourceId = somEvt.resourceID;
					Properties prop = somEvt.resourceProperties;
					logger.log(Level.INFO, "BillingSoMListener - computerAgentMoved : " + resourceId);
					Properties properties = new Properties();
					properties.put("RESOURCE_ID",resourceId);
					// The event's BRANCH_OFFICE_NAME is stored under REMOTE_OFFICE_NAME, the key
					// the handler's MOVE and ADD cases read. Properties is a Hashtable and rejects
					// null values, so an event without this property throws here, and the catch
					// then ends the loop for any remaining events.
					properties.put("REMOTE_OFFICE_NAME",prop.getProperty("BRANCH_OFFICE_NAME"));
					ServicePlanManagementHandler servicePlanManagementHandler = new ServicePlanManagementHandler();
					ComputerManagedDetailsHandler computerManagedDetailsHandler = new ComputerManagedDetailsHandler();
					if(servicePlanManagementHandler.hasCustomerAssociated()) {
						computerManagedDetailsHandler.generateBillingHistoryJson(ComputerManagedDetailsHandler.MOVE, properties);
					}
				}
			}
			else{
				logger.log(Level.WARNING,"BillingSoMListener - computerAgentMoved : SoMEvent is empty...");
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING,"BillingSoMListenerImpl - computerAgentMoved : ", e);
		}
	}
	
	/**
	 * For each event, hands the new resource ID and the ID it duplicates to the DUPLICATE action.
	 */
	@Override
	public void computerDuplicated(SoMEvent soMEvent[]) {
		try {
			int arraySize = soMEvent.length;
			if(arraySize > 0) {
				for (int i = 0; i < arraySize; i++) {
					SoMEvent somEvt = soMEvent[i];
					Long resourceId = somEvt.resourceID;
					Properties prop = somEvt.resourceProperties;
					// DuplicatedId must be a String holding a decimal number. Another type fails
					// the cast, and a missing or unparsable value throws NumberFormatException;
					// either one ends the loop in the catch below.
					Long oldResourceID = Long.parseLong((String) prop.get("DuplicatedId"));
					Properties properties = new Properties();
					properties.put("RESOURCE_ID", resourceId);
					properties.put("OLD_RESOURCE_ID", oldResourceID);
					ServicePlanManagementHandler servicePlanManagementHandler = new ServicePlanManagementHandler();
					ComputerManagedDetailsHandler computerManagedDetailsHandler = new ComputerManagedDetailsHandler();
					if(servicePlanManagementHandler.hasCustomerAssociated()) {
						computerManagedDetailsHandler.generateBillingHistoryJson(ComputerManagedDetailsHandler.DUPLICATE, properties);
					}
					// Logged whether or not a customer is associated, so this line does not show
					// that the table changed.
					logger.log(Level.INFO,"BillingSoMListener - computerDuplicated - Old resource " + oldResourceID + " is updated with new resource id " + resourceId);
				}
			} else {
				logger.logp(Level.WARNING,BillingSoMListenerImpl.class.getName(),"computerDuplicated","SoMEvent is empty...");
			}
		} catch (Exception e) {
			logger.logp(Level.WARNING,BillingSoMListenerImpl.class.getName(),"computerDuplicated","BillingSoMListenerImpl - computerDuplicated : ", e);
		}
	}
	
	/**
	 * Same batching as computersDeleted: resources that stop being managed close their open
	 * billing periods through the DELETE action.
	 */
	@Override
	public void computersNotManaged(SoMEvent soMEvent[]){
		ArrayList<Long> deleteList = new ArrayList<>();
		int arraySize = soMEvent.length;
		try {
			if(arraySize > 0) {
				for (int i = 0; i < arraySize; i++){
					SoMEvent somEvt = soMEvent[i];
					Long computerResId = somEvt.resourceID;
					deleteList.add(computerResId);
				}
				logger.log(Level.INFO, "BillingSoMListener - computersNotManaged : "+ deleteList.toString());
				Properties properties = new Properties();
				properties.put("RESOURCE_ID", deleteList.toArray());
				ServicePlanManagementHandler servicePlanManagementHandler = new ServicePlanManagementHandler();
				ComputerManagedDetailsHandler computerManagedDetailsHandler = new ComputerManagedDetailsHandler();
				if(servicePlanManagementHandler.hasCustomerAssociated()) {
					computerManagedDetailsHandler.generateBillingHistoryJson(ComputerManagedDetailsHandler.DELETE, properties);
				}
			} else {
				logger.logp(Level.WARNING,BillingSoMListenerImpl.class.getName(),"computersNotManaged","SoMEvent is empty...");
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE,"BillingSoMListenerImpl - computersNotManaged : ",ex);
		}
	}
		
	/**
	 * Opens a billing period per event with ADD, and the handler stamps it with the current time.
	 * Unlike the other callbacks, an empty array is ignored without a warning.
	 */
	@Override
	public void computersManaged(SoMEvent soMEvent[]){
		int arraySize = soMEvent.length;
		try {
			if(arraySize > 0) {
				for (int i = 0; i < arraySize; i++) {
					SoMEvent soMEvent1 = soMEvent[i];
					Properties props = soMEvent1.resourceProperties;
					Properties properties = new Properties();
					properties.put("RESOURCE_ID",soMEvent1.resourceID);
					properties.put("REMOTE_OFFICE_NAME",props.getProperty("BRANCH_OFFICE_NAME"));
					logger.log(Level.INFO, "BillingSoMListener - computersManaged : " + soMEvent1.resourceID);
					ServicePlanManagementHandler servicePlanManagementHandler = new ServicePlanManagementHandler();
					ComputerManagedDetailsHandler computerManagedDetailsHandler = new ComputerManagedDetailsHandler();
					if(servicePlanManagementHandler.hasCustomerAssociated()) {
						computerManagedDetailsHandler.generateBillingHistoryJson(ComputerManagedDetailsHandler.ADD, properties);
					}
				}
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE,"BillingSoMListenerImpl - computersManaged : ",ex);
		}
	}
	
	@Override
	public void computersAgentStatusChanged(SoMEvent soMEvent[]) {
		int arraySize = soMEvent.length;
		try {
			if(arraySize > 0) {
				for (int i = 0; i < arraySize; i++) {
					SoMEvent soMEvent1 = soMEvent[i];
					// A one-element list is built so the delete branch below can pass an array, as
					// the DELETE case requires; the add branch passes the plain Long instead.
					ArrayList<Long> resourceList = new ArrayList<>();
					resourceList.add(soMEvent1.resourceID);
					Properties props = soMEvent1.resourceProperties;
					Properties properties = new Properties();
					ServicePlanManagementHandler servicePlanManagementHandler = new ServicePlanManagementHandler();
					ComputerManagedDetailsHandler computerManagedDetailsHandler = new ComputerManagedDetailsHandler();
					// Events without INSTALLATION_STATUS are skipped without logging. The value
					// may be any object whose toString parses as an int.
					if(props.containsKey("INSTALLATION_STATUS")){
						int status = Integer.valueOf((props.get("INSTALLATION_STATUS").toString()));
						logger.log(Level.INFO,"BillingSoMListener - computersAgentStatusChanged - Billing agent status changed to : "+status+" for resource : "+ resourceList.toString());
						// Status 22 takes the add path and 23 the delete path; any other status is
						// only logged. For example, status 22 for resource 7 calls ADD with
						// RESOURCE_ID 7 and that event's branch name.
						if (status == 22) {
							properties.put("RESOURCE_ID",soMEvent1.resourceID);
							properties.put("REMOTE_OFFICE_NAME",props.getProperty("BRANCH_OFFICE_NAME"));
							if(servicePlanManagementHandler.hasCustomerAssociated()) {
								computerManagedDetailsHandler.generateBillingHistoryJson(ComputerManagedDetailsHandler.ADD, properties);
							}
						} else if (status == 23) {
							properties.put("RESOURCE_ID",resourceList.toArray());
							if(servicePlanManagementHandler.hasCustomerAssociated()) {
								computerManagedDetailsHandler.generateBillingHistoryJson(ComputerManagedDetailsHandler.DELETE, properties);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE,"BillingSoMListenerImpl - computersAgentStatusChanged : ",ex);
		}
	}
	
}
