package com.adventnet.sym.server.swpackage;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.jreport.ConfigReportUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SWPackageHandler implements SDConstants {

    private static Logger out = Logger.getLogger("SWDeploymentLogger");
    private static Logger swdistributelog = Logger.getLogger("SWDistributionLogger");


    public LinkedHashMap getPrePostDetailsMap(Long packageID, int deployType) {
    	LinkedHashMap masterMap = new LinkedHashMap();
        try {
            JSONArray array = getPrePostArray(packageID, deployType);
            
            
            // Each element of the pre/post array yields one "Row_i" entry holding a one-map list;
            // i keeps the keys unique and the LinkedHashMap keeps them in array order.
            for(int i = 0; i < array.length(); i++) {
            	ArrayList childList = new ArrayList();
            	LinkedHashMap map = new LinkedHashMap();
            	String activity = "";
            	String details = "";
                JSONObject jObject = array.getJSONObject(i);
                Integer configType = jObject.getInt("config_name");
                swdistributelog.log(Level.FINE, "Getting PrePost Details Map : Filter Type", configType);
            
            // pre/post filter conditions
            if(configType == 501) {
            		String actionType = jObject.getString("action_type");
            		if(actionType.equals("software_filter")) {
            			map.put("Activity", I18N.getMsg("dc.sd.check_software")); //NO I18N
                        // Builds "name& ( Version<op>ver ) exists" text; getComparatorStr throws
                        // NumberFormatException if sw_version_comp is not an integer string, which
                        // ends the whole loop.
                        String condition = jObject.getString("sw_name")+"& ( " + I18N.getMsg("dc.common.VERSION") + getComparatorStr(jObject.getString("sw_version_comp"))+jObject.getString("sw_version") + " ) "+I18N.getMsg("dc.sd.pkgSummary.prepost_exists"); 
                        map.put("Details",condition); 
            		
                        getActionDetails(jObject, deployType);
            		}
            		else if(actionType.equals("registry_exits_filter")) {
            			map.put("Activity", I18N.getMsg("dc.sd.check_registry_key")); //NO I18N
            			String condition =  I18N.getMsg("desktopcentral.config.registry.addConfig.Header_Key")+" : "+jObject.getString("header_key") +" \n "+ I18N.getMsg("dc.sd.sub_key") +" : "+jObject.getString("sub_key") + " \n "+ I18N.getMsg("dc.conf.regconf.val_name") +" : "+jObject.getString("value_name"); 
            			map.put("Details",condition);
            			
            			getActionDetails(jObject, deployType);
            		}
            		else if(actionType.equals("registry_check_filter")) {
                        map.put("Activity", I18N.getMsg("dc.sd.check_registry_value")); //NO I18N
                        String condition = I18N.getMsg("desktopcentral.config.registry.addConfig.Header_Key")+" : "+jObject.getString("header_key") +" \n "+ I18N.getMsg("dc.sd.sub_key") +" : "+jObject.getString("sub_key") + " \n" + I18N.getMsg("dc.conf.regconf.val_name") +" : "+jObject.getString("value_name");
                        condition = condition +" \n "+ I18N.getMsg("dc.conf.regconf.data_type") + " : " +getRegistryDataType(jObject.getInt("data_type")) + " \n " + I18N.getMsg("dc.sd.comparator") +" : "+getComparatorStr(jObject.getString("comparator")) + " \n"+  I18N.getMsg("dc.sd.pkgSummary.prepost_regvalue_comp") +" : "+jObject.getString("reg_value_to_compare");
                        map.put("Details",condition);
                        getActionDetails(jObject, deployType);
            		}
            		else if(actionType.equals("ff_filter")) {
            			map.put("Activity", I18N.getMsg("dc.sd.check_file")); //NO I18N
            			String condition =  jObject.getString("ff_path")+ " " + I18N.getMsg("dc.sd.pkgSummary.prepost_exists");        //No I18N
            			map.put("Details",condition);
            			
            			getActionDetails(jObject, deployType);
            		}
            		else if(actionType.equals("diskspace_check_filter")) {
            			// The drive letter is passed as a message argument, so the Activity itself
            			// carries the drive and Details only carries the size in MB.
            			String condition = I18N.getMsg("dc.sd.pkgSummary.prepost_reqmin_space",new Object[] {jObject.getString("disk_letter")});
            			map.put("Activity", condition);
            			condition =  jObject.getString("required_space") + " MB";        //No I18N
            			map.put("Details",condition);
            		}
            		else if(actionType.equals("kill_process_config")){
            			String condition =  I18N.getMsg("manage on-going process"); //NO I18N
            			map.put("Activity",condition);
            			String action="";
            			Integer targetAction = jObject.getInt("killprocess_action");
            			String processname = jObject.getString("process_name");
            			// A killprocess_action of 1 means wait for the process; every other value
            			// is shown as kill.
            			if(targetAction == 1){
            			    action=I18N.getMsg("dc.sd.addpackage.process_wait", new Object[]{processname}); //NO I18N
            			}else{
            			    action=I18N.getMsg("dc.sd.addpackage.process_kill", new Object[]{processname}); //NO I18N
            			}
            			map.put("Details", action);
            		    getActionDetails(jObject, deployType);
            		}
            		else if(actionType.equals("uninstall_software_config")){
            			String condition =  I18N.getMsg("dc.sd.unins_soft"); //NO I18N
            			map.put("Activity",condition);
            			String action="";
            			JSONArray swJsonArray = jObject.getJSONArray("uninstalldetails");
                      int arrayLength = swJsonArray.length();
                      for(int j=0; j<arrayLength; j++) {
                          JSONObject swJson = swJsonArray.getJSONObject(j);
                          // The first entry carries the uninstall label; later entries go on new
                          // lines as "( name, version )". An empty uninstalldetails array leaves
                          // Details as "".
                          if(j==0) {
                              action=I18N.getMsg("dc.sd.addpackage.uninstall") + " ( " +swJson.getString("sw_name") + ", "+swJson.getString("sw_version") + " ) " ; //NO I18N
                          }
                          else {
                              action=action+ "\n" + " ( " +swJson.getString("sw_name") + ", "+swJson.getString("sw_version") + " ) " ; //NO I18N
                          }
                      }
                        map.put("Details", action);
            		}
            		else if(actionType.equals("script_filter")) {
            			String condition = jObject.getString("script_name");
                        condition = I18N.getMsg("dc.sd.pkgSummary.prepost_run_script",new Object[] {condition});
                        map.put("Activity", condition);
            			condition =  I18N.getMsg("dc.sd.pkgSummary.prepost_verifyexit_code",new Object[] {jObject.getString("exit_code")});        //No I18N
            			map.put("Details",condition);
            		}
            	}
            	
            	// path configuration
            	else if(configType == 104) {
            		activity = I18N.getMsg("dc.sd.config.path");
            		details =  I18N.getMsg("dc.sd.addpkg.path") + " : " +jObject.getString("PATH_VALUE");
            		map.put("Activity",activity);
            		map.put("Details",details);
            	}
            	
            	// environment variable configuration
            	else if(configType == 105) {
            	    activity = I18N.getMsg("dc.sd.config.env_var");
            		details =  I18N.getMsg("desktopcentral.config.environmentVariable.addConfig.Variable") + " : " +jObject.getString("variable")+"\n"
            		+I18N.getMsg("dc.common.VALUE") + " : "+jObject.getString("value");
            		map.put("Activity",activity);
            		map.put("Details",details);
            	}
            	
            	else {
            		ArrayList detailsArray = new ArrayList();
            		activity = "";
            		// services
            		if(configType == 123) {
            			String action="";
            			String startUpType="";
            			activity = I18N.getMsg("dc.common.SERVICES"); //NO I18N
            			String serviceName = jObject.getString("DISPLAY_NAME");
            			pushValueIfNotNull(serviceName, I18N.getMsg("dc.common.DISPLAY_NAME"), detailsArray);
            			int actionInt = jObject.getInt("ACTION");
            			// ACTION values outside 4, 0, 3 and 1 leave action as "", which
            			// pushValueIfNotNull then drops from the details.
            			switch (actionInt) {
            			case 4:
            				action=I18N.getMsg("dc.conf.legal.start"); //NO I18N
            				break;
            			case 0:
            				action=I18N.getMsg("dc.common.STOP"); //NO I18N
            				break;
            			case 3:
            				action=I18N.getMsg("dc.common.RESTART"); //NO I18N
            				break;
            			case 1:
            				action=I18N.getMsg("dc.sd.addpackage.dont_mod"); //NO I18N
            				break;
            			}
            			pushValueIfNotNull(action, I18N.getMsg("dc.common.ACTION"), detailsArray);
            			int serviceType = jObject.getInt("SERVICE_TYPE");

            			// SERVICE_TYPE values outside 2, 3, 4 and 0 leave startUpType empty, so no
            			// startup type line is shown.
            			switch(serviceType) {
            			case 2:
            			    startUpType=I18N.getMsg("dc.common.AUTOMATIC");
            			    break;
            			case 3:
            			    startUpType=I18N.getMsg("dc.common.MANUAL");
            			    break;
            			case 4:
            			    startUpType=I18N.getMsg("dc.common.DISABLED");
            			    break;
            			case 0:
            			    startUpType=I18N.getMsg("dc.sd.addpackage.dont_mod");
            			    break;
            			}
            			pushValueIfNotNull(startUpType, I18N.getMsg("desktopcentral.config.service.addConfig.Service_Startup_Type"), detailsArray);
            		}
            		// custom script
            		else if(configType == 121) {
            			activity = I18N.getMsg("dc.conf.conf_param.Custom_Script");//NO I18N
            			int scrOper = jObject.getInt("SCRIPT_OPERATION");
            			if(scrOper == 1)
            			    detailsArray.add(I18N.getMsg("dc.sd.addpackage.repo_script"));//NO I18N
            			else 
            			    detailsArray.add(I18N.getMsg("dc.sd.addpackage.cmd_script"));//NO I18N  
            		}
            		// shortcuts
            		else if(configType == 114) {
            			int shrtOperation = jObject.getInt("SC_OPERATION");
            			if(shrtOperation == 1)
            			    activity = I18N.getMsg("dc.conf.short_det.creat_short"); //NO I18N
            			else 
            			    activity = I18N.getMsg("dc.conf.short_det.del_short"); //NO I18N
            			// SC_NAME is added as a raw object via get, so any JSON type is accepted
            			// and rendered by its toString.
            			detailsArray.add( jObject.get("SC_NAME"));
            		}
            		// file and folder operations
            		else if(configType == 130) {
            		    activity = I18N.getMsg("dc.conf.conf_param.File_Folder_Operation");  //NO I18N
            		    int actionExtn = jObject.getInt("ACTION_EXTN");
            		    
            		    // ACTION_EXTN 12 or 13 shows the destination folder, 7 or 9 the source
            		    // file and 8 the source folder; other values add no detail line.
            		    if (actionExtn == 13 || actionExtn == 12) {
            			detailsArray.add(I18N.getMsg("dc.sd.addpackage.copy_to_folder") + " : " + jObject.getString("DEST_FOLDER")); //NO I18N
            		    }else if (actionExtn == 9 || actionExtn == 7) {
            			detailsArray.add(I18N.getMsg("dc.sd.addpackage.del_a_file") + " : " + jObject.getString("SRC_FILE")); //NO I18N
            		    }else if (actionExtn == 8) {
            			detailsArray.add(I18N.getMsg("dc.sd.addpackage.del_folder") + " : " + jObject.getString("SRC_FOLDER")); //NO I18N
            		    }
            		}
            		// registry
            		else if(configType == 110) {
            		    activity = I18N.getMsg("dc.conf.permgmt.registry");//NO I18N
            		    int regCustType = jObject.getInt("CUSTOM_REGISTRY_TYPE");
            		    // Only CUSTOM_REGISTRY_TYPE 1 lists key details; every other type is shown
            		    // as a registry import.
            		    if(regCustType == 1){
            			int action = jObject.getInt("REG_ACTION");
            			String actionString = ConfigReportUtil.getRegistryAction(action);
            			detailsArray.add(I18N.getMsg("dc.common.ACTION")+" : "+I18N.getMsg(actionString)); //NO I18N
            			detailsArray.add(I18N.getMsg("desktopcentral.config.registry.addConfig.Header_Key")+" : "+getHeaderKeyText(jObject.getString("HEADER_KEY"))); //NO I18N

            			detailsArray.add(I18N.getMsg("dc.sd.sub_key")+" : "+jObject.getString("SUB_KEY")); //NO I18N

            			// Value name and data are listed only for REG_ACTION 2 or 4; other actions
            			// show just action, header key and sub key.
            			if(action == 2 || action == 4){
            			    
            			    pushValueIfNotNull(jObject.getString("KEY_NAME"), I18N.getMsg("dc.conf.regconf.val_name"), detailsArray);
            			    // DATA_TYPE 7 is REG_MULTI_SZ (see getRegistryDataType), whose data is
            			    // read from MULTI_VALUE_DATA instead of VALUE_DATA.
            			    if(jObject.getInt("DATA_TYPE") != 7) {
            				pushValueIfNotNull(jObject.getString("VALUE_DATA"), I18N.getMsg("dc.conf.regconf.val_data"), detailsArray);
            			    }
            			    else {
            				pushValueIfNotNull(jObject.getString("MULTI_VALUE_DATA"), I18N.getMsg("dc.conf.regconf.val_data"), detailsArray);
            			    }
            			}
            		    } else {
            			detailsArray.add(I18N.getMsg("dc.conf.regconf.import_reg"));//NO I18N
            		    }
            		}
            		// Activity stays "" when configType matches none of 123, 121, 114, 130 or 110;
            		// Details is then an empty StringBuilder, not a String.
            		map.put("Activity",activity);
                	Iterator iterator = detailsArray.iterator();
                	StringBuilder detailsString = new StringBuilder();
                	while(iterator.hasNext()){
                	    // Entries are joined with "\n" and no separator before the first, e.g.
                	    // ["A","B"] becomes "A\nB".
                	    if(detailsString.length() == 0)
                		detailsString.append(iterator.next());
                	    else 
                		detailsString.append("\n").append(iterator.next()); //NO I18N
                	}
                    // Details is stored as a StringBuilder here but as a String in the other
                    // branches, so consumers must rely on toString().
                    map.put("Details",detailsString);
            	}
            // The Action text is computed here for every configType, so the earlier
            // getActionDetails calls inside the 501 branches only repeat work and their results
            // are discarded.
            String actionStr = getActionDetails(jObject, deployType);
            map.put("Action",actionStr);
            childList.add(map);
            // Any exception aborts the remaining iterations but keeps rows already added, so
            // callers can receive a partial map rather than nothing.
            masterMap.put("Row_"+i, childList);
            }
    	}catch (Exception ex) {
            swdistributelog.log(Level.WARNING,"Caught Exception while getting Pre Post properties", ex);
    	}
    	return masterMap;
     }
    
    /**
     * Maps a short hive code to its full name; unknown codes give "" and a null argument throws
     * NullPointerException. HKU maps to the .Default subkey, not the bare hive.
     */
    public static String getHeaderKeyText(String hkValue) {
	String hkText = "";
	if(hkValue.equals("HKLM")){
	    hkText="HKEY_LOCAL_MACHINE"; //NO I18N
	}else if(hkValue.equals("HKCR")){
	    hkText="HKEY_CLASSES_ROOT"; //NO I18N
	}else if(hkValue.equals("HKCC")){
	    hkText="HKEY_CURRENT_CONFIG"; //NO I18N
	}else if(hkValue.equals("HKCU")){
	    hkText="HKEY_CURRENT_USER"; //NO I18N
	}else if(hkValue.equals("HKU")){
	    hkText="HKEY_USERS\\.Default"; //NO I18N
	}
	
	return hkText;
	
    }
    
    /**
     * Despite its name this does not test for null: a null value throws, and only blank or
     * whitespace-only values are skipped.
     */
    private void pushValueIfNotNull(String value, String key,  ArrayList detailsArray){
	if(!value.trim().equals("")){
	    detailsArray.add(key + " : " + value);
	}
    }

     /**
      * Codes match the Windows registry value type numbers; any other code returns "".
      */
     private String getRegistryDataType(int dtype) {
	String dataType = "";
    if(dtype == 1) dataType = "REG_SZ";
    else if(dtype == 2) dataType = "REG_EXPAND_SZ";
    else if(dtype == 3) dataType = "REG_BINARY";
    else if(dtype == 4) dataType = "REG_DWORD";
    else if(dtype == 5) dataType = "REG_DWORD_BIG_ENDIAN";
    else if(dtype == 7) dataType = "REG_MULTI_SZ";
    else if(dtype == 11) dataType = "REG_QWORD";
	return dataType;
    }

     /**
      * Builds the on-success/on-failure text for one entry; any exception is logged and yields "".
      */
     private String getActionDetails(JSONObject jobj, int deployType) {
    	String actStr="";
    	try {
            Integer configid = jobj.getInt("config_name");
    		Integer processingAction = jobj.getInt("processing_action");
    		// Only 501 filter conditions, excluding kill-process and uninstall configs, get the
    		// condition true/false wording; all others get the config-failure wording.
    		if (configid == 501 && (!jobj.getString("action_type").equals("kill_process_config")) && !jobj.getString("action_type").equals("uninstall_software_config")) {
		    // For filters, deployType 1 takes install wording and every other value takes
		    // uninstall wording.
		    if(deployType == 1){
			if(processingAction == 0){
				actStr = I18N.getMsg("dc.sd.addpackage.condition_ins_true_proceed"); //NO I18N
    		    }
    		    else{
    		    	 actStr = I18N.getMsg("dc.sd.addpackage.condition_ins_false_proceed"); //NO I18N
    		    }
    		}
		else {
			if(processingAction == 0){
		    		actStr = I18N.getMsg("dc.sd.addpackage.condition_unins_true_proceed"); //NO I18N
			}
		    else{
		    	actStr = I18N.getMsg("dc.sd.addpackage.condition_unins_false_proceed"); //NO I18N
		    }	
		}
    		}
    		else  {
    			// processingAction 1 means skip on failure, any other value means proceed;
    			// deployType 1 is install, 3 uninstall, anything else generic.
    			if(processingAction == 1){
    			    if(deployType == 1){
    				actStr = I18N.getMsg("dc.sd.addpackage.ins_config_fail_skip"); //NO I18N
    			    }
    			    else if(deployType == 3) {
    				actStr = I18N.getMsg("dc.sd.addpackage.unins_config_fail_skip"); //NO I18N
    			    }
    			    else {
    				actStr = I18N.getMsg("dc.sd.addpackage.config_fail_skip"); //NO I18N
    			    }
    		    }
    		    else{
    		    	if(deployType == 1){
    		    	    actStr = I18N.getMsg("dc.sd.addpackage.ins_config_fail_proceed"); //NO I18N
    		    	}
    			else if(deployType == 3) {
    			    actStr = I18N.getMsg("dc.sd.addpackage.unins_config_fail_proceed"); //NO I18N
    			}
    			else {
    			    actStr = I18N.getMsg("dc.sd.addpackage.config_fail_proceed"); //NO I18N
    			}	
    		    }
    		}
    	}
    	catch(JSONException ex){
    		swdistributelog.log(Level.WARNING,"Caught Exception while getting Pre Post Action Details", ex);
    	}
    	catch(Exception e){
            swdistributelog.log(Level.WARNING,"Caught Exceptin while getting pre post Action Details", e);
    	}
    	return actStr;
     	
     }
     
     /**
      * Translates stored numeric comparator codes into symbols; unknown codes return "" and
      * non-numeric input throws NumberFormatException.
      */
     private String getComparatorStr(String comp) {
    	Integer comparator = Integer.parseInt(comp);
    	String comparatorStr = "";
    	if(comparator.equals(15)) {
    		comparatorStr = "=";// NO I18N
    	}
    	else if(comparator.equals(16)) {
    		comparatorStr = "!=";// NO I18N
    	}
    	else if(comparator.equals(21)) {
    		comparatorStr = ">";// NO I18N
    	}
    	else if(comparator.equals(20)) {
    		comparatorStr = "<";// NO I18N
    	}
    	else if(comparator.equals(22)) {
    		comparatorStr = "<=";// NO I18N
    	}
    	else if(comparator.equals(23)) {
    		comparatorStr = ">=";// NO I18N
    	}
    	return comparatorStr;
     }
    
    private JSONArray getPrePostArray(Long packageID, int filterType) {
    	JSONArray arrayFilters = new JSONArray();
    	try {
	    Column column = Column.getColumn("SWPackage", "PACKAGE_ID");
	    // Criteria operator 0 is an equality match on PACKAGE_ID.
	    Criteria criteria = new Criteria(column, packageID, 0);
	    DataObject filterDO = createSWData(criteria);
	    // Packages that have filter expression relation rows are read as filters; otherwise the
	    // data is read as configurations.
	    if(filterDO.containsTable("SWPkgToFilterExpRel")){
		arrayFilters = SWPrePostPackageHandler.getInstance().constructFilterJsonFromDO(filterType, filterDO);
	    }else{
		arrayFilters = SWPrePostPackageHandler.getInstance().constructConfigJsonFromDO(filterType, filterDO);
	    }
    	} catch(Exception e) {
               swdistributelog.log(Level.WARNING,"Caught Exception while getting Pre Post array", e);
    	}
    	return arrayFilters;
    }

    /**
     * Checks whether any package creation is currently in progress in PatchPkgCreationSummary.
     * @return true if a creation entry with in-progress status exists
     */    
    
    public boolean isPackageInProgress() {
        DataObject statusDO = null;
        Boolean isInProgress = false;
        try {
            statusDO = getCreationStatusDO();
            // If getCreationStatusDO failed and returned null, isEmpty throws here and the catch
            // reports false, meaning not in progress.
            if(!statusDO.isEmpty()) {
                isInProgress = true;
            }
        }catch(Exception e) {
            out.log(Level.WARNING, "Exception in getting creation status to check whether any package is in progress :: "+e); //No I18N
        }
        return isInProgress;
    }
    
    private DataObject getCreationStatusDO() {
        DataObject statusDO = null;
        try {
            Column locationIDColumn = Column.getColumn("PatchPkgCreationSummary", "CREATION_STATUS");
            // CREATION_STATUS 1 is the in-progress state that isPackageInProgress tests for;
            // operator 0 is equality.
            Criteria criteria = new Criteria(locationIDColumn, 1, 0);
            statusDO = SyMUtil.getPersistence().get("PatchPkgCreationSummary", criteria); //NO I18N
        }catch(Exception e) {
            out.log(Level.WARNING, "Exception in getting creation status :: "+e); //No I18N
        }
        return statusDO;
    }
    
    /**
     * Marks only the first in-progress summary row as failed, with both statuses set to 2; any
     * further in-progress rows are left unchanged.
     */
    public void updatePkgSummeryRow(){
        DataObject creationStatusDO = getCreationStatusDO();
        try {
            // A null DataObject from a failed lookup throws here and is only logged.
            if(!creationStatusDO.isEmpty()) {
                Row creationStatusRow = creationStatusDO.getFirstRow("PatchPkgCreationSummary"); //NO I18N
                creationStatusRow.set("DOWNLOAD_STATUS", 2); //NO I18N
                creationStatusRow.set("CREATION_STATUS", 2); //NO I18N
                creationStatusRow.set("REMARKS", "Failed"); //NO I18N
                creationStatusDO.updateRow(creationStatusRow);
                SyMUtil.getPersistence().update(creationStatusDO);
            }
        }catch(Exception e) {
            out.log(Level.WARNING, "Exception in updating creation status in PatchPkgCreationSummary for locationID :: "+e); //No I18N
        }
    }
}
