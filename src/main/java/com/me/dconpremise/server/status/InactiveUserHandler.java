/*
 * Keeps track of inactive users across three stores: a list of names in InactiveUser, the
 * ADInactiveUser table (one row per resource id, tagged with a policy type) and the IS_INACTIVE
 * flag on ADResource rows. Users enter ADInactiveUser either by name (BY_USER) or, when the policy
 * parameter is on, by a last-logon threshold (BY_LOGON_TIME). The bulk population paths then set
 * IS_INACTIVE through updateADResources, and deletion clears it through updateDomainUserEntries.
 * Names read from InactiveUser go through replaceVariables so %SERVER_HOST% is resolved before any
 * lookup. All state lives in the database; the class holds only a static logger.
 */
package com.me.dconpremise.server.status;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InactiveUserHandler {

    /**
     * POLICY_TYPE value written for entries added by user name; it is also one of the keys in the
     * map built by getInactiveUserCount.
     */
    public static final String BY_USER = "Admin User";                 //No I18N
    /**
     * POLICY_TYPE value for entries derived from the last-logon threshold;
     * populateInactiveUsersByLastLogon deletes every row with this value and rebuilds them on each
     * run.
     */
    public static final String BY_LOGON_TIME = "Logon Time";           //No I18N

    private static Logger logger = Logger.getLogger(InactiveUserHandler.class.getName());

    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private InactiveUserHandler() {

    }

    /**
     * Returns every row of InactiveUser, since a null Criteria applies no filter. Both catch
     * blocks wrap the failure into SyMException code 1001 with the cause attached, so callers deal
     * with a single exception type.
     */
    public static DataObject getInactiveUsers() throws SyMException {

        try {

            String tableName    = "InactiveUser";    //No I18N
            DataObject usersDO  = SyMUtil.getPersistence().get(tableName, (Criteria) null);
            logger.log(Level.FINEST, "getInactiveUsers(): inactive users DO: "+usersDO); //No I18N
            return usersDO;
        }
        catch(DataAccessException ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving inactive users from DB.", ex);  //No I18N
            throw new SyMException(1001, ex.getMessage(), ex.fillInStackTrace());
        }
        catch(Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving inactive users from DB.", ex);  //No I18N
            throw new SyMException(1001, ex.getMessage(), ex.fillInStackTrace());
        }

    }


    /**
     * Adds a BY_USER entry for one named user. The name must pass the WinAccessProvider check and
     * must not already be flagged inactive in ADResource. Rejections surface as SyMException 1010
     * or 1011, and persistence failures as 1001.
     */
    public static void addInactiveUser(String userName) throws SyMException {

        try {

            // The check runs before any database access, so an invalid name never reaches the
            // lookup; the 7 is passed through as it stands.
            boolean isValidUser = WinAccessProvider.getInstance().isValidValue(7, userName);
            if (!isValidUser) {
                logger.log(Level.WARNING, "Inactive User entry: "+userName+" not valid."); //No I18N
                throw new SyMException(1010, "Inactive User entry '"+userName+"' not valid.", null); //No I18N
            }

            DataObject userDO    = getADUserDO(userName);
            logger.log(Level.FINEST, "userDO returned :"+userDO); //No I18N

            // The ADInactiveUser row is written only when a matching ADResource user row exists;
            // the else branch just fetches and logs the user info, and no row is added there.
            if(!userDO.isEmpty()) {

                Row row          = userDO.getFirstRow("ADResource");
                // A true IS_INACTIVE means the user is already marked inactive by some path, so
                // the request is refused with 1011 instead of inserting another entry.
                boolean isInactive = (Boolean)(row.get("IS_INACTIVE"));
                if(isInactive) {
                    logger.log(Level.WARNING, "Inactive User entry: "+userName+" already inactive."); //No I18N
                    throw new SyMException(1011, "Inactive User entry '"+userName+"' already inactive", null); //No I18N
                }
                // A failed insert is logged inside addInactiveUserDetails and not rethrown, so
                // this method still returns normally in that case.
                addInactiveUserDetails(userDO, BY_USER);
            }
            else if(userDO.isEmpty()) {

                List userDetails    = WinAccessProvider.getInstance().getThisUserInfo(userName);
                logger.log(Level.FINEST, "userDetails...from WinAccessProvider - adding inactiveuser details:"+userDetails);//No I18N
            }
        }
        catch(DataAccessException ex) {
            logger.log(Level.WARNING, "Caught exception while adding inactive user: "+userName, ex); //No I18N
            throw new SyMException(1001, ex.getMessage(), ex.fillInStackTrace());
        }

    }

    /**
     * Removes the ADInactiveUser entry for a name and then clears IS_INACTIVE on that user's
     * ADResource rows. Only DataAccessException is rethrown; any other failure is logged and
     * swallowed.
     */
    public static void deleteInactiveUser(String userName) throws SyMException {

        try {

            // This is an exact name match with no TYPE filter, unlike the lookups in getADUserDO
            // and updateDomainUserEntries.
            Criteria crit = new Criteria (Column.getColumn("ADResource","NAME"),userName,QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("ADResource",crit);  //No I18N
            Object resourceId = dataObject.getFirstValue("ADResource", "RESOURCE_ID");  //No I18N
            logger.log( Level.FINEST, "resourceId to be deleted :"+resourceId); //No I18N

            // The row carries only RESOURCE_ID, which is the value DataAccess.delete uses to pick
            // the row to remove.
            Row row =new Row("ADInactiveUser");  //No I18N
            row.set("RESOURCE_ID", resourceId); //No I18N
            DataAccess.delete(row);
            logger.log( Level.INFO,"Deleted from Table ADInactiveUser successfully!!!"); //No I18N

            // The IS_INACTIVE flags are changed on resDO inside updateDomainUserEntries
            // and then written through the persistence update there.
            updateDomainUserEntries(userName, "DELETE");
        }
        catch (DataAccessException ex) {
            logger.log(Level.WARNING, "Caught exception while deleting inactive user: "+userName, ex);//No I18N
            throw new SyMException(1001, ex.getMessage(), ex.fillInStackTrace());
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while deleting inactive user: "+userName, ex);//No I18N
        }

    }

    /**
     * Returns true as soon as one InactiveUser name, after variable substitution, equals userName
     * ignoring case. Otherwise it returns false, including when the table is empty.
     */
    public static boolean isInactiveUser(String userName) throws SyMException {

        boolean isInactive = false;
        try {

            DataObject usersDO = getInactiveUsers();
            Iterator users     = usersDO.getRows("InactiveUser");
            String userN=null;
            while(users.hasNext()) {
                Row uRow    = (Row)users.next();
                userN    = (String)uRow.get("USER_NAME");
                // Substitution happens before the compare, so a stored "%SERVER_HOST%\admin"
                // matches "SRV1\admin" on a server named SRV1.
                userN = replaceVariables(userN);
                if(userN.equalsIgnoreCase(userName)) {
                    isInactive = true;
                    break;
                }
            }
        }
        catch(DataAccessException ex) {
            // Failures inside getInactiveUsers already arrive as SyMException and pass through
            // unchanged; this catch only wraps errors from iterating the rows.
            throw new SyMException(1001, ex.getMessage(), ex.fillInStackTrace());
        }

        return isInactive;
    }


    /**
     * Inserts one ADInactiveUser row holding the first RESOURCE_ID found in dataObject's
     * ADResource table and the given policy type. Errors are only logged, so callers cannot tell
     * whether the insert happened.
     */
    private static void addInactiveUserDetails(DataObject dataObject, String policyType) {

        try {

                DataObject inactiveDO = SyMUtil.getPersistence().constructDataObject();

		Object resourceId = dataObject.getFirstValue("ADResource", "RESOURCE_ID");
                Row row           = new Row("ADInactiveUser");//No I18N
                row.set("RESOURCE_ID", resourceId);
                row.set("POLICY_TYPE", policyType);
                inactiveDO.addRow(row);
                SyMUtil.getPersistence().add(inactiveDO);

        }
        catch(DataAccessException e) {
            logger.log(Level.WARNING, "Exception while adding row to ADInactiveUser table by policy " + policyType, e);  //No I18N
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception while adding row to ADInactiveUser table by policy " + policyType, e);  //No I18N
        }

    }
	
	
    /**
     * Sets ADResource.IS_INACTIVE to isInactive on the rows matching crit. With a null crit the
     * update is not restricted to any rows, and failures are logged rather than thrown.
     */
    private static void updateADResources(boolean isInactive, Criteria crit) {

        logger.log(Level.FINEST, "updateADResources starts with arguments: "+isInactive+"\t"+crit); //No I18N

        UpdateQuery query = new UpdateQueryImpl("ADResource"); //No I18N
        if(crit != null) {
            query.setCriteria(crit);
        }
        // The flag is written to every row the criteria selects, whatever its current value.
        query.setUpdateColumn("IS_INACTIVE", new Boolean(isInactive)); //No I18N
        logger.log(Level.FINEST, "UpdateQuery:"+query);//No I18N
        try {
            SyMUtil.getPersistence().update(query);
        }
        catch(DataAccessException e) {
            logger.log(Level.WARNING, "Caught exception while updating ADResources with criteria: "+crit, e);//No I18N
        }
        catch(Exception e) {
            logger.log(Level.WARNING, "Caught exception while updating ADResources with criteria: "+crit, e);//No I18N
        }

    }

    
    /**
     * Looks up the ADResource row for a user name, restricted to TYPE 2. It returns null when the
     * lookup throws, because the exception is only logged.
     */
    private static DataObject getADUserDO(String userName) {

        DataObject resDO    = null;
        try {

            Column nameCol      = Column.getColumn("ADResource", "NAME");                                                //No I18N
            Criteria criteria = new Criteria(nameCol, userName, QueryConstants.EQUAL, false);

            Column typeCol  = Column.getColumn("ADResource", "TYPE");                                                    //No I18N
            // TYPE 2 is the same restriction used by updateDomainUserEntries and
            // getInactiveUserDetailsQuery.
            Criteria cri3   = new Criteria(typeCol, new Integer(2), QueryConstants.EQUAL);

            criteria        = criteria.and(cri3);

            resDO           = SyMUtil.getPersistence().get("ADResource", criteria);                                      //No I18N
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting getADUserDO ", ex);                                       //No I18N
        }

        return resDO;
    }

    /**
     * Turns every name in InactiveUser into a BY_USER row in ADInactiveUser and sets IS_INACTIVE
     * on those resources. dataObject holds the existing ADInactiveUser rows and is used only to
     * skip entries already present. All failures are logged, not thrown.
     */
    private static void populateInactiveUsersByEndUser(DataObject dataObject) {
        DataObject userDO    = null;
        DataObject endUserDO = null;
        List resIdList = new ArrayList();
	    try {
			logger.log(Level.FINEST,"dataObject for logontime & endUser policy..."+dataObject);  //No i18n	

			userDO =  SyMUtil.getPersistence().constructDataObject();

			DataObject usersDO  = getInactiveUsers();
            Iterator it = usersDO.getRows("InactiveUser");
			while(it.hasNext()) 
			{
                Row row = (Row)it.next();
                String userName    = (String)row.get("USER_NAME");
                userName = replaceVariables(userName);
				Criteria crit = new Criteria (Column.getColumn("ADResource","NAME"),userName,QueryConstants.EQUAL);
				DataObject resDO = SyMUtil.getPersistence().get("ADResource", crit);
				logger.log(Level.FINEST,"InactiveUser table DataObject :"+resDO);  //No i18n

                // Names with no ADResource row leave the table out of resDO, so they are skipped
                // here.
                if (resDO.containsTable("ADResource")) {
                    Object resourceId = resDO.getFirstValue("ADResource", "RESOURCE_ID");

                    Row adInactiveUserRow = new Row("ADInactiveUser");
                   
                    adInactiveUserRow.set("RESOURCE_ID", resourceId);
                    adInactiveUserRow.set("POLICY_TYPE", BY_USER);

                    // Only rows not already in dataObject are queued, which keeps a repeated run
                    // from inserting duplicates. Only the queued ids are later flagged inactive.
                    if (dataObject.findRow(adInactiveUserRow) == null) {
                        userDO.addRow(adInactiveUserRow);
                        resIdList.add(resourceId);
                    }
                }
                
			}
			logger.log(Level.FINEST,"Data Object to get update :"+userDO);  //No i18n
			logger.log(Level.FINEST,"resIdList :"+resIdList);  //No i18n
            // New rows are inserted in one add, and only then are the flags set; if the add
            // throws, the flag update is skipped along with it.
            SyMUtil.getPersistence().add(userDO);
            Object[] resIds = resIdList.toArray();
            if(resIds.length > 0) {
                // One IN criteria updates every new id in a single query; for example, ids [5, 9]
                // set IS_INACTIVE=true on exactly those two ADResource rows.
                Criteria crit = new Criteria(Column.getColumn("ADResource", "RESOURCE_ID"), resIds, QueryConstants.IN);
                updateADResources(true, crit);
            }
	    }
	    catch(DataAccessException e) {
		    logger.log(Level.WARNING, "Exception in populateInactiveUsersByEndUser ", e);   //No i18n
	    } catch (SyMException e) {
            logger.log(Level.WARNING, "Exception in populateInactiveUsersByEndUser ", e);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in populateInactiveUsersByEndUser ", e);
        }
    }

     /**
      * Rebuilds the BY_LOGON_TIME entries. It first deletes all of them, then, when the policy
      * parameter is on, adds one row for each threshold-matched resource not already present and
      * sets those resources inactive. It returns the DataObject of newly added rows, which is
      * empty when nothing was added.
      */
     private static DataObject populateInactiveUsersByLastLogon() {

        DataObject userDO = null;
        DataObject dataObject = null;

        try {
            userDO = SyMUtil.getPersistence().constructDataObject();
            Criteria crit = new Criteria (Column.getColumn("ADInactiveUser","POLICY_TYPE"), BY_LOGON_TIME, QueryConstants.EQUAL);
            // Deleting first means logon-time entries never carry over between runs; a user who
            // logged on again drops out after the next run.
            DataAccess.delete(crit);
            logger.log( Level.INFO,"The rows of table ADInactiveUser with logonTimePolicy deleted ..."); //No I18N
            crit = new Criteria (Column.getColumn("ADInactiveUser","POLICY_TYPE"), BY_USER, QueryConstants.EQUAL);
            // These BY_USER rows are the reference that findRow checks below.
            dataObject = SyMUtil.getPersistence().get("ADInactiveUser", crit); 
            logger.log(Level.FINEST,"dataObject for user policy..."+dataObject);  //No i18n

            
        } catch(DataAccessException e) {
            logger.log(Level.WARNING, "Exception while deleting rows matches the logontime policy :",e);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while deleting rows matches the logontime policy :",e);
        }  

       List resIdList = null;

        // new Boolean(String) is true only for "true" ignoring case; any other value, null
        // included, leaves resIdList null.
        Boolean enableInactiveUserPolicy = new Boolean(SyMUtil.getSyMParameter("ENABLE_INACTIVE_USER_POLICY"));  //No i18n
              if(enableInactiveUserPolicy)
               {
			try {
			
				//Get the resIdLIst from getInactiveUsersFromAD() based on threshold value.
				resIdList = getInactiveUsersFromAD();
			} catch (SyMException ex) {
                logger.log(Level.WARNING, "Caught exception while retrieving inactive users from AD.", ex);  //No I18N
            }
			logger.log( Level.FINEST,"resIdList got from AD :"+resIdList); //No I18N
            }
			
		// A null list, from the disabled policy, a zero day count or a failed AD lookup, means
		// this run only clears the old logon-time rows.
		if(resIdList != null)
		{
			logger.log( Level.FINEST,"Size of resId List :"+resIdList.size()); //No I18N
			try {
			for(int i=0; i < resIdList.size(); i++) {
				Row adInactiveUserRow = new Row("ADInactiveUser");  //No I18N
                Object resourceId = resIdList.get(i);
				adInactiveUserRow.set("RESOURCE_ID", resourceId); //No I18N
				adInactiveUserRow.set("POLICY_TYPE", BY_LOGON_TIME); //No I18N

                // A resource already in dataObject gets no new row and is taken out of resIdList,
                // so the later IS_INACTIVE update touches only the ids added here.
                if (dataObject.findRow(adInactiveUserRow) == null) {
                    userDO.addRow(adInactiveUserRow);
				    logger.log( Level.FINEST,"after adding adInactiveUserRow the dataObject is :"+userDO); //No I18N
                }
                else {
                    logger.log(Level.INFO, "Row with resourceId :"+resourceId+" already found in ADInactiveUser"); //No I18N
                    // resourceId is typed Object, so remove(Object) is chosen and removes the
                    // element by value, not by index; for [A, B, C] with B present, the list
                    // becomes [A, C] and i-- makes C, now at index 1, the next one checked.
                    resIdList.remove(resourceId);
                    // the next entry has shifted into the current index
                    i--;
                }
			}
            logger.log( Level.FINEST,"resIdList while populating by last logon criteria :"+resIdList); //No I18N
			SyMUtil.getPersistence().add(userDO);

            //update entries in ADResource table to inactive=true
            Object[] resIds = resIdList.toArray();
            if(resIds.length > 0) {
                Criteria crit = new Criteria(Column.getColumn("ADResource", "RESOURCE_ID"), resIds, QueryConstants.IN);
                updateADResources(true, crit);
            }
        } catch(DataAccessException e) {
			logger.log(Level.WARNING, "Exception occurred while populating the ADInactiveUser table ...",e);  //No I18N
		} catch (Exception e) {
            logger.log(Level.WARNING, "Exception occurred while populating the ADInactiveUser table ...",e);  //No I18N
    }
		} 
        // The returned DataObject holds only this run's new rows; if construction failed it is
        // null.
        return userDO;
    }

	/**
	 * Returns the ADResource ids of users whose last logon is older than noOfDaysToBeInactive
	 * days, or null when that parameter is 0. A missing or non-numeric parameter makes
	 * Integer.parseInt throw NumberFormatException out of this method.
	 */
	private static List getInactiveUsersFromAD() throws SyMException {

        List resIdList = null;
        int noOfDays = Integer.parseInt(SyMUtil.getSyMParameter("noOfDaysToBeInactive"));   //No I18N
        if(noOfDays != 0)
        {
            long time = System.currentTimeMillis();
            logger.log(Level.FINEST, "Todays Date :"+(new Date(time)));
		    // The trailing 1000L makes the last step long arithmetic; for 30 days, 30*24*60*60 =
		    // 2,592,000 seconds times 1000 gives 2,592,000,000 ms subtracted from now.
		    long timeBefore = noOfDays*24*60*60*1000L;
		    long resultTime = time - timeBefore;
		
            logger.log(Level.FINEST, "Date before "+noOfDays+" :"+(new Date(resultTime)));
		    logger.log( Level.FINEST,"resultTime :"+resultTime);  //No i18n
            // The cutoff is passed as epoch milliseconds; the call returns a list of lists, each
            // holding an ADResource Row as its first element.
            List adInactiveUserList = WinAccessProvider.getInstance().getInActiveUsers(resultTime);
		    logger.log(Level.FINEST,"Inactive User List got from AD"+adInactiveUserList);  //No i18n
            resIdList = new ArrayList();
		    for(int i = 0; i < adInactiveUserList.size(); i++)
		    {
			    List inactiveList = (List)adInactiveUserList.get(i);
			    // Only the GUID is taken from the returned row; the id is then looked up locally
			    // by GUID.
			    Row inactiveRow = (Row)inactiveList.get(0);
			    logger.log(Level.FINEST,"ADResource Row from List :"+inactiveRow);  //No i18n
                String guid = (String)inactiveRow.get("GUID"); //No I18N
                Criteria crit = new Criteria (Column.getColumn("ADResource","GUID"),guid,QueryConstants.EQUAL);
                try {
				    DataObject userDO = SyMUtil.getPersistence().get("ADResource", crit);  //No I18N
				    Object resourceId = null;
                    // With no matching ADResource row the id stays null and is still appended; a
                    // lookup failure is logged and that entry is left out.
                    if(userDO.containsTable("ADResource"))
                    {
                    	resourceId = userDO.getFirstValue("ADResource", "RESOURCE_ID");
                	} else if(!userDO.containsTable("ADResource")) {
				    	    
                    }
			    	logger.log(Level.FINEST,"resourceId :"+resourceId);  //No i18n
                resIdList.add(resourceId);
			    } catch(DataAccessException e) {
			    	logger.log(Level.WARNING, "Exception while getting resourceId from ADResource :",e);  //No I18N
		        } catch (Exception e) {
                    logger.log(Level.WARNING, "Exception while getting resourceId from ADResource :",e);  //No I18N
            }
		    }
            logger.log( Level.FINEST,"resIdList :"+resIdList); //No I18N
        }

		return resIdList;
    } 

    /**
     * Replaces %SERVER_HOST% with the server name from WinAccessProvider and returns every other
     * name unchanged.
     */
    private static String replaceVariables(String userName) throws SyMException {
         //replace possible variable names with their values.
        String hostVar  = "%SERVER_HOST%";
        // The presence check is done on the upper-cased name, while replaceAll below is
        // case-sensitive and uses the pattern as a regular expression.
        if(userName.toUpperCase().indexOf(hostVar)!=-1) {
            String hostName = WinAccessProvider.getWinAccessAPI().getServerName();
            userName = userName.replaceAll(hostVar,hostName);
        }
        return userName;
    }

    /**
     * Sets IS_INACTIVE on every ADResource row of TYPE 2 whose name matches userName after
     * variable substitution. "ADD" sets true; "DELETE" or any other action sets false. Failures
     * are logged, not thrown, so a caller's earlier deletion stays in effect.
     */
    private static void updateDomainUserEntries(String userName, String action) throws SyMException {

        try {
             // to update the rows of other domain users for the inactive users entries...
             
            userName = replaceVariables(userName);
            String resTableName = "ADResource"; //No I18N
            Column nameCol      = Column.getColumn(resTableName, "NAME");
            Criteria cri1       = new Criteria(nameCol, userName, QueryConstants.EQUAL, false);
            Column typeCol      = Column.getColumn(resTableName, "TYPE");
            Criteria cri2       = new Criteria(typeCol, new Integer(2), QueryConstants.EQUAL); //No I18N

            cri1                = cri1.and(cri2);

            DataObject resDO    = SyMUtil.getPersistence().get(resTableName, cri1);

            if(!resDO.isEmpty()) {

                logger.log(Level.FINEST, "Domain users which are going to be inactive: "+resDO); //No I18N
                Boolean inactive    = new Boolean(false);
                // inactive starts false, so an unrecognised action behaves like "DELETE".
                if(action.equalsIgnoreCase("ADD")) { //No I18N
                    inactive = new Boolean(true);
                }
                else if(action.equalsIgnoreCase("DELETE")) { //No I18N
                    inactive    = new Boolean(false);
                }
                Iterator rows       = resDO.getRows(resTableName);
                while(rows.hasNext()) {

                    Row row         = (Row)rows.next();
                    row.set("IS_INACTIVE", inactive);
                    // updateRow marks each changed row in resDO, and the single persistence update
                    // below then writes all of them in one call.
                    resDO.updateRow(row);
                }
                resDO = SyMUtil.getPersistence().update(resDO);
                logger.log(Level.FINEST, "After updating domain resources for inactive users: "+resDO); //No I18N
            }
        }
        catch(DataAccessException ex) {
            logger.log(Level.WARNING, "Caught exception while updating domain resources for inactive user: "+userName, ex); //No I18N
        }
        catch(Exception ex) {
            logger.log(Level.WARNING, "Caught exception while updating domain resources for inactive user: "+userName, ex); //No I18N
        }

    }

    /**
     * Stamps addedOn onto InactiveUser rows whose ADDED_ON is 0 and leaves rows that already have
     * a time alone. Any failure is wrapped into SyMException 1001.
     */
    public static void updateInactiveUsersWithAddedTime(long addedOn) throws SyMException {

        try {
            // sets the added time on rows that do not have one yet
            String tableName    = "InactiveUser"; //No I18N
            DataObject resultDO = SyMUtil.getPersistence().get(tableName, (Criteria) null);
            if(!resultDO.isEmpty()) {

                Iterator rows       = resultDO.getRows(tableName);
                while(rows.hasNext()) {

                    Row row         = (Row)rows.next();
                    Long currTime   = (Long)row.get("ADDED_ON"); //No I18N
                    // For example, rows with ADDED_ON 0 and 5000 and addedOn 9000 end up as 9000
                    // and 5000.
                    if(currTime.longValue() == 0) { //No I18N
                        row.set("ADDED_ON", new Long(addedOn)); //No I18N
                        resultDO.updateRow(row);
                    }
                }
                // One update writes every changed row; an empty table only logs a warning and
                // writes nothing.
                resultDO = SyMUtil.getPersistence().update(resultDO);
            }
            else {
                logger.log(Level.WARNING, "No Inactive User entry found DB to update the added time."); //No I18N
            }
        }
        catch(DataAccessException ex) {
            logger.log(Level.WARNING, "Caught exception while updating inactive users with added time.", ex); //No I18N
            throw new SyMException(1001, ex);
        }
        catch(Exception ex) {
            logger.log(Level.WARNING, "Caught exception while updating inactive users with added time.", ex); //No I18N
            throw new SyMException(1001, ex);
        }

    }

    /**
     * Builds, but does not run, a query for inactive user resources, optionally limited to one
     * domain. Each result row carries id, name, creation time, last logon and policy type.
     */
    public static SelectQuery getInactiveUserDetailsQuery(String domainName) throws SyMException {

        SelectQuery query   = null;

        String baseTableName    = "ADResource"; //No I18N

        query = new SelectQueryImpl((Table.getTable(baseTableName)));
        // The left join keeps ADResource rows that lack ADUser data, but the inner join below then
        // drops any row without a matching ADInactiveUser entry; a missing ADUser row leaves a
        // null RESOURCE_ID that cannot match.
        query.addJoin(new Join(baseTableName, "ADUser", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.LEFT_JOIN));

        query.addJoin(new Join("ADUser", "ADInactiveUser", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN)); //No i18n

        query.addSelectColumn(Column.getColumn("ADResource", "RESOURCE_ID"));
        query.addSelectColumn(Column.getColumn("ADResource", "NAME"));
        query.addSelectColumn(Column.getColumn("ADResource", "CREATION_TIME"));
        query.addSelectColumn(Column.getColumn("ADUser", "LAST_LOGON"));
	query.addSelectColumn(Column.getColumn("ADInactiveUser", "POLICY_TYPE"));

        Criteria criteria   = null;
        // A null domainName leaves out the domain filter, so users from every domain are returned.
        if(domainName != null) {
            Column dnameCol     = Column.getColumn(baseTableName, "DOMAIN_NAME"); //No I18N
            criteria            = new Criteria(dnameCol, domainName, QueryConstants.EQUAL);
        }
        Column typeCol      = Column.getColumn(baseTableName, "TYPE"); //No I18N
        Criteria typeCri    = new Criteria(typeCol, new Integer(2), QueryConstants.EQUAL);

        if(criteria != null) {
            criteria        = criteria.and(typeCri);
        }
        else {
            criteria        = typeCri;
        }

        Column inactiveCol  = Column.getColumn(baseTableName, "IS_INACTIVE"); //No i18n
        Criteria inactiveCri    = new Criteria(inactiveCol, new Boolean(true), QueryConstants.EQUAL);
        // Final filter is DOMAIN_NAME (when given) AND TYPE = 2 AND IS_INACTIVE = true, so an
        // entry whose flag is false is excluded even if it exists in ADInactiveUser.
        criteria            = criteria.and(inactiveCri);

        query.setCriteria(criteria);

        return query;
    }
    
    public static void updateUserDetails(DataObject userDO, Boolean isInactive) throws SyMException
    {
        try {

            if(userDO.isEmpty())
                logger.log(Level.WARNING, "Can't update AD User data in DB. Insufficient data: "+userDO);
        }
        catch(Exception ex2) {
            logger.log(Level.WARNING,"Caught exception while updating AD user details in DB.", ex2);
            throw new SyMException(1002, ex2);
        }
    }

    /**
     * Writes isInactive into the IS_INACTIVE column of the resource's "Resource" row, but only
     * when the stored value is non-null and different. No row or a null value leaves the database
     * untouched.
     */
    public static void checkAndChangeInactiveUserState(Long resourceId, boolean isInactive) throws SyMException {
        try {
            DataObject resultDO = ResourceDataProvider.getResourceDetails(resourceId);
            if(!resultDO.isEmpty()) {
                Row row             = resultDO.getRow("Resource"); //No I18N
                Boolean isInactiveVal    = (Boolean)row.get("IS_INACTIVE"); //No I18N
                // For example, stored true and requested false triggers an update; stored true and
                // requested true, or a stored null, skips the write.
                if(isInactiveVal != null && isInactiveVal.booleanValue() != isInactive) {
                    row.set("IS_INACTIVE", new Boolean(isInactive)); //No I18N
                    resultDO.updateRow(row);
                    logger.log(Level.INFO, "Changing inactive user state for resource id: "+resourceId+" with given state: "+isInactive); //No I18N
                    resultDO = SyMUtil.getPersistence().update(resultDO);
                }
            }
        }
        catch(DataAccessException ex) {
            logger.log(Level.WARNING, "Caught exception while updating inactive state for resource id: "+resourceId+" with boolean: "+isInactive, ex); //No I18N
            throw new SyMException(1001, ex);
        }
        catch (Exception ex2) {
            logger.log(Level.WARNING, "Caught exception while updating inactive state for resource id: "+resourceId+" with boolean: "+isInactive, ex2); //No I18N
            throw new SyMException(1001, ex2);
        }

    }

    /**
     * Runs inactiveUserCount three times: "Total" counts all entries, and the BY_USER and
     * BY_LOGON_TIME keys count each policy. Each count runs as its own query, so the values may
     * not add up if the table changes in between.
     */
    public static Hashtable getInactiveUserCount() throws SyMException {

        Hashtable userCount = new Hashtable(); // No I18N
        userCount.put("Total", new Integer(inactiveUserCount(null))); //No I18N
	    userCount.put(BY_USER, new Integer(inactiveUserCount(BY_USER))); //No I18N
	    userCount.put(BY_LOGON_TIME, new Integer(inactiveUserCount(BY_LOGON_TIME))); //No I18N
        return userCount;

    }

    /**
     * Counts ADInactiveUser rows, for one policy type or for all when policyType is null. It
     * returns 0 when the query yields no value.
     */
    public static int inactiveUserCount(String policyType) throws SyMException {

        int recordCount         = 0;

        String baseTblName      = "ADInactiveUser"; //No I18N
        Table baseTable         = Table.getTable(baseTblName);
        SelectQuery query       = new SelectQueryImpl(baseTable);
            if(policyType != null) {
                Column policyCol    = Column.getColumn("ADInactiveUser", "POLICY_TYPE"); //No I18N
                Criteria criteria   = new Criteria(policyCol, policyType, QueryConstants.EQUAL);
                query.setCriteria(criteria);
            }

        Column selCol   = new Column("ADInactiveUser", "RESOURCE_ID"); //No I18N
        // Selecting COUNT(RESOURCE_ID) makes the result a single row with a single column, read at
        // index 1 below.
        selCol          = selCol.count();
        query.addSelectColumn(selCol);

	RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        try {
            conn                    = relapi.getConnection();
            DataSet ds          = relapi.executeQuery(query, conn);
            // The loop keeps the last non-null count; for a plain COUNT that is the one row
            // returned.
            while(ds.next()) {
            Object value = ds.getValue(1);
            if(value != null) {
                recordCount = ((Integer)value).intValue();
            }
        }
            ds.close();
        } catch (QueryConstructionException ex) {
            logger.log(Level.SEVERE, "Caught exception while retrieving inactive users count for policy type: "+policyType, ex); //No I18N
            throw new SyMException(1001, "Exception occured while getting inactive users count", ex); //No I18N
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "Caught exception while retrieving inactive users count for policy type: "+policyType, ex); //No I18N
            throw new SyMException(1001, "Exception occured while getting inactive users count", ex); //No I18N
    } finally {
            // The connection is closed on every path; a failure while closing is itself reported
            // as SyMException 1001.
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                throw new SyMException(1001, "Exception occured while getting inactive users count", ex);  //No I18N
            }
        }
        return recordCount;
    }
}
