/*
 * Reads inventory details for one component of one computer: a service, a system user, a group
 * with its members, or a share with its permissions. Each public method first asks
 * InvComputerDetailsService whether the computer has been scanned. If it has not, the method
 * returns that helper's common computer properties instead of querying. Otherwise it queries by
 * COMPUTER_ID and COMPONENT_ID, copies the row's columns into a Hashtable under display keys, and
 * returns it. A DataAccessException is logged and the map built so far is returned, possibly
 * empty.
 */
package com.me.dc.inventory.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.logger.SyMLogger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class InvComputerSystemDetailsService {
	 /**
	  * Supplies the isComputerScanned gate and the getCommonComputerProps fallback that all four
	  * public methods use before touching their own tables.
	  */
	 InvComputerDetailsService computerDetailsService = new InvComputerDetailsService();
	 Logger logger = Logger.getLogger(InvComputerSystemDetailsService.class.getName());
	 /**
	  * Passed to SyMLogger.error together with the method name, so log lines identify both the
	  * class and the method.
	  */
	 String sourceClass = InvComputerSystemDetailsService.class.getName();
	    /**
	     * Looks up one InvServices row matching both IDs and maps nine of its columns. It returns
	     * an empty Hashtable when nothing matches.
	     */
	    public Hashtable getServicesDetails(Long resourceID , Long serviceID){
	        // For an unscanned computer the result carries the common computer properties rather
	        // than service keys, so an empty map alone does not tell a caller which case occurred.
	        if(!computerDetailsService.isComputerScanned(resourceID)){
	            return computerDetailsService.getCommonComputerProps(resourceID);
	        }
	        Hashtable serviceDetail = new Hashtable();
	        try{
	            SelectQuery query = new SelectQueryImpl(Table.getTable("InvServices"));
	            // A null table with "*" selects every column of the queried table.
	            query.addSelectColumn(Column.getColumn(null, "*"));
	            Criteria criteria = new Criteria(Column.getColumn("InvServices","COMPUTER_ID"),resourceID,QueryConstants.EQUAL);
	            criteria = criteria.and(new Criteria(Column.getColumn("InvServices", "COMPONENT_ID"), serviceID, QueryConstants.EQUAL));
	            query.setCriteria(criteria);
	            DataObject dobj = SyMUtil.getPersistence().get(query);
	            // With no match the map stays empty. Because Hashtable.put throws
	            // NullPointerException on a null value and only DataAccessException is caught,
	            // each copied column must hold a value.
	            if(!dobj.isEmpty()){
	                // Only one row is read from the result, even if more than one matched.
	                Row serRow = dobj.getRow("InvServices");
	                serviceDetail.put("serviceComponentID", serRow.get("COMPONENT_ID"));
	                serviceDetail.put("serviceDisplayName", serRow.get("DISPLAY_NAME"));
	                serviceDetail.put("serviceDescription", serRow.get("DESCRIPTION"));
	                serviceDetail.put("serviceName", serRow.get("NAME"));
	                serviceDetail.put("servicePath", serRow.get("PATH_NAME"));
	                serviceDetail.put("serviceType", serRow.get("SERVICE_TYPE"));
	                serviceDetail.put("serviceStartMode", serRow.get("START_MODE"));
	                serviceDetail.put("logonName", serRow.get("LOGON_NAME"));
	                serviceDetail.put("serviceState", serRow.get("STATE"));
	            }
	        }catch(DataAccessException e){
	            SyMLogger.error(logger, sourceClass, "getServicesDetails", "Exception occurred while getting service Information for the resource "+resourceID, e);
	        }
	        return serviceDetail;
	    }
	    
	    /**
	     * Same pattern as getServicesDetails against InvSystemUsers, with boolean flags and status
	     * rewritten into display text.
	     */
	    public Hashtable getUserDetails(Long resourceID ,Long userID){
	        if(!computerDetailsService.isComputerScanned(resourceID)){
	            return computerDetailsService.getCommonComputerProps(resourceID);
	        }
	        Hashtable userDetails = new Hashtable();
	        try{
	            SelectQuery query = new SelectQueryImpl(Table.getTable("InvSystemUsers"));
	            query.addSelectColumn(Column.getColumn(null, "*"));
	            Criteria criteria = new Criteria(Column.getColumn("InvSystemUsers","COMPUTER_ID"),resourceID,QueryConstants.EQUAL);
	            criteria = criteria.and(new Criteria(Column.getColumn("InvSystemUsers", "COMPONENT_ID"), userID, QueryConstants.EQUAL));
	            query.setCriteria(criteria);
	            DataObject dobj = SyMUtil.getPersistence().get(query);
	            if(!dobj.isEmpty()){
	                Row userRow = dobj.getRow("InvSystemUsers");
	                userDetails.put("userComponentID", userRow.get("COMPONENT_ID"));
	                userDetails.put("accountType", userRow.get("ACCOUNT_TYPE"));
	                userDetails.put("userFullNameWithDomain", userRow.get("CAPTION"));
	                userDetails.put("description", userRow.get("DESCRIPTION"));
	                // The column is unboxed from Boolean, so true becomes "Yes" and false becomes
	                // "No". A null value would throw NullPointerException at the unboxing.
	                userDetails.put("isDisabled",(Boolean)userRow.get("IS_DISABLED")?"Yes":"No");
	                userDetails.put("userDomain", userRow.get("DOMAIN"));
	                userDetails.put("userFullName", userRow.get("FULL_NAME"));
	                userDetails.put("isLocalAccount",(Boolean)userRow.get("IS_LOCAL_ACCOUNT")?"Yes":"No");
	                userDetails.put("isLockedOut",(Boolean)userRow.get("IS_LOCKOUT")?"Yes":"No");
	                userDetails.put("userName", userRow.get("NAME"));
	                userDetails.put("isPasswordChangeable",(Boolean)userRow.get("IS_PASSWORD_CHANGEABLE")?"Yes":"No");
	                userDetails.put("passwordExpires",(Boolean)userRow.get("PASSWORD_EXPIRES")?"Yes":"No");
	                userDetails.put("isPasswordRequired",(Boolean)userRow.get("IS_PASSWORD_REQUIRED")?"Yes":"No");
	                userDetails.put("userSID", userRow.get("SID"));
	                userDetails.put("userSidType", userRow.get("SID_TYPE"));
	                // Status is compared case-insensitively: "OK" becomes "Active" and "degraded"
	                // becomes "Disabled". Any other value, such as "Error", is stored unchanged as
	                // the raw column object.
	                userDetails.put("userStatus", userRow.get("STATUS").toString().equalsIgnoreCase("ok")?"Active":userRow.get("STATUS").toString().equalsIgnoreCase("Degraded")?"Disabled":userRow.get("STATUS"));
	            }
	        }catch(DataAccessException e){
	            SyMLogger.error(logger, sourceClass, "getUserDetails", "Exception occurred while getting User Information for the resource "+resourceID, e);
	        }
	        return userDetails;
	    }
	    
	    
	    /**
	     * Runs three queries in turn: the group row for this computer, then its member IDs from
	     * InvGroupMembers, then those users' InvSystemUsers rows. The result has keys "groupInfo"
	     * and "groupMembersDetails" only when the group row exists; otherwise it is empty.
	     */
	    public Hashtable getGroupDetails(Long resourceID, Long groupID){
	        if(!computerDetailsService.isComputerScanned(resourceID)){
	            return computerDetailsService.getCommonComputerProps(resourceID);
	        }
	        Hashtable groupDetails = new Hashtable();
	        try{
	            SelectQuery query = new SelectQueryImpl(Table.getTable("InvGroups"));
	            query.addSelectColumn(Column.getColumn(null, "*"));
	            Criteria criteria = new Criteria(Column.getColumn("InvGroups","COMPUTER_ID"),resourceID,QueryConstants.EQUAL);
	            criteria = criteria.and(new Criteria(Column.getColumn("InvGroups", "COMPONENT_ID"), groupID, QueryConstants.EQUAL));
	            query.setCriteria(criteria);
	            DataObject dobj = SyMUtil.getPersistence().get(query);
	            if(!dobj.isEmpty()){
	                // Group fields go into a nested map so that the top-level result can hold the
	                // member list beside them.
	                Hashtable groupInfo = new Hashtable();
	                Row groupRow = dobj.getRow("InvGroups");
	                groupInfo.put("groupComponentID", groupRow.get("COMPONENT_ID"));
	                groupInfo.put("groupDescription", groupRow.get("DESCRIPTION"));
	                groupInfo.put("groupName", groupRow.get("NAME"));
	                groupInfo.put("groupDomain", groupRow.get("DOMAIN_NAME"));
	                groupInfo.put("isLocalGroup", (Boolean)groupRow.get("IS_LOCAL_GROUP")?"Yes":"No");
	                groupInfo.put("groupSID", groupRow.get("SID"));
	                groupInfo.put("groupStatus", groupRow.get("STATUS").toString().equalsIgnoreCase("ok")?"Active":groupRow.get("STATUS").toString().equalsIgnoreCase("Degraded")?"Disabled":groupRow.get("STATUS"));
	                
	                List userComponentIDs = new ArrayList();
	                SelectQuery selquery = new SelectQueryImpl(Table.getTable("InvGroupMembers"));
	                // Members are selected by the group's COMPONENT_ID taken from the fetched row,
	                // not by the groupID argument, though the criteria make the two equal.
	                selquery.setCriteria(new Criteria(Column.getColumn("InvGroupMembers","GROUP_COMPONENT_ID") ,groupRow.get("COMPONENT_ID"),QueryConstants.EQUAL));
	                selquery.addSelectColumn(new Column(null,"*"));
	                // This and the user query below go through DataAccess.get directly, while the
	                // first query used SyMUtil.getPersistence().
	                DataObject groupMmbersObj = DataAccess.get(selquery);
	                if(!groupMmbersObj.isEmpty()){
	                    Iterator<Row> iterator = groupMmbersObj.getRows("InvGroupMembers");
	                    while(iterator.hasNext()){
	                        Row groupMemberRow = iterator.next();
	                        // The cast requires USER_COMPONENT_ID to be a Long. With no member
	                        // rows the list stays empty and is still used in the IN query below.
	                        userComponentIDs.add((Long)groupMemberRow.get("USER_COMPONENT_ID"));
	                    }
	                }
	                
	                query = new SelectQueryImpl(Table.getTable("InvSystemUsers"));
	                query.addSelectColumn(Column.getColumn(null, "*"));
	                // IN matches users by COMPONENT_ID alone, without a COMPUTER_ID condition, so
	                // every InvSystemUsers row carrying one of these IDs is returned.
	                criteria = new Criteria(Column.getColumn("InvSystemUsers", "COMPONENT_ID") , userComponentIDs.toArray(),QueryConstants.IN);
	                query.setCriteria(criteria);
	                dobj = DataAccess.get(query);
	                List groupMembers = new ArrayList();
	                if(!dobj.isEmpty()){
	                    Iterator<Row> iterator = dobj.getRows("InvSystemUsers");
	                    while(iterator.hasNext()){
	                        // Builds one map per member with the same keys and Yes/No and status
	                        // conversions as getUserDetails.
	                        Hashtable userInfo = new Hashtable();
	                        Row userRow = iterator.next();
	                        userInfo.put("userComponentID", userRow.get("COMPONENT_ID"));
	                        userInfo.put("accountType", userRow.get("ACCOUNT_TYPE"));
	                        userInfo.put("userFullNameWithDomain", userRow.get("CAPTION"));
	                        userInfo.put("description", userRow.get("DESCRIPTION"));
	                        userInfo.put("isDisabled",(Boolean)userRow.get("IS_DISABLED")?"Yes":"No");
	                        userInfo.put("userDomain", userRow.get("DOMAIN"));
	                        userInfo.put("userFullName", userRow.get("FULL_NAME"));
	                        userInfo.put("isLocalAccount",(Boolean)userRow.get("IS_LOCAL_ACCOUNT")?"Yes":"No");
	                        userInfo.put("isLockedOut",(Boolean)userRow.get("IS_LOCKOUT")?"Yes":"No");
	                        userInfo.put("userName", userRow.get("NAME"));
	                        userInfo.put("isPasswordChangeable",(Boolean)userRow.get("IS_PASSWORD_CHANGEABLE")?"Yes":"No");
	                        userInfo.put("passwordExpires",(Boolean)userRow.get("PASSWORD_EXPIRES")?"Yes":"No");
	                        userInfo.put("isPasswordRequired",(Boolean)userRow.get("IS_PASSWORD_REQUIRED")?"Yes":"No");
	                        userInfo.put("userSID", userRow.get("SID"));
	                        userInfo.put("userSidType", userRow.get("SID_TYPE"));
	                        // The same status mapping applies here, for example "ok" becomes
	                        // "Active".
	                        userInfo.put("userStatus", userRow.get("STATUS").toString().equalsIgnoreCase("ok")?"Active":userRow.get("STATUS").toString().equalsIgnoreCase("Degraded")?"Disabled":userRow.get("STATUS"));
	                        groupMembers.add(userInfo);
	                    }
	                }
	                // Both entries are added only after all three queries succeed. A
	                // DataAccessException from a later query therefore leaves groupDetails empty,
	                // even though groupInfo was already filled.
	                groupDetails.put("groupInfo", groupInfo);
	                groupDetails.put("groupMembersDetails", groupMembers);
	                
	            }
	        }catch(DataAccessException e){
	            SyMLogger.error(logger, sourceClass, "getGroupDetails", "Exception occurred while getting Group Information for the resource "+resourceID, e);
	        }
	        return groupDetails;
	    }
	    
	    
	    
	    /**
	     * Returns the share's name, path and user limit, plus one map per permission entry, under
	     * the keys "shareDetails" and "sharedPermissionsDetails".
	     */
	    public Hashtable getShareDetails(Long resourceID, Long shareID){
	        if(!computerDetailsService.isComputerScanned(resourceID)){
	            return computerDetailsService.getCommonComputerProps(resourceID);
	        }
	        Hashtable shareDetails = new Hashtable();
	        try{
	            SelectQuery query = new SelectQueryImpl(Table.getTable("InvShares"));
	            // The inner join on COMPONENT_ID drops a share that has no InvSharePermissions
	            // rows. Such a share yields an empty result just like a missing one.
	            query.addJoin(new Join("InvShares","InvSharePermissions",new String[] {"COMPONENT_ID"},new String[] {"COMPONENT_ID"},Join.INNER_JOIN));
	            query.addSelectColumn(Column.getColumn(null, "*"));
	            Criteria criteria = new Criteria(Column.getColumn("InvShares","COMPUTER_ID"),resourceID,QueryConstants.EQUAL);
	            criteria = criteria.and(new Criteria(Column.getColumn("InvShares", "COMPONENT_ID"), shareID, QueryConstants.EQUAL));
	            query.setCriteria(criteria);
	            DataObject dobj = SyMUtil.getPersistence().get(query);
	                if(!dobj.isEmpty()){
	                   // Permission rows are read from the joined result. Three permission rows
	                   // give a list of three maps.
	                   Iterator<Row> shareIter = dobj.getRows("InvSharePermissions");
	                   List sharePermissions = new ArrayList();
	                   while(shareIter.hasNext()){
	                       Row sharePerRow = shareIter.next();
	                       Hashtable shareHash = new Hashtable();
	                       shareHash.put("sharedUserName", sharePerRow.get("SHARE_USER_NAME"));
	                       // READ, WRITE and FULL_CONTROL are passed through as stored, unlike the
	                       // Yes/No conversion used for user and group flags.
	                       shareHash.put("hasReadAccess", sharePerRow.get("READ"));
	                       shareHash.put("hasWriteAccess", sharePerRow.get("WRITE"));
	                       shareHash.put("hasFullControl", sharePerRow.get("FULL_CONTROL"));
	                       sharePermissions.add(shareHash);
	                   }
	                   Hashtable shareInfo = new Hashtable();
	                   // The share row is read once after the permission loop. Since the criteria
	                   // fix one COMPONENT_ID, the joined rows all refer to that one share.
	                   Row shareRow = dobj.getRow("InvShares");
	                   shareInfo.put("shareName", shareRow.get("NAME"));
	                   shareInfo.put("sharePath", shareRow.get("PATH"));
	                   shareInfo.put("maxAllowed", shareRow.get("USER_LIMIT"));
	                   shareDetails.put("shareDetails", shareInfo);
	                   shareDetails.put("sharedPermissionsDetails", sharePermissions);
	                }
	        }catch(DataAccessException e){
	            SyMLogger.error(logger, sourceClass, "getShareDetails", "Exception occurred while getting Shared Detail Information for the resource "+resourceID, e);
	        }
	        return shareDetails;
	    }

}
