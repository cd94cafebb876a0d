/*
 * Classifies a chatbot answer into an action type, a module, a query operation and a target, and
 * turns a target into computer resource ids. Each lookup scans values() and falls back to a
 * default (UNKNOWN, or SUMMARY for operations) instead of throwing. Module.checkUserInRole joins a
 * module's name with an action type's role suffix into one role string. Target reads the answer's
 * "target" object. For domain, custom group and branch office targets it queries the member
 * computers, then keeps only those the technician manages. ALL_COMPUTERS returns the managed list
 * directly.
 */
package com.me.dconpremise.server.ai.chatbot.web.common;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ModelMaintainer {

    private static Logger logger = Logger.getLogger("ChatBotClientLogger");

    /**
     * 
     * List of Action Types
     *
     */
    public enum ActionType {

        /**
         * The second argument is the role suffix that checkUserInRole appends, so QUERY
         * contributes "Read" and ACTION "Write".
         */
        QUERY("api_query", "Read"), ACTION("action", "Write"), UNKNOWN("", "");

        private final String value;
        private final String dcRoleName;//eg "Read/Write"

        ActionType(String type, String role) {
            value = type;
            dcRoleName = role;
        }

        /**
         * Exact, case-sensitive match on the answer's type string. Null or unmatched text returns
         * UNKNOWN, and so does "", which equals UNKNOWN's own value.
         */
        public static ActionType getActionType(String value) {
            ActionType finalActionType = ActionType.UNKNOWN;

            for (ActionType type : ActionType.values()) {
                if (type.value.equals(value)) {
                    finalActionType = type;
                }
            }
            return finalActionType;
        }

    }

    /**
     * 
     * List of Modules
     *
     */

    public enum Module {

        INV("Inventory", "Inventory"), 
        PATCH("Patch", "PatchMgmt"), 
        TOOLS("Tools", "Tools"), 
        REMOTE_CONTROL("Remote Control", "Tool_RDS"), 
        UNKNOWN("unknown", "unknown");

        public final String value;
        /**
         * Name used as the role prefix in checkUserInRole; it can differ from the user-facing
         * value, as with "Patch" and "PatchMgmt".
         */
        public final String dcModuleName;//Inventory/PatchMgmt/...

        Module(String type, String dcName) {
            value = type;
            dcModuleName = dcName;
        }

        /**
         * Case-insensitive match, so "patch" and "PATCH" both give PATCH. Null or unmatched text
         * gives UNKNOWN, because equalsIgnoreCase(null) is false.
         */
        public static Module getModule(String value) {
            Module finalModule = Module.UNKNOWN;

            for (Module type : Module.values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    finalModule = type;
                }
            }
            return finalModule;
        }
        
        public static boolean checkUserInRole(long userId,ActionType actionType,Module module){
        	// Builds the role from both enums; for example PATCH with QUERY checks
        	// "PatchMgmt_Read", and TOOLS with ACTION checks "Tools_Write".
        	String roleToCheck =  module.dcModuleName+"_"+actionType.dcRoleName;
            if(DMUserHandler.isUserInRole(userId, roleToCheck))
            {
                return true;
            }
            return false;
        }
    
        
    }

    /**
     * 
     * List of Query Operations
     *
     */
    public enum QueryOperation {

        COUNT("Show Count"), LIST("Show List"), SUMMARY("Show Summary");

        public final String value;

        QueryOperation(String type) {
            value = type;
        }

        public static QueryOperation getQueryOperation(String value) {

            // Defaults to SUMMARY, so unrecognised or null text is treated as a summary request;
            // "show count" still matches COUNT because the comparison ignores case.
            QueryOperation finalQueryOperation = QueryOperation.SUMMARY;

            for (QueryOperation type : QueryOperation.values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    finalQueryOperation = type;
                }
            }
            return finalQueryOperation;
        }

    }

    /**
     * -- Computer Specific
     * 
     *   list of Targets
     *
     */
    public enum Target {

        // Domain
        DOMAIN("domains"), 
        // Custom Groups
        CG("custom_groups"), 
        // Branch office
        RO("branch_offices"), 
        // Computer name
        COMPUTER("computer_name"), 
        // Showing for all computers
        ALL_COMPUTERS("all_computers"), 
        // unknown one
        UNKNOWN("");

        public final String value;

        Target(String type) {
            value = type;
        }

        /**
         * Reads target.type and matches it exactly. A missing "target" object or "type" key is
         * logged and yields UNKNOWN.
         */
        public static Target getTarget(JSONObject jsonObject) {
        	
            Target finalTarget = Target.UNKNOWN;
            try {
        	JSONObject targetJSON = jsonObject.getJSONObject("target");
        	String givenTarget = targetJSON.getString("type");
            for (Target type : Target.values()) {

                if (type.value.equals(givenTarget)) {
                    finalTarget = type;
                }
            }
            }
            catch(Exception e)
            {
                logger.log(Level.SEVERE, "Exception while getting target", e);
            }	
            return finalTarget;
        }
        
        
        /**
         * 
         * @param jsonObject answer holding the "target" object
         * @param supportedTargets targets accepted by the caller
         * @return whether the given target type is one of the supported targets
         */
        public static boolean isSupportedTarget(JSONObject jsonObject, Target... supportedTargets) {
        	// For example target.type "custom_groups" checked against (DOMAIN, CG) returns true.
        	// With no supported targets passed, or with the JSON keys missing, it returns false.
        	try {
				JSONObject targetJSON = jsonObject.getJSONObject("target");
				String givenTarget = targetJSON.getString("type");

				for (Target target : supportedTargets) {
					if (target.value.equals(givenTarget)) {
						return true;
					}
				}

				return false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

        /**
         * Returns target.value as text, or an empty string when the object or key is missing.
         */
        public static String getTargetName(JSONObject jsonObject) {
        	try {
				JSONObject targetObject = jsonObject.getJSONObject("target");
				String targetName = targetObject.getString("value");
				return targetName;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}


        /**
         * Resolves target.value to a resource id through ChatBotCommonUtil; any failure is logged
         * and gives null.
         */
        public static Long getResIdForResName(JSONObject jsonObject) {
            try {
                JSONObject otargetJSON = jsonObject.getJSONObject("target");
                String givenTarget = otargetJSON.getString("value");
                Long resId = ChatBotCommonUtil.getInstance().getResIdForResName(givenTarget);
                return resId;
            } catch(Exception e) {
                logger.log(Level.SEVERE, "Caught Exception while getResIdForResName", e);
            }
            return null;
        }
        
        
        /**
         * 
         * @param answer
         * @param userId
         * @param customerId
         * @return
         */
        public List getResourceIds(JSONObject answer,Long userId,Long customerId) {
	        // Dispatches on this constant. Each group case wraps the single target name in a list
	        // because the query helpers filter with IN over a list. COMPUTER and UNKNOWN match no
	        // case, so they return an empty list, as does any exception.
	        try {
	            switch(this) {
	            	
		            case DOMAIN:
		            	List<String> names1 = new ArrayList();
		            	names1.add(Target.getTargetName(answer));
		                return filterByScope(getComputersForDomain(names1), userId, customerId);
		                
		            case CG:
		            	List<String> names2 = new ArrayList();
		            	names2.add(Target.getTargetName(answer));
		                return filterByScope(getComputersForCG(names2), userId, customerId);
		           
		            case RO:
		            	List<String> names3 = new ArrayList();
		            	names3.add(Target.getTargetName(answer));
		                return filterByScope(getComputersForBranchOffice(names3), userId, customerId);
		                
		            case ALL_COMPUTERS:
		            	// Not passed through filterByScope, since this list is already limited to
		            	// the technician's managed computers.
		            	List allComputers = SoMUtil.getInstance().getManagedComputerResourceIDsByTech(userId, customerId);
		                return allComputers;
		             
		          }
	        } catch (Exception e) {
	            logger.log(Level.SEVERE, "Error fetching resource ids", e);
	        }
	        return new ArrayList();
	    }
        
        /*-- Keep only computers within the technician's scope*/
		private List filterByScope(List resourceIds, Long userId, Long customerId) throws Exception {
			resourceIds.retainAll(SoMUtil.getInstance().getManagedComputerResourceIDsByTech(userId, customerId));
			return resourceIds;
		}

        /*-- Filter by CG*/
		private List getComputersForCG(List customGroupList) throws Exception {
			Connection conn = null;
			DataSet ds = null;
			ArrayList computersList = new ArrayList();
			SelectQuery selectQuery = new SelectQueryImpl(Table.
					getTable("Resource"));
			selectQuery.addJoin(new Join("Resource",
					"CustomGroupMemberRel",
					new String[] { "RESOURCE_ID" },
					new String[] { "GROUP_RESOURCE_ID" },
					Join.INNER_JOIN));
			// Aliases the second Resource join as MemberResource so the same table can stand for
			// both the group and its members.
			selectQuery.addJoin(new Join("CustomGroupMemberRel", "Resource",
					new String[] { "MEMBER_RESOURCE_ID" },
					new String[] { "RESOURCE_ID" }, "CustomGroupMemberRel",
					"MemberResource", Join.INNER_JOIN));
			// This criterion uses the unaliased Resource, so it matches the group's name, not a
			// member's.
			selectQuery.setCriteria(new Criteria(new Column("Resource", "NAME"), customGroupList.toArray(), QueryConstants.IN));
			selectQuery.addSelectColumn(new Column("MemberResource", "RESOURCE_ID"));
			selectQuery.setDistinct(true);
			try {
				conn = RelationalAPI.getInstance().getConnection();
				ds = RelationalAPI.getInstance().executeQuery(selectQuery, conn);
				if (ds != null) {
					while (ds.next()) {
						computersList.add((ds.getValue("RESOURCE_ID")));
					}
				}
			} catch (SQLException e) {
				logger.log(Level.SEVERE, "Caught SQLException while getting computers list for given set of custom groups", e);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Caught exception while getting computers list for given set of custom groups", e);
				// Returns what was collected before the failure; the finally block still closes
				// the dataset and connection first.
				return computersList;
			} finally {
				// Closes the dataset before its connection. A failure while closing propagates,
				// because the method declares throws Exception.
				if (ds != null && !ds.isClosed()) {
					ds.close();
				}
				if (conn != null) {
					conn.close();
				}
			}
			return computersList;
		}

        /*-- Filter by Domain*/
		private List getComputersForDomain(List domainList) {
			// Reads Resource rows through DataAccess whose DOMAIN_NETBIOS_NAME is in the list and
			// whose RESOURCE_TYPE equals 1. No connection is opened here, and a
			// DataAccessException is logged and yields whatever was collected.
			List computersList = new ArrayList();
			try {
				Criteria domainListCriteria = new Criteria(new Column("Resource", "DOMAIN_NETBIOS_NAME"), domainList.toArray(), QueryConstants.IN);
				Criteria resTypeCriteria = new Criteria(new Column("Resource", "RESOURCE_TYPE"), Integer.valueOf(1),QueryConstants.EQUAL);
				Criteria finalCriteria = domainListCriteria.and(resTypeCriteria);
				DataObject dobj = DataAccess.get("Resource", finalCriteria);
				if (!dobj.isEmpty()) {
					Iterator it = dobj.getRows("Resource");
					while (it.hasNext()) {
						Row r = (Row) it.next();
						computersList.add(r.get("RESOURCE_ID"));
					}
				}
			} catch (DataAccessException e) {
				logger.log(Level.SEVERE, "Exception occured while getting computers for a branch office :", e);
			}
			return computersList;
		}
        
		/*-- Filter By Branch office*/
		private List getComputersForBranchOffice(List branchOffcList) throws SQLException {
			Connection conn = null;
			DataSet ds = null;
			List computersList = new ArrayList();
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));

			selectQuery.addJoin(new Join("ManagedComputer", "BranchMemberResourceRel",
					new String[] { "RESOURCE_ID" }, 
					new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));

			selectQuery.addJoin(new Join("BranchMemberResourceRel",
					"BranchOfficeDetails",
					new String[] { "BRANCH_OFFICE_ID" },
					new String[] { "BRANCH_OFFICE_ID" },Join.INNER_JOIN));
			selectQuery.setCriteria(new Criteria(new Column("BranchOfficeDetails",
					"BRANCH_OFFICE_NAME"), branchOffcList.toArray(), QueryConstants.IN));
			selectQuery.addSelectColumn(new Column("ManagedComputer", "RESOURCE_ID"));
			selectQuery.setDistinct(true);
			try {
				conn = RelationalAPI.getInstance().getConnection();
				ds = RelationalAPI.getInstance().executeQuery(selectQuery, conn);
				if (ds != null) {
					while (ds.next()) {
						computersList.add((ds.getValue("RESOURCE_ID")));
					}
				}
			} catch (Exception ex) {
				logger.log(Level.SEVERE, "Exception occured while getting computers for a branch office :", ex);
				// Returns the partial list on any failure, after the finally block has closed the
				// dataset and connection.
				return computersList;
			} finally {
				if (ds != null && !ds.isClosed()) {
					ds.close();
				}
				if (conn != null) {
					// Closing the connection can throw SQLException, which is why the method
					// declares it.
					conn.close();
				}
			}
			return computersList;
		}

    }



}
