/*
 * Turns the InvAgentUSBDeviceEvents rows of a parsed agent DataObject into two maps per row, one
 * keyed by the InvUSBDeviceEvents columns and one by the InvUSBDeviceDetails columns, and hands
 * both to USBDataUtil.addOrUpdateEventDetail. populateUSBDetails first resolves the computer's
 * resource ID from its domain, computer name and customer, and stores it on the shared
 * ComputerDetails. convertUSBEventHash later reads it from there and puts it into every event map.
 * Each method catches and logs its own exceptions, so failures never reach the caller.
 */
package com.adventnet.sym.server.usb;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.webclient.usb.ComputerDetails;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class USBDataPopulator {
	Logger logger = Logger.getLogger("USBReportLogger");
	/**
	 * Created on the first call to getInstance and reused for every later call.
	 */
	private static USBDataPopulator stUSBDataPopulator;

	private USBDataPopulator() {
	}

	public static USBDataPopulator getInstance() {
		if (stUSBDataPopulator == null) {
			stUSBDataPopulator = new USBDataPopulator();
		}
		return stUSBDataPopulator;
	}

	/**
	 * Method to convert usb EventData Info Row to Map
	 * 
	 * @param objComputerDetails
	 * @param usbrow
	 * @param usbDeviceEventHash
	 */
	public void convertUSBEventHash(ComputerDetails objComputerDetails, Row usbrow, Map usbDeviceEventHash) {
		try {
			// This empty Row is built only to get the InvUSBDeviceEvents column names. Each column
			// except the four skipped ones is copied from the agent row under the same name.
			Row eventRow = new Row("InvUSBDeviceEvents");
			ArrayList colList = (ArrayList) eventRow.getColumns();
			logger.log(Level.FINE, "[convertUSBEventHash] : UsbDeviceEvent Details : " + usbDeviceEventHash);
			for (int a = 0; a < colList.size(); a++) {
				String col = String.valueOf(colList.get(a));
				if (!col.equalsIgnoreCase("RESOURCE_ID") && !col.equalsIgnoreCase("DEVICE_EVENT_DBUPDATED_TIME") && !col.equalsIgnoreCase("USB_DEVICE_ID") && !col.equalsIgnoreCase("UNIQUE_ID")) {
					usbDeviceEventHash.put(col, usbrow.get(col));
				}
			}
			// RESOURCE_ID and the update time come from the server rather than the agent row. The
			// resource ID is whatever populateUSBDetails stored on objComputerDetails before this
			// call.
			usbDeviceEventHash.put("RESOURCE_ID", objComputerDetails.lResourceId);
			usbDeviceEventHash.put("DEVICE_EVENT_DBUPDATED_TIME", System.currentTimeMillis());
			logger.log(Level.FINE, "[convertUSBEventHash] : UsbDeviceEvent Details :: " + usbDeviceEventHash);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "[convertUSBEventHash] : NumberFormatException : ", ex);
		}
	}
	
	/**
	 * Method to convert usb DeviceDetail Info Row to Map
	 * 
	 * @param usbrow
	 * @param usbDeviceDetails
	 */
	public void convertUSBDeviceDetails(Row usbrow, Map usbDeviceDetails) {
		try {
			Row eventRow = new Row("InvUSBDeviceDetails");
			ArrayList colList = (ArrayList) eventRow.getColumns();
			logger.log(Level.FINE, "[convertUSBDeviceDetails] : usbDevice Details : " + usbDeviceDetails);
			for (int a = 0; a < colList.size(); a++) {
				String col = String.valueOf(colList.get(a));
				// The two ID columns are left out. DEVICE_TYPE is then added from the agent row
				// under its own key.
				if (!col.equalsIgnoreCase("USB_DEVICE_ID") && !col.equalsIgnoreCase("DEVICE_TYPE_ID")) {
					usbDeviceDetails.put(col, usbrow.get(col));
				}
			}
			usbDeviceDetails.put("DEVICE_TYPE", usbrow.get("DEVICE_TYPE"));
			logger.log(Level.FINE, "[convertUSBDeviceDetails] : usbDevice Details : " + usbDeviceDetails);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "[convertUSBDeviceDetails] : NumberFormatException : ", ex);
		}
	}

	/**
	 * Method to convert a USB event row to event and device detail maps and store them
	 * 
	 * @param objComputerDetails
	 * @param usbRow
	 */
	public void convertAndAddRow(ComputerDetails objComputerDetails, Row usbRow) {
		// The two converters each catch their own exceptions, so a map that was only partly filled
		// can still be passed to addOrUpdateEventDetail.
		try {
			Map usbDeviceEventMap = new HashMap();
			Map usbDeviceDetailsMap = new HashMap();
			convertUSBEventHash(objComputerDetails, usbRow, usbDeviceEventMap);
			convertUSBDeviceDetails(usbRow, usbDeviceDetailsMap);
			USBDataUtil.getInstance().addOrUpdateEventDetail(usbDeviceEventMap, usbDeviceDetailsMap);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "[convertAndAddRow] : NumberFormatException : ", ex);
		}
	}

	/**
	 * Method to convert InvAgentUSBDeviceEvents rows of the Do and add them to the USB device detail and event tables
	 * 
	 * @param usbXMLDo
	 * @param objComputerDetails
	 */
	public synchronized void populateUSBDetails(DataObject usbXMLDo, ComputerDetails objComputerDetails) {

		try {
			if (usbXMLDo != null && !usbXMLDo.isEmpty()) {
				// The resource ID is looked up once per DataObject and reused for every row.
				// Because the method is synchronized on the shared instance, one DataObject is
				// processed at a time.
				objComputerDetails.lResourceId = SoMUtil.getInstance().getResourceIDForComputer(objComputerDetails.strDomainName, objComputerDetails.strComputerName, objComputerDetails.lCustomerId);
				logger.log(Level.INFO, "[populateUSBDetails] :lResourceId : " + objComputerDetails.lResourceId);
				logger.log(Level.INFO, "[populateUSBDetails] :ComputerName: " + objComputerDetails.strComputerName);
				logger.log(Level.INFO, "[populateUSBDetails] :DomainName  : " + objComputerDetails.strDomainName);
				logger.log(Level.INFO, "[populateUSBDetails] :lCustomenrId: " + objComputerDetails.lCustomerId);
				Iterator doIter = usbXMLDo.getRows("InvAgentUSBDeviceEvents");
				// A failing row is caught inside convertAndAddRow, so the remaining rows are still
				// converted and stored.
				while (doIter.hasNext()) {
					convertAndAddRow(objComputerDetails, (Row) doIter.next());
				}
			}else{
				logger.log(Level.WARNING, "Dataobject is empty");
			}
		} catch (SyMException symEx) {
			logger.log(Level.SEVERE, "[populateUSBDetails] : NumberFormatException : ", symEx);
		} catch (DataAccessException dataEx) {
			logger.log(Level.SEVERE, "[populateUSBDetails] : NumberFormatException : ", dataEx);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "[populateUSBDetails] : NumberFormatException : ", ex);
		}
	}
}
