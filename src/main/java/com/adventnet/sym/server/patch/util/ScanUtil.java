/*
 * Builds the scan data for MS patches and service packs as one DataObject by collecting results
 * from EPMScanUtil lookups and merging them. For patches, the flow runs the dependency, affected
 * and file/registry checks. It then runs the patch-detail checks in getMSPatchScanDetailDO and
 * then getMSSoftwareCheckDO, which decrypts software-check paths and adds mirror rows. Finally it
 * rewrites the ISwitch values. At each merge step the first non-null result becomes the base and
 * later results merge into it. Four private helpers copy table-model records into detail rows,
 * updating rows already present and adding the others.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.patch.epm.EPMScanUtil;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScanUtil {
	/**
	 * Each instance gets its own reference to the shared logger named PatchManagementLogger.
	 */
	private Logger logger = Logger.getLogger("PatchManagementLogger");
	
	/**
	 * Returns null when every lookup yields null. Any exception inside the try is printed, and the
	 * method returns whatever it built up to that point, so a caller can receive a partial result
	 * instead of an exception.
	 */
	public DataObject getMSPatchInventoryCheckDO(List patchArrayList) throws DataAccessException {
		
		DataObject dataObject			=		null;
		DataObject tempDataObject		=		null;
		Persistence persistence			=		SyMUtil.getPersistence();
		dataObject						=		persistence.constructDataObject();
		EPMScanUtil epmScanUtil			=		new EPMScanUtil();
		Row mspatchrow					=		null;
		Iterator iterator				=		null;
		String iswitch					=		null;
		try {
			logger.log(Level.FINE,"DataObject for getMSPatchInventoryCheckDO() : ");
			// Replaces the empty object built above; the dependency result is the first candidate
			// base.
			dataObject = epmScanUtil.getMSPatchDependencyDO(patchArrayList);
			logger.log(Level.FINE,"getMSPatchInventoryCheckDO : dataObject "+dataObject);
			tempDataObject = epmScanUtil.getMSPatchAffectedDO(patchArrayList);
			// Merge rule: if both are present, temp merges into the base; if the base is null,
			// temp becomes the base; if temp is null, the base is kept as it is, even when it is
			// null.
			if(dataObject != null && tempDataObject != null){
		    	logger.log(Level.FINE,tempDataObject.toString());
		    	dataObject.merge(tempDataObject);
			} else if(dataObject == null && tempDataObject != null){
				logger.log(Level.FINE,tempDataObject.toString());
		    	dataObject = tempDataObject;
		    }
			logger.log(Level.FINE,"getMSPatchInventoryCheckDO : dataObject "+dataObject);
		    // The same rule applies to the file and registry check result.
		    tempDataObject = epmScanUtil.getMSPatchFileRegCheckDO(patchArrayList);
		    if(dataObject != null && tempDataObject != null){
		    	logger.log(Level.FINE,tempDataObject.toString());
		        dataObject.merge(tempDataObject);
		    } else if(dataObject == null && tempDataObject != null){
		    	logger.log(Level.FINE,tempDataObject.toString());
		        dataObject = tempDataObject;
		    }
		    // Superseded patches are kept on this path; the flag reaches every
		    // getPatchCheckDataObject and getPatchAffAndDepDO call.
		    boolean discardSupercededPatches = false;
		    logger.log(Level.FINE,"getMSPatchInventoryCheckDO : dataObject "+dataObject);
		    dataObject = getMSPatchScanDetailDO(patchArrayList,dataObject,discardSupercededPatches);
		    logger.log(Level.FINE,"getMSPatchInventoryCheckDO : dataObject "+dataObject);
		    // Runs after all merges, so the MSSoftwareCheck rows from every source get decrypted
		    // paths and mirror rows.
		    dataObject = this.getMSSoftwareCheckDO(dataObject);
		    logger.log(Level.FINE,"getMSPatchInventoryCheckDO : dataObject "+dataObject);
		    // Colons in ISwitch VALUE values become semicolons; for example "a:b" is stored as
		    // "a;b". Rows with a null VALUE are left as they are.
		    if(dataObject != null){
		    	iterator = dataObject.getRows("ISwitch");
		    	while(iterator.hasNext()){
		    		mspatchrow = (Row)iterator.next();
		    		iswitch = (String)mspatchrow.get("VALUE");
		    		if(iswitch != null){
		    			iswitch = iswitch.replaceAll(":",";");
		    			mspatchrow.set("VALUE",iswitch);
		    			// Writes the changed row back into the DataObject.
		    			dataObject.updateRow(mspatchrow);
		    		}
		    	}
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataObject;
	}
	
	/**
	 * Unlike the patch path, exceptions from the lookup or the software check propagate to the
	 * caller. A null lookup result comes back as null, because getMSSoftwareCheckDO returns null
	 * input unchanged.
	 */
	public DataObject getMSServicePackInventoryCheckDO(Integer productID) throws DataAccessException {
		
		DataObject dataObject			=		null;
		EPMScanUtil epmScanUtil			=		null;
		epmScanUtil = new EPMScanUtil();
		dataObject = epmScanUtil.getMSServicePackCheckDO(productID);
	    dataObject = this.getMSSoftwareCheckDO(dataObject);
		return dataObject;
	}	
	
	
	/**
	 * Delegates with a Properties object that sets both RESOURCE_ID and taskId to Long 1.
	 */
	public DataObject getMSPatchScanDetailDO(List patchArrayList, DataObject dataObject,boolean discardSupercededPatches){
		Properties deviceInfoProp = new Properties();
		deviceInfoProp.put("RESOURCE_ID", new Long(1));
		deviceInfoProp.put("taskId", new Long(1));
		return getMSPatchScanDetailDO(patchArrayList,dataObject,deviceInfoProp,discardSupercededPatches);
	}
	
	/**
	 * Runs the detection, dependency and affected/dependency lookups, then folds their results
	 * into dataObject in that order. Any exception is logged at SEVERE, and dataObject is returned
	 * holding whatever was merged before the failure.
	 */
	private DataObject getMSPatchScanDetailDO(List patchArrayList, DataObject dataObject, Properties deviceInfoProp, boolean discardSupercededPatches){
		TableNavigatorModel fileDetailTM		=		null;
		TableNavigatorModel regKeyDetailTM		=		null;
		TableNavigatorModel pmFileDetailTM		=		null;
		TableNavigatorModel pmRegKeyDetailTM	=		null;
		
		DataObject patchDetection				=		null;
		DataObject patchApplicableCheck			=		null;
		DataObject patchAffAndDepCheck			=		null;
		EPMScanUtil epmScanUtil					=		new EPMScanUtil();
		logger.log(Level.FINE,"Inside Method getMSPatchScanDetailDO ");
		// Language ids 0 and 1 are passed to every lookup as one two-element array.
		Integer[] langId = new Integer[2];
		langId[0] = 0;
		langId[1] = 1;
		// A null or empty patch list skips all lookups and returns the passed object unchanged.
		// When the list is not empty and dataObject is null, the first non-empty result becomes
		// the base and later ones merge into it.
		if(patchArrayList != null && patchArrayList.size() > 0){
			try{
				patchDetection = epmScanUtil.getPatchCheckDataObject(null, null, patchArrayList, langId, discardSupercededPatches, "PatchDetectionCheck");
				patchApplicableCheck = epmScanUtil.getPatchCheckDataObject(null, null, patchArrayList, langId, discardSupercededPatches, "PatchDependencyCheck");
				patchAffAndDepCheck = epmScanUtil.getPatchAffAndDepDO(null, null, patchArrayList, langId, discardSupercededPatches);
				
				
				// Empty results are skipped, so an empty object never becomes the base. Example:
				// with dataObject null, an empty detection result and a non-empty dependency
				// result, the dependency result becomes the base and the third result merges into
				// it.
				for(DataObject result : new DataObject[]{patchDetection, patchApplicableCheck, patchAffAndDepCheck}) {
					if(result != null && !result.isEmpty()) {
						if(dataObject == null) {
							dataObject = result;
						} else {
							dataObject.merge(result);
						}
					}
				}
			}catch (Exception dae) {
				logger.log(Level.SEVERE, "Unable to get the MSPatchScanDetailDO", dae);
			}
		}
	    return dataObject;
	}
	
	/**
	 * Copies every record of tableModel into a FileCheckDetail row tagged with taskId and
	 * RESOURCE_ID from deviceInfoProp. It then updates a matching row in msCheckDetailDO or adds a
	 * new one. A DataAccessException ends the loop and is printed; rows already written stay.
	 */
	private void updateWithFileCheckDetails(DataObject msCheckDetailDO, TableNavigatorModel tableModel, Properties deviceInfoProp){
		try{
			Row fileCheckDetailRow			=		null;
			int colCount					=		0;
			String colName					=		null;
			long rowCount					=		tableModel.getTotalRecordsCount();
			// Loads records 1 to rowCount into the model before they are read by 0-based row index
			// below. With a count of zero this is skipped and the loop does nothing.
			if(rowCount > 0){
				tableModel.showRange(1, rowCount);
			}
			colCount = tableModel.getColumnCount();
			for(int row = 0; row < rowCount; row++) {
				fileCheckDetailRow = new Row("FileCheckDetail");
				fileCheckDetailRow.set("TASK_ID",deviceInfoProp.get("taskId"));
				fileCheckDetailRow.set("RESOURCE_ID",deviceInfoProp.get("RESOURCE_ID"));
				for (int col = 0; col < colCount; col++) {
					colName = tableModel.getColumnName(col);
					// Columns outside this list are ignored, so extra model columns never reach
					// the row.
					if(colName.equals("FILECHANGEID") || colName.equals("NAME") || colName.equals("PATH") || colName.equals("FILEDATE") || colName.equals("VERSION") || colName.equals("CHECKSUM") || colName.equals("PATCHID")){
						fileCheckDetailRow.set(colName,tableModel.getValueAt(row,col));
					}
				}
				// A record already present is updated, so repeated records do not produce
				// duplicate rows.
				if(msCheckDetailDO.findRow(fileCheckDetailRow) != null){
					msCheckDetailDO.updateRow(fileCheckDetailRow);
				}else{
					msCheckDetailDO.addRow(fileCheckDetailRow);
				}
			}
			
		}catch(DataAccessException dae){
			dae.printStackTrace();
		}
	}
	
	
	/**
	 * Follows the same flow as the file helper, but builds RegkeyCheckDetail rows.
	 */
	private void updateWithRegKeyCheckDetails(DataObject msCheckDetailDO, TableNavigatorModel tableModel, Properties deviceInfoProp){
		try{
			Row regkeyCheckDetailRow		=		null;
			int colCount					=		0;
			String colName					=		null;
			long rowCount					=		tableModel.getTotalRecordsCount();
			if(rowCount > 0){
				tableModel.showRange(1, rowCount);
			}
			colCount = tableModel.getColumnCount();
			for(int row = 0; row < rowCount; row++) {
				regkeyCheckDetailRow = new Row("RegkeyCheckDetail");
				regkeyCheckDetailRow.set("TASK_ID",deviceInfoProp.get("taskId"));
				regkeyCheckDetailRow.set("RESOURCE_ID",deviceInfoProp.get("RESOURCE_ID"));
				for (int col = 0; col < colCount; col++) { 
					colName = tableModel.getColumnName(col);
					if(colName.equals("REGCHANGEID") || colName.equals("PATH") || colName.equals("PATCHID")){
						regkeyCheckDetailRow.set(colName,tableModel.getValueAt(row,col));
					}
					// The model's NAME column is stored as VALUENAME, and REGCHANGEVALUE is stored
					// as DATA.
					if(colName.equals("NAME")){
						regkeyCheckDetailRow.set("VALUENAME",tableModel.getValueAt(row,col));
					}
					if(colName.equals("REGCHANGEVALUE")){
						regkeyCheckDetailRow.set("DATA",tableModel.getValueAt(row,col));
					}
				}
				if(msCheckDetailDO.findRow(regkeyCheckDetailRow) != null){
					msCheckDetailDO.updateRow(regkeyCheckDetailRow);
				}else{
					msCheckDetailDO.addRow(regkeyCheckDetailRow);
				}
			}
			
		}catch(DataAccessException dae){
			dae.printStackTrace();
		}
	}
	
	
	/**
	 * Follows the same flow for PMFileCheckDetail rows, except that the model's FILEPATH is split
	 * into PATH and NAME.
	 */
	private void updateWithPMFileCheckDetails(DataObject msCheckDetailDO, TableNavigatorModel tableModel, Properties deviceInfoProp){
		try{
			Row pmFileCheckDetailRow		=		null;
			int colCount					=		0;
			String colName					=		null;
			long rowCount					=		tableModel.getTotalRecordsCount();
			
			if(rowCount > 0){
				tableModel.showRange(1, rowCount);
			}
			colCount = tableModel.getColumnCount();
			for(int row = 0; row < rowCount; row++) {
				pmFileCheckDetailRow = new Row("PMFileCheckDetail");
				pmFileCheckDetailRow.set("TASK_ID",deviceInfoProp.get("taskId"));
				pmFileCheckDetailRow.set("RESOURCE_ID",deviceInfoProp.get("RESOURCE_ID"));
				
				for (int col = 0; col < colCount; col++) {
					colName = tableModel.getColumnName(col);
					if(colName.equals("PMFILECHANGEID") || colName.equals("FILEDATE")  || colName.equals("VERSION") || colName.equals("CHECKSUM") || colName.equals("PATCHID")){
						pmFileCheckDetailRow.set(colName,tableModel.getValueAt(row,col));
					} else if(colName.equals("FILEPATH")){
						// split the full file path into directory and file name
						String filePath = (String)tableModel.getValueAt(row,col);
						// Splits at the last backslash: C:\dir\a.dll gives PATH C:\dir and NAME
						// a.dll. A path with no backslash leaves PATH empty and keeps the whole
						// path as NAME. A null FILEPATH throws NullPointerException, which the
						// DataAccessException handler does not catch.
						int lastIndex = filePath.lastIndexOf("\\");
						String path = "";
						String name = "";
						if(lastIndex < 0){
							path = "";
							name = filePath;
						}else {
							path = filePath.substring(0,lastIndex);
							name = filePath.substring(lastIndex+1);
						}
						pmFileCheckDetailRow.set("PATH",path);
						pmFileCheckDetailRow.set("NAME",name);
					}
				}
				
				if(msCheckDetailDO.findRow(pmFileCheckDetailRow) != null){
					msCheckDetailDO.updateRow(pmFileCheckDetailRow);
				}else{
					msCheckDetailDO.addRow(pmFileCheckDetailRow);
				}
			}
			
		}catch(DataAccessException dae){
			dae.printStackTrace();
		}
	}
	
	/**
	 * Unlike the other three helpers this one is static; it builds PMRegkeyCheckDetail rows,
	 * copies VALUENAME by name and stores REGCHANGEVALUE as DATA.
	 */
	private static void updateWithPMRegKeyCheckDetails(DataObject msCheckDetailDO, TableNavigatorModel tableModel, Properties deviceInfoProp){
		try{
			Row regkeyCheckDetailRow		=		null;
			int colCount					=		0;
			String colName					=		null;
			long rowCount					=		tableModel.getTotalRecordsCount();
			
			if(rowCount > 0){
				tableModel.showRange(1, rowCount);
			}
			colCount = tableModel.getColumnCount();
			for(int row = 0; row < rowCount; row++) {
				regkeyCheckDetailRow = new Row("PMRegkeyCheckDetail");
				regkeyCheckDetailRow.set("TASK_ID",deviceInfoProp.get("taskId"));
				regkeyCheckDetailRow.set("RESOURCE_ID",deviceInfoProp.get("RESOURCE_ID"));
				for (int col = 0; col < colCount; col++) {
					colName = tableModel.getColumnName(col);
					if(colName.equals("PMREGCHANGEID") || colName.equals("PATH") || colName.equals("PATCHID") || colName.equals("VALUENAME")){
						regkeyCheckDetailRow.set(colName,tableModel.getValueAt(row,col));
					}
					if(colName.equals("REGCHANGEVALUE")){
						regkeyCheckDetailRow.set("DATA",tableModel.getValueAt(row,col));
					}
				}
				if(msCheckDetailDO.findRow(regkeyCheckDetailRow) != null){
					msCheckDetailDO.updateRow(regkeyCheckDetailRow);
				}else{
					msCheckDetailDO.addRow(regkeyCheckDetailRow);
				}
			}
			
		}catch(DataAccessException dae){
			dae.printStackTrace();
		}
	}
	
	/**
	 * Decrypts the PATH of every MSSoftwareCheck row and adds a DupMSSoftwareCheck copy of each row with the decrypted path.
	 * @param dataObject
	 * @return  dataObject
	 * @throws DataAccessException
	 */
	
	public DataObject getMSSoftwareCheckDO(DataObject dataObject) throws DataAccessException {
	
		// Null input is returned as null.
		if(dataObject != null){
			Iterator itr = dataObject.getRows("MSSoftwareCheck");
			String decodedPath = null;
			while(itr.hasNext()){
				Row row = (Row)itr.next();
				String path = (String) row.get("PATH");
				decodedPath = null;
				try {
					// If decryption throws, the exception is printed and PATH becomes null in both
					// the row and its mirror.
					decodedPath = CryptUtil.decryptString(path,"scheck");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				row.set("PATH",decodedPath);
				// The mirror takes its values from getOriginalValues and then gets the decrypted
				// PATH, so both rows hold the same PATH.
				List mirrorList = row.getOriginalValues();
				Row mirrorRow = new Row("DupMSSoftwareCheck");
				mirrorRow.setAll(mirrorList);
				mirrorRow.set("PATH",decodedPath);
				// Each source row is updated in place, and one DupMSSoftwareCheck row is added for
				// every MSSoftwareCheck row.
				dataObject.updateRow(row);
				dataObject.addRow(mirrorRow);
			}
		}		
		return dataObject;
	}

}
