/*
 * Records a computer's user accounts in inventory tables. Each account is an InvComponent row with
 * category 4 paired with an InvSystemUsers row that shares its COMPONENT_ID. The static
 * populateSysUserData that takes a WMI DataObject matches users by SID against the stored rows and
 * writes new rows, updates and deletions straight through the persistence layer. The JSON entry
 * point only stages rows in the shared static InventoryDataPopulator.inventoryAddDO and
 * inventoryUpdateDO. The JSON methods share state through three cache entries in scope 2:
 * "sidList", "userMapping" and "userComponentMapping". The entry point clears those entries, runs
 * either the full or the diff population, and then calls getUserMapping, so the helpers expect to
 * run inside that sequence.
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
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvSystemUsersDataPopulator
{
    /**
     * Class label passed with every SyMLogger call in this class, paired with each method's own
     * sourceMethod string.
     */
    private static String sourceClass = "InvSystemUsersDataPopulator";
    /**
     * Shared inventory logger used by all static methods here.
     */
    private static Logger logger = Logger.getLogger("InventoryLog");

    /**
     * Key of the JSON object that maps each SID to an entry holding USER_ID, USID, USER_NAME,
     * DOMAIN_NAME and IS_LOCAL_ACCOUNT. In the diff path, its presence alone is enough to run the
     * available-user and additional-user steps.
     */
    public static final String USERS = "USER";
    /**
     * Key in user JSON entries and column of WMIData rows. An entry without it is read as "0", and
     * WMIData rows whose value is 0 are skipped.
     */
    public static final String USER_ID = "USER_ID";

    /**
     * Reconciles the WMI user instances of one computer with its stored users. A SID that is
     * already stored has its row updated in place. A new SID is queued as a new component and user
     * pair, as are group members missing from the users class and users from WMIData. All queued
     * rows are added in one call, and the kept component IDs are cached. When isUserData is false,
     * stored users outside that set are deleted together with their installed-software and
     * installed-hardware components. SyMException is rethrown as it is; any other exception is
     * wrapped with code 1001.
     */
    public static void populateSysUserData(DataObject wmiDO, String strComputer, Long resID, Long custID, boolean isUserData) throws SyMException
    {
        String sourceMethod = "populateSysUsersData";
        SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to populate user account details");
        try
        {
            // Class ID of the user inventory object, used both to pick the WMI instances and to
            // build rows.
            int nClassID = InvObject.USER;

            // Keys are new InvComponent rows and values are the InvSystemUsers rows that point at
            // them. Keeping each pair together lets 154-155 add the component before its user row.
            Hashtable addMap = new Hashtable();
            // Rows already stored for this computer. Lookups by SID are made against this object,
            // and the final update at 191 writes it back.
            DataObject dobj = InvDBUtil.getInventoryDataInDB(strComputer, resID, InvObject.USER, custID, false);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject from DB for system users : " + dobj);
            // Integer positions of the user-class instances inside wmiDO, one per account
            // reported.
            List lisIndexes = InvWMIDataHandler.getClassIDIndexes(wmiDO, nClassID);

            DataObject addDobj = DataAccess.constructDataObject();

            int size = lisIndexes.size();
            // Despite its name, this list collects COMPONENT_ID values of the users to keep, not
            // SIDs. sidsOfSystemUsers holds the SIDs themselves.
            ArrayList sidList = new ArrayList();
            ArrayList sidsOfSystemUsers=new ArrayList();

            // Built once and reused for every instance passed to createInvRowByClassID below.
            Hashtable table = InvWMIDataHandler.addWmiDOToMasterHash(nClassID, wmiDO);

            for (int t = 0; t < size; t++)
            {
		int index = ((Integer)lisIndexes.get(t)).intValue();
                // A new column iterator is taken for each instance because an Iterator can be
                // walked only once.
                Iterator iter = InvDBUtil.getInstance().getInvTableColumnRows(nClassID);
                Row wmiParsedRow = InvWMIDataHandler.createInvRowByClassID(wmiDO, index, nClassID, table, iter);

                // A null parsed row skips the instance, and only the debug line at 95 records it.
                if (wmiParsedRow != null)
                {
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "System user data not present in DB");
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "WMI parsed row for system users : " + wmiParsedRow);
                    // FULL_NAME is cut to the declared length of the InvSystemUsers.FULL_NAME
                    // column so that the later update or insert fits.
                    wmiParsedRow.set("FULL_NAME", InvDBUtil.getTrimmedValue((wmiParsedRow.get("FULL_NAME")).toString(), InvDBUtil.getColumnLength("InvSystemUsers", "FULL_NAME")));
                    // String.valueOf turns a null SID into the text "null" instead of throwing.
                    String sid = String.valueOf(wmiParsedRow.get("SID"));

                    // Collected so that the group-member query at 100 can leave out SIDs that the
                    // users class already covered.
                    sidsOfSystemUsers.add(sid);

                    
                    // An existing user is found only by exact SID equality in the stored rows.
                    Row row = dobj.getRow("InvSystemUsers", new Criteria(Column.getColumn("InvSystemUsers", "SID"), sid, QueryConstants.EQUAL));
                    if (row != null)
                    {
                        // Copying the stored COMPONENT_ID and COMPUTER_ID lets updateRow replace
                        // the matching stored row. The change reaches the database only through
                        // the update at 191, which runs only when isUserData is false.
                        wmiParsedRow.set("COMPONENT_ID", row.get("COMPONENT_ID"));
                        wmiParsedRow.set("COMPUTER_ID", row.get("COMPUTER_ID"));
                        dobj.updateRow(wmiParsedRow);
                        // The stored component ID is kept so that the cleanup at 190 does not
                        // delete this user.
                        sidList.add(row.get("COMPONENT_ID"));
                                
                    }
                    else
                    {
                        // A new component of category 4 for this computer. Its COMPONENT_ID is the
                        // value an unsaved row carries until the add at 157.
                        Row compRow = new Row("InvComponent");
                        compRow.set("COMPUTER_ID", resID);
                        compRow.set("COMPONENT_CATEGORY", new Integer(4));
                        // The user row takes the unsaved component's COMPONENT_ID and COMPUTER_ID,
                        // so both rows are linked when they are added together.
                        wmiParsedRow.set("COMPONENT_ID", compRow.get("COMPONENT_ID"));
                        wmiParsedRow.set("COMPUTER_ID", compRow.get("COMPUTER_ID"));
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "DO to be populated (added) with InvSystemUsers row : " + addDobj);
                        // The pair is only queued here. Nothing is written until every instance
                        // and group member has been processed.
                        addMap.put(compRow, wmiParsedRow);
                        // This unsaved COMPONENT_ID value goes into sidList too. The filter at 186
                        // later drops values of this kind by their class name.
                        sidList.add(wmiParsedRow.get("COMPONENT_ID"));
                    }
                }
                else
                {
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "WMI Parsed row is null");
                }
                
            } // for

            // Selects group members whose USERSID is not among the SIDs from the users class and
            // whose MEMBER_TYPE is neither 2 nor 3. Only those members can create extra user rows.
            Criteria groupMembersCriteria=new Criteria(Column.getColumn("WMIGroupMembers","USERSID"),sidsOfSystemUsers.toArray(),QueryConstants.NOT_IN);
            groupMembersCriteria=groupMembersCriteria.and(new Criteria(Column.getColumn("WMIGroupMembers", "MEMBER_TYPE"), new Integer(2) , QueryConstants.NOT_EQUAL));
            groupMembersCriteria=groupMembersCriteria.and(new Criteria(Column.getColumn("WMIGroupMembers", "MEMBER_TYPE"), new Integer(3) , QueryConstants.NOT_EQUAL));

            // These member rows come from the WMI data, not from the database.
            Iterator membersNotInSysUsersClassIte=wmiDO.getRows("WMIGroupMembers", groupMembersCriteria);

            while(membersNotInSysUsersClassIte.hasNext())
            {
                Row membersNotInSysUsersClassRow=(Row)membersNotInSysUsersClassIte.next();
                String membersNotInSysUsersClassSID=membersNotInSysUsersClassRow.get("USERSID").toString();
                
                // A member whose SID is already stored only contributes its component ID at 147;
                // no new row is built for it.
                Row row = dobj.getRow("InvSystemUsers", new Criteria(Column.getColumn("InvSystemUsers", "SID"), membersNotInSysUsersClassSID, QueryConstants.EQUAL));
                if (row != null)
                {
                    //No Action required only for sid list that is added below
                }
                else
                {
                    // Same category-4 component for this computer as in the user loop above.
                    Row compRow = new Row("InvComponent");
                    compRow.set("COMPUTER_ID", resID);
                    compRow.set("COMPONENT_CATEGORY", new Integer(4));

                    // The user row is assembled from the member entry alone. CAPTION is the
                    // member's USERNAME and SID is its USERSID.
                    row=new Row("InvSystemUsers");
                    row.set("SID",membersNotInSysUsersClassSID);
                    String caption=membersNotInSysUsersClassRow.get("USERNAME").toString();
                    row.set("CAPTION",caption);
                    
                    // The caption is split at the first backslash. For example, "LAB\admin" gives
                    // DOMAIN "LAB" and NAME "admin". A caption without a backslash keeps the whole
                    // text as NAME, with DOMAIN "--".
                    if(caption.contains("\\"))
                    {
                        String domainName=caption.substring(0, caption.indexOf("\\"));
                        String userName=caption.substring(caption.indexOf("\\")+1);
                        row.set("DOMAIN",domainName);
                        row.set("NAME",userName);
                    }
                    else
                    {
                        row.set("DOMAIN","--");
                        row.set("NAME",caption);
                    }

                    row.set("COMPONENT_ID", compRow.get("COMPONENT_ID"));
                    row.set("COMPUTER_ID", resID);
                    // CUSTOM_POPULATED true marks a user created from group membership rather than
                    // from the users class.
                    row.set("CUSTOM_POPULATED",true);

                    addMap.put(compRow, row);
                }

                // This runs for both branches: `row` is either the stored row or the one just
                // built, so every selected member's component ID is kept.
                sidList.add(row.get("COMPONENT_ID"));
            }

            // Hashtable enumeration order is unspecified, but each component row is added right
            // before its own user row.
            Enumeration enumeration = addMap.keys();
            while(enumeration.hasMoreElements()) {
                Row compRow = (Row)enumeration.nextElement();
                Row wmiParsedRow = (Row)addMap.get(compRow);
                addDobj.addRow(compRow);
                addDobj.addRow(wmiParsedRow);
            }
            // One add call writes every queued component and user pair from both loops.
            SyMUtil.getPersistence().add(addDobj);

            // Adds users that appear in WMIData rows with a nonzero USER_ID, and returns sidList
            // with their component IDs appended.
            sidList = populateAdditionalUserData(dobj, wmiDO, resID, sidList);

            SyMLogger.debug(logger, sourceClass, sourceMethod, "sidList : " + sidList);
            // In this path the cached "sidList" holds component IDs, whereas the JSON path stores
            // SIDs under the same key.
            ApiFactoryProvider.getCacheAccessAPI().putCache("sidList", sidList, 2);

            // The cleanup below runs only for a full inventory scan, not for user-only data.
            if (!isUserData)
            {
                List swInstalledID = new ArrayList();
                // Matches relation rows whose user COMPONENT_ID is not in sidList, meaning users
                // that are no longer reported.
                Criteria criteria = new Criteria(Column.getColumn("InvSystemUsers", "COMPONENT_ID"), sidList.toArray(), QueryConstants.NOT_IN);
                Iterator iterator = dobj.getRows("InvSWInstalledToUserRel", criteria);
                while(iterator.hasNext())
                {
                    Row deleteRow = (Row) iterator.next();
                    swInstalledID.add(deleteRow.get("SW_INSTALLED_ID"));
                }
                // Deletes the InvComponent rows of the software installs linked to those users.
                DataAccess.delete(new Criteria(Column.getColumn("InvComponent", "COMPONENT_ID"), swInstalledID.toArray(), QueryConstants.IN));

                // swInstalledID is reused, so hardware install IDs are appended to the software
                // IDs and the delete at 182 covers both lists.
                iterator = dobj.getRows("InvHWInstalledToUserRel", criteria);
                while(iterator.hasNext())
                {
                    Row deleteRow = (Row) iterator.next();
                    swInstalledID.add(deleteRow.get("HW_INSTALLED_ID"));
                }
                // This second delete goes through the lite persistence API.
                SyMUtil.getPersistenceLite().delete(new Criteria(Column.getColumn("InvComponent", "COMPONENT_ID"), swInstalledID.toArray(), QueryConstants.IN));
                ArrayList newSIDList = new ArrayList();
                // Keeps only values whose class name does not contain "UniqueValueHolder". Those
                // are the component IDs of rows created in this run, so the NOT_IN criteria below
                // compares only concrete stored IDs.
                for (int i = 0; i < sidList.size(); i++) {
                    Object object = sidList.get(i);
                    if(!object.getClass().toString().contains("UniqueValueHolder")){
                        newSIDList.add(object);
                    }
                }
                // Removes from dobj every user whose component ID is not kept. The update at 191
                // then writes these deletions together with the in-place updates from 77.
                dobj.deleteRows("InvSystemUsers", new Criteria(Column.getColumn("InvSystemUsers", "COMPONENT_ID"), newSIDList.toArray(), QueryConstants.NOT_IN));
                SyMUtil.getPersistence().update(dobj);
            }
        }
        catch (SyMException ex1)
        {
            // The computer name is logged so that a failure can be traced to a machine before the
            // exception is rethrown.
            SyMLogger.error(logger, sourceClass, sourceMethod, "SyMException occurred : " + strComputer, ex1);
            throw ex1;
        }
        catch (Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : " + strComputer, ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Looks up one SID in the given DataObject and parses its COMPONENT_ID from the value's string
     * form. It returns 0 when the SID is absent or when a DataAccessException is logged, so
     * callers cannot tell those cases apart from the result.
     */
    public static long getUserComponentID(String userSID , DataObject dataObject)
    {
      String sourceMethod= "getUserComponentID";

      // 0 is the "not found" result. It is returned unchanged when no row matches.
      long userComponentID=0; 
      try
      {           
          Criteria criteria = new Criteria(Column.getColumn("InvSystemUsers","SID"),userSID,QueryConstants.EQUAL);
          Row row = dataObject.getRow("InvSystemUsers",criteria);
          if(row != null)
          {
             userComponentID = Long.valueOf(String.valueOf(row.get("COMPONENT_ID")));
          }
          
      }
      catch(DataAccessException e)
      {
          SyMLogger.error(logger, sourceClass, sourceMethod,"Exception while getting user component id..",e);
      }
      return userComponentID;
    }
    
    /**
     * Adds users reported in WMIData rows that are not yet stored for this computer. The stored
     * SIDs are read by native SQL for resID. Each WMIData row with a nonzero USER_ID either queues
     * a new component and user pair or, if its SID is stored, appends that user's component ID
     * from dobj. Errors are logged and not rethrown, so the caller gets sidList as far as it was
     * built.
     */
    private static ArrayList populateAdditionalUserData(DataObject dobj, DataObject wmiDO, Long resID, ArrayList sidList)
    {
        String sourceMethod= "populateAdditionalUserData";
        try
        {
            Hashtable addMap = new Hashtable();
            ArrayList requiredColumns = new ArrayList();
            requiredColumns.add("SID");
            // Runs the SQL built for resID and returns one Hashtable per row holding only the SID
            // column.
            List<Hashtable> userSIDList = InvDBUtil.getInstance().executeNativeQuery(InvDBUtil.getInstance().getInvSystemUsersSQL(resID),requiredColumns);
            ArrayList<String> sid = new ArrayList<String>();
            for(int i=0; i<userSIDList.size();i++ ){
                // The SIDs are turned into strings so that indexOf at 247 compares them with the
                // WMIData SID text.
                sid.add(String.valueOf(userSIDList.get(i).get("SID")));
            }
            // WMIData rows with USER_ID 0 are not treated as user entries.
            Criteria criteria = new Criteria(Column.getColumn("WMIData", USER_ID), Integer.valueOf(0), QueryConstants.NOT_EQUAL);
            Iterator iterator = wmiDO.getRows("WMIData",criteria);
            while (iterator.hasNext())
            {
                Row row = (Row) iterator.next();
                String rowSid = row.get("USER_SID").toString();
                // A SID missing from the stored list leads to a new pair. A SID found there only
                // contributes its existing component ID in the else branch.
                if(row != null && sid.indexOf(rowSid) == -1)
                {   
                    Row compRow = new Row("InvComponent");
                    compRow.set("COMPUTER_ID", resID);
                    compRow.set("COMPONENT_CATEGORY", new Integer(4));
                    Row userRow = new Row("InvSystemUsers");
                    userRow.set("COMPONENT_ID", compRow.get("COMPONENT_ID"));
                    userRow.set("COMPUTER_ID", resID);
                    userRow.set("SID",row.get("USER_SID"));
                    userRow.set("NAME",row.get("USER_NAME"));
                    userRow.set("DOMAIN",row.get("DOMAIN_NAME"));
                    // Only a value equal to "1", ignoring case, marks a local account. Any other
                    // value stores false.
                    if(row.get("IS_LOCAL_ACCOUNT").toString().equalsIgnoreCase("1"))
                    {
                        userRow.set("IS_LOCAL_ACCOUNT",true);
                    }
                    else
                    {
                        userRow.set("IS_LOCAL_ACCOUNT",false);
                    }
                    // Builds the caption as domain, backslash, user name. For example, DOMAIN_NAME
                    // "LAB" and USER_NAME "admin" give "LAB\admin".
                    userRow.set("CAPTION",row.get("DOMAIN_NAME")+"\\"+row.get("USER_NAME"));
                    userRow.set("FULL_NAME",row.get("USER_NAME"));
                    // New users from this source are stored with STATUS "OK", and FULL_NAME simply
                    // repeats the user name.
                    userRow.set("STATUS","OK");
                    addMap.put(compRow,userRow);
                }
                else
                {
                    // A stored SID missing from dobj adds nothing, because r is null.
                    Criteria cri = new Criteria(Column.getColumn("InvSystemUsers","SID"),rowSid,QueryConstants.EQUAL);
                    Row r=dobj.getRow("InvSystemUsers",cri);
                    if(r!=null)
                    {
                        sidList.add(r.get("COMPONENT_ID"));
                    }
                }
            }
            Enumeration enumeration = addMap.keys();
            DataObject addDobj = DataAccess.constructDataObject();
            while(enumeration.hasMoreElements()) {
                Row compRow = (Row)enumeration.nextElement();
                Row wmiParsedRow = (Row)addMap.get(compRow);
                addDobj.addRow(compRow);
                addDobj.addRow(wmiParsedRow);
                // The unsaved component IDs of the new users are appended as well, so they count
                // as kept users.
                sidList.add(compRow.get("COMPONENT_ID"));
            }
            // This add is separate from the caller's add at 157 and writes only the rows queued in
            // this method.
            SyMUtil.getPersistence().add(addDobj);
        }
        catch(Exception e)
        {
            // The exception is logged and swallowed, so the caller continues with the partially
            // extended list.
            SyMLogger.error(logger, sourceClass, sourceMethod,"Exception while getting user component id..",e);
        }
        return sidList;
    }
    
    /**
     * Entry point for JSON inventory. It loads the stored users using the computer, resource and
     * customer fields already set on InventoryDataPopulator. It clears the three user caches, runs
     * the diff or the full population, and finally builds the SID-to-component map.
     */
    public static void populateSysUserData(JSONObject inventoryData, boolean isUserData, boolean isDiffData) throws SyMException
    {
        String sourceMethod = "populateSysUsersData";

        SyMLogger.debug(logger, sourceClass , sourceMethod, "Going to populate user account details...");

        // Reads static fields of InventoryDataPopulator, so those fields must be set for the
        // current computer before this call.
        DataObject dobj = InvDBUtil.getInventoryDataInDB(InventoryDataPopulator.computerName, InventoryDataPopulator.resourceID, InvObject.USER, InventoryDataPopulator.customerID, false);
        SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject from DB for system users : " + dobj);

        // The three caches are cleared first so that SIDs and mappings left by an earlier run do
        // not leak into this one.
        ApiFactoryProvider.getCacheAccessAPI().removeCache("userComponentMapping", 2);
        ApiFactoryProvider.getCacheAccessAPI().removeCache("sidList", 2);
        ApiFactoryProvider.getCacheAccessAPI().removeCache("userMapping", 2);
        if(isDiffData)
        {
            populateDiffUsersData(dobj, inventoryData);
        }
        else
        {
            try
            {
                // For a full scan, the stored rows are merged into inventoryUpdateDO and then the
                // existing InvSystemUsers details are deleted, before the users are populated
                // again from the JSON.
                InventoryDataPopulator.inventoryUpdateDO.merge(dobj);
                InventoryDataHandler.deleteSystemDetails("InvSystemUsers");
            }
            catch (DataAccessException e)
            {
                // A DataAccessException here is only logged, and the full population still runs.
                SyMLogger.error(logger, sourceClass, "deleteSystemDetails", "DataAccessException while populating the existing group member details... ", e);
            }
            populateFullUsersData(inventoryData);
        }
        
        // Runs after both branches so that "userComponentMapping" reflects the rows staged in this
        // run.
        getUserMapping();
        SyMLogger.debug(logger, sourceClass , sourceMethod, "Completed populating user account details...");
    }

    /**
     * Builds the SID-to-COMPONENT_ID map from InvSystemUsers rows in inventoryAddDO and then in
     * inventoryUpdateDO, restricted to the SIDs in the cached list. Because the second loop runs
     * last, a SID present in both objects ends up mapped to the inventoryUpdateDO row's component
     * ID.
     */
    private static void getUserMapping() throws SyMException
    {
        String sourceMethod = "getUserMapping";

        try
        {
            // When reached from populateSysUserData, this entry was cleared at 308, so the map
            // starts empty.
            Hashtable userComponentMapping = (Hashtable)ApiFactoryProvider.getCacheAccessAPI().getCache("userComponentMapping", 2);
            if (userComponentMapping == null)
            {
                userComponentMapping = new Hashtable();
            }

            Criteria criteria = null;

            ArrayList sidList = (ArrayList)ApiFactoryProvider.getCacheAccessAPI().getCache("sidList", 2);
            // With a missing or empty list, no SID criteria is built and criteria stays null.
            if (sidList != null && sidList.size() > 0)
            {
                String[] sids = getSIDFromList(sidList);
                criteria = new Criteria(new Column("InvSystemUsers", "SID"), sids, QueryConstants.IN);
            }

            Iterator sysUsersIter = InventoryDataPopulator.inventoryAddDO.getRows("InvSystemUsers", criteria);
            if (sysUsersIter != null)
            {
                while (sysUsersIter.hasNext())
                {
                    Row row = (Row) sysUsersIter.next();
                    if (row != null)
                    {
                        // Keys are SID strings and values are the raw COMPONENT_ID objects. Rows
                        // still waiting to be added carry their unsaved IDs.
                        userComponentMapping.put(row.get("SID").toString(), row.get("COMPONENT_ID"));
                    }
                }
            }

            sysUsersIter = InventoryDataPopulator.inventoryUpdateDO.getRows("InvSystemUsers", criteria);
            if (sysUsersIter != null)
            {
                while (sysUsersIter.hasNext())
                {
                    Row row = (Row) sysUsersIter.next();
                    if (row != null)
                    {
                        userComponentMapping.put(row.get("SID").toString(), row.get("COMPONENT_ID"));
                    }
                }
            }

            // The merged map is written back for later steps to read.
            ApiFactoryProvider.getCacheAccessAPI().putCache("userComponentMapping", userComponentMapping, 2);
        }
        catch (DataAccessException e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while getting the list of available user account details for the computer : ", e);
            // Both exception types are wrapped with code 1001 so that callers handle a single
            // type.
            throw new SyMException(1001, e);
        }
        catch (Exception e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while getting the available user account details for the computer : ", e);
            throw new SyMException(1001, e);
        }
    }

    /**
     * Handles a full inventory in which the users arrive as a JSON array under the user class ID.
     * Each element is added or updated by addSystemUsersData. SIDs of rows already in
     * inventoryUpdateDO are then appended, the list is cached, and entries under the USER key are
     * added. If the array is absent or empty, none of these steps run, including the USER-key
     * step.
     */
    private static void populateFullUsersData(JSONObject inventoryData) throws SyMException
    {
        String sourceMethod = "populateFullUsersData";

        boolean isMerged = false;
        // The column list that createInvRowByClassID uses to map JSON fields onto InvSystemUsers
        // columns.
        ArrayList columnsList = InvDBUtil.getInstance().getInvTableColumnList(InvObject.USER);

        // Usually empty here, because the entry point cleared "sidList" at 309.
        ArrayList sidList = (ArrayList)ApiFactoryProvider.getCacheAccessAPI().getCache("sidList", 2);
        if (sidList == null)
        {
            sidList = new ArrayList();
        }

        try
        {
            JSONArray usersData = inventoryData.optJSONArray(Integer.toString(InvObject.USER));
            if(usersData != null && usersData.length() > 0)
            {
                int noOFUsers = usersData.length();

                SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to populate added users");

                for (int i = 0; i < noOFUsers; i++)
                {
                    try
                    {
                        JSONObject user = usersData.getJSONObject(i);
                        // addSystemUsersData returns the cached list, so sidList is replaced after
                        // each element by the list that now holds any new SID.
                        sidList = addSystemUsersData(user ,columnsList , i);
                    }
                    catch (NullPointerException e)
                    {
                        SyMLogger.error(logger, sourceClass , sourceMethod , "NullPointerException occurred while adding system users data : " , e);
                    }
                }

                SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed populating added users");

                // getAvailableUsers appends to the list it receives and returns that same list, so
                // addAll appends its contents a second time. Repeated SIDs do not change the
                // contains, IN or NOT_IN checks that read this list.
                ArrayList updatedArrayList = getAvailableUsers(sidList);
                sidList.addAll(updatedArrayList);
                // Cached before populateAdditionalUserData, because that method reads "sidList"
                // from the cache to decide which SIDs are new.
                ApiFactoryProvider.getCacheAccessAPI().putCache("sidList", sidList, 2);

                Iterator iter = InvDBUtil.getInstance().getInvTableColumnRows(InvObject.USER);
                populateAdditionalUserData(inventoryData, iter);
            }
            else
            {
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Data absent for system users from agent");
            }
            
            SyMLogger.debug(logger,sourceClass,sourceMethod,"System users dat merged to update DataObject" + isMerged);
        }
        catch (JSONException e)
        {
            // JSON and other errors are wrapped with code 1001 and rethrown, which stops the entry
            // point before getUserMapping runs.
            SyMLogger.error(logger, sourceClass , sourceMethod , "JSONException occurred while populating system users data : " , e);
            throw new SyMException(1001, e);
        }
        catch (Exception e)
        {
            SyMLogger.error(logger, sourceClass , sourceMethod , "Exception occurred while populating system users data : " , e);
            throw new SyMException(1001, e);
        }
    }

    /**
     * Handles a diff inventory. Under the user class ID, key "0" lists added users, "1" removed
     * users and "2" updated users. The first non-empty section merges the stored rows into
     * inventoryUpdateDO, and isMerged prevents a second merge. The available-user and USER-key
     * steps follow. When no diff object is present but the USER key is, only those steps run.
     * Group members listed under the group class ID plus "-extn" are handled last.
     */
    private static void populateDiffUsersData(DataObject dobj, JSONObject inventoryData) throws SyMException
    {
        String sourceMethod = "populateDiffUsersData";

        boolean isMerged = false;
        ArrayList columnsList = InvDBUtil.getInstance().getInvTableColumnList(InvObject.USER);

        ArrayList sidList = (ArrayList)ApiFactoryProvider.getCacheAccessAPI().getCache("sidList", 2);
        if (sidList == null)
        {
            sidList = new ArrayList();
        }

        try
        {
            JSONObject usersData = inventoryData.optJSONObject(Integer.toString(InvObject.USER));
            if(usersData != null)
            {
                if(usersData.has("0"))
                {
                    JSONArray addedUsers = usersData.optJSONArray("0");
                    if(addedUsers != null && addedUsers.length() > 0)
                    {
                        int noOFUsers = addedUsers.length();
                        if (!isMerged)
                        {
                            // The merge has to come before addSystemUsersData, because that method
                            // detects existing SIDs by looking them up in inventoryUpdateDO.
                            InventoryDataPopulator.inventoryUpdateDO.merge(dobj);
                            isMerged = true;
                        }

                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to populate added users");

                        for (int i = 0; i < noOFUsers; i++)
                        {
                            try
                            {
                                JSONObject user = addedUsers.getJSONObject(i);
                                // As in the full path, the returned cached list replaces sidList
                                // after each added user.
                                sidList = addSystemUsersData(user ,columnsList , i);
                            }
                            catch (NullPointerException e)
                            {
                                SyMLogger.error(logger, sourceClass , sourceMethod , "NullPointerException occurred while adding system users data : " , e);
                            }
                        }

                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed populating added users");
                    }
                }

                if(usersData.has("1"))
                {
                    JSONArray removedUsers = usersData.optJSONArray("1");
                    if(removedUsers != null && removedUsers.length() > 0)
                    {
                        int noOFUsers = removedUsers.length();
                        if (!isMerged)
                        {
                            InventoryDataPopulator.inventoryUpdateDO.merge(dobj);
                            isMerged = true;
                        }

                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to populate removed users");

                        // Collects the COMPONENT_IDs of removed users that are found in
                        // inventoryUpdateDO. SIDs that are not found add nothing.
                        ArrayList componentIDs = new ArrayList();
                        for (int i = 0; i < noOFUsers; i++)
                        {
                            try
                            {
                                JSONObject user = removedUsers.getJSONObject(i);
                                componentIDs = deleteSystemUsersData(user ,componentIDs);
                            }
                            catch (NullPointerException e)
                            {
                                SyMLogger.error(logger, sourceClass , sourceMethod , "NullPointerException occurred while deleting system users data : " ,e);
                            }
                        }

                        if(componentIDs != null && componentIDs.size() > 0)
                        {
                            // Install component IDs from the software and hardware relation tables
                            // are appended, so that a single delete clears the users together with
                            // their installs.
                            ArrayList softwareInsCompIDs = getSoftwareInsCompIDs(componentIDs);
                            componentIDs.addAll(softwareInsCompIDs);

                            ArrayList hardwareInsCompIDs = getHardwareInsCompIDs(componentIDs);
                            componentIDs.addAll(hardwareInsCompIDs);

                            // Removing the InvComponent rows of the removed users and their installed software and hardware.
                            Criteria componentCri = new Criteria(new Column("InvComponent", "COMPONENT_ID"), componentIDs.toArray(), QueryConstants.IN);
                            SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to remove the all the details of the removed users..."+componentIDs);
                            // The delete is staged in inventoryUpdateDO and is not written to the
                            // database here.
                            InventoryDataPopulator.inventoryUpdateDO.deleteRows("InvComponent", componentCri);
                        }

                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed removing users");
                    }
                }

                // Updated users change only rows whose SID already exists in inventoryUpdateDO.
                // Unknown SIDs are ignored by updateSystemUsersData.
                if(usersData.has("2"))
                {
                    JSONArray updatedUsers = usersData.optJSONArray("2");
                    if(updatedUsers != null && updatedUsers.length() > 0)
                    {
                        int noOFUsers = updatedUsers.length();
                        if (!isMerged)
                        {
                            InventoryDataPopulator.inventoryUpdateDO.merge(dobj);
                            isMerged = true;
                        }

                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to populate updated users");

                        for (int i = 0; i < noOFUsers; i++)
                        {
                            try
                            {
                                JSONObject user = updatedUsers.getJSONObject(i);
                                updateSystemUsersData(user ,columnsList ,i);
                            }
                            catch (NullPointerException e)
                            {
                                SyMLogger.error(logger, sourceClass , sourceMethod , "NullPointerException occurred while updating system users data : " ,e);
                            }
                        }

                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed populating updated users");
                    }
                }

                // Same as the full path: SIDs of rows already in inventoryUpdateDO are appended,
                // and through the returned reference they are appended a second time.
                ArrayList updatedArrayList = getAvailableUsers(sidList);
                sidList.addAll(updatedArrayList);

                Iterator iter = InvDBUtil.getInstance().getInvTableColumnRows(InvObject.USER);
                // The cache must hold the list before populateAdditionalUserData runs, because
                // that method reads "sidList" from the cache.
                ApiFactoryProvider.getCacheAccessAPI().putCache("sidList", sidList, 2);
                populateAdditionalUserData(inventoryData, iter);
            }
            else if(inventoryData.has(USERS))
            {
                // With no diff object, the stored rows are still merged so that getAvailableUsers
                // can see them in inventoryUpdateDO.
                if (!isMerged)
                {
                    InventoryDataPopulator.inventoryUpdateDO.merge(dobj);
                    isMerged = true;
                }

                ArrayList updatedArrayList = getAvailableUsers(sidList);
                sidList.addAll(updatedArrayList);

                Iterator iter = InvDBUtil.getInstance().getInvTableColumnRows(InvObject.USER);
                ApiFactoryProvider.getCacheAccessAPI().putCache("sidList", sidList, 2);
                populateAdditionalUserData(inventoryData, iter);
            }
            else
            {
                // With neither the diff object nor the USER key, no users are changed, but the
                // group-member step below can still run.
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Data absent for system users from agent");
            }

            // Populating users that are listed as group members but not in the system users section.
            if(inventoryData.has(Integer.toString(InvObject.GROUP)+"-extn"))
            {
                // The stored rows are merged first because populateGroupMemberUsers relies on the
                // SID list built from inventoryUpdateDO.
                if (!isMerged)
                {
                    InventoryDataPopulator.inventoryUpdateDO.merge(dobj);
                    isMerged = true;
                }

                SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to populate users which were not listed in System users but are listed as Group members");
                // Runs after the other steps so that members already added as users are found in
                // the cached list and skipped.
                populateGroupMemberUsers(dobj, inventoryData);
            }

            SyMLogger.debug(logger,sourceClass,sourceMethod,"System users data merged to update DataObject" + isMerged);
        }
        catch (JSONException e)
        {
            SyMLogger.error(logger, sourceClass , sourceMethod , "JSONException occurred while populating system users data : " , e);
            throw new SyMException(1001, e);
        }
        catch (DataAccessException e)
        {
            SyMLogger.error(logger, sourceClass , sourceMethod , "DataAccessException occurred while populating system users data : " , e);
            throw new SyMException(1001, e);
        }
        catch (Exception e)
        {
            SyMLogger.error(logger, sourceClass , sourceMethod , "Exception occurred while populating system users data : " , e);
            throw new SyMException(1001, e);
        }
    }

        /**
         * Adds users that appear only as group members. The extension object maps each group SID
         * to an object that maps member SIDs to entries holding MEMBER_TYPE and CAPTION. A member
         * becomes a new user only when its SID is not in the list yet and its MEMBER_TYPE parses
         * to 1. Adding the SID to the list right away means a member of several groups is created
         * once.
         */
        public static void populateGroupMemberUsers(DataObject dobj, JSONObject inventoryData) throws SyMException
        {
        String sourceMethod = "populateGroupMemberUsers";

        ArrayList sidList = (ArrayList) ApiFactoryProvider.getCacheAccessAPI().getCache("sidList", 2);
        if (sidList == null) {
            // If the cache is empty, the list is seeded with the SIDs of rows already in
            // inventoryUpdateDO.
            sidList = getAvailableUsers(new ArrayList());
        }

        try {
            JSONObject groups = inventoryData.optJSONObject(Integer.toString(InvObject.GROUP) + "-extn");
            if (groups != null) {
                String memberTypeKey = "MEMBER_TYPE";
                String captionKey = "CAPTION";
                Iterator groupIter = groups.keys();
                while (groupIter != null && groupIter.hasNext()) {
                    String groupSid = groupIter.next().toString();
                    JSONObject users = groups.optJSONObject(groupSid);
                    if (users != null) {
                        Iterator userIter = users.keys();
                        while (userIter != null && userIter.hasNext()) {
                            String userSid = userIter.next().toString();
                            if (!sidList.contains(userSid)) {
                                JSONObject userData = users.optJSONObject(userSid);
                                if (userData != null) {
                                    // optString returns an empty string for a missing MEMBER_TYPE.
                                    // Parsing it then throws NumberFormatException, which is
                                    // wrapped at 682 and stops the whole walk.
                                    int memberType = Integer.parseInt(userData.optString(memberTypeKey));
                                    String caption = userData.optString(captionKey);
                                    // optString never returns null, so an entry without CAPTION
                                    // still passes, and addGroupMemberUser stores an empty NAME
                                    // with DOMAIN "--".
                                    if (memberType == 1 && caption != null) {
                                        addGroupMemberUser(userSid, caption);
                                        sidList.add(userSid);
                                    }
                                }
                            }
                        }
                    }
                }
                // The list is cached only when the extension object is present. Otherwise the
                // cache is left untouched.
                ApiFactoryProvider.getCacheAccessAPI().putCache("sidList", sidList, 2);
            }
        } catch (NumberFormatException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "NumberFormatException occurred while populating system users data : ", e);
            throw new SyMException(1001, e);
        }
    }

    /**
     * Stages a new component and user pair in inventoryAddDO for a SID known only from group
     * membership. The caption is split into DOMAIN and NAME at the first backslash, in the same
     * way as at 127. CUSTOM_POPULATED is set to true to mark where the user came from.
     */
    public static void addGroupMemberUser(String userSid, String caption) throws SyMException
    {
        String sourceMethod = "addGroupMemberUser";
        try
        {
            // createInvComponentRow supplies both the COMPONENT_ID and the COMPUTER_ID that the
            // user row copies below.
            Row compRow = InventoryDataHandler.createInvComponentRow(4);

            Row sysUsersRow = new Row("InvSystemUsers");
            sysUsersRow.set("COMPONENT_ID", compRow.get("COMPONENT_ID"));
            sysUsersRow.set("COMPUTER_ID", compRow.get("COMPUTER_ID"));
            sysUsersRow.set("SID", userSid);
            sysUsersRow.set("CAPTION", caption);
            if(caption.contains("\\"))
            {
                String domainName=caption.substring(0, caption.indexOf("\\"));
                String userName=caption.substring(caption.indexOf("\\")+1);
                sysUsersRow.set("DOMAIN",domainName);
                sysUsersRow.set("NAME",userName);
            }
            else
            {
                sysUsersRow.set("DOMAIN","--");
                sysUsersRow.set("NAME",caption);
            }
            sysUsersRow.set("CUSTOM_POPULATED", true);

            SyMLogger.debug(logger, sourceClass, sourceMethod, "Populating user "+caption + " with SID " + userSid);
                
            // The component row is added before the user row that refers to it.
            InventoryDataPopulator.inventoryAddDO.addRow(compRow);
            InventoryDataPopulator.inventoryAddDO.addRow(sysUsersRow);
        }
        catch(DataAccessException e)
        {
            SyMLogger.error(logger, sourceClass , sourceMethod , "DataAccessException occurred while populating system users data : " , e);
            throw new SyMException(1001, e);
        }
    }
    /**
     * Stages the removal of the given user components together with the components of their
     * installed software and hardware. The caller's list is extended in place with those install
     * IDs. An empty list does nothing. A null list throws NullPointerException, which is not
     * caught here.
     */
    public static void deleteCustomPopulatedUser(ArrayList<Long> componentIDs) throws SyMException
    {

        String sourceMethod = "deleteCustomPopulatedUser";
        try
        {
            if(componentIDs.size() > 0)
            {
                // Software install IDs are appended before the hardware lookup, so
                // getHardwareInsCompIDs receives the already extended list.
                componentIDs.addAll(getSoftwareInsCompIDs(componentIDs));
                componentIDs.addAll(getHardwareInsCompIDs(componentIDs));

                // Removing the InvComponent rows of the users and their installed software and hardware.
                Criteria componentCri = new Criteria(new Column("InvComponent", "COMPONENT_ID"), componentIDs.toArray(), QueryConstants.IN);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to remove the all the details of the removed users..."+componentIDs);
                InventoryDataPopulator.inventoryUpdateDO.deleteRows("InvComponent", componentCri);
            }
        }
        catch(SyMException ex)
        {
            SyMLogger.error(logger, sourceClass , sourceMethod , "SyMException occurred while deleting system users data : " , ex);
            // A SyMException from the lookups is wrapped again with code 1001 rather than rethrown
            // unchanged.
            throw new SyMException(1001, ex);
        }
        catch(DataAccessException e)
        {
            SyMLogger.error(logger, sourceClass , sourceMethod , "DataAccessException occurred while deleting system users data : " , e);
            throw new SyMException(1001, e);
        }

    }
    /**
     * Reads the USER object, which maps SIDs to entries. Each SID's USER_ID goes into userMapping,
     * defaulting to 0. SIDs not yet in the cached list are staged as new component and user pairs
     * built from the entry's fields. The iterator parameter is not read. Both caches are written
     * back even when the USER object is absent.
     */
    private static void populateAdditionalUserData(JSONObject inventoryData, Iterator iter) throws SyMException
    {
        String sourceMethod = "populateAdditionalUserData";

        ArrayList sidList = (ArrayList) ApiFactoryProvider.getCacheAccessAPI().getCache("sidList", 2);
        if (sidList == null)
        {
            sidList = new ArrayList();
        }

        Hashtable<String, Integer> userMapping = (Hashtable) ApiFactoryProvider.getCacheAccessAPI().getCache("userMapping", 2);
        if (userMapping == null)
        {
            userMapping = new Hashtable();
        }

        try
        {
            // A null inventoryData skips straight to rewriting the two caches.
            if (inventoryData != null)
            {
                JSONObject usersData = inventoryData.optJSONObject(USERS);
                if (usersData != null && usersData.length() > 0)
                {
                    Iterator sidIds = usersData.keys();
                    if (sidIds != null)
                    {
                        while (sidIds.hasNext())
                        {
                            String sid = sidIds.next().toString();

                            JSONObject userObj = usersData.optJSONObject(sid);
                            if(userObj != null)
                            {
                                String userID = userObj.optString(USER_ID, "0");
                                // A later put overwrites an earlier mapping for the same SID. A
                                // non-numeric USER_ID throws NumberFormatException, which is
                                // wrapped at 826.
                                userMapping.put(sid, Integer.parseInt(userID));

                                if (!sidList.contains(sid))
                                {
                                    Row compRow = InventoryDataHandler.createInvComponentRow(new Integer(4));

                                    Row sysUsersRow=new Row("InvSystemUsers");
                                    sysUsersRow.set("COMPONENT_ID", compRow.get("COMPONENT_ID"));
                                    sysUsersRow.set("COMPUTER_ID", compRow.get("COMPUTER_ID"));
                                    // The SID column is taken from the entry's USID field, while
                                    // the list at 808 records the JSON key.
                                    sysUsersRow.set("SID",userObj.optString("USID",""));
                                    sysUsersRow.set("NAME",userObj.optString("USER_NAME",""));
                                    sysUsersRow.set("DOMAIN",userObj.optString("DOMAIN_NAME",""));

                                    // Only "1", ignoring case, marks a local account, as in the
                                    // WMI path at 258.
                                    if(userObj.optString("IS_LOCAL_ACCOUNT","").equalsIgnoreCase("1"))
                                        sysUsersRow.set("IS_LOCAL_ACCOUNT",true);
                                    else
                                        sysUsersRow.set("IS_LOCAL_ACCOUNT",false);

                                    // With both names missing, the caption is just a single
                                    // backslash.
                                    sysUsersRow.set("CAPTION",userObj.optString("DOMAIN_NAME","") + "\\" + userObj.optString("USER_NAME",""));
                                    sysUsersRow.set("FULL_NAME", userObj.optString("USER_NAME", ""));
                                    sysUsersRow.set("STATUS","OK");
                                    // CUSTOM_POPULATED is false here, unlike the group-member
                                    // users at 710.
                                    sysUsersRow.set("CUSTOM_POPULATED", false);
                                    // Adding the key means getUserMapping and the group-member
                                    // step treat this SID as already present.
                                    sidList.add(sid);

                                    SyMLogger.debug(logger, sourceClass, sourceMethod, "WMI parsed row for system users : " + sysUsersRow);

                                    InventoryDataPopulator.inventoryAddDO.addRow(compRow);
                                    InventoryDataPopulator.inventoryAddDO.addRow(sysUsersRow);
                                }
                            }
                        }
                    }
                }
            }
            // Both caches are written back after every entry has been processed.
            ApiFactoryProvider.getCacheAccessAPI().putCache("sidList", sidList, 2);
            ApiFactoryProvider.getCacheAccessAPI().putCache("userMapping", userMapping, 2);
        }
        catch (Exception e)
        {
            SyMLogger.error(logger, sourceClass , sourceMethod , "Exception occurred while populating users data : " , e);
            throw new SyMException(1001, e);
        }
    }

    /**
     * Appends to the given list the SID of every InvSystemUsers row in inventoryUpdateDO that is
     * not already listed, and returns that same list object. An empty list applies no SID filter.
     * A null list causes a NullPointerException at 852 when rows exist, and it is wrapped at 867.
     */
    private static ArrayList getAvailableUsers(ArrayList sidList) throws SyMException
    {
        String sourceMethod = "getAvailableUsers";

        try
        {
            Criteria criteria = null;

            if(sidList != null && sidList.size() > 0)
            {
                String[] sids = getSIDFromList(sidList);
                criteria = new Criteria(new Column("InvSystemUsers", "SID"), sids, QueryConstants.NOT_IN);
            }

            Iterator sysUsersIter = InventoryDataPopulator.inventoryUpdateDO.getRows("InvSystemUsers", criteria);
            if(sysUsersIter != null)
            {
                while(sysUsersIter.hasNext())
                {
                    Row row = (Row) sysUsersIter.next();
                    if(row != null)
                    {
                        // The raw SID value is added, not its string form. getSIDFromList converts
                        // each value with toString when the list is used in a query.
                        sidList.add(row.get("SID"));
                    }
                }
            }

            return sidList;
        }
        catch (DataAccessException e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while getting the list of available user account details for the computer : ", e);
            throw new SyMException(1001, e);
        }
        catch (Exception e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while getting the available user account details for the computer : ", e);
            throw new SyMException(1001, e);
        }
    }

    /**
     * Returns a new list with the SW_INSTALLED_ID of each row in inventoryUpdateDO's
     * InvSWInstalledToUserRel table whose user COMPONENT_ID is in the given list. The input list
     * is not modified.
     */
    private static ArrayList getSoftwareInsCompIDs(ArrayList componentIDs) throws SyMException
    {
        String sourceMethod = "getSoftwareInsCompIDs";

        ArrayList softwareCompIds = new ArrayList();
        try
        {
            Criteria criteria = new Criteria(Column.getColumn("InvSystemUsers", "COMPONENT_ID"), componentIDs.toArray(), QueryConstants.IN);
            Iterator iterator = InventoryDataPopulator.inventoryUpdateDO.getRows("InvSWInstalledToUserRel", criteria);
            while (iterator.hasNext())
            {
                Row deleteRow = (Row) iterator.next();
                softwareCompIds.add(deleteRow.get("SW_INSTALLED_ID"));
            }
            return softwareCompIds;
        }
        catch (DataAccessException e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while removing the softwares installed by the user : ", e);
            throw new SyMException(1001, e);
        }
        catch (Exception e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while removing the softwares installed by the user : ", e);
            throw new SyMException(1001, e);
        }
    }

    /**
     * Same lookup as getSoftwareInsCompIDs, but over InvHWInstalledToUserRel and collecting
     * HW_INSTALLED_ID.
     */
    private static ArrayList getHardwareInsCompIDs(ArrayList componentIDs) throws SyMException
    {
        String sourceMethod = "getHardwareInsCompIDs";

        ArrayList hardwareCompIds = new ArrayList();

        try
        {
            Criteria criteria = new Criteria(Column.getColumn("InvSystemUsers", "COMPONENT_ID"), componentIDs.toArray(), QueryConstants.IN);
            Iterator iterator = InventoryDataPopulator.inventoryUpdateDO.getRows("InvHWInstalledToUserRel", criteria);
            while (iterator.hasNext())
            {
                Row deleteRow = (Row) iterator.next();
                hardwareCompIds.add(deleteRow.get("HW_INSTALLED_ID"));
            }
            return hardwareCompIds;
        }
        catch (DataAccessException e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while removing hardwares mapped for the removed users : ", e);
            throw new SyMException(1001, e);
        }
        catch (Exception e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while removing hardwares mapped for the removed users : ", e);
            throw new SyMException(1001, e);
        }
    }

    /**
     * Adds or updates one user from a JSON element. The row is built from the element, and the SID
     * is read from the key equal to the USER_SID class ID. getString throws JSONException when
     * that key is missing, and the exception is wrapped. A SID not in inventoryUpdateDO gets a new
     * component and user pair in inventoryAddDO and is added to the cached list. A known SID has
     * its row updated in place. The cached list is returned in either case.
     */
    public static ArrayList<String> addSystemUsersData(JSONObject sysUsersObj, ArrayList columnsList, int index) throws SyMException
    {
        String sourceMethod = "addSystemUsersData";

        ArrayList sidList = (ArrayList)ApiFactoryProvider.getCacheAccessAPI().getCache("sidList", 2);
        if (sidList == null)
        {
            sidList = new ArrayList();
        }

        try
        {
            if (sysUsersObj != null)
            {
                Row sysUsersRow = InventoryDataHandler.createInvRowByClassID(sysUsersObj, InvObject.USER, columnsList, index);
                if (sysUsersRow != null)
                {
                    // Read only after the row has been built, so an element whose row comes back
                    // null needs no SID.
                    String sid = sysUsersObj.getString(Integer.toString(InvObject.USER_SID));

                    Criteria usersCri = new Criteria(new Column("InvSystemUsers", "SID"), sid, QueryConstants.EQUAL);
                    // Existing users are looked up only in inventoryUpdateDO, which the callers
                    // fill by merging the stored rows first.
                    Row sysUsersDBRow = InventoryDataPopulator.inventoryUpdateDO.getRow("InvSystemUsers", usersCri);

                    if (sysUsersDBRow == null)
                    {
                        sidList.add(sid);
                        // The cache is written immediately because the next call reads "sidList"
                        // from the cache again at 932.
                        ApiFactoryProvider.getCacheAccessAPI().putCache("sidList", sidList, 2);
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "WMI parsed row for system users : " + sysUsersRow);
                        Row compRow = InventoryDataHandler.createInvComponentRow(new Integer(4));

                        sysUsersRow.set("COMPONENT_ID", compRow.get("COMPONENT_ID"));
                        sysUsersRow.set("COMPUTER_ID", compRow.get("COMPUTER_ID"));

                        InventoryDataPopulator.inventoryAddDO.addRow(compRow);
                        InventoryDataPopulator.inventoryAddDO.addRow(sysUsersRow);
                    }
                    else
                    {
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Sid already present in DB. Updating row for " + sid);
                        sysUsersRow.set("COMPONENT_ID", sysUsersDBRow.get("COMPONENT_ID"));
                        // COMPUTER_ID comes from the current resource rather than from the stored
                        // row.
                        sysUsersRow.set("COMPUTER_ID", InventoryDataPopulator.resourceID);
                        InventoryDataPopulator.inventoryUpdateDO.updateRow(sysUsersRow);
                    }
                }
                else
                {
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "WMI Parsed row is null");
                }
            }

            return sidList;
        }
        catch (JSONException ex1)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "JSONException occurred while adding system users data : ", ex1);
            throw new SyMException(1001, ex1);
        }
        catch (DataAccessException ex1)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while adding system users data : ", ex1);
            throw new SyMException(1001, ex1);
        }
        catch (SyMException ex1)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "SyMException occurred while adding system users data : ", ex1);
            throw new SyMException(1001, ex1);
        }
    }

    /**
     * Appends the COMPONENT_ID of the stored row whose SID matches the element's USER_SID key, and
     * returns the same list. A SID that is not found, or a null element, leaves the list
     * unchanged.
     */
    public static ArrayList deleteSystemUsersData(JSONObject sysUsersObj, ArrayList componentIDs) throws SyMException
    {
        String sourceMethod = "deleteSystemUsersData";

        try
        {
            if (sysUsersObj != null)
            {
                String sid = sysUsersObj.getString(Integer.toString(InvObject.USER_SID));

                Criteria usersCri = new Criteria(new Column("InvSystemUsers", "SID"), sid, QueryConstants.EQUAL);
                Row sysUsersRow = InventoryDataPopulator.inventoryUpdateDO.getRow("InvSystemUsers", usersCri);

                if (sysUsersRow != null)
                {
                    // The stored COMPONENT_ID is cast to Long, so the later IN criteria receives
                    // Long values.
                    Long userComponentID = (Long)sysUsersRow.get("COMPONENT_ID");
                    componentIDs.add(userComponentID);
                }
            }

            return componentIDs;
        }
        catch (JSONException ex1)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "JSONException occurred while deleting system users data : ", ex1);
            throw new SyMException(1001, ex1);
        }
        catch (DataAccessException ex1)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while deleting system users data : ", ex1);
            throw new SyMException(1001, ex1);
        }
    }

    /**
     * Replaces the stored InvSystemUsers row for the element's SID with a row freshly built from
     * the element, keeping the stored COMPONENT_ID. Elements whose SID is not in
     * inventoryUpdateDO, and elements whose row comes back null, change nothing.
     */
    public static void updateSystemUsersData(JSONObject sysUsersObj, ArrayList columnsList, int index) throws SyMException
    {
        String sourceMethod = "updateSystemUsersData";

        try
        {
            if(sysUsersObj != null)
            {
                Row sysUsersRow = InventoryDataHandler.createInvRowByClassID(sysUsersObj, InvObject.USER, columnsList, index);

                if (sysUsersRow != null)
                {
                    String sid = sysUsersObj.getString(Integer.toString(InvObject.USER_SID));

                    Criteria usersCri = new Criteria(new Column("InvSystemUsers", "SID"), sid, QueryConstants.EQUAL);
                    Row sysUsersDBRow = InventoryDataPopulator.inventoryUpdateDO.getRow("InvSystemUsers", usersCri);

                    if (sysUsersDBRow != null)
                    {
                        sysUsersRow.set("COMPONENT_ID", sysUsersDBRow.get("COMPONENT_ID"));
                        // COMPUTER_ID is reset to the current resource, as in the update branch of
                        // addSystemUsersData.
                        sysUsersRow.set("COMPUTER_ID", InventoryDataPopulator.resourceID);

                        InventoryDataPopulator.inventoryUpdateDO.updateRow(sysUsersRow);
                    }
                }
            }
        }
        catch (JSONException ex1)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "JSONException occurred while deleting system users data : ", ex1);
            throw new SyMException(1001, ex1);
        }
        catch (DataAccessException ex1)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while deleting system users data : ", ex1);
            throw new SyMException(1001, ex1);
        }
        catch (SyMException ex1)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "SyMException occurred while deleting system users data : ", ex1);
            throw new SyMException(1001, ex1);
        }
        catch (Exception ex1)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while deleting system users data : ", ex1);
            throw new SyMException(1001, ex1);
        }
    }

    /**
     * Converts each list element with toString. For example, a list holding "A" and 7 gives the
     * array {"A", "7"}. A null or empty list returns null, so callers either check the size first
     * or test the result for null before building IN criteria.
     */
    private static String[] getSIDFromList(ArrayList sidList)
    {
        if (sidList != null && sidList.size() > 0)
        {
            String[] sids = new String[sidList.size()];
            for (int i = 0; i < sidList.size(); i++)
            {
                sids[i] = sidList.get(i).toString();
            }
            return sids;
        }
        return null;
    }

    /**
     * Adds every SID key of the USER object to the SID list taken from the cache. That list is not
     * put back into the cache here. Each SID's USER_ID is mapped only when the SID has no mapping
     * yet, so the first value wins, whereas populateAdditionalUserData overwrites. A non-numeric
     * USER_ID is wrapped as SyMException. userMapping is cached only when the USER object exists.
     */
    public static void mapUsers(JSONObject inventoryData) throws SyMException
    {
        String sourceMethod = "mapUsers";
        ArrayList sidList = (ArrayList) ApiFactoryProvider.getCacheAccessAPI().getCache("sidList", 2);
        if(sidList == null)
        {
            sidList = new ArrayList();
        }
        Hashtable<String, Integer> userMapping = (Hashtable) ApiFactoryProvider.getCacheAccessAPI().getCache("userMapping", 2);
        if (userMapping == null)
        {
            userMapping = new Hashtable();
        }
        try
        {
            JSONObject userObject = inventoryData.optJSONObject(USERS);
            if(userObject != null)
            {
                Iterator sidIte = userObject.keys();
                while(sidIte.hasNext())
                {
                    String sid = sidIte.next().toString();
                    if(!sidList.contains(sid))
                    {
                        sidList.add(sid);
                    }
                    JSONObject userForSID = userObject.optJSONObject(sid);
                    if(userForSID != null)
                    {
                        // USER_ID defaults to "0" when the entry has no USER_ID field.
                        String user_id = userForSID.optString(USER_ID, "0");
                        if (!userMapping.containsKey(sid))
                        {
                            userMapping.put(sid, Integer.parseInt(user_id));
                        }
                    }
                }
                ApiFactoryProvider.getCacheAccessAPI().putCache("userMapping", userMapping, 2);
            }
        }
        catch (Exception ex1)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while mapping system users data : ", ex1);
            throw new SyMException(1001, ex1);
        }
    }

    /**
     * Completes "userComponentMapping" from the rows currently stored in the database for this
     * computer, restricted to the cached SIDs; with no cached SIDs no SID filter is built. A SID
     * already mapped, for example by getUserMapping from staged rows, keeps its mapping. The map
     * is cached even when no stored rows exist.
     */
    public static void mapUserComponent() throws SyMException
    {
        String sourceMethod = "mapUserComponent";
        ArrayList sidList = (ArrayList) ApiFactoryProvider.getCacheAccessAPI().getCache("sidList", 2);
        if(sidList == null)
        {
            sidList = new ArrayList();
        }

        try
        {
            Hashtable userComponentMapping = (Hashtable) ApiFactoryProvider.getCacheAccessAPI().getCache("userComponentMapping", 2);
            if(userComponentMapping == null)
            {
                userComponentMapping = new Hashtable();
            }

            // The stored rows are reloaded using the same static InventoryDataPopulator fields as
            // the entry point.
            DataObject dobj = InvDBUtil.getInventoryDataInDB(InventoryDataPopulator.computerName, InventoryDataPopulator.resourceID, InvObject.USER, InventoryDataPopulator.customerID, false);

            Criteria criteria = null;
            String[] sids = getSIDFromList(sidList);
            if(sids != null)
            {
                criteria = new Criteria(new Column("InvSystemUsers", "SID"), sids, QueryConstants.IN);
            }

            if(dobj != null && !dobj.isEmpty())
            {
                Iterator sysUsersIter = dobj.getRows("InvSystemUsers", criteria);
                if(sysUsersIter != null)
                {
                    while(sysUsersIter.hasNext())
                    {
                        Row row = (Row) sysUsersIter.next();
                        if(row != null)
                        {
                            // containsKey guards the put, so an existing mapping takes precedence
                            // over the stored component ID.
                            if(!userComponentMapping.containsKey(row.get("SID").toString()))
                            {
                                userComponentMapping.put(row.get("SID").toString(), row.get("COMPONENT_ID"));
                            }
                        }
                    }
                }
            }
            ApiFactoryProvider.getCacheAccessAPI().putCache("userComponentMapping", userComponentMapping, 2);
        }
        catch (Exception ex1)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while mapping system users component data : ", ex1);
            throw new SyMException(1001, ex1);
        }
    }

}
