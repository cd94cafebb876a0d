package com.adventnet.sym.webclient.configurations;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.filter.FilterComponent;
import com.adventnet.sym.server.filter.FilterUtil;
import com.adventnet.sym.server.report.ViewDataProvider;
import com.adventnet.sym.server.status.StatusUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.Utils;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.struts.action.DynaActionForm;

public class ConfigurationUtil {

    private static Logger out;
  
    static {
        ConfigurationUtil.out = Logger.getLogger("ConfigLogger");
    }
    
    /**
     * Builds a flat map of a collection's details for the view. An empty data object returns an
     * empty map, not null. Data access errors are logged and rethrown as a SyMException with code
     * 1001.
     */
    public Hashtable getConfiguredCollection(final Long collectionID) throws Exception {
        try {
            final Hashtable hash = new Hashtable();
            final DataObject collectionDO = ViewDataProvider.getCollectionDetails(collectionID);
            if (!collectionDO.isEmpty()) {
                final Row collectionRow = collectionDO.getRow("Collection");
                final Integer applyAlways = (Integer)collectionRow.get("APPLY_TYPE");
                final Boolean isSingleConfig = (Boolean)collectionRow.get("IS_SINGLE_CONFIG");
                hash.put("collectionID", collectionID);
                hash.put("collectionName", collectionRow.get("COLLECTION_NAME").toString());
                hash.put("isSingleConfig", isSingleConfig);
                hash.put("applyAlways", applyAlways);
                hash.put("platFormID", collectionRow.get("PLATFORM_ID"));
                hash.put("collection_state", collectionRow.get("COLLECTION_STATE"));
                Long time = (Long)collectionRow.get("MODIFIED_TIME");
                hash.put("modifiedTime", Utils.getEventTime(time));
                time = (Long)collectionRow.get("CREATION_TIME");
                hash.put("createdTime", Utils.getEventTime(time));
                String description =(String) collectionRow.get("DESCRIPTION");
                hash.put("description", description);
                Integer state = (Integer) collectionRow.get("COLLECTION_STATE");
                hash.put("state", state);
                // The retry keys are set only when a CollectionRetry row exists, so callers must
                // expect them to be missing.
                if(collectionDO.containsTable("CollectionRetry")){
                Row collectionRetryRow = (Row) collectionDO.getRow("CollectionRetry");
                
                if(collectionRetryRow!=null){
                	Boolean enableRetry = (Boolean) collectionRetryRow.get("ENABLE_RETRY");
                	hash.put("enableRetry", enableRetry);
                	hash.put("noOfRetries", collectionRetryRow.get("NO_OF_RETRIES"));
                	// Unboxing throws if ENABLE_RETRY is null. Both minute-retry switches are
                	// false when retry is disabled or when APPLY_TYPE is 2, and true only
                	// otherwise.
                	if(!enableRetry){
                		hash.put("ENABLE_REFRESH_MIN_RETRY", false);
                		hash.put("ENABLE_LOGON_STARTUP_MIN_RETRY", false);
                	}
                	else if(applyAlways.intValue() == 2){
                		hash.put("ENABLE_LOGON_STARTUP_MIN_RETRY", false);
                		hash.put("ENABLE_REFRESH_MIN_RETRY", false);
                	}
                	else {
                		hash.put("ENABLE_LOGON_STARTUP_MIN_RETRY", true);
                		hash.put("ENABLE_REFRESH_MIN_RETRY", true);
                	}
                	hash.put("REFRESH_MIN_RETRY", collectionRetryRow.get("REFRESH_MIN_RETRY"));
                	hash.put("LOGON_STARTUP_MIN_RETRY", collectionRetryRow.get("LOGON_STARTUP_MIN_RETRY"));
                }
                }
                // The lookup is narrowed by COLLECTION_ID because the data object may hold status
                // rows for more than this one collection; a missing row would make the STATUS read
                // below throw a NullPointerException.
                Row criteriaRow = new Row("CollectionStatus");
                criteriaRow.set("COLLECTION_ID", collectionID);
                final Row collectionStatusRow = collectionDO.getRow("CollectionStatus", criteriaRow);
                final Properties statusProps = StatusUtil.getStatusProps((Integer) collectionStatusRow.get("STATUS"));
                hash.put("collectionStatus", I18N.getMsg(statusProps.get("LABEL").toString(), new Object[0]));
                hash.put("collectionStatusName", statusProps.get("STATUS_NAME"));
                hash.put("collectionStatusImage", statusProps.get("IMAGE_NAME"));
                final Column column = Column.getColumn("CfgDataToCollection", "COLLECTION_ID");
                final Criteria criteria = new Criteria(column, collectionID, 0);
                // Only the rows linking this collection to its config data are walked, and each
                // one's ConfigData row is looked up by its CONFIG_DATA_ID.
                final Iterator cfgDataToCollection = collectionDO.getRows("CfgDataToCollection", criteria);

                Vector configVector = new Vector();
                while (cfgDataToCollection.hasNext()) {
                    final Row cfgDataToCollectionRow = (Row)cfgDataToCollection.next();
                    criteriaRow = new Row("ConfigData");
                    criteriaRow.set("CONFIG_DATA_ID", cfgDataToCollectionRow.get("CONFIG_DATA_ID"));
                    final Row configDataRow = collectionDO.getRow("ConfigData", criteriaRow);
                    // Each pass overwrites configType, so with several config rows the map keeps
                    // the type of the last row the iterator returns.
                    hash.put("configType", configDataRow.get("CONFIG_TYPE"));
                    final Properties cfgParams = ConfigUtil.getConfigurationParams((Integer) configDataRow.get("CONFIG_ID"));
                    configVector.add(cfgParams);
                }
                hash.put("configList", configVector);
                // When isSingleConfig is true, the loop above must have added at least one entry,
                // or get(0) throws. Unboxing a null IS_SINGLE_CONFIG here also throws.
                if (isSingleConfig) {
                    final Properties cfgParams = (Properties) configVector.get(0);
                    hash.put("defaultRetryEnable", cfgParams.get("DEFAULT_RETRY_ENABLE"));
                    hash.put("defaultRetryCount", cfgParams.get("DEFAULT_RETRY_COUNT"));
                }
                final Row statRow = collectionDO.getRow("StatusUnavailableConfig");
                if (statRow != null) {
                    hash.put("IsConfigDataID", "YES");
                }
              
                final Row rebootRow=collectionDO.getRow("SystemToolCfgOptions");
               if(rebootRow!=null)
               {
            	   // Unboxing throws if REBOOT_FLAG is null. Any value other than 1 counts as
            	   // "No".
            	   int rebootValue=(Integer) rebootRow.get("REBOOT_FLAG");
            	   if(rebootValue==1)
            	   {
            		   hash.put("REBOOT_CLIENT_COMPUTERS", "Yes");
            	   }
            	   else
            	   {
            		   hash.put("REBOOT_CLIENT_COMPUTERS", "No");
            	   }
               }
               
               final Row userRow = collectionDO.getRow("AaaUser");
               if(userRow!=null)
               {
            	   String userName=(String)userRow.get("FIRST_NAME");
                  hash.put("ownerName", userName);
               }
               else
               {
            	   ConfigurationUtil.out.log(Level.INFO, "User Row is empty for collection with collectionId : "+ collectionID);
               }
               
               // The modifier name is fetched separately from the data object. When it is null the
               // key is left out of the map instead of being stored as null, which a Hashtable
               // does not allow.
               String modifiedUser=CollectionUtil.getModifiedByUserName(collectionID);
               if(modifiedUser!=null)
               {
            	   hash.put("modifiedUserName", modifiedUser);
               }
               else
               {
            	   ConfigurationUtil.out.log(Level.INFO,"Modified User column is empty for collection with collectionId : "+collectionID);
               }
            }
            else {
                ConfigurationUtil.out.log(Level.WARNING, "DataObject for collection ID: " + collectionID + " is empty!!");
            }
            return hash;
        }
        catch (DataAccessException ex) {
            ConfigurationUtil.out.log(Level.WARNING, "Caught exception while getting collection details.", (Throwable)ex);
            throw new SyMException(1001, (Throwable)ex);
        }
    }
    
    
    /**
     * Turns one validation-logic form, picked by filterIndex, into an ordered Vector of include
     * and exclude filter components. Each component's filter index equals its position in the
     * vector at the time it is added. If includeValue or includeType is empty, the vector is
     * returned empty and nothing is excluded.
     */
    public Vector getValLogicType(final DynaActionForm[] vlArray, final int filterIndex) throws Exception {
        final String sourceMethod = "ConfigurationUtil::getValLogicType";
        Vector typeVec = new Vector();
        final DynaActionForm validationLogic = vlArray[filterIndex];
        final String nameSpace = (String) validationLogic.get("environmentValue");
        ConfigurationUtil.out.log(Level.INFO, sourceMethod + " --> environmentValue :" + nameSpace);
        final int envType = (Integer) validationLogic.get("environmentType");
        ConfigurationUtil.out.log(Level.INFO, sourceMethod + " --> environmentType :" + envType);
        final String includeType = (String) validationLogic.get("includeType");
        ConfigurationUtil.out.log(Level.INFO, sourceMethod + " --> includeType :" + includeType);
        String includeValue = (String) validationLogic.get("includeValue");
        ConfigurationUtil.out.log(Level.INFO, sourceMethod + " --> includeValue :" + includeValue);
        String includeValueDN = (String) validationLogic.get("includeValueDN");
        ConfigurationUtil.out.log(Level.INFO, sourceMethod + " --> includeValueDN :" + includeValueDN);
        final String techSelectedCG = (String) validationLogic.get("techSelectedCG");
        ConfigurationUtil.out.log(Level.INFO, sourceMethod + " --> techSelectedCG :" + techSelectedCG);
        // nameDNMapping defaults to an empty string, so the trim and split calls below never see
        // null. The other form fields get no such guard.
        String nameDNMapping = "";
        if (validationLogic.get("nameDNMapping") != null) {
            nameDNMapping = (String) validationLogic.get("nameDNMapping");
        }
        ConfigurationUtil.out.log(Level.INFO, sourceMethod + " --> nameDNMapping :" + nameDNMapping);
        if (!includeValue.equals("") && !includeType.equals("")) {
            // Without a separate DN list, the names themselves are used as DNs, one per
            // comma-separated name, e.g. "a,b" becomes "a;b".
            if (includeValueDN.equals("")) {
                includeValueDN = includeValue.replaceAll(",", ";");
            }
            ConfigurationUtil.out.log(Level.FINEST, "Target includeType - {0} ; includeValue - {1} ; includeValueDN - {2}", new Object[] { includeType, includeValue, includeValueDN });
            FilterComponent fct = null;
            String[] valueST = includeValue.split(",");
            final String[] dnValueST = includeValueDN.split(";");
            // A branch is one value even if it contains commas. The DN slot keeps the branch name,
            // and the value becomes the numeric ID looked up for the current customer, e.g.
            // "Office1" becomes something like "42".
            if (includeType.equalsIgnoreCase("Branch")) {
                valueST = new String[] { includeValue };
                final Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                final Long branchID = BranchOfficeUtil.getBranchOfficeID(includeValue, customerId);
                includeValueDN = includeValue;
                includeValue = String.valueOf(branchID);
            }

            String includeValueNS = "VEMBU";
            if (includeType.equalsIgnoreCase("Organizational Unit")) {
                // With no mapping, OU names and DNs are paired by position. If there are fewer DNs
                // than names, the extra names reuse the last value and DN that were paired,
                // because the variables are not reset.
                if (nameDNMapping.trim().equals("")) {
                    for (int i = 0; i < valueST.length; ++i) {
                        if (dnValueST != null && dnValueST.length > i && !includeType.equalsIgnoreCase("Branch")) {
                            includeValue = valueST[i].trim();
                            includeValueDN = dnValueST[i];
                        }
                        includeValueNS = nameSpace;
                        ConfigurationUtil.out.log(Level.FINEST, "Target includeType - {0} ; includeValue - {1} ; includeValueDN - {2} ; includeValueNS - {3} ", new Object[] { includeType, includeValue, includeValueDN, includeValueNS });
                        fct = FilterUtil.createFilterComponent(includeType, includeValue, includeValueDN, includeValueNS);
                        fct.setFilterIndex(typeVec.size());
                        typeVec.add(fct);
                    }
                }
                else {
                    // The mapping format is entries separated by ':', each "name;dn[;flag]". An
                    // entry without ';' throws ArrayIndexOutOfBoundsException when index 1 is
                    // read. Blank entries are skipped.
                    final String[] ouValueList = nameDNMapping.split(":");
                    for (int j = 0; j < ouValueList.length; ++j) {
                        if (!ouValueList[j].trim().equals("")) {
                            final String[] ouGuidMap = ouValueList[j].split(";");
                            includeValue = ouGuidMap[0].trim();
                            includeValueDN = ouGuidMap[1].trim();
                            includeValueNS = nameSpace;
                            ConfigurationUtil.out.log(Level.FINEST, "Target includeType - {0} ; includeValue - {1} ; includeValueDN - {2} ; includeValueNS - {3} ", new Object[] { includeType, includeValue, includeValueDN, includeValueNS });
                            fct = FilterUtil.createFilterComponent(includeType, includeValue, includeValueDN, includeValueNS);
                            // The optional third field "1" keeps sub-OUs included. Any other value
                            // excludes them, and if the field is absent no parameter is set.
                            if (ouGuidMap.length > 2) {
                                if (ouGuidMap[2].trim().equals("1")) {
                                    fct.addCommonFCParams("EXCLUDE_SUB_OU", "false");
                                    ConfigurationUtil.out.log(Level.INFO, sourceMethod + " --> EXCLUDE_SUB_OU : false");
                                }
                                else {
                                    fct.addCommonFCParams("EXCLUDE_SUB_OU", "true");
                                    ConfigurationUtil.out.log(Level.INFO, sourceMethod + " --> EXCLUDE_SUB_OU : true");
                                }
                            }
                            fct.setFilterIndex(typeVec.size());
                            typeVec.add(fct);
                        }
                    }
                }
            }
            else if (!includeType.equalsIgnoreCase("Computer") && !includeType.equalsIgnoreCase("wgComputer")) {
                for (int i = 0; i < valueST.length; ++i) {
                    if (dnValueST != null && dnValueST.length > i && !includeType.equalsIgnoreCase("Branch")) {
                        includeValue = valueST[i].trim();
                        includeValueDN = dnValueST[i];
                    }
                    includeValueNS = nameSpace;
                    ConfigurationUtil.out.log(Level.FINEST, "Target includeType - {0} ; includeValue - {1} ; includeValueDN - {2} ; includeValueNS - {3} ", new Object[] { includeType, includeValue, includeValueDN, includeValueNS });
                    fct = FilterUtil.createFilterComponent(includeType, includeValue, includeValueDN, includeValueNS);
                    fct.setFilterIndex(typeVec.size());
                    typeVec.add(fct);
                }
            }
            else {
                includeValueNS = nameSpace;
                for (int i = 0; i < valueST.length; ++i) {
                    includeValue = valueST[i].trim();
                    ConfigurationUtil.out.log(Level.FINEST, "Target includeType - {0} ; includeValue - {1} ; includeValueNS - {2} ", new Object[] { includeType, includeValue, includeValueNS });
                    fct = FilterUtil.createFilterComponent(includeType, includeValue, null, includeValueNS);
                    fct.setFilterIndex(typeVec.size());
                    typeVec.add(fct);
                }
            }
            // envType 1 uses the directory exclude types. Every other value uses the workgroup
            // variants ("wg" prefixed). Which excludes apply depends on the include type, and a
            // type may fall into several of the blocks below.
            if (envType == 1) {
                if (includeType.equalsIgnoreCase("Site") || includeType.equalsIgnoreCase("Domain") || includeType.equalsIgnoreCase("Organizational Unit") || includeType.equalsIgnoreCase("Group") || includeType.equalsIgnoreCase("Branch")) {
                    String excludeValue = (String) validationLogic.get("excludeUser");
                    String excludeValueDN = (String) validationLogic.get("excludeUserDN");
                    typeVec = this.addExcludeFilter("User", excludeValue, excludeValueDN, typeVec, nameSpace);
                    excludeValue = (String) validationLogic.get("excludeComputer");
                    excludeValueDN = (String) validationLogic.get("excludeComputerDN");
                    typeVec = this.addExcludeFilter("Computer", excludeValue, excludeValueDN, typeVec, nameSpace);
                    excludeValue = (String) validationLogic.get("excludeIP");
                    typeVec = this.addExcludeFilter("IP Address", excludeValue, null, typeVec, nameSpace);
                    final String exIPStartRange = (String) validationLogic.get("exIPStartRange");
                    final String exIPEndRange = (String) validationLogic.get("exIPEndRange");
                    if (exIPStartRange != null && !exIPStartRange.equals("") && exIPEndRange != null && !exIPEndRange.equals("")) {
                        excludeValue = exIPStartRange + "-" + exIPEndRange;
                        typeVec = this.addExcludeFilter("IPRange", excludeValue, null, typeVec, nameSpace);
                    }
                }
                if (includeType.equalsIgnoreCase("Domain") || includeType.equalsIgnoreCase("Organizational Unit") || includeType.equalsIgnoreCase("Branch") || includeType.equalsIgnoreCase("Group")) {
                    String excludeValue = (String) validationLogic.get("excludeOU");
                    String excludeValueDN = (String) validationLogic.get("excludeOUDN");
                    typeVec = this.addExcludeFilter("Organizational Unit", excludeValue, excludeValueDN, typeVec, nameSpace);
                    excludeValue = (String) validationLogic.get("excludeGroup");
                    excludeValueDN = (String) validationLogic.get("excludeGroupDN");
                    typeVec = this.addExcludeFilter("Group", excludeValue, excludeValueDN, typeVec, nameSpace);
                }
                if (includeType.equalsIgnoreCase("User")) {
                    String excludeValue = (String) validationLogic.get("excludeComputer");
                    String excludeValueDN = (String) validationLogic.get("excludeComputerDN");
                    typeVec = this.addExcludeFilter("Computer", excludeValue, excludeValueDN, typeVec, nameSpace);
                    excludeValue = (String) validationLogic.get("excludeIP");
                    typeVec = this.addExcludeFilter("IP Address", excludeValue, null, typeVec, nameSpace);
                    final String exIPStartRange = (String) validationLogic.get("exIPStartRange");
                    final String exIPEndRange = (String) validationLogic.get("exIPEndRange");
                    if (exIPStartRange != null && !exIPStartRange.equals("") && exIPEndRange != null && !exIPEndRange.equals("")) {
                        excludeValue = exIPStartRange + "-" + exIPEndRange;
                        typeVec = this.addExcludeFilter("IPRange", excludeValue, null, typeVec, nameSpace);
                    }
                }
                if (includeType.equalsIgnoreCase("IPRange")) {
                    // This excludeUser value is overwritten before it is used, so only the IP
                    // range reaches the filter.
                    String excludeValue = (String) validationLogic.get("excludeUser");
                    final String exIPStartRange = (String) validationLogic.get("exIPStartRange");
                    final String exIPEndRange = (String) validationLogic.get("exIPEndRange");
                    if (exIPStartRange != null && !exIPStartRange.equals("") && exIPEndRange != null && !exIPEndRange.equals("")) {
                        excludeValue = exIPStartRange + "-" + exIPEndRange;
                        typeVec = this.addExcludeFilter("IPRange", excludeValue, null, typeVec, nameSpace);
                    }
                }
                if (includeType.equalsIgnoreCase("Domain")) {
                    String excludeValue = (String) validationLogic.get("excludeDomain");
                    String excludeValueDN = (String) validationLogic.get("excludeDomainDN");
                    typeVec = this.addExcludeFilter("Domain", excludeValue, excludeValueDN, typeVec, nameSpace);
                }
                if (includeType.equalsIgnoreCase("CustomGroup")) {
                    String excludeValue = (String) validationLogic.get("excludeComputer");
                    String excludeValueDN = (String) validationLogic.get("excludeComputerDN");
                    typeVec = this.addExcludeFilter("Computer", excludeValue, excludeValueDN, typeVec, nameSpace);
                }
            }
            else {
                if (includeType.equalsIgnoreCase("WorkGroup") || includeType.equalsIgnoreCase("Branch")) {
                    String excludeValue = (String) validationLogic.get("excludeUser");
                    String excludeValueDN = (String) validationLogic.get("excludeUserDN");
                    typeVec = this.addExcludeFilter("wgUser", excludeValue, excludeValueDN, typeVec, nameSpace);
                    excludeValue = (String) validationLogic.get("excludeComputer");
                    excludeValueDN = (String) validationLogic.get("excludeComputerDN");
                    typeVec = this.addExcludeFilter("wgComputer", excludeValue, excludeValueDN, typeVec, nameSpace);
                    excludeValue = (String) validationLogic.get("excludeIP");
                    typeVec = this.addExcludeFilter("wgIP Address", excludeValue, null, typeVec, nameSpace);
                    final String exIPStartRange = (String) validationLogic.get("exIPStartRange");
                    final String exIPEndRange = (String) validationLogic.get("exIPEndRange");
                    if (exIPStartRange != null && !exIPStartRange.equals("") && exIPEndRange != null && !exIPEndRange.equals("")) {
                        excludeValue = exIPStartRange + "-" + exIPEndRange;
                        typeVec = this.addExcludeFilter("IPRange", excludeValue, null, typeVec, nameSpace);
                    }
                }
                if (includeType.equalsIgnoreCase("wgUser")) {
                    String excludeValue = (String) validationLogic.get("excludeComputer");
                    String excludeValueDN = (String) validationLogic.get("excludeComputerDN");
                    typeVec = this.addExcludeFilter("wgComputer", excludeValue, excludeValueDN, typeVec, nameSpace);
                    excludeValue = (String) validationLogic.get("excludeIP");
                    typeVec = this.addExcludeFilter("wgIP Address", excludeValue, null, typeVec, nameSpace);
                    final String exIPStartRange = (String) validationLogic.get("exIPStartRange");
                    final String exIPEndRange = (String) validationLogic.get("exIPEndRange");
                    if (exIPStartRange != null && !exIPStartRange.equals("") && exIPEndRange != null && !exIPEndRange.equals("")) {
                        excludeValue = exIPStartRange + "-" + exIPEndRange;
                        typeVec = this.addExcludeFilter("IPRange", excludeValue, null, typeVec, nameSpace);
                    }
                }
                if (includeType.equalsIgnoreCase("wgComputer")) {
                    String excludeValue = (String) validationLogic.get("excludeUser");
                    String excludeValueDN = (String) validationLogic.get("excludeUserDN");
                    typeVec = this.addExcludeFilter("wgUser", excludeValue, excludeValueDN, typeVec, nameSpace);
                    excludeValue = (String) validationLogic.get("excludeIP");
                    typeVec = this.addExcludeFilter("wgIP Address", excludeValue, null, typeVec, nameSpace);
                    final String exIPStartRange = (String) validationLogic.get("exIPStartRange");
                    final String exIPEndRange = (String) validationLogic.get("exIPEndRange");
                    if (exIPStartRange != null && !exIPStartRange.equals("") && exIPEndRange != null && !exIPEndRange.equals("")) {
                        excludeValue = exIPStartRange + "-" + exIPEndRange;
                        typeVec = this.addExcludeFilter("IPRange", excludeValue, null, typeVec, nameSpace);
                    }
                }
                if (includeType.equalsIgnoreCase("CustomGroup")) {
                    String excludeValue = (String) validationLogic.get("excludeComputer");
                    String excludeValueDN = (String) validationLogic.get("excludeComputerDN");
                    typeVec = this.addExcludeFilter("wgComputer", excludeValue, excludeValueDN, typeVec, nameSpace);
                }
                if (includeType.equalsIgnoreCase("IPRange")) {
                    // As in the directory branch, the excludeUser value read here is replaced by
                    // the range before it is used.
                    String excludeValue = (String) validationLogic.get("excludeUser");
                    final String exIPStartRange = (String) validationLogic.get("exIPStartRange");
                    final String exIPEndRange = (String) validationLogic.get("exIPEndRange");
                    if (exIPStartRange != null && !exIPStartRange.equals("") && exIPEndRange != null && !exIPEndRange.equals("")) {
                        excludeValue = exIPStartRange + "-" + exIPEndRange;
                        typeVec = this.addExcludeFilter("IPRange", excludeValue, null, typeVec, nameSpace);
                    }
                }
            }
            // A branch target cannot also exclude branches. Every other type gets the branch
            // exclude, and all types get the custom group exclude, after the type-specific
            // excludes so their indices come last.
            if (!includeType.equalsIgnoreCase("Branch")) {
                final String excludeValue2 = (String) validationLogic.get("excludeBranch");
                typeVec = this.addExcludeFilter("Branch", excludeValue2, null, typeVec, nameSpace);
            }
            String excludeValue = (String) validationLogic.get("excludeCustomGroup");
            String excludeValueDN = (String) validationLogic.get("excludeCustomGroupDN");
            typeVec = this.addExcludeFilter("CustomGroup", excludeValue, excludeValueDN, typeVec, nameSpace);
            ConfigurationUtil.out.log(Level.FINEST, "Target type vector created :" + typeVec);
            return typeVec;
        }
        ConfigurationUtil.out.log(Level.FINEST, "Target value is empty.");
        return typeVec;
    }

}
