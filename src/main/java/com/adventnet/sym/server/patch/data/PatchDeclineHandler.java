/*
 * Keeps track of which patches, applications and patch families a customer has declined or
 * approved, per customer and per custom group. Group-level declines live in three tables keyed by
 * GROUP_RESOURCE_ID, and group metadata lives in DeclinedPatchGroups. CustomerPatchStatus holds
 * per-customer rows written as "Declined" with STATUS_ID 212 or "Approved" with 211. Readers turn
 * these rows into arrays, lists or JSON, and EPMDataProvider expands declined families and
 * applications into patch ids. After the tables change, generate*XML writes them to per-customer
 * XML files and refreshes domain metadata, and affected-patch rows are moved by SQL templates in
 * batches of 250.
 */
package com.adventnet.sym.server.patch.data;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.report.PatchReportHandler;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchDBUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.patch.util.PatchConstants;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.sql.SQLProvider;
import com.me.devicemanagement.framework.server.util.Utils;

import java.io.File;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import com.adventnet.sym.server.status.StatusConstants;

/**
 * None of the instance methods read or write instance state; the only fields are static constants
 * and loggers. A fresh instance per call therefore behaves the same as a shared one.
 */
public class PatchDeclineHandler{
    
    /**
     * Passed as the source class to SyMLogger when getDeclinedNewPatches logs a warning.
     */
    private static final String SOURCE_CLASS=PatchDeclineHandler.class.getName();
    /**
     * Logs directory creation for the XML output and the test-group collection update after
     * patches are undeclined.
     */
    private static final Logger PM_LOGGER = Logger.getLogger("PatchManagementLogger");
    /**
     * Used only when removeDeclinedGroupDetails regenerates the patch summary for restored
     * resources.
     */
    private static Logger reportlogger = Logger.getLogger("PatchReportsLogger");
    /**
     * Records each batch moved between affected and declined-affected status, plus the included
     * patch list when a declined group is removed.
     */
    private static Logger actionLogger = Logger.getLogger("PatchActionLogger");
    
    /**
     * Folder for the decline XML files, relative to a customer's client-data directory. With a "/"
     * separator it reads "patch/declined-patches".
     */
    public static final String PATCH_FOLDER_NAME = "patch" + File.separator + "declined-patches";
    /**
     * File name used for both the written XML path and the master-repository entry in
     * generateDeclinedFamilyXML.
     */
    public static final String DECLINED_FAMILY_XML_NAME = "declined-family.xml";
    /**
     * File name for the declined-application XML. It is written by
     * generateDeclinedApplicationesXML and registered under the "declined-applications" type.
     */
    public static final String DECLINED_APP_XML_NAME = "declined-applications.xml";
    /**
     * File name for the declined-patch XML. It is written by generateDeclinedPatchesXML and
     * registered under "declined-patches".
     */
    public static final String DECLINED_PATCH_XML_NAME = "declined-patches.xml";
    
    /**
     * Inserts one DCDeclinedFamily row per non-null family id. Every row gets the same customer,
     * user, group and timestamp. A null array writes nothing. Existing rows are not checked first,
     * so duplicate handling is left to the table's constraints.
     */
    public void addToDeclinedFamily(Integer[] familyList,Long customerId,Long userId,Long customGroupId) {
        DataObject decFamilyDO = null;
        try {
            // The time is read once before the loop, so every row added by this call carries an
            // identical UPDATED_TIME.
            long time = System.currentTimeMillis();
            if (familyList != null) {
                decFamilyDO = SyMUtil.getPersistence().constructDataObject();
                for (int i = 0; i < familyList.length; i++) {
                    Row declinedFamilyRow = new Row("DCDeclinedFamily");
                    // Null entries are skipped, but a Row has already been created for them; it is
                    // never added to the DataObject.
                    if (familyList[i] != null) {
                        declinedFamilyRow.set("FAMILY_ID", familyList[i]);
                        declinedFamilyRow.set("CUSTOMER_ID", customerId);
                        declinedFamilyRow.set("UPDATED_TIME", time);
                        declinedFamilyRow.set("USER_ID", userId);
                        declinedFamilyRow.set("GROUP_RESOURCE_ID", customGroupId);
                        decFamilyDO.addRow(declinedFamilyRow);
                    }
                }
                // All rows are handed to persistence in a single add call. An empty array still
                // reaches this call with an empty DataObject.
                SyMUtil.getPersistence().add(decFamilyDO);
            }
        }
        catch (Exception ee) {
            // Failures are only printed. The caller gets no exception or return value, so it
            // cannot tell whether the rows were stored.
            ee.printStackTrace();
        }
    }

