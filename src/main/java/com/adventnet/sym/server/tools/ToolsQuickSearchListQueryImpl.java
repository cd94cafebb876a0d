/*
 * Builds quick-search suggestions of managed computers and users whose names contain the typed
 * string, for the current login. getSuggestData checks the login's admin and scope status and,
 * when params is given outside PMP, loads allowed computer and user ids from it. It then builds
 * and runs a computer query and a user query, turning each row into one "&&"-joined string. Names
 * seen twice are flagged, and the first ten strings become Properties with dataValue and dataId.
 * The working lists and flags are instance fields that the shown code only appends to or sets, so
 * they carry over between calls on one instance.
 */
package com.adventnet.sym.server.tools;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.tools.util.ToolsRecentActivityHandler;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.search.SuggestQueryIfc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Serves SuggestQueryIfc lookups. Each call reads and writes the instance fields below, so calls
 * on one instance depend on what earlier calls left behind.
 */
public class ToolsQuickSearchListQueryImpl implements SuggestQueryIfc {
    static String className = ToolsQuickSearchListQueryImpl.class.getName();
    Logger logger = Logger.getLogger(className);
    private static final String IP_ADDRESS="IP_ADDRESS";
    private static final String CLIENT_NAME="CLIENT_NAME";
    private static final String LIVE_STATUS="LIVE_STATUS";
    /**
     * Caps how many suggestion strings getSuggestData turns into Properties, whatever the two
     * queries returned together.
     */
    private static final Integer SUGGEST_RANGE = 10;
    
    /**
     * Module ids for the login's role, loaded only for non-admin users. addOrRemoveComp and
     * addOrRemoveUsers read it, and they run only for non-admins.
     */
    Set modulueList = null;
    /**
     * When modulueList contains this id, the patch-edition filter keeps every row instead of only
     * the ids listed in params.
     */
    Long toolsRoleID = new Long(5);
    /**
     * Set to true once a call has params outside PMP. Nothing here sets it back to false.
     */
    boolean isPatchEdition = false;
    /**
     * Upper-cased names that occur at least twice in one computer or one user result set. Computer
     * and user names share this list, so addSameUserListData matches them across both kinds.
     */
    List sameNameList = new ArrayList();
    /**
     * Replaced by addSameUserListData at the end of every search, and read by getSuggestData to
     * build the returned Properties.
     */
    List suggestSearchDataList = new ArrayList();
    /**
     * Computer resource ids taken from params, stored as trimmed strings and compared with
     * String.valueOf of each row's Long id.
     */
    List patchCompList = new ArrayList();
    /**
     * User resource ids from the part of params after ":USERDATA:", in the same string form as
     * patchCompList.
     */
    List patchUsersList = new ArrayList();
    
