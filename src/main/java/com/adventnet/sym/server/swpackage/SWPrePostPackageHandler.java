/*
 * Turns a software package's pre/post install and uninstall steps into stored configuration
 * records, and turns those records back into JSON. Configuration steps arrive as four JSON arrays
 * on the package. Each entry is built into a form on one shared collection form and then into a
 * configuration DataObject. The whole set goes through ConfigRequestHandler as one collection,
 * linked to the package by SWPkgPrePostCollnRel, while SWPkgPrePostConfigRel rows record each
 * step's deployment type (1 to 4) and order. Filter checks take a parallel path into
 * FilterExpression data linked by SWPkgToFilterExpRel rows. The construct*JSON methods read these
 * tables and rebuild JSON with the keys the form builders read, so a saved package can be edited
 * and saved again.
 */
package com.adventnet.sym.server.swpackage;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.config.ConfigQueryUtil;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.config.ConfigConstants;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.filter.FilterComponent;
import com.adventnet.sym.server.filter.FilterHandler;
import com.adventnet.sym.server.filter.FilterUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SWPrePostPackageHandler implements SDConstants {
    /**
     * Class name used as the prefix in several FINE and FINEST log lines.
     */
    private String className = SWPackageHandler.class.getCanonicalName();
    /**
     * All logging in this class goes to the shared SWDeploymentLogger logger.
     */
    private static Logger out = Logger.getLogger("SWDeploymentLogger");
    /**
     * Public, so other classes can read it without calling getInstance; it stays null until the
     * first getInstance call.
     */
    public static SWPrePostPackageHandler handler = null;

    /**
     * Synchronizing the whole method makes the null check and the creation atomic, so concurrent
     * first calls still end up with a single instance.
     */
    public static synchronized SWPrePostPackageHandler getInstance()
    {
        if (handler == null)
        {
            handler = new SWPrePostPackageHandler();
        }
        return handler;
    }

    /**
     * Prepares two request attributes for the pre/post step picker, both sorted by label.
     * configList holds the supported configuration types plus two action entries, and
     * conditionList holds the five check entries. Four configuration types get labels specific to
     * this picker.
     */
    public void getPrePostConfigurationList(HttpServletRequest request)
    {
        List configList = null;
        try
        {
            // Fetches every configuration type as Hashtables carrying CONFIG_ID and LABEL; the
            // list is edited in place below.
            configList = SYMConfigUtil.getConfigurationsList("all", true, request);
            ListIterator<Hashtable> configListIterator = configList.listIterator();
            List prePostSupportedConfig = this.getConfigSupportedInPrePost();
            while (configListIterator.hasNext())
            {
                Hashtable configHashTable = configListIterator.next();
                // The cast unboxes an Integer, so CONFIG_ID must be stored as an Integer both for
                // this cast and for the whitelist check below.
                int configId = (int) configHashTable.get("CONFIG_ID");
                //Changing CONFIG_NAME label
                if (configId == ConfigConstants.SHORTCUT)
                {
                    configHashTable.put("LABEL", I18N.getMsg("dc.sd.config.shortcut", new Object[0]));
                }
                else if (configId == ConfigConstants.CUSTOM_REGISTRY)
                {
                    configHashTable.put("LABEL", I18N.getMsg("dc.common.REGISTRY_SETTINGS", new Object[0]));
                }
                else if (configId == ConfigConstants.PATH)
                {
                    configHashTable.put("LABEL", I18N.getMsg("dc.sd.config.path", new Object[0]));
                }
                else if (configId == ConfigConstants.ENVIRONMENT_VARIABLE)
                {
                    configHashTable.put("LABEL", I18N.getMsg("dc.sd.config.env_var", new Object[0]));
                }
                // The Hashtable was changed in place, so set stores the same reference back.
                // Calling remove afterwards is still allowed, because set does not count as a
                // structural change to the iterator.
                configListIterator.set(configHashTable);
                //Removing the configs that is not supported by PrePost Handling
                if (!prePostSupportedConfig.contains(configId))
                {
                    configListIterator.remove();
                }
            }
            // The two action entries are appended after filtering, so they bypass the whitelist.
            // Sorting runs afterwards, which places them among the other entries by label.
            List configurationsList = this.getActionConfigurationsList(configList);
            request.setAttribute("configList",this.sortConfiglist(configurationsList));
            //getting the Pre post condition activities
            List conditionList = this.getPrePostConditionsList();
            request.setAttribute("conditionList",this.sortConfiglist(conditionList));
        }
        catch (Exception e)
        {
            out.log(Level.WARNING, "Exception while getting getPrePostConfigurationList ...", e);
        }
    }

    /**
     * Selection sort on LABEL: each pass scans what is left, removes the entry with the smallest
     * label and appends it to a new list. It runs in quadratic time and empties the list passed
     * in, so callers must use the returned list. Only a strictly smaller label replaces the
     * current pick, so equal labels keep their original order. compareTo orders by UTF-16 code
     * units, so uppercase labels sort before lowercase ones. Example: labels B, A, C pick A at
     * index 1, then B, then C.
     */
    private List sortConfiglist(List configList)
    {
        List sortedConfigList = new ArrayList();
        while (!configList.isEmpty())
        {
            String labelVal = "";
            int indexVal = 0;
            for (int i = 0; i < configList.size(); i++)
            {
                Hashtable hash = (Hashtable) configList.get(i);
                String label = (String) hash.get("LABEL");
                //For checking the label value of 0th position
                if (i == 0)
                {
                    labelVal = label;
                }
                //To find the least string value and its position
                else if (labelVal.compareTo(label) > 0)
                {
                    labelVal = label;
                    indexVal = i;
                }
            }
            //Adding the Label value which is in Least order and removing it from primary list.
            sortedConfigList.add(configList.remove(indexVal));
        }
        return sortedConfigList;
    }

    /**
     * Appends two fixed action entries, with CONFIG_IDs 5 and 7, to the caller's list and returns
     * that same list object. A failed label lookup is logged and rethrown as SyMException code
     * 1001.
     */
    private List getActionConfigurationsList(List configList) throws SyMException {
        Hashtable hashtable = new Hashtable();
        try
        {
            //Check Process Action
            hashtable.put("LABEL", I18N.getMsg("dc.sd.check_process", new Object[0]));
            hashtable.put("CONFIG_ID", 5);
            hashtable.put("IMAGE_NAME", "images/stop-process.png");
            configList.add(hashtable);
            //UnInstall Action
            hashtable = new Hashtable();
            hashtable.put("LABEL", I18N.getMsg("dc.sd.unins_soft", new Object[0]));
            hashtable.put("CONFIG_ID", 7);
            hashtable.put("IMAGE_NAME", "images/uninstall_icon.png");
            configList.add(hashtable);
            return configList;
        }
        catch (Exception e)
        {
            out.log(Level.WARNING, "Exception while getting prepostactionconfigList", e);
            throw new SyMException(1001, "Exception while getting prepostactionconfigList", e);
        }
    }

    /**
     * Builds a new list of five fixed condition entries with CONFIG_IDs 1, 2, 3, 4 and 6, each
     * with an i18n label and an icon path. Lookup failures become SyMException 1001.
     */
    private List getPrePostConditionsList() throws SyMException {
        List prePostConditionList = new ArrayList();
        try
        {
            Hashtable hashtable = new Hashtable();
            // Check Software
            hashtable.put("LABEL", I18N.getMsg("dc.sd.check_software", new Object[0]));
            hashtable.put("CONFIG_ID", 1);
            hashtable.put("IMAGE_NAME", "images/chksoftware.png");
            prePostConditionList.add(hashtable);
            // Check Registry Key
            hashtable = new Hashtable();
            hashtable.put("LABEL", I18N.getMsg("dc.sd.check_registry_key", new Object[0]));
            hashtable.put("CONFIG_ID", 2);
            hashtable.put("IMAGE_NAME", "images/chkregkey.png");
            prePostConditionList.add(hashtable);
            // Check Registry Value
            hashtable = new Hashtable();
            hashtable.put("LABEL", I18N.getMsg("dc.sd.check_registry_value", new Object[0]));
            hashtable.put("CONFIG_ID", 3);
            hashtable.put("IMAGE_NAME", "images/chkregdata.png");
            prePostConditionList.add(hashtable);
            // Check File and Folder
            hashtable = new Hashtable();
            hashtable.put("LABEL", I18N.getMsg("dc.sd.check_file", new Object[0]));
            hashtable.put("CONFIG_ID", 4);
            hashtable.put("IMAGE_NAME", "images/chkfilefolder.png");
            prePostConditionList.add(hashtable);
            // Disk Space
            hashtable = new Hashtable();
            hashtable.put("LABEL", I18N.getMsg("dc.sd.check_disc_space", new Object[0]));
            hashtable.put("CONFIG_ID", 6);
            hashtable.put("IMAGE_NAME", "images/freediskspace.png");
            prePostConditionList.add(hashtable);
            return prePostConditionList;
        }
        catch (Exception e)
        {
            out.log(Level.WARNING, "Exception while getting prepostConditionList", e);
            throw new SyMException(1001, "Exception while getting prepostConditionList", e);
        }
    }
    
    /**
     * Returns a new whitelist of configuration ids on every call, so a caller may change it
     * freely. The values are boxed Integers, so List.contains matches boxed int ids.
     */
    private List getConfigSupportedInPrePost() {
        List prePostConfigList = new ArrayList();
        prePostConfigList.add(Integer.valueOf(104));
        prePostConfigList.add(Integer.valueOf(110));
        prePostConfigList.add(Integer.valueOf(105));
        prePostConfigList.add(Integer.valueOf(114));
        prePostConfigList.add(Integer.valueOf(121));
        prePostConfigList.add(Integer.valueOf(123));
        prePostConfigList.add(Integer.valueOf(130));
        return prePostConfigList;
    }
    
    /**
     * Builds one SWPkgPrePostConfigRel row linking the package to a configuration DataObject.
     * DEPLOYMENT_TYPE and DEPLOYMENT_ACTION come from the integer keys deployment_type and
     * processing_action; a missing or non-numeric key throws JSONException. CONFIG_DATA_ID is
     * copied from the ConfigData row as it stands before the request handler runs, and
     * setConfigDataId rewrites it on the modify path.
     */
    private Row setSWPkgPrePostConfigRow(Row configDORow, JSONObject configJsonObj, int installOrder) throws JSONException {
        Row configDataRow = new Row("SWPkgPrePostConfigRel");
        configDataRow.set("PACKAGE_ID", configJsonObj.get("Package_Id"));
        configDataRow.set("DEPLOYMENT_TYPE", configJsonObj.getInt("deployment_type"));
        configDataRow.set("DEPLOYMENT_ACTION", configJsonObj.getInt("processing_action"));
        // installOrder is the entry's position within its own array, so the order restarts at 0
        // for each deployment type.
        configDataRow.set("ORDER_OF_DEPLOYMENT", installOrder);
        configDataRow.set("CONFIG_DATA_ID", configDORow.get("CONFIG_DATA_ID"));
        return configDataRow;
    }
    
    /**
     * Saves the package's pre/post configuration steps as one configuration collection and returns
     * a DataObject of package-side link rows. It builds a collection form and turns every JSON
     * step into a configuration DataObject. It then asks ConfigRequestHandler either to create a
     * collection (request 2) or to modify the existing one (request 4). The result holds an
     * SWPkgPrePostCollnRel row when a collection was created, plus the SWPkgPrePostConfigRel rows.
     * It is empty when no form could be built or when there is nothing to save. Exceptions
     * propagate unchanged.
     */
    protected DataObject createConfigurations(ActionMapping mapping, Long userId, Row packageRow, Package swpackage, boolean isModify, boolean isForAllcustomers, Long sourceCustId) throws Exception {
        DataObject collnConfigDO = null;
        ConfigurationUtil cfgUtil = ConfigurationUtil.getInstance();
        try {
            collnConfigDO = SyMUtil.getPersistence().constructDataObject();
            String description = "Package Collection";
            String label = "Package_" + swpackage.getName();
            int applyType = 1;
            String state = "2";
            // The status is derived from the action string "2" by getStatusFromAction rather than
            // written as a literal.
            int status = SYMConfigUtil.getStatusFromAction(state);
            Properties collnProps = new Properties();
            collnProps.put("Description", description);
            collnProps.put("Label", label);
            collnProps.put("ApplyType", applyType);
            collnProps.put("ConfigType", 2);
            collnProps.put("isConfigCollection", true);
            collnProps.put("isSingleConfig", false);
            collnProps.put("IsTargetBasedConfig", false);
            // Set on SYMConfigUtil before createMultipleConfigForm and the per-config
            // getDynaActionForm calls that follow.
            SYMConfigUtil.setActionMapping(mapping);
            DynaActionForm multipleConfigForm = cfgUtil.createMultipleConfigForm(collnProps);
            // A null form ends the method early with an empty DataObject; nothing is created or
            // linked.
            if (multipleConfigForm == null) {
                out.log(Level.INFO, "Multipleconfigform is null.");
                return collnConfigDO;
            }
            // For a modification that applies to all customers, the customer id on the collection
            // form is cleared. The per-config builders read CUSTOMER_ID from this same form, so
            // new uploads then resolve under the shared dc-temp/dc-config folder instead of a
            // customer folder.
            if (isModify && isForAllcustomers) {
                multipleConfigForm.set("CUSTOMER_ID", (Long) null);
            }
            multipleConfigForm.set("IS_SDPREPOST_COLLECTION", Boolean.TRUE);
            DataObject collectionDO = SYMConfigUtil.addCollectionData(multipleConfigForm, status);
            out.log(Level.INFO, "Pre Post Collection DO constructed ");
            List configDOList = null;
            DataObject swPkgToconfigdataDO = null;
            // getConfigData returns a one-element list wrapping a map. The map holds the
            // configuration DataObjects under configDOList and the pending link rows under
            // configdataDO.
            ArrayList configDataArray = getConfigData(multipleConfigForm, packageRow, swpackage, isModify);
            HashMap map = (HashMap) configDataArray.get(0);
            configDOList = (List) map.get("configDOList");
            swPkgToconfigdataDO = (DataObject) map.get("configdataDO");
            // When creating with no steps, nothing is saved. When modifying with no steps, the
            // method continues, so an existing collection can be updated to an empty set.
            if (!isModify && configDOList.size() == 0) {
                out.log(Level.INFO, "No Pre Post Activities are added");
                return collnConfigDO;
            }
            // Starts from the defaults, attaches the collection and configuration DataObjects,
            // then lets setConfigSpecificProps raise the flags for the types present in the list.
            Properties collProps = getDefaultCollnProps(userId);
            collProps.put("collectionDO", collectionDO);
            collProps.put("configDOList", configDOList);
            collProps = setConfigSpecificProps(collProps, configDOList);
            // The source customer is passed on only when the caller supplies one.
            if (sourceCustId != null) {
                collProps.put("sourceCustId", sourceCustId);
            }
            Long collectionID = 0L;
            // On modification, the package's existing collection is looked up; 0 means none was
            // found or the lookup failed.
            if (isModify) {
                Long packageId = (Long) packageRow.get("PACKAGE_ID");
                collectionID = getCollectionIdFromPkgId(packageId);
                // collectionID is a Long compared against 0L, which unboxes it for a numeric
                // comparison rather than a reference check.
                if (collectionID != 0L) {
                    out.log(Level.INFO, "Pre Post Activities while modification, Collection id : ", collectionID);
                    collProps.put("collectionId", collectionID);
                    collProps.put("isModified", true);
                    collProps.put("time", SyMUtil.getCurrentTime());
                }
                else if (collectionID == 0L && configDOList.size() == 0) {
                    out.log(Level.INFO, "No Pre Post Activities are added while modification");
                    return collnConfigDO;
                }
            }
            ConfigRequestHandler crh = new ConfigRequestHandler();
            out.log(Level.INFO, "ConfigRequestHandling begins- pre handling->persist->post handling for configs");
            // Only an existing collection goes through request 4 and keeps its id. A new package,
            // or a modified one that had no collection, gets a new collection through request 2.
            if (isModify && collectionID != 0L) {
                collProps = crh.handleRequest(4, collProps);
                // After modification, the link rows are re-pointed at the config data ids now
                // stored for the collection, matched by position.
                swPkgToconfigdataDO = setConfigDataId(collProps, swPkgToconfigdataDO);
            } else {
                collProps = crh.handleRequest(2, collProps);
                // The new collection id comes back in the returned properties under collectionId
                // and is copied into a link row for this package.
                Row swpkgToCollnRel = this.setswPkgPrePostCollnRow(collProps, packageRow);
                collnConfigDO.addRow(swpkgToCollnRel);
            }
            out.log(Level.INFO, "ConfigRequestHandling successfully completed for configs");
            // The config link rows are appended on both paths. On creation, collnConfigDO then
            // holds the collection link and the config links together.
            collnConfigDO.append(swPkgToconfigdataDO);
            return collnConfigDO;
        } catch (Exception e) {
            throw e;
        }
    }
    
    /**
     * Rewrites CONFIG_DATA_ID on every SWPkgPrePostConfigRel row so each one points at the config
     * data stored for the collection. It numbers the collection's ConfigData ids 0, 1, 2 and so on
     * in a map. It then hands those ids out in sequence to the link rows of deployment type 1,
     * then 2, 3 and 4, each group in ORDER_OF_DEPLOYMENT order. This pairing relies on the stored
     * rows coming back in the order getConfigData built the steps. Any exception is logged, and
     * the DataObject is returned as far as it was updated.
     */
    private DataObject setConfigDataId(Properties collnProps, DataObject swPkgToconfigdataDO) {
        try {
            Long collectionId = (Long) collnProps.get("collectionId");
            SelectQuery query = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
            query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
            Criteria crit = new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
            query.setCriteria(crit);
            query.addSelectColumn(Column.getColumn((String) null, "*"));
            // Sorting by ORDER_OF_EXECUTION is what lets the map index below stand for a step's
            // position in the collection.
            query.addSortColumn(new SortColumn(Column.getColumn("CfgDataToCollection", "ORDER_OF_EXECUTION"), true));
            DataObject dobj = SyMUtil.getPersistence().get(query);
            Iterator configDataIds = dobj.getRows("ConfigData");
            HashMap map = new HashMap();
            // Keys are 0-based positions; each id is stored under the count at the time it was
            // read.
            int count = 0;
            while (configDataIds.hasNext()) {
                Row row = (Row) configDataIds.next();
                Long configDataId = (Long) row.get("CONFIG_DATA_ID");
                map.put(count, configDataId);
                count++;
            }
            // Sorting the link rows by ORDER_OF_DEPLOYMENT fixes the order in which each type's
            // rows are visited below.
            SortColumn sortByFilterCompValue = new SortColumn(Column.getColumn("SWPkgPrePostConfigRel", "ORDER_OF_DEPLOYMENT"), true);
            swPkgToconfigdataDO.sortRows("SWPkgPrePostConfigRel", new SortColumn[] { sortByFilterCompValue });
            ArrayList list = new ArrayList();
            HashMap map1 = new HashMap();
            int index = 0;
            // Each call uses up the next block of ids and returns the advanced count. Example:
            // with two type-1 rows, one type-2 row and map {0:a, 1:b, 2:c}, the first call sets a
            // and b and returns 2. The second call sets c and returns 3, and types 3 and 4 find no
            // rows.
            list = this.updateSwPrePostConfigRel(swPkgToconfigdataDO, map, index, 1);
            map1 = (HashMap) list.get(0);
            swPkgToconfigdataDO = (DataObject) map1.get("swPkgToconfigdataDO");
            map = (HashMap) map1.get("map");
            index = (Integer) map1.get("totalcount");
            list = this.updateSwPrePostConfigRel(swPkgToconfigdataDO, map, index, 2);
            map1 = (HashMap) list.get(0);
            swPkgToconfigdataDO = (DataObject) map1.get("swPkgToconfigdataDO");
            map = (HashMap) map1.get("map");
            index = (Integer) map1.get("totalcount");
            list = this.updateSwPrePostConfigRel(swPkgToconfigdataDO, map, index, 3);
            map1 = (HashMap) list.get(0);
            swPkgToconfigdataDO = (DataObject) map1.get("swPkgToconfigdataDO");
            map = (HashMap) map1.get("map");
            index = (Integer) map1.get("totalcount");
            // The count from this last call is not needed, because no group follows type 4.
            list = this.updateSwPrePostConfigRel(swPkgToconfigdataDO, map, index, 4);
            map1 = (HashMap) list.get(0);
            swPkgToconfigdataDO = (DataObject) map1.get("swPkgToconfigdataDO");
        } catch (Exception ex) {
            out.log(Level.WARNING, "Caught Exception while deleting config data for given config data id: ", ex);
        }
        return swPkgToconfigdataDO;
    }
    
    /**
     * Gives map ids to the rows of one deployment type, starting at map key totalcount and
     * advancing one key per row. It then removes keys 0 to totalcount-1 and returns a one-element
     * list holding the DataObject, the map and the new count. There must be at least as many
     * stored ids as link rows; a position past the end yields null. On DataAccessException the
     * returned list is empty.
     */
    private ArrayList updateSwPrePostConfigRel(DataObject swPkgToconfigdataDO, HashMap map, int totalcount, int deployment_type) {
        ArrayList li = new ArrayList();
        try {
            Criteria crit1 = new Criteria(new Column("SWPkgPrePostConfigRel", "DEPLOYMENT_TYPE"), deployment_type, QueryConstants.EQUAL);
            Iterator swrows = swPkgToconfigdataDO.getRows("SWPkgPrePostConfigRel", crit1);
            while (swrows.hasNext()) {
                Row row = (Row) swrows.next();
                Long configDataId = (Long) map.get(totalcount);
                row.set("CONFIG_DATA_ID", configDataId);
                totalcount++;
                // updateRow records the changed CONFIG_DATA_ID within the DataObject.
                swPkgToconfigdataDO.updateRow(row);
            }
            // Removing used keys leaves the map holding only ids not yet handed out. Later calls
            // still look up by absolute key, so the removal does not shift any positions.
            for (int i = 0; i < totalcount; i++) {
                map.remove(i);
            }
            HashMap hashmap = new HashMap();
            hashmap.put("swPkgToconfigdataDO", swPkgToconfigdataDO);
            hashmap.put("map", map);
            hashmap.put("totalcount", totalcount);
            li.add(hashmap);
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Caught Exception while deleting config data for given config data id: ", ex);
        }
        return li;
    }
    
    /**
     * Walks the four step arrays in a fixed order: pre-install (deployment type 1), post-install
     * (2), pre-uninstall (3) and post-uninstall (4). For each entry it builds one configuration
     * DataObject and one link row. totalConfigorder runs across all four arrays and equals the
     * size of configDOList before each entry is added, which lets setSWPkgPrePostConfigDO fetch
     * the entry just added. Example: two pre-install steps and one post-install step give
     * totalConfigorder 0, 1, 2 and orders 0, 1, 0. Failures become SyMException 1001.
     */
    private ArrayList getConfigData(DynaActionForm multipleConfigForm, Row packageRow, Package swpackage, Boolean isModify) throws Exception {
        ArrayList li = new ArrayList();
        try {
            int totalConfigorder = 0;
            DataObject configdataDO = SyMUtil.getPersistence().constructDataObject();
            List configDOList = new ArrayList();
            JSONArray preInstallConfigs = swpackage.getPreInstallConfigs();
            if (preInstallConfigs != null) {
                for (int index = 0; index < preInstallConfigs.length(); ++index) {
                    // Each entry is copied through its string form, so the puts below change the
                    // copy and not the package's own array.
                    JSONObject configJsonObj = new JSONObject(preInstallConfigs.get(index) + "");
                    // The form and DataObject are built before Package_Id and deployment_type are
                    // added. Neither key reaches the stored configuration, including the JSON text
                    // that constructActionConfigForm saves.
                    configDOList = this.constructingConfigDataDO(multipleConfigForm, configJsonObj, configDOList, totalConfigorder);
                    configJsonObj.put("Package_Id", packageRow.get("PACKAGE_ID"));
                    configJsonObj.put("deployment_type", 1);
                    configdataDO = this.setSWPkgPrePostConfigDO(configDOList, configdataDO, configJsonObj, totalConfigorder, index, isModify);
                    ++totalConfigorder;
                }
            }
            JSONArray postInstallConfigs = swpackage.getPostInstallConfigs();
            if (postInstallConfigs != null) {
                for (int index = 0; index < postInstallConfigs.length(); ++index) {
                    JSONObject configJsonObj = new JSONObject(postInstallConfigs.get(index) + "");
                    configDOList = this.constructingConfigDataDO(multipleConfigForm, configJsonObj, configDOList, totalConfigorder);
                    configJsonObj.put("Package_Id", packageRow.get("PACKAGE_ID"));
                    configJsonObj.put("deployment_type", 2);
                    configdataDO = this.setSWPkgPrePostConfigDO(configDOList, configdataDO, configJsonObj, totalConfigorder, index, isModify);
                    ++totalConfigorder;
                }
            }
            JSONArray preUnInstallConfigs = swpackage.getPreUnInstallConfigs();
            if (preUnInstallConfigs != null) {
                for (int index = 0; index < preUnInstallConfigs.length(); ++index) {
                    JSONObject configJsonObj = new JSONObject(preUnInstallConfigs.get(index) + "");
                    configDOList = this.constructingConfigDataDO(multipleConfigForm, configJsonObj, configDOList, totalConfigorder);
                    configJsonObj.put("Package_Id", packageRow.get("PACKAGE_ID"));
                    configJsonObj.put("deployment_type", 3);
                    configdataDO = this.setSWPkgPrePostConfigDO(configDOList, configdataDO, configJsonObj, totalConfigorder, index, isModify);
                    ++totalConfigorder;
                }
            }
            JSONArray postUnInstallConfigs = swpackage.getPostUnInstallConfigs();
            if (postUnInstallConfigs != null) {
                for (int index = 0; index < postUnInstallConfigs.length(); ++index) {
                    JSONObject configJsonObj = new JSONObject(postUnInstallConfigs.get(index) + "");
                    configDOList = this.constructingConfigDataDO(multipleConfigForm, configJsonObj, configDOList, totalConfigorder);
                    configJsonObj.put("Package_Id", packageRow.get("PACKAGE_ID"));
                    configJsonObj.put("deployment_type", 4);
                    configdataDO = this.setSWPkgPrePostConfigDO(configDOList, configdataDO, configJsonObj, totalConfigorder, index, isModify);
                    ++totalConfigorder;
                }
            }
            HashMap map = new HashMap();
            map.put("configdataDO", configdataDO);
            map.put("configDOList", configDOList);
            li.add(map);
            return li;
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while Creating formbean and obtaining data object of prepost configs :: ", e);
            throw new SyMException(1001, "Exception while Creating formbean and obtaining data object of prepost configs ", e);
        }
    }
    
    /**
     * Takes the configuration DataObject at position totalConfigorder, reads its ConfigData row
     * and adds a link row for it to configdataDO. index becomes the step's order within its
     * deployment type. Any failure, such as a missing processing_action key, is logged and leaves
     * that entry without a link row, while later entries continue.
     */
    private DataObject setSWPkgPrePostConfigDO(List configDOList, DataObject configdataDO, JSONObject configJsonObj, int totalConfigorder, int index, Boolean isModify) {
        try {
            int preInstallOrder = index;
            Object[] obj = (Object[]) configDOList.get(totalConfigorder);
            DataObject configDO = (DataObject) obj[0];
            Row configDORow = configDO.getRow("ConfigData");
            configDORow.get("CONFIG_DATA_ID");
            Row pkgToconfigRelRow = null;
            pkgToconfigRelRow = setSWPkgPrePostConfigRow(configDORow, configJsonObj, preInstallOrder);
            configdataDO.addRow(pkgToconfigRelRow);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while updating check sum rows :: ", e);
        }
        return configdataDO;
    }
    
    /**
     * Links the package to the collection whose id the request handler returned under
     * collectionId.
     */
    private Row setswPkgPrePostCollnRow(Properties collnProps, Row packageRow) {
        Long collectionId = (Long) collnProps.get("collectionId");
        Row swPkgCollnRow = new Row("SWPkgPrePostCollnRel");
        swPkgCollnRow.set("PACKAGE_ID", packageRow.get("PACKAGE_ID"));
        swPkgCollnRow.set("COLLECTION_ID", collectionId);
        return swPkgCollnRow;
    }
    
    /**
     * Base properties for a ConfigRequestHandler call: every type flag off except
     * isSWPkgPrePostConfig, plus the user id and the current login name from the auth API.
     * setConfigSpecificProps later turns on individual flags, and the modify path overwrites
     * isModified.
     */
    private Properties getDefaultCollnProps(Long userId) throws Exception {
        Properties collProps = new Properties();
        collProps.put("isModified", false);
        collProps.put("actionToPerform", new Integer(2));
        collProps.put("containsCustomScriptConfig", false);
        collProps.put("isPatchConfig", false);
        collProps.put("isPatchUninstallConfig", false);
        collProps.put("isSPConfig", false);
        collProps.put("isSWConfig", false);
        collProps.put("isUSBConfig", false);
        collProps.put("isTargetBasedConfig", false);
        collProps.put("isFileFolderConfig", false);
        collProps.put("isOSXConfig", false);
        collProps.put("isWirelessConfig", false);
        collProps.put("CONFIG_TYPE", 2);
        collProps.put("isTools", false);
        collProps.put("isSWPkgPrePostConfig", true);
        collProps.put("userID", userId);
        collProps.put("userName", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
        collProps.put("IS_REPWINDOW_ENABLED", false);
        return collProps;
    }
    
    /**
     * Builds one configuration DataObject from a step's JSON and appends it to configDOList as an
     * Object[] of DataObject, order and config id. config_name carries the numeric configuration
     * id as text; a non-numeric value fails in Integer.valueOf. Any failure here becomes
     * SyMException 1002. The shared collection form is filled for this step first and then passed
     * to constructConfigurationDO through MULTIPLE_CONFIG.
     */
    private List constructingConfigDataDO(DynaActionForm multipleConfigForm, JSONObject configJsonObj, List configDOList, int configOrder) throws SyMException {
        Properties configProps = new Properties();
        try {
            String configid = configJsonObj.getString("config_name");
            Integer config_id = Integer.valueOf(configid);
            String config_name = SYMConfigUtil.getConfigName(config_id);
            configProps.put("CONFIG_ID", config_id);
            configProps.put("CONFIG_NAME", config_name);
            out.log(Level.INFO, "Creating FormObject and DataObject for Configuration: {0} ", new Object[] { config_name });
            multipleConfigForm = this.constructMultiPrePostForms(multipleConfigForm, configJsonObj);
            out.log(Level.INFO, "Successfully Created FormObject and DataObject for Configuration: {0} ", new Object[] { config_name });
            configProps.put("status", 2);
            configProps.put("MULTIPLE_CONFIG", multipleConfigForm);
            DataObject configDO = SYMConfigUtil.constructConfigurationDO(configProps);
            // Slot 0 is read by setSWPkgPrePostConfigDO, slot 1 holds the running order, and slot
            // 2 holds the id that setConfigSpecificProps checks.
            Object[] configObj = new Object[3];
            configObj[0] = configDO;
            configObj[1] = configOrder;
            configObj[2] = Integer.valueOf(configid);
            configDOList.add(configObj);
            return configDOList;
        } catch (Exception e) {
            throw new SyMException(1002, (Throwable)e);
        }
    }
    
    /**
     * Turns on one collection flag for each of four configuration types present in the list; other
     * types leave the defaults. Flags are only ever set to true, so repeated types do no harm.
     * isShortcutConfig and isCustomRegistryConfig are not among the defaults and are added only
     * when such a step exists.
     */
    private Properties setConfigSpecificProps(Properties collProps, List configList) {
        for (int i = 0; i < configList.size(); ++i) {
            Object[] configObj = (Object[]) configList.get(i);
            int currentConfigID = (int) configObj[2];
            if (currentConfigID == ConfigConstants.FILE_FOLDER) {
                collProps.put("isFileFolderConfig", true);
            } else if (currentConfigID == ConfigConstants.SHORTCUT) {
                collProps.put("isShortcutConfig", true);
            } else if (currentConfigID == ConfigConstants.CUSTOM_REGISTRY) {
                collProps.put("isCustomRegistryConfig", true);
            } else if (currentConfigID == ConfigConstants.CUSTOM_SCRIPT) {
                collProps.put("containsCustomScriptConfig", true);
            }
        }
        return collProps;
    }
    
    /**
     * Dispatches on the numeric config_name to the builder that fills that type's slot on the
     * shared form. An id with no case leaves the form unchanged, so that step's DataObject is
     * built from whatever the form already holds.
     */
    private DynaActionForm constructMultiPrePostForms(DynaActionForm multipleConfigForm, JSONObject formObj) throws Exception {
        int config_id = formObj.getInt("config_name");
        switch (config_id) {
            case ConfigConstants.PATH: {
                multipleConfigForm = this.constructPathConfigForm(multipleConfigForm, formObj);
                break;
            }
            case ConfigConstants.ENVIRONMENT_VARIABLE: {
                multipleConfigForm = this.constructEnvConfigForm(multipleConfigForm, formObj);
                break;
            }
            case ConfigConstants.CUSTOM_REGISTRY: {
                multipleConfigForm = this.constructRegistryForm(multipleConfigForm, formObj);
                break;
            }
            case ConfigConstants.SHORTCUT: {
                multipleConfigForm = this.constructShortcutForm(multipleConfigForm, formObj);
                break;
            }
            case ConfigConstants.CUSTOM_SCRIPT: {
                multipleConfigForm = this.constructCustomScriptForm(multipleConfigForm, formObj);
                break;
            }
            case ConfigConstants.SERVICE: {
                multipleConfigForm = this.constructServicesForm(multipleConfigForm, formObj);
                break;
            }
            case ConfigConstants.FILE_FOLDER: {
                multipleConfigForm = this.constructFileFolderForm(multipleConfigForm, formObj);
                break;
            }
            case ConfigConstants.ACTION_CONFIG: {
                multipleConfigForm = this.constructActionConfigForm(multipleConfigForm, formObj);
                break;
            }
        }
        return multipleConfigForm;
    }
    
    /**
     * Adds one filter expression for a single action-config check, or returns null when the
     * integer ACTION_TYPE is not 0. The check kind comes from the separate string key action_type
     * and uses the same component settings as the package filter path below. The expression is
     * added at index 0. An unrecognized name returns filterDO unchanged.
     */
    public DataObject constructFilters(DataObject filterDO, Row filterRow, JSONObject filter) throws Exception {
        // Element 1 of the stack trace is normally the running method, because element 0 is
        // getStackTrace itself; the name is used only in log lines.
        String methodName = Thread.currentThread().getStackTrace()[1].getMethodName();
        int action_type = filter.getInt("ACTION_TYPE");
        if (action_type != 0) {
            return null;
        }
        // Lower-case action_type is a string naming the check; upper-case ACTION_TYPE, checked
        // above, is the number set by constructActionConfigForm.
        String filterType = filter.getString("action_type");
        int index = 0;
        if (filterType.equalsIgnoreCase("software_filter")) {
            out.log(Level.FINEST, "{0}->{1}() filter_index->{3}", new Object[] { this.className, methodName, "software_filter" });
            // These fixed FilterUtil arguments are repeated in the package filter path further
            // down, so a change to one should be made in both places.
            FilterComponent softwareFC = FilterUtil.createFilterComponent(23, 107, filter.getString("sw_name"), 15, 0, false);
            softwareFC.addCommonFCParams("sw_Version", filter.getString("sw_version"));
            softwareFC.addCommonFCParams("sw_Version_Comp", filter.getString("sw_version_comp"));
            this.constructFilterAndRelTables(filterDO, filterRow, softwareFC, index, filter);
        } else if (filterType.equalsIgnoreCase("registry_exits_filter")) {
            out.log(Level.FINEST, "{0}->{1}() filter_index->{3} and details-> {4} ", new Object[] { this.className, methodName, "registry_exits_filter", index });
            FilterComponent registryFC = FilterUtil.createFilterComponent(40, 109, "--", 15, 0, false);
            registryFC.addCommonFCParams("header_key", filter.getString("header_key"));
            registryFC.addCommonFCParams("sub_key", filter.getString("sub_key"));
            registryFC.addCommonFCParams("value_name", filter.getString("value_name"));
            this.constructFilterAndRelTables(filterDO, filterRow, registryFC, index, filter);
        } else if (filterType.equalsIgnoreCase("registry_check_filter")) {
            out.log(Level.FINEST, "{0}->{1}() filter_index->{3} and details-> {4} ", new Object[] { this.className, methodName, "registry_check_filter", index });
            FilterComponent registryFC = FilterUtil.createFilterComponent(41, 109, "--", 15, 0, false);
            registryFC.addCommonFCParams("header_key", filter.getString("header_key"));
            registryFC.addCommonFCParams("sub_key", filter.getString("sub_key"));
            registryFC.addCommonFCParams("value_name", filter.getString("value_name"));
            registryFC.addCommonFCParams("data_type", filter.getString("data_type"));
            registryFC.addCommonFCParams("comparator", filter.getString("comparator"));
            registryFC.addCommonFCParams("reg_value_to_compare", filter.getString("reg_value_to_compare"));
            this.constructFilterAndRelTables(filterDO, filterRow, registryFC, index, filter);
        } else if (filterType.equalsIgnoreCase("ff_filter")) {
            out.log(Level.FINEST, "{0}->{1}() filter_index->{3} and details-> {4} ", new Object[] { this.className, methodName, "ff_filter", index });
            FilterComponent fileFC = FilterUtil.createFilterComponent(42, 110, filter.getString("ff_path"), 15, 0, false);
            fileFC.addCommonFCParams("ff_type", filter.getString("path_type"));
            this.constructFilterAndRelTables(filterDO, filterRow, fileFC, index, filter);
        } else if (filterType.equalsIgnoreCase("diskspace_check_filter")) {
            out.log(Level.FINEST, "{0}->{1}() filter_index->{3} and details-> {4} ", new Object[] { this.className, methodName, "diskspace_check_filter", index });
            FilterComponent discFC = FilterUtil.createFilterComponent(43, 112, filter.getString("required_space"), 21, 0, false);
            discFC.addCommonFCParams("drive_letter", filter.getString("disk_letter"));
            this.constructFilterAndRelTables(filterDO, filterRow, discFC, index, filter);
        } else if (filterType.equalsIgnoreCase("process_check_filter")) {
            out.log(Level.FINEST, "{0}->{1}() filter_index->{3} and details-> {4}", new Object[] { this.className, methodName, "process_check_filter", index });
            FilterComponent processFC = FilterUtil.createFilterComponent(44, 111, filter.getString("process_name"), 15, 0, false);
            this.constructFilterAndRelTables(filterDO, filterRow, processFC, index, filter);
        }
        return filterDO;
    }
    
    /**
     * Wraps the single component in a Vector, the collection type addFilterExpr takes, and adds it
     * as one expression under filterRow at the given index. Unlike the seven-argument overload,
     * this writes no package link row.
     */
    private DataObject constructFilterAndRelTables(DataObject filterDO, Row filterRow, FilterComponent fc, int index, JSONObject filter) throws Exception {
        Vector vectorFc = new Vector();
        vectorFc.add(fc);
        FilterHandler.getInstance().addFilterExpr(filterDO, filterRow, vectorFc, 22, index);
        return filterDO;
    }
    
    /**
     * Fills a SHORTCUT form from the step JSON and sets it as the single-element SHORTCUT array on
     * the collection form, replacing any earlier shortcut step's form. Name, type, operation and
     * location are always read. Only operation 1 reads the target, arguments, icon and run
     * options. Missing keys throw JSONException, which is logged and rethrown as SyMException
     * 1001.
     */
    public DynaActionForm constructShortcutForm(DynaActionForm multipleConfigForm, JSONObject formObj) throws SyMException {
        try {
            // Read up front so that newly uploaded icon paths resolve under this customer's temp
            // folder, or under the shared one when the id is null.
            Long customerID = (Long) multipleConfigForm.get("CUSTOMER_ID");
            DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm("SHORTCUT");
            String[] arr = new String[2];
            Integer scOperation = formObj.getInt("SC_OPERATION");
            dynaForm.set("SC_OPERATION", (int)scOperation);
            dynaForm.set("SC_TYPE", formObj.getInt("SC_TYPE"));
            dynaForm.set("SC_NAME", formObj.getString("SC_NAME"));
            Integer scLocation = formObj.getInt("SC_LOCATION");
            dynaForm.set("SC_LOCATION", (int)scLocation);
            // Location 27 is the only one that carries a custom path.
            if (scLocation == 27) {
                dynaForm.set("CUSTOM_LOCATION_PATH", formObj.getString("CUSTOM_LOCATION_PATH"));
            }
            if (scOperation == 1) {
                dynaForm.set("SC_TARGET", formObj.getString("SC_TARGET"));
                dynaForm.set("SC_TARGET_ARGS", formObj.getString("SC_TARGET_ARGS"));
                dynaForm.set("START_IN_FOLDER", formObj.getString("START_IN_FOLDER"));
                dynaForm.set("SC_COMMENT", formObj.getString("SC_COMMENT"));
                String icon_name;
                String icon_file_path;
                // IS_OLD_FILE 1 keeps the icon already stored with the configuration. Otherwise
                // the uploaded icon is located in the temp folder, and a folder or file name that
                // leads outside it fails with IllegalArgumentException.
                if (formObj.getInt("IS_OLD_FILE") == 1) {
                    icon_name = formObj.getString("EXISTING_ICON_NAME");
                    icon_file_path = formObj.getString("EXISTING_ICON_FILE_PATH");
                }
                else {
                    icon_name = formObj.getString("ICON_NAME");
                    icon_file_path = formObj.getString("ICON_FILE_PATH");
                    icon_file_path = this.getTempDirPath(customerID, icon_file_path, icon_name);
                }
                dynaForm.set("ICON_NAME", icon_name);
                dynaForm.set("ICON_FILE_PATH", icon_file_path);
                dynaForm.set("SC_KEY", formObj.getString("SC_KEY"));
                dynaForm.set("RUN_WINDOW", formObj.getInt("RUN_WINDOW"));
                // OVERWRITE is forced on for every shortcut built here; the JSON has no say in it.
                dynaForm.set("OVERWRITE", true);
                dynaForm.set("RUN_AS_ADMIN", formObj.getBoolean("RUN_AS_ADMIN"));
            }
            final DynaActionForm[] multiFormBean = new DynaActionForm[1];
            multiFormBean[0] = dynaForm;
            multipleConfigForm.set("SHORTCUT", multiFormBean);
            return multipleConfigForm;
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while constructing formbean for shortcut", e);
            throw new SyMException(1001, "Exception while constructing formbean for shortcut", e);
        }
    }
    
    /**
     * Builds server.home/dc-temp/dc-config/<filePath>/<filename>, inserting the customer id before
     * dc-config when one is given. It rejects any result that leaves that config folder. Example:
     * server.home /srv, customer 7, folder up1 and file a.ico give
     * /srv/dc-temp/7/dc-config/up1/a.ico, while folder ../x fails. If server.home is unset,
     * concatenation inserts the text null and the path resolves from the working directory.
     */
    private String getTempDirPath(Long customerId, String filePath, String filename) {
        String tmpDirPath = "";
        final String baseDir = System.getProperty("server.home");
        String configDir = baseDir + File.separator + "dc-temp" + File.separator + "dc-config";
        if (customerId != null) {
            configDir = baseDir + File.separator + "dc-temp" + File.separator + String.valueOf(customerId) + File.separator + "dc-config";
        }
        tmpDirPath = configDir + File.separator + filePath + File.separator + filename;
        this.ensureWithinDir(configDir, tmpDirPath);
        return tmpDirPath;
    }
    
    /**
     * Same layout and containment check as getTempDirPath, but server.home first goes through the
     * file-access API's getCanonicalPath, so the returned path starts with that canonical base.
     * Used by the file-folder zip upload and the custom-script upload paths.
     */
    private String getAbsTempDirPath(Long customerId, String filePath, String filename) throws Exception {
        String tmpDirPath = "";
        final String baseDir = ApiFactory.getFileAccessAPI().getCanonicalPath(System.getProperty("server.home"));
        String configDir = baseDir + File.separator + "dc-temp" + File.separator + "dc-config";
        if (customerId != null) {
            configDir = baseDir + File.separator + "dc-temp" + File.separator + String.valueOf(customerId) + File.separator + "dc-config";
        }
        tmpDirPath = configDir + File.separator + filePath + File.separator + filename;
        this.ensureWithinDir(configDir, tmpDirPath);
        return tmpDirPath;
    }
    
    /**
     * Throws IllegalArgumentException unless path lies at or under dir. Both are made absolute
     * against the working directory and normalized, which removes . and .. segments as text
     * without touching the file system. Path.startsWith compares whole name elements, so
     * /a/dc-config2 does not count as under /a/dc-config. Example: dir /a/dc-config and path
     * /a/dc-config/f/../../b normalize to /a/b, which is rejected.
     */
    private void ensureWithinDir(String dir, String path) {
        Path base = Paths.get(dir).toAbsolutePath().normalize();
        Path target = Paths.get(path).toAbsolutePath().normalize();
        if (!target.startsWith(base)) {
            throw new IllegalArgumentException("File path is outside the config temp directory: " + path);
        }
    }
    
    /**
     * Fills an ENVIRONMENT_VARIABLE form with the JSON's variable and value keys and sets it as
     * the single-element array on the collection form. JSONObject.get throws when a key is absent,
     * and that failure becomes SyMException 1001.
     */
    public DynaActionForm constructEnvConfigForm(DynaActionForm multipleConfigForm, JSONObject formObj) throws SyMException {
        try {
            DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm("ENVIRONMENT_VARIABLE");
            String[] arr = new String[2];
            dynaForm.set("PERSONALITY", "EnvVariableConfig");
            dynaForm.set("VARIABLE_NAME", formObj.get("variable"));
            dynaForm.set("VALUE", formObj.get("value"));
            final DynaActionForm[] multiFormBean = new DynaActionForm[1];
            multiFormBean[0] = dynaForm;
            multipleConfigForm.set("ENVIRONMENT_VARIABLE", multiFormBean);
            return multipleConfigForm;
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while constructing formbean for EnvVariable", e);
            throw new SyMException(1001, "Exception while constructing formbean for EnvVariable", e);
        }
    }
    
    /**
     * Wraps PATH_VALUE in a PATH form and sets it as the collection form's single PATH entry; a
     * missing key becomes SyMException 1001.
     */
    public DynaActionForm constructPathConfigForm(DynaActionForm multipleConfigForm, JSONObject formObj) throws SyMException {
        try {
            DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm("PATH");
            dynaForm.set("PATH_VALUE", formObj.getString("PATH_VALUE"));
            final DynaActionForm[] multiFormBean = new DynaActionForm[1];
            multiFormBean[0] = dynaForm;
            multipleConfigForm.set("PATH", multiFormBean);
            return multipleConfigForm;
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while constructing formbean for Path", e);
            throw new SyMException(1001, "Exception while constructing formbean for Path", e);
        }
    }
    
    /**
     * Fills a CUSTOM_REGISTRY form in one of two modes chosen by CUSTOM_REGISTRY_TYPE. Type 1
     * edits a key or value: REG_ACTION 1 and 3 need only HEADER_KEY and SUB_KEY, and any other
     * action also needs KEY_NAME. Action 2 adds DATA_TYPE with either MULTI_VALUE_DATA (data type
     * 7) or VALUE_DATA. Any other type imports registry files. The type is also copied onto the
     * collection form.
     */
    public DynaActionForm constructRegistryForm(DynaActionForm multipleConfigForm, JSONObject formObj) throws SyMException {
        try {
            Long customerID = (Long) multipleConfigForm.get("CUSTOMER_ID");
            DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm("CUSTOM_REGISTRY");
            Integer customRegType = formObj.getInt("CUSTOM_REGISTRY_TYPE");
            if (customRegType == 1) {
                int regAction = formObj.getInt("REG_ACTION");
                dynaForm.set("REG_ACTION", formObj.getInt("REG_ACTION"));
                dynaForm.set("HEADER_KEY", formObj.getString("HEADER_KEY"));
                dynaForm.set("SUB_KEY", formObj.getString("SUB_KEY"));
                if (regAction != 1 && regAction != 3) {
                    dynaForm.set("KEY_NAME", formObj.getString("KEY_NAME"));
                    if (regAction == 2) {
                        final Integer dataType = formObj.getInt("DATA_TYPE");
                        dynaForm.set("DATA_TYPE", (int)dataType);
                        if (dataType == 7) {
                            dynaForm.set("MULTI_VALUE_DATA", formObj.getString("MULTI_VALUE_DATA"));
                        }
                        else {
                            dynaForm.set("VALUE_DATA", formObj.getString("VALUE_DATA"));
                        }
                    }
                }            
            } else {
                // Import mode: the file list is colon-separated while it is built, then every
                // colon becomes $$$ before it is stored.
                String regFileNames = "";
                // IS_OLD_FILE 1 reuses files already selected on the server (location type 1).
                // Otherwise each uploaded name is resolved in the temp folder and checked
                // (location type 3).
                if (formObj.getInt("IS_OLD_FILE") == 1) {
                    regFileNames = formObj.getString("REG_FILES_SELECTED");
                    dynaForm.set("REG_FILE_LOCATION_TYPE", 1);
                }
                else {
                    String localFiles = formObj.getString("REG_LOCAL_FILES");
                    String folderName = formObj.getString("FOLDER_NAME");
                    String tempDirPath = "";
                    String fileName;
                    String tempPath ;
                    // Example: REG_LOCAL_FILES a.reg:b.reg with folder f and no customer gives
                    // <home>/dc-temp/dc-config/f/a.reg:<home>/dc-temp/dc-config/f/b.reg. The
                    // replace below turns the separator into $$$.
                    String[] filesArray = localFiles.split(":");
                    for (int i = 0; i < filesArray.length; i++) {
                        fileName = filesArray[i];
                        tempPath = this.getTempDirPath(customerID, folderName, fileName);
                        if (i == 0) {
                            tempDirPath = tempPath;
                        } else {
                            tempDirPath = tempDirPath + ":" + tempPath;
                        }
                    }
                    regFileNames = tempDirPath;
                    dynaForm.set("REG_FILE_LOCATION_TYPE", 3);
                }
                // The replacement covers every colon in the string and runs after both branches,
                // so it applies to reused and uploaded lists alike.
                regFileNames = regFileNames.replace(":", "$$$");
                dynaForm.set("REG_FILES_SELECTED", regFileNames);
            }
            // The local file count is always stored as 0, in both modes.
            dynaForm.set("REG_LOCAL_FILES_COUNT", 0);
            final DynaActionForm[] multiFormBean = new DynaActionForm[1];
            multiFormBean[0] = dynaForm;
            multipleConfigForm.set("CUSTOM_REGISTRY", multiFormBean);
            multipleConfigForm.set("CUSTOM_REGISTRY_TYPE", customRegType);
            return multipleConfigForm;
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while constructing formbean for Registry", e);
            throw new SyMException(1001, "Exception while constructing formbean for Registry", e);
        }
    }
    
    /**
     * Copies ACTION, SERVICE_NAME, DISPLAY_NAME and SERVICE_TYPE into a SERVICE form and sets it
     * as the collection form's single SERVICE entry.
     */
    public DynaActionForm constructServicesForm(DynaActionForm multipleConfigForm, JSONObject formObj) throws SyMException {
        try {
            DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm("SERVICE");
            dynaForm.set("PERSONALITY", "ServiceConfig");
            dynaForm.set("ACTION", formObj.getInt("ACTION"));
            dynaForm.set("SERVICE_NAME", formObj.getString("SERVICE_NAME"));
            dynaForm.set("DISPLAY_NAME", formObj.getString("DISPLAY_NAME"));
            dynaForm.set("SERVICE_TYPE", formObj.getInt("SERVICE_TYPE"));
            final DynaActionForm[] multiFormBean = new DynaActionForm[1];
            multiFormBean[0] = dynaForm;
            multipleConfigForm.set("SERVICE", multiFormBean);
            return multipleConfigForm;
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while constructing formbean for Service", e);
            throw new SyMException(1001, "Exception while constructing formbean for Service", e);
        }
    }
    
    /**
     * Fills a FILE_FOLDER form. The flags and ACTION_EXTN are always copied. ACTION 1 adds a
     * destination folder plus either a zip (ACTION_EXTN 13) or a list of uploaded files. Other
     * actions take SRC_FILE for extensions 7 and 9 and SRC_FOLDER for the rest. The customer id
     * read at the start is written back onto the collection form before returning.
     */
    public DynaActionForm constructFileFolderForm(DynaActionForm multipleConfigForm, JSONObject formObj) throws SyMException {
        try {
            Long customerID = (Long) multipleConfigForm.get("CUSTOMER_ID");
            DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm("FILE_FOLDER");
              final Integer action = formObj.getInt("ACTION");
            dynaForm.set("CONFIG_DATA_ITEM_ID", formObj.getLong("CONFIG_DATA_ITEM_ID"));
            dynaForm.set("ACTION", formObj.getInt("ACTION"));
            dynaForm.set("ACTION_EXTN", formObj.getInt("ACTION_EXTN"));
            dynaForm.set("INCLUDE_SUBFOLDERS", formObj.getBoolean("INCLUDE_SUBFOLDERS"));
            dynaForm.set("CONTINUE_ONERROR", formObj.getBoolean("CONTINUE_ONERROR"));
            dynaForm.set("INCLUDE_READONLY", formObj.getBoolean("INCLUDE_READONLY"));
            dynaForm.set("INCLUDE_HIDDEN", formObj.getBoolean("INCLUDE_HIDDEN"));
            dynaForm.set("INCLUDE_SYSTEM", formObj.getBoolean("INCLUDE_SYSTEM"));
            final Integer action_extn = formObj.getInt("ACTION_EXTN");
			// IS_SDPREPOST_CONFIG marks this form as coming from a package pre/post step.
			dynaForm.set("IS_SDPREPOST_CONFIG", true);
            if (action == 1) {
                dynaForm.set("DEST_FOLDER", formObj.getString("DEST_FOLDER"));
                if (action_extn == 13) {
                    String file_name = "";
                    // An old zip keeps its stored name with an empty path. A new upload is located
                    // under the canonical temp folder and checked to stay inside it.
                    if (formObj.getInt("IS_OLD_ZIP_FILE") == 1) {
                        file_name = formObj.getString("FOLDER_ZIP_FILE_NAME");
                        dynaForm.set("FOLDER_ZIP_FILE_NAME", file_name);
                        dynaForm.set("FOLDER_ZIP_FILE_PATH", "");
                    } else {
                        final String file_path = formObj.getString("FOLDER_ZIP_FOLDER_NAME");
                        file_name = formObj.getString("FOLDER_ZIP_NAME");
                        final String tempDirPath = this.getAbsTempDirPath(customerID, file_path, file_name);
                        dynaForm.set("FOLDER_ZIP_FILE_NAME", file_name);
                        dynaForm.set("FOLDER_ZIP_FILE_PATH", tempDirPath);
                    }
                }
                else {
                    String localFiles = formObj.getString("FILE_UPLOAD");
                    String folderName = formObj.getString("FILE_UPLOAD_FOLDER_NAME");
                    String tempDirPath = "";
                    String fileName;
                    String tempPath;
                    // Splitting an empty FILE_UPLOAD still returns one empty element, so the loop
                    // builds a path ending at the folder; the isEmpty check below replaces that
                    // with an empty string.
                    String[] filesArray = localFiles.split(":");
                    for (int i = 0; i < filesArray.length; i++) {
                        fileName = filesArray[i];
                        tempPath = "dc-config" + File.separator + folderName + File.separator + fileName;
                        this.ensureWithinDir("dc-config", tempPath);
                        if (i == 0) {
                            tempDirPath = tempPath;
                        } else {
                            tempDirPath = tempDirPath + ":" + tempPath;
                        }
                    }
                    if (!localFiles.isEmpty()) {
                        dynaForm.set("FOLDER_ZIP_FILE_PATH", tempDirPath);
                    } else {
                        dynaForm.set("FOLDER_ZIP_FILE_PATH", "");
                    }
                    dynaForm.set("REMOVE_FILES", formObj.getString("REMOVE_FILES"));
            	}
            }
            else if (action_extn == 7 || action_extn == 9) {
                dynaForm.set("SRC_FILE", formObj.getString("SRC_FILE"));
            }
            else {
                dynaForm.set("SRC_FOLDER", formObj.getString("SRC_FOLDER"));
            }
            final DynaActionForm[] multiFormBean = new DynaActionForm[1];
            multiFormBean[0] = dynaForm;
            multipleConfigForm.set("FILE_FOLDER", multiFormBean);
            // Written back explicitly, using the value read at the start of this method.
            multipleConfigForm.set("CUSTOMER_ID", customerID);
            return multipleConfigForm;
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while constructing formbean for FileFolder", e);
            throw new SyMException(1001, "Exception while constructing formbean for FileFolder", e);
        }
    }
    
    /**
     * Fills an ACTION_CONFIG form whose ACTION_TYPE is derived from the action_type name, and
     * stores the whole step JSON as text in PREPOST_CHECKS_FILTERS. The derived type is put into
     * the JSON first, so the stored text carries it. The public constructFilters checks that this
     * ACTION_TYPE is 0 before adding a filter.
     */
    public DynaActionForm constructActionConfigForm(DynaActionForm multipleConfigForm, JSONObject formObj) throws SyMException {
        try {
            DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm("ACTION_CONFIG");
            int actionType = this.getActionConfigType(formObj);
            dynaForm.set("ACTION_TYPE", actionType);
            formObj.put("ACTION_TYPE", actionType);
            dynaForm.set("ACTION_TO_PERFORM", formObj.getInt("processing_action"));
            // Serialized after ACTION_TYPE is added to formObj, so the order of these steps
            // matters.
            dynaForm.set("PREPOST_CHECKS_FILTERS", formObj.toString());
            final DynaActionForm[] multiFormBean = new DynaActionForm[1];
            multiFormBean[0] = dynaForm;
            multipleConfigForm.set("ACTION_CONFIG", multiFormBean);
            return multipleConfigForm;
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while constructing formbean for actionconfig", e);
            throw new SyMException(1001, "Exception while constructing formbean for actionconfig", e);
        }
    }
    
    /**
     * Maps a check name to an action type. The five condition names give 0,
     * uninstall_software_config gives 1, kill_process_config gives 2, and any other name leaves
     * -1. getString throws when action_type is missing, so the switch never sees null.
     */
    private int getActionConfigType(JSONObject formObj) throws Exception {
        int actionType = -1;
        final String condName = formObj.getString("action_type");
        switch (condName) {
            case "software_filter":
    		case "registry_exits_filter":
            case "registry_check_filter":
            case "ff_filter": 
            case "diskspace_check_filter": {
                actionType = 0;
                break;
            }
            case "uninstall_software_config": {
                actionType = 1;
                break;
            }
            case "kill_process_config": {
                actionType = 2;
                break;
            }
        }
        return actionType;
    }
    
    /**
     * Fills a CUSTOM_SCRIPT form. Operation 1 takes a repository script id, name and arguments;
     * operation 4 takes a command line; other operations set neither. EXIT_CODE is fixed at 0, and
     * the accepted codes travel in SCRIPT_MUL_EXIT_CODE. FILE_PATHS starts from the JSON's
     * existing paths and gains one absolute temp path per uploaded file.
     */
    public DynaActionForm constructCustomScriptForm(DynaActionForm multipleConfigForm, JSONObject formObj) throws SyMException {
        try {
            DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm("CUSTOM_SCRIPT");
            Long customerID = (Long) multipleConfigForm.get("CUSTOMER_ID");
            final int scriptOpr = formObj.getInt("SCRIPT_OPERATION");
            dynaForm.set("SCRIPT_OPERATION", scriptOpr);
            if (scriptOpr == 1) {
                dynaForm.set("SCRIPT_ID", formObj.getLong("SCRIPT_ID"));
                dynaForm.set("SCRIPT_NAME", formObj.getString("SCRIPT_NAME"));
                dynaForm.set("SCRIPT_ARGS", formObj.getString("SCRIPT_ARGS"));
            } else if (scriptOpr == 4) {
                dynaForm.set("COMMAND_LINE", formObj.getString("COMMAND_LINE"));
            }
            dynaForm.set("EXIT_CODE", 0);
            dynaForm.set("SCRIPT_MUL_EXIT_CODE", formObj.getString("SCRIPT_MUL_EXIT_CODE"));
            JSONArray filePathsJson = formObj.getJSONArray("FILE_PATHS");
            ArrayList<String> filePath = new ArrayList<>();
            for (int i = 0; i < filePathsJson.length(); i++) {
                filePath.add(filePathsJson.getString(i));
            }
            // JSONObject.get throws when a key is missing, so FILE_UPLOAD must be present. An
            // empty value skips the upload branch, which is how JSON rebuilt by
            // constructScriptJSON keeps only its existing paths.
            if (formObj.get("FILE_UPLOAD") != null && !(formObj.get("FILE_UPLOAD").toString()).isEmpty()) {
                String localFiles = formObj.getString("FILE_UPLOAD");
                String folderName = formObj.getString("FOLDER_NAME");
                String fileName;
                String tempPath;
                String[] filesArray = localFiles.split(":");
                for (int i = 0; i < filesArray.length; i++) {
                    fileName = filesArray[i];
                    // Each uploaded name resolves under the canonical temp folder, per customer
                    // when the collection form has a customer id, and is checked to stay inside
                    // it.
                    tempPath = this.getAbsTempDirPath(customerID, folderName, fileName);
                    filePath.add(tempPath);
                }
            }
            dynaForm.set("FILE_PATHS", filePath.toArray(new String[filePath.size()]));
            dynaForm.set("SCRIPT_EXEC_TYPE", formObj.getInt("SCRIPT_EXEC_TYPE"));
            dynaForm.set("ENABLE_LOGGING", formObj.getBoolean("ENABLE_LOGGING"));
            final DynaActionForm[] multiFormBean = new DynaActionForm[1];
            multiFormBean[0] = dynaForm;
            multipleConfigForm.set("CUSTOM_SCRIPT", multiFormBean);
            return multipleConfigForm;
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while constructing formbean for customscript", e);
            throw new SyMException(1001, "Exception while constructing formbean for customscript", e);
        }
    }
    
    /**
     * Builds one filter DataObject for the package's four filter arrays, tagging expressions with
     * deployment types 1 to 4 in the same order getConfigData uses for configurations. A null
     * array is skipped and an empty one adds nothing. The order index restarts at 0 for each
     * array.
     */
    protected DataObject createFilters(Row packageRow, Package swpackage) throws Exception {
        String methodName = Thread.currentThread().getStackTrace()[1].getMethodName();
        // The DataObject starts with default rows from FilterHandler; the getFirstRow("Filter")
        // calls below need at least one Filter row to be present.
        DataObject filterDO = FilterHandler.getInstance().constructFilterDOWithDefaultValues(7);
        JSONArray preInstallFilters = swpackage.getPreInstallFilters();
        if (preInstallFilters != null) {
            out.log(Level.FINEST, "{0}->{1}() Going to Construct PRE_INSTALL_FILTERS. Size of Filter->{2}", new Object[] { this.className, methodName, preInstallFilters.length() });
            // Every call receives the same first Filter row, so the expressions of all four types
            // hang under one Filter.
            this.constructFilters(filterDO, filterDO.getFirstRow("Filter"), packageRow, preInstallFilters, 1);
        }
        JSONArray postInstallFilters = swpackage.getPostInstallFilters();
        if (postInstallFilters != null) {
            out.log(Level.FINEST, "{0}->{1}() Going to Construct POST_INSTALL_FILTERS. Size of Filter->{2} ", new Object[] { this.className, methodName, postInstallFilters.length() });
            this.constructFilters(filterDO, filterDO.getFirstRow("Filter"), packageRow, postInstallFilters, 2);
        }
        JSONArray preUnInstallFilters = swpackage.getPreUnInstallFilters();
        if (preUnInstallFilters != null) {
            out.log(Level.FINEST, "{0}->{1}() Going to Construct PRE_UNINSTALL_FILTERS. Size of Filter->{2} ", new Object[] { this.className, methodName, preUnInstallFilters.length() });
            this.constructFilters(filterDO, filterDO.getFirstRow("Filter"), packageRow, preUnInstallFilters, 3);
        }
        JSONArray postUnInstallFilters = swpackage.getPostUnInstallFilters();
        if (postUnInstallFilters != null) {
            out.log(Level.FINEST, "{0}->{1}() Going to Construct POST_UNINSTALL_FILTERS. Size of Filter->{2} ", new Object[] { this.className, methodName, postUnInstallFilters.length() });
            this.constructFilters(filterDO, filterDO.getFirstRow("Filter"), packageRow, postUnInstallFilters, 4);
        }
        return filterDO;
    }
    
    /**
     * Turns each filter JSON into one filter component and one expression plus a package link row.
     * The kind comes from filter_type, compared without regard to case. Besides the six kinds
     * handled by the public overload, it also accepts script_filter. Entries of any other kind are
     * skipped without a log line. Each entry's position becomes both the expression index and
     * ORDER_OF_DEPLOYMENT.
     */
    private DataObject constructFilters(DataObject filterDO, Row filterRow, Row packageRow, JSONArray listFilters, int installationType) throws Exception {
        String methodName = Thread.currentThread().getStackTrace()[1].getMethodName();
        JSONObject filter = null;
        for (int index = 0; index < listFilters.length(); ++index) {
            // Each element is copied through its string form, so elements may be either
            // JSONObjects or JSON text.
            filter = new JSONObject(listFilters.get(index) + "");
            String filterType = filter.getString("filter_type");
            if (filterType.equalsIgnoreCase("software_filter")) { //Software version filter
                out.log(Level.FINEST, "{0}->{1}() filter_index->{3} and details-> {4} ", new Object[] { this.className, methodName, "software_filter", index });
                FilterComponent softwareFC = FilterUtil.createFilterComponent(23, 107, filter.getString("sw_name"), 15, 0, false);
                softwareFC.addCommonFCParams("sw_Version", filter.getString("sw_version"));
                softwareFC.addCommonFCParams("sw_Version_Comp", filter.getString("sw_version_comp"));
                this.constructFilterAndRelTables(filterDO, filterRow, packageRow, softwareFC, index, filter, installationType);
            } else if (filterType.equalsIgnoreCase("registry_exits_filter")) { //Registry Key(exists) filter
                out.log(Level.FINEST, "{0}->{1}() filter_index->{3} and details-> {4} ", new Object[] { this.className, methodName, "registry_exits_filter", index });
                FilterComponent registryFC = FilterUtil.createFilterComponent(40, 109, "--", 15, 0, false);
                registryFC.addCommonFCParams("header_key", filter.getString("header_key"));
                registryFC.addCommonFCParams("sub_key", filter.getString("sub_key"));
                registryFC.addCommonFCParams("value_name", filter.getString("value_name"));
                this.constructFilterAndRelTables(filterDO, filterRow, packageRow, registryFC, index, filter, installationType);
            } else if (filterType.equalsIgnoreCase("registry_check_filter")) { //Registry value check filter
                out.log(Level.FINEST, "{0}->{1}() filter_index->{3} and details-> {4} ", new Object[] { this.className, methodName, "registry_check_filter", index });
                FilterComponent registryFC = FilterUtil.createFilterComponent(41, 109, "--", 15, 0, false);
                registryFC.addCommonFCParams("header_key", filter.getString("header_key"));
                registryFC.addCommonFCParams("sub_key", filter.getString("sub_key"));
                registryFC.addCommonFCParams("value_name", filter.getString("value_name"));
                registryFC.addCommonFCParams("data_type", filter.getString("data_type"));
                registryFC.addCommonFCParams("comparator", filter.getString("comparator"));
                registryFC.addCommonFCParams("reg_value_to_compare", filter.getString("reg_value_to_compare"));
                this.constructFilterAndRelTables(filterDO, filterRow, packageRow, registryFC, index, filter, installationType);
            } else if (filterType.equalsIgnoreCase("ff_filter")) { //File and Folder filter
                out.log(Level.FINEST, "{0}->{1}() filter_index->{3} and details-> {4} ", new Object[] { this.className, methodName, "ff_filter", index });
                FilterComponent fileFC = FilterUtil.createFilterComponent(42, 110, filter.getString("ff_path"), 15, 0, false);
                fileFC.addCommonFCParams("ff_type", filter.getString("path_type"));
                this.constructFilterAndRelTables(filterDO, filterRow, packageRow, fileFC, index, filter, installationType);
            } else if (filterType.equalsIgnoreCase("diskspace_check_filter")) { //Disk space filter
                out.log(Level.FINEST, "{0}->{1}() filter_index->{3} and details-> {4} ", new Object[] { this.className, methodName, "diskspace_check_filter", index });
                FilterComponent discFC = FilterUtil.createFilterComponent(43, 112, filter.getString("required_space"), 21, 0, false);
                discFC.addCommonFCParams("drive_letter", filter.getString("disk_letter"));
                this.constructFilterAndRelTables(filterDO, filterRow, packageRow, discFC, index, filter, installationType);
            } else if (filterType.equalsIgnoreCase("process_check_filter")) { //process check filter
                out.log(Level.FINEST, "{0}->{1}() filter_index->{3} and details-> {4}", new Object[] { this.className, methodName, "process_check_filter", index });
                FilterComponent processFC = FilterUtil.createFilterComponent(44, 111, filter.getString("process_name"), 15, 0, false);
                this.constructFilterAndRelTables(filterDO, filterRow, packageRow, processFC, index, filter, installationType);
            } else if (filterType.equalsIgnoreCase("script_filter")) { //script filter
                out.log(Level.FINEST, "{0}->{1}() filter_index->{3} and details-> {4}", new Object[] { this.className, methodName, "script_filter", index, filter });
                // The component value is the expected exit code text, and the script name and
                // arguments are kept as parameters; constructScriptFilterJSON rebuilds a command
                // line from them.
                FilterComponent scriptFC = FilterUtil.createFilterComponent(45, 113, filter.getString("exit_code"), 15, 0, false);
                scriptFC.addCommonFCParams("arguments", filter.getString("script_arguments"));
                scriptFC.addCommonFCParams("script_name", filter.getString("script_name"));
                this.constructFilterAndRelTables(filterDO, filterRow, packageRow, scriptFC, index, filter, installationType);
            }
        }
        return filterDO;
    }
    
    /**
     * Adds the expression and links it to the package with the deployment type, the step's action
     * and its index. For action 1 it also stores the software uninstall details under the same
     * expression id. The action key is read twice and must be an integer.
     */
    private DataObject constructFilterAndRelTables(DataObject filterDO, Row filterRow, Row packageRow, FilterComponent fc, int index, JSONObject filter, int installationType) throws Exception {
        Row relRow = null;
        Row filterExprRow = null;
        Vector vectorFc = new Vector();
        vectorFc.add(fc);
        filterExprRow = FilterHandler.getInstance().addFilterExpr(filterDO, filterRow, vectorFc, 22, index);
        relRow = constructFilterToPkgTable(filterExprRow, packageRow, installationType, filter.getInt("action"), index);
        filterDO.addRow(relRow);
        if (filter.getInt("action") == 1) {
            this.constructUninstallSWDetails(filterDO, filterExprRow, filter);
        }
        return filterDO;
    }
    
    /**
     * FILTER_EXPRESSION_ID comes from the expression row just created, so this must run after
     * addFilterExpr.
     */
    private Row constructFilterToPkgTable(Row filterExprRow, Row packageRow, int installationType, int action, int index) {
        Row relRow = new Row("SWPkgToFilterExpRel");
        relRow.set("FILTER_EXPRESSION_ID", filterExprRow.get("FILTER_EXPRESSION_ID"));
        relRow.set("PACKAGE_ID", packageRow.get("PACKAGE_ID"));
        relRow.set("DEPLOYMENT_TYPE", installationType);
        relRow.set("ACTION", action);
        relRow.set("ORDER_OF_DEPLOYMENT", index);
        return relRow;
    }
    
    /**
     * Adds one SWUninstallDetails row per entry of un_ins_details, all sharing the expression id.
     * Every entry needs sw_name, sw_version, un_ins_string, silent_switch and a boolean
     * ignore_failure. Otherwise JSONException stops the loop partway, with the earlier rows
     * already added.
     */
    private DataObject constructUninstallSWDetails(DataObject filterDO, Row filterExprRow, JSONObject filter) throws Exception {
        JSONObject uninsDetails = null;
        JSONArray unInsArray = filter.getJSONArray("un_ins_details");
        for (int i = 0; i < unInsArray.length(); ++i) {
            uninsDetails = unInsArray.getJSONObject(i);
            String swname = uninsDetails.getString("sw_name");
            String swver = uninsDetails.getString("sw_version");
            String uninsStr = uninsDetails.getString("un_ins_string");
            String silentSwitch = uninsDetails.getString("silent_switch");
            boolean ignoreFailure = uninsDetails.getBoolean("ignore_failure");
            filterDO.addRow(this.constructSWPackageUninstallString(filterExprRow, swname, swver, uninsStr, silentSwitch, ignoreFailure));
        }
        return filterDO;
    }
    
    /**
     * IGNORE_FAILURE is read back by constructFilterJsonFromDO to choose the rebuilt uninstall
     * step's processing_action.
     */
    private Row constructSWPackageUninstallString(Row filterExprRow, String swName, String swVer, String uninstallString, String silentSwitch, boolean ignoreFailure) {
        Row unInsStringRow = new Row("SWUninstallDetails");
        unInsStringRow.set("FILTER_EXPRESSION_ID", filterExprRow.get("FILTER_EXPRESSION_ID"));
        unInsStringRow.set("SW_NAME", swName);
        unInsStringRow.set("SW_VERSION", swVer);
        unInsStringRow.set("UNINSTALL_STRING", uninstallString);
        unInsStringRow.set("SILENT_SWITCH", silentSwitch);
        unInsStringRow.set("IGNORE_FAILURE", ignoreFailure);
        return unInsStringRow;
    }
    
    /**
     * Rebuilds the step JSON for one deployment type from the SWPkgPrePostConfigRel rows already
     * in filterDO. For each link it loads the ConfigData row to learn the configuration id. It
     * then runs that type's full query from ConfigQueryUtil on the same CONFIG_DATA_ID and hands
     * the result to the matching builder. That costs two database reads per step. Ids without a
     * builder are skipped, and the array follows the DataObject's row order.
     */
    public JSONArray constructConfigJsonFromDO(int insType, DataObject filterDO) throws Exception {
        JSONArray configJsonArray = new JSONArray();
        Iterator relRows = filterDO.getRows("SWPkgPrePostConfigRel", new Criteria(new Column("SWPkgPrePostConfigRel", "DEPLOYMENT_TYPE"), insType, QueryConstants.EQUAL));
        while (relRows.hasNext()) {
            Row relRow = (Row) relRows.next();
            final Long configDataID = (Long) relRow.get("CONFIG_DATA_ID");
            // DEPLOYMENT_ACTION becomes processing_action in every rebuilt step, the key
            // getConfigData reads when saving.
            final int processing_action = (int) relRow.get("DEPLOYMENT_ACTION");
            Criteria configDataIdCrit = new Criteria(new Column("ConfigData", "CONFIG_DATA_ID"), configDataID, QueryConstants.EQUAL);
            DataObject configdataDO = SyMUtil.getPersistence().get("ConfigData", configDataIdCrit);
            Row configRow = configdataDO.getRow("ConfigData");
            int configID = (int) configRow.get("CONFIG_ID");
            // The query comes from ConfigQueryUtil for this configuration id, and its criteria are
            // set to the same CONFIG_DATA_ID match.
            SelectQuery query = ConfigQueryUtil.getConfigDataQuery(configID);
            query.setCriteria(configDataIdCrit);
            query.addSelectColumn(new Column((String) null, "*"));
            DataObject configDataDO;
            configDataDO = SyMUtil.getPersistence().get(query);
            if (configID == ConfigConstants.SHORTCUT) {
                configJsonArray.put(this.constructShortcutJSON(configID, processing_action, configDataDO));
            } else if (configID == ConfigConstants.FILE_FOLDER) {
                configJsonArray.put(this.constructFileFolderJSON(configID, processing_action, configDataDO));
            } else if (configID == ConfigConstants.CUSTOM_REGISTRY) {
                configJsonArray.put(this.constructRegistryJSON(configID, processing_action, configDataDO));
            } else if (configID == ConfigConstants.CUSTOM_SCRIPT) {
                configJsonArray.put(this.constructScriptJSON(configID, processing_action, configDataDO));
            } else if (configID == ConfigConstants.PATH) {
                configJsonArray.put(this.constructPathJSON(configID, processing_action, configDataDO));
            } else if (configID == ConfigConstants.ENVIRONMENT_VARIABLE) {
                configJsonArray.put(this.constructEnvJSON(configID, processing_action, configDataDO));
            } else if (configID == ConfigConstants.ACTION_CONFIG) {
                configJsonArray.put(this.constructActionConfigJSON(configID, processing_action, configDataDO));
            } else if (configID == ConfigConstants.SERVICE) {
                configJsonArray.put(this.constructServiceJSON(configID, processing_action, configDataDO));
            }
        }
        return configJsonArray;
    }
    
    /**
     * Rebuilds an action step from its ActionConfig rows. Type 0 reads ACTION_TO_PERFORM and the
     * attached filter, type 1 lists the uninstall details, and type 2 reads the process name and
     * kill action. Other types add nothing beyond config_name and processing_action. With several
     * ActionConfig rows, later rows overwrite the same keys.
     */
    public JSONObject constructActionConfigJSON(int configID, int processing_action, DataObject configDataDO) throws SyMException {
        JSONObject actionConfig = new JSONObject();
        try {
            actionConfig.put("config_name", configID);
            actionConfig.put("processing_action", processing_action);
            Iterator iterator = configDataDO.getRows("ActionConfig");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                final int action_type = (int) row.get("ACTION_TYPE");
                if (action_type == 0) { //contains table ActionConfigToFilterRel for action 0
                    Row actionrelRow = configDataDO.getRow("ActionConfigToFilterRel");
                    // getRow without criteria returns the first ActionConfigToFilterRel row in the
                    // DataObject.
                    actionConfig.put("ACTION_TO_PERFORM", actionrelRow.get("ACTION_TO_PERFORM"));
                    actionConfig = this.constructFilterJsonFromActionDO(configDataDO, actionConfig);
                } else if (action_type == 1) { //condition when table UninstallSoftwareAction exists
                    actionConfig.put("action_type", "uninstall_software_config");
                    actionConfig.put("uninstalldetails", this.constructUninstallSoftwareJSON(configDataDO));
                } else if (action_type == 2) { //condition when table KillProcessAction exists
                    Row killProcessRow = configDataDO.getRow("KillProcessAction");
                    actionConfig.put("action_type", "kill_process_config");
                    actionConfig.put("process_name", killProcessRow.get("PROCESS_NAME"));
                    actionConfig.put("killprocess_action", killProcessRow.get("PROCESS_ACTION"));
                }
            }
            return actionConfig;
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while creating actionconfig JSON", e);
            throw new SyMException(1001, "Exception while creating actionconfig JSON", e);
        }
    }
    
    /**
     * Lists every UninstallSoftwareAction row as sw_name, sw_version, un_ins_string and
     * silent_switch; IGNORE_FAILURE is not read here. A failure prints its stack trace, and
     * whatever entries were built so far are returned.
     */
    public JSONArray constructUninstallSoftwareJSON(DataObject filterDO) {
        JSONArray array = new JSONArray();
        try {
            Iterator uninstallDetailRows = filterDO.getRows("UninstallSoftwareAction");
            while (uninstallDetailRows.hasNext()) {
                final JSONObject uninsDetails = new JSONObject();
                final Row uninstallRow = (Row) uninstallDetailRows.next();
                uninsDetails.put("sw_name", (String) uninstallRow.get("SW_NAME"));
                uninsDetails.put("sw_version", (String) uninstallRow.get("SW_VERSION"));
                uninsDetails.put("un_ins_string", (String) uninstallRow.get("UNINSTALL_STRING"));
                uninsDetails.put("silent_switch", (String) uninstallRow.get("SILENT_SWITCH"));
                array.put(uninsDetails);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return array;
    }
    
    /**
     * Finds the expression for the action's FILTER_ID, collects its component into a Hashtable,
     * and lets the filter class choose the builder that adds fields to actionConfig. If the
     * expression has several components, each overwrites the previous one, so the last one read
     * decides. Class ids without a builder return actionConfig unchanged.
     */
    public JSONObject constructFilterJsonFromActionDO(DataObject filterDO, JSONObject actionConfig) throws Exception {
        Hashtable filter = new Hashtable();
        Row relRow = filterDO.getRow("ActionConfigToFilterRel");
        Long filter_id = (Long) relRow.get("FILTER_ID");
        Criteria crit = new Criteria(new Column("FilterExpression", "FILTER_ID"), filter_id, QueryConstants.EQUAL);
        Row filterExprRow = filterDO.getRow("FilterExpression", crit);
        Long expID = (Long) filterExprRow.get("FILTER_EXPRESSION_ID");
        Iterator filterCompExpRows = filterDO.getRows("FilterComponentExpr", new Criteria(new Column("FilterComponentExpr", "FILTER_EXPRESSION_ID"), expID, QueryConstants.EQUAL));
        while (filterCompExpRows.hasNext()) {
            Row filterCompExpRow = (Row) filterCompExpRows.next();
            filter.put("filterClass", (int) filterCompExpRow.get("FILTER_CLASS_ID"));
            filter.put("filterValue", (String) filterCompExpRow.get("FILTER_COMP_VALUE"));
            filter.put("comparator", (int) filterCompExpRow.get("COMPARATOR"));
            Hashtable filterParams = new Hashtable();
            Iterator filterCompParamsRows = filterDO.getRows("FilterComponentParams", new Criteria(new Column("FilterComponentParams", "FILTER_COMP_EXPR_ID"), (Long) filterCompExpRow.get("FILTER_COMP_EXPR_ID"), QueryConstants.EQUAL));
            while (filterCompParamsRows.hasNext()) {
                Row filterCompParamsRow = (Row) filterCompParamsRows.next();
                String key = (String) filterCompParamsRow.get("FC_PARAM_NAME");
                String value = (String) filterCompParamsRow.get("FC_PARAM_VALUE");
                filterParams.put(key, value);
            }
            filter.put("filter_params", filterParams);
        }
        if ((int) filter.get("filterClass") == 23) { //SoftwareComponent
            actionConfig = this.constructSWFilterJSON(filter, actionConfig);
        } else if ((int) filter.get("filterClass") == 40) { //RegistryKeyComponent
            actionConfig = this.constructRegistryKeyFilterJSON(filter, actionConfig);
        } else if ((int) filter.get("filterClass") == 41) { //RegistryValueComponent
            actionConfig = this.constructRegistryValueFilterJSON(filter, actionConfig);
        } else if ((int) filter.get("filterClass") == 42) { //FileFolderComponent
            actionConfig = this.constructFileFilterJSON(filter, actionConfig);
        } else if ((int) filter.get("filterClass") == 43) { //FreeSpaceComponent
            actionConfig = this.constructDiskSpaceFilterJSON(filter, actionConfig);
        } else if ((int) filter.get("filterClass") == 44) { //ProcessComponent
            actionConfig = this.constructProcessFilterJSON(filter, actionConfig);
        } else if ((int) filter.get("filterClass") == 45) { //ScriptComponent
            actionConfig = this.constructScriptFilterJSON(filter, actionConfig);
        }
        return actionConfig;
    }
    
    /**
     * Rebuilds step JSON from the SWPkgToFilterExpRel rows of one deployment type, giving package
     * filters the same shape as action-config steps. filterDO must already hold the link,
     * expression, component and parameter rows. Each link yields one JSON object, and a link with
     * action 1 adds a second, uninstall, object right after it.
     */
    public JSONArray constructFilterJsonFromDO(int insType, DataObject filterDO) throws Exception {
        JSONArray filterList = new JSONArray();
        Iterator relRows = filterDO.getRows("SWPkgToFilterExpRel", new Criteria(new Column("SWPkgToFilterExpRel", "DEPLOYMENT_TYPE"), insType, QueryConstants.EQUAL));
        while (relRows.hasNext()) {
            Hashtable filter = new Hashtable();
            Row relRow = (Row) relRows.next();
            Long expID = (Long) relRow.get("FILTER_EXPRESSION_ID");
            Iterator filterCompExpRows = filterDO.getRows("FilterComponentExpr", new Criteria(new Column("FilterComponentExpr", "FILTER_EXPRESSION_ID"), expID, QueryConstants.EQUAL));
            while (filterCompExpRows.hasNext()) {
                Row filterCompExpRow = (Row) filterCompExpRows.next();
                // With several components per expression, the last one read decides the class,
                // value and comparator.
                filter.put("filterClass", (int) filterCompExpRow.get("FILTER_CLASS_ID"));
                filter.put("filterValue", (String) filterCompExpRow.get("FILTER_COMP_VALUE"));
                filter.put("comparator", (int) filterCompExpRow.get("COMPARATOR"));
                Hashtable filterParams = new Hashtable();
                Iterator filterCompParamsRows = filterDO.getRows("FilterComponentParams", new Criteria(new Column("FilterComponentParams", "FILTER_COMP_EXPR_ID"), (Long) filterCompExpRow.get("FILTER_COMP_EXPR_ID"), QueryConstants.EQUAL));
                while (filterCompParamsRows.hasNext()) {
                    Row filterCompParamsRow = (Row) filterCompParamsRows.next();
                    String key = (String) filterCompParamsRow.get("FC_PARAM_NAME");
                    String value = (String) filterCompParamsRow.get("FC_PARAM_VALUE");
                    filterParams.put(key, value);
                }
                filter.put("filter_params", filterParams);
            }
            // ACTION 3 maps to processing_action 1, and every other action maps to 0. The same
            // value seeds ACTION_TO_PERFORM, which the process and script branches override with
            // 1.
            final Integer action = (Integer) relRow.get("ACTION");
            final JSONObject actionConfig = new JSONObject();
            int processingAction = 0;
            if (action == 3) {
                processingAction = 1;
            }
            actionConfig.put("processing_action", processingAction);
            actionConfig.put("ACTION_TO_PERFORM", processingAction);
            actionConfig.put("config_name", 501);
            if ((int) filter.get("filterClass") == 23) { //SoftwareComponent
                filterList.put((Object) this.constructSWFilterJSON(filter, actionConfig));
            } else if ((int) filter.get("filterClass") == 40) { //RegistryKeyComponent
                filterList.put((Object) this.constructRegistryKeyFilterJSON(filter, actionConfig));
            } else if ((int) filter.get("filterClass") == 41) { //RegistryValueComponent
                filterList.put((Object) this.constructRegistryValueFilterJSON(filter, actionConfig));
            } else if ((int) filter.get("filterClass") == 42) { //FileFolderComponent
                filterList.put((Object) this.constructFileFilterJSON(filter, actionConfig));
            } else if ((int) filter.get("filterClass") == 43) { //FreeSpaceComponent
                filterList.put((Object) this.constructDiskSpaceFilterJSON(filter, actionConfig));
            } else if ((int) filter.get("filterClass") == 44) { //ProcessComponent
            	int killprocessaction = 0;
            	// ACTION 5 sets killprocess_action to 1; any other action leaves it at 0.
            	if(action  == 5) {
            		killprocessaction = 1;
            	}
        		actionConfig.put("killprocess_action", killprocessaction);
                actionConfig.put("ACTION_TO_PERFORM", 1);
                filterList.put((Object) this.constructProcessFilterJSON(filter, actionConfig));
            } else if ((int) filter.get("filterClass") == 45) { //ScriptComponent
            	actionConfig.put("ACTION_TO_PERFORM", 1);
            	filterList.put((Object) this.constructScriptFilterJSON(filter, actionConfig));
            }
            // For action 1, the uninstall step gathers every SWUninstallDetails row of this
            // expression. processing_action is 0 when IGNORE_FAILURE on the last row read is true,
            // and 1 otherwise, including when there are no rows. Example: two rows with true then
            // false give 1.
            if (action == 1) {
                final JSONArray array = new JSONArray();
                final JSONObject uninstallConfig = new JSONObject();
                Iterator uninstallDetailRows = filterDO.getRows("SWUninstallDetails", new Criteria(new Column("SWUninstallDetails", "FILTER_EXPRESSION_ID"), expID, QueryConstants.EQUAL));
                Boolean ignoreFailure = false;
                while (uninstallDetailRows.hasNext()) {
                    final JSONObject uninsDetails = new JSONObject();
                    final Row uninstallRow = (Row) uninstallDetailRows.next();
                    uninsDetails.put("sw_name", (String) uninstallRow.get("SW_NAME"));
                    uninsDetails.put("sw_version", (String) uninstallRow.get("SW_VERSION"));
                    uninsDetails.put("un_ins_string", (String) uninstallRow.get("UNINSTALL_STRING"));
                    uninsDetails.put("silent_switch", (String) uninstallRow.get("SILENT_SWITCH"));
                    ignoreFailure = (Boolean) uninstallRow.get("IGNORE_FAILURE");
                    array.put(uninsDetails);
                }
                int processAction = 1;
                if (ignoreFailure) {
                    processAction = 0;
                }
                uninstallConfig.put("action_type", "uninstall_software_config");
                uninstallConfig.put("processing_action", processAction);
                uninstallConfig.put("config_name", 501);
                uninstallConfig.put("uninstalldetails", (Object) array);
                filterList.put((Object) uninstallConfig);
            }
        }
        return filterList;
    }
    
    /**
     * Rebuilds a registry step. CUSTOM_REGISTRY_TYPE is 1 when key or value tables are present and
     * 2 when an import file table is present. The import check runs second, so it wins when both
     * exist. Value rows are read before key rows, and a key row overwrites HEADER_KEY, SUB_KEY and
     * REG_ACTION.
     */
    public JSONObject constructRegistryJSON(int configID, int processing_action, DataObject configDataDO) throws SyMException {
        final JSONObject regConfig = new JSONObject();
        try {
            regConfig.put("config_name", configID);
            regConfig.put("processing_action", processing_action);
            if (configDataDO.containsTable("RegCustomKeyConfig") || configDataDO.containsTable("RegCustomValueConfig")) {
                regConfig.put("CUSTOM_REGISTRY_TYPE", 1);
            }
            if (configDataDO.containsTable("RegConfigImportFile")) {
                regConfig.put("CUSTOM_REGISTRY_TYPE", 2);
            }
            Iterator iterator = configDataDO.getRows("RegCustomValueConfig");
            while (iterator.hasNext()) {
                final Row row = (Row) iterator.next();
                regConfig.put("HEADER_KEY", row.get("HEADER_KEY"));
                regConfig.put("SUB_KEY", row.get("SUB_KEY"));
                regConfig.put("REG_ACTION", row.get("REG_ACTION"));
                String valueName = (String) row.get("KEY_NAME");
                // The placeholder -- in KEY_NAME or VALUE_DATA, and a null VALUE_DATA, come back
                // as empty strings.
                if (valueName != null && valueName.equals("--")) {
                    valueName = "";
                }
                String valueData = (String) row.get("VALUE_DATA");
                if (valueData != null && valueData.equals("--")) {
                    valueData = "";
                } else if (valueData == null) {
                    valueData = "";
                }
                regConfig.put("KEY_NAME", (Object) valueName);
                final int dataType = (int) row.get("DATA_TYPE");
                // Data type 7 is the one constructRegistryForm reads from MULTI_VALUE_DATA, so it
                // is returned under that key after unescaping.
                if (dataType == 7) {
                    regConfig.put("MULTI_VALUE_DATA", (Object) SYMClientUtil.removeEscapeRegMultiSZ(valueData));
                } else {
                    regConfig.put("VALUE_DATA", (Object) valueData);
                }
                regConfig.put("DATA_TYPE", dataType);
            }
            iterator = configDataDO.getRows("RegCustomKeyConfig");
            while (iterator.hasNext()) {
                final Row row = (Row) iterator.next();
                regConfig.put("HEADER_KEY", row.get("HEADER_KEY"));
                regConfig.put("SUB_KEY", row.get("SUB_KEY"));
                regConfig.put("REG_ACTION", row.get("REG_ACTION"));
            }
            if (configDataDO.containsTable("RegConfigImportFile")) {
                String regFileNames = "";
                if (configDataDO.size("RegConfigImportFile") > 0) {
                    iterator = configDataDO.getRows("RegConfigImportFile");
                    // The location type comes from the first file row only. The file list is
                    // filled in only when it is 1, with IS_OLD_FILE 1, so saving again takes the
                    // reuse branch of constructRegistryForm.
                    final int httpRequired = (int) configDataDO.getFirstRow("RegConfigImportFile").get("HTTP_URL_OPTION");
                    regConfig.put("REG_FILE_LOCATION_TYPE", httpRequired);
                    regFileNames = this.getRegFilesListFromDO(iterator, httpRequired);
                    if (httpRequired == 1) {
                        regConfig.put("REG_FILES_SELECTED", (Object) regFileNames);
                        regConfig.put("REG_SELECTED_FILES_LIST", this.getRegFilesNameList(regFileNames));
                        regConfig.put("IS_OLD_FILE", 1);
                    }
                }
            }
            return regConfig;
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while creating registry config JSON", e);
            throw new SyMException(1001, "Exception while creating registry config JSON", e);
        }
    }
    
    /**
     * Turns a colon-separated list of stored relative paths into a colon-separated list of bare
     * file names. Each path is resolved under the client data parent directory before the
     * file-access API is asked for its name. Example: up/a.reg:up/b.reg gives a.reg:b.reg.
     */
    private String getRegFilesNameList(String fileLocationList) {
        String[] regFiles = fileLocationList.split(":");
        int noOfRegFiles = regFiles.length;
        String fileLocation = "";
        for (int i = 0; i < noOfRegFiles; i++) {
            if (fileLocation.equals("")) {
                fileLocation += ApiFactory.getFileAccessAPI().getFileName(DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + regFiles[i]);
            } else {
                fileLocation += ":" + ApiFactory.getFileAccessAPI().getFileName(DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + regFiles[i]);
            }
        }
        return fileLocation;
    }
    
    /**
     * Joins the FILE_LOCATION of every remaining row with colons, in iterator order.
     */
    private String getRegFilesListFromDO(Iterator iterator, int httpRequired) {
        String regFileNames = "";
        while (iterator.hasNext()) {
            final Row row = (Row) iterator.next();
            if (regFileNames.equals("")) {
                regFileNames = (String) row.get("FILE_LOCATION");
            } else {
                regFileNames = regFileNames + ":" + (String) row.get("FILE_LOCATION");
            }
        }
        return regFileNames;
    }
    
    /**
     * PATH steps are stored in RegistryConfig, and its VALUE_DATA comes back as PATH_VALUE; with
     * several rows, the last one wins.
     */
    public JSONObject constructPathJSON(int configID, int processing_action, DataObject configDataDO) throws SyMException {
        final JSONObject pathConfig = new JSONObject();
        try {
            pathConfig.put("config_name", configID);
            pathConfig.put("processing_action", processing_action);
            Iterator iterator = configDataDO.getRows("RegistryConfig");
            while (iterator.hasNext()) {
                final Row row = (Row) iterator.next();
                pathConfig.put("PATH_VALUE", row.get("VALUE_DATA"));
            }
            return pathConfig;
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while creating path config JSON", e);
            throw new SyMException(1001, "Exception while creating path config JSON", e);
        }
    }
    
    /**
     * Copies each ServiceConfig row's fields back under the keys constructServicesForm reads; with
     * several rows, the last one wins.
     */
    public JSONObject constructServiceJSON(int configID, int processing_action, DataObject configDataDO) throws SyMException {
        final JSONObject serviceConfig = new JSONObject();
        try {
            serviceConfig.put("config_name", configID);
            serviceConfig.put("processing_action", processing_action);
            Iterator iterator = configDataDO.getRows("ServiceConfig");
            while (iterator.hasNext()) {
                final Row row = (Row) iterator.next();
                serviceConfig.put("SERVICE_NAME", row.get("SERVICE_NAME"));
                serviceConfig.put("ACTION", row.get("ACTION"));
                serviceConfig.put("DISPLAY_NAME", row.get("DISPLAY_NAME"));
                serviceConfig.put("SERVICE_TYPE", row.get("SERVICE_TYPE"));
            }
            return serviceConfig;
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while creating Service config JSON", e);
            throw new SyMException(1001, "Exception while creating Service config JSON", e);
        }
    }
    
    /**
     * Maps VARIABLE_NAME and VALUE back to the lower-case variable and value keys that
     * constructEnvConfigForm reads.
     */
    public JSONObject constructEnvJSON(int configID, int processing_action, DataObject configDataDO) throws SyMException {
        final JSONObject envConfig = new JSONObject();
        try {
            envConfig.put("config_name", configID);
            envConfig.put("processing_action", processing_action);
            Iterator iterator = configDataDO.getRows("EnvVariableConfig");
            while (iterator.hasNext()) {
                final Row row = (Row) iterator.next();
                envConfig.put("variable", row.get("VARIABLE_NAME"));
                envConfig.put("value", row.get("VALUE"));
            }
            return envConfig;
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while creating EnvVariable config JSON", e);
            throw new SyMException(1001, "Exception while creating EnvVariable config JSON", e);
        }
    }
    
    /**
     * Rebuilds a custom-script step in the shape constructCustomScriptForm reads. Operation 1 adds
     * the repository script id, arguments and name; operation 4 adds the command line. In both
     * cases, the arguments or command line are decrypted when non-empty and stored with ENC_TYPE
     * 8. A single non-zero EXIT_CODE moves into SCRIPT_MUL_EXIT_CODE, while EXIT_CODE is returned
     * as 0.
     */
    public JSONObject constructScriptJSON(int configID, int processing_action, DataObject configDataDO) throws SyMException {
        final JSONObject scriptConfig = new JSONObject();
        try {
			scriptConfig.put("config_name", configID);
            scriptConfig.put("processing_action", processing_action);
            if (configDataDO.containsTable("CustomScriptConfig")) {
                Row configRow = configDataDO.getFirstRow("CustomScriptConfig");
                int operation = (int) configRow.get("SCRIPT_OPERATION");
                scriptConfig.put("SCRIPT_OPERATION", operation);
                if (operation == 1) {
                    if (configDataDO.containsTable("ScriptFileConfig")) {
                        Row fileConfigRow = configDataDO.getFirstRow("ScriptFileConfig");
                        long scriptID = (long) fileConfigRow.get("SCRIPT_ID");
                        scriptConfig.put("SCRIPT_ID", scriptID);
                        // ENC_TYPE is parsed through its string form, so a stored Integer or Long
                        // both work.
                        long encTypeFileConfig = Long.parseLong(fileConfigRow.get("ENC_TYPE").toString());
                        String scriptArg = fileConfigRow.get("SCRIPT_ARGS").toString();
                        if (!scriptArg.isEmpty() && (configID == ConfigConstants.CUSTOM_SCRIPT) && encTypeFileConfig == 8) {
                            scriptArg = ApiFactoryProvider.getCryptoAPI().decrypt(scriptArg, (int) fileConfigRow.get("ENC_TYPE"));
                        }
                        scriptConfig.put("SCRIPT_ARGS", (Object) scriptArg);
                        int exitCode = (int) fileConfigRow.get("EXIT_CODE");
                        // Example: a stored EXIT_CODE of 3 returns SCRIPT_MUL_EXIT_CODE "3"; a
                        // stored 0 passes the stored SCRIPT_MUL_EXIT_CODE through.
                        if (exitCode != 0) {
                        	scriptConfig.put("SCRIPT_MUL_EXIT_CODE", Integer.toString(exitCode));
                        }
                        else {
                    		scriptConfig.put("SCRIPT_MUL_EXIT_CODE", fileConfigRow.get("SCRIPT_MUL_EXIT_CODE"));
                    	}
                        scriptConfig.put("EXIT_CODE", 0);
                        // Ids 0 and -1 make no repository lookup, and SCRIPT_NAME then stays
                        // unset.
                        if (scriptID != 0 && scriptID != -1) {
                            Row repoRow = DBUtil.getRowFromDB("ScriptRepo", "SCRIPT_ID", scriptID);
                            if (repoRow != null) {
                                scriptConfig.put("SCRIPT_NAME", repoRow.get("SCRIPT_NAME"));
                            }
                        }
                    }
                } else if (operation == 4) {
                    if (configDataDO.containsTable("ScriptCommandConfig")) {
                        Row cmdConfigRow = configDataDO.getFirstRow("ScriptCommandConfig");
                        long encTypeCmdConfig = Long.parseLong(cmdConfigRow.get("ENC_TYPE").toString());
                        String cmdLine = cmdConfigRow.get("COMMAND_LINE").toString();
                        if (!cmdLine.isEmpty() && (configID == ConfigConstants.CUSTOM_SCRIPT) && (encTypeCmdConfig == 8)) {
                            cmdLine = ApiFactoryProvider.getCryptoAPI().decrypt(cmdLine, (int) cmdConfigRow.get("ENC_TYPE"));
                        }
                        scriptConfig.put("COMMAND_LINE", (Object) cmdLine);
                        int exitCode = (int) cmdConfigRow.get("EXIT_CODE");
                        if (exitCode != 0) {
                        	scriptConfig.put("SCRIPT_MUL_EXIT_CODE", Integer.toString(exitCode));
                        }
                        else {
                    		scriptConfig.put("SCRIPT_MUL_EXIT_CODE", cmdConfigRow.get("SCRIPT_MUL_EXIT_CODE"));
                    	}
                        scriptConfig.put("EXIT_CODE", 0);
                    }
                }
                // FOLDER_NAME and FILE_UPLOAD come back empty, so saving the step again skips the
                // upload branch and keeps FILE_PATHS as listed.
                scriptConfig.put("FOLDER_NAME", "");
                if (operation == 1 || operation == 4) {
                    // Stored as integers: 1 becomes true and anything else false.
                    if (((int) configRow.get("ENABLE_LOGGING")) == 1) {
                        scriptConfig.put("ENABLE_LOGGING", true);
                    } else {
                        scriptConfig.put("ENABLE_LOGGING", false);
                    }
                    if (((int) configRow.get("SHOW_SCRIPT_UI")) == 1) {
                        scriptConfig.put("SHOW_SCRIPT_UI", true);
                    } else {
                        scriptConfig.put("SHOW_SCRIPT_UI", false);
                    }
                    // The arrays are sized from the table's row count, and each file name is the
                    // last element of its FILE_URL.
                    if (configDataDO.containsTable("ScriptConfigDependencyFiles")) {
                        Iterator iter = configDataDO.getRows("ScriptConfigDependencyFiles");
                        int size = configDataDO.size("ScriptConfigDependencyFiles");
                        int count = 0;
                        String[] fileNamesArray = new String[size];
                        String[] filePathsArray = new String[size];
                        while (iter.hasNext()) {
                            Row depFileRow = (Row) iter.next();
                            String filePath = (String) depFileRow.get("FILE_URL");
                            File file = new File(filePath);
                            String fileName = file.getName();
                            fileNamesArray[count] = fileName;
                            filePathsArray[count] = filePath;
                            count++;
                        }
                        scriptConfig.put("FILE_NAMES", fileNamesArray);
                        scriptConfig.put("FILE_PATHS", filePathsArray);
                    } else {
                        scriptConfig.put("FILE_NAMES", new String[0]);
                        scriptConfig.put("FILE_PATHS", new String[0]);
                    }
                    scriptConfig.put("SCRIPT_EXEC_TYPE", configRow.get("SCRIPT_EXEC_TYPE"));
                    scriptConfig.put("SCRIPT_EXEC_COUNT", configRow.get("SCRIPT_EXEC_COUNT"));
                    scriptConfig.put("FILE_UPLOAD", "");
                }
            }
            return scriptConfig;
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while creating C.Script config JSON", e);
            throw new SyMException(1001, "Exception while creating C.script config JSON", e);
        }
    }
    
    /**
     * Rebuilds a file-folder step from DCFileFolderConfig rows, returning OPERATION as
     * ACTION_EXTN. The five include flags are always the string true, whatever is stored.
     * Operation 12 lists every source file as a fileId and fileName pair. Other operations use the
     * first source detail row and add the field that constructFileFolderForm reads for them. With
     * several config rows, their keys overwrite each other and share one HTTP list.
     */
    public JSONObject constructFileFolderJSON(int configID, int processing_action, DataObject configDataDO) throws SyMException {
        final JSONObject fileFolderConfig = new JSONObject();
        final ArrayList<JSONObject> httpList = new ArrayList<>();
        try {
            fileFolderConfig.put("config_name", configID);
            fileFolderConfig.put("processing_action", processing_action);
            Iterator iterator = configDataDO.getRows("DCFileFolderConfig");
            while (iterator.hasNext()) {
                final Row row = (Row) iterator.next();
                final Long configDataItemID = (Long) row.get("CONFIG_DATA_ITEM_ID");
                fileFolderConfig.put("ACTION", row.get("ACTION"));
                final int action = (int) row.get("ACTION");
                fileFolderConfig.put("CONFIG_DATA_ITEM_ID", row.get("CONFIG_DATA_ITEM_ID"));
                fileFolderConfig.put("ACTION_EXTN", row.get("OPERATION"));
                fileFolderConfig.put("SOURCE_TYPE", row.get("SOURCE_TYPE"));
                fileFolderConfig.put("INCLUDE_SUBFOLDERS", "true");
                fileFolderConfig.put("CONTINUE_ONERROR", "true");
                fileFolderConfig.put("INCLUDE_READONLY", "true");
                fileFolderConfig.put("INCLUDE_HIDDEN", "true");
                fileFolderConfig.put("INCLUDE_SYSTEM", "true");
                Criteria criteria1 = new Criteria(Column.getColumn("DCFFConfigSrcDetails", "CONFIG_DATA_ITEM_ID"), row.get("CONFIG_DATA_ITEM_ID"), QueryConstants.EQUAL);
                // Source detail rows of this config item, selected by CONFIG_DATA_ITEM_ID.
                ArrayList dcFileFolderConfigSrcDetailsList = ConfigurationUtil.getInstance().getDCFFConfigRowList(configDataDO, criteria1);
                out.log(Level.FINE, this.className + "dcFileFolderConfigSrcDetailsList ........ " + dcFileFolderConfigSrcDetailsList + " criteria1 " + criteria1);
                String srcFile;
                String srcFolder;
                String destFile = (String) row.get("DEST_FILE");
                String destFolder = (String) row.get("DEST_FOLDER");
                final int actionExtn = (int) row.get("OPERATION");
                if (actionExtn == 12) {
                	int fileLength = dcFileFolderConfigSrcDetailsList.size();
                    String fileNameList = null;
                    for (int i = 0; i < fileLength; ++i) {
                        JSONObject httpFileJson = new JSONObject();
                        Row dcFileFolderConfigSrcDetailsRow = (Row) dcFileFolderConfigSrcDetailsList.get(i);
                        httpFileJson.put("fileId", dcFileFolderConfigSrcDetailsRow.get("FILE_ID"));
                        httpFileJson.put("fileName", dcFileFolderConfigSrcDetailsRow.get("SRC_FILE"));
                        httpList.add(httpFileJson);
                    }
                    if (fileLength > 0) {
                        fileFolderConfig.put("HTTP_FILE_LIST_EXIST", true);
                        fileFolderConfig.put("HTTP_FILE_LIST", (Object) httpList);
                    } else {
                        fileFolderConfig.put("HTTP_FILE_LIST_EXIST", false);
                    }
                    fileFolderConfig.put("FILE_UPLOAD", "");
                    fileFolderConfig.put("REMOVE_FILES", "");
                    fileFolderConfig.put("DEST_FOLDER", (Object) destFolder);
                    fileFolderConfig.put("FILE_UPLOAD_FOLDER_NAME", "");
                }
                else if (dcFileFolderConfigSrcDetailsList != null && dcFileFolderConfigSrcDetailsList.size() > 0) {
                	Row dcFileFolderConfigSrcDetailsRow = (Row) dcFileFolderConfigSrcDetailsList.get(0);
                    srcFile = (String) dcFileFolderConfigSrcDetailsRow.get("SRC_FILE");
                    srcFolder = (String) dcFileFolderConfigSrcDetailsRow.get("SRC_FOLDER");
                    out.log(Level.FINE, this.className + " \nSource File----->" + srcFile + "Destination File------>" + destFile);
                    out.log(Level.FINE, this.className + " \nSource Folder----->" + srcFolder + "Destination Folder------->" + destFolder);
                    if (actionExtn == 7) {
                        fileFolderConfig.put("SRC_FILE", (Object) srcFile);
                        // continue moves on to the next config row, so the zip handling further
                        // down is reached only for operation 13.
                        continue;
                    }
                    if (actionExtn == 8) {
                        fileFolderConfig.put("SRC_FOLDER", (Object) srcFolder);
                        continue;
                    }
                    if (actionExtn == 9) {
                        // Example: folder C:\data and file .log give C:\data\*.log.
                        srcFile = srcFolder.concat("\\*").concat(srcFile);
                        fileFolderConfig.put("SRC_FILE", (Object) srcFile);
                        continue;
                    }
                    // IS_OLD_ZIP_FILE 1 makes a later save take the branch that keeps the stored
                    // zip name without a new upload.
                    if (actionExtn == 13) {
                        out.log(Level.FINE, this.className + " DCFFCONFIGSRCDETAILS.SRC_FILE .............." + srcFile);
                        fileFolderConfig.put("SRC_FILE", (Object) srcFile);
                        fileFolderConfig.put("FOLDER_ZIP_FILE_NAME", (Object) srcFile);
                        fileFolderConfig.put("DEST_FOLDER", (Object) destFolder);
                        fileFolderConfig.put("IS_OLD_ZIP_FILE", 1);
                    }
                }
            }
            return fileFolderConfig;
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while creating FileFolder config JSON", e);
            throw new SyMException(1001, "Exception while creating FileFolder config JSON", e);
        }
    }
    
    /**
     * Rebuilds a shortcut step from ShortcutConfig, returning SC_LOCATION as a string and
     * CUSTOM_LOCATION_PATH only for location 27. For operation 1, the matching ShortcutPropsConfig
     * row is found by SC_CONFIG_ID. The stored icon is reported through the EXISTING_* keys with
     * IS_OLD_FILE 1 and blank ICON_NAME and ICON_FILE_PATH, so saving again reuses that icon.
     */
    public JSONObject constructShortcutJSON(int configID, int processing_action, DataObject configDataDO) throws SyMException {
        final JSONObject shortcutConfig = new JSONObject();
        try {
            shortcutConfig.put("config_name", configID);
            shortcutConfig.put("processing_action", processing_action);
            Iterator iterator = configDataDO.getRows("ShortcutConfig");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                Object scConfigID = row.get("SC_CONFIG_ID");
                shortcutConfig.put("SC_NAME", row.get("SC_NAME"));
                // toString lets the numeric location be compared with "27" as text.
                String location = row.get("SC_LOCATION").toString();
                shortcutConfig.put("SC_LOCATION", (Object) location);
                if (location.equals("27")) {
                    shortcutConfig.put("CUSTOM_LOCATION_PATH", row.get("CUSTOM_LOCATION_PATH").toString());
                }
                shortcutConfig.put("SC_OPERATION", row.get("SC_OPERATION"));
                shortcutConfig.put("SC_TYPE", row.get("SC_TYPE"));
                int operation = (int) row.get("SC_OPERATION");
                if (operation == 1) {
                    // A Row with only SC_CONFIG_ID set serves as the lookup template for getRow.
                    row = new Row("ShortcutPropsConfig");
                    row.set("SC_CONFIG_ID", scConfigID);
                    row = configDataDO.getRow("ShortcutPropsConfig", row);
                    shortcutConfig.put("SC_TARGET", row.get("SC_TARGET"));
                    shortcutConfig.put("SC_TARGET_ARGS", row.get("SC_TARGET_ARGS"));
                    shortcutConfig.put("START_IN_FOLDER", row.get("START_IN_FOLDER"));
                    shortcutConfig.put("SC_COMMENT", row.get("SC_COMMENT"));
                    String filepath = (String) row.get("ICON_NAME");
                    shortcutConfig.put("ICON_FILE_PATH", "");
                    shortcutConfig.put("ICON_NAME", "");
                    shortcutConfig.put("EXISTING_ICON_FILE_PATH", (Object) filepath);
                    shortcutConfig.put("IS_OLD_FILE", 1);
                    // An empty icon path is passed through as the name. Otherwise the name is
                    // taken from the path resolved under the client data parent directory.
                    if (filepath.equals("")) {
                        shortcutConfig.put("EXISTING_ICON_NAME", (Object) filepath);
                    } else {
                        String fileName = ApiFactory.getFileAccessAPI().getFileName(DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + filepath);
                        shortcutConfig.put("EXISTING_ICON_NAME", (Object) fileName);
                    }
                    shortcutConfig.put("SC_KEY", row.get("SC_KEY"));
                    shortcutConfig.put("RUN_WINDOW", row.get("RUN_WINDOW"));
                    shortcutConfig.put("RUN_AS_ADMIN", row.get("RUN_AS_ADMIN"));
                    out.log(Level.FINEST, "JsonObject constructed from the ShortcutPropsConfig");
                }
            }
            return shortcutConfig;
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception while creating shortcut config JSON", e);
            throw new SyMException(1001, "Exception while creating shortcut config JSON", e);
        }
    }
    
    /**
     * Adds the software-check fields to swFilter in place and returns the same object. The
     * component value becomes sw_name, its comparator becomes sw_name_comp, and the sw_Version
     * parameters become the version fields.
     */
    public JSONObject constructSWFilterJSON(Hashtable filter, JSONObject swFilter) throws JSONException {
        swFilter.put("config_id", ConfigConstants.ACTION_CONFIG);
        swFilter.put("CONFIG_NAME", "ACTION_CONFIG");
        swFilter.put("action_config_type", 0);
        swFilter.put("action_type", "software_filter");
        swFilter.put("sw_name", filter.get("filterValue"));
        swFilter.put("sw_name_comp", filter.get("comparator"));
        Hashtable filterParams = (Hashtable) filter.get("filter_params");
        swFilter.put("sw_version", filterParams.get("sw_Version"));
        swFilter.put("sw_version_comp", filterParams.get("sw_Version_Comp"));
        swFilter.put("action", filter.get("action"));
        return swFilter;
    }
    
    /**
     * Adds the registry key check fields from the component's parameters, in place on the object
     * passed in.
     */
    public JSONObject constructRegistryKeyFilterJSON(Hashtable filter, JSONObject registryKeyFilter) throws JSONException {
        registryKeyFilter.put("config_id", ConfigConstants.ACTION_CONFIG);
        registryKeyFilter.put("CONFIG_NAME", "ACTION_CONFIG");
        registryKeyFilter.put("action_config_type", 0);
        registryKeyFilter.put("action_type", "registry_exits_filter");
        Hashtable filterParams = (Hashtable) filter.get("filter_params");
        registryKeyFilter.put("header_key", filterParams.get("header_key"));
        registryKeyFilter.put("sub_key", filterParams.get("sub_key"));
        registryKeyFilter.put("value_name", filterParams.get("value_name"));
        registryKeyFilter.put("action", filter.get("action"));
        return registryKeyFilter;
    }
    
    /**
     * Same as the key check, plus the data_type, comparator and reg_value_to_compare parameters.
     */
    public JSONObject constructRegistryValueFilterJSON(Hashtable filter, JSONObject registryKeyFilter) throws JSONException {
        registryKeyFilter.put("config_id", ConfigConstants.ACTION_CONFIG);
        registryKeyFilter.put("CONFIG_NAME", "ACTION_CONFIG");
        registryKeyFilter.put("action_config_type", 0);
        registryKeyFilter.put("action_type", "registry_check_filter");
        Hashtable filterParams = (Hashtable) filter.get("filter_params");
        registryKeyFilter.put("header_key", filterParams.get("header_key"));
        registryKeyFilter.put("sub_key", filterParams.get("sub_key"));
        registryKeyFilter.put("value_name", filterParams.get("value_name"));
        registryKeyFilter.put("data_type", filterParams.get("data_type"));
        registryKeyFilter.put("comparator", filterParams.get("comparator"));
        registryKeyFilter.put("reg_value_to_compare", filterParams.get("reg_value_to_compare"));
        registryKeyFilter.put("action", filter.get("action"));
        return registryKeyFilter;
    }
    
    /**
     * The component value is the path, and the ff_type parameter becomes path_type, the names
     * constructFilters reads when saving.
     */
    public JSONObject constructFileFilterJSON(Hashtable filter, JSONObject fileFilter) throws JSONException {
        fileFilter.put("config_id", ConfigConstants.ACTION_CONFIG);
        fileFilter.put("CONFIG_NAME", "ACTION_CONFIG");
        fileFilter.put("action_config_type", 0);
        fileFilter.put("action_type", "ff_filter");
        fileFilter.put("ff_path", filter.get("filterValue"));
        Hashtable filterParams = (Hashtable) filter.get("filter_params");
        fileFilter.put("path_type", filterParams.get("ff_type"));
        fileFilter.put("action", filter.get("action"));
        return fileFilter;
    }
    
    /**
     * required_space comes from the component value, and disk_letter from the drive_letter
     * parameter.
     */
    public JSONObject constructDiskSpaceFilterJSON(Hashtable filter, JSONObject discSpaceFilter) throws JSONException {
        discSpaceFilter.put("config_id", ConfigConstants.ACTION_CONFIG);
        discSpaceFilter.put("CONFIG_NAME", "ACTION_CONFIG");
        discSpaceFilter.put("action_config_type", 0);
        discSpaceFilter.put("action_type", "diskspace_check_filter");
        discSpaceFilter.put("required_space", filter.get("filterValue"));
        Hashtable filterParams = (Hashtable) filter.get("filter_params");
        discSpaceFilter.put("disk_letter", filterParams.get("drive_letter"));
        return discSpaceFilter;
    }
    
    /**
     * Marks the object as a kill-process step with action_config_type 2 and the component value as
     * the process name; killprocess_action keeps whatever the caller set.
     */
    public JSONObject constructProcessFilterJSON(Hashtable filter, JSONObject processFilter) throws JSONException {
        processFilter.put("config_id", ConfigConstants.ACTION_CONFIG);
        processFilter.put("CONFIG_NAME", "ACTION_CONFIG");
        processFilter.put("action_config_type", 2);
        processFilter.put("action_type", "kill_process_config");
        processFilter.put("process_name", filter.get("filterValue"));
        processFilter.put("killprocess_action", processFilter.get("killprocess_action"));
        return processFilter;
    }
    
    /**
     * Unlike the other builders, this returns a new object shaped like a custom-script step with
     * operation 4 and takes only processing_action from scriptFilter. The command line is the
     * script_name parameter, a space, then the arguments. Example: script_name check.cmd and
     * arguments /q give check.cmd /q. The stored exit code text becomes SCRIPT_MUL_EXIT_CODE.
     */
    public JSONObject constructScriptFilterJSON(Hashtable filter, JSONObject scriptFilter) throws JSONException {
        JSONObject scriptConfig = new JSONObject();
        Hashtable filterParams = (Hashtable) filter.get("filter_params");
        scriptConfig.put("config_name", 121);
        scriptConfig.put("processing_action", scriptFilter.get("processing_action"));
        scriptConfig.put("SCRIPT_OPERATION", 4);
        scriptConfig.put("COMMAND_LINE", filterParams.get("script_name")+" "+filterParams.get("arguments"));
        scriptConfig.put("SCRIPT_MUL_EXIT_CODE", filter.get("filterValue"));
        scriptConfig.put("EXIT_CODE", 0);
        scriptConfig.put("FILE_NAMES", new String[0]);
        scriptConfig.put("FILE_PATHS", new String[0]);
        scriptConfig.put("FILE_UPLOAD", "");
        scriptConfig.put("FOLDER_NAME", "");
        scriptConfig.put("SCRIPT_EXEC_TYPE", 1);
        scriptConfig.put("SCRIPT_EXEC_COUNT", 0);
        scriptConfig.put("ENABLE_LOGGING", false);
        scriptConfig.put("SHOW_SCRIPT_UI", false);
        return scriptConfig;
    }
    
    //To get DataObject of FilterExpressionID according to Package ID
    public DataObject getFilterExpressionDO(long packageId, Criteria customCriteria) {
        String methodName = Thread.currentThread().getStackTrace()[1].getMethodName();
        // Loads a package's filter link rows with their expressions, components and component
        // parameters through left joins, so expressions without components still come back. Only
        // the ids, FILTER_CLASS_ID and the parameter names and values are selected.
        // customCriteria, when given, is ANDed with the package match. Any failure is logged and
        // null is returned, so callers must check for null.
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SWPkgToFilterExpRel"));
        try {
        	// join condition for Filter expression
            Join filterExpression = new Join("SWPkgToFilterExpRel", "FilterExpression",
                                            new String[] {"FILTER_EXPRESSION_ID"}, new String[] {"FILTER_EXPRESSION_ID"}, Join.LEFT_JOIN);
            // join condition for Filter expression and Filter component expression
            Join filterCompExpr = new Join("FilterExpression", "FilterComponentExpr",
                                            new String[] {"FILTER_EXPRESSION_ID"}, new String[] {"FILTER_EXPRESSION_ID"}, Join.LEFT_JOIN);
            // join condition for Filter component expression and Filter component parameter
            Join filterCompParams = new Join("FilterComponentExpr", "FilterComponentParams",
                                            new String[] {"FILTER_COMP_EXPR_ID"}, new String[] {"FILTER_COMP_EXPR_ID"}, Join.LEFT_JOIN);

            selectQuery.addJoin(filterExpression);
            selectQuery.addJoin(filterCompExpr);
            selectQuery.addJoin(filterCompParams);

            selectQuery.addSelectColumn(new Column("SWPkgToFilterExpRel", "FILTER_EXPRESSION_ID"));
            selectQuery.addSelectColumn(new Column("FilterExpression", "FILTER_EXPRESSION_ID"));
            selectQuery.addSelectColumn(new Column("FilterComponentExpr", "FILTER_COMP_EXPR_ID"));
            selectQuery.addSelectColumn(new Column("FilterComponentExpr", "FILTER_CLASS_ID"));
            selectQuery.addSelectColumn(new Column("FilterComponentParams", "FILTER_COMP_EXPR_ID"));
            selectQuery.addSelectColumn(new Column("FilterComponentParams", "FC_PARAM_NAME"));
            selectQuery.addSelectColumn(new Column("FilterComponentParams", "FC_PARAM_VALUE"));

            Criteria cri = new Criteria(new Column("SWPkgToFilterExpRel", "PACKAGE_ID"), Long.valueOf(packageId), QueryConstants.EQUAL);
            if (customCriteria != null) {
                cri = cri.and(customCriteria);
            }
            selectQuery.setCriteria(cri);

            return SyMUtil.getPersistence().get(selectQuery);
        }
        catch (Exception e) {
            out.log(Level.FINEST, "{0}->{1}() Query", new Object[] { this.className, methodName, selectQuery });
            out.log(Level.SEVERE, "{0}->{1}() Exception: {2}", new Object[] { this.className, methodName, e });
            return null;
        }
    }
    
    /**
     * Returns the collection linked to the package, or 0 when there is no link or the lookup
     * fails. With several links, the first value in the DataObject is returned.
     */
    public Long getCollectionIdFromPkgId(Long pkgId) {
        long collectionID = 0;
        try {
            DataObject resultDO = this.getSWPkgDO(pkgId);
            if (!resultDO.isEmpty()) {
                // The cast unboxes the stored Long, and the return statement boxes it again.
                collectionID = (long) resultDO.getFirstValue("SWPkgPrePostCollnRel", "COLLECTION_ID");
			}
        } catch (DataAccessException exp) {
            out.log(Level.WARNING, "DataAccessException while viewing collection...", (Throwable) exp);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while viewing collection...", exp);
        }
        return collectionID;
    }
    
    /**
     * Uses an inner join, so a package with no SWPkgPrePostCollnRel row yields an empty
     * DataObject. Returns null when the query throws.
     */
    public DataObject getSWPkgDO(final long pkgId) {
        DataObject resultDO = null;
        try {
            final String baseTableName = "SWPackage";
            final Table baseTable = Table.getTable(baseTableName);
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(baseTable);
            query.addJoin(new Join(baseTableName, "SWPkgPrePostCollnRel", new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" }, Join.INNER_JOIN));
            final Column resCol = Column.getColumn("SWPackage", "PACKAGE_ID");
            final Criteria cri = new Criteria(resCol, (Object)pkgId, QueryConstants.EQUAL);
            query.setCriteria(cri);
            query.addSelectColumn(new Column("SWPackage", "PACKAGE_ID"));
            query.addSelectColumn(new Column("SWPkgPrePostCollnRel", "PACKAGE_ID"));
            query.addSelectColumn(new Column("SWPkgPrePostCollnRel", "COLLECTION_ID"));
            resultDO = SyMUtil.getPersistence().get(query);
        }
        catch (DataAccessException exp) {
            out.log(Level.WARNING, "DataAccessException while viewing collection...", (Throwable)exp);
        }
        catch (Exception exp) {
            out.log(Level.WARNING, "Exception while viewing collection...", exp);
        }
        return resultDO;
    }
    
    /**
     * Removes a package's pre/post configuration. It asks ConfigRequestHandler (request 6) to
     * delete the package's collection, then deletes the Filter rows of the collection's action
     * configs, and finally deletes the package's collection links. Without a link row, only the
     * final delete runs.
     */
    public void deleteConfigs(long packageID) throws Exception {
        Object[] filterColumnValues = null;
        final Criteria criteria = new Criteria(Column.getColumn("SWPkgPrePostCollnRel", "PACKAGE_ID"), (Object) packageID, QueryConstants.EQUAL);
        final DataObject swCollnDobj = SyMUtil.getPersistence().get("SWPkgPrePostCollnRel", criteria);
        if (!swCollnDobj.isEmpty()) {
            // getRow returns the first link row when more than one exists.
            final Row swCollnRow = swCollnDobj.getRow("SWPkgPrePostCollnRel");
            final Long collectionId = (Long) swCollnRow.get("COLLECTION_ID");
            final String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            Properties props = new Properties();
            props.put("collectionId", collectionId);
            props.put("userName", loginName);
            props.put("isSWPkgPrePostConfig", true);
            // The filter ids are read before request 6 is sent, so the query joins the collection
            // as it stood before the delete handling.
            filterColumnValues = getActionConfigFilterId(collectionId);
            final ConfigRequestHandler crh = new ConfigRequestHandler();
            props = crh.handleRequest(6, props);
        }
        if (filterColumnValues != null && filterColumnValues.length > 0) {
            // IN with the collected ids removes every such Filter row in one delete; a null or
            // empty array skips this step.
            SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("Filter", "FILTER_ID"), (Object) filterColumnValues, QueryConstants.IN));
        }
        SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("SWPkgPrePostCollnRel", "PACKAGE_ID"), (Object) packageID, QueryConstants.EQUAL));
    }
    
    /**
     * Joins Collection, CfgDataToCollection, ConfigData and ActionConfigToFilterRel to list the
     * FILTER_ID values of configurations with CONFIG_ID 501 in the collection. Returns null when
     * none match or on any error.
     */
    private Object[] getActionConfigFilterId(final Long collectionId) {
        try {
            final String baseTableName = "Collection";
            final Table baseTable = Table.getTable(baseTableName);
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(baseTable);
            query.addJoin(new Join(baseTableName, "CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
            query.addJoin(new Join("ConfigData", "ActionConfigToFilterRel", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
            final Column resCol = Column.getColumn("ConfigData", "CONFIG_ID");
            Criteria cri = new Criteria(resCol, (Object) 501, QueryConstants.EQUAL);
            cri = cri.and(new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), (Object)collectionId, QueryConstants.EQUAL));
            query.setCriteria(cri);
            query.addSelectColumn(new Column("ActionConfigToFilterRel", "CONFIG_DATA_ID"));
            query.addSelectColumn(new Column("ActionConfigToFilterRel", "FILTER_ID"));
            DataObject resultDO = null;
            resultDO = SyMUtil.getPersistence().get(query);
            if (resultDO.isEmpty()) {
                return null;
            }
            final Iterator rows = resultDO.getRows("ActionConfigToFilterRel");
            return DBUtil.getColumnValues(rows, "FILTER_ID");
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }            
}