    /**
     * Same flow as addToDeclinedFamily, writing DCDeclinedApplications rows with the product id in
     * PRODUCT_ID. These are the rows that getDeclinedAppsForCG and getDeclinedAppList later read
     * back.
     */
    public void addToDeclinedApps(Integer[] appList,Long customerId,Long userId,Long customGroupId) {
        DataObject decAppsDO = null;
        try {
            long time = System.currentTimeMillis();
            if (appList != null) {
                decAppsDO = SyMUtil.getPersistence().constructDataObject();
                for (int i = 0; i < appList.length; i++) {
                    Row declinedappsRow = new Row("DCDeclinedApplications");
                    if (appList[i] != null) {
                        declinedappsRow.set("PRODUCT_ID", appList[i]);
                        declinedappsRow.set("CUSTOMER_ID", customerId);
                        declinedappsRow.set("UPDATED_TIME", time);
                        declinedappsRow.set("USER_ID", userId);
                        declinedappsRow.set("GROUP_RESOURCE_ID", customGroupId);
                        decAppsDO.addRow(declinedappsRow);

                    }
                }
                SyMUtil.getPersistence().add(decAppsDO);
            }
        }
        catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Same flow as addToDeclinedFamily for individual patches, writing DeclinedPatches rows. These
     * rows are group-scoped; the customer-wide declined status is written separately by
     * addToDeclinedPatchList.
     */
    public void addToDeclinedPatches(Long[] patchList,Long customerId,Long userId,Long customGroupId)
    {
        DataObject decPatchesDO = null;
        try {
            long time = System.currentTimeMillis();
            if (patchList != null) {
                decPatchesDO = SyMUtil.getPersistence().constructDataObject();
                for (int i = 0; i < patchList.length; i++) {
                    Row decPatchesRow = new Row("DeclinedPatches");
                    if (patchList[i] != null) {
                        decPatchesRow.set("PATCH_ID", patchList[i]);
                        decPatchesRow.set("CUSTOMER_ID", customerId);
                        decPatchesRow.set("UPDATED_TIME", time);
                        decPatchesRow.set("USER_ID", userId);
                        decPatchesRow.set("GROUP_RESOURCE_ID", customGroupId);
                        decPatchesDO.addRow(decPatchesRow);

                    }
                }

                SyMUtil.getPersistence().add(decPatchesDO);
            }
        }
        catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Marks patches as declined customer-wide in CustomerPatchStatus, with no group column
     * involved. Any existing status row for the patch and customer is removed before the new rows
     * are inserted.
     */
    public void addToDeclinedPatchList(Long[] patchList,Long customerId, Long userId)
    {
        DataObject decPatchesDO = null;
        try {
            long time = System.currentTimeMillis();
            if (patchList != null) {
                
                // This runs before the insert, so a patch that was Approved (211) ends with only a
                // Declined row and not with both. It runs in its own call, so if the insert below
                // fails the earlier rows are already gone.
                unApprovePatches(patchList, customerId);
                decPatchesDO = SyMUtil.getPersistence().constructDataObject();
                for (int i = 0; i < patchList.length; i++) {
                    Row decPatchesRow = new Row("CustomerPatchStatus");
                    if (patchList[i] != null) {
                        decPatchesRow.set("PATCH_ID", patchList[i]);
                        decPatchesRow.set("CUSTOMER_ID", customerId);
                        // Status text and STATUS_ID are written as a pair. The readers in this
                        // class filter on STATUS_ID 212 alone, so that number is what marks a
                        // patch declined for them.
                        decPatchesRow.set("STATUS", "Declined");
                        decPatchesRow.set("STATUS_ID", 212);
                        decPatchesRow.set("UPDATED_TIME", time);
                        decPatchesRow.set("USER_ID", userId);
                        decPatchesDO.addRow(decPatchesRow);

                    }
                }
                SyMUtil.getPersistence().add(decPatchesDO);
            }
        }
        catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Returns the ids of every patch whose CustomerPatchStatus row for this customer has STATUS_ID
     * 212. When there are no such rows, or the query fails, the result is null rather than an
     * empty array, so callers must null-check.
     */
    public Long[] getDeclinedPatchArray(Long customerId) {
        List patchList = null;
        Iterator it;
        Long[] decpatches = null;
        try {
            Criteria crt = new Criteria(Column.getColumn("CustomerPatchStatus",
                                                         "CUSTOMER_ID"),
                                        customerId, QueryConstants.EQUAL);
            Criteria crt1 = new Criteria(Column.getColumn("CustomerPatchStatus",
                                                          "STATUS_ID"), 212,
                                         QueryConstants.EQUAL);

            DataObject dataObject = SyMUtil.getPersistence().get("CustomerPatchStatus",
                                                                 crt.and(crt1));
            if (!dataObject.isEmpty()) {
                it = dataObject.getRows("CustomerPatchStatus");
                patchList = new ArrayList();
                while (it.hasNext()) {
                    Row decPatchListRow = (Row) it.next();
                    Long patchId = (Long)decPatchListRow.get("PATCH_ID");
                    patchList.add(patchId);
                }
                // The raw list is copied element by element into a Long array. Row order follows
                // the DataObject iteration, not patch id.
                int size = patchList.size();
                decpatches = new Long[size];
                for(int i=0;i<size;i++){
                    decpatches[i] = (Long) patchList.get(i);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return decpatches; 
    }
    
    /**
     * Returns which of the given patch ids are declined (STATUS_ID 212) for the customer. If none
     * are, or the query throws, it returns null. Example: given [10, 11, 12] with only 11
     * declined, the result is [11].
     */
    public List getDeclinedPatchListInGivenPatches(Long customerId, Long[] patchList) {
        Iterator it;
        List declinedPatchList = null;
        try {
            Criteria crt = new Criteria(Column.getColumn("CustomerPatchStatus",
                                                         "CUSTOMER_ID"),
                                        customerId, QueryConstants.EQUAL);
            Criteria crt1 = new Criteria(Column.getColumn("CustomerPatchStatus",
                                                          "STATUS_ID"), 212,
                                         QueryConstants.EQUAL);
            Criteria crt2 = new Criteria(Column.getColumn("CustomerPatchStatus",
                                                          "PATCH_ID"), patchList,
                                         QueryConstants.IN);
            DataObject dataObject = SyMUtil.getPersistence().get("CustomerPatchStatus",
                                                                 crt.and(crt1).and(crt2));
            if (!dataObject.isEmpty()) {
                it = dataObject.getRows("CustomerPatchStatus");
                declinedPatchList = new ArrayList();
                while (it.hasNext()) {
                    Row decPatchListRow = (Row) it.next();
                    Long patchId = (Long)decPatchListRow.get("PATCH_ID");
                    declinedPatchList.add(patchId);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return declinedPatchList;
    }
    
    /**
     * Same query as getDeclinedPatchArray, but returns a raw List. The result is null when nothing
     * matches or on error.
     */
    public List getDeclinedPatchList(Long customerId) {
        List patchList = null;
        try {
            Criteria crt = new Criteria(Column.getColumn("CustomerPatchStatus",
                                                         "CUSTOMER_ID"),
                                        customerId, QueryConstants.EQUAL);
            Criteria crt1 = new Criteria(Column.getColumn("CustomerPatchStatus",
                                                          "STATUS_ID"), 212,
                                         QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("CustomerPatchStatus",
                                                                 crt.and(crt1));
            if (!dataObject.isEmpty()) {
                Iterator it = dataObject.getRows("CustomerPatchStatus");
                patchList = new ArrayList();
                while (it.hasNext()) {
                    Row decPatchListRow = (Row) it.next();
                    Long patchId = (Long)decPatchListRow.get("PATCH_ID");
                    patchList.add(patchId);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return patchList;
    }

    /**
     * Filters the given ids down to those declined for the customer. Unlike
     * getDeclinedPatchListInGivenPatches, it returns an empty list rather than null. A null input
     * throws at toArray inside the try, so it also yields an empty list.
     */
    public ArrayList<Long> getCustDeclinedNewPatchList(ArrayList<Long> 
                                                       patchIdList, Long customerId)
    {
        ArrayList<Long> declinedPatchList = new ArrayList<Long>();
        try{
        Criteria crt = new Criteria(Column.getColumn("CustomerPatchStatus",
                                                     "PATCH_ID"),
                                    patchIdList.toArray(), QueryConstants.IN);
        crt = crt.and(new Criteria(Column.getColumn("CustomerPatchStatus",
                                                         "CUSTOMER_ID"),
                                        customerId, QueryConstants.EQUAL));
        crt = crt.and(new Criteria(Column.getColumn("CustomerPatchStatus",
                                                         "STATUS_ID"),
                                        212, QueryConstants.EQUAL));
        DataObject dataObject = SyMUtil.getPersistence().get("CustomerPatchStatus",
                                                             crt);
        if (!dataObject.isEmpty()) {
            Iterator it = dataObject.getRows("CustomerPatchStatus");
            Row newPatchRow;
            Long patchId;
            while (it.hasNext()) {
                newPatchRow = (Row) it.next();
                patchId = (Long)newPatchRow.get("PATCH_ID");
                declinedPatchList.add(patchId);
            }
        }
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }
        return declinedPatchList;
    }
    
    /**
     * Returns the given patches that already have a status row with STATUS_ID 211 or 212, that is,
     * approved or declined. Example: ids [1, 2, 3] with 1 approved and 3 declined give [1, 3], in
     * DataObject row order.
     */
    public ArrayList<Long> getAlreadyMarkedLatestPatches(ArrayList<Long> 
                                                       patchIdList, Long customerId)
    {
        ArrayList<Long> patchList = new ArrayList<Long>();
        try{
        Criteria crt = new Criteria(Column.getColumn("CustomerPatchStatus",
                                                     "PATCH_ID"),
                                    patchIdList.toArray(), QueryConstants.IN);
        crt = crt.and(new Criteria(Column.getColumn("CustomerPatchStatus",
                                                         "CUSTOMER_ID"),
                                        customerId, QueryConstants.EQUAL));
        crt = crt.and(new Criteria(Column.getColumn("CustomerPatchStatus",
                                                         "STATUS_ID"),
                                        new Integer[] { 211, 212 },
                                        QueryConstants.IN));
        DataObject dataObject = SyMUtil.getPersistence().get("CustomerPatchStatus",
                                                             crt);
        if (!dataObject.isEmpty()) {
            Iterator it = dataObject.getRows("CustomerPatchStatus");
            Row newPatchRow;
            Long patchId;
            while (it.hasNext()) {
                newPatchRow = (Row) it.next();
                patchId = (Long)newPatchRow.get("PATCH_ID");
                patchList.add(patchId);
            }
        }
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }
        return patchList;
    }
    
    /**
     * Runs the same query as getCustDeclinedNewPatchList. getDeclinedNewPatches uses it to drop
     * already-declined ids from the patches found for declined families or applications.
     */
    public ArrayList<Long> getAlreadyDeclinedLatestPatches(ArrayList<Long> 
                                                       patchIdList, Long customerId)
    {
        ArrayList<Long> patchList = new ArrayList<Long>();
        try{
        Criteria crt = new Criteria(Column.getColumn("CustomerPatchStatus",
                                                     "PATCH_ID"),
                                    patchIdList.toArray(), QueryConstants.IN);
        crt = crt.and(new Criteria(Column.getColumn("CustomerPatchStatus",
                                                         "CUSTOMER_ID"),
                                        customerId, QueryConstants.EQUAL));
        crt = crt.and(new Criteria(Column.getColumn("CustomerPatchStatus",
                                                         "STATUS_ID"),
                                        212, QueryConstants.EQUAL));
        DataObject dataObject = SyMUtil.getPersistence().get("CustomerPatchStatus",
                                                             crt);
        if (!dataObject.isEmpty()) {
            Iterator it = dataObject.getRows("CustomerPatchStatus");
            Row newPatchRow;
            Long patchId;
            while (it.hasNext()) {
                newPatchRow = (Row) it.next();
                patchId = (Long)newPatchRow.get("PATCH_ID");
                patchList.add(patchId);
            }
        }
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }
        return patchList;
    }
    
    /**
     * Array form of getDeclinedFamilyForCG. It returns null when the group has no declined
     * families, so a null check at the caller stands in for an emptiness test.
     */
    public Integer[] getDeclinedFamilyListForCG(Long groupResourceId) {
        Integer[] decFamilies = null;
        try {
            ArrayList declinedFamilyList = getDeclinedFamilyForCG(groupResourceId);
            if (!declinedFamilyList.isEmpty()) {
                decFamilies = (Integer []) declinedFamilyList.toArray(new Integer[declinedFamilyList.size()]);

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return decFamilies;

    }
    
    /**
     * Collects FAMILY_ID values from DCDeclinedFamily for one group. The result is never null: it
     * is empty when there are no rows and holds whatever was read before any failure.
     */
    public ArrayList getDeclinedFamilyForCG(Long groupResourceId)
    {
    	ArrayList declinedFamilyList = new ArrayList();
        try {
            Iterator it;
            Criteria groupCrit = new Criteria(Column.getColumn("DCDeclinedFamily",
                                                          "GROUP_RESOURCE_ID"), groupResourceId,
                                         QueryConstants.EQUAL);
            DataObject declinedFamilyDO = SyMUtil.getPersistence().get("DCDeclinedFamily",
                                                                 groupCrit);
            if (!declinedFamilyDO.isEmpty()) {
                it = declinedFamilyDO.getRows("DCDeclinedFamily");
                while (it.hasNext()) {
                    Row declinedFamilyRow = (Row) it.next();
                    Integer familyId = (Integer) declinedFamilyRow.get("FAMILY_ID");
                    declinedFamilyList.add(familyId);
                }

        }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return declinedFamilyList;
    }

    /**
     * Unlike the ForCG readers, this reads product ids declined in any group of the customer. A
     * product declined in two groups appears twice. The result is null when there are no rows.
     */
    public Integer[] getDeclinedAppList(Long customerId) {
        Iterator it;
        Integer[] decapplications = null;
        try {
            ArrayList declinedProdList = new ArrayList();
            Criteria custCrit = new Criteria(Column.getColumn("DCDeclinedApplications",
                                                          "CUSTOMER_ID"), customerId,
                                         QueryConstants.EQUAL);
            
            DataObject declinedAppDO = SyMUtil.getPersistence().get("DCDeclinedApplications",
                                                                 custCrit);
            if (!declinedAppDO.isEmpty()) {
                it = declinedAppDO.getRows("DCDeclinedApplications");
                while (it.hasNext()) {
                    Row declinedAppRow = (Row) it.next();
                    Integer productId = (Integer) declinedAppRow.get("PRODUCT_ID");
                    declinedProdList.add(productId);
                }
                decapplications =(Integer [])declinedProdList.toArray( new Integer[ declinedProdList.size() ] );
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return decapplications;
    }
    
    /**
     * Array form of getDeclinedAppsForCG. It returns null instead of an empty array when the group
     * has declined nothing.
     */
    public Integer[] getDeclinedAppListForCG(Long groupResourceId) {
        Integer[] decapps = null;
        try {
            ArrayList declinedappList = getDeclinedAppsForCG(groupResourceId);
            if (!declinedappList.isEmpty()) {
                decapps = (Integer [])declinedappList.toArray( new Integer[ declinedappList.size() ]);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return decapps;
    }
    /**
     * Reads PRODUCT_ID values from DCDeclinedApplications for one group.
     * removeDeclinedGroupDetails calls it before the rows are deleted so that it can re-include
     * those products' patches afterwards.
     */
    public ArrayList getDeclinedAppsForCG(Long groupResourceId) {
        ArrayList declinedProdList = new ArrayList();
        try {
            Iterator it;
            Criteria groupCrit = new Criteria(Column.getColumn("DCDeclinedApplications",
                                                          "GROUP_RESOURCE_ID"), groupResourceId,
                                         QueryConstants.EQUAL);
            DataObject declinedAppDO = SyMUtil.getPersistence().get("DCDeclinedApplications",
                                                                 groupCrit);
            if (!declinedAppDO.isEmpty()) {
            	it = declinedAppDO.getRows("DCDeclinedApplications");
	            while (it.hasNext()) {
                    Row declinedAppRow = (Row) it.next();
                    Integer productId = (Integer) declinedAppRow.get("PRODUCT_ID");
                    declinedProdList.add(productId);
	            }
	        }
            
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return declinedProdList;
    }
    
    /**
     * Reads PATCH_ID values from DeclinedPatches for one group into a list that is never null. The
     * local names mention apps, but the values are patch ids cast to Long.
     */
    public ArrayList getDeclinedPatchesForCG(Long groupResourceId) {
        ArrayList declinedPatchList = new ArrayList();
        try {
            Iterator it;
            Criteria groupCrit = new Criteria(Column.getColumn("DeclinedPatches",
                                                          "GROUP_RESOURCE_ID"), groupResourceId,
                                         QueryConstants.EQUAL);
            DataObject declinedAppDO = SyMUtil.getPersistence().get("DeclinedPatches",
                                                                 groupCrit);
            if (!declinedAppDO.isEmpty()) {
                it = declinedAppDO.getRows("DeclinedPatches");
                while (it.hasNext()) {
                    Row declinedAppRow = (Row) it.next();
                    Long productId = (Long) declinedAppRow.get("PATCH_ID");
                    declinedPatchList.add(productId);
                }

        }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return declinedPatchList;
    }

    /**
     * Array form of getDeclinedPatchesForCG, returning null for an empty result.
     * removeFromDeclinedPatchesList relies on that null to skip its NOT_IN filter.
     */
    public Long[] getDeclinedPatchListForCG(Long groupResourceId) {
        Long[] decPatches = null;
        try {
        	ArrayList declinedPatchList = getDeclinedPatchesForCG(groupResourceId);
        	if (!declinedPatchList.isEmpty()) {
        		decPatches = (Long[]) declinedPatchList.toArray(new Long[declinedPatchList.size()]);
        	}
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return decPatches;
    }


	/**
	 * Deletes DCDeclinedFamily rows for the listed families of one customer. The table to delete
	 * from is taken from the columns in the criteria.
	 */
	public void removeFromDeclinedFamily(Integer[] familyList,Long customerId,Long customGroupId)
    {
        try{
                   
           Criteria crt = new Criteria(Column.getColumn("DCDeclinedFamily","FAMILY_ID"), familyList, QueryConstants.IN);
           crt = crt.and(new Criteria(Column.getColumn("DCDeclinedFamily","CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
           // With a null group id the delete is not limited to one group, so the families are
           // undeclined in every group of the customer.
           if (customGroupId!= null) {
               crt = crt.and(new Criteria(Column.getColumn("DCDeclinedFamily","GROUP_RESOURCE_ID"), customGroupId, QueryConstants.EQUAL));
           }
           DataAccess.delete(crt);
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }
    }

    /**
     * Deletes DCDeclinedApplications rows for the listed products of one customer. A null group id
     * widens the delete to all groups of the customer.
     */
    public void removeFromDeclinedApps(Integer[] appList,Long customerId, Long customGroupId)
    {
        try{
           Criteria crt = new Criteria(Column.getColumn("DCDeclinedApplications","PRODUCT_ID"), appList, QueryConstants.IN);
           crt = crt.and(new Criteria(Column.getColumn("DCDeclinedApplications","CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
           if (customGroupId!= null) {
               crt = crt.and(new Criteria(Column.getColumn("DCDeclinedApplications","GROUP_RESOURCE_ID"), customGroupId, QueryConstants.EQUAL));
           }
           DataAccess.delete(crt);
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }
    }

    /**
     * Deletes DeclinedPatches rows for the listed patches of one customer. As with the other
     * removers, a null group id removes them from every group.
     */
    public void removeFromDeclinedPatches(Long[] patchList, Long customerId,Long customGroupId)
    {
        try{
           Criteria crt = new Criteria(Column.getColumn("DeclinedPatches","PATCH_ID"), patchList, QueryConstants.IN);
           crt = crt.and(new Criteria(Column.getColumn("DeclinedPatches","CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
           if (customGroupId!= null) {
               crt = crt.and(new Criteria(Column.getColumn("DeclinedPatches","GROUP_RESOURCE_ID"), customGroupId, QueryConstants.EQUAL));
           }
           DataAccess.delete(crt);
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }
    }

    /**
     * Clears the customer-wide Declined status for the given patches. With manual approval
     * enabled, the rows are deleted, so the patches become neither approved nor declined.
     * Otherwise they are switched to Approved (211) and stamped with the current user and time.
     */
    public void removeFromDeclinedPatchesList(Long[] patchList, Long customerId, String type)
    {
        try{
        	Criteria crt = new Criteria(Column.getColumn("CustomerPatchStatus", "PATCH_ID"), patchList, QueryConstants.IN);
        	crt = crt.and(new Criteria(Column.getColumn("CustomerPatchStatus","CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        	crt = crt.and(new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), StatusConstants.PATCH_DECLINED, QueryConstants.EQUAL));
        	// For any type other than "Patch", patches that are still declined individually in the
        	// all-computers group are excluded. Undeclining a family or application then leaves a
        	// separately declined patch declined. Example: undeclining [5, 6] where 6 is in the
        	// group's DeclinedPatches touches only 5.
        	if (!"Patch".equals(type)) {
        		Long allComputerGroupId = CustomGroupingHandler.getAllManagedGroupResourceId(customerId, 1);
        		Long[] prevDeclined = getDeclinedPatchListForCG(allComputerGroupId);
       			// getDeclinedPatchListForCG returns null when the group has no declined patches,
       			// and then no NOT_IN clause is added.
       			if (prevDeclined!=null){
       				crt = crt.and(new Criteria(Column.getColumn("CustomerPatchStatus", "PATCH_ID"), prevDeclined, QueryConstants.NOT_IN));
       			}
            }
           // The setting is read once and picks between the delete and the update. Both use the
           // same criteria built above.
           boolean isManualPatchApproveEnabled = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerId, "PATCH_APPROVAL");
            if(isManualPatchApproveEnabled){
           DataAccess.delete(crt);
}
           else{
        		   UpdateQuery updateQuery = new UpdateQueryImpl("CustomerPatchStatus");
        		   updateQuery.setUpdateColumn("STATUS_ID", 211);
        		   updateQuery.setUpdateColumn("STATUS", "Approved");
        		   long time = System.currentTimeMillis();
        		   updateQuery.setUpdateColumn("UPDATED_TIME", time);
        		   // The user recorded on the approved rows is taken from the current
        		   // authenticated session, not from a parameter.
        		   Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        		   updateQuery.setUpdateColumn("USER_ID", userID);
        		   updateQuery.setCriteria(crt);
        		  
        		   SyMUtil.getPersistence().update(updateQuery);
           }
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }
    }
    
    /**
     * Deletes every CustomerPatchStatus row for the given patches and customer, whatever the
     * status, so declined rows are removed as well as approved ones. addToDeclinedPatchList
     * depends on this to clear old rows before inserting.
     */
    public void unApprovePatches(Long[] patchList, Long customerId){
		try {
			Criteria crt = new Criteria(Column.getColumn("CustomerPatchStatus", "PATCH_ID"), patchList, QueryConstants.IN);
			crt = crt.and(new Criteria(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
			DataAccess.delete(crt);
		} catch (Exception ee) {
			ee.printStackTrace();
		}
    }

    /**
     * Inserts Approved (211) rows for the non-null patch ids, all with one timestamp. It does not
     * remove earlier rows; callers clear them first when a patch may already have a status.
     */
    public void approvePatches(Long[] patchList, Long customerId,Long userId)
    {
        DataObject approvePatchDO = null;
        try {
            long time = System.currentTimeMillis();
            if (patchList != null) {
                approvePatchDO = SyMUtil.getPersistence().constructDataObject();
                for (int i = 0; i < patchList.length; i++) {
                    Row approvePatchRow = new Row("CustomerPatchStatus");
                    if (patchList[i] != null) {
                        approvePatchRow.set("PATCH_ID", patchList[i]);
                        approvePatchRow.set("CUSTOMER_ID", customerId);
                        approvePatchRow.set("STATUS", "Approved");
                        approvePatchRow.set("STATUS_ID", 211);
                        approvePatchRow.set("UPDATED_TIME", time);
                        approvePatchRow.set("USER_ID", userId);
                        approvePatchDO.addRow(approvePatchRow);

                    }
                }
                SyMUtil.getPersistence().add(approvePatchDO);
            }
        }
        catch (Exception ee) {
            ee.printStackTrace();
        }
    }
    
    /**
     * Works out which of the new patches should be excluded because their family or application is
     * declined in the customer's all-computers group. Patches already marked declined are left
     * out. The result is null when nothing applies or on error.
     */
    public Long[] getDeclinedNewPatches(Long customerId, ArrayList newPatchList) {
        Iterator itr;
        Long patchId;
        String sourceMethod = "getDeclinedNewPatches";
        Long[] decNewPatches = null;
        try{
            // The group category argument 1 selects the group whose family and application
            // declines are read. Neither the type nor the category is shown here.
            Long allComputerGroupId = CustomGroupingHandler.getAllManagedGroupResourceId(customerId, 1);
            Integer[] declinedFamily = getDeclinedFamilyListForCG(allComputerGroupId);
            Integer[] declinedApp = getDeclinedAppListForCG(allComputerGroupId);
            ArrayList indvPatchList;
            List overallApplicableExcludedPatchList = new ArrayList();
            // Family step: EPMDataProvider returns PatchApplicableDetails rows for the new patches
            // in declined families. The PATCHID values are collected once each, then the ids
            // already declined for the customer are removed.
            if (declinedFamily != null)
            {
                ArrayList decPatchForFamilyList = new ArrayList();
                DataObject newPatchesDO = EPMDataProvider.getInstance().
                                getLatestPatchDOForDeclinedFamily(declinedFamily,newPatchList);
                for (itr = newPatchesDO.getRows("PatchApplicableDetails"); itr.hasNext(); )
                {
                    Row newPatchRow = (Row)itr.next();
                    patchId = (Long)newPatchRow.get("PATCHID");
                    if (!decPatchForFamilyList.contains(patchId))
                    {
                        decPatchForFamilyList.add(patchId);
                    }
                }
                // Removal uses remove(Object), since each element is a boxed Long. Example: family
                // patches [7, 8, 9] with 8 already declined leave [7, 9].
                indvPatchList = getAlreadyDeclinedLatestPatches(decPatchForFamilyList, customerId);
                for (Object patchId1 : indvPatchList) {
                    if(decPatchForFamilyList.contains(patchId1)){
                        decPatchForFamilyList.remove(patchId1);
                    }
                }
                // The overall list now refers to the same ArrayList as the family list, so the
                // addAll in the application step appends to it. decNewPatches already holds the
                // family result at this point.
                overallApplicableExcludedPatchList = decPatchForFamilyList;
                decNewPatches = (Long[]) overallApplicableExcludedPatchList.toArray(new Long[overallApplicableExcludedPatchList.size()]);
            }
            // Application step: same filtering as the family step. Its remaining ids are then
            // passed back to EPMDataProvider with the declined product ids, and the returned
            // patches are appended.
            if (declinedApp != null)
            {
                ArrayList decPatchForAppList = new ArrayList();
                DataObject newPatchesDO = EPMDataProvider.getInstance().getLatestPatchDOForDeclinedApp(declinedApp,newPatchList);
                for (itr = newPatchesDO.getRows("PatchApplicableDetails"); itr.hasNext(); )
                {
                    Row newPatchRow = (Row)itr.next();
                    patchId = (Long)newPatchRow.get("PATCHID");
                    if (!decPatchForAppList.contains(patchId))
                    {
                        decPatchForAppList.add(patchId);
                    }
                }
                indvPatchList = getAlreadyDeclinedLatestPatches(decPatchForAppList, customerId);
                for (Object patchId1 : indvPatchList) {
                    if(decPatchForAppList.contains(patchId1)){
                        decPatchForAppList.remove(patchId1);
                    }
                }
                // The result array is rebuilt only when applications left patches to add.
                // Otherwise decNewPatches keeps the family result, or null if no families were
                // declined.
                if (decPatchForAppList.size() > 0)
                {
                    
                    overallApplicableExcludedPatchList.addAll(EPMDataProvider.getInstance()
                            .getApplicablePatchesList(declinedApp, decPatchForAppList));
                    if (overallApplicableExcludedPatchList != null && overallApplicableExcludedPatchList.size() > 0)
                    {
                        decNewPatches = (Long[]) overallApplicableExcludedPatchList.toArray(new Long[overallApplicableExcludedPatchList.size()]);
                    }
                }
            }
        }
        catch (Exception ee)
        {
            // Unlike most methods here, errors are logged through SyMLogger as a warning instead
            // of a printed stack trace. Whatever decNewPatches held before the failure is
            // returned.
            SyMLogger.warning(PM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : "+ee);
        }
        return decNewPatches;
    }
    
 /**
  * Returns the given patch ids minus those approved (STATUS_ID 211) for the customer. Declined and
  * unmarked patches both count as not approved. Example: [5, 6, 7] with 6 approved gives [5, 7].
  */
 public ArrayList getNotApprovedPatchListInGivenPatches(Long customerId, Long[] patchList) {
        Iterator it;
        ArrayList unapprovedPatches = null;
        try {
        	// The list is a mutable copy of the input, so removing from it leaves the caller's
        	// array unchanged. A null array makes Arrays.asList throw, and null is returned.
        	unapprovedPatches = new ArrayList(Arrays.asList(patchList));
            Criteria crt = new Criteria(Column.getColumn("CustomerPatchStatus",
                                                         "CUSTOMER_ID"),
                                        customerId, QueryConstants.EQUAL);
            Criteria crt1 = new Criteria(Column.getColumn("CustomerPatchStatus",
                                                          "STATUS_ID"), 211,
                                         QueryConstants.EQUAL);
            Criteria crt2 = new Criteria(Column.getColumn("CustomerPatchStatus",
                                                          "PATCH_ID"), patchList,
                                         QueryConstants.IN);
            DataObject dataObject = SyMUtil.getPersistence().get("CustomerPatchStatus",
                                                                 crt.and(crt1).and(crt2));
            if (!dataObject.isEmpty()) {
                it = dataObject.getRows("CustomerPatchStatus");
                while (it.hasNext()) {
                    Row decPatchListRow = (Row) it.next();
                    Long patchId = (Long)decPatchListRow.get("PATCH_ID");
                    // The argument is a Long, so ArrayList.remove(Object) runs rather than
                    // remove(int). If the input has duplicates, only the first copy is removed per
                    // matching row.
                    unapprovedPatches.remove(patchId);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return unapprovedPatches;
    }
    
    /**
     * Strips ids already approved or declined out of the caller's own list, changing it in place.
     * The rest is returned as an array, or null if none remain.
     */
    public Long[] getUnApprovedLatestPatches(Long customerId, ArrayList newPatchList) {
        Long[] newPatches = null;
        try{
            ArrayList indvPatchList;
            
            // The lookup runs before any removal, so it sees the full list. Removing during the
            // for-each is avoided because the loop iterates over the separate returned list.
            indvPatchList = getAlreadyMarkedLatestPatches(newPatchList, customerId);
            for (Object patchId2 : indvPatchList) {
                if(newPatchList.contains(patchId2)){
                    newPatchList.remove(patchId2);
                }
            }
            if (newPatchList.size() > 0)
            {
                newPatches = (Long[]) newPatchList.toArray(new Long[newPatchList.size()]);
            }
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }
        return newPatches;
    }

    /**
     * Inserts approval rows for the customer in one INSERT INTO ... SELECT built by DBUtil from
     * the SQL that PatchDBUtil produces. Which patches it selects is decided by that SQL.
     */
    public void approveAllPatches(Long customerId, Long userId)
    {
        try{
            RelationalAPI relapi = RelationalAPI.getInstance();
            try
            {
        	PM_LOGGER.log(Level.INFO, "Inserting rows into CustomerPatchStatus table for customerId ::"
                              +customerId+" userID :: "+userId);
                    String query1 = DBUtil.getInsertIntoSelectQuery
                                    ("CustomerPatchStatus", PatchDBUtil.getInstance().getInsertCustomerPatchStatusSQL
                                     (customerId, userId));
                    
                    relapi.execute(query1);
            	PM_LOGGER.log(Level.INFO, "Inserted rows into CustomerPatchStatus table");
            }
            catch(Exception ee)
            {
                // Insert failures are logged at INFO with the exception attached and go no
                // further. The outer catch only sees errors from getting the RelationalAPI
                // instance.
                PM_LOGGER.log(Level.INFO, "Caught exception while inserting rows into CustomerPatchStatus table.", ee);
            }
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }
    }
    
    /**
     * Clears every status row for the customer except declined ones, leaving declines in place
     * while approvals are removed.
     */
    public void unApproveAllPatches(Long customerId)
    {
        try {
            Column col = Column.getColumn("CustomerPatchStatus","CUSTOMER_ID");
            Criteria criteria = new Criteria(col, customerId, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), StatusConstants.PATCH_DECLINED, QueryConstants.NOT_EQUAL)); //NO I18N
            DataAccess.delete(criteria);
        }
        catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Writes every DeclinedPatches row of the customer, joined to its CustomGroup, into
     * declined-patches.xml. The file is then registered in the master repository and domain
     * metadata is refreshed.
     */
    public void generateDeclinedPatchesXML(Long customerId){
        try {
            // Path relative to the client-data parent directory; generateDeclineXML adds the
            // absolute prefix. Example: customer 42 gives
            // "client-data/42/patch/declined-patches/declined-patches.xml" on Unix.
            String directory = "client-data" + File.separator + customerId + File.separator+ PATCH_FOLDER_NAME;
            String metaDataXMLFile = directory + File.separator + DECLINED_PATCH_XML_NAME;

            Persistence persistence = SyMUtil.getPersistence();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroup"));
    
            // The inner join leaves out declined rows whose group has no CustomGroup row, so those
            // never reach the XML.
            Join Join1 = new Join("CustomGroup", "DeclinedPatches",
                                  new String[] { "RESOURCE_ID" },
                                  new String[] { "GROUP_RESOURCE_ID" },
                                  Join.INNER_JOIN);
    
            selectQuery.addJoin(Join1);
            Column cgResIdCol = Column.getColumn("CustomGroup", "RESOURCE_ID"); //No I18N
            Column cgCategoryCol = Column.getColumn("CustomGroup", "GROUP_CATEGORY"); //No I18N
            Column patchIdCol = Column.getColumn("DeclinedPatches", "PATCH_ID"); //No I18N
            Column custCol = Column.getColumn("DeclinedPatches", "CUSTOMER_ID"); //No I18N
            Column groupResIdCol = Column.getColumn("DeclinedPatches", "GROUP_RESOURCE_ID"); //No I18N

            selectQuery.addSelectColumn(cgResIdCol);
            selectQuery.addSelectColumn(cgCategoryCol);
            selectQuery.addSelectColumn(patchIdCol);
            selectQuery.addSelectColumn(custCol);
            selectQuery.addSelectColumn(groupResIdCol);
    
            Column criteriaColumn = Column.getColumn("DeclinedPatches", "CUSTOMER_ID"); //No I18N
            Criteria criteria = new Criteria(criteriaColumn, customerId, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
    
            DataObject declinePatchDO = persistence.get(selectQuery);
            
            // The root element name ends up in the XML produced by Do2XmlConverter. An empty
            // DataObject is passed through unchanged, so the file is rewritten even when nothing
            // is declined.
            generateDeclineXML(declinePatchDO, metaDataXMLFile, customerId, "declined-patch");//No I18N
             
            DCMetaDataUtil.getInstance();
            // The registration runs after the file write. Errors inside generateDeclineXML are
            // swallowed there, so this step runs even if the write failed.
            generateMetaDataXMLs(customerId, DECLINED_PATCH_XML_NAME, "declined-patches");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }         
     
    }
    
    /**
     * Same flow as generateDeclinedPatchesXML for DCDeclinedApplications. It selects product ids
     * with their group's id and category for the customer.
     */
    public void generateDeclinedApplicationesXML(Long customerId){
        try {
            String directory = "client-data" + File.separator + customerId + File.separator+ PATCH_FOLDER_NAME;
            String metaDataXMLFile = directory + File.separator + DECLINED_APP_XML_NAME;			
            Persistence persistence = SyMUtil.getPersistence();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroup"));//No I18N
    
            Join Join1 = new Join("CustomGroup", "DCDeclinedApplications",
                                     new String[] { "RESOURCE_ID" }, new String[] { "GROUP_RESOURCE_ID" },
                                     Join.INNER_JOIN);
    
            selectQuery.addJoin(Join1);
    
            Column cgResIdCol = Column.getColumn("CustomGroup", "RESOURCE_ID"); //No I18N
            Column cgCategoryCol = Column.getColumn("CustomGroup", "GROUP_CATEGORY"); //No I18N
            Column prIdCol = Column.getColumn("DCDeclinedApplications", "PRODUCT_ID");//No I18N
            Column custCol = Column.getColumn("DCDeclinedApplications", "CUSTOMER_ID"); //No I18N
            Column groupResIdCol = Column.getColumn("DCDeclinedApplications", "GROUP_RESOURCE_ID"); //No I18N
    
            selectQuery.addSelectColumn(cgResIdCol);
            selectQuery.addSelectColumn(cgCategoryCol);
            selectQuery.addSelectColumn(prIdCol);
            selectQuery.addSelectColumn(custCol);
            selectQuery.addSelectColumn(groupResIdCol);
    
            Column criteriaColumn = Column.getColumn("DCDeclinedApplications", "CUSTOMER_ID"); //No I18N
            Criteria criteria = new Criteria(criteriaColumn, customerId, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
    
            DataObject declineAppDO = persistence.get(selectQuery);
            
            // The root name is passed exactly as written here; any consumer that reads the file
            // expects this spelling.
            generateDeclineXML(declineAppDO, metaDataXMLFile, customerId, "declined-applcation");//No I18N
                        
            DCMetaDataUtil.getInstance();
            generateMetaDataXMLs(customerId, DECLINED_APP_XML_NAME, "declined-applications");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    
    }
    
    /**
     * Same flow as generateDeclinedPatchesXML for DCDeclinedFamily rows. The result is written to
     * declined-family.xml and registered as "declined-family".
     */
    public void generateDeclinedFamilyXML(Long customerId){
        try {
            String directory = "client-data" + File.separator + customerId + File.separator+ PATCH_FOLDER_NAME;
            String metaDataXMLFile = directory + File.separator + DECLINED_FAMILY_XML_NAME;			
            Persistence persistence = SyMUtil.getPersistence();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroup")); //No I18N
    
            Join Join1 = new Join("CustomGroup", "DCDeclinedFamily", new String[] {
                                  "RESOURCE_ID" }, new String[] { "GROUP_RESOURCE_ID" }, Join.INNER_JOIN); //No I18N;
    
            selectQuery.addJoin(Join1);
    
            Column cgResIdCol = Column.getColumn("CustomGroup", "RESOURCE_ID"); //No I18N
            Column cgCategoryCol = Column.getColumn("CustomGroup", "GROUP_CATEGORY"); //No I18N
            Column fyIdCol = Column.getColumn("DCDeclinedFamily", "FAMILY_ID"); //No I18N
            Column custCol = Column.getColumn("DCDeclinedFamily", "CUSTOMER_ID"); //No I18N
            Column groupResIdCol = Column.getColumn("DCDeclinedFamily", "GROUP_RESOURCE_ID"); //No I18N
    
            selectQuery.addSelectColumn(cgResIdCol);
            selectQuery.addSelectColumn(cgCategoryCol);
            selectQuery.addSelectColumn(fyIdCol);
            selectQuery.addSelectColumn(custCol);
            selectQuery.addSelectColumn(groupResIdCol);
    
            Column criteriaColumn = Column.getColumn("DCDeclinedFamily", "CUSTOMER_ID"); //No I18N
            Criteria criteria = new Criteria(criteriaColumn, customerId, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
    
            DataObject declineFamilyDO = persistence.get(selectQuery);
            
            generateDeclineXML(declineFamilyDO, metaDataXMLFile, customerId, "declined-family");//No I18N
             
            DCMetaDataUtil.getInstance();
            generateMetaDataXMLs(customerId, DECLINED_FAMILY_XML_NAME, "declined-family");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Serialises a DataObject to XML at a path under the client-data parent directory. It creates
     * the customer's decline folder first if needed. Any failure, including a failed write, is
     * silently ignored.
     */
    private void generateDeclineXML(DataObject templateDetailsDO, String xmlFilePath, Long customerID,String root) {
        OutputStream os = null;
        try {
            // Two helpers build paths: the parent dir plus the relative xmlFilePath for the file,
            // and the customer's data dir plus PATCH_FOLDER_NAME for its folder. Both must resolve
            // to the same folder for the write to land there.
            String serverXMLPath = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator
                        + xmlFilePath;
            String serverXMLDir = DCMetaDataUtil.getInstance().getClientDataDir(customerID) + File.separator
                    + PATCH_FOLDER_NAME;
            // The directory is created only when it is missing. A failed creation is not logged;
            // the write below then fails and the catch swallows it.
            boolean exists = ApiFactory.getFileAccessAPI().isFileExists(serverXMLDir);//No I18N
            if (!exists) {
                boolean success = ApiFactory.getFileAccessAPI().createDirectory(serverXMLDir);//No I18N
                if (success) {
                    PM_LOGGER.log(Level.INFO, "{0} directory created", serverXMLDir.replace("\\", "\\\\"));//No I18N
                }
            }
            // The stream is opened through the file-access API, not java.io directly. It is closed
            // in finally whether or not the transform throws.
            os = ApiFactory.getFileAccessAPI().writeFile(serverXMLPath);
            Do2XmlConverter.transform(templateDetailsDO, os,root, true);
        }
        catch (Exception ex) {
            }
        finally {
            if (os != null) {
                try {
                    os.close();
                }
                catch (Exception e) {
                }
            }
        }
    }
    
    /**
     * Registers the file in the master repository under the decline type as global data for the
     * customer. It then pushes the type into each domain's metadata. Failures are swallowed.
     */
    public void generateMetaDataXMLs(Long customerId, String fileName, String declineType) {
        try {
            String directory = "client-data" + File.separator + customerId + File.separator
                    + PATCH_FOLDER_NAME;
            DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
            metaDataUtil.addOrUpdateMasterRepository(declineType, directory, fileName, DCMetaDataUtil.DS_GLOBAL_DATA,
                                                     customerId);
            // Runs only after the repository entry is added or updated without throwing.
            updateMetaData(declineType, customerId);
            
        }
        catch (Exception e) {

        }
    }
    
    /**
     * For each domain of the customer's managed domains, it adds or updates metadata for the given
     * mode. It then regenerates the customer's metadata once.
     */
    private void updateMetaData(String mode, Long customerID) {
        String sourceMethod = "updateMetaData";
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDomain"));//No I18N
        // The join to Resource supplies DOMAIN_NETBIOS_NAME and the CUSTOMER_ID filter. A domain
        // without a Resource row is skipped.
        query.addJoin(new Join("ManagedDomain", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));//No I18N
        query.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));//No I18N
        Criteria crit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);//No I18N
        query.setCriteria(crit);
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        try {
            conn = relapi.getConnection();
            DataSet ds = relapi.executeQuery(query, conn);
            // Column index 1 is the only selected column, the NetBIOS name.
            while (ds.next()) {
                String domain = (String) ds.getValue(1);
                DCMetaDataUtil.getInstance().addOrUpdateMetaData(mode, customerID.longValue(), domain);
            }
            ds.close();
        }
        catch (Exception e) {
        }
        finally {
            try {
                if (conn != null) {
                    conn.close();
                }
                // Metadata regeneration sits in finally after the connection is closed. It
                // therefore runs even when the domain query failed or returned no rows.
                DCMetaDataUtil.getInstance().generateMetaData(customerID);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Upserts the DeclinedPatchGroups row for a group. An existing row has its modifier and time
     * refreshed, plus its description when one is given. A new row gets "--" when no description
     * is given.
     */
    public void addOrUpDateDeclinedPatchGroup(Long customGroupId, Long userId, String description)
    {
        try
        {
            Criteria criteria = new Criteria(Column.getColumn("DeclinedPatchGroups", "GROUP_RESOURCE_ID"), customGroupId, QueryConstants.EQUAL );
            Persistence persistence= SyMUtil.getPersistence();
            long currentTime = System.currentTimeMillis();
            DataObject dataObject= persistence.get("DeclinedPatchGroups", criteria);
            // The first matching row is updated. The lookup and write are separate calls, so two
            // concurrent callers could both reach the insert branch.
            if(!dataObject.isEmpty()){
                Row declinePatchGroupRow = dataObject.getRow("DeclinedPatchGroups");
                declinePatchGroupRow.set("LAST_MODIFIED_BY", userId);
                declinePatchGroupRow.set("UPDATED_TIME", currentTime);
                // A null description keeps the stored text instead of clearing it.
                if(description != null){
                    declinePatchGroupRow.set("DESCRIPTION", description);
                }
                dataObject.updateRow(declinePatchGroupRow);
                persistence.update(dataObject);
            }
            else {
                dataObject = SyMUtil.getPersistence().constructDataObject();
                Row declinePatchGroupRow = new Row("DeclinedPatchGroups");
                declinePatchGroupRow.set("GROUP_RESOURCE_ID", customGroupId);
                declinePatchGroupRow.set("LAST_MODIFIED_BY", userId);
                declinePatchGroupRow.set("UPDATED_TIME", currentTime);
                if(description == null){
                    description = "--";
                }
                declinePatchGroupRow.set("DESCRIPTION", description);
                dataObject.addRow(declinePatchGroupRow);
                SyMUtil.getPersistence().add(dataObject);
            }
          
        }
        catch(Exception ee){
            ee.printStackTrace();
        }
      
    }
    
    /**
     * Builds a Hashtable of display fields for a declined group: name, category id, formatted
     * modified time, modifier's first name and description. It returns an empty table when the
     * group has no DeclinedPatchGroups row.
     */
    public Hashtable getDeclinedGroupDetails(Long groupResourceId)
    {
        Hashtable groupDetails = new Hashtable();
        try {
            Persistence persistence = SyMUtil.getPersistence();
            // SelectQuery Declare
            SelectQuery selectQuery = new SelectQueryImpl(
                    Table.getTable("DeclinedPatchGroups"));//No I18N
            
            // Joins
            Join Join1 = new Join("DeclinedPatchGroups", "CustomGroup", new String[] { "GROUP_RESOURCE_ID" }, //NO I18n
                    new String[] { "RESOURCE_ID" }, Join.INNER_JOIN); //NO I18N
            // All three joins are inner, so a missing CustomGroup, Resource or AaaUser row (for
            // LAST_MODIFIED_BY) makes the result empty.
            selectQuery.addJoin(Join1);
            
            Join Join2 = new Join("CustomGroup", "Resource", new String[] { "RESOURCE_ID" }, //NO I18n
                    new String[] { "RESOURCE_ID" }, Join.INNER_JOIN); //NO I18N
            selectQuery.addJoin(Join2);
            
            Join Join3 = new Join("DeclinedPatchGroups", "AaaUser", new String[] { "LAST_MODIFIED_BY" }, //NO I18n
                    new String[] { "USER_ID" }, Join.INNER_JOIN); //NO I18N
            selectQuery.addJoin(Join3);
            
            // Criteria
            Criteria criteria = new Criteria(Column.getColumn("DeclinedPatchGroups",
                                    "GROUP_RESOURCE_ID"), groupResourceId,
                                    QueryConstants.EQUAL);//NO I18N
            selectQuery.setCriteria(criteria);
            
            // Select columns
            Column declinedGroupCols = Column.getColumn("DeclinedPatchGroups",
            "*");//NO I18N
            selectQuery.addSelectColumn(declinedGroupCols);
            selectQuery.addSelectColumn(Column.getColumn("Resource",
                    "RESOURCE_ID"));//NO I18N
            selectQuery.addSelectColumn(Column.getColumn("Resource",
                    "NAME"));//NO I18N
            selectQuery.addSelectColumn(Column.getColumn("CustomGroup",
                    "RESOURCE_ID"));//NO I18N
            selectQuery.addSelectColumn(Column.getColumn("CustomGroup",
                    "GROUP_CATEGORY"));//NO I18N
            selectQuery.addSelectColumn(Column.getColumn("AaaUser",
                    "USER_ID"));//NO I18N
            selectQuery.addSelectColumn(Column.getColumn("AaaUser",
                    "FIRST_NAME"));//NO I18N
            
            // Execute
            DataObject groupDO = persistence.get(selectQuery);
            
            // Process
            if (!groupDO.isEmpty()) {
                Row declinedGroupRow = groupDO.getFirstRow("DeclinedPatchGroups");//NO I18N
                Row customGroupRow = groupDO.getFirstRow("CustomGroup");//NO I18N
                Row resRow = groupDO.getFirstRow("Resource");//NO I18N
                Row userRow = groupDO.getFirstRow("AaaUser");//NO I18N
                
                // Hashtable rejects null values. A null NAME, FIRST_NAME or DESCRIPTION throws
                // here, and the entries stored so far are returned.
                groupDetails.put("groupName", (String) resRow.get("NAME"));//NO I18N
                // Unboxing a null GROUP_CATEGORY would throw at this cast and leave only groupName
                // in the table.
                int groupCategoryId = (Integer) customGroupRow
                        .get("GROUP_CATEGORY");//NO I18N
                groupDetails.put("groupCategoryId", groupCategoryId);//NO I18N
                Long modifiedTime = (Long) declinedGroupRow.get("UPDATED_TIME");
                // The raw millisecond timestamp is turned into display text by Utils.getEventTime
                // before storing.
                groupDetails.put("modifiedTime", Utils.getEventTime(modifiedTime));//NO I18N
                groupDetails.put("modifiedBy",(String) userRow.get("FIRST_NAME"));//NO I18N
                groupDetails.put("description",(String) declinedGroupRow.get("DESCRIPTION"));//NO I18N
                

            }
            
        
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
        return groupDetails;
    }
    
    /**
     * Deletes the group's metadata row. It throws to the caller so that removeDeclinedGroupDetails
     * can roll back its transaction.
     */
    public static void removeDeclinedGroup(Long groupResourceId) throws Exception {
        Criteria crit = new Criteria(Column.getColumn("DeclinedPatchGroups", "GROUP_RESOURCE_ID"), groupResourceId, QueryConstants.EQUAL);
        DataAccess.delete(crit);
    }
    
    /**
     * Deletes every DeclinedPatches row of the group. It propagates exceptions so that it can run
     * inside the caller's transaction.
     */
    public static void  removeDeclinedPatchesForCG(Long groupResourceId) throws Exception {
        Criteria crit = new Criteria(Column.getColumn("DeclinedPatches", "GROUP_RESOURCE_ID"), groupResourceId, QueryConstants.EQUAL);//NOI18N
        DataAccess.delete(crit);
    }
    
    /**
     * Deletes every DCDeclinedApplications row of the group. Exceptions are propagated like the
     * sibling removers.
     */
    public static void removeDeclinedApplicationsForCG(Long groupResourceId) throws Exception {
        Criteria crit = new Criteria(Column.getColumn("DCDeclinedApplications", "GROUP_RESOURCE_ID"), groupResourceId, QueryConstants.EQUAL);//NOI18N
        DataAccess.delete(crit);
    }
    
    /**
     * Deletes every DCDeclinedFamily row of the group. Exceptions are propagated like the sibling
     * removers.
     */
    public static void removeDeclinedFamilyForCG(Long groupResourceId) throws Exception {
        Criteria crit = new Criteria(Column.getColumn("DCDeclinedFamily", "GROUP_RESOURCE_ID"), groupResourceId, QueryConstants.EQUAL);//NOI18N
        DataAccess.delete(crit);
    }
    
    /**
     * Removes the listed patches from every group of the customer except the given all-computers
     * group, so only the customer-wide entry remains. Example: patch 9 declined in groups A, B and
     * all-computers keeps only the all-computers row.
     */
    public static void removePartiallyDeclinedPatches(Long customerId, Long allComputerGroupId, Long[] patches) {
        try{  
           Criteria crit = new Criteria(Column.getColumn("DeclinedPatches","CUSTOMER_ID"), customerId, QueryConstants.EQUAL);//NOI18N
           // NOT_EQUAL on the group id is what preserves the all-computers row while every other
           // group's copy goes.
           crit = crit.and(new Criteria(Column.getColumn("DeclinedPatches","GROUP_RESOURCE_ID"), allComputerGroupId, QueryConstants.NOT_EQUAL));
           crit = crit.and(new Criteria(Column.getColumn("DeclinedPatches","PATCH_ID"), patches, QueryConstants.IN));//NOI18N
           DataAccess.delete(crit);
        }
        catch (Exception ee) {
            ee.printStackTrace();
        }
    }
    
    /**
     * Same as removePartiallyDeclinedPatches for product ids in DCDeclinedApplications.
     */
    public static void removePartiallyDeclinedApplications(Long customerId, Long allComputerGroupId, Integer[] apps) {
        try{         
           Criteria crit = new Criteria(Column.getColumn("DCDeclinedApplications","CUSTOMER_ID"), customerId, QueryConstants.EQUAL);//NOI18N
           crit = crit.and(new Criteria(Column.getColumn("DCDeclinedApplications","GROUP_RESOURCE_ID"), allComputerGroupId, QueryConstants.NOT_EQUAL));
           crit = crit.and(new Criteria(Column.getColumn("DCDeclinedApplications","PRODUCT_ID"), apps, QueryConstants.IN));//NOI18N
           DataAccess.delete(crit);
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }
    }
    
    /**
     * Same as removePartiallyDeclinedPatches for family ids in DCDeclinedFamily.
     */
    public static void removePartiallyDeclinedFamily(Long customerId, Long allComputerGroupId, Integer[] families)
    {
        try{               
           Criteria crit = new Criteria(Column.getColumn("DCDeclinedFamily","CUSTOMER_ID"), customerId, QueryConstants.EQUAL);//NOI18N
           crit = crit.and(new Criteria(Column.getColumn("DCDeclinedFamily","GROUP_RESOURCE_ID"), allComputerGroupId, QueryConstants.NOT_EQUAL));
           crit = crit.and(new Criteria(Column.getColumn("DCDeclinedFamily","FAMILY_ID"), families, QueryConstants.IN));//NOI18N
           DataAccess.delete(crit);
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }
    }
    
    /**
     * Lists the customer's declined groups as a JSON array of {"groupResourceID": id} objects. The
     * array is empty when there are none or on error.
     */
    public static JSONArray getDeclinedPatchGroupIDList(Long customerID) {
        ArrayList groupIDList = new ArrayList();
        try {
            Persistence persistence = SyMUtil.getPersistence();
            SelectQuery selectQuery = new SelectQueryImpl(
                    Table.getTable("DeclinedPatchGroups"));//NO I18n
            
            // DeclinedPatchGroups has no customer column here, so the join to Resource on the
            // group id supplies CUSTOMER_ID for filtering.
            Join Join1 = new Join("DeclinedPatchGroups", "Resource",//No I18N
                    new String[] { "GROUP_RESOURCE_ID" }, new String[] { "RESOURCE_ID" },//No I18N
                    Join.INNER_JOIN);
            selectQuery.addJoin(Join1);
            
            Criteria criteria = new Criteria(Column.getColumn("Resource",//No I18N
                    "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);//NOI18N
            selectQuery.setCriteria(criteria);
            
            Column declinedGroupCols = Column.getColumn("DeclinedPatchGroups",//No I18N
                    "GROUP_RESOURCE_ID");//No I18N
            selectQuery.addSelectColumn(declinedGroupCols);
            
            //execute
            DataObject groupDO = persistence.get(selectQuery);

            if (!groupDO.isEmpty()) {
                Iterator it = groupDO.getRows("DeclinedPatchGroups");
                     
                while (it.hasNext())
                {
                    JSONObject obj = new JSONObject();
                    Row declinedGroupRow = (Row) it.next();
                    Long groupResID = (Long) declinedGroupRow
                            .get("GROUP_RESOURCE_ID");//NO I18N
                    obj.put("groupResourceID", groupResID);
                    groupIDList.add(obj);                    
                }
                
            }
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }
        // The JSONArray is built after the try, so a failure still returns an array, holding
        // whatever objects were collected before it.
        JSONArray groupIDArray = new JSONArray(groupIDList);
        return groupIDArray;
    }
    
    /**
     * Returns one JSON object per declined family of the group, holding the family id and a
     * constant "status" of "0".
     */
    public static JSONArray getDeclinedFamiliesList(Long customGroupID) {
        
        ArrayList familyList = new ArrayList();
        try {
            Criteria criteria = new Criteria(Column.getColumn("DCDeclinedFamily",
                                                              "GROUP_RESOURCE_ID"), customGroupID, QueryConstants.EQUAL);
            Persistence persistence = SyMUtil.getPersistence();
            DataObject dataObject = persistence.get("DCDeclinedFamily", criteria);
            if (!dataObject.isEmpty())
            {
                Iterator it = dataObject.getRows("DCDeclinedFamily");
                while (it.hasNext())
                {
                    JSONObject obj = new JSONObject();
                    Row declineAppRow = (Row) it.next();
                    Integer familyID = (Integer) declineAppRow.get("FAMILY_ID");
                    obj.put("id", familyID);
                    obj.put("status", "0");
                    familyList.add(obj);                   
                }
            }
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }
        JSONArray declinedFamilyArray = new JSONArray(familyList);
        return declinedFamilyArray;
    }
    
    /**
     * Returns the group's declined applications as JSON with id, product name, status "0" and a
     * platform label. It reads through RelationalAPI so that the joined Product name can be
     * selected directly.
     */
    public static JSONArray getDeclinedApplicationList(Long customGroupID){
        Connection conn = null;
        DataSet ds = null;
        RelationalAPI relapi = RelationalAPI.getInstance();
        ArrayList appList = new ArrayList();
        try {
            SelectQuery selquery =new SelectQueryImpl(Table.getTable("DCDeclinedApplications"));//NO I18N
            
            Join prodDetailsTypeJoin = new Join("DCDeclinedApplications", "ProductDetails", 
                                                new String[] { "PRODUCT_ID"}, new String[] { "PRODUCTID" },Join.INNER_JOIN);//NO I18N
            selquery.addJoin(prodDetailsTypeJoin);
            
            Join prodTypeJoin = new Join("ProductDetails", "Product", 
                                         new String[] { "PRODUCTID"}, new String[] { "PRODUCTID" },Join.INNER_JOIN);//NO I18N
            selquery.addJoin(prodTypeJoin);
            
            selquery.addSelectColumn(Column.getColumn("DCDeclinedApplications", "PRODUCT_ID"));//NO I18N
            selquery.addSelectColumn(Column.getColumn("Product", "NAME"));//NO I18N
            selquery.addSelectColumn(Column.getColumn("ProductDetails", "PLATFORMID"));//NO I18N
            // Distinct removes repeated product/name/platform combinations, such as several
            // ProductDetails rows for one product on the same platform. A product on two platforms
            // still yields two entries.
            selquery.setDistinct(true);
            
            Criteria criteria = new Criteria(Column.getColumn("DCDeclinedApplications",
                                                          "GROUP_RESOURCE_ID"), customGroupID, QueryConstants.EQUAL);//NO I18N
            selquery.setCriteria(criteria);
            conn = relapi.getConnection();
            ds = relapi.executeQuery(selquery, conn);
            while(ds.next()){
                // The column indexes follow the order of addSelectColumn above: product id, name,
                // platform id.
                Long prodID = ds.getLong(1);
                String description = (String) ds.getValue(2);
                Integer platformID = ds.getInt(3);
                JSONObject obj = new JSONObject();
                obj.put("id", prodID);
                obj.put("description", description );
                obj.put("status", "0");
                // Any platform id other than MAC_PLATFORM is labelled "Windows", including values
                // that are neither.
                if(platformID == PatchConstants.MAC_PLATFORM){
                    obj.put("platform", "Mac");
                    }
                else {
                    obj.put("platform", "Windows");
                }
                appList.add(obj);                
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
        finally {
            // The connection is closed before the DataSet; both are null-checked because either
            // may not have been opened when an exception struck.
            try {
                if (conn != null) {
                    conn.close();
                }
                if(ds != null){
                    ds.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        JSONArray declinedAppArray = new JSONArray(appList);
        return declinedAppArray;
    }
    

    /**
     * Static counterpart of getDeclinedPatchesForCG: the group's declined patch ids, or an empty
     * list.
     */
    public static ArrayList getDeclinedPatchesList(Long customGroupID) {

        ArrayList patchesList = new ArrayList();
        try {
            Criteria criteria = new Criteria(Column.getColumn("DeclinedPatches",
                                                              "GROUP_RESOURCE_ID"), customGroupID, QueryConstants.EQUAL);
            Persistence persistence = SyMUtil.getPersistence();
            DataObject dataObject = persistence.get("DeclinedPatches", criteria);
            if (!dataObject.isEmpty())
            {
                Iterator it = dataObject.getRows("DeclinedPatches");
                while (it.hasNext())
                {
                    Row declinePatchRow = (Row) it.next();
                    Long patchidID = (Long) declinePatchRow.get("PATCH_ID");
                    patchesList.add(patchidID);
                }
                
            }
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }
        return patchesList;
    }
    
    /**
     * A group counts as declined exactly when it has a DeclinedPatchGroups row. A query failure
     * reports false.
     */
    public static boolean isCustomGroupDeclined(Long groupResourceId)
    {
        boolean isGroupDeclined = Boolean.FALSE;
        try{
        Persistence persistence= SyMUtil.getPersistence();
        DataObject dataObject= persistence.get("DeclinedPatchGroups",new Criteria(Column.getColumn("DeclinedPatchGroups", "GROUP_RESOURCE_ID"), groupResourceId, QueryConstants.EQUAL));
            if(!dataObject.isEmpty()){
                isGroupDeclined = Boolean.TRUE;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return isGroupDeclined;
    }
    
    /**
     * Undeclines a whole group. In one transaction it deletes the group row and its declined
     * patches, applications and families. It then rewrites the XMLs and, outside category 2,
     * schedules an async patch task, clears customer-wide declines for the all-computers group,
     * and restores affected-patch rows.
     */
    public void removeDeclinedGroupDetails(Long groupResourceId, Long customerId, int groupCategory, String owner)
   {
       try
       {
           // The transaction covers only the deletes. The XML, scheduling and status steps after
           // the commit run outside it.
           SyMUtil.getUserTransaction().begin();
           PatchDeclineHandler.removeDeclinedGroup(groupResourceId);
           
           // The three lists are read after the group row is deleted but before their own rows
           // are, so they capture what was declined for the re-include steps below.
           ArrayList decPatches = getDeclinedPatchesForCG(groupResourceId);
           ArrayList decApps = getDeclinedAppsForCG(groupResourceId);
           ArrayList decFamilies = getDeclinedFamilyForCG(groupResourceId);
           PatchDeclineHandler.removeDeclinedPatchesForCG(groupResourceId);
           PatchDeclineHandler.removeDeclinedApplicationsForCG(groupResourceId);
           PatchDeclineHandler.removeDeclinedFamilyForCG(groupResourceId);
           SyMUtil.getUserTransaction().commit();
           
           // Each XML is regenerated only when its table actually lost rows in this call.
           if(decFamilies.size() > 0)
           {
               this.generateDeclinedFamilyXML(customerId);
           }
           if(decApps.size() > 0)
           {
               this.generateDeclinedApplicationesXML(customerId);
           }
           if(decPatches.size() > 0)
           {
               this.generateDeclinedPatchesXML(customerId);
           }
           if (groupCategory != 2)
           {               
               List overallIncludedPatchList = new ArrayList();
               if(decFamilies.size() > 0)
               {
                   EPMDataProvider epmDataProvider = EPMDataProvider.getInstance();
                   Integer[] includedFamiliesArray = (Integer []) decFamilies.toArray( new Integer[decFamilies.size()]);
                   // The family lookup returns a new list that replaces the empty one. The
                   // application and patch additions then append to whatever list that call
                   // returned.
                   overallIncludedPatchList = epmDataProvider.getPatchesForFamily(includedFamiliesArray, null);
               }
               if(decApps.size() > 0)
               {
                   EPMDataProvider epmDataProvider = EPMDataProvider.getInstance();
                   Integer[] includedAppsArray =  (Integer [])decApps.toArray( new Integer[decApps.size()]);
                    overallIncludedPatchList.addAll(epmDataProvider.getPatchesForProduct(includedAppsArray, null));
               }
               if(decPatches.size() > 0)
               {
                   overallIncludedPatchList.addAll(decPatches);
               }
               // Example: families expanding to [1, 2], products to [3] and declined patches [2,
               // 4] give [1, 2, 3, 2, 4]. Duplicates are not removed before scheduling.
               if (overallIncludedPatchList.size() > 0) {
                   Long[] decPatchList = (Long[]) overallIncludedPatchList
                           .toArray(new Long[overallIncludedPatchList.size()]);
                   // The task runs asynchronously with operation type "101", type 4, approval
                   // setting false and the current login id. This method does not wait for it or
                   // check its outcome.
                   String taskClassName = "com.adventnet.sym.server.patch.task.AsynPatchTask";
                   HashMap taskInfoMap = new HashMap();
                   taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                   Properties taskProps = new Properties();
                   taskProps.put("customerID", customerId);
                   taskProps.put("OPERATION_TYPE", "101");
                   taskProps.put("patchesList", decPatchList);
                   taskProps.put("approvalSettings", Boolean.FALSE);
                   taskProps.put("type", 4);
                   taskProps.put("loginId", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());
                   ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);

                    actionLogger.log(Level.INFO,
                            "overallIncludedPatchList is : " + overallIncludedPatchList);
                   // Only for the all-computers group are the customer-wide Declined rows cleared.
                   // Type "Patch" skips the NOT_IN exclusion, so every listed patch is undeclined.
                   if(groupCategory == CustomGroupingHandler.ALL_COMPUTER_GROUP)
                   {
                       removeFromDeclinedPatchesList(decPatchList, customerId, "Patch");
                   } 
                   // With manual approval on, the test group's collection version is updated for
                   // the undeclined patches before the CPS XML is regenerated.
                   boolean isManualPatchApprovalEnabled = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerId, "PATCH_APPROVAL");
                   if(isManualPatchApprovalEnabled){
                	   PM_LOGGER.log(Level.INFO, "Modifying test group collection version after undeclining patches");
                	   new PatchConfigUtil().updateTestGroupCollnVersion(decPatchList, customerId);//Update collection version for TestGroup.
                   }
                   PatchUtil.getInstance().generateCpsXml(customerId);
                   
                   
                   //update affectedPatchStatus 
                   
                   ArrayList cloneddecaffectedPatches = new ArrayList();
                   ArrayList decaffectedResources = new ArrayList();
                   // The JSON result carries the moved patches and resources as arrays. They are
                   // converted back to Long lists here, and each key is read only if present,
                   // because the helper adds nothing when no declined-affected patches exist.
                   JSONObject patchAndResJson = includeDeclinedPatchInAffectedPatchStatus(overallIncludedPatchList, customerId, groupResourceId, groupCategory);
                   if (patchAndResJson.has("cloneddecaffectedPatches")) {
                       JSONArray js1 = (JSONArray) patchAndResJson.get("cloneddecaffectedPatches");
                       cloneddecaffectedPatches = getListFromJsonArray(js1);
                   }
                   if (patchAndResJson.has("decaffectedResources")) {
                       JSONArray js2 = (JSONArray) patchAndResJson.get("decaffectedResources");
                       decaffectedResources = getListFromJsonArray(js2);
                   }
                   //update restored resources in patch report table. 
                   if (decaffectedResources.size() > 0) {
                       // The patch summary is refreshed only when resources were restored. The
                       // owner is recorded as userName, and the moved patches and resources are
                       // passed as lists.
                       Properties prop = new Properties();
                       prop.put("userName", owner);
                       prop.put("customerId", customerId);
                       prop.put("IS_PATCH_SUMMARY", "true");
                       prop.put("PATCH_LIST", cloneddecaffectedPatches);
                       prop.put("RESOURCE_LIST", decaffectedResources);
                       reportlogger
                               .log(Level.INFO, "Generating patch summary after removing already declined patches");
                       PatchReportHandler reportHandler = new PatchReportHandler();
                       reportHandler.updatePatchStatus(prop);
                   }
               }
           }
       }
       catch(Exception ee)
       {
           // Any failure, including one after the commit, leads here. An exception from rollback
           // itself is logged at WARNING so that the original stack trace is still printed.
           try {
               SyMUtil.getUserTransaction().rollback();
           } catch (Exception ex21) {
               actionLogger.log(Level.WARNING, "Caught exception while rollback Remove Declined GRoup: ", ex21);
           }
           ee.printStackTrace();
       }
   }
   
   /**
    * Moves the excluded patches' affected-status rows for the customer, or for one custom group,
    * through SQL templates, in batches of 250. It returns the affected patches and resources as
    * JSON, or an empty object when none are affected.
    */
   public JSONObject declinePatchFromAffectedPatchStatus(List overallExcludedPatchList, Long customerId, Long customGroupId, Integer groupCategory){
       
       JSONObject patchAndResJson = new JSONObject();
       try{
           ArrayList affectedPatchesToDecline;
           // The all-computers group uses the customer-wide lookups; any other group passes its id
           // so that the lookups are scoped to that group.
           if (groupCategory.intValue() == CustomGroupingHandler.ALL_COMPUTER_GROUP){
                affectedPatchesToDecline = PatchUtil.getInstance().getAffectedPatches(overallExcludedPatchList, new Long[]{customerId}, null);
           }
           else {
               affectedPatchesToDecline = PatchUtil.getInstance().getAffectedPatches(overallExcludedPatchList,
                       new Long[] { customerId }, null, customGroupId);
           }
           if(affectedPatchesToDecline.size() > 0)
           {
               // The JSONArray copies the list now, before the loop below drains it, so the
               // returned patches stay complete.
               patchAndResJson.put("clonedaffectedPatches", new JSONArray(affectedPatchesToDecline)); 
               ArrayList affectedResources;
               if (groupCategory.intValue() == CustomGroupingHandler.ALL_COMPUTER_GROUP){
            	   affectedResources = PatchUtil.getInstance().getAffectedResources(affectedPatchesToDecline, customerId);
               }
               else {
                   affectedResources = PatchUtil.getInstance().getAffectedResources(affectedPatchesToDecline, customerId, customGroupId);
               }
               patchAndResJson.put("affectedResources", new JSONArray(affectedResources));
              
               // Each pass takes up to 250 ids from the front of the list until it is empty.
               // Example: 600 patches run as 250, 250 and 100.
               do
               {
                   int size = affectedPatchesToDecline.size();
                   if (size > 250)
                   {
                       size = 250;
                   }

                   Long[] patches= new Long[size];
                   StringBuilder patchStrBuilder = new StringBuilder();
                   for(int i = 0; i < size; i++)
                   {
                       // Always reading index 0 and then removing it consumes the list from the
                       // front, leaving the remainder for the next pass.
                       Long patchID = (Long) affectedPatchesToDecline.get(0);
                       affectedPatchesToDecline.remove(0);
                       patches[i] = patchID;
                       patchStrBuilder.append(patchID.toString());
                       // The comma goes between ids only, so batch [4, 9, 12] becomes "4,9,12".
                       if (i != size - 1)
                       {
                           patchStrBuilder.append(",");
                       }
                   }
                   String patchStr = patchStrBuilder.toString();
                   
                   RelationalAPI relapi = RelationalAPI.getInstance();
                   Properties variableProps = new Properties();
                   // The comma-joined ids and the customer id are put into the properties that
                   // SQLProvider receives with each template id.
                   variableProps.setProperty("%PATCH_LIST%", patchStr);
                   variableProps.setProperty("%CUSTOMER_ID%", String.valueOf(customerId));
                   // For the all-computers group the insert template runs before the delete, per
                   // patch batch. The log below reports this pair as a move out of
                   // affectedpatchstatus.
                   if (groupCategory.intValue() == CustomGroupingHandler.ALL_COMPUTER_GROUP){
                       String insertSQL = SQLProvider.getInstance().getSQLString(6004,variableProps);
                       relapi.execute(insertSQL);
                       String deleteSQL = SQLProvider.getInstance().getSQLString(6001,variableProps);
                       relapi.execute(deleteSQL);
                   }
                   else {
                       // Each patch batch starts from a fresh copy of the resource list, because
                       // the inner loop drains it. Every patch batch is thus paired with every
                       // resource batch of up to 250.
                       ArrayList resourceList = (ArrayList) affectedResources.clone();
                       do {

                           int resSize = resourceList.size();
                           actionLogger.log(Level.INFO, "The CG resource list size for remaining : " + resSize);
                           if (resSize > 250) {
                               resSize = 250;
                           }
                           actionLogger.log(Level.INFO, "The cg resource list size for sub query : " + resSize);
                           StringBuilder resourceStrBuilder = new StringBuilder();
                           for (int i = 0; i < resSize; i++) {
                               Long resourceID = (Long) resourceList.get(0);
                               resourceList.remove(0);
                               if (i == 0) {
                                   resourceStrBuilder.append(resourceID);
                               }
                               else {
                                   resourceStrBuilder.append(",").append(resourceID);
                               }
                           }
                           String resourceStr = resourceStrBuilder.toString();
                           // With an empty resource list the do-while still runs once and builds
                           // an empty string. This check skips running the SQL in that case.
                           if (!resourceStr.equalsIgnoreCase("")) {
                               variableProps.setProperty("%RESOURCE_ID%", resourceStr);
                               String insertSQL = SQLProvider.getInstance().getSQLString(6014, variableProps);
                               relapi.execute(insertSQL);
                               String deleteSQL = SQLProvider.getInstance().getSQLString(6015, variableProps);
                               relapi.execute(deleteSQL);
                               actionLogger.log(Level.INFO,
                                   "Moved Declined patches from affectedpatchstatus to declinedaffectedpatchstatus");
                           }
                       }
                       while (resourceList.size() > 0);
                   }

                   // patches.length is the batch size, at most 250, not the total moved.
                   actionLogger.log(Level.INFO, patches.length + " patches got removed from affectedpatchstatus and list is ::" + patchStr + " for customer ::" + customerId);
               }
               while(affectedPatchesToDecline.size() > 0);
           
               
             
           }
       }
       
      catch(Exception ee)
       {
           ee.printStackTrace();
       }
       return patchAndResJson;
   }
   
   /**
    * Reverse of declinePatchFromAffectedPatchStatus. It finds the included patches'
    * declined-affected rows and runs the paired insert and delete templates per batch of 250. The
    * JSON returned holds the patches and resources, read by removeDeclinedGroupDetails.
    */
   public JSONObject includeDeclinedPatchInAffectedPatchStatus(List overallIncludedPatchList, Long customerId, Long customGroupId, Integer groupCategory) {

       JSONObject patchAndResJson = new JSONObject();
       try
       {
           ArrayList declinedAffPatches;
           if (groupCategory.intValue() == CustomGroupingHandler.ALL_COMPUTER_GROUP) {
               declinedAffPatches = PatchUtil.getInstance().getDeclinedAffectedPatches(overallIncludedPatchList,
                       customerId);
           }
           else {
               declinedAffPatches = PatchUtil.getInstance().getDeclinedAffectedPatches(overallIncludedPatchList,
                       customerId, customGroupId);
           }
           if (declinedAffPatches.size() > 0) {
               // Built before the batch loop empties declinedAffPatches, so the returned array
               // lists every patch.
               patchAndResJson.put("cloneddecaffectedPatches", new JSONArray(declinedAffPatches));
               ArrayList decaffectedResources;
               if (groupCategory.intValue() == CustomGroupingHandler.ALL_COMPUTER_GROUP) {
                   decaffectedResources = PatchUtil.getInstance().getDecAffectedResources(declinedAffPatches,
                           customerId);
               }
               else {
                   // For a custom group the resources are looked up from the full included list.
                   // The all-computers branch uses the filtered declined-affected list.
                   decaffectedResources = PatchUtil.getInstance().getDecAffectedResources(overallIncludedPatchList,
                           customerId, customGroupId);
               }
               patchAndResJson.put("decaffectedResources", new JSONArray(decaffectedResources));
               
               // Same front-consuming batching as the decline direction: up to 250 ids per pass,
               // joined with commas.
               do {
                   int size = declinedAffPatches.size();
                   if (size > 250) {
                       size = 250;
                   }
                   
                   Long[] patches = new Long[size];
                   StringBuilder patchStrBuilder = new StringBuilder();
                   for (int i = 0; i < size; i++) {
                       Long patchID = (Long) declinedAffPatches.get(0);
                       declinedAffPatches.remove(0);
                       patches[i] = patchID;
                       patchStrBuilder.append(patchID.toString());
                       if (i != size - 1) {
                           patchStrBuilder.append(",");
                       }
                   }
                   String patchStr = patchStrBuilder.toString();
                   
                   RelationalAPI relapi = RelationalAPI.getInstance();
                   Properties variableProps = new Properties();
                   variableProps.setProperty("%PATCH_LIST%", patchStr);
                   variableProps.setProperty("%CUSTOMER_ID%", String.valueOf(customerId));
                   // Customer-wide branch: the insert template runs before the delete for each
                   // patch batch, with no resource list.
                   if (groupCategory.intValue() == CustomGroupingHandler.ALL_COMPUTER_GROUP) {
                       String insertSQL = SQLProvider.getInstance().getSQLString(6003, variableProps);
                       relapi.execute(insertSQL);
                       String deleteSQL = SQLProvider.getInstance().getSQLString(6002, variableProps);
                       relapi.execute(deleteSQL);
                   }
                   else {
                       // A fresh clone per patch batch, since the inner loop removes resources as
                       // it goes.
                       ArrayList resourceList = (ArrayList) decaffectedResources.clone();
                       do {
                           
                           int resSize = resourceList.size();
                           actionLogger.log(Level.INFO,
                                   "The CG resource list size for remaining : " + resSize);
                           if (resSize > 250) {
                               resSize = 250;
                           }
                           actionLogger.log(Level.INFO, "The cg resource list size for sub query : " + resSize);
                           StringBuilder resourceStrBuilder = new StringBuilder();
                           for (int i = 0; i < resSize; i++) {
                               Long resourceID = (Long) resourceList.get(0);
                               resourceList.remove(0);
                               if (i == 0) {
                                   resourceStrBuilder.append(resourceID);
                               }
                               else {
                                   resourceStrBuilder.append(",").append(resourceID);
                               }
                           }
                           String resourceStr = resourceStrBuilder.toString();
                           // Skips the SQL when the resource list was empty and the single pass
                           // built no ids.
                           if (!resourceStr.equalsIgnoreCase("")) {
                               variableProps.setProperty("%RESOURCE_ID%", resourceStr);
                               String insertSQL = SQLProvider.getInstance().getSQLString(6013, variableProps);
                               relapi.execute(insertSQL);
                               String deleteSQL = SQLProvider.getInstance().getSQLString(6016, variableProps);
                               relapi.execute(deleteSQL);
                               actionLogger.log(Level.INFO,
                                   "Moved Declined patches from declinedaffectedpatchstatus to affectedpatchstatus");
                           }
                       }
                       while (resourceList.size() > 0);
                   }
                   
                   actionLogger.log(Level.INFO, patches.length + " already declined patches included in affectedpatchstatus and patch list is ::"
                                   + patchStr + " for customer ::" + customerId);
               }
               while (declinedAffPatches.size() > 0);
           }
       }
       catch (Exception ee) {
           ee.printStackTrace();
       }
       return patchAndResJson;
   }
   
   /**
    * Converts a JSON array of numbers to an ArrayList of Long. A non-numeric element throws in
    * getLong, and the elements converted before it are returned.
    */
   public static ArrayList getListFromJsonArray(JSONArray jArray) {
       ArrayList listArray = new ArrayList();
       try {
           for (int i = 0; i < jArray.length(); i++) {
               Long val = jArray.getLong(i);
               listArray.add(val);
           }  
       }
       catch (Exception ee) {
           ee.printStackTrace();
       }
     return listArray;
   }
   
   /**
    * Returns the stored description of a declined group. It returns "" when the group has no row
    * or on error, and null if the stored DESCRIPTION is null.
    */
   public static String getDescriptionForGroup(Long cgId)
   {
	   String desc="";
	   try {
		   SelectQuery sq= new SelectQueryImpl(Table.getTable("DeclinedPatchGroups"));//No I18N
		   sq.addSelectColumn(Column.getColumn("DeclinedPatchGroups", "*"));//No I18N
		   Criteria crit=new Criteria(Column.getColumn("DeclinedPatchGroups", "GROUP_RESOURCE_ID"),cgId,QueryConstants.EQUAL);//No I18N
		   sq.setCriteria(crit);
		   DataObject dobj = SyMUtil.getPersistence().get(sq);
		   if(!dobj.isEmpty()){
			   Row r = dobj.getFirstRow("DeclinedPatchGroups");
			   desc =(String)r.get("DESCRIPTION");
		   }
		   // The return is inside the try, and the catch returns the same variable, so a failure
		   // after the read still yields the value read.
		   return desc;
		   
	   }
	   catch (Exception ex) {
           ex.printStackTrace();
           return desc;
       }
   }


}
