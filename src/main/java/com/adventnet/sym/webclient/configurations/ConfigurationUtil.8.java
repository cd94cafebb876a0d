package com.adventnet.sym.webclient.configurations;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.action.DynaActionFormClass;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.config.FormPropertyConfig;

public class ConfigurationUtil {
    private static Logger out = Logger.getLogger("ConfigLogger");

    private static Logger actionLogger = Logger.getLogger("PatchActionLogger");

    /**
     * The int arguments are autoboxed to Integer here, which the Properties overload then casts
     * back.
     */
    public DynaActionForm createMultipleConfigForm(String description, String label, String currentConfig, int configType, int applyType) {
        DynaActionForm multipleConfigForm = null;
        Properties props = new Properties();
        props.put("Description", description);
        props.put("Label", label);
        props.put("CurrentConfig", currentConfig);
        props.put("ConfigType", configType);
        props.put("ApplyType", applyType);
        multipleConfigForm = createMultipleConfigForm(props);
        return multipleConfigForm;
    }

    /**
     * Any exception after the form is created is logged and the partly populated form is still
     * returned, so callers can get a form whose later fields are unset.
     */
    public DynaActionForm createMultipleConfigForm(Properties props) {
        DynaActionForm multipleConfigForm = null;
        try {
            // A missing MULTIPLE_CONFIG form bean definition makes this method return null instead
            // of throwing.
            FormBeanConfig formBeanConfig = SYMConfigUtil.getformBeanDetails("MULTIPLE_CONFIG");
            if (formBeanConfig == null) {
                return multipleConfigForm;
            }
            DynaActionFormClass dynaActionFormClass = DynaActionFormClass.createDynaActionFormClass(formBeanConfig);
            multipleConfigForm = (DynaActionForm) dynaActionFormClass.newInstance();
            String configTypStr = "Computer";
            // ConfigType must be present as an Integer, otherwise the unboxing or cast throws and
            // the exception is only logged, leaving a partly filled form. The value 2 maps to
            // "User" and every other value maps to "Computer".
            int configType = ((Integer) props.get("ConfigType")).intValue();
            if (configType == 2)
                configTypStr = "User";
            Boolean isSingleConfig = Boolean.FALSE;
            // The two optional flags default to FALSE when absent, so callers may leave them out
            // of props.
            if (props.get("isSingleConfig") != null)
                isSingleConfig = (Boolean) props.get("isSingleConfig");
            Boolean isConfigCollection = Boolean.FALSE;
            if (props.get("isConfigCollection") != null)
                isConfigCollection = (Boolean) props.get("isConfigCollection");
            // CURRENT_CONFIG is set only when a value is given. Description, Label and ApplyType
            // are set even when they are null.
            if (props.get("CurrentConfig") != null)
                multipleConfigForm.set("CURRENT_CONFIG", (String) props.get("CurrentConfig"));
            multipleConfigForm.set("APPLY_ALWAYS", (Integer) props.get("ApplyType"));
            multipleConfigForm.set("DESCRIPTION", (String) props.get("Description"));
            multipleConfigForm.set("EXECUTION_OPTION", 3);
            multipleConfigForm.set("ENABLE_RETRY", Boolean.FALSE);
            multipleConfigForm.set("ENABLE_REFRESH_MIN_RETRY", Boolean.FALSE);
            multipleConfigForm.set("ENABLE_LOGON_STARTUP_MIN_RETRY", Boolean.FALSE);
            multipleConfigForm.set("IS_SINGLE_CONFIG", isSingleConfig);
            multipleConfigForm.set("IS_CONFIG_COLLECTION", isConfigCollection);
            multipleConfigForm.set("LOGON_STARTUP_MIN_RETRY", 1);
            multipleConfigForm.set("LABEL", (String) props.get("Label"));
            multipleConfigForm.set("NO_OF_RETRIES", 1);
            multipleConfigForm.set("PLATFORM_ID", 1);
            multipleConfigForm.set("REFRESH_MIN_RETRY", 0);
            multipleConfigForm.set("CONFIG_TYPE", configTypStr);
            multipleConfigForm.set("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
            multipleConfigForm.set("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while constructing configuraition properties", e);
        }
        return multipleConfigForm;
    }

    /**
     * Returns null without deleting when the collection does not exist. The status is read before
     * the delete request because it is no longer available afterwards.
     */
    public Properties deleteConfiguration(Long collectionID, String loginName) throws Exception {
        int collStatus = 0;
        String status = "";
        Properties props = null;
        Boolean isTargetBsedConfig = Boolean.TRUE;
        try {
            DataObject dataObject = CollectionUtil.getCollection(collectionID);
            if (dataObject.isEmpty()) {
                out.log(Level.WARNING, "No Such Collection / Configuration data in DB...");
                return props;
            }
            collStatus = CollectionUtil.getCollectionStatus(collectionID);
            status = getConfigurationStatus(collStatus);
            props = new Properties();
            props.put("collectionId", collectionID);
            props.put("userName", loginName);
            props.put("isTargetBasedConfig", isTargetBsedConfig);
            ConfigRequestHandler crh = new ConfigRequestHandler();
            // The returned Properties replaces the one built above, so status is added to the
            // handler's result, not to the request.
            props = crh.handleRequest(6, props);
            props.put("status", status);
            String collectionName = props.getProperty("collectionName");
            out.log(Level.INFO, "Delete Cofiguration --> Configuration Name : " + collectionName + ", collection ID :" + collectionID + ", Configuration status : " + status + " - Has been deleted successfully by DC User '" + loginName + "'");
        } catch (SyMException exp) {
            out.log(Level.WARNING, "SyMException while deleting a configuration...", exp);
            throw exp;
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while deleting a configuration...", exp);
            throw exp;
        }
        return props;
    }

    public DynaActionForm setValidationLogicForm(Long group_resource_id) {
        DynaActionForm validationLogicForm = null;
        try {
            FormBeanConfig formBeanConfig = SYMConfigUtil.getformBeanDetails("VALIDATION_LOGIC");
            DynaActionFormClass dynaActionFormClass = DynaActionFormClass.createDynaActionFormClass(formBeanConfig);
            validationLogicForm = (DynaActionForm) dynaActionFormClass.newInstance();
            Hashtable cgProps = CustomGroupingHandler.getResourceProperties(group_resource_id);
            Integer group_category = (Integer) cgProps.get("GROUP_CATEGORY");
            int environmentType = 10;
            // Group categories 1 and 5 map to environment type 11, category 2 maps to 12, and all
            // others map to 10. A missing GROUP_CATEGORY makes the unboxing throw, which is caught
            // below and returns a partly filled form.
            if (group_category.intValue() == 1 || group_category.intValue() == 5) {
                environmentType = 11;
            } else if (group_category.intValue() == 2) {
                environmentType = 12;
            }
            validationLogicForm.set("includeValue", cgProps.get("NAME"));
            validationLogicForm.set("environmentType", Integer.valueOf(environmentType));
            validationLogicForm.set("includeValueDN", group_resource_id.toString());
            validationLogicForm.set("environmentValue", cgProps.get("DOMAIN_NAME"));
            validationLogicForm.set("includeType_i18n", "CustomGroup");
            validationLogicForm.set("includeType", "CustomGroup");
            validationLogicForm.set("techSelectedCG", "");
        } catch (Exception ex) {
            Logger.getLogger(ConfigurationUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return validationLogicForm;
    }

    public DynaActionFormClass getValidationLogicForm() {
        FormBeanConfig formBeanConfig = new FormBeanConfig();
        formBeanConfig.setName("VALIDATION_LOGIC");
        formBeanConfig.addFormPropertyConfig(new FormPropertyConfig("includeValue", "java.lang.String", ""));
        formBeanConfig.addFormPropertyConfig(new FormPropertyConfig("environmentType", "java.lang.Integer", "1"));
        formBeanConfig.addFormPropertyConfig(new FormPropertyConfig("includeValueDN", "java.lang.String", ""));
        formBeanConfig.addFormPropertyConfig(new FormPropertyConfig("environmentValue", "java.lang.String", ""));
        formBeanConfig.addFormPropertyConfig(new FormPropertyConfig("includeType_i18n", "java.lang.String", ""));
        formBeanConfig.addFormPropertyConfig(new FormPropertyConfig("includeType", "java.lang.String", ""));
        formBeanConfig.addFormPropertyConfig(new FormPropertyConfig("techSelectedCG", "java.lang.String", ""));
        DynaActionFormClass dynaActionFormClass = DynaActionFormClass.createDynaActionFormClass(formBeanConfig);
        return dynaActionFormClass;
    }

    /**
     * Fetches CONFIG_ID and CONFIG_DATA_ID for each given collection ID. Only DataAccessException
     * is wrapped as SyMException code 1001.
     */
    public static DataObject getMultipleConfigDOFromCollectionID(List<String> collectionIds) throws SyMException {
        DataObject collDO = null;
        SelectQuery query = null;
        String baseTableName = "CfgDataToCollection";
        try {
            Table baseTable = Table.getTable(baseTableName);
            query = new SelectQueryImpl(baseTable);
            // Join type 1 is used here, while the other queries in this class use type 2, so the
            // join semantics differ between these queries.
            query.addJoin(new Join(baseTableName, "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 1));
            Column col = Column.getColumn(baseTableName, "COLLECTION_ID");
            Criteria finalCriteria = null;
            // The IDs are combined into one OR chain of equality criteria. If collectionIds is
            // empty, finalCriteria stays null and the query is set with no criteria.
            for (Iterator<String> i = collectionIds.iterator(); i.hasNext(); ) {
                String item = i.next();
                Criteria criteria = new Criteria(col, item, 0);
                if (finalCriteria == null) {
                    finalCriteria = criteria;
                    continue;
                }
                finalCriteria = finalCriteria.or(criteria);
            }
            query.setCriteria(finalCriteria);
            query.addSelectColumn(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("ConfigData", "CONFIG_ID"));
            query.addSelectColumn(Column.getColumn("ConfigData", "CONFIG_DATA_ID"));
            collDO = SyMUtil.getPersistence().get(query);
        } catch (DataAccessException ex) {
            out.log(Level.FINEST, "Exception occured while getting config ID List corresponding to collectionID List! ");
            throw new SyMException(1001, ex);
        }
        return collDO;
    }

    public DynaActionForm createDynaActionForm(String formBeanName) {
        DynaActionForm configForm = null;
        try {
            FormBeanConfig formBeanConfig = new FormBeanConfig();
            formBeanConfig.setName(formBeanName);
            DynaActionFormClass dynaActionFormClass = DynaActionFormClass.createDynaActionFormClass(formBeanConfig);
            configForm = (DynaActionForm) dynaActionFormClass.newInstance();
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while constructing configuraition properties", e);
        }
        return configForm;
    }

    /**
     * Unlike the Properties overload, this one declares the form bean inline with no properties.
     * It always marks the form as a config collection rather than a single config.
     */
    public DynaActionForm createMultipleConfigForm(String description, String label, String currentConfig, String configTypeStr, int applyType) {
        DynaActionForm multipleConfigForm = null;
        try {
            FormBeanConfig formBeanConfig = new FormBeanConfig();
            formBeanConfig.setName("MULTIPLE_CONFIG");
            DynaActionFormClass dynaActionFormClass = DynaActionFormClass.createDynaActionFormClass(formBeanConfig);
            multipleConfigForm = (DynaActionForm) dynaActionFormClass.newInstance();
            multipleConfigForm.set("APPLY_ALWAYS", applyType);
            multipleConfigForm.set("DESCRIPTION", description);
            multipleConfigForm.set("EXECUTION_OPTION", 3);
            multipleConfigForm.set("ENABLE_RETRY", Boolean.FALSE);
            multipleConfigForm.set("ENABLE_REFRESH_MIN_RETRY", Boolean.FALSE);
            multipleConfigForm.set("ENABLE_LOGON_STARTUP_MIN_RETRY", Boolean.FALSE);
            multipleConfigForm.set("IS_SINGLE_CONFIG", Boolean.FALSE);
            multipleConfigForm.set("IS_CONFIG_COLLECTION", Boolean.TRUE);
            multipleConfigForm.set("LOGON_STARTUP_MIN_RETRY", 1);
            multipleConfigForm.set("LABEL", label);
            multipleConfigForm.set("NO_OF_RETRIES", 1);
            multipleConfigForm.set("PLATFORM_ID", 1);
            multipleConfigForm.set("REFRESH_MIN_RETRY", 0);
            multipleConfigForm.set("CURRENT_CONFIG", currentConfig);
            multipleConfigForm.set("CONFIG_TYPE", configTypeStr);
            multipleConfigForm.set("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while constructing configuraition properties", e);
        }
        return multipleConfigForm;
    }

    /**
     * Builds the patch list of a test-group collection from the patches its resources are missing
     * and returns that list. Returns null on any exception.
     */
    public ArrayList addTestGroupPatchData(Long collectionID, int action) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, 0);
            DataObject dobj = SyMUtil.getPersistence().get("CollnToResources", criteria);
            List resourceList = EPMPatchUtil.getInstance().getColumnValuesAsList(dobj, "CollnToResources", "RESOURCE_ID");
            SelectQuery sq = new SelectQueryImpl(Table.getTable("Collection"));
            Join j = new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2);
            sq.addJoin(j);
            j = new Join("CfgDataToCollection", "ConfigDataToTask", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 2);
            sq.addJoin(j);
            j = new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2);
            sq.addJoin(j);
            sq.addSelectColumn(Column.getColumn("ConfigDataToTask", "CONFIG_DATA_ID"));
            sq.addSelectColumn(Column.getColumn("ConfigDataToTask", "TASK_ID"));
            sq.addSelectColumn(Column.getColumn("CollnToCustomerRel", "COLLECTION_ID"));
            sq.addSelectColumn(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"));
            Criteria crit = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, 0);
            sq.setCriteria(crit);
            dobj = SyMUtil.getPersistence().get(sq);
            Long taskId = null;
            Long customerId = null;
            // If the collection has no task or customer mapping, taskId and customerId stay null
            // and are passed on as null.
            if (!dobj.isEmpty()) {
                Row r = dobj.getFirstRow("ConfigDataToTask");
                taskId = (Long) r.get("TASK_ID");
                r = dobj.getFirstRow("CollnToCustomerRel");
                customerId = (Long) r.get("CUSTOMER_ID");
            }
            ArrayList patchList = PatchUtil.getInstance().getMissingPatchesForTG(resourceList, taskId, customerId);
            // Action 0 inserts every missing patch as a new row without checking what is already
            // stored. Action 1 reconciles against the stored list. Any other value writes nothing,
            // but the collection XML is still regenerated and patchList is returned.
            if (action == 0) {
                DataObject newDO = SyMUtil.getPersistence().constructDataObject();
                Long addedTime = Long.valueOf(System.currentTimeMillis());
                for (int i = 0; i < patchList.size(); i++) {
                    Long patchID = (Long) patchList.get(i);
                    Row newRow = new Row("CollectionToPatch");
                    newRow.set("COLLECTION_ID", collectionID);
                    newRow.set("PATCHID", patchID);
                    // ADDED_TIME is stored in seconds, not milliseconds, narrowed to int. For
                    // example 1700000000123 ms becomes 1700000000. One timestamp is taken before
                    // the loop so every row in this batch shares it.
                    newRow.set("ADDED_TIME", Integer.valueOf((int) (addedTime.longValue() / 1000L)));
                    newDO.addRow(newRow);
                }
                SyMUtil.getPersistence().add(newDO);
            } else if (action == 1) {
                // The list is cloned before sorting and trimming so that patchList, which is
                // returned to the caller, keeps its original order and contents.
                ArrayList newPatchesList = (ArrayList) patchList.clone();
                Collections.sort(newPatchesList);
                ArrayList oldPatchesList = PatchUtil.getInstance().getTestGroupPatches(collectionID);
                Collections.sort(oldPatchesList);
                // Both lists are sorted first because ArrayList.equals compares element by element
                // in order; the same patch IDs in a different order would otherwise count as a
                // change.
                if (newPatchesList.equals(oldPatchesList)) {
                    actionLogger.log(Level.INFO, "No criteria is changed so we are not add/remove a patches for test group");
                } else {
                    // Only the differences are written: commonPatchesList holds IDs present both
                    // in the freshly computed missing-patch list and in the stored test-group
                    // list. After the two removeAll calls newPatchesList keeps only IDs to add and
                    // oldPatchesList only IDs to delete, so unchanged rows keep their original
                    // ADDED_TIME.
                    ArrayList commonPatchesList = (ArrayList) newPatchesList.clone();
                    commonPatchesList.retainAll(oldPatchesList);
                    newPatchesList.removeAll(commonPatchesList);
                    oldPatchesList.removeAll(commonPatchesList);
                    if (!newPatchesList.isEmpty() && newPatchesList.size() > 0) {
                        DataObject newDO = SyMUtil.getPersistence().constructDataObject();
                        Long addedTime = Long.valueOf(System.currentTimeMillis());
                        for (int i = 0; i < newPatchesList.size(); i++) {
                            Long patchID = (Long) newPatchesList.get(i);
                            Row newRow = new Row("CollectionToPatch");
                            newRow.set("COLLECTION_ID", collectionID);
                            newRow.set("PATCHID", patchID);
                            newRow.set("ADDED_TIME", Integer.valueOf((int) (addedTime.longValue() / 1000L)));
                            newDO.addRow(newRow);
                        }
                        SyMUtil.getPersistence().add(newDO);
                    }
                    if (!oldPatchesList.isEmpty() && oldPatchesList.size() > 0) {
                        Criteria delCriteria = new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"), oldPatchesList.toArray(), 8);
                        // only remove the patches of this test group's collection
                        delCriteria = delCriteria.and(new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collectionID, 0));
                        // With both criteria ANDed this deletes only the CollectionToPatch rows of
                        // this collection whose PATCHID is in the removed set.
                        DataAccess.delete(delCriteria);
                    }
                }
            }
            ArrayList collList = new ArrayList();
            collList.add(collectionID);
            // The collection-to-patch XML is regenerated after both the insert and the reconcile
            // paths, and also when nothing changed.
            PatchUtil.getInstance().generateCollToPatchXML(collList);
            return patchList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public long getCollectionID(long templateID) {
        long collectionID = 0L;
        try {
            DataObject resultDO = getTemplateDO(templateID);
            // A template with no CollectionTemplate row yields 0. A null resultDO from
            // getTemplateDO throws here, is logged, and 0 is returned.
            if (!resultDO.isEmpty())
                collectionID = ((Long) resultDO.getFirstValue("CollectionTemplate", "COLLECTION_ID")).longValue();
        } catch (DataAccessException exp) {
            out.log(Level.WARNING, "DataAccessException while viewing collection...", exp);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while viewing collection...", exp);
        }
        return collectionID;
    }

    public DataObject getTemplateDO(long templateID) {
        DataObject resultDO = null;
        try {
            String baseTableName = "DCTemplate";
            Table baseTable = Table.getTable(baseTableName);
            SelectQuery query = new SelectQueryImpl(baseTable);
            query.addJoin(new Join(baseTableName, "CollectionTemplate", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, 2));
            Column resCol = Column.getColumn("DCTemplate", "TEMPLATE_ID");
            Criteria cri = new Criteria(resCol, Long.valueOf(templateID), 0);
            query.setCriteria(cri);
            query.addSelectColumn(new Column(null, "*"));
            resultDO = SyMUtil.getPersistence().get(query);
        } catch (DataAccessException exp) {
            out.log(Level.WARNING, "DataAccessException while viewing collection...", exp);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while viewing collection...", exp);
        }
        return resultDO;
    }

    public String getConfigNamefromCollId(long collectionId) {
        String configName = "";
        try {
            String baseTableName = "Collection";
            Table baseTable = Table.getTable(baseTableName);
            SelectQuery query = new SelectQueryImpl(baseTable);
            query.addJoin(new Join(baseTableName, "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 2));
            query.addSelectColumn(new Column("ConfigData", "CONFIG_ID"));
            query.addSelectColumn(new Column("Collection", "COLLECTION_ID"));
            query.addSelectColumn(new Column("ConfigData", "CONFIG_DATA_ID"));
            Column col = Column.getColumn("Collection", "COLLECTION_ID");
            Criteria criteria = new Criteria(col, Long.valueOf(collectionId), 0);
            query.setCriteria(criteria);
            DataObject resultDO = SyMUtil.getPersistence().get(query);
            // When no row matches, config ID 0 is passed on to getConfigName.
            Integer configid = Integer.valueOf(0);
            if (!resultDO.isEmpty())
                configid = (Integer) resultDO.getFirstValue("ConfigData", "CONFIG_ID");
            configName = SYMConfigUtil.getConfigName(configid);
        } catch (Exception e) {
            out.log(Level.WARNING, "DataAccessException while getting ConfigName from collectionid...", e);
        }
        return configName;
    }

    /**
     * Returns null when the status has no definition row or when the lookup fails. Otherwise
     * returns the localized label.
     */
    public static String getCollectionStatusDef(Long collectionID) {
        DataObject resultDO = null;
        String statusStr = null;
        try {
            int collStatus = CollectionUtil.getCollectionStatus(collectionID);
            Column col = new Column("ConfigStatusDefn", "STATUS_ID");
            Criteria crit = new Criteria(col, Integer.valueOf(collStatus), 0);
            SelectQuery query = new SelectQueryImpl(new Table("ConfigStatusDefn"));
            query.setCriteria(crit);
            query.addSelectColumn(new Column(null, "*"));
            resultDO = SyMUtil.getPersistence().get(query);
            if (!resultDO.isEmpty()) {
                statusStr = (String) resultDO.getFirstValue("ConfigStatusDefn", "LABEL");
                statusStr = I18N.getMsg(statusStr, new Object[0]);
            }
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Caught exception while retrieving Status : " + ex);
        }
        return statusStr;
    }

    public Boolean checkuserDefTemplateisCreated(Long userId) {
        Boolean iscreated = Boolean.valueOf(false);
        int count = 0;
        try {
            Table baseTable = Table.getTable("DCTemplate");
            SelectQuery query = new SelectQueryImpl(baseTable);
            query.addJoin(new Join("DCTemplate", "CollectionTemplate", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, 2));
            query.addJoin(new Join("CollectionTemplate", "DCUsersCollectionMapping", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            Column col = Column.getColumn("DCUsersCollectionMapping", "DC_USER_ID");
            Criteria criteria = new Criteria(col, userId, 0);
            query.setCriteria(criteria);
            // Counts templates linked through collections to this user, so any count above zero
            // means the user has created at least one template.
            count = Integer.valueOf(DBUtil.getRecordCount(query, "DCTemplate", "TEMPLATE_ID")).intValue();
            if (count != 0)
                iscreated = Boolean.valueOf(true);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception occured in checkuserDefTemplateisCreated....", e);
        }
        return iscreated;
    }
}