    /**
     * Returns a list of Properties, each with dataValue (a suggestion string) and dataId (its
     * index). Any exception, including a malformed params, is logged and null is returned instead
     * of a list.
     */
    public List getSuggestData(String searchString,String params){
        DataObject dobj = null;
        SelectQuery toolsQuickSearchCompQuery = null;
        SelectQuery toolsQuickSearchUserQuery = null;
        SelectQuery toolsQuickSearchIPAddrQuery = null;
        List suggestList = new ArrayList();
        try{
        Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        boolean isAdmin = DMUserHandler.isUserInAdminRole(loginId);
        boolean isAllComputerManagerUser = DMUserHandler.isUserManagingAllComputers(loginId);
        // Admins skip the module lookup. The filter that reads modulueList is guarded by !isAdmin,
        // so for admins it is never consulted.
        if(!isAdmin) {
            Long roleID = DMUserHandler.getRoleIdForUser(loginId);
            modulueList = ToolsRecentActivityHandler.getInstance().getModulesList(roleID);
            }
		// Both parsers must succeed before isPatchEdition is set. If params has no ":USERDATA:"
		// part, addPatchUers throws and the whole call returns null.
		if(params != null && !CustomerInfoUtil.isPMP()) {
		   addPatchComputers(params);
		   addPatchUers(params);
		   isPatchEdition = true;
		}
		// Only strings made wholly of the listed characters reach the database. Any other
		// character leaves suggestList empty, which ends in the single NO_DATA_FOUND entry. The
		// empty string also matches this pattern.
		if(searchString.matches("[a-zA-Z0-9-_ ]*")) {
            toolsQuickSearchCompQuery =  getComputerSuggestListDO(searchString, params,"FULL_NAME",loginId,isAdmin,isAllComputerManagerUser);
            logger.log(Level.FINEST, "toolsQuickSearchCompQuery - "+toolsQuickSearchCompQuery);
            toolsQuickSearchUserQuery =  getUserSuggestListDO(searchString, params,"NAME",loginId,isAdmin,isAllComputerManagerUser);
            logger.log(Level.FINEST, "toolsQuickSearchUserQuery - "+toolsQuickSearchUserQuery);
            // Computers are appended before users. Because the result is cut to SUGGEST_RANGE
            // afterwards, users appear only when fewer than ten computer strings precede them.
            suggestList = this.getCompSearchSuggestionQuery(toolsQuickSearchCompQuery, suggestList,"FULL_NAME",params,isAdmin);
            suggestList = this.getUserSearchSuggestionQuery(toolsQuickSearchUserQuery, suggestList,"NAME",params,isAdmin);
		}
        logger.log(Level.INFO, "Quick Action Search Result - {0}", suggestList.toString());
        // Must run before suggestSearchDataList is read below. It replaces that field with this
        // call's list after tagging duplicated names.
        this.addSameUserListData(suggestList);
    
        List dataList = new ArrayList();
        int listLength = this.suggestSearchDataList.size();
        // With 14 strings, only indexes 0 to 9 are emitted with dataId 0 to 9. With none, the loop
        // does not run and the one placeholder carries dataId 1.
        if(listLength > this.SUGGEST_RANGE) {
        	listLength = this.SUGGEST_RANGE;
        } else if(listLength == 0) {
        	Properties dataProperty = new Properties();
        	dataProperty.put("dataValue","NO_DATA_FOUND");
        	dataProperty.put("dataId",1);
        	dataList.add(dataProperty);
        }
        for(int i=0;i<listLength;i++){  
        	Properties dataProperty = new Properties();
            dataProperty.put("dataValue",this.suggestSearchDataList.get(i).toString());
            dataProperty.put("dataId",i);        
            dataList.add(dataProperty);
        }
        return dataList;
        }catch(Exception ex){
            logger.log(Level.SEVERE, "Exception while taking Users and Computers list with search string : "+searchString+" and params : "+params, ex);
        }
        return null;
    }
    
