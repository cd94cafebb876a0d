/*
 * Collects counts of how collections target machines and returns them as string properties. Each
 * count comes from a query over the Collection, FilterToCollection, Filter, FilterExpression and
 * FilterComponentExpr tables, built either with the SelectQuery API or as native SQL.
 * getTrackerProperties runs a fixed sequence of collectors, and each one opens and closes its own
 * connection and writes one or more keys into dtTrackerProperties. Per-category counts go first
 * into side Properties maps and are then serialized as one JSON value each. filteClassMap turns
 * filter-class ids into the tracker names used inside the JSON breakdowns.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.SyMLogger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MEDCTracker. An instance keeps mutable maps between calls to getTrackerProperties and
 * nothing here synchronizes them, so two threads sharing one instance would write into the same
 * maps.
 */
public class MEDCTrackerDefineTargetImpl implements MEDCTracker{

    /**
     * Result handed back to callers. Each collector writes its own keys here, and a collector
     * whose query fails simply leaves its key out while the later collectors still run.
     */
    private Properties dtTrackerProperties = new Properties();
    /**
     * These side maps are filled by updateDomainOrROProperty, one map per propertyType code, keyed
     * by tracker names such as OU. updateProperty(Properties, String) then serializes each map
     * into one dtTrackerProperties value. They are never cleared, so a later run overwrites the
     * same keys and keeps any key that is not written again.
     */
    private Properties domainProperties = new Properties();
    private Properties roProperties = new Properties();
    private Properties wgProperties = new Properties();
    private Properties exProperties = new Properties();
    private Logger logger = Logger.getLogger("METrackLog");
    private String sourceClass = MEDCTrackerDefineTargetImpl.class.getSimpleName();
    /**
     * Codes that updateDomainOrROProperty uses to pick a side map. domainType is also the
     * Filter.FILTER_TYPE value matched by every domain query. roType, wgType and exType only
     * choose a map and never appear in a query.
     */
    private final int domainType = 1;
    private final int roType = 2;
    private final int wgType = 3;
    private final int exType = 4;
    /**
     * These are the tracker names that appear as keys in the side maps and inside the JSON values.
     * Renaming one changes the reported output, not only the code.
     */
    private String organizationalUnit = "OU";
    private String group = "Group";
    private String site = "Site";
    private String ipAddress = "IP";
    private String ipRange = "IPRange";
    private String computer = "Computer";
    private String user = "User";
    private String customGroup = "CG";
    private String dynamicCG = "DynamicCG";
    private String wrkGroup = "WG";
    private String remoteOffice = "RO";
    private String domain = "Domain";
    private String osCatagory = "OSCatagory";
    private String processorArch = "ProcessorArch";
    private String machineType = "MachineType";
    private String exTarget = "ExcludeTarget";
    /**
     * Maps filter-class id to tracker name. The keys are autoboxed Integers, so a lookup only
     * matches when the database hands the id back as an Integer. A Long or BigDecimal value
     * misses, and the raw id text is used as the JSON key instead.
     */
    private HashMap filteClassMap = new HashMap();
        
    
    /**
     * Runs every collector in a fixed order and returns the filled map. initFilterHash must run
     * before the JSON breakdowns that read filteClassMap. Each side-map group must finish its
     * counts before its updateProperty(Properties, String) call serializes it. Only the collectors
     * that catch all exceptions shield this method; a runtime error escaping a narrower catch
     * propagates to the caller.
     */
    @Override
    public Properties getTrackerProperties() {
        
        SyMLogger.info(logger, sourceClass, "getProperties", "######################################### Define Target Start #################################");
        
        SyMLogger.info(logger, sourceClass, "getProperties", "Define target implementation starts...");
        
        // A non-empty map means an earlier run. A new instance replaces it instead of clearing it,
        // so the object returned by that earlier run keeps its values and is not changed by this
        // one.
        if(!dtTrackerProperties.isEmpty()) {
            dtTrackerProperties = new Properties();
        }
        
        // Puts the same fourteen entries on every run. HashMap.put overwrites an existing key, so
        // repeated runs do not grow the map.
        initFilterHash();
        addDTCountByDomain();
        addDTCountByRO();
        addDTCountByMultiDomain();
        addDTCountByMultiRO();
        // Fills the domain, RO and workgroup side maps one after another and serializes each as
        // soon as its counts are in.
        addDomainAndROProperties();
        addMaxDomainsInCollection();
        addMaxROInCollection();
        // Fills exProperties with the overall exclude count and the per-class exclude counts, then
        // serializes the map itself at the end.
        addDTCountByExcludeTarget();
	// Its key holds one JSON object of class-id counts for filters of type 100, rather than counts
	// of collections.
	populateDynamicCGCriteriaCount();
        /*Refine Target Count*/
        addDTCountForNewDataModel();
        
        SyMLogger.info(logger, sourceClass, "getProperties", "Details Summary : "+dtTrackerProperties);
        
        SyMLogger.info(logger, sourceClass, "getProperties", "Define target implementation ends...");
        
        SyMLogger.info(logger, sourceClass, "getProperties", "######################################### Define Target End #################################");
        
        return this.dtTrackerProperties;
        
    }
    
    
    
    /*Maps the known filter-class ids to their tracker names*/
    private void initFilterHash(){
        // The ids are the FilterComponentExpr.FILTER_CLASS_ID values matched by the queries. A
        // class id that shows up in a result but is missing here is reported by its number.
        filteClassMap.put(1, domain);
        filteClassMap.put(52, remoteOffice);
        filteClassMap.put(16, customGroup);
        filteClassMap.put(25, dynamicCG);
        filteClassMap.put(9, computer);
        filteClassMap.put(7, user);
        filteClassMap.put(3, organizationalUnit);
        filteClassMap.put(4, group);
        filteClassMap.put(2, site);
        filteClassMap.put(8, ipAddress);
        filteClassMap.put(18, ipRange);
        filteClassMap.put(11, osCatagory);
        filteClassMap.put(104, processorArch);
        filteClassMap.put(14, machineType);
        
        
    }
    
    /*Adding refine target counts by the main filter classes, plus main/exclude/multiple filter counts*/
    private void addDTCountForNewDataModel(){
        // Each call writes its own property, named by the second argument, holding the breakdown
        // for one main class id. The ids match entries in filteClassMap, so the JSON uses names
        // for any of the mapped classes.
        addRefineTargetCountByMainFilter(1,"RefineCount_By_Domain");
        addRefineTargetCountByMainFilter(52,"RefineCount_By_RO");
        addRefineTargetCountByMainFilter(16,"RefineCount_By_CG");
        addRefineTargetCountByMainFilter(2,"RefineCount_By_Site");
        addRefineTargetCountByMainFilter(3,"RefineCount_By_OU");
        addRefineTargetCountByMainFilter(4,"RefineCount_By_Group");
        addRefineTargetCountByMainFilter(9,"RefineCount_By_Computer");
        addRefineTargetCountByMainFilter(7,"RefineCount_By_User");
        // These three add totals that are not split by main class: main-only collections, excluded
        // components by class, and collections with more than one filter.
        addMainFilterCount();
        addExcludeFilterCount();
        addCollnCountWithMultipleFilter();
    }
    
