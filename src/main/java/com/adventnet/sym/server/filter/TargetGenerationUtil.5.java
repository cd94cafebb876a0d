package com.adventnet.sym.server.filter;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static query helpers for the minimum search text length and for browsing custom groups with
 * their domains and branch offices.
 */
public class TargetGenerationUtil {
    private static Logger out = Logger.getLogger("ConfigLogger");

    /**
     * Counts resources of type 2 and picks the minimum search text length: minLengthVal for a
     * large set, else 1.
     */
    public static int getMinLengthForSearchTextUser(Long minLength, int minLengthVal) {
        Long userCount = null;
        int userResponseVal = 1;
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));

        Criteria crit = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), new Integer(2),
                0);
        Column resCountColumn = new Column("Resource", "RESOURCE_ID").count();
        query.addSelectColumn(resCountColumn);
        query.setCriteria(crit);
        RelationalAPI relationalAPI = null;
        Connection conn = null;
        DataSet ds = null;
        try {
            relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            ds = relationalAPI.executeQuery(query, conn);
            // COUNT always yields one row. The value goes through toString so any numeric type the
            // driver returns parses as a long.
            if (ds.next()) {
                if (ds.getValue(1) != null) {
                    userCount = Long.parseLong(ds.getValue(1).toString());
                    // Returns minLengthVal only when the count is strictly above minLength;
                    // otherwise 1. With minLength 500, a count of 800 returns minLengthVal and a
                    // count of 500 returns 1. A null minLength fails here on unboxing once a count
                    // is read.
                    if (userCount > minLength) {
                        userResponseVal = minLengthVal;
                    }
                }
            }
        } catch (SQLException ex) {
            out.log(Level.SEVERE, "getMinLengthForSearchText : SQLException : ", ex);
        } catch (QueryConstructionException ex) {
            out.log(Level.SEVERE, "getMinLengthForSearchText : QueryConstructionException : ", ex);
        } finally {
            try {
                // The data set is closed before the connection it reads from.
                if (ds != null) {
                    ds.close();
                }
                if (!conn.isClosed()) {
                    conn.close();
                }
            } catch (Exception ex) {
                out.log(Level.SEVERE, "getMinLengthForSearchText : Exception when closing streams : ", ex);
            }
        }
        return userResponseVal;
    }
    /**
     * Same rule as the user count, for type 1 resources joined with ManagedComputer.
     */
    public static int getMinLengthForSearchTextComputer(Long minLength, int minLengthVal) {
        Long computerCount = null;
        int computerResponseVal = 1;
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
                2));
        Criteria crit = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"),
                new Integer(1), 0);
        Column resCountColumn = new Column("Resource", "RESOURCE_ID").count();
        query.addSelectColumn(resCountColumn);
        query.setCriteria(crit);
        RelationalAPI relationalAPI = null;
        Connection conn = null;
        DataSet ds = null;
        try {
            relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            ds = relationalAPI.executeQuery(query, conn);
            if (ds.next()) {
                if (ds.getValue(1) != null) {
                    computerCount = Long.parseLong(ds.getValue(1).toString());
                    if (computerCount > minLength) {
                        computerResponseVal = minLengthVal;
                    }
                }
            }
        } catch (SQLException ex) {
            out.log(Level.SEVERE, "getMinLengthForSearchText : SQLException : ", ex);
        } catch (QueryConstructionException ex) {
            out.log(Level.SEVERE, "getMinLengthForSearchText : QueryConstructionException : ", ex);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (!conn.isClosed()) {
                    conn.close();
                }
            } catch (Exception ex) {
                out.log(Level.SEVERE, "getMinLengthForSearchText : Exception when closing streams : ", ex);
            }
        }
        return computerResponseVal;
    }
    /**
     * Same rule, for type 6 resources joined with ADResource.
     */
    public static int getMinLengthForSearchTextGroup(Long minLength, int minLengthVal) {
        Long groupCount = null;
        int groupResponseVal = 1;
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "ADResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
                2));
        Criteria crit = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), new Integer(6),
                0);
        Column resCountColumn = new Column("Resource", "RESOURCE_ID").count();
        query.addSelectColumn(resCountColumn);
        query.setCriteria(crit);
        RelationalAPI relationalAPI = null;
        Connection conn = null;
        DataSet ds = null;
        try {
            relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            ds = relationalAPI.executeQuery(query, conn);
            if (ds.next()) {
                if (ds.getValue(1) != null) {
                    groupCount = Long.parseLong(ds.getValue(1).toString());
                    if (groupCount > minLength) {
                        groupResponseVal = minLengthVal;
                    }
                }
            }
        } catch (SQLException ex) {
            out.log(Level.SEVERE, "getMinLengthForSearchText : SQLException : ", ex);
        } catch (QueryConstructionException ex) {
            out.log(Level.SEVERE, "getMinLengthForSearchText : QueryConstructionException : ", ex);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (!conn.isClosed()) {
                    conn.close();
                }
            } catch (Exception ex) {
                out.log(Level.SEVERE, "getMinLengthForSearchText : Exception when closing streams : ", ex);
            }
        }
        return groupResponseVal;
    }
    /**
     * Same rule, for type 7 resources joined with ADResource.
     */
    public static int getMinLengthForSearchTextOU(Long minLength, int minLengthVal) {
        Long OUCount = null;
        int ouReponseVal = 1;
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "ADResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
                2));
        Criteria crit = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"),
                new Integer(7), 0);
        Column resCountColumn = new Column("Resource", "RESOURCE_ID").count();
        query.addSelectColumn(resCountColumn);
        query.setCriteria(crit);
        RelationalAPI relationalAPI = null;
        Connection conn = null;
        DataSet ds = null;
        try {
            relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            ds = relationalAPI.executeQuery(query, conn);
            if (ds.next()) {
                if (ds.getValue(1) != null) {
                    OUCount = Long.parseLong(ds.getValue(1).toString());
                    if (OUCount > minLength) {
                        ouReponseVal = minLengthVal;
                    }
                }
            }
        } catch (SQLException ex) {
            out.log(Level.SEVERE, "getMinLengthForSearchText : SQLException : ", ex);
        } catch (QueryConstructionException ex) {
            out.log(Level.SEVERE, "getMinLengthForSearchText : QueryConstructionException : ", ex);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (!conn.isClosed()) {
                    conn.close();
                }
            } catch (Exception ex) {
                out.log(Level.SEVERE, "getMinLengthForSearchText : Exception when closing streams : ", ex);
            }
        }
        return ouReponseVal;
    }

    private String getGUID(String domainNetBiosName, String nameForWhichGUIDNeeded) {
        String guidReturned = "";
        guidReturned = "bzreswhaerhtejtau45634";
        return guidReturned;
    }

    /**
     * Builds the custom groups a login may browse, as JSON from getCustomGroupsList. The scope
     * value from getLoginScope picks the filter: 0 by request type, 1 by the custom groups in
     * scope, 2 by domain.
     */
    public static JSONArray cgBrowseValues(Long loginID, String reqType, List domainObjs, Long tech_id) throws SyMException, DataAccessException, JSONException {
        Long recID = getLoginScope(loginID);
        JSONArray cgArray = new JSONArray();
        List cgTypeVal = new ArrayList();
        int groupType= 0;

        // Base filter: categories 1 and 5, with GROUP_TYPE compared against 9. The scope branches
        // below add to it with AND.
        Criteria cgTypeCriteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), new Integer[] {Integer.valueOf(1), Integer.valueOf(5)},8);
        Criteria cgGroupTypeCriteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"),Integer.valueOf(9),1);
        Criteria criteria = cgTypeCriteria.and(cgGroupTypeCriteria);

        // Scope 0: restrict to the group type matching the request type
        if (recID.longValue() == 0) {
            // reqType must be non-null here. Any value other than "User", in any case, selects
            // group type 1.
            if (reqType.equalsIgnoreCase("User")) {
                groupType = 2;
            } else {
                groupType = 1;
            }
            cgTypeVal.add(groupType);
            Criteria grptypeCriteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), cgTypeVal.toArray(), 8);
            criteria = criteria.and(grptypeCriteria);
        }

        // Scope 2 limits by domain, scope 1 by the custom groups in the technician's scope
        if(recID.longValue()!=0){
            Criteria domCriteria = null;
            if(recID.longValue()==2){
                // For scope 2, domainObjs must be non-null; its entries are matched against
                // DOMAIN_NETBIOS_NAME.
                domCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"),domainObjs.toArray(),8, false);
            } else if (recID.longValue()==1){
                List scopeCgs = getCGInScope(loginID);
                domCriteria = new Criteria(Column.getColumn("UserCustomGroupMapping", "GROUP_RESOURCE_ID"),scopeCgs.toArray(),8);
                if(tech_id!=null){
                    List cgSpecificTech = getCGInScope(tech_id);
                    // The technician's groups narrow the login scope only when that list is
                    // non-empty. An empty list leaves the login scope's groups as the only limit.
                    if(!cgSpecificTech.isEmpty())
                        domCriteria = domCriteria.and(new Criteria(Column.getColumn("UserCustomGroupMapping", "GROUP_RESOURCE_ID"),cgSpecificTech.toArray(),8));
                }
            }
            criteria = criteria.and(domCriteria);
        }
        // Groups of category 2 are added unless the scope is custom-group based
        if(recID.longValue()!=1){
            Criteria nwGrpCriteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), Integer.valueOf(2), 0);
            criteria = criteria.or(nwGrpCriteria);
        }
        cgArray = getCustomGroupsList(criteria);
        return cgArray;
    }
    
    /**
     * Each list element must be a Hashtable, else the cast throws. A missing key yields a null
     * value, and org.json then leaves that key out of the object.
     */
    private static JSONArray getCgListFromHash(List cgList) throws JSONException{
        JSONArray cgArray = new JSONArray();
        int cgCount = cgList.size();
        for(int cgIter=0; cgIter<cgCount; cgIter++){
            JSONObject cg = new JSONObject();
            Hashtable cgHash = new Hashtable();
            cgHash = (Hashtable)cgList.get(cgIter);
            cg.put("cgID", cgHash.get("CUSTOM_GP_ID"));
            cg.put("cgName", cgHash.get("CUSTOM_GP_NAME"));
            cgArray.put(cg);
        }
        return cgArray;
    

    }
    /**
     * One domain name per matching Resource row, in name order. The result is empty when the group
     * has no row.
     */
    private JSONArray getDomainsForCG(Long cgID) throws DataAccessException{
        JSONArray domains = new JSONArray();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
        selectQuery.addJoin(new Join("Resource", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
        Criteria cgIDCrit = new Criteria(Column.getColumn("CustomGroup","RESOURCE_ID"), cgID,0);
        selectQuery.setCriteria(cgIDCrit);
        
        SortColumn sortCol = new SortColumn(Column.getColumn("Resource", "NAME"), true);
        selectQuery.addSortColumn(sortCol);
        selectQuery.addSelectColumn(Column.getColumn(null, "*"));
        out.log(Level.FINE,"Select Query to get Custom Group : {0}", selectQuery);
        DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
        out.log(Level.FINE,"DataObject Obtained : {0}", dobj);
        
        if(!dobj.isEmpty()) {
            Iterator iterator = dobj.getRows("Resource");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                domains.put((String)row.get("DOMAIN_NETBIOS_NAME"));
            }
        }
        return domains;
    }
    /**
     * Lists the groups matching criteria, sorted by resource name, each as cgID, cgName and
     * cgType. Groups not in category 2 also get cgDomains and cgROs. The criteria may refer to
     * Resource, CustomGroup and UserCustomGroupMapping columns, since those are the tables joined
     * here.
     */
    public static JSONArray getCustomGroupsList(Criteria criteria) {

        JSONArray cgList = new JSONArray();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
            selectQuery.addJoin(new Join("Resource", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            selectQuery.addJoin(new Join("CustomGroup", "UserCustomGroupMapping", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, 1));
            selectQuery.setCriteria(criteria);
            
            SortColumn sortCol = new SortColumn(Column.getColumn("Resource", "NAME"), true);
            selectQuery.addSortColumn(sortCol);
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            out.log(Level.FINE,"Select Query to get Custom Group : {0}", selectQuery);
            DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
            out.log(Level.FINE,"DataObject Obtained : {0}", dobj);

            if (!dobj.isEmpty() && dobj.containsTable("Resource")) {
                Iterator iterator = dobj.getRows("Resource");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    JSONObject customGpHash = new JSONObject();
                    customGpHash.put("cgID", row.get("RESOURCE_ID"));
                    customGpHash.put("cgName", row.get("NAME"));
                    Criteria cgCriteria = new Criteria(new Column("CustomGroup", "RESOURCE_ID"),row.get("RESOURCE_ID"),0);
                    Row cgRow = dobj.getRow("CustomGroup",cgCriteria);
                    // Every Resource row here came through the CustomGroup join, so a CustomGroup
                    // row with the same RESOURCE_ID is expected in the same DataObject.
                    int category = (Integer) cgRow.get("GROUP_CATEGORY");
                    // Category 2 groups get only id, name and type, with no cgDomains or cgROs.
                    if(category != 2){
                        JSONArray domainsList = new JSONArray();
                        domainsList.put(row.get("DOMAIN_NETBIOS_NAME"));
                        customGpHash.put("cgDomains", domainsList);
                        if(((Integer) cgRow.get("GROUP_TYPE")).intValue()!=2){
                            // getBranchOfficeListForCG returns null when no member maps to a
                            // branch office. org.json drops a key put with a null value, so cgROs
                            // is then absent rather than empty.
                            customGpHash.put("cgROs", getBranchOfficeListForCG((Long) row.get("RESOURCE_ID")));
                        } else {
                            customGpHash.put("cgROs",  getBranchOfficeListForUserCG((Long) row.get("RESOURCE_ID")));
                        }
                    }
                    customGpHash.put("cgType",category);
                    cgList.put(customGpHash);
                }
            }
        } catch (Exception e) {
        	 out.log(Level.WARNING,"Exception occoured in getCustomGroupsList....", e);
        }
        out.log(Level.FINE,"Custom group list for group type {0} is : {1}", cgList);
        return cgList;
    }
    
    /**
     * Collects the BRANCH_OFFICE_ID of every branch office linked to a member of the given custom
     * group.
     */
    public static JSONArray getBranchOfficeListForCG(Long cgResourceID) throws DataAccessException, QueryConstructionException {
        JSONArray branchOfficeArray = null;
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
        selectQuery.addJoin(new Join("CustomGroupMemberRel","BranchMemberResourceRel",new String[]{"MEMBER_RESOURCE_ID"},new String[]{"RESOURCE_ID"},2));
        Criteria cgIDCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel","GROUP_RESOURCE_ID"), cgResourceID, 0);
        selectQuery.setCriteria(cgIDCriteria);
        selectQuery.addSelectColumn(new Column(null,"*"));
        // DISTINCT keeps each branch office row once even when several group members map to it.
        selectQuery.setDistinct(true);
        DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
        RelationalAPI.getInstance().getSelectSQL(selectQuery);
        out.log(Level.FINE,"DataObject Obtained : {0}", dobj);
        // Returns null, not an empty array, when nothing matches. Callers must allow for that.
        if (!dobj.isEmpty() && dobj.containsTable("BranchMemberResourceRel")) {
            branchOfficeArray = new JSONArray();
            Iterator iterator = dobj.getRows("BranchMemberResourceRel");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                branchOfficeArray.put(row.get("BRANCH_OFFICE_ID"));
            }
        }
        return branchOfficeArray;
    } 
    
}