  /**
   * Builds a query over ManagedComputer for names containing searchString, excluding rows whose
   * live status is 3. It returns null if building throws, and the later execution then fails
   * inside its own catch.
   */
  private SelectQuery getComputerSuggestListDO(String searchString,String params,String searchField,Long loginId,boolean isAdmin,boolean isAllComputerManagerUser){
            SelectQuery selectQuery = null;
            logger.log(Level.INFO, "getSuggestListDO method Called");
            try{
            	selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
                String[] baseColumns = {"RESOURCE_ID"}; 
                String[] refColumns = {"RESOURCE_ID"};
                String[] subRefColumns = {"RESOURCE_ID"};
                // searchField names the ManagedComputer column being matched. getSuggestData
                // passes FULL_NAME, which the select and sort below also use.
                Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", searchField), (Object)searchString,QueryConstants.CONTAINS,false);
                criteria = criteria.and(new Criteria(Column.getColumn("ResourceLiveStatus", "STATUS"), (Object)((Integer)3),QueryConstants.NOT_EQUAL));
                // Users who do not manage all computers see only computers mapped to their
                // LOGIN_ID. The UserResourceMapping join is added only here because only this
                // criteria refers to that table.
                if(!isAllComputerManagerUser){
                		Criteria newCrit = new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"),(Object)loginId,QueryConstants.EQUAL);
                        criteria=criteria.and(newCrit);
                        Join resourceIDJoin2 = new Join("ManagedComputer","UserResourceMapping",baseColumns, refColumns,Join.INNER_JOIN);
                        selectQuery.addJoin(resourceIDJoin2);
                }
            Join liveStatusJoin = new Join("ManagedComputer", "ResourceLiveStatus",
                    refColumns, subRefColumns,Join.INNER_JOIN);
           Join domainJoin  = new Join("ManagedComputer", "Resource",
                    refColumns, subRefColumns,Join.INNER_JOIN);
           Join platformJoin  = new Join("ManagedComputer", "Computer",
                   baseColumns,refColumns,Join.INNER_JOIN);
           Column resourceIDCol = new Column("ManagedComputer","RESOURCE_ID"); 
           Column resourceName = new Column("ManagedComputer","FULL_NAME"); 
           Column domainName = new Column("Resource","DOMAIN_NETBIOS_NAME"); 
           Column platformCol = new Column("Computer","OS_PLATFORM"); 
           Column liveStatusCol = new Column("ResourceLiveStatus","STATUS"); 
           
            selectQuery.addJoin(liveStatusJoin);
            selectQuery.addJoin(domainJoin);
            selectQuery.addJoin(platformJoin);
            
                selectQuery.setCriteria(criteria);
                selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "FULL_NAME"));
                selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
                selectQuery.addSelectColumn(Column.getColumn("ResourceLiveStatus", "STATUS"));
                selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
                selectQuery.addSelectColumn(Column.getColumn("Computer", "OS_PLATFORM"));
                List colList=new ArrayList();
                colList.add(liveStatusCol);
                colList.add(resourceIDCol);
                colList.add(resourceName);
                colList.add(domainName);
                colList.add(platformCol);
            // Grouping on every selected column collapses rows that the joins would otherwise
            // repeat with identical values.
            GroupByClause grpBy=new GroupByClause(colList);
            selectQuery.setGroupByClause(grpBy);
                SortColumn sortClientName = new SortColumn(Column.getColumn("ManagedComputer","FULL_NAME"), true);
                 selectQuery.addSortColumn(sortClientName);
                 // The row window is fixed here rather than taken from SUGGEST_RANGE, and the
                 // names are sorted ascending just above.
                 Range range = new Range(1, 10);
                 selectQuery.setRange(range);
                  }catch(Exception ex){
                       logger.log(Level.SEVERE, "Exception while getting computer list with searchString '"+searchString+"' and params '"+params+"'", ex);
                   }
            return selectQuery;
        }

    
     /**
      * Runs the computer query and appends one string per row to suggestList, which it returns. An
      * exception stops reading but keeps the rows already added, and the data set and connection
      * are closed either way.
      */
     private List getCompSearchSuggestionQuery( SelectQuery selectQuery, List suggestList, String searchField,String params,boolean isAdmin){
    Connection con=null;
    DataSet computerDataSet=null;
    List sameNameComputerList = new ArrayList();
              try{
                  con= RelationalAPI.getInstance().getConnection();
                  computerDataSet = RelationalAPI.getInstance().executeQuery(selectQuery, con);
                  while(computerDataSet.next()){
                      Long resID = (Long) computerDataSet.getValue("RESOURCE_ID");
                      String suggestData="COMPUTER_DATA";
                          // A null name would throw at toUpperCase below, ending the loop through
                          // the catch.
                          String computerName = (String) computerDataSet.getValue(searchField);
                          
                          // Names seen more than once are remembered so they can be flagged later
                          if(!sameNameComputerList.contains(computerName.toUpperCase())) {
                          	sameNameComputerList.add(computerName.toUpperCase());
                          } else {
                          	// The first sighting goes only into the local list, so a name
                          	// occurring three times is added here twice.
                          	sameNameList.add(computerName.toUpperCase());
                          }
                          
                          // Only the type tag and name are upper-cased. Example: name pc-01,
                          // domain corp, status 1, id 42, platform 1 gives
                          // COMPUTER_DATA&&PC-01&&DOMAIN_NETBIOS_NAME:corp&&LIVE_STATUS:1&&RESOURCE_ID:42&&OS_PLATFORM:1.
                          suggestData = suggestData+"&&"+computerName;
                          suggestData=suggestData.toUpperCase();
                          String computerDomain = (String) computerDataSet.getValue("DOMAIN_NETBIOS_NAME");
                          Integer liveStatus = (Integer) computerDataSet.getValue("STATUS");
                          Integer osPlatform = (Integer) computerDataSet.getValue("OS_PLATFORM");
                          suggestData =suggestData + "&&"+"DOMAIN_NETBIOS_NAME"+":"+computerDomain;
                          suggestData =suggestData + "&&"+"LIVE_STATUS"+":"+String.valueOf(liveStatus);
                          suggestData =suggestData + "&&"+"RESOURCE_ID"+":"+String.valueOf(resID);
                          suggestData=suggestData + "&&"+"OS_PLATFORM"+":"+String.valueOf(osPlatform);
                          // Non-admins in patch edition get only the rows addOrRemoveComp lets
                          // through. Everyone else gets every row.
                          if(!isAdmin && isPatchEdition) {
                          	this.addOrRemoveComp(suggestList, suggestData, String.valueOf(resID));
                          } else {
                          	suggestList.add(suggestData);
                          }
                        
                     }
              }
            catch(Exception ex){
                logger.log(Level.WARNING, "Exception in getCompSearchSuggestionQuery", ex);
            }
            finally{
                if(computerDataSet!=null){
                    try{
                        computerDataSet.close();
                    }catch(SQLException ex){
                        logger.log(Level.WARNING, "Exception in  computerDataSet.close()", ex);
            }
                }
                // Runs after the data set is closed, and also when getConnection itself failed,
                // because closeConnection accepts null.
                closeConnection(con);
        }
    return suggestList;
        
    }
     
     /**
      * Builds a query for Resource rows with RESOURCE_TYPE 2 whose NAME contains searchString.
      * Each user must be mapped to a managed computer whose OS_PLATFORM is 1. Failures are logged
      * and null is returned.
      */
     private SelectQuery getUserSuggestListDO(String searchString,String params,String searchField,Long loginId,boolean isAdmin,boolean isAllComputerManagerUser){
         SelectQuery selectQuery = null;
         logger.log(Level.INFO, "getUserSuggestListDO method Called");
         try{
         	selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
             String[] baseColumns = {"RESOURCE_ID"}; 
             String[] refColumns = {"USER_RESOURCE_ID"};
             String[] subRefColumns = {"RESOURCE_ID"};
             String[] compSubRefColumn = {"COMPUTER_RESOURCE_ID"};
             String[] compIDRefCol = {"RESOURCE_ID"};
             
           Criteria criteria = new Criteria(Column.getColumn("Resource", searchField), (Object)searchString,QueryConstants.CONTAINS,false);
           criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), (Object)((Integer)2),QueryConstants.EQUAL));
           criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), (Object)Integer.valueOf(SoMUtil.MANAGED),QueryConstants.EQUAL));
           criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), (Object)Integer.valueOf(1),QueryConstants.EQUAL));
            
               // Chain of joins: Resource.RESOURCE_ID to UserComputerMappingRel.USER_RESOURCE_ID,
               // then COMPUTER_RESOURCE_ID to ManagedComputer.RESOURCE_ID, then to Computer by
               // RESOURCE_ID. The managed-status and platform criteria above depend on these
               // tables being joined.
               Join userResourceIDJoin = new Join("Resource","UserComputerMappingRel",baseColumns, refColumns,Join.INNER_JOIN);
               selectQuery.addJoin(userResourceIDJoin);
               Join managedComputersJoin = new Join("UserComputerMappingRel","ManagedComputer",compSubRefColumn, subRefColumns,Join.INNER_JOIN);
               selectQuery.addJoin(managedComputersJoin);
            Join computerJoin = new Join("ManagedComputer", "Computer",
            		subRefColumns,compIDRefCol,Join.INNER_JOIN);
            selectQuery.addJoin(computerJoin);
               // Scope is applied through the user's computers. A user appears when at least one
               // of their managed computers is mapped to this login.
               if(!isAllComputerManagerUser){
               		Criteria newCrit = new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"),(Object)loginId,QueryConstants.EQUAL);
               		criteria=criteria.and(newCrit);
               		Join resourceIDJoin2 = new Join("ManagedComputer","UserResourceMapping",subRefColumns, compIDRefCol,Join.INNER_JOIN);
               		selectQuery.addJoin(resourceIDJoin2);
               }
           Column userResIDCol = new Column("Resource","RESOURCE_ID"); 
           Column userNameCol = new Column("Resource","NAME"); 
           Column resDomainNameCol = new Column("Resource","DOMAIN_NETBIOS_NAME");
           
                 selectQuery.setCriteria(criteria);
                 selectQuery.addSelectColumn(userNameCol);
                 selectQuery.addSelectColumn(userResIDCol);
                 selectQuery.addSelectColumn(resDomainNameCol);
                 List colList=new ArrayList();
                 colList.add(userResIDCol);
                 colList.add(userNameCol);
                 colList.add(resDomainNameCol);
             // Only user columns are selected, so grouping plus distinct give one row per user
             // even when the user is mapped to several computers.
             GroupByClause grpBy=new GroupByClause(colList);
             selectQuery.setGroupByClause(grpBy);
             selectQuery.setDistinct(true);
                 SortColumn sortClientName = new SortColumn(Column.getColumn("Resource","NAME"), true);
                  selectQuery.addSortColumn(sortClientName);
                  Range range = new Range(1, 10);
                  selectQuery.setRange(range);
                   }catch(Exception ex){
                        logger.log(Level.SEVERE, "Exception while getting users list with searchString '"+searchString+"' and params '"+params+"'", ex);
                    }
             return selectQuery;
         }
     
     
      /**
       * Runs the user query and appends strings of the form
       * USER_DATA&&NAME&&USER_DOMAIN:domain&&USER_RESOURCE_ID:id. It handles errors, duplicates
       * and closing the same way as the computer variant.
       */
      private List getUserSearchSuggestionQuery( SelectQuery selectQuery, List suggestList, String searchField,String params,boolean isAdmin){
     Connection con=null;
     DataSet usersListDataSet=null;
     List sameUserList = new ArrayList();
               try{
                   con= RelationalAPI.getInstance().getConnection();
                   usersListDataSet = RelationalAPI.getInstance().executeQuery(selectQuery, con);
                   while(usersListDataSet.next()){
                       Long userResID = (Long) usersListDataSet.getValue("RESOURCE_ID");
                       String suggestData="USER_DATA";
                           String userName = (String) usersListDataSet.getValue(searchField);
                           
                           if(!sameUserList.contains(userName.toUpperCase())) {
                           	sameUserList.add(userName.toUpperCase());
                           } else {
                        	   sameNameList.add(userName.toUpperCase());
                           }
                           
                           suggestData = suggestData+"&&"+userName;
                           suggestData=suggestData.toUpperCase();
                           String userDomain = (String) usersListDataSet.getValue("DOMAIN_NETBIOS_NAME");
                           suggestData =suggestData + "&&"+"USER_DOMAIN"+":"+userDomain;
                           suggestData =suggestData + "&&"+"USER_RESOURCE_ID"+":"+String.valueOf(userResID);
                           // Same patch-edition filtering as for computers, but checked against
                           // patchUsersList.
                           if(!isAdmin && isPatchEdition) {
                           	this.addOrRemoveUsers(suggestList, suggestData, String.valueOf(userResID));
                           } else {
                           	suggestList.add(suggestData);
                           }
                      }
               }
             catch(Exception ex){
                 logger.log(Level.WARNING, "Exception in getUserSearchSuggestionQuery", ex);
             }
             finally{
                 if(usersListDataSet!=null){
                     try{
                         usersListDataSet.close();
                     }catch(SQLException ex){
                         logger.log(Level.WARNING, "Exception in  usersListDataSet.close()", ex);
             }
                 }
                 closeConnection(con);
         }
     return suggestList;
         
     }
     
     
     
     /**
      * Builds a query matching the ResourceMACIP column named by searchField with LIKE. It has the
      * same live-status and scope rules as the computer query, and no sort column.
      */
     private SelectQuery getIPAddressSuggestDO(String searchString,String params,String searchField,Long loginId,boolean isAdmin,boolean isAllComputerManagerUser){
         SelectQuery selectQuery = null;
         logger.log(Level.INFO, "getSuggestListDO method Called");
         try{
        	 // The wrapped value is also what the error log below prints.
        	 searchString="*"+searchString+"*";
         	selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
             String[] baseColumns = {"RESOURCE_ID"}; 
             String[] refColumns = {"RESOURCE_ID"};
             String[] subRefColumns = {"RESOURCE_ID"};
             Criteria criteria = new Criteria(Column.getColumn("ResourceMACIP", searchField), (Object)searchString,QueryConstants.LIKE,false);
             criteria = criteria.and(new Criteria(Column.getColumn("ResourceLiveStatus", "STATUS"), (Object)((Integer)3),QueryConstants.NOT_EQUAL));
             if(!isAllComputerManagerUser){
             		Criteria newCrit = new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"),(Object)loginId,QueryConstants.EQUAL);
                     criteria=criteria.and(newCrit);
                     Join resourceIDJoin2 = new Join("ManagedComputer","UserResourceMapping",baseColumns, refColumns,Join.INNER_JOIN);
                     selectQuery.addJoin(resourceIDJoin2);
             }
           Join ipAddressJoin = new Join("ManagedComputer","ResourceMACIP",baseColumns,refColumns,Join.INNER_JOIN);
           Join liveStatusJoin = new Join("ManagedComputer", "ResourceLiveStatus",
                 refColumns, subRefColumns,Join.INNER_JOIN);
        Join domainJoin  = new Join("ManagedComputer", "Resource",
                 refColumns, subRefColumns,Join.INNER_JOIN);
        Join platformJoin  = new Join("ManagedComputer", "Computer",
                baseColumns,refColumns,Join.INNER_JOIN);
        
        Column resourceIDCol = new Column("ManagedComputer","RESOURCE_ID"); 
        Column resourceNameCol = new Column("ManagedComputer","FULL_NAME"); 
        Column domainName = new Column("Resource","DOMAIN_NETBIOS_NAME"); 
        Column platformCol = new Column("Computer","OS_PLATFORM"); 
        Column liveStatusCol = new Column("ResourceLiveStatus","STATUS"); 
        Column ipAddressCol = new Column("ResourceMACIP","IP_ADDRESS"); 
         
        selectQuery.addJoin(liveStatusJoin);
         selectQuery.addJoin(domainJoin);
         selectQuery.addJoin(platformJoin);
         selectQuery.addJoin(ipAddressJoin);
         
             selectQuery.setCriteria(criteria);
             selectQuery.addSelectColumn(resourceNameCol);
             selectQuery.addSelectColumn(resourceIDCol);
             selectQuery.addSelectColumn(liveStatusCol);
             selectQuery.addSelectColumn(domainName);
             selectQuery.addSelectColumn(platformCol);
             selectQuery.addSelectColumn(ipAddressCol);
             List colList=new ArrayList();
             colList.add(liveStatusCol);
             colList.add(resourceIDCol);
             colList.add(resourceNameCol);
             // The IP column is part of the grouping, so a computer with several matching
             // addresses yields one row per address.
             colList.add(ipAddressCol);
             colList.add(domainName);
             colList.add(platformCol);
         GroupByClause grpBy=new GroupByClause(colList);
         selectQuery.setGroupByClause(grpBy);
          
               Range range = new Range(1, 10);
               selectQuery.setRange(range);
                }catch(Exception ex){
                     logger.log(Level.SEVERE, "Exception while getting computer list with searchString '"+searchString+"' and params '"+params+"'", ex);
                 }
         return selectQuery;
     }

        	
      /**
       * Turns IP query rows into IP_ADDRESS_DATA strings. Unlike the computer variant, it
       * upper-cases the whole string, applies no patch filter and records no duplicate names.
       */
      private List getIPAddressSuggestDOQuery( SelectQuery selectQuery, List suggestList, String searchField,String params){
           Connection con=null;
           DataSet computerDataSet=null;
                 try{
                     con= RelationalAPI.getInstance().getConnection();
                     computerDataSet = RelationalAPI.getInstance().executeQuery(selectQuery, con);
                     while(computerDataSet.next()){
                         Long resID = (Long) computerDataSet.getValue("RESOURCE_ID");
                         String suggestData="IP_ADDRESS_DATA";
                         // For any other searchField, the second "&&" segment becomes
                         // DOMAIN_NETBIOS_NAME:..., and addSameUserListData would compare that
                         // segment as the name.
                         if(searchField.equals(this.IP_ADDRESS)){
                                 String ipAddress = (String) computerDataSet.getValue("IP_ADDRESS");
                                 suggestData = suggestData+"&&"+ipAddress;
                         }
                        String computerDomain = (String) computerDataSet.getValue("DOMAIN_NETBIOS_NAME");
                        Integer liveStatus = (Integer) computerDataSet.getValue("STATUS");
                        Integer osPlatform = (Integer) computerDataSet.getValue("OS_PLATFORM");
                        
                        suggestData =suggestData + "&&"+"DOMAIN_NETBIOS_NAME"+":"+computerDomain;
                        suggestData =suggestData + "&&"+"LIVE_STATUS"+":"+String.valueOf(liveStatus);
                        suggestData =suggestData + "&&"+"RESOURCE_ID"+":"+String.valueOf(resID);
                        suggestData=suggestData + "&&"+"OS_PLATFORM"+":"+String.valueOf(osPlatform);
                        // RESOURCE_NAME carries the computer's FULL_NAME, because the leading
                        // value here is the address.
                        suggestData=suggestData + "&&"+"RESOURCE_NAME"+":"+(String) computerDataSet.getValue("FULL_NAME");
                        suggestData=suggestData.toUpperCase();
                        suggestList.add(suggestData);
                       }
                 }
               catch(Exception ex){
                   logger.log(Level.WARNING, "Exception in getIPAddressSuggestDOQuery", ex);
               }
               finally{
                   if(computerDataSet!=null){
                       try{
                           computerDataSet.close();
                       }catch(SQLException ex){
                           logger.log(Level.WARNING, "Exception in  computerDataSet.close()", ex);
                    }
                   }
                   closeConnection(con);
           }
       return suggestList;
           
       }
      
      
      /**
       * Accepts null and logs, rather than rethrows, any failure while closing, so it is usable
       * from finally blocks.
       */
      public void closeConnection(Connection conn) {
        try {
          if(conn!=null){
           conn.close();
          }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occoured in closeConnection....", ex);
        }
      }
      
      // Marks entries whose display name occurs more than once with "&&SAME_DATA"
      public void addSameUserListData(List suggestList){
    	  // For each duplicated name, every entry whose second "&&" segment equals it, ignoring
    	  // case, gets "&&SAME_DATA". A name occurring three times sits in sameNameList twice, so
    	  // its entries receive the tag twice.
    	  if(suggestList.size() > 0 && sameNameList.size() > 0) {
    		  ListIterator sameNameItr = sameNameList.listIterator();
    		  while(sameNameItr.hasNext()) {
    			  String sameName = (String) sameNameItr.next();
    			  for(int i=0;i<suggestList.size();i++) {
    				  String innerData = (String) suggestList.get(i);
    				  // Index 1 exists because every builder in this class writes a tag, "&&" and
    				  // a value first.
    				  String compareData = innerData.split("&&")[1];
					  if(compareData.equalsIgnoreCase(sameName)) {
						  innerData = innerData + "&&"+"SAME_DATA";
						  suggestList.set(i, innerData);
					  }
    			  }
        	  }
    	  }
    	  // Assigned even when nothing was tagged or the list is empty, so getSuggestData always
    	  // reads this call's list.
    	  suggestSearchDataList = suggestList;
      }
      
      /**
       * Keeps a computer string when the role's modules include toolsRoleID, otherwise only when
       * its id appears in patchCompList. Ids must match exactly as strings, so "042" in params
       * would not match row 42.
       */
      public void addOrRemoveComp(List suggestList,String suggestData,String resourceID){
          if (modulueList.contains(this.toolsRoleID)){
        	  suggestList.add(suggestData);
          } else if(patchCompList.contains(resourceID)) {
              suggestList.add(suggestData);
          }	
      }
      
      /**
       * User counterpart of addOrRemoveComp, checking patchUsersList with the same exact string
       * comparison.
       */
      public void addOrRemoveUsers(List suggestList,String suggestData,String userID){
    	  if (modulueList.contains(this.toolsRoleID)){
        	  suggestList.add(suggestData);
          } else if(patchUsersList.contains(userID)) {
              suggestList.add(suggestData);
          }	
      }
      
      // params holds computer ids before ":USERDATA:" and user ids after it, each list split by ":DC:"
      public void addPatchComputers(String params) {
    	  String[] comData = params.split(":USERDATA:");
    	  String[] paramsVals = comData[0].split(":DC:");
    	  int len = paramsVals.length ;
    	  // Starts at index 1, so the text before the first ":DC:" is skipped. Example:
    	  // x:DC:12:DC:15:USERDATA:y:DC:7 puts "12" and "15" here and "7" into patchUsersList.
    	  for(int i=1;i<len;i++) {
    		  patchCompList.add(paramsVals[i].trim());
    	  }
      }
      
      public void addPatchUers(String params) {
    	  String[] userData = params.split(":USERDATA:");
    	  // Throws ArrayIndexOutOfBoundsException when nothing follows ":USERDATA:" or the marker
    	  // is absent, because split then returns a single element.
    	  String[] paramsVals = userData[1].split(":DC:");
    	  int len = paramsVals.length ;
    	  for(int i=1;i<len;i++) {
    		  patchUsersList.add(paramsVals[i].trim());
    	  }
      }
      
}