    /*Add the count of REFINE TARGET by main filter class*/
    private void addRefineTargetCountByMainFilter(int mainFilterClassId, String mainTarget){
        // For each class of non-excluded component in expression type 0 of a type-8 filter, counts
        // the distinct collections that also have a component of mainFilterClassId in expression
        // type 1. For example, mainFilterClassId 1 with result rows (3, 5) and (9, 2) stores
        // RefineCount_By_Domain as {"RefineCount_By_Domain":[{"OU":"5"},{"Computer":"2"}]}.
        String sourceMethod = "addRefineTargetCountByMainFilter";
        // The inner select picks the collections by main class. The outer query walks the same
        // five-table path again to read those collections' type-0 components. count(distinct)
        // stops a collection with several matching components from being counted more than once in
        // a class.
        String query="select e.Filter_Class_Id,count(distinct(a.COLLECTION_ID)) from Collection a "
            + "inner join FilterToCollection b on a.COLLECTION_ID=b.COLLECTION_ID "
            + "inner join FILTER c on b.FILTER_ID=c.FILTER_ID "
            + "inner join FilterExpression d on c.FILTER_ID=d.FILTER_ID "
            + "inner join FilterComponentExpr e on d.Filter_Expression_Id=e.Filter_Expression_Id "
            + "where c.FILTER_TYPE=8 "
            + "and d.Filter_Expression_Type=0 "
            + "and e.is_exclude='false' "
            + "and a.COLLECTION_ID in (select p.COLLECTION_ID from Collection p "
            + "inner join FilterToCollection q on p.COLLECTION_ID=q.COLLECTION_ID "
            + "inner join FILTER r on q.FILTER_ID=r.FILTER_ID "
            + "inner join FilterExpression s on r.FILTER_ID=s.FILTER_ID "
            + "inner join FilterComponentExpr t on s.Filter_Expression_Id=t.Filter_Expression_Id "
            + "where r.FILTER_TYPE=8 and s.Filter_Expression_Type=1 and t.Filter_Class_Id="+mainFilterClassId+") " 
            + "group by e.Filter_Class_Id";

        // Declared outside the try so that finally can close whatever was opened. They are closed
        // in the order result set, statement, connection.
        ResultSet rs=null;
        Connection conn=null;
        Statement stmt = null;
        
         try {
           RelationalAPI relApi= RelationalAPI.getInstance();
           conn=relApi.getConnection();
           stmt=conn.createStatement();
           
           rs =  relApi.executeQueryForSQL(query,null,stmt);
           
           // Holds one single-key object per row, in row order. With no rows the stored value is
           // the key mapped to an empty array.
           JSONArray ja = new JSONArray();
           JSONObject mainObj = new JSONObject();
           
           while (rs.next()) {
                    Object classType = rs.getObject(1);
                    Object count = rs.getObject(2);

                    JSONObject jo = new JSONObject();
                    
                    // Falls back to the id text when the class is not in filteClassMap, so unknown
                    // classes are still reported.
                    if(this.filteClassMap.get(classType)!=null){
                        jo.put(this.filteClassMap.get(classType).toString(), count.toString());
                    }else{
                        jo.put(classType.toString(), count.toString());
                    }
                    
                    ja.put(jo);
                }
           // The same name is both the property key and the JSON's only key, so the stored text
           // can be read without knowing which property it came from.
           mainObj.put(mainTarget, ja);
           
           this.dtTrackerProperties.setProperty(mainTarget,mainObj.toString());

        } catch (Exception queryEx) {
            // Any failure, JSON errors included, is logged with the full SQL text, and this
            // property is left unset.
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while executing the native query : " + query, queryEx);
        } finally {
            // All three closes share one try, so an exception while closing rs skips closing stmt
            // and conn.
            try {
                if (rs != null) {
                    rs.close();
                }
                if(stmt!=null){
                    stmt.close();
                }
                if(conn!=null){
                    conn.close();
                }
            } catch (SQLException e) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while closing result set", e);
            }
        }
         
    }
    
    /*Counts the REFINE TARGET by main filters alone*/
    private void addMainFilterCount(){
        // Counts, by class of component in expression type 1 of type-8 filters, the distinct
        // collections that have no expression type 0 under any of their type-8 filters. For
        // example, collection 10 with only a class-1 type-1 component, plus collection 11 that
        // also has a type-0 expression, gives the row (1, 1) and stores
        // {"DT_Count":[{"Domain":"1"}]}.
        String sourceMethod = "addMainFilterCount";
        String query="select e.Filter_Class_Id,count(distinct(a.COLLECTION_ID)) from Collection a " 
                    +"inner join FilterToCollection b on a.COLLECTION_ID=b.COLLECTION_ID "
                    +"inner join FILTER c on b.FILTER_ID=c.FILTER_ID "
                    +"inner join FilterExpression d on c.FILTER_ID=d.FILTER_ID "
                    +"inner join FilterComponentExpr e on d.Filter_Expression_Id=e.Filter_Expression_Id "
                    +"where c.FILTER_TYPE=8 "
                    + "and d.Filter_Expression_Type=1 "
                    + "and a.COLLECTION_ID not in (select p.COLLECTION_ID from Collection p "
                    + "inner join FilterToCollection q on p.COLLECTION_ID=q.COLLECTION_ID "
                    + "inner join FILTER r on q.FILTER_ID=r.FILTER_ID "
                    + "left join FilterExpression s on r.FILTER_ID=s.FILTER_ID "
                    + "left join FilterComponentExpr t on s.Filter_Expression_Id=t.Filter_Expression_Id "
                    + "where r.FILTER_TYPE=8 and s.Filter_Expression_Type=0) "
                    + "group by e.Filter_Class_Id";
         
        ResultSet rs=null;
        Connection conn=null;
        Statement stmt = null;
        
         try {
           RelationalAPI relApi= RelationalAPI.getInstance();
           conn=relApi.getConnection();
           stmt=conn.createStatement();
           
           rs =  relApi.executeQueryForSQL(query,null,stmt);
           
           JSONArray ja = new JSONArray();
           JSONObject mainObj = new JSONObject();
           
           while (rs.next()) {
                    Object classType = rs.getObject(1);
                    Object count = rs.getObject(2);

                    JSONObject jo = new JSONObject();
                    
                    if(this.filteClassMap.get(classType)!=null){
                        jo.put(this.filteClassMap.get(classType).toString(), count.toString());
                    }else{
                        jo.put(classType.toString(), count.toString());
                    }
                    
                    ja.put(jo);
                }
           // The inner key is the fixed DT_Count here, unlike the refine counts, which reuse the
           // property name as their inner key.
           mainObj.put("DT_Count", ja);
           
           this.dtTrackerProperties.setProperty("Count_By_MainTarget_Alone",mainObj.toString());

        } catch (Exception queryEx) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while executing the native query : " + query, queryEx);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if(stmt!=null){
                    stmt.close();
                }
                if(conn!=null){
                    conn.close();
                }
            } catch (SQLException e) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while closing result set", e);
            }
        } 
    }
    
    /**
     * Gives a per-class breakdown of collections with an excluded component. The stored value is
     * {"DT_Count":[{name:count},...]} under Count_By_ExcludeTarget. The outer try catches errors
     * while building the query and the inner one catches execution errors. Unlike the native
     * refine queries, it does not restrict the expression type.
     */
    private void addExcludeFilterCount(){
        try{
            // Only excluding components are counted by class, whatever the filter type.
            Criteria excludeCriteria = new Criteria(new Column("FilterComponentExpr", "IS_EXCLUDE"), Boolean.TRUE,  QueryConstants.EQUAL);

            // All SelectQuery collectors use this inner-join chain from Collection to
            // FilterComponentExpr, so a collection with no filter, expression or component never
            // appears in any count.
            SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
            query.addJoin(new Join("Collection","FilterToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterToCollection","Filter",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("Filter","FilterExpression",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterExpression","FilterComponentExpr",new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"},Join.INNER_JOIN));
            
            Column filterClassCol = new Column("FilterComponentExpr", "FILTER_CLASS_ID");

            // Counting distinct collection ids means a collection with several excluded components
            // of the same class adds one to that class, not one per component.
            Column countByExTarget = new Column("Collection","COLLECTION_ID").distinct().count();
            query.addSelectColumn(filterClassCol);
            query.addSelectColumn(countByExTarget);
            query.setCriteria(excludeCriteria);
            
            List list = new ArrayList();
            // The select order puts the class in column 1 and the count in column 2. Grouping by
            // that same class column gives one (class, count) row per class, and getValue(1) and
            // getValue(2) rely on that order.
            Column groupByCol = Column.getColumn("FilterComponentExpr", "FILTER_CLASS_ID");
            list.add(groupByCol);
            GroupByClause groupBy=new GroupByClause(list);
            query.setGroupByClause(groupBy);
            
            RelationalAPI relationalAPI = null;
            Connection conn = null;
            DataSet ds = null;
            try {
                relationalAPI = RelationalAPI.getInstance ();
                conn =  relationalAPI.getConnection();

                ds = relationalAPI.executeQuery(query, conn);
                JSONArray ja = new JSONArray();
                JSONObject mainObj = new JSONObject();
                while(ds.next()) {
                    Object classType = ds.getValue(1);
                    Object count = ds.getValue(2);

                    JSONObject jo = new JSONObject();
                    if(this.filteClassMap.get(classType)!=null){
                        jo.put(this.filteClassMap.get(classType).toString(), count.toString());
                    }else{
                        jo.put(classType.toString(), count.toString());
                    }
                    ja.put(jo);

                }
                mainObj.put("DT_Count", ja);
                // Uses the same DT_Count inner key as Count_By_MainTarget_Alone.
                this.dtTrackerProperties.setProperty("Count_By_ExcludeTarget",mainObj.toString());
            } catch(SQLException e) {
                SyMLogger.error(logger, sourceClass, "updateProperty", "SQLException : ", e);
            } catch(QueryConstructionException e) {
                SyMLogger.error(logger, sourceClass, "updateProperty", "QueryConstructionException : ", e);
            }
            finally{
                try {
                    if(ds != null) {
                        ds.close();
                    }
                    if(conn != null) {
                        conn.close();
                    }
                }
                catch(Exception e) {
                    SyMLogger.error(logger, sourceClass, "updateProperty", "Exception when closing streams : ", e);
                }
            }            
        }
        catch(Exception e){
            SyMLogger.error(logger, sourceClass, "addDTCountByDomain", "Exception : ", e);
        }
    }
    
    /*Collns with more than one filter*/
    private void addCollnCountWithMultipleFilter(){
        
        // Counts collections linked to more than one distinct filter. For example, collection 10
        // with filters 1 and 2 and collection 11 with filter 3 store "1". The subquery does the
        // grouping, and the outer count(distinct) turns its list of ids into one number.
        ResultSet rs=null;
        Connection conn=null;
        Statement stmt = null;
        
        try {
           String query="select count(distinct(collection_id)) from FilterToCollection where collection_id in ( select collection_id from filtertocollection group by collection_id having count(distinct(filter_id))>1 )";
           // Stays "0" when the query returns no row or a null value.
           String count = "0";
           RelationalAPI relApi= RelationalAPI.getInstance();
           conn=relApi.getConnection();
           stmt=conn.createStatement();
           
           rs =  relApi.executeQueryForSQL(query,null,stmt);
           
           if (rs.next()) {
                    Object value = rs.getObject(1);

                    if(value != null) {
                        count = value.toString();
                    }
                }
           
           // Stored as a bare number, not as JSON, unlike the other totals written by
           // addDTCountForNewDataModel.
           this.dtTrackerProperties.setProperty("Count_By_New_Addmore_Target",count);

        } catch(SQLException e) {
            SyMLogger.error(logger, sourceClass, "updateProperty", "SQLException : ", e);
        } catch(QueryConstructionException e) {
            SyMLogger.error(logger, sourceClass, "updateProperty", "QueryConstructionException : ", e);
        }
        finally{
            
            try {
                if(rs != null) {
                    rs.close();
                }
                if(stmt != null) {
                    stmt.close();
                }
                if(conn != null) {
                    conn.close();
                }
            }
            catch(Exception e) {
                SyMLogger.error(logger, sourceClass, "updateProperty", "Exception when closing streams : ", e);
            }
        }
         
    }
    
    /**
     * This method will add the collection count for the Active Directory Domain
     * folder
     */
    private void addDTCountByDomain(){
        // Counts distinct collections that have a non-excluded component of class 1 under a filter
        // whose type equals domainType. updateProperty stores the single aggregate value as
        // Count_By_Entire_ADDomain.
        try{
            Criteria filterTypeCriteria = null;
            Criteria filterClassCriteria = null;
            Criteria excludeCriteria = null;
            Criteria criteria = null;

            SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
            query.addJoin(new Join("Collection","FilterToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterToCollection","Filter",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("Filter","FilterExpression",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterExpression","FilterComponentExpr",new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"},Join.INNER_JOIN));

            Column countByDomain = new Column("Collection","COLLECTION_ID").distinct().count();
            query.addSelectColumn(countByDomain);
            
            filterTypeCriteria = new Criteria(new Column("Filter","FILTER_TYPE"),new Integer(domainType),QueryConstants.EQUAL);
            filterClassCriteria = new Criteria(new Column("FilterComponentExpr", "FILTER_CLASS_ID"), new Integer(1), QueryConstants.EQUAL);
            excludeCriteria = new Criteria(new Column("FilterComponentExpr", "IS_EXCLUDE"), Boolean.FALSE,  QueryConstants.EQUAL);

            // All three conditions must hold on the same joined row, so the class and the exclude
            // flag are checked on one component and not across different components of a
            // collection.
            criteria = filterTypeCriteria.and(filterClassCriteria).and(excludeCriteria);
            query.setCriteria(criteria);
            updateProperty(query, "Count_By_Entire_ADDomain");
        }
        catch(Exception e){
            SyMLogger.error(logger, sourceClass, "addDTCountByDomain", "Exception : ", e);
        }
    }
    
    /**
     * This method will add the collection count for the known Remote Office folder
     */
    private void addDTCountByRO(){
        // Same count as the domain version, but over filter types 5 or 6 and class 52, which
        // filteClassMap names RO. The result is stored under Count_By_Entire_RO_Domain.
        try{
            Criteria filterTypeCriteria = null;
            Criteria filterClassCriteria = null;
            Criteria excludeCriteria = null;
            Criteria criteria = null;
            
            ArrayList roList = new ArrayList();
            roList.add(Integer.valueOf(5));
            roList.add(Integer.valueOf(6));

            SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
            query.addJoin(new Join("Collection","FilterToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterToCollection","Filter",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("Filter","FilterExpression",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterExpression","FilterComponentExpr",new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"},Join.INNER_JOIN));

            Column countByRO = new Column("Collection","COLLECTION_ID").distinct().count();
            query.addSelectColumn(countByRO);
            
            // IN over the two listed type values. A filter of either type qualifies.
            filterTypeCriteria = new Criteria(new Column("Filter","FILTER_TYPE"),roList.toArray(),QueryConstants.IN);
            filterClassCriteria = new Criteria(new Column("FilterComponentExpr", "FILTER_CLASS_ID"), new Integer(52), QueryConstants.EQUAL);

            excludeCriteria = new Criteria(new Column("FilterComponentExpr", "IS_EXCLUDE"), Boolean.FALSE,  QueryConstants.EQUAL);

            criteria = filterTypeCriteria.and(filterClassCriteria).and(excludeCriteria);
            query.setCriteria(criteria);
            updateProperty(query, "Count_By_Entire_RO_Domain");
        }
        catch(Exception e){
            SyMLogger.error(logger, sourceClass, "addDTCountByRO", "Exception : ", e);
        }
    }
    
    /**
     * This method will add the collection count for the multiple Active Directory Domain
     * folder as define target
     */
    private void addDTCountByMultiDomain(){
        // Counts collections whose non-excluded components under domain-type filters carry more
        // than one distinct DOMAIN_NETBIOS_NAME. For example, collection 10 whose filters name two
        // domains and collection 11 with one domain give a stored "1".
        try{
            Criteria filterTypeCriteria = null;
            Criteria filterClassCriteria = null;
            Criteria excludeCriteria = null;
            Criteria criteria = null;

            SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
            query.addJoin(new Join("Collection","FilterToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterToCollection","Filter",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("Filter","FilterExpression",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterExpression","FilterComponentExpr",new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"},Join.INNER_JOIN));

            Column countByDomain = new Column("Collection","COLLECTION_ID").distinct().count();
            Column filterColumn = new Column("Filter","DOMAIN_NETBIOS_NAME").distinct().count();
            query.addSelectColumn(countByDomain);
            
            filterTypeCriteria = new Criteria(new Column("Filter","FILTER_TYPE"),new Integer(domainType),QueryConstants.EQUAL);
            // This is an aggregate condition. It is handed to the GroupByClause below instead of
            // being added to the row criteria.
            filterClassCriteria = new Criteria(filterColumn, new Integer(1),  QueryConstants.GREATER_THAN);
            excludeCriteria = new Criteria(new Column("FilterComponentExpr", "IS_EXCLUDE"), Boolean.FALSE,  QueryConstants.EQUAL);

            // Only the row-level conditions go here. The aggregate filterClassCriteria is applied
            // per group through the grouping.
            criteria = filterTypeCriteria.and(excludeCriteria);
            
            query.setCriteria(criteria);
            
            List list = new ArrayList();
            Column groupByCol = Column.getColumn("Collection", "COLLECTION_ID");
            list.add(groupByCol);
            // This grouping gives one row per collection that has more than one distinct domain
            // name. The stored figure is the number of rows.
            GroupByClause groupBy=new GroupByClause(list, filterClassCriteria);
            query.setGroupByClause(groupBy);
            
            this.dtTrackerProperties.setProperty("Count_By_Multiple_ADDomain", String.valueOf(DBUtil.getRowCount(query)));
        }
        catch(Exception e){
            SyMLogger.error(logger, sourceClass, "addDTCountByMultiDomain", "Exception : ", e);
        }
    }
    
    /**
     * This method will add the collection count for the multiple Remote Office(branch office) folder
     * as define target
     */
    private void addDTCountByMultiRO(){
        // Same as the multi-domain count, but over filter types 5 or 6 and distinct BRANCH_LABEL
        // values. The number of matching collections is stored under Count_By_Multiple_RO_Domain.
        try{
            Criteria filterTypeCriteria = null;
            Criteria filterClassCriteria = null;
            Criteria excludeCriteria = null;
            Criteria criteria = null;

            ArrayList roList = new ArrayList();
            roList.add(Integer.valueOf(5));
            roList.add(Integer.valueOf(6));

            SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
            query.addJoin(new Join("Collection","FilterToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterToCollection","Filter",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("Filter","FilterExpression",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterExpression","FilterComponentExpr",new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"},Join.INNER_JOIN));

            Column countByRO = new Column("Collection","COLLECTION_ID").distinct().count();
            Column filterColumn = new Column("Filter","BRANCH_LABEL").distinct().count();
            query.addSelectColumn(countByRO);
            
            filterTypeCriteria = new Criteria(new Column("Filter","FILTER_TYPE"),roList.toArray(),QueryConstants.IN);
            filterClassCriteria = new Criteria(filterColumn, new Integer(1),  QueryConstants.GREATER_THAN);
            excludeCriteria = new Criteria(new Column("FilterComponentExpr", "IS_EXCLUDE"), Boolean.FALSE,  QueryConstants.EQUAL);

            criteria = filterTypeCriteria.and(excludeCriteria);
            query.setCriteria(criteria);
            
            List list = new ArrayList();
            Column groupByCol = Column.getColumn("Collection", "COLLECTION_ID");
            list.add(groupByCol);
            GroupByClause groupBy=new GroupByClause(list, filterClassCriteria);
            query.setGroupByClause(groupBy);

            this.dtTrackerProperties.setProperty("Count_By_Multiple_RO_Domain", String.valueOf(DBUtil.getRowCount(query)));
        }
        catch(Exception e){
            SyMLogger.error(logger, sourceClass, "addDTCountByMultiRO", "Exception : ", e);
        }
    }
    
    /**
     * This method will add the collection count for mixture of Active Directory Domain and Remote office(branch office) folder
     * as define target
     */
    private void addDTCountByDomainAndRO(){
        // Builds a per-collection grouping over filter types 5, 6 and domainType, keeping the
        // groups whose non-excluded components span more than one distinct FILTER_TYPE. It passes
        // the query to updateProperty under Count_By_DomainAndRO.
        try{
            Criteria filterTypeCriteria = null;
            Criteria filterClassCriteria = null;
            Criteria excludeCriteria = null;
            Criteria criteria = null;

            ArrayList roList = new ArrayList();
            roList.add(Integer.valueOf(5));
            roList.add(Integer.valueOf(6));
            roList.add(Integer.valueOf(domainType));

            SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
            query.addJoin(new Join("Collection","FilterToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterToCollection","Filter",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("Filter","FilterExpression",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterExpression","FilterComponentExpr",new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"},Join.INNER_JOIN));

            Column count = new Column("Collection","COLLECTION_ID").distinct().count();
            Column filterColumn = new Column("Filter","FILTER_TYPE").distinct().count();
            query.addSelectColumn(count);

            filterTypeCriteria = new Criteria(new Column("Filter","FILTER_TYPE"),roList.toArray(),QueryConstants.IN);

            filterClassCriteria = new Criteria(filterColumn, new Integer(1),  QueryConstants.GREATER_THAN);
            excludeCriteria = new Criteria(new Column("FilterComponentExpr", "IS_EXCLUDE"), Boolean.FALSE,  QueryConstants.EQUAL);

            criteria = filterTypeCriteria.and(excludeCriteria);
            query.setCriteria(criteria);
            
            List list = new ArrayList();
            Column groupByCol = Column.getColumn("Collection", "COLLECTION_ID");
            list.add(groupByCol);
            GroupByClause groupBy=new GroupByClause(list, filterClassCriteria);
            query.setGroupByClause(groupBy);

            updateProperty(query, "Count_By_DomainAndRO");
        }
        catch(Exception e){
            SyMLogger.error(logger, sourceClass, "addDTCountByDomainAndRO", "Exception : ", e);
        }
    }
    
    /**
     * This method will add the collection count for the given filter class
     * under Active Directory Domain folder
     */
    private void addDTCountByDomainForFilterClass(int filterClassId, String subColumn){
        // Counts distinct collections with a non-excluded component of filterClassId under
        // domain-type filters. The result goes into domainProperties under subColumn; for example,
        // (3, "OU") sets OU in that map.
        try{
            Criteria filterTypeCriteria = null;
            Criteria filterClassCriteria = null;
            Criteria excludeCriteria = null;
            Criteria criteria = null;

            SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
            query.addJoin(new Join("Collection","FilterToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterToCollection","Filter",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("Filter","FilterExpression",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterExpression","FilterComponentExpr",new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"},Join.INNER_JOIN));

            Column count = new Column("Collection","COLLECTION_ID").distinct().count();
            query.addSelectColumn(count);
            
            filterTypeCriteria = new Criteria(new Column("Filter","FILTER_TYPE"),new Integer(domainType),QueryConstants.EQUAL);
            filterClassCriteria = new Criteria(new Column("FilterComponentExpr", "FILTER_CLASS_ID"), new Integer(filterClassId), QueryConstants.EQUAL);

            excludeCriteria = new Criteria(new Column("FilterComponentExpr", "IS_EXCLUDE"), Boolean.FALSE,  QueryConstants.EQUAL);

            criteria = filterTypeCriteria.and(filterClassCriteria).and(excludeCriteria);
            query.setCriteria(criteria);
            updateDomainOrROProperty(query, subColumn,domainType);
        }
        catch(Exception e){
            SyMLogger.error(logger, sourceClass, "addDTCountByDomainForFilterClass", "Exception : ", e);
        }
    }
    
    /**
     * This method will add the collection count for the given filter class
     * under Remote Office(branch office) folder
     */
    private void addDTCountByROForFilterClass(int filterClassId, String subColumn){
        // Same as the domain version, but over filter types 5 or 6, with the result going into
        // roProperties under subColumn.
        try{
            Criteria filterTypeCriteria = null;
            Criteria filterClassCriteria = null;
            Criteria excludeCriteria = null;
            Criteria criteria = null;
            
            ArrayList roList = new ArrayList();
            roList.add(Integer.valueOf(5));
            roList.add(Integer.valueOf(6));

            SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
            query.addJoin(new Join("Collection","FilterToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterToCollection","Filter",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("Filter","FilterExpression",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterExpression","FilterComponentExpr",new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"},Join.INNER_JOIN));

            Column count = new Column("Collection","COLLECTION_ID").distinct().count();
            query.addSelectColumn(count);
            
            filterTypeCriteria = new Criteria(new Column("Filter","FILTER_TYPE"),roList.toArray(),QueryConstants.IN);
            filterClassCriteria = new Criteria(new Column("FilterComponentExpr", "FILTER_CLASS_ID"), new Integer(filterClassId), QueryConstants.EQUAL);
            excludeCriteria = new Criteria(new Column("FilterComponentExpr", "IS_EXCLUDE"), Boolean.FALSE,  QueryConstants.EQUAL);

            criteria = filterTypeCriteria.and(filterClassCriteria).and(excludeCriteria);
            query.setCriteria(criteria);
            updateDomainOrROProperty(query, subColumn, roType);
        }
        catch(Exception e){
            SyMLogger.error(logger, sourceClass, "addDTCountByROForFilterClass", "Exception : ", e);
        }
    }
    
    /**
     * This method will add the collection count for the given filter class
     * under Work Group folder
     */
    private void addDTCountByWGForFilterClass(int filterClassId, String subColumn){
        // Matches filter type 2 directly in the query. wgType only picks wgProperties as the
        // destination map.
        try{
            Criteria filterTypeCriteria = null;
            Criteria filterClassCriteria = null;
            Criteria excludeCriteria = null;
            Criteria criteria = null;
            
            SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
            query.addJoin(new Join("Collection","FilterToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterToCollection","Filter",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("Filter","FilterExpression",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterExpression","FilterComponentExpr",new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"},Join.INNER_JOIN));

            Column count = new Column("Collection","COLLECTION_ID").distinct().count();
            query.addSelectColumn(count);
            
            filterTypeCriteria = new Criteria(new Column("Filter","FILTER_TYPE"),new Integer(2),QueryConstants.EQUAL);
            filterClassCriteria = new Criteria(new Column("FilterComponentExpr", "FILTER_CLASS_ID"), new Integer(filterClassId), QueryConstants.EQUAL);
            excludeCriteria = new Criteria(new Column("FilterComponentExpr", "IS_EXCLUDE"), Boolean.FALSE,  QueryConstants.EQUAL);

            criteria = filterTypeCriteria.and(filterClassCriteria).and(excludeCriteria);
            query.setCriteria(criteria);
            updateDomainOrROProperty(query, subColumn, wgType);
        }
        catch(Exception e){
            SyMLogger.error(logger, sourceClass, "addDTCountByWGForFilterClass", "Exception : ", e);
        }
    }
    
    /**
     * This method will add the collection count by the exclude target
     */
    private void addDTCountByExcludeTarget(){
        // Writes the overall exclude count into exProperties under ExcludeTarget, next to the
        // per-class names. The serialized array therefore mixes the total with the breakdown.
        addCountByExcludeTargetInDT();
        addDTCountByExcludeTargetForFilterClass(52, remoteOffice);
        addDTCountByExcludeTargetForFilterClass(1, domain);
        addDTCountByExcludeTargetForFilterClass(3, organizationalUnit);
        addDTCountByExcludeTargetForFilterClass(4, group);
        addDTCountByExcludeTargetForFilterClass(9, computer);
        addDTCountByExcludeTargetForFilterClass(7, user);
        addDTCountByExcludeTargetForFilterClass(8, ipAddress);
        addDTCountByExcludeTargetForFilterClass(18, ipRange);
	addDTCountByExcludeTargetForFilterClass(16, customGroup);
	addDTCountByExcludeTargetForFilterClass(11, osCatagory);
	addDTCountByExcludeTargetForFilterClass(14, machineType);
	addDTCountByExcludeTargetForFilterClass(20,processorArch);
        // The serialization must come after every count above, because it reads exProperties only
        // at this point.
        updateProperty(exProperties, "Count_By_ExcludeTarget_Catogory");
    }
    
    /**
     * Counts distinct collections that have any excluded component, whatever the class or filter
     * type.
     */
    private void addCountByExcludeTargetInDT(){
        try{
            Criteria excludeCriteria = null;
            
            SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
            query.addJoin(new Join("Collection","FilterToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterToCollection","Filter",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("Filter","FilterExpression",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterExpression","FilterComponentExpr",new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"},Join.INNER_JOIN));

            Column count = new Column("Collection","COLLECTION_ID").distinct().count();
            query.addSelectColumn(count);
            
            excludeCriteria = new Criteria(new Column("FilterComponentExpr", "IS_EXCLUDE"), Boolean.TRUE,  QueryConstants.EQUAL);
            query.setCriteria(excludeCriteria);
            updateDomainOrROProperty(query,exTarget,exType);
        }
        catch(Exception e){
            SyMLogger.error(logger, sourceClass, "addCountByExcludeTargetInDT", "Exception : ", e);
        }
    }
    
    /**
     * Same as the overall exclude count, restricted to one class id. The count lands in
     * exProperties under subColumn.
     */
    private void addDTCountByExcludeTargetForFilterClass(int filterClassId, String subColumn){
        try{
            Criteria excludeCriteria = null;
            Criteria filterClassCrit= null;
            Criteria criteria = null;
            
            SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
            query.addJoin(new Join("Collection","FilterToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterToCollection","Filter",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("Filter","FilterExpression",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterExpression","FilterComponentExpr",new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"},Join.INNER_JOIN));

            Column count = new Column("Collection","COLLECTION_ID").distinct().count();
            query.addSelectColumn(count);
            
            filterClassCrit = new Criteria(new Column("FilterComponentExpr", "FILTER_CLASS_ID"), new Integer(filterClassId), QueryConstants.EQUAL);
            excludeCriteria = new Criteria(new Column("FilterComponentExpr", "IS_EXCLUDE"), Boolean.TRUE,  QueryConstants.EQUAL);

            criteria = filterClassCrit.and(excludeCriteria);
            query.setCriteria(criteria);
            updateDomainOrROProperty(query,subColumn,exType);
        }
        catch(Exception e){
            SyMLogger.error(logger, sourceClass, "addDTCountByExcludeTargetForFilterClass", "Exception : ", e);
        }
    }
    
    /**
     * This method will add the maximum AD domains  used inside a collection
     */
    private void addMaxDomainsInCollection(){
        // For each collection, counts the distinct DOMAIN_NETBIOS_NAME values among non-excluded
        // components under domain-type filters. updateMaxDomainsOrROCountInCollection then keeps
        // the largest of these counts as Max_ADDomain_Count_In_Collection.
        try{
            Criteria filterTypeCriteria = null;
            Criteria filterClassCriteria = null;
            Criteria excludeCriteria = null;
            Criteria criteria = null;

            SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
            query.addJoin(new Join("Collection","FilterToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterToCollection","Filter",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("Filter","FilterExpression",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterExpression","FilterComponentExpr",new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"},Join.INNER_JOIN));

            // COLLECTION_ID is selected first so that the count sits in column 2, which is the
            // column updateMaxDomainsOrROCountInCollection reads.
            Column collnColumn = new Column("Collection","COLLECTION_ID");
            Column countColumn = new Column("Filter","DOMAIN_NETBIOS_NAME").distinct().count();
            countColumn.setColumnAlias("MAX_DOMAIN_COUNT");
            query.addSelectColumn(collnColumn);
            query.addSelectColumn(countColumn);
            
            filterTypeCriteria = new Criteria(new Column("Filter","FILTER_TYPE"),new Integer(domainType),QueryConstants.EQUAL);
            filterClassCriteria = new Criteria(new Column("FilterComponentExpr", "FILTER_CLASS_ID"), new Integer(1), QueryConstants.EQUAL);

            excludeCriteria = new Criteria(new Column("FilterComponentExpr", "IS_EXCLUDE"), Boolean.FALSE,  QueryConstants.EQUAL);

            criteria = filterTypeCriteria.and(excludeCriteria);
            query.setCriteria(criteria);
            
            List list = new ArrayList();
            Column groupByCol = Column.getColumn("Collection", "COLLECTION_ID");
            list.add(groupByCol);
            GroupByClause groupBy=new GroupByClause(list);
            query.setGroupByClause(groupBy);
            // The reader takes only the first row, so this sort must put the collection with the
            // largest count first.
            query.addSortColumn(new SortColumn(countColumn, false));
            updateMaxDomainsOrROCountInCollection(query, "Max_ADDomain_Count_In_Collection");
        }
        catch(Exception e){
            SyMLogger.error(logger, sourceClass, "addMaxDomainsInCollection", "Exception : ", e);
        }
    }
    
    /**
     * This method will add the maximum Remote Offices used inside a collection
     */
    private void addMaxROInCollection(){
        // Same as the domain maximum, but over filter types 5 or 6 and distinct BRANCH_LABEL
        // values. The result is stored as Max_RO_Domain_Count_In_Collection.
        try{
            Criteria filterTypeCriteria = null;
            Criteria filterClassCriteria = null;
            Criteria excludeCriteria = null;
            Criteria criteria = null;

            ArrayList roList = new ArrayList();
            roList.add(Integer.valueOf(5));
            roList.add(Integer.valueOf(6));

            SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
            query.addJoin(new Join("Collection","FilterToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterToCollection","Filter",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("Filter","FilterExpression",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterExpression","FilterComponentExpr",new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"},Join.INNER_JOIN));

            Column collnColumn = new Column("Collection","COLLECTION_ID");
            Column countColumn = new Column("Filter","BRANCH_LABEL").distinct().count();
            countColumn.setColumnAlias("MAX_RO_COUNT");
            query.addSelectColumn(collnColumn);
            query.addSelectColumn(countColumn);
            
            filterTypeCriteria = new Criteria(new Column("Filter","FILTER_TYPE"),roList.toArray(),QueryConstants.IN);
            filterClassCriteria = new Criteria(new Column("FilterComponentExpr", "FILTER_CLASS_ID"), new Integer(17), QueryConstants.EQUAL);

            excludeCriteria = new Criteria(new Column("FilterComponentExpr", "IS_EXCLUDE"), Boolean.FALSE,  QueryConstants.EQUAL);

            criteria = filterTypeCriteria.and(excludeCriteria);
            query.setCriteria(criteria);
            
            List list = new ArrayList();
            Column groupByCol = Column.getColumn("Collection", "COLLECTION_ID");
            list.add(groupByCol);
            GroupByClause groupBy=new GroupByClause(list);
            query.setGroupByClause(groupBy);
            query.addSortColumn(new SortColumn(countColumn, false));
            updateMaxDomainsOrROCountInCollection(query, "Max_RO_Domain_Count_In_Collection");
        }
        catch(Exception e){
            SyMLogger.error(logger, sourceClass, "addMaxROInCollection", "Exception : ", e);
        }
    }
    
    /**
     * Fills each side map for its category and serializes it right after. Each stored value has
     * the form {"DTCount":[{"OU":"4"},{"Computer":"7"},...]}, with one single-key object per map
     * entry.
     */
    private void addDomainAndROProperties(){
        
        /**
         * Below are the collection counts for the given filters included in the AD domain
         **/
        addDTCountByDomainForFilterClass(3, organizationalUnit);
        addDTCountByDomainForFilterClass(4, group);
        addDTCountByDomainForFilterClass(2, site);
        addDTCountByDomainForFilterClass(9, computer);
        addDTCountByDomainForFilterClass(7, user);
        addDTCountByDomainForFilterClass(8, ipAddress);
        addDTCountByDomainForFilterClass(18, ipRange);
        addDTCountByDomainForFilterClass(16, customGroup);
        addDTCountByDomainForFilterClass(25, dynamicCG);
        // The inner key here is DTCount, without the underscore used by the keys written by
        // addDTCountForNewDataModel.
        updateProperty(domainProperties, "IncludeTypeCount_For_ADDomainCatagory");
        
        /**
         * Below are the collection counts for the given filters included in the RO(Branch Office) domain.
         **/
        addDTCountByROForFilterClass(3, organizationalUnit);
        addDTCountByROForFilterClass(4, group);
        addDTCountByROForFilterClass(2, site);
        addDTCountByROForFilterClass(9, computer);
        addDTCountByROForFilterClass(7, user);
        addDTCountByROForFilterClass(8, ipAddress);
	addDTCountByROForFilterClass(18, ipRange);
        addDTCountByROForFilterClass(16, customGroup);
        addDTCountByROForFilterClass(25, dynamicCG);
        updateProperty(roProperties, "IncludeTypeCount_For_ROCategory");
        
        /**
         * Below are the collection counts for the given filters included in the WG(Work Group) domain.
         **/
        addDTCountByWGForFilterClass(51, wrkGroup);
        addDTCountByWGForFilterClass(9, computer);
        addDTCountByWGForFilterClass(7, user);
        addDTCountByWGForFilterClass(8, ipAddress);
	addDTCountByWGForFilterClass(18, ipRange);
        addDTCountByWGForFilterClass(16, customGroup);
        addDTCountByWGForFilterClass(25, dynamicCG);
	updateProperty(wgProperties, "IncludeTypeCount_For_WGCatagory");
        
    }
    
    /**
     * This method will run the given count query and store the count into the given property name
     * 
     * @param query
     * @param propertyName 
     */
    private void updateProperty(SelectQuery query, String propertyName){
        // Runs a single-aggregate query and stores column 1 as text. With several rows the last
        // non-null value wins, and with no rows the key gets "0". On an SQL or query-building
        // error the key is left unset.
        RelationalAPI relationalAPI = null;
        Connection conn = null;
        DataSet ds = null;
        String count = "0";
        try {
            relationalAPI = RelationalAPI.getInstance ();
            conn =  relationalAPI.getConnection();

            ds = relationalAPI.executeQuery(query, conn);
            while(ds.next()) {
		Object value = ds.getValue(1);

		if(value != null) {
		    count = value.toString();
		}
	    }
            this.dtTrackerProperties.setProperty(propertyName,count);
        } catch(SQLException e) {
            SyMLogger.error(logger, sourceClass, "updateProperty", "SQLException : ", e);
        } catch(QueryConstructionException e) {
            SyMLogger.error(logger, sourceClass, "updateProperty", "QueryConstructionException : ", e);
        }
	finally{
	    
	    try {
		if(ds != null) {
		    ds.close();
		}
		if(!conn.isClosed()) {
		    conn.close();
		}
	    }
	    catch(Exception e) {
		SyMLogger.error(logger, sourceClass, "updateProperty", "Exception when closing streams : ", e);
	    }
	}
    }
    
    /**
     * This method will store the given properties as a JSON array under the given property name
     * 
     * @param inputProps
     * @param propertyname 
     */
    private void updateProperty(Properties inputProps, String propertyname){
        // Turns each map entry into a one-key JSON object inside an array under DTCount. The array
        // order follows the Properties key iteration, which is hash order, not the order the
        // counts were added. An empty map stores {"DTCount":[]}.
        try{
            Set propKeys = inputProps.keySet();
            Object[] keys = propKeys.toArray();
            JSONArray ja = new JSONArray();
            JSONObject mainObj = new JSONObject();
            for(int i=0;i<keys.length;i++){
                JSONObject jo = new JSONObject();
                jo.put(keys[i].toString(), inputProps.get(keys[i]));
                ja.put(jo);
            }
            mainObj.put("DTCount", ja);

            this.dtTrackerProperties.setProperty(propertyname,mainObj.toString());
        } catch(JSONException e) {
            SyMLogger.error(logger, sourceClass, "updateProperty", "JSONException : ", e);
        } catch(Exception e) {
            SyMLogger.error(logger, sourceClass, "updateProperty", "Exception : ", e);
        }
    }

    /**
     * This method will update the count into the given property name as RO, Domain, WG or exclude properties
     * 
     * @param query
     * @param propertyName
     * @param propertyType 
     */
    private void updateDomainOrROProperty(SelectQuery query, String propertyName, int propertyType) {
        // Reads the count the same way as updateProperty(SelectQuery, String), but routes the
        // value to the side map chosen by propertyType. A code other than the four constants runs
        // the query and discards the result.
        RelationalAPI relationalAPI = null;
        Connection conn = null;
        DataSet ds = null;
        String count = "0";
        try {
            relationalAPI = RelationalAPI.getInstance ();
            conn =  relationalAPI.getConnection();

            ds = relationalAPI.executeQuery(query, conn);
            while(ds.next()) {
		Object value = ds.getValue(1);

		if(value != null) {
		    count = value.toString();
		}
	    }
            // Compares against the field codes 1 to 4. Here domainType only selects the map.
            if(propertyType==domainType){
                this.domainProperties.setProperty(propertyName,count);
            }
            else if(propertyType==roType){
                this.roProperties.setProperty(propertyName,count);
            }
            else if(propertyType==wgType){
                this.wgProperties.setProperty(propertyName,count);
            }
            else if(propertyType==exType){
                this.exProperties.setProperty(propertyName,count);
            }
        } catch(SQLException e) {
            SyMLogger.error(logger, sourceClass, "updateDomainOrROProperty", "SQLException : ", e);
        } catch(QueryConstructionException e) {
            SyMLogger.error(logger, sourceClass, "updateDomainOrROProperty", "QueryConstructionException : ", e);
        }
	finally{
	    
	    try {
		if(ds != null) {
		    ds.close();
		}
		if(!conn.isClosed()) {
		    conn.close();
		}
	    }
	    catch(Exception e) {
		SyMLogger.error(logger, sourceClass, "updateDomainOrROProperty", "Exception when closing streams : ", e);
	    }
	}
    }
    
    /**
     * This method will update the MAX AD Domain/RO used for a collection
     * 
     * @param query
     * @param propertyName
     */
    private void updateMaxDomainsOrROCountInCollection(SelectQuery query, String propertyName){
        // Reads column 2 of the first row only, relying on the caller's sort to put the largest
        // count there. For example, groups (10, 3) and (11, 1) store "3", and no groups store "0".
        // A non-numeric value makes parseInt throw, which the calling method's catch logs, leaving
        // the key unset.
        RelationalAPI relationalAPI = null;
        Connection conn = null;
        DataSet ds = null;
        Integer maxCount = 0;
        try {
            relationalAPI = RelationalAPI.getInstance ();
            conn =  relationalAPI.getConnection();

            ds = relationalAPI.executeQuery(query, conn);
            Object value = null;
            if(ds.next()) {
		value = ds.getValue(2);
		if(value != null) {
		    maxCount = Integer.parseInt(value.toString());
		}
	    }
            this.dtTrackerProperties.setProperty(propertyName,maxCount.toString());
        } catch(SQLException e) {
            SyMLogger.error(logger, sourceClass, "updateMaxDomainsOrROCountInCollection", "SQLException : ", e);
        } catch(QueryConstructionException e) {
            SyMLogger.error(logger, sourceClass, "updateMaxDomainsOrROCountInCollection", "QueryConstructionException : ", e);
        }
	finally{
	    
	    try {
		if(ds != null) {
		    ds.close();
		}
		if(!conn.isClosed()) {
		    conn.close();
		}
	    }
	    catch(Exception e) {
		SyMLogger.error(logger, sourceClass, "updateMaxDomainsOrROCountInCollection", "Exception when closing streams : ", e);
	    }
	}
    }
    
     /*Populate the Dynamic Custom group criteria count*/
    private void populateDynamicCGCriteriaCount() {
        // Builds one JSON object keyed by class-id text, each value being the count from
        // getDynamicCGCriteriaCount, and stores it as Dynamic_CG_Criteria. Each lookup returns "0"
        // on its own errors, so only a JSON failure leaves the key unset.
        try {

            JSONObject json = new JSONObject();
            json.put("11",getDynamicCGCriteriaCount(11));
            json.put("21",getDynamicCGCriteriaCount(21));
            json.put("22",getDynamicCGCriteriaCount(22));
            json.put("20",getDynamicCGCriteriaCount(20));
            json.put("14",getDynamicCGCriteriaCount(14));
            json.put("23",getDynamicCGCriteriaCount(23));
            json.put("24",getDynamicCGCriteriaCount(24));
            dtTrackerProperties.put("Dynamic_CG_Criteria", json.toString());
        } catch (Exception ex) {
            // Errors from this method are logged through a logger named after the class, not
            // through METrackLog like the rest.
            java.util.logging.Logger.getLogger(MEDCTrackerDefineTargetImpl.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /*Returns custom group criteria count*/
    private String getDynamicCGCriteriaCount(int filterClassId) {
        // Counts distinct filter expressions in type-100 filters that contain a component of
        // filterClassId. It counts expressions, not collections, because the query starts at
        // Filter and never joins Collection.
        RelationalAPI relationalAPI = null;
        Connection conn = null;
        DataSet ds = null;
        String totalCount = "0";
        try {
            Criteria filterTypeCriteria = null;
            Criteria filterClassCriteria = null;
            Criteria criteria = null;
            
            SelectQuery query = new SelectQueryImpl(Table.getTable("Filter"));
            query.addJoin(new Join("Filter","FilterExpression",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterExpression","FilterComponentExpr",new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"},Join.INNER_JOIN));

            Column count = new Column("FilterExpression","FILTER_EXPRESSION_ID").distinct().count();
            query.addSelectColumn(count);
            
            filterTypeCriteria = new Criteria(new Column("Filter","FILTER_TYPE"),new Integer(100),QueryConstants.EQUAL);
            filterClassCriteria = new Criteria(new Column("FilterComponentExpr", "FILTER_CLASS_ID"), filterClassId, QueryConstants.EQUAL);
            criteria = filterTypeCriteria.and(filterClassCriteria);
            query.setCriteria(criteria);
            
            
            relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            ds = relationalAPI.executeQuery(query, conn);
            while (ds.next()) {
                Object value = ds.getValue(1);
                if (value != null) {
                    totalCount = value.toString();
                }
            }
        }catch(Exception e){
            // Every exception is caught and only logged, so the method always returns a string:
            // "0" on failure, on no row or on a null value.
            SyMLogger.error(logger, sourceClass, "addDynamicCGCriteriaCount", "Exception : ",e);
        }finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (!conn.isClosed()) {
                    conn.close();
                }
            } catch (Exception e) {
                SyMLogger.error(logger, sourceClass, "addDynamicCGCriteriaCount", "Exception when closing streams : ", e);
            }
        }
        return totalCount;
    }
}
