package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Class <code>InvSummaryGenerator</code> is used to create an inventory summary.
 */
	public class InvSummaryGenerator
	{
		private static Logger logger = Logger.getLogger("InvSummaryGenerationLog");
		private static String sourceClass = "InvSummaryGenerator";
		
		/**
		 * Fills the software counts of one technician's summary row from live inventory and writes
		 * the row back into the given DataObject. With MSP on, the row is the one for customerID;
		 * otherwise it is the first InvTechCompleteSummary row. That row must already exist in
		 * dataObject. Every failure is logged and rethrown, except a failure in the
		 * prohibited-count loop, which is only logged.
		 */
		private DataObject generateSWCountForTechnicianFromSummary(DataObject dataObject, Long technicianID, Long customerID) throws Exception{
			boolean msp = CustomerInfoUtil.getInstance().isMSP();
			String sourceMethod = "generateSWCountForTechnician";
			Connection conn = null;
		    DataSet ds = null;
			try {
			Row summaryCountRow=null;
			// The scope restriction is the base criteria, so the technician and customer filters
			// below only ever narrow it.
			Criteria scopeCriteria=SoMUtil.getInstance().getScopeCriteria();
			if (msp) {
                // In MSP mode one DataObject can hold summary rows for several customers, so the
                // row is picked by CUSTOMER_ID.
                summaryCountRow = dataObject.getRow("InvTechCompleteSummary",new Criteria(Column.getColumn("InvTechCompleteSummary", "CUSTOMER_ID"), customerID, 0));               
            }
			else {
                summaryCountRow = dataObject.getFirstRow("InvTechCompleteSummary");
            }               

            Table table = new Table("InvManagedSW");
            SelectQuery query = new SelectQueryImpl(table);
            query.addJoin(new Join("InvManagedSW", "InvSWInstalled", new String[] {"SOFTWARE_ID"},
                    new String[] {"SOFTWARE_ID"}, 2)); 
            query.addJoin(new Join("InvManagedSW", "InvSW", new String[] {"MANAGED_SW_ID"},
                    new String[] {"SOFTWARE_ID"}, 2)); 
            query.addJoin(new Join("InvSWInstalled", "Resource", new String[] {"COMPUTER_ID"},
                    new String[] {"RESOURCE_ID"}, 2));
            query.addJoin(new Join("Resource", "ManagedComputer", new String[] {"RESOURCE_ID"},
					new String[] {"RESOURCE_ID"}, 2));
            
            Column countColumn = new Column("InvManagedSW", "MANAGED_SW_ID").distinct().count();
            Column cidCol = new Column("Resource", "CUSTOMER_ID");
            Column computerSWCol = new Column("InvSW", "SW_TYPE");
            Column loginCol = null;
            
            // With MSP on, the technician is reached through the customers mapped to the login.
            // Otherwise it is reached through the resources mapped to the login.
            if(msp){
            	Join joinLoginUserCustomerMapping=new Join("Resource", "LoginUserCustomerMapping", new String[] {"CUSTOMER_ID"},
    					new String[] {"CUSTOMER_ID"}, 2);
            	
            	query.addJoin(joinLoginUserCustomerMapping); 
            	
            	Join joinAaaLogin=new Join("LoginUserCustomerMapping", "AaaLogin", new String[] {"DC_USER_ID"},
    					new String[] {"USER_ID"}, 2);
            	
                query.addJoin(joinAaaLogin);
                
                loginCol = new Column("AaaLogin", "LOGIN_ID");
            }
            else{
            	
            	query.addJoin(new Join("Resource", "UserResourceMapping", new String[] {"RESOURCE_ID"},
    					new String[] {"RESOURCE_ID"}, 2));
            	
            	loginCol = new Column("UserResourceMapping", "LOGIN_ID");
            }
            
             // The technician is matched on the LOGIN_ID column that the branch above chose, so
             // this line must stay after that branch.
             Criteria loginCriteria = scopeCriteria.and(new Criteria(loginCol, technicianID, 0));
             Criteria criteria = loginCriteria.and(new Criteria(cidCol, customerID, 0));
             query.setCriteria(criteria);
             // The group-by list must match the non-aggregated select columns below: customer,
             // software type and login.
             List groupby=new ArrayList();
             groupby.add(cidCol);
             groupby.add(computerSWCol);
             groupby.add(loginCol);
             GroupByClause groupByClause = new GroupByClause(groupby);
             query.setGroupByClause(groupByClause);
            // The order of the select columns fixes the positions read below: 2 is SW_TYPE and 4
            // is the distinct count.
            query.addSelectColumn(cidCol);
            query.addSelectColumn(computerSWCol);
            query.addSelectColumn(loginCol);
            query.addSelectColumn(countColumn);
            
            RelationalAPI aps = RelationalAPI.getInstance();
			SyMLogger.debug(logger,sourceClass,sourceMethod,"Query to get software count by sw type : "+aps.getSelectSQL(query));
			conn = aps.getConnection();
		    ds = aps.executeQuery(query, conn);

			while(ds.next()){
				// Each result row is one software type for this technician and customer.
				int swType = ((Integer)ds.getValue(2)).intValue();
				Integer count = ((Integer)ds.getValue(4));
				// Only types 1 and 2 have their own column. A row of any other type still adds its
				// count to TOTAL_SW below.
				switch(swType){
					  case 1:
						  	summaryCountRow.set("COMMERCIAL_SW", count);
						  	break;
					  case 2:
						  	summaryCountRow.set("NON_COMMERCIAL_SW", count);
						  	break;
				}
                
                // TOTAL_SW is increased only when it already holds a value. A null total stays
                // null. For example, a stored total of 10 and groups of 4 and 3 give 17.
                Integer totalSW = (Integer)summaryCountRow.get("TOTAL_SW");
                if(totalSW!=null){
                    summaryCountRow.set("TOTAL_SW", count+totalSW);
                }
			}
			// Count of software whose usage is prohibited
			criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"), 2, 0));
             query.setCriteria(criteria);
            // Dropping SW_TYPE leaves customer, login and count in that order, so the count moves
            // to position 3. The group-by is rebuilt to match the new select columns.
            query.removeSelectColumn(computerSWCol);
            groupby=new ArrayList();
            groupby.add(cidCol);
            groupby.add(loginCol);
            groupByClause = new GroupByClause(groupby);
            query.setGroupByClause(groupByClause);      

            aps = RelationalAPI.getInstance();
			SyMLogger.info(logger,sourceClass,sourceMethod,"Query to get software count by access type : "+aps.getSelectSQL(query));
    		Connection connection = aps.getConnection();
		    DataSet ds1 = aps.executeQuery(query, connection);   
			
		     try{
                 while(ds1.next()){
                	 // Position 3 is the count after SW_TYPE was removed. If several groups come
                	 // back, the last one wins.
                	 summaryCountRow.set("PROHIBITED_SW", (Integer)ds1.getValue(3)); 
                 }
             }
             catch(Exception e){
                 SyMLogger.error(logger, sourceClass, sourceMethod, "Exception : ", e);
             }
             finally{
                 try{
                     if(connection!=null){
                         connection.close();
                     }
                     if(ds1!=null){
                     	ds1.close();
                     }
                 }
                 catch(Exception e){
                     SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection!!", e);              
                 }
             }                
            // Only the in-memory DataObject is updated here. The caller gets it back through the
            // return value.
            dataObject.updateRow(summaryCountRow);
			
        } catch(DataAccessException ex){
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while getting software summary for technician..", ex);
            throw ex;
        } catch (QueryConstructionException ex){
            SyMLogger.error(logger, sourceClass, sourceMethod, "QueryConstructionException occurred while getting software summary for technician..", ex);
            throw ex;
        }catch (SQLException ex){
            SyMLogger.error(logger, sourceClass, sourceMethod, "SQLException occurred while getting software summary for technician..", ex);
            throw ex;
        }catch (Exception e){
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while getting software summary for technician..", e);
            throw e;
        } 
        finally{
            try{
                if(conn!=null){
                    conn.close();
                }
                if(ds!=null){
                	ds.close();
                }
            }
            catch(Exception e){
                SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection!!", e);
            }
        }
        return dataObject;
        }

    /**
     * Fills the license-compliance counts of one technician's summary row and writes the row back
     * into the given DataObject. The row is chosen the same way as for the software counts, and it
     * must already exist.
     */
    private DataObject generateSWComplianceCountForTechnician(
            DataObject dataObject, Long technicianID, Long customerID) throws Exception{
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        String sourceMethod = "generateSWComplianceCountForTechnician";
        Connection conn = null;
        DataSet ds = null;
        try{
            Row summaryCountRow = null;
            if (isMSP) {
                summaryCountRow = dataObject.getRow("InvTechCompleteSummary",
                		new Criteria(Column.getColumn("InvTechCompleteSummary", "CUSTOMER_ID"), customerID, 0));
            }
            else {
                summaryCountRow = dataObject.getFirstRow("InvTechCompleteSummary");
            }  
            
            SelectQuery selectQuery = new SelectQueryImpl(
                    Table.getTable("InvSWLicenseUsage"));
            selectQuery.addJoin(new Join("InvSWLicenseUsage","InvLicenseToSWRel",
            		new String[]{"SOFTWARE_ID"},new String[]{"MANAGED_SW_ID"}, 2));
            selectQuery.addJoin(new Join("InvLicenseToSWRel","InvSWLicense",
            		new String[]{"LICENSE_ID"},new String[]{"LICENSE_ID"}, 2));
            selectQuery.addJoin(new Join("InvSWLicense","InvSWLicenseDetails",
            		new String[]{"LICENSE_ID"},new String[]{"LICENSE_ID"}, 2));
            selectQuery.addJoin(new Join("InvSWLicenseUsage","InvSW",
            		new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"}, 2));
            selectQuery.addJoin(new Join("InvSW","InvSWInstalled",
            		new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"}, 2));
            Column groupByColumn3 = null ;
            Criteria criteria = SoMUtil.getInstance().getScopeCriteria();
            // In MSP mode the query filters on InvSWLicense.CUSTOMER_ID, so only licenses of that
            // customer are counted. In non-MSP mode no customer filter is added.
            if(isMSP){
            	
            	selectQuery.addJoin(new Join("InvSWInstalled","Resource",
            			new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"}, 2));
            	selectQuery.addJoin(new Join("Resource","LoginUserCustomerMapping",
            			new String[]{"CUSTOMER_ID"},new String[]{"CUSTOMER_ID"}, 2));
            	selectQuery.addJoin(new Join("Resource","ManagedComputer",
            			new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"}, 2));
                selectQuery.addJoin(new Join("LoginUserCustomerMapping","AaaLogin",
                		new String[]{"DC_USER_ID"},new String[]{"LOGIN_ID"}, 2));
                            
                criteria = criteria.and(new Criteria(Column.getColumn("AaaLogin","LOGIN_ID"), 
                        new Long(technicianID), 0));
                criteria = criteria.and(new Criteria(Column.getColumn("InvSWLicense", "CUSTOMER_ID"), 
                        new Long(customerID), 0));
                groupByColumn3 = new Column("AaaLogin","LOGIN_ID");
            }
            else{
            	
            	selectQuery.addJoin(new Join("InvSWInstalled","UserResourceMapping",
            			new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"}, 2));
                selectQuery.addJoin(new Join("UserResourceMapping","ManagedComputer",
                		new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"}, 2));
                
                criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"), 
                		new Long(technicianID), 0));
                groupByColumn3 = new Column("UserResourceMapping","LOGIN_ID");
                
            }
            selectQuery.setCriteria(criteria);
            // Licenses are counted distinct because the joins through installations and resources
            // can repeat one license once per computer.
            Column selectCol = new Column("InvSWLicense","LICENSE_ID").distinct().count();
            Column groupByColumn1 = new Column("InvSWLicense","CUSTOMER_ID");
            Column groupByColumn2 = new Column("InvSWLicenseUsage","COMPLIANT_STATUS");
            List list = new ArrayList();
            list.add(groupByColumn1);
            list.add(groupByColumn2);
            list.add(groupByColumn3);
            GroupByClause groupByClause = new GroupByClause(list);  
            selectQuery.setGroupByClause(groupByClause);       
            // The select order fixes the positions read below: 2 is COMPLIANT_STATUS and 4 is the
            // distinct license count.
            selectQuery.addSelectColumn(groupByColumn1); 
            selectQuery.addSelectColumn(groupByColumn2);
            selectQuery.addSelectColumn(groupByColumn3);
            selectQuery.addSelectColumn(selectCol);
            
            RelationalAPI aps = RelationalAPI.getInstance();
            SyMLogger.info(logger,sourceClass,sourceMethod,
                    "Query to get sw compliance type count : "+aps.getSelectSQL(selectQuery));
            conn = aps.getConnection();
            ds = aps.executeQuery(selectQuery, conn);
            int complaintStatus;
            while(ds.next()){
                complaintStatus = ((Integer)ds.getValue(2)).intValue();
                Integer count = ((Integer)ds.getValue(4));
                // Status 0 maps to UNDER_LICENSED, 1 to OVER_LICENSED and 2 to IN_COMPLIANCE. Any
                // other status is ignored.
                switch(complaintStatus){
                case 0 :summaryCountRow.set("UNDER_LICENSED", count);
                        break;
                case 1: summaryCountRow.set("OVER_LICENSED", count);
                        break;
                case 2: summaryCountRow.set("IN_COMPLIANCE", count);
                        break;
                }
               
                // The cutoff is one day before now, so for a current time of 1,000,000,000 ms the
                // compared value is 913,600,000 ms.
                long timeNow = System.currentTimeMillis();
                // one day in milliseconds
                timeNow -= 86400000L;
                // These criteria are added to the shared criteria variable, so every later query
                // built from it carries them too.
                criteria = criteria.and(new Criteria(Column.getColumn("InvSWLicenseDetails", "EXPIRY_DATE"), new Long(timeNow), 6));
                criteria = criteria.and(new Criteria(Column.getColumn("InvSWLicenseDetails", "EXPIRY_DATE"),new Long(0L), 5));
                selectQuery.setCriteria(criteria);
                // Removing COMPLIANT_STATUS leaves customer, login and count, so the count is read
                // from position 3. The group-by is rebuilt to match.
                selectQuery.removeSelectColumn(groupByColumn2);
                list=new ArrayList();
                list.add(groupByColumn1);
                list.add(groupByColumn3);
                groupByClause = new GroupByClause(list);
                selectQuery.setGroupByClause(groupByClause);
                aps = RelationalAPI.getInstance();
    			SyMLogger.info(logger,sourceClass,sourceMethod,
    					"Query to get expired license count by access type : "+aps.getSelectSQL(selectQuery));
    			Connection connection = aps.getConnection();
    		    DataSet ds1 = aps.executeQuery(selectQuery, connection);   

                try{
                    while(ds1.next()){
                        // If several groups come back, the last one sets LIC_EXPIRED.
                        summaryCountRow.set("LIC_EXPIRED", ((Integer)ds1.getValue(3))); 
                    }
                }
                catch(Exception e){
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Exception : ", e);              }
                finally{
		    try{
                        if(connection!=null){
                            connection.close();
                        }
                        if(ds1!=null){
                            ds1.close();
                        }
		    }
	            catch(Exception e){
        	            SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection!!" , e);		        
    		    }
                }  
            }
            
            // Counts for software that is no longer installed are added to the row before it is
            // written back.
            addLicenseCountForUninstalledSoftwares(summaryCountRow, customerID);                
            dataObject.updateRow(summaryCountRow);
            
        } catch(DataAccessException ex){
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while getting software summary for technician..", ex);
            throw ex;
        } catch (QueryConstructionException ex){
            SyMLogger.error(logger, sourceClass, sourceMethod, "QueryConstructionException occurred while getting software summary for technician..", ex);
            throw ex;
        }catch (SQLException ex){
            SyMLogger.error(logger, sourceClass, sourceMethod, "SQLException occurred while getting software summary for technician..", ex);
            throw ex;
        }catch (Exception e){
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while getting software summary for technician..", e);
            throw e;
        }
        finally{
            try{
                if(conn!=null){
                    conn.close();
                }
                if(ds!=null){
                    ds.close();
                }
            }
            catch(Exception e){
                SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection!!", e);
            }
        }       
        return dataObject;
        }
    }
