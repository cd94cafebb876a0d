package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class InvSWUtils {

    private static Logger logger = Logger.getLogger("InventoryLog");
    private static String sourceClass = "InvSWUtils";

    // Software not assigned to any category
    public List getUnCategorizedSW(long[] excludeSW, Long technicianID, String filterChar,String osType,int rangeIndex) {
        List availableSWList = new ArrayList();
        Boolean isAdmin =  DCCoreUserHandler.isUserManagingAllComputers(technicianID);
        Boolean isMSP=CustomerInfoUtil.getInstance().isMSP();
        try{
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW"));
            Criteria criteria = null;
            Criteria techCri=null, osTypeCri=null;
            // A first element of 0 in excludeSW means "exclude nothing". The array must have at
            // least one element, or this index throws.
            if(excludeSW[0]!=0){
            criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), excludeSW, QueryConstants.NOT_IN);
            }
            selectQuery.addJoin(new Join("InvSW", "InvSWCategoryRel", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.LEFT_JOIN));
            // Results are limited to the technician's own software only when the user does not
            // manage all computers and the setup is not MSP. Admins and MSP users see every
            // software row.
            if(technicianID!=null && !isAdmin && !isMSP){
            selectQuery.addJoin(new Join("InvSW", "InvTechSWSummary", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.LEFT_JOIN));
            techCri = new Criteria(Column.getColumn("InvTechSWSummary", "TECH_ID"), technicianID, QueryConstants.EQUAL);
            criteria=(criteria==null)?techCri:criteria.and(techCri);
            }
            
            // An empty filter builds a starts-with criterion on "", which matches every name. Only
            // this branch applies paging: 30 rows from rangeIndex, with -1 meaning no paging.
            // Distinct is set together with the range so that rows repeated by the joins do not
            // use up page slots.
            if("".equals(filterChar)){
                Criteria filterCri=new Criteria(new Column("InvSW","SOFTWARE_NAME"),filterChar,QueryConstants.STARTS_WITH,false);
                criteria=(criteria==null)?filterCri:criteria.and(filterCri);
                if(rangeIndex != -1){
                    selectQuery.setRange(new Range(rangeIndex, 30));
                    selectQuery.setDistinct(true);
                }
            }else if(filterChar != null && filterChar.length() < 3){
                Criteria startsWithCrit = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), filterChar, QueryConstants.STARTS_WITH, false);
                criteria = (criteria != null) ?  criteria.and(startsWithCrit) :startsWithCrit;
            }else{
                Criteria containsCrit = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), filterChar, QueryConstants.CONTAINS, false);
                criteria = (criteria != null) ?  criteria.and(containsCrit) :containsCrit;
            }
            // A null osType or "all" adds no OS join, so software with no InvSWToOSRel row is
            // still returned.
            if(osType!=null && !("all".equalsIgnoreCase(osType))){
                selectQuery.addJoin(new Join("InvSW", "InvSWToOSRel", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
                // OS platform codes: 1 windows, 2 mac, 3 linux
                osTypeCri=new Criteria(new Column("InvSWToOSRel","OS_PLATFORM"),osType.equalsIgnoreCase("windows")?1:
                                                                            osType.equalsIgnoreCase("mac")?2:osType.equalsIgnoreCase("linux")?3:0,QueryConstants.EQUAL);
                criteria=criteria.and(osTypeCri);
            }
            // The left join keeps software with no row in InvSWCategoryRel, and requiring
            // SW_CATEGORY_ID to be null keeps only those. This is what makes the result
            // "uncategorized". An inner join here would return nothing.
            criteria=criteria.and(new Criteria(Column.getColumn("InvSWCategoryRel", "SW_CATEGORY_ID"), null, QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_VERSION"));
            SortColumn sortColumn = new SortColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"),true);
            selectQuery.addSortColumn(sortColumn);
            DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
            // When a short filter finds nothing by prefix, the query is run again with a
            // "contains" match on the name, so a one- or two-letter search still shows names that
            // have those letters in the middle. The exclusion, OS and technician criteria are
            // rebuilt so the retry keeps the same scope. Paging and distinct set earlier stay on
            // the query.
            if(dobj.isEmpty() && filterChar.length() < 3){
                criteria=null;
                if(excludeSW[0]!=0){
                criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), excludeSW, QueryConstants.NOT_IN);
                }
                Criteria containsCrit = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), filterChar, QueryConstants.CONTAINS, false);
                criteria = (criteria != null) ?  criteria.and(containsCrit) :containsCrit;
                criteria=(osTypeCri==null)?criteria:criteria.and(osTypeCri);
                criteria=(techCri==null)?criteria:criteria.and(techCri);
                criteria=criteria.and(new Criteria(Column.getColumn("InvSWCategoryRel", "SW_CATEGORY_ID"), null, QueryConstants.EQUAL));
                selectQuery.setCriteria(criteria);
                dobj = SyMUtil.getPersistence().get(selectQuery);
            }
            if(!dobj.isEmpty() && dobj.containsTable("InvSW")){
                Iterator rowIterator = dobj.getRows("InvSW");
                while(rowIterator.hasNext()){
                    Row row = (Row)rowIterator.next();
                    Hashtable swHash = new Hashtable();
                    // The display text is built as "name(version)". For example, name Foo and
                    // version 2.1 give "Foo(2.1)".
                    String swName=(String)row.get("SOFTWARE_NAME")+"("+(String)row.get("SOFTWARE_VERSION")+")";
                    swHash.put("ATTRIBUTES",row.get("SOFTWARE_ID"));
                    swHash.put("SOFTWARE_ID",row.get("SOFTWARE_ID"));
                    swHash.put("SOFTWARE_NAME",swName);
                    swHash.put("SOFTWARE_NAME",swName);
                    swHash.put("SW_CATEGORY","Not Assigned");
                    // -1 is used as the category id for unassigned software, alongside the "Not
                    // Assigned" label.
                    swHash.put("SW_CATEGORY_ID",new Long(-1));
                    availableSWList.add(swHash);
                }
            }
        }catch(DataAccessException ex){
            SyMLogger.error(logger, sourceClass, "getUnCategorizedSW", "Inventory Management : Exception while getting available softwares for manage sw category", ex);
        }
        return availableSWList;
    }
    
    public List getSWByCategory(Long categoryID) {
        List swList = new ArrayList();
        String sourceMethod="getSWByCategory";
        Connection conn=null;
        if(categoryID==null){
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Category ID is null so returning empty list");
            return swList;
        }
        try{
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW"));
        selectQuery.addJoin(new Join("InvSW", "InvSWCategoryRel", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("InvSWCategoryRel", "InvSWCategory", new String[]{"SW_CATEGORY_ID"}, new String[]{"SW_CATEGORY_ID"},Join.LEFT_JOIN));
        // Although both joins are left joins, the equality criterion on the relation's category id
        // keeps only software linked to categoryID.
        Criteria criteria=new Criteria(Column.getColumn("InvSWCategoryRel", "SW_CATEGORY_ID"), categoryID, QueryConstants.EQUAL);
        selectQuery.setCriteria(criteria);
        SortColumn sortColumn = new SortColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"), true);
        selectQuery.addSortColumn(sortColumn);
        // Distinct on SOFTWARE_ID keeps software from repeating when the joins produce duplicate
        // rows.
        selectQuery.addSelectColumn(new Column("InvSW", "SOFTWARE_ID").distinct());
        selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"));
        selectQuery.addSelectColumn(Column.getColumn("InvSWCategory", "SW_CATEGORY_NAME"));
        selectQuery.addSelectColumn(Column.getColumn("InvSWCategory", "SW_CATEGORY_ID"));
        selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_VERSION"));
        RelationalAPI relapi = RelationalAPI.getInstance();
        conn = relapi.getConnection();
        DataSet ds = relapi.executeQuery(selectQuery, conn);
         while(ds.next()){
             // The DataSet indexes start at 1 and follow the order in which the select columns
             // were added above: id, name, category name, category id, version. Reordering the
             // addSelectColumn calls changes what each index reads.
             long swId = (Long)ds.getValue(1);
             String swName = (String)ds.getValue(2);
             String swCategory = (String)ds.getValue(3);
             Long categoryId = (Long)ds.getValue(4);
             String version = (String)ds.getValue(5);
             Hashtable swHash = new Hashtable();
             swHash.put("SW_ID",swId);
             swHash.put("SW_DISPLAY_NAME", swName+"("+version+")");
             swHash.put("SW_NAME",swName+"("+version+")");
             // Category names are stored as message keys or plain text and are passed through
             // I18N.getMsg for display.
             swHash.put("SW_CATEGORY",I18N.getMsg(swCategory));
             swHash.put("SW_CATEGORY_ID",categoryId);
             swList.add(swHash);
         }
        ds.close();
        SyMLogger.debug(logger, sourceClass, sourceMethod,"Software by Category List : {0}", new Object[]{swList});
        }catch(Exception exp){
            SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while retrieving software by caregories : ", exp);
        }finally{
            // The connection is closed here so that it is released even when the query fails. If
            // getConnection itself failed, conn is still null and the resulting exception is
            // logged by the inner catch.
            try{
                conn.close();
            }catch(Exception e){
                SyMLogger.error(logger, sourceClass, sourceMethod,"Could not close the connection ", e);
            }
        }
        return swList;
    }
    
    /**
     * Returns null when the lookup throws DataAccessException.
     */
    public String getSWCategoryName(Long categoryID) throws Exception {
        String sourceMethod="getSWCategoryName";
        String categoryName = null;
        Column col = Column.getColumn("InvSWCategory", "SW_CATEGORY_ID");
        Criteria cri = new Criteria(col, categoryID, QueryConstants.EQUAL);
        try{
            DataObject dobj = SyMUtil.getPersistence().get("InvSWCategory", cri);
            Row swCategoryRow = dobj.getFirstRow("InvSWCategory"); 
            categoryName = I18N.getMsg((String)swCategoryRow.get("SW_CATEGORY_NAME"));
        }catch(DataAccessException ex){
        SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while retrieving software category name for ID "+categoryID+" : ", ex);
        }
        return categoryName;
    }
    
    
    public List getAvailableSWCategories (){
        String sourceMethod="getAvailableSWCategories";
        List swCategoryList=new ArrayList();
        try{
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWCategory"));
            SortColumn sortColumn = new SortColumn(Column.getColumn("InvSWCategory", "SW_CATEGORY_NAME"),true);
            query.addSortColumn(sortColumn);
            query.addSelectColumn(Column.getColumn(null, "*"));
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            Iterator iterator = dataObject.getRows("InvSWCategory");
            while(iterator.hasNext()){
                Hashtable swCategoryHash = new Hashtable();
                Row row = (Row)iterator.next();
                long categoryId = (Long)row.get("SW_CATEGORY_ID");
                String categoryName = I18N.getMsg((String)row.get("SW_CATEGORY_NAME"));
                swCategoryHash.put("SW_CATEGORY_ID",new Long(categoryId));
                swCategoryHash.put("SW_CATEGORY_NAME",new String(categoryName));
                swCategoryList.add(swCategoryHash);
            }
           SyMLogger.debug(logger, sourceClass, sourceMethod,"Software Category List : {0}", new Object[]{swCategoryList});
        }catch(Exception exp){
        SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while retrieving software caregories : ", exp);  
        }
        return swCategoryList;
    }
    
    public void assignSWToCategory(List lisSoftwareIDs,Long categoryId) throws DataAccessException{
        String sourceMethod = "assignSWToCategory";
        try{
            if(lisSoftwareIDs==null || lisSoftwareIDs.size()<=0){
                SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot set software category. Software list is empty.");
                return;
            }
            // The existing relation rows for all the given software are fetched in one query, so
            // that each id below can be updated in memory rather than queried one by one.
            Criteria criteria = new Criteria(Column.getColumn("InvSWCategoryRel", "SOFTWARE_ID"), lisSoftwareIDs.toArray(), QueryConstants.IN);
            DataObject dobj = SyMUtil.getPersistence().get("InvSWCategoryRel", criteria);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Retrieved dobj : {0}", new Object[]{dobj});
            Iterator softwareIdsItr=lisSoftwareIDs.iterator();
            while(softwareIdsItr.hasNext()){
                // Ids may arrive as strings or numbers, so each one is parsed through toString.
                Long swID = Long.parseLong(softwareIdsItr.next().toString());
                Criteria cri = new Criteria(Column.getColumn("InvSWCategoryRel", "SOFTWARE_ID"), swID, QueryConstants.EQUAL);
                // Each software has at most one category link. An existing link is moved to the
                // new category, and a missing one is added. All changes are written together by
                // the single update call.
                Row row = dobj.getRow("InvSWCategoryRel", cri);
                if(row!=null){
                    row.set("SW_CATEGORY_ID",categoryId);
                    dobj.updateRow(row);
                }else{
                    row=new Row("InvSWCategoryRel");
                    row.set("SOFTWARE_ID",swID);
                    row.set("SW_CATEGORY_ID",categoryId);
                    dobj.addRow(row);
                }
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Updated dobj : {0}", new Object[]{dobj});
            SyMUtil.getPersistenceLite().update(dobj);
            SyMLogger.debug(logger, sourceClass, sourceMethod,"Successfully assigned category id "+categoryId+" for software "+lisSoftwareIDs);
        }catch(DataAccessException ex){
        SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while changing the software category : ", ex);
        throw ex;
        }
        catch(Exception ex){
        SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while changing the software category : ", ex);  
        // Checked exceptions other than DataAccessException are logged and rethrown to the caller
        // unchanged.
        throw ex;
        }
    }
    
    public Long createNewCategory(String categoryName,Long customerId){
        Long categoryID=null;
        String sourceMethod="createNewCategory";
        try{    
            if(categoryName==null){
                SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot create software category. Category name is null.");
                return null;
            }
            Column col = Column.getColumn("InvSWCategory", "SW_CATEGORY_NAME");
            // Duplicate detection compares the translated form of the name, ignoring case. A name
            // whose translation matches an existing category returns that category's id instead of
            // creating a new one. The row itself stores the untranslated name.
            Criteria cri = new Criteria(col, I18N.getMsg(categoryName), QueryConstants.EQUAL,false);
            DataObject dobj = SyMUtil.getPersistence().get("InvSWCategory", cri);
            if(dobj.isEmpty()){
                Row swCategoryRow = new Row("InvSWCategory");
                swCategoryRow.set("SW_CATEGORY_NAME",categoryName);
                swCategoryRow.set("CUSTOMER_ID",customerId);
                swCategoryRow.set("CREATION_TIME",System.currentTimeMillis());
                dobj.addRow(swCategoryRow);
              // The generated SW_CATEGORY_ID is only known after the add, so it is read from the
              // data object that add returns, not from the row built above.
              DataObject updatedDobj =  SyMUtil.getPersistence().add(dobj);
              SyMLogger.debug(logger, sourceClass, sourceMethod, "Updated Dobj : {0}", new Object[]{updatedDobj});
              Row updatedRow = updatedDobj.getFirstRow("InvSWCategory");
              SyMLogger.debug(logger, sourceClass, sourceMethod, "Updated Row : {0}", new Object[]{updatedRow});
              if(updatedRow!=null){
                 categoryID=(Long)updatedRow.get("SW_CATEGORY_ID");
              }
             SyMLogger.debug(logger, sourceClass, sourceMethod,"Successfully created category "+categoryName+" with category id "+categoryID);
            }else{
                Row row = dobj.getFirstRow("InvSWCategory");
                if(row!=null){
                    categoryID=(Long)row.get("SW_CATEGORY_ID");
                }
               SyMLogger.debug(logger, sourceClass, sourceMethod,"Category "+categoryName+" is already present with ID "+categoryID);
            }
        }catch(DataAccessException ex){
        SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while creating software category : ", ex); 
        // Any failure returns null, the same value returned for a null name, so callers cannot
        // tell the two cases apart.
        return null;
        }catch(Exception ex){
        SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while creating software category : ", ex);  
        return null;     
        }
    return categoryID;
    }
    
    /**
     * Returns DISPLAY_NAME, which can differ from SOFTWARE_NAME returned by getSoftwareName.
     * Returns null when the id is not found.
     */
    public String getSoftwareDisplayName(Long swID){
        String sourceMethod="getSoftwareDisplayName";
        String swName=null;
        try{
            Criteria criteria=new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"),swID,QueryConstants.EQUAL);
            DataObject dobj = SyMUtil.getPersistence().get("InvSW", criteria);
            if(!dobj.isEmpty() && dobj.containsTable("InvSW")){
                Row row = dobj.getFirstRow("InvSW");
                swName = (String)row.get("DISPLAY_NAME");
            }
        }catch(DataAccessException ex){
             SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while getting software display name for swID : "+swID, ex); 
        }
    return swName;
    }
    
     public String getSoftwareName (Long swID){
        String sourceMethod="getSoftwareDisplayName";
        String swName=null;
        try{
            Criteria criteria=new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"),swID,QueryConstants.EQUAL);
            DataObject dobj = SyMUtil.getPersistence().get("InvSW", criteria);
            if(!dobj.isEmpty() && dobj.containsTable("InvSW")){
                Row row = dobj.getFirstRow("InvSW");
                swName = (String)row.get("SOFTWARE_NAME");
            }
        }catch(DataAccessException ex){
             SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while getting software name for swID : "+swID, ex); 
        }
    return swName;
    }
    
     public void updateCategoryName(Long categoryId, String categoryName){
        String sourceMethod="updateCategoryName";
        try{    
        if(categoryId==null || categoryName==null){
                SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot update software category. ");
                return ;
            }
            Column col = Column.getColumn("InvSWCategory", "SW_CATEGORY_ID");
            Criteria cri = new Criteria(col, categoryId, QueryConstants.EQUAL);
            DataObject dobj = SyMUtil.getPersistence().get("InvSWCategory", cri);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Retrieved dobj : {0}", new Object[]{dobj});
            if(!dobj.isEmpty()){
                Row row = dobj.getFirstRow("InvSWCategory");
                if(row!=null){
                    row.set("SW_CATEGORY_NAME",new String(categoryName));
                    dobj.updateRow(row);
                }
            }
            // The update runs even when no category matched, in which case the data object holds
            // no changes.
            SyMUtil.getPersistence().update(dobj);
        }catch(DataAccessException ex){
        SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while changing the category name: ", ex);    
        }
        catch(Exception ex){
        SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while changing the category name: ", ex);    
        }
    }
    
     public void resetSoftwareCategory(Long categoryId){
            String sourceMethod="resetSoftwareCategory";
            try{
               if(categoryId==null){
                SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot reset software category. category id empty.");
                return;
            } 
              SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to reset software under category with category id "+categoryId);
              Column categoryIDCol = Column.getColumn("InvSWCategoryRel", "SW_CATEGORY_ID");
              Criteria deleteCriteria = new Criteria(categoryIDCol , categoryId , QueryConstants.EQUAL );
              // Only the links in InvSWCategoryRel are removed. The category row stays, and its
              // software then shows up as uncategorized.
              DataAccess.delete(deleteCriteria);
            }catch(DataAccessException ex){
            SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while reseting the software category : ", ex);    
            }catch(Exception ex){
            SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while reseting the software category : ", ex);  
            }
    }
    
    public boolean deleteCategory(List categoryList,Long customerId){
            String sourceMethod="deleteCategory";
        try{
            if(categoryList==null || categoryList.size()<=0){
                SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot delete category. Category list is empty.");
                return false;
            }
            // Each id is deleted in its own call. If one delete fails, the earlier deletes stay in
            // effect and the method returns false.
            for(int index=0;index<categoryList.size();index++){
              Long categoryID = (Long)categoryList.get(index);
              SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to Delete category with category id "+categoryID);
              Column categoryIDCol = Column.getColumn("InvSWCategory", "SW_CATEGORY_ID");
              Column customerIDCol = Column.getColumn("InvSWCategory", "CUSTOMER_ID");
              Criteria deleteCriteria = new Criteria(categoryIDCol , categoryID , QueryConstants.EQUAL );
              // The customer id is part of the delete criteria, so a category id that belongs to
              // another customer deletes nothing. The method still returns true in that case.
              deleteCriteria = deleteCriteria.and(new Criteria(customerIDCol,customerId,QueryConstants.EQUAL));
              DataAccess.delete(deleteCriteria);
            }
            return true;
        }catch(DataAccessException ex){
            SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while changing the software category : ", ex);
            return false;
        }
        catch(Exception ex){
            SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while changing the software category : ", ex);
            return false;
        }
    }
    
    public int getTotalInstallations(Long swID){
    String sourceMethod="getTotalInstallations";
    int installations=0;
    Row row;
        try{
            Criteria criteria = new Criteria(Column.getColumn("InvSWSummary", "SOFTWARE_ID"), swID, QueryConstants.EQUAL);
            DataObject dobj = SyMUtil.getPersistence().get("InvSWSummary", criteria);
            // A missing summary row, or a DataAccessException, yields 0 installations.
            row = dobj.getRow("InvSWSummary");
            if(row!=null){
            installations=(Integer)row.get("SW_COUNT");
        }
        }catch(DataAccessException ex){
        SyMLogger.error(logger, sourceClass, sourceMethod,"DataAccessException while getting software installations for software "+swID+"...", ex);
        }
        return installations;
    }
    
    }
