/*
 * Collects user-account and access-control usage statistics from the database and helper utilities
 * and packs them into a Properties object for usage tracking. getTrackerProperties rebuilds
 * everything through updateUACProperties, which resets the two shared containers and then runs the
 * track helpers one after another. Most helpers add keys to the shared dcUserDetailsJSON, which is
 * written into DCUser_Details only after all of them have run; the others write their own JSON
 * string straight into uacTrackerProperties. Per-module role counts for patch management and
 * software deployment come from getRoleWiseTechCounts, which groups active logins by role name and
 * subtracts each tier's count from the next. Each helper catches and logs its own exceptions, so a
 * failing metric leaves the metrics gathered by the other helpers in place.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.authentication.UserMgmtUtil;
import com.me.devicemanagement.onpremise.server.authentication.DMOnPremiseUserUtil;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUACUtil;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;
import com.me.devicemanagement.onpremise.server.twofactor.TwoFactorAction;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MEDCTrackerUACImpl implements MEDCTracker
{

    /**
     * Count from METrackerUACUtil.trackuserCreateRoleDetails, overwritten on every rebuild and
     * written out as User_Create_Role.
     */
    int userCreateRoleCount = 0;

    /**
     * Shared accumulator that several track helpers write into; it is serialized once, after all
     * of them have run.
     */
    JSONObject dcUserDetailsJSON = new JSONObject();

    /**
     * Result container returned to callers; replaced with a new instance at the start of each
     * rebuild.
     */
    private Properties uacTrackerProperties = new Properties();

    private Logger logger = Logger.getLogger("METrackLog");

    /**
     * Source-class label passed to every SyMLogger call in this class.
     */
    private String sourceClass = "MEDCUACImpl";

    public MEDCTrackerUACImpl()
    {

    }

    @Override
    public Properties getTrackerProperties()
    {
        SyMLogger.info(logger, sourceClass, "getProperties", "UAC params implementation starts...");
        // Every call recomputes all metrics from scratch instead of returning cached values.
        return getUACTrackerProperties();
    }

    private Properties getUACTrackerProperties()
    {
        updateUACProperties();
        return uacTrackerProperties;

    }

    private void updateUACProperties()
    {
        try
        {
            // A new Properties object replaces the old one rather than clearing it, so a
            // Properties object handed to an earlier caller keeps its earlier values.
            if (!uacTrackerProperties.isEmpty())
            {
                uacTrackerProperties = new Properties();
            }
            // Same reset for the shared JSON, so keys from a previous run, such as
            // PasswordProfileDetails, do not survive when the current run omits them.
            if (dcUserDetailsJSON.length() != 0)
            {
                dcUserDetailsJSON = new JSONObject();
            }
            // The order matters only in that every helper writing to dcUserDetailsJSON must finish
            // before the JSON is serialized below; each helper swallows its own exceptions, so one
            // failure does not stop this sequence.
            trackUserDetails();
            trackLoginDetails();
            trackSDPUserDetails();
            userCreateRoleCount = METrackerUACUtil.trackuserCreateRoleDetails();
            trackCGMappedUserDetails();
            trackROMappedUserDetails();
            trackUserManagedComputerCount();
            trackProfilePictureUsage();
            trackSessionTimeOutDetails();
            trackPasswordProfile();
            trackSessionInvalidatorUsage();
            // From this point on, an exception is caught by the outer handler and every property
            // that would have been set after the failing step is left out of the result.
            JSONObject localisationJson = METrackerUACUtil.getLocalizationDetails();
            uacTrackerProperties.setProperty("Localization_Details", localisationJson.toString());
            if (localisationJson.get("nonEnglishUsers") != null)
            {
                // The non-English user count is copied into the user details as a string, in
                // addition to the full localization JSON stored just above.
                dcUserDetailsJSON.put("NonEngUser", String.valueOf(localisationJson.get("nonEnglishUsers")));
            }
            // Serialized here, after all helpers have added their keys; keys added to
            // dcUserDetailsJSON later would not appear in the result.
            uacTrackerProperties.setProperty("DCUser_Details", dcUserDetailsJSON.toString());
            uacTrackerProperties.setProperty("User_Create_Role",String.valueOf(userCreateRoleCount));
            // Keys returned are the module name plus _Admin, _Write and _Read; each value is
            // already the difference between that tier and the tier above it.
            Hashtable patchProps = getRoleWiseTechCounts("PatchMgmt");
            uacTrackerProperties.setProperty("Patch_Admin_Tech_Count", patchProps.get("PatchMgmt_Admin").toString());
            uacTrackerProperties.setProperty("Patch_Write_Tech_Count", patchProps.get("PatchMgmt_Write").toString());
            uacTrackerProperties.setProperty("Patch_Read_Tech_Count", patchProps.get("PatchMgmt_Read").toString());
            // Software-deployment counts are grouped into one JSON property, whereas the patch
            // counts are stored as three separate properties.
            JSONObject sdDetailsJSON = new JSONObject();
            Hashtable sdProps = getRoleWiseTechCounts("SWDeploy");
            sdDetailsJSON.put("SD_Admin_Tech_Count", sdProps.get("SWDeploy_Admin").toString());
            sdDetailsJSON.put("SD_Write_Tech_Count", sdProps.get("SWDeploy_Write").toString());
            sdDetailsJSON.put("SD_Read_Tech_Count", sdProps.get("SWDeploy_Read").toString());
            uacTrackerProperties.setProperty("SDUACProperties", sdDetailsJSON.toString());
            SyMLogger.info(logger, sourceClass, "getProperties", "Details Summary : " + uacTrackerProperties);
            SyMLogger.info(logger, sourceClass, "getProperties", "UAC params implementation  ends");
        }
        catch (Exception e)
        {
            SyMLogger.error(logger, sourceClass, "updateCommonProperties", "Exception : ", e);
        }
    }

    private void trackUserDetails()
    {

        try
        {

            Map userDtlsMap = METrackerUACUtil.getUserDetailsMap();
            // The three counts are stored as strings, exactly as the utility map returns them.
            dcUserDetailsJSON.put("TotUser",(String)userDtlsMap.get("activeUser"));
            dcUserDetailsJSON.put("LocalUser",(String)userDtlsMap.get("localAuthUser"));
            dcUserDetailsJSON.put("ADUser",(String)userDtlsMap.get("adAuthUser"));
        }

        catch (Exception e)
        {

            SyMLogger.error(logger, sourceClass, "trackUserDetails", "Exception : ", e);
        }
    }

    private void trackSDPUserDetails()
    {

        try
        {

            // Inner join on LOGIN_ID, so only logins that also have a DCAaaLogin row are fetched
            // and counted.
            SelectQuery selectQuery = new SelectQueryImpl(new Table("AaaLogin"));
            selectQuery.addJoin(new Join("AaaLogin", "DCAaaLogin", new String[] { "LOGIN_ID" }, new String[] { "LOGIN_ID" }, Join.INNER_JOIN));
            selectQuery.addSelectColumn(new Column("AaaLogin", "*"));
            selectQuery.addSelectColumn(new Column("DCAaaLogin", "*"));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            dcUserDetailsJSON.put("SDPUser",METrackerUtil.getDOSize(dataObject, "AaaLogin"));
            // Of those same logins, SDPADUser counts only the ones whose DOMAINNAME is not the
            // literal "-".
            Criteria c = new Criteria(new Column("AaaLogin", "DOMAINNAME"), "-", QueryConstants.NOT_EQUAL);
            dcUserDetailsJSON.put("SDPADUser",METrackerUtil.getDOSize(dataObject, "AaaLogin",c));
        }

        catch (Exception e)
        {

            SyMLogger.error(logger, sourceClass, "trackSDPUserDetails", "Exception : ", e);
        }
    }

    private void trackCGMappedUserDetails()
    {

        try
        {

            SelectQuery selectQuery = new SelectQueryImpl(new Table("AaaLogin"));
            // Inner join keeps only logins with at least one custom-group mapping; grouping by
            // LOGIN_ID makes a login with several mappings count once.
            selectQuery.addJoin(new Join("AaaLogin", "UserCustomGroupMapping", new String[] { "LOGIN_ID" }, new String[] { "LOGIN_ID" }, Join.INNER_JOIN));
            selectQuery.addSelectColumn(new Column("AaaLogin", "LOGIN_ID"));
            List list = new ArrayList();
            Column groupByCol = Column.getColumn("AaaLogin", "LOGIN_ID");
            list.add(groupByCol);
            GroupByClause groupBy = new GroupByClause(list);
            selectQuery.setGroupByClause(groupBy);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            dcUserDetailsJSON.put("CGMappedUser",METrackerUtil.getDOSize(dataObject, "AaaLogin"));
        }

        catch (Exception e)
        {

            SyMLogger.error(logger, sourceClass, "trackCGMappedUserDetails", "Exception : ", e);
        }
    }

    private void trackROMappedUserDetails()
    {

        try
        {

            SelectQuery selectQuery = new SelectQueryImpl(new Table("AaaLogin"));
            // Same approach as the custom-group count, applied to remote-office mappings.
            selectQuery.addJoin(new Join("AaaLogin", "UserRemoteOfficeMapping", new String[] { "LOGIN_ID" }, new String[] { "LOGIN_ID" }, Join.INNER_JOIN));
            selectQuery.addSelectColumn(new Column("AaaLogin", "LOGIN_ID"));
            List list = new ArrayList();
            Column groupByCol = Column.getColumn("AaaLogin", "LOGIN_ID");
            list.add(groupByCol);
            GroupByClause groupBy = new GroupByClause(list);
            selectQuery.setGroupByClause(groupBy);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            dcUserDetailsJSON.put("ROMappedUser",METrackerUtil.getDOSize(dataObject, "AaaLogin"));
        }
        catch (Exception e)
        {

            SyMLogger.error(logger, sourceClass, "trackCGMappedUserDetails", "Exception : ", e);
        }
    }

    /**
     * Counts distinct active logins per role for one module and converts them into tier counts.
     * Example for PatchMgmt: Common_Write 2, PatchMgmt_Admin 5, PatchMgmt_Write 9, PatchMgmt_Read
     * 12 gives Admin 3, Write 4, Read 3. A role with no row counts as 0. If the query fails, the
     * table comes back without these keys, because the puts only happen after the result loop.
     */
    private Hashtable getRoleWiseTechCounts(String moduleName)
    {

        Hashtable roleTechCounts = new Hashtable();
        RelationalAPI relApi = null;
        Connection c = null;
        DataSet ds = null;
        try
        {
            // All four counters start at 0, so a role missing from the result set contributes 0 to
            // the subtractions.
            int adminCountinDB = 0,moduleAdminCountinDB = 0,moduleWriteCountinDB = 0,moduleReadCountinDB = 0;
            SelectQuery selectQuery = (SelectQuery) new SelectQueryImpl(new Table("AaaLogin"));
            Join accountJoin = new Join("AaaLogin", "AaaAccount",new String[] { "LOGIN_ID" },new String[] { "LOGIN_ID" }, Join.INNER_JOIN);
            selectQuery.addJoin(accountJoin);
            Join authJoin = new Join("AaaAccount", "AaaAuthorizedRole",
                    new String[] { "ACCOUNT_ID" }, new String[] { "ACCOUNT_ID" }, Join.INNER_JOIN);
            selectQuery.addJoin(authJoin);

            Join roleJoin = new Join("AaaAuthorizedRole", "AaaRole",
                    new String[] { "ROLE_ID" }, new String[] { "ROLE_ID" }, Join.INNER_JOIN);
            selectQuery.addJoin(roleJoin);

            Join userStatusJoin = new Join("AaaLogin",
                    "AaaUserStatus", new String[] { "USER_ID" },
                    new String[] { "USER_ID" }, Join.INNER_JOIN);
            selectQuery.addJoin(userStatusJoin);
            Criteria settingsCrit = new Criteria(Column.getColumn("AaaRole", "NAME"), "Common_Write", QueryConstants.EQUAL);
            Criteria moduleCrit = new Criteria(Column.getColumn("AaaRole", "NAME"), moduleName + "_*", QueryConstants.LIKE);
            Criteria userStatusCriteria = new Criteria(Column.getColumn("AaaUserStatus", "STATUS"), "ACTIVE", QueryConstants.EQUAL);
            // Selects rows whose role is Common_Write or matches the module's role-name pattern,
            // and whose user status is ACTIVE.
            selectQuery.setCriteria(settingsCrit.or(moduleCrit).and(userStatusCriteria));
            Column roleCol = Column.getColumn("AaaRole", "NAME");
            Column techIdCol = Column.getColumn("AaaLogin", "LOGIN_ID");
            // Counting distinct LOGIN_IDs per role name keeps a login from being counted twice
            // within one role.
            Column aggCol = techIdCol.distinct().count();
            selectQuery.addSelectColumn(roleCol);
            selectQuery.addSelectColumn(aggCol);
            List l1 = new ArrayList();
            l1.add(roleCol);
            GroupByClause grpBY = new GroupByClause(l1);
            selectQuery.setGroupByClause(grpBY);

            relApi = RelationalAPI.getInstance();
            c = relApi.getConnection();
            ds = relApi.executeQuery(selectQuery, c);

            while (ds.next()) {
                // Column 1 is the role name and column 2 the count, in the order the select
                // columns were added above.
                String roleName = (String) ds.getValue(1);
                Integer cnt = (Integer) ds.getValue(2);
                // Role names are compared case-insensitively; role names that match the pattern
                // but not one of these four names are ignored.
                if (roleName.equalsIgnoreCase("Common_Write")) {
                    adminCountinDB = cnt;
                }
                else if (roleName.equalsIgnoreCase(moduleName + "_Admin")) {
                    moduleAdminCountinDB = cnt;
                }
                else if (roleName.equalsIgnoreCase(moduleName + "_Write")) {
                    moduleWriteCountinDB = cnt;
                }
                else if (roleName.equalsIgnoreCase(moduleName + "_Read")) {
                    moduleReadCountinDB = cnt;
                }

            }
            // Each tier is reported as its own count minus the tier above it: Admin minus
            // Common_Write, Write minus Admin, Read minus Write.
            roleTechCounts.put(moduleName + "_Admin", moduleAdminCountinDB - adminCountinDB);
            roleTechCounts.put(moduleName + "_Write", moduleWriteCountinDB - moduleAdminCountinDB);
            roleTechCounts.put(moduleName + "_Read", moduleReadCountinDB - moduleWriteCountinDB);
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }
        finally
        {
            // Closes the data set before its connection and runs on both the success and the
            // failure path.
            try {
                if (ds != null)
                    ds.close();
                if (c != null)
                    c.close();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return roleTechCounts;
    }

    
    private void trackLoginDetails() {
        try{
            Properties loginProperties = new Properties();
            // Reads the stored tracking parameters for total login count and last login time;
            // either may be absent.
            loginProperties = METrackerUtil.getMETrackParam(loginProperties,"TotUserLoginCount","LstLoginAt");
            if(!loginProperties.isEmpty()){
                String loginCount = loginProperties.getProperty("TotUserLoginCount");
                String lastLogin = loginProperties.getProperty("LstLoginAt");
                if(loginCount!=null){
                    // Parsed into numbers so the JSON holds numeric values; a non-numeric stored
                    // value throws and skips the remaining steps, including TwoFactorAuth.
                    dcUserDetailsJSON.put("TotUserLoginCount", Integer.parseInt(loginCount));
                }
                if(lastLogin!=null){
                    dcUserDetailsJSON.put("LstLoginAt", Long.parseLong(lastLogin));
                }
            }
            // The two-factor authentication type is recorded on every run, whether or not login
            // parameters were found.
            String twoFactorAuthType = TwoFactorAction.getTwoFactorAuthType();
            dcUserDetailsJSON.put("TwoFactorAuth", twoFactorAuthType);
        }catch(Exception e){
            SyMLogger.error(logger, sourceClass, "trackSDPUserDetails", "Exception : ", e);
        }
    }
    
    
    /**
     * Tracks the number of distinct computers mapped to users
     */
    private void trackUserManagedComputerCount(){
        // Counts distinct RESOURCE_IDs in UserResourceMapping whose login still exists in
        // AaaLogin. The query is built outside the try, so only the connection and execution steps
        // are covered by the handler.
        SelectQuery selectQuery = new SelectQueryImpl(new Table("UserResourceMapping"));
        Join loginUserJoin=new Join("UserResourceMapping","AaaLogin",new String[] { "LOGIN_ID" }, new String[] { "LOGIN_ID" }, Join.INNER_JOIN);
        selectQuery.addJoin(loginUserJoin);
        Column selectColumn=new Column("UserResourceMapping", "RESOURCE_ID");
                selectColumn=selectColumn.distinct();
                selectColumn=selectColumn.count();
        selectQuery.addSelectColumn(selectColumn);
        RelationalAPI relationalAPI = RelationalAPI.getInstance();
        DataSet dataSet=null;
        Connection connection=null;
        Integer userManagedCompCount = null ;
        try{
            connection = relationalAPI.getConnection();
            dataSet = relationalAPI.executeQuery(selectQuery, connection);
           // The aggregate yields a single row; AllMgdCompUser is added only when that row has a
           // non-null count.
           if(dataSet.next()){
               userManagedCompCount = ((Integer)dataSet.getValue(1));
               if(userManagedCompCount!=null){
                   dcUserDetailsJSON.put("AllMgdCompUser", userManagedCompCount.intValue());
               }
           }
        }catch(Exception exception){
            SyMLogger.error(logger, sourceClass, "getUserManagedComputerCount", "Exception :" , exception);
        }finally{
            try{
                // Closes the data set before the connection, and logs any failure that occurs
                // while closing.
                if(dataSet!=null){dataSet.close();}
                if(connection!=null)
                    {connection.close();}
            }catch(Exception exception){
                SyMLogger.error(logger, sourceClass, "getUserManagedComputerCount", "Exception While closing:" , exception);
            }
         }
    }
    
    private void trackProfilePictureUsage() {
        int usedCount = 0;
        JSONObject profilePictureJson = new JSONObject();
        try {
            // A null Criteria fetches every row of the table, so the count is the total number of
            // rows.
            DataObject dataObject = SyMUtil.getPersistence().get("ProfilePictureUsageDetails", (Criteria) null);
            usedCount = METrackerUtil.getDOSize(dataObject, "ProfilePictureUsageDetails");
            profilePictureJson.put("NoOfTechniciansUsedProfilePicture", usedCount);
            logger.log(Level.INFO, "No of technicians used profile picture :" + usedCount);
            // Builds a map from USER_ID to PARAM_VALUE; on an empty table only the count of zero
            // is reported.
            if (dataObject != null && dataObject.isEmpty() == false) {
                JSONObject jsonObject = new JSONObject();
                Iterator iterator = dataObject.getRows("ProfilePictureUsageDetails");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    jsonObject.put(row.get("USER_ID").toString(), row.get("PARAM_VALUE"));
                }
                profilePictureJson.put("ProfilePictureUsedCount", jsonObject);
                logger.log(Level.INFO, "Profile picture technicians usage count:" + jsonObject);
            }
            // Written directly to the result, not to dcUserDetailsJSON; if any earlier step
            // throws, the property is absent.
            uacTrackerProperties.setProperty("ProfilePictureUsageDetails", profilePictureJson.toString());
        } catch (Exception ex) {
          SyMLogger.error(logger, sourceClass, "trackProfilePictureUsage", "Exception : ", ex);
        }
    }
    
   private void trackSessionTimeOutDetails() {
        JSONObject dcSessionDetailsJSON = new JSONObject();
        try {
            SyMLogger.info(logger, sourceClass, "trackSessionTimeOutDetails", "In track session time out details");
            // Loads every UserSettings row and maps each USER_ACCOUNT_ID to its
            // SESSION_EXPIRY_TIME.
            DataObject dataObject = SyMUtil.getPersistence().get("UserSettings", (Criteria) null);
            if (dataObject != null && dataObject.isEmpty() == false) {
                Iterator iterator = dataObject.getRows("UserSettings");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    dcSessionDetailsJSON.put(Long.toString((Long) row.get("USER_ACCOUNT_ID")), row.get("SESSION_EXPIRY_TIME"));
                }
            }
            // Set even when there are no rows, in which case the value is an empty JSON object.
            uacTrackerProperties.setProperty("Session_Expiry_Time", dcSessionDetailsJSON.toString());
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, "getUserManagedComputerCount", "Exception While closing:", ex);
        }
    }
   
   private void trackPasswordProfile() {
       try {
           JSONObject passwordPolicyDetails = DMOnPremiseUserUtil.getPasswordPolicyDetails();
           if (passwordPolicyDetails != null && passwordPolicyDetails.length() != 0) {
               // Adds a Configured=true flag to the object returned by the utility before nesting
               // it; when there is no policy data the key is omitted entirely.
               passwordPolicyDetails.put("Configured", Boolean.TRUE);
               dcUserDetailsJSON.put("PasswordProfileDetails", passwordPolicyDetails);
           }
       } catch (Exception e) {
           SyMLogger.error(logger, sourceClass, "trackPasswordProfile", "Exception While fetching Password Details for METrack:", e);
       }
   }
   
   private void trackSessionInvalidatorUsage() {
       JSONObject jsonObject = new JSONObject();
       try {
           String count = UserMgmtUtil.getUserMgmtParameter("Kill All Session");
           // Counts are kept as the strings the parameter store returns; a null or "0" value
           // leaves the key out.
           if (count != null && !"0".equals(count)) { 
               jsonObject.put("KillAllSession", count);
           }
           count = UserMgmtUtil.getUserMgmtParameter("Kill Specified Session");
           if (count != null && !"0".equals(count)) {
               jsonObject.put("KillSpecifiedSession",count);
           }
           // Stored with put as a JSONObject rather than a string, so Properties.getProperty
           // returns null for this key while get returns the object itself.
           uacTrackerProperties.put( "Session_Invalidation_Details", jsonObject );
       }
       catch (Exception e) {
           SyMLogger.error(logger, sourceClass, "trackSessionInvalidatorUsage", "Exception while fetching session invalidator usage detials:",e);
       }
   }
   
}
