/*
 * Builds and runs count queries over inventory tables: antivirus, local user accounts, shares and
 * mapped drives, firewalls, BitLocker, end-of-life operating systems, prohibited software and USB
 * disk drives. Each get...Query method assembles a SelectQuery, usually joined through Resource to
 * ManagedComputer and filtered on MANAGED_STATUS 61. It returns whatever had been assigned when an
 * exception was logged, so the result can be null or partly built. Each runner method takes one
 * connection from RelationalAPI, executes one or more of these queries, and copies the single
 * aggregate row into a map, JSON object or int. That connection is closed in a finally block, and
 * the only shared state is the logger and one parameter key.
 */
package com.adventnet.sym.webclient.admin.dpo;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.util.SyMUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

public class DPODashboardUtil {
    	/**
    	 * Shared by every method here for error reporting. The exception is getUserAccessControl,
    	 * which prints its failure's stack trace instead of logging it.
    	 */
    	private static Logger logger =Logger.getLogger(DPODashboardUtil.class.getName());
	    /**
	     * Key of the server parameter read by getAntivirusStatus. Its string value decides which
	     * set of antivirus queries runs.
	     */
	    public static final String DPO_AV_DATA_CUSTOMIZE = "DPO_AV_DATA_CUSTOMIZE";
    	
	    /**
	     * Counts antivirus rows of managed computers in three columns: license status "Out of
	     * Date", protection status "Disabled", and protection status "Not Available". Rows are
	     * counted, not computers, so a computer with two disabled products adds 2 to the second
	     * column. Runs only from getAntivirusStatus, and only when the parameter parses to true.
	     */
	    public static SelectQuery getAntivirusCountQuery() {
        SelectQuery query = null;
        try {
            query = new SelectQueryImpl(Table.getTable("InvAntivirusStatus"));
            // The case yields 1 only when LICENSE_STATUS equals the addWhen value. No else branch
            // is added, so other rows yield no value, and counting the expression counts just the
            // matching rows.
            CaseExpression licenseStatusCaseExpression = new CaseExpression("InvAntivirusStatus", "LICENSE_STATUS", "Expired");
            licenseStatusCaseExpression.addWhen("Out of Date", 1);
            CaseExpression protectionStatusCaseExpression = new CaseExpression("InvAntivirusStatus", "PROTECTION_STATUS", "Disabled");
            protectionStatusCaseExpression.addWhen("Disabled", 1);
            // This reads PROTECTION_STATUS again, not a separate install column. Rows whose
            // protection status is "Not Available" are what the caller reports as Not_Installed.
            CaseExpression installedStatusCaseExpression = new CaseExpression("InvAntivirusStatus", "PROTECTION_STATUS", "NotAvailable");
            installedStatusCaseExpression.addWhen("Not Available", 1);
            // Inner joins chain InvAntivirusStatus to InvComputer, then Resource, then
            // ManagedComputer. Antivirus rows with no matching managed computer drop out before
            // counting.
            Join invantivirusjoin = new Join("InvAntivirusStatus", "InvComputer", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN);
            Join resourceJoin = new Join("InvComputer", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            Join managedcomputerjoin = new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            // The same managed-status value, 61, filters every query in this class. Changing it in
            // one place leaves the other counts on the old set of computers.
            Criteria allcriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
            query.addJoin(invantivirusjoin);
            query.addJoin(resourceJoin);
            query.addJoin(managedcomputerjoin);
            query.setCriteria(allcriteria);
            // Select order is read by position: getAntivirusStatus takes 1 as License_Expired, 2
            // as Disabled and 3 as Not_Installed.
            query.addSelectColumn(licenseStatusCaseExpression.count());
            query.addSelectColumn(protectionStatusCaseExpression.count());
            query.addSelectColumn(installedStatusCaseExpression.count());
        } catch (Exception ex) {
            logger.log(Level.SEVERE,"Exception while getting antivirus details", ex);
        }
        return query;
    }

	/**
	 * Counts Disabled and Not Available antivirus rows, but only for managed computers with no
	 * antivirus reported as Enabled. Example: a computer with one Enabled and one Disabled product
	 * adds nothing. A computer with two Disabled products adds 2 to column 1. getAntivirusStatus
	 * reads column 1 as Disabled and column 2 as Not_Installed.
	 */
	public static SelectQuery getDisabledAntivirusCountQuery() {
	    SelectQuery query = null;
	    try {
	        // The subquery lists each computer id that has at least one Enabled antivirus row.
	        // Distinct keeps each id once in the NOT IN list.
	        SelectQuery subSQ = new SelectQueryImpl(Table.getTable("InvAntivirusStatus"));
	        subSQ.addSelectColumn(Column.getColumn("InvAntivirusStatus", "COMPUTER_ID"));
	        Criteria subCriteria = new Criteria(Column.getColumn("InvAntivirusStatus", "PROTECTION_STATUS"), "Enabled", QueryConstants.EQUAL);
	        subSQ.setCriteria(subCriteria);
	        subSQ.setDistinct(true);
	        // Wrapping the subquery as a derived column lets it be the right-hand side of the NOT
	        // IN criterion below.
	        DerivedColumn subDC =  new DerivedColumn("COMPUTER_ID", subSQ);
	 		
	 		// The outer query is created only after the subquery succeeds, so a failure while
	 		// building the subquery returns null.
	 		query = new SelectQueryImpl(Table.getTable("InvAntivirusStatus"));
	        CaseExpression protectionStatusCaseExpression = new CaseExpression("InvAntivirusStatus", "PROTECTION_STATUS", "Disabled");
	        protectionStatusCaseExpression.addWhen("Disabled", 1);
	        CaseExpression installedStatusCaseExpression = new CaseExpression("InvAntivirusStatus", "PROTECTION_STATUS", "NotAvailable");
	        installedStatusCaseExpression.addWhen("Not Available", 1);
	        Join invantivirusjoin = new Join("InvAntivirusStatus", "InvComputer", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN);
	        Join resourceJoin = new Join("InvComputer", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
	        Join managedcomputerjoin = new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
	        Criteria allcriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);		        
	        // skip computers that have at least one enabled antivirus
	        allcriteria = allcriteria.and(new Criteria(Column.getColumn("InvAntivirusStatus", "COMPUTER_ID"),subDC,QueryConstants.NOT_IN));
	        query.addJoin(invantivirusjoin);
	        query.addJoin(resourceJoin);
	        query.addJoin(managedcomputerjoin);
	        query.setCriteria(allcriteria);
	        // This query has two select columns, one fewer than getAntivirusCountQuery, so the
	        // caller reads positions 1 and 2 only.
	        query.addSelectColumn(protectionStatusCaseExpression.count());
	        query.addSelectColumn(installedStatusCaseExpression.count());
	    } catch (Exception ex) {
	        logger.log(Level.SEVERE,"Exception while getting antivirus details", ex);
	    }
	    return query;
	}
	
	/**
	 * Counts distinct managed computers that have a license status of "Out of date" and no single
	 * antivirus row that is both Enabled and "Up to Date". Example: computer A has one product
	 * that is Enabled and Up to Date, plus one Out of date product, so it is excluded. Computer B
	 * has only two Out of date products, so it is counted once.
	 */
	public static SelectQuery getOutOfDateAntivirusCountQuery() {
	    SelectQuery query = null;
	    try {
	        SelectQuery subSQ = new SelectQueryImpl(Table.getTable("InvAntivirusStatus"));
	        subSQ.addSelectColumn(Column.getColumn("InvAntivirusStatus", "COMPUTER_ID"));
	        Criteria protectionStCriteria = new Criteria(Column.getColumn("InvAntivirusStatus", "PROTECTION_STATUS"), "Enabled", QueryConstants.EQUAL, false);
	        Criteria licenseStCriteria = new Criteria(Column.getColumn("InvAntivirusStatus", "LICENSE_STATUS"), "Up to Date", QueryConstants.EQUAL, false);
	        // Both conditions are anded on the same row. A computer is excluded only when one
	        // product is both Enabled and Up to Date, not when those states come from different
	        // products.
	        subSQ.setCriteria(protectionStCriteria.and(licenseStCriteria));
	        subSQ.setDistinct(true);
	        // Becomes the NOT IN list below, so computers holding a fully current, enabled product
	        // never reach the count.
	        DerivedColumn licenseCol = new DerivedColumn("COMPUTER_ID",subSQ);
	 		
	 		query = new SelectQueryImpl(Table.getTable("InvAntivirusStatus"));
	        Join invantivirusjoin = new Join("InvAntivirusStatus", "InvComputer", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN);
	        Join resourceJoin = new Join("InvComputer", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
	        Join managedcomputerjoin = new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
	        Criteria allcriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);		        
	        allcriteria = allcriteria.and(new Criteria(Column.getColumn("InvAntivirusStatus", "COMPUTER_ID"),licenseCol,QueryConstants.NOT_IN));		        
			// The license filter is anded with the managed-status and NOT IN filters, so all three
			// must hold on the same joined row.
			allcriteria = allcriteria.and(new Criteria(Column.getColumn("InvAntivirusStatus", "LICENSE_STATUS"),"Out of date", QueryConstants.EQUAL, false));
	        query.addJoin(invantivirusjoin);
	        query.addJoin(resourceJoin);
	        query.addJoin(managedcomputerjoin);
	        query.setCriteria(allcriteria);
	        // The distinct count makes a computer with several out-of-date rows add 1, unlike the
	        // per-row counts in the two queries above.
	        query.addSelectColumn(Column.getColumn("InvAntivirusStatus", "COMPUTER_ID").distinct().count());
	    } catch (Exception ex) {
	        logger.log(Level.SEVERE,"Exception while getting antivirus details", ex);
	    }
	    return query;
	}
	
	/**
	 * Fills a map with antivirus counts under the keys Disabled, Not_Installed and
	 * License_Expired, using one connection. Only a parameter value of "true" (any case) runs the
	 * single three-column query. Otherwise the Disabled and Not_Installed counts come from the
	 * query that skips computers with an enabled product, and License_Expired comes from the
	 * distinct out-of-date query. After a failure the map keeps only the keys put so far, possibly
	 * none.
	 */
	public static HashMap<String,Long> getAntivirusStatus() {
        HashMap<String,Long> antivirusStatus = new HashMap<String,Long>();
        Connection conn = null;
        try {
        	// Boolean.valueOf returns false for null or any string other than "true", so an unset
        	// parameter takes the first branch. It never returns null, so the negation below
        	// cannot fail on unboxing.
        	Boolean isCustomizedDisable = Boolean.valueOf(SyMUtil.getSyMParameter(DPO_AV_DATA_CUSTOMIZE));
        	RelationalAPI relationalAPI = RelationalAPI.getInstance();
        	conn = relationalAPI.getConnection();
			DataSet ds;
			if(!isCustomizedDisable) {
	            SelectQuery selectQuery = getDisabledAntivirusCountQuery();
				ds = relationalAPI.executeQuery(selectQuery,conn);
	            // The aggregate query returns one row, so each loop body runs once. If the table
	            // yields nothing to count, the key is still put with the count the database
	            // returns.
	            while (ds.next()) {
                    // The count is cast to Integer before widening to long. Any other returned
                    // type throws a ClassCastException; the catch below logs it, and the keys for
                    // this and later queries are left out.
                    antivirusStatus.put("Disabled", (long) ((Integer) ds.getValue(1)).intValue());
                    antivirusStatus.put("Not_Installed", (long) ((Integer) ds.getValue(2)).intValue());
	            }
	            selectQuery = getOutOfDateAntivirusCountQuery();
	        	// The second query runs on the same open connection, and ds now refers to its
	        	// result.
	        	ds = relationalAPI.executeQuery(selectQuery,conn);
	            while (ds.next()) {
                    antivirusStatus.put("License_Expired", (long) ((Integer) ds.getValue(1)).intValue());
	            }
			} else {
	            SelectQuery selectQuery = getAntivirusCountQuery();
				ds = relationalAPI.executeQuery(selectQuery,conn);
	            while (ds.next()) {
                    // These positions follow the select order of getAntivirusCountQuery.
                    antivirusStatus.put("License_Expired", (long) ((Integer) ds.getValue(1)).intValue());
                    antivirusStatus.put("Disabled", (long) ((Integer) ds.getValue(2)).intValue());
                    antivirusStatus.put("Not_Installed", (long) ((Integer) ds.getValue(3)).intValue());
				}	
			}
            ds.close();
        } catch (Exception ex) {
            logger.log(Level.SEVERE,"Exception while getting antivirus details", ex);
        }  finally {
            // Closing in finally releases the connection whether or not a query failed. A failure
            // while closing is only logged, and the map is still returned.
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                logger.log(Level.SEVERE,"SQLException while closing connection", ex);
            }
        }
        return antivirusStatus;
    }

	/**
	 * Counts distinct managed computers that have at least one local account and whose Resource
	 * domain NetBIOS name matches a managed domain flagged as AD. Example: computers X and Y in
	 * such a domain, each with three local accounts, give 2, not 6.
	 */
	public static SelectQuery getADLocalUserAccountQuery() {
		SelectQuery query = null;
	    try {
		 	// The subquery lists DOMAIN_NETBIOS_NAME for each managed domain with IS_AD_DOMAIN
		 	// true. It is not distinct, so a repeated name multiplies joined rows; the distinct
		 	// count below absorbs this.
		 	SelectQuery subSQ = new SelectQueryImpl(Table.getTable("ManagedDomain"));
		 	subSQ.addJoin(new Join("ManagedDomain","Resource",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
		 	subSQ.addSelectColumn(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"));
		 	Criteria subCri = new Criteria(Column.getColumn("ManagedDomain","IS_AD_DOMAIN"),true,QueryConstants.EQUAL);
		 	subSQ.setCriteria(subCri);
		 	// Wrapping the subquery as a derived table lets it be joined like a table on
		 	// DOMAIN_NETBIOS_NAME.
		 	DerivedTable dtab = new DerivedTable("SubQuery",subSQ);		 	

		    query = new SelectQueryImpl(Table.getTable("InvSystemUsers"));
	
	        Join invResJoin = new Join("InvSystemUsers", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
	        Join managedcomputerjoin = new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
	        // The inner join to the derived table keeps only computers whose domain name appears
	        // in that list. Computers in other domains, or with no domain name, drop out.
	        Join adjoin = new Join(Table.getTable("Resource"), dtab, new String[] {"DOMAIN_NETBIOS_NAME"}, new String[] {"DOMAIN_NETBIOS_NAME"},Join.INNER_JOIN);
	        Criteria allcriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
			Criteria localAccCri = new Criteria(Column.getColumn("InvSystemUsers", "IS_LOCAL_ACCOUNT"), true, QueryConstants.EQUAL);
			Column col = new Column("InvSystemUsers", "COMPUTER_ID");
	        query.addJoin(invResJoin);
	        query.addJoin(managedcomputerjoin);
	        query.addJoin(adjoin);
	        query.setCriteria(allcriteria.and(localAccCri));
			// Counting distinct COMPUTER_ID turns many account rows into one hit per computer.
			query.addSelectColumn(col.distinct().count());
	    } catch (Exception ex) {
	        logger.log(Level.SEVERE,"Exception while getting ADLocalUserAcc details", ex);
	    }
	    return query;
	}

	/**
	 * Counts distinct managed computers with at least one user account where IS_DISABLED is true.
	 */
	public static SelectQuery getDisabledAccQuery() {
		SelectQuery query = null;
	    try {
		    query = new SelectQueryImpl(Table.getTable("InvSystemUsers"));
	
	        Join invResJoin = new Join("InvSystemUsers", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
	        Join managedcomputerjoin = new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
	        Criteria allcriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
			Criteria disabledCriteria = new Criteria(Column.getColumn("InvSystemUsers", "IS_DISABLED"), true, QueryConstants.EQUAL);
			Column col = new Column("InvSystemUsers", "COMPUTER_ID");
	        query.addJoin(invResJoin);
	        query.addJoin(managedcomputerjoin);
	        query.setCriteria(allcriteria.and(disabledCriteria));
			query.addSelectColumn(col.distinct().count());
	    } catch (Exception ex) {
	        logger.log(Level.SEVERE,"Exception while getting DisabledAcc details", ex);
	    }
	    return query;
	}

	/**
	 * Counts distinct managed computers that have at least one account with IS_PASSWORD_CHANGEABLE
	 * false. getUserAccessControl stores the result as pwdChangeableCount.
	 */
	public static SelectQuery getPWDChangeableAccQuery() {
		SelectQuery query = null;
	    try {
		    query = new SelectQueryImpl(Table.getTable("InvSystemUsers"));
	
	        Join invResJoin = new Join("InvSystemUsers", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
	        Join managedcomputerjoin = new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
	        Criteria allcriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
			Criteria admincriteria = new Criteria(Column.getColumn("InvSystemUsers", "IS_PASSWORD_CHANGEABLE"), false, QueryConstants.EQUAL);
			Column col = new Column("InvSystemUsers", "COMPUTER_ID");
	        query.addJoin(invResJoin);
	        query.addJoin(managedcomputerjoin);
	        query.setCriteria(allcriteria.and(admincriteria));
			query.addSelectColumn(col.distinct().count());
	    } catch (Exception ex) {
	        logger.log(Level.SEVERE,"Exception while getting PWDChangeable details", ex);
	    }
	    return query;
	}

	/**
	 * Counts distinct managed computers that have at least one account with IS_PASSWORD_REQUIRED
	 * false. getUserAccessControl stores the result as pwdNotRequiredCount.
	 */
	public static SelectQuery getPWDRequiredAccQuery() {
		SelectQuery query = null;
	    try {
		    query = new SelectQueryImpl(Table.getTable("InvSystemUsers"));
	
	        Join invResJoin = new Join("InvSystemUsers", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
	        Join managedcomputerjoin = new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
	        Criteria allcriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
			Criteria admincriteria = new Criteria(Column.getColumn("InvSystemUsers", "IS_PASSWORD_REQUIRED"), false, QueryConstants.EQUAL);
			Column col = new Column("InvSystemUsers", "COMPUTER_ID");
	        query.addJoin(invResJoin);
	        query.addJoin(managedcomputerjoin);
	        query.setCriteria(allcriteria.and(admincriteria));
			query.addSelectColumn(col.distinct().count());
	    } catch (Exception ex) {
	        logger.log(Level.SEVERE,"Exception while getting PWDRequired details", ex);
	    }
	    return query;
	}

	/**
	 * Counts distinct managed computers where an account named "Guest" exists with IS_DISABLED
	 * false. A computer whose Guest account is disabled is not counted.
	 */
	public static SelectQuery getGuestAccQuery() {
		SelectQuery query = null;
	    try {
		    query = new SelectQueryImpl(Table.getTable("InvSystemUsers"));
	
	        Join invResJoin = new Join("InvSystemUsers", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
	        Join managedcomputerjoin = new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
	        Criteria allcriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
			Criteria admincriteria = new Criteria(Column.getColumn("InvSystemUsers", "NAME"), "Guest", QueryConstants.EQUAL);
			Criteria enabledCriteria = new Criteria(Column.getColumn("InvSystemUsers", "IS_DISABLED"), false, QueryConstants.EQUAL);
			Column col = new Column("InvSystemUsers", "COMPUTER_ID");
	        query.addJoin(invResJoin);
	        query.addJoin(managedcomputerjoin);
	        // All three filters are anded on the same account row, so an enabled account with
	        // another name does not satisfy the Guest filter.
	        query.setCriteria(allcriteria.and(admincriteria).and(enabledCriteria));
			query.addSelectColumn(col.distinct().count());
	    } catch (Exception ex) {
	        logger.log(Level.SEVERE,"Exception while getting guestAcc details", ex);
	    }
	    return query;
	}

	/**
	 * Counts distinct managed computers where an account named "Administrator" exists and is not
	 * disabled. The filters match getGuestAccQuery except for the name.
	 */
	public static SelectQuery getAdminAccQuery() {
		SelectQuery query = null;
	    try {
		    query = new SelectQueryImpl(Table.getTable("InvSystemUsers"));
	
	        Join invResJoin = new Join("InvSystemUsers", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
	        Join managedcomputerjoin = new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
	        Criteria allcriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
			Criteria admincriteria = new Criteria(Column.getColumn("InvSystemUsers", "NAME"), "Administrator", QueryConstants.EQUAL);
			Criteria enabledCriteria = new Criteria(Column.getColumn("InvSystemUsers", "IS_DISABLED"), false, QueryConstants.EQUAL);
			Column col = new Column("InvSystemUsers", "COMPUTER_ID");
	        query.addJoin(invResJoin);
	        query.addJoin(managedcomputerjoin);
	        query.setCriteria(allcriteria.and(admincriteria).and(enabledCriteria));
			query.addSelectColumn(col.distinct().count());
	    } catch (Exception ex) {
	        logger.log(Level.SEVERE,"Exception while getting adminAcc details", ex);
	    }
	    return query;
	}

	/**
	 * Runs the six account-count queries on one connection and stores each single result under its
	 * own key. Values are stored as the DataSet returns them, without conversion, unlike the
	 * string values in getDataAccessControl. If one query fails, its key and all later keys are
	 * absent, so the object may be empty.
	 */
	public static JSONObject getUserAccessControl(Long customerID) {
		JSONObject uacData = new JSONObject();
		Connection conn = null;
		// Every builder catches its own exceptions, so building all six before the try cannot
		// throw here. A query that failed to build is then handed to executeQuery inside the try.
		SelectQuery adLocalUserAccCountQuery = getADLocalUserAccountQuery();
	    SelectQuery disabledCountQuery = getDisabledAccQuery();
	    SelectQuery pwdChangeableCountQuery = getPWDChangeableAccQuery();
	    SelectQuery pwdNotRequiredCountQuery = getPWDRequiredAccQuery();
		SelectQuery guestAccQuery = getGuestAccQuery();
		SelectQuery adminAccQuery = getAdminAccQuery();
        try {
        	RelationalAPI relationalAPI = RelationalAPI.getInstance();
        	conn = relationalAPI.getConnection();
			DataSet ds = relationalAPI.executeQuery(adLocalUserAccCountQuery,conn);
            while (ds.next()) {
            	// Each query returns one aggregate row, so the loop puts its key once.
            	uacData.put("ADLocalUserAccountCount", ds.getValue(1));
            }
			ds = relationalAPI.executeQuery(disabledCountQuery,conn);
            while (ds.next()) {
            	uacData.put("disabledAccCount", ds.getValue(1));
            }
			ds = relationalAPI.executeQuery(pwdChangeableCountQuery,conn);
            while (ds.next()) {
            	uacData.put("pwdChangeableCount", ds.getValue(1));
            }
			ds = relationalAPI.executeQuery(pwdNotRequiredCountQuery,conn);
            while (ds.next()) {
            	uacData.put("pwdNotRequiredCount", ds.getValue(1));
            }
			ds = relationalAPI.executeQuery(guestAccQuery,conn);
            while (ds.next()) {
            	uacData.put("guestAccCount", ds.getValue(1));
			}
			ds = relationalAPI.executeQuery(adminAccQuery,conn);
            while (ds.next()) {
            	uacData.put("adminAccCount", ds.getValue(1));
			}
            ds.close();
        } catch (Exception ex) {
			// This failure goes to standard error through printStackTrace, not through the class
			// logger used elsewhere.
			ex.printStackTrace();
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                logger.log(Level.SEVERE,"SQLException while closing connection", ex);
            }
        }
        return uacData;
    }
	
	/**
	 * Counts share-permission rows of managed computers. Column 1 counts rows whose
	 * SHARE_USER_NAME is "Everyone"; column 2 counts rows with WRITE or FULL_CONTROL set to Allow.
	 * Rows are counted, not shares or computers. Example: one Everyone entry that allows write
	 * adds 1 to each column.
	 */
	public static SelectQuery getShareControlQuery() {
		SelectQuery query = null;
	    try {
		    query = new SelectQueryImpl(Table.getTable("InvShares"));

			Criteria writeCriteria = new Criteria(Column.getColumn("InvSharePermissions", "WRITE"), "Allow", QueryConstants.EQUAL, false);
			Criteria fullControlCriteria = new Criteria(Column.getColumn("InvSharePermissions", "FULL_CONTROL"), "Allow", QueryConstants.EQUAL, false);
			// Or-ing the two criteria means one Allow, on either write or full control, is enough
			// for the second case expression to yield 1.
			Criteria shareCriteria = writeCriteria.or(fullControlCriteria);
			CaseExpression everyoneCaseExpression = new CaseExpression("InvSharePermissions", "SHARE_USER_NAME", "Everyone");
			everyoneCaseExpression.addWhen("Everyone", 1);
			// This case expression is driven by a criteria rather than a column value, so a single
			// addWhen can test two columns.
			CaseExpression fullControlCaseExp = new CaseExpression("FullControl");
			fullControlCaseExp.addWhen(shareCriteria, 1);

			// Joining on COMPONENT_ID gives one row per permission entry of each share, which is
			// what the two counts range over.
			Join invShareInv = new Join("InvShares", "InvSharePermissions", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.INNER_JOIN);
	        Join invResJoin = new Join("InvShares", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
	        Join managedcomputerjoin = new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
	        Criteria allcriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);

	        query.addJoin(invShareInv);
	        query.addJoin(invResJoin);
	        query.addJoin(managedcomputerjoin);
	        query.setCriteria(allcriteria);
			// getDataAccessControl reads position 1 as Everyone and position 2 as FullControl.
			query.addSelectColumn(everyoneCaseExpression.count());
			query.addSelectColumn(fullControlCaseExp.count());
	    } catch (Exception ex) {
	        logger.log(Level.SEVERE,"Exception while getting shareControl details", ex);
	    }
	    return query;
	}

	/**
	 * Counts mapped logical disk rows on managed computers, reached through the hardware component
	 * of each disk. All joins are inner, including those to InvHW, InvManufacturer and the
	 * installed-to-user relation. A disk lacking any of those rows is left out. A disk linked to
	 * two users appears twice, and because the count is not distinct it adds 2.
	 */
	public static SelectQuery getNetworkDrivesQuery() {
		SelectQuery query = null;
	    try {
		    query = new SelectQueryImpl(Table.getTable("InvMappedLogicalDisk"));
	
	        Join invHWComJoin = new Join("InvMappedLogicalDisk", "InvHWComponent", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.INNER_JOIN);
	        Join invHWJoin = new Join("InvHWComponent", "InvHW", new String[]{"HW_ID"}, new String[]{"HW_ID"}, Join.INNER_JOIN);
	        Join invManuJoin = new Join("InvHW", "InvManufacturer", new String[]{"MANUFACTURER_ID"}, new String[]{"MANUFACTURER_ID"}, Join.INNER_JOIN);
	        Join invResJoin = new Join("InvHWComponent", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
	        Join managedcomputerjoin = new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
	        // This joins the component to its user link on HW_INSTALLED_ID, and the next join
	        // reaches the user row on USER_COMPONENT_ID.
	        Join invHWInstalledToUserRel = new Join("InvHWComponent", "InvHWInstalledToUserRel", new String[]{"COMPONENT_ID"}, new String[]{"HW_INSTALLED_ID"}, Join.INNER_JOIN);
	        Join invSystemUsersJoin = new Join("InvHWInstalledToUserRel", "InvSystemUsers", new String[]{"USER_COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.INNER_JOIN);
	        Criteria allcriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
			Column col = new Column("InvMappedLogicalDisk", "COMPONENT_ID");

	        query.addJoin(invHWComJoin);
	        query.addJoin(invHWJoin);
	        query.addJoin(invManuJoin);
	        query.addJoin(invResJoin);
	        query.addJoin(managedcomputerjoin);
	        query.addJoin(invHWInstalledToUserRel);
	        query.addJoin(invSystemUsersJoin);
	        query.setCriteria(allcriteria);
			query.addSelectColumn(col.count());
	    } catch (Exception ex) {
	        logger.log(Level.SEVERE,"Exception while getting networkDrives details", ex);
	    }
	    return query;
	}
	
	/**
	 * Runs the share and mapped-drive queries on one connection and stores the counts as strings
	 * under Everyone, FullControl and NetworkDrivesMapped. String.valueOf turns a null value into
	 * the text "null". On failure, the keys put before it stay and later ones are absent.
	 */
	public static JSONObject getDataAccessControl() {
		JSONObject dataAccessProps = new JSONObject();
		Connection conn = null;
        try {
        	// The queries are built inside the try, so a null query from a failed build fails here
        	// and is logged with the rest.
        	SelectQuery shareSelectQuery = getShareControlQuery();
        	SelectQuery networkDrivesSelectQuery = getNetworkDrivesQuery();
			RelationalAPI relationalAPI = RelationalAPI.getInstance();
        	conn = relationalAPI.getConnection();
			DataSet ds = relationalAPI.executeQuery(shareSelectQuery,conn);
            while (ds.next()) {
				dataAccessProps.put("Everyone", String.valueOf(ds.getValue(1)));
				dataAccessProps.put("FullControl", String.valueOf(ds.getValue(2)));
            }
			ds = relationalAPI.executeQuery(networkDrivesSelectQuery,conn);
            while (ds.next()) {
				dataAccessProps.put("NetworkDrivesMapped", String.valueOf(ds.getValue(1)));
            }
			ds.close();
        } catch (Exception ex) {
            logger.log(Level.SEVERE,"Exception while getting DataAccessControl details", ex);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                logger.log(Level.SEVERE,"SQLException while closing connection", ex);
            }
        }
        return dataAccessProps;
	}

	/**
	 * Counts Windows firewall rows of managed computers where the domain, standard or public
	 * profile status is "Disabled". One row with all three profiles disabled adds 1. Two matching
	 * rows for the same computer add 2, since the count is not distinct.
	 */
	public static SelectQuery getWindowsFWDisabledCountQuery() {
        SelectQuery query = null;
        try {
            query = new SelectQueryImpl(Table.getTable("InvWindowsFirewallStatus"));
            
            Join invFirewallJoin = new Join("InvWindowsFirewallStatus", "InvComputer", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN);
	        Join resourceJoin = new Join("InvComputer", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
	        Join managedcomputerjoin = new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
	        Criteria allcriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
	        Criteria domainFWCriteria = new Criteria(Column.getColumn("InvWindowsFirewallStatus", "DOMAIN_PROFILE_STATUS"), "Disabled", QueryConstants.EQUAL, false);
	        Criteria standardFWCriteria = new Criteria(Column.getColumn("InvWindowsFirewallStatus", "STANDARD_PROFILE_STATUS"), "Disabled", QueryConstants.EQUAL, false);
	        Criteria publicFWCriteria = new Criteria(Column.getColumn("InvWindowsFirewallStatus", "PUBLIC_PROFILE_STATUS"), "Disabled", QueryConstants.EQUAL, false);
	        // The or-chain needs just one disabled profile; it is then anded with the
	        // managed-status filter.
	        Criteria firewallCriteria = domainFWCriteria.or(standardFWCriteria).or(publicFWCriteria);
	        Column col = new Column("InvWindowsFirewallStatus", "COMPUTER_ID");
	        query.addJoin(invFirewallJoin);
            query.addJoin(resourceJoin);
            query.addJoin(managedcomputerjoin);
            query.setCriteria(allcriteria.and(firewallCriteria));
	        query.addSelectColumn(col.count());
        } catch (Exception ex) {
            logger.log(Level.SEVERE,"Exception while getting winFW details", ex);
        }
        return query;
    }
	
	/**
	 * Counts InvFirewallStatus rows of managed computers whose PROTECTION_STATUS is "Disabled".
	 * The count is per row, so a computer with two disabled firewall products adds 2.
	 */
	public static SelectQuery getExternalFWDisabledCountQuery() {
        SelectQuery query = null;
        try {
            query = new SelectQueryImpl(Table.getTable("InvFirewallStatus"));
            
            Join invFirewallJoin = new Join("InvFirewallStatus", "InvComputer", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN);
	        Join resourceJoin = new Join("InvComputer", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
	        Join managedcomputerjoin = new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
	        Criteria allcriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
	        Criteria firewallCriteria = new Criteria(Column.getColumn("InvFirewallStatus", "PROTECTION_STATUS"), "Disabled", QueryConstants.EQUAL, false);
	        Column col = new Column("InvFirewallStatus", "COMPUTER_ID");
	        query.addJoin(invFirewallJoin);
            query.addJoin(resourceJoin);
            query.addJoin(managedcomputerjoin);
			query.setCriteria(allcriteria.and(firewallCriteria));
	        query.addSelectColumn(col.count());
        } catch (Exception ex) {
            logger.log(Level.SEVERE,"Exception while getting externalFW details", ex);
        }
        return query;
    }

	/**
	 * Counts managed computers whose Computer.OS_NAME is one of osNames. The join to Computer is a
	 * LEFT join, but the IN filter is on a Computer column. A computer with no Computer row has a
	 * null OS_NAME there, fails the filter and is not counted.
	 */
	public static SelectQuery getEOLCountQuery(String[] osNames) {
        SelectQuery query = null;
        try {
            query = new SelectQueryImpl(Table.getTable("Resource"));

			Join managedcomputerjoin = new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
			Join computerjoin = new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN);

	        Criteria allcriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
			// The caller's array goes straight into the IN list.
			Criteria osCriteria = new Criteria(Column.getColumn("Computer", "OS_NAME"), osNames, QueryConstants.IN);

	        Column col = new Column("Resource", "RESOURCE_ID");
	        query.addJoin(managedcomputerjoin);
			query.addJoin(computerjoin);
	        query.setCriteria(allcriteria.and(osCriteria));
	        query.addSelectColumn(col.count());
        } catch (Exception ex) {
            logger.log(Level.SEVERE,"Exception while getting EOL details", ex);
        }
        return query;
    }
	
	/**
	 * Counts InvBitlockerStatus rows on managed computers with PROTECTION_STATUS "Disabled". Only
	 * rows whose LOGICAL_DRIVE equals the NAME of a logical disk component on the same computer
	 * are kept. The first join matches on computer only, so each status row pairs with every
	 * hardware component of that computer. The logical-disk join then narrows this to the
	 * component whose disk name matches.
	 */
	public static SelectQuery getBitLockerDisabledCountQuery() {
        SelectQuery query = null;
        try {
            query = new SelectQueryImpl(Table.getTable("InvBitlockerStatus"));
            
            Join invBitlockerJoin = new Join("InvBitlockerStatus", "InvHWComponent", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN);
			// The join condition is a criteria because it compares columns across tables. The
			// component ids must match and the drive letter must equal the disk name.
			Criteria devcri = new Criteria(Column.getColumn("InvHWComponent","COMPONENT_ID"),Column.getColumn("InvLogicalDisk","COMPONENT_ID"),QueryConstants.EQUAL);
			devcri = devcri.and(new Criteria(Column.getColumn("InvBitlockerStatus","LOGICAL_DRIVE"),Column.getColumn("InvLogicalDisk","NAME"),QueryConstants.EQUAL));

			Join logicalDiskJoin = new Join("InvHWComponent", "InvLogicalDisk", devcri, Join.INNER_JOIN);
	
	        Join resourceJoin = new Join("InvHWComponent", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
	        Join managedcomputerjoin = new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
	        Criteria allcriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
	        Criteria bitlockerCriteria = new Criteria(Column.getColumn("InvBitlockerStatus", "PROTECTION_STATUS"), "Disabled", QueryConstants.EQUAL, false);
	        Column col = new Column("InvBitlockerStatus", "COMPUTER_ID");
	        // The join order matters: InvHWComponent must be joined before InvLogicalDisk,
	        // Resource and ManagedComputer, which hang off it.
	        query.addJoin(invBitlockerJoin);
	        query.addJoin(logicalDiskJoin);
            query.addJoin(resourceJoin);
            query.addJoin(managedcomputerjoin);
            query.setCriteria(allcriteria.and(bitlockerCriteria));
			query.addSelectColumn(col.count());
        } catch (Exception ex) {
            logger.log(Level.SEVERE,"Exception while getting bitLocker details", ex);
        }
        return query;
    }
	
	/**
	 * Returns the Windows firewall count, or 0 when the query fails or the aggregate value is
	 * null. The aggregate yields one row, so the value read is that row's count.
	 */
	public static int getWindowsFWCount() {
    	int recordCount = 0;
        RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
        try {
            SelectQuery query = getWindowsFWDisabledCountQuery();
			conn = relapi.getConnection();
            DataSet ds = relapi.executeQuery(query,conn);
            while (ds.next()) {
                Object value = ds.getValue(1);
                if (value != null) {
                    // The count is expected as an Integer. Any other type throws, is logged below,
                    // and leaves recordCount at 0.
                    recordCount = ((Integer) value).intValue();
                }
            }
            ds.close();
        } catch (Exception ex) {
            logger.log(Level.SEVERE,"Exception while getting WINFW details", ex);
        }  finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                logger.log(Level.SEVERE,"SQLException while closing connection", ex);
            }
        }
        return recordCount;
    }
	
	/**
	 * Returns the external firewall count, or 0 on failure or a null value. It follows the same
	 * pattern as getWindowsFWCount.
	 */
	public static int getExternalFWCount() {
    	int recordCount = 0;
        RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
        try {
            SelectQuery query = getExternalFWDisabledCountQuery();
			conn = relapi.getConnection();
            DataSet ds = relapi.executeQuery(query,conn);
            while (ds.next()) {
                Object value = ds.getValue(1);
                if (value != null) {
                    recordCount = ((Integer) value).intValue();
                }
            }
            ds.close();
        } catch (Exception ex) {
            logger.log(Level.SEVERE,"Exception while getting externalFW details", ex);
        }  finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                logger.log(Level.SEVERE,"SQLException while closing connection", ex);
            }
        }
        return recordCount;
    }
	
	/**
	 * Returns the BitLocker disabled count, or 0 on failure or a null value. It follows the same
	 * pattern as getWindowsFWCount.
	 */
	public static int getBitlockerCount() {
    	int recordCount = 0;
        RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
        try {
            SelectQuery query = getBitLockerDisabledCountQuery();
			conn = relapi.getConnection();
            DataSet ds = relapi.executeQuery(query,conn);
            while (ds.next()) {
                Object value = ds.getValue(1);
                if (value != null) {
                    recordCount = ((Integer) value).intValue();
                }
            }
            ds.close();
        } catch (Exception ex) {
            logger.log(Level.SEVERE,"Exception while getting bitLocker details", ex);
        }  finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                logger.log(Level.SEVERE,"SQLException while closing connection", ex);
            }
        }
        return recordCount;
    }
	
	/**
	 * Returns the end-of-life count for osNames, or 0 on failure or a null value. osNames is
	 * passed unchanged to getEOLCountQuery.
	 */
	public static int getEOLCount(String[] osNames) {
    	int recordCount = 0;
        RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
        try {
            SelectQuery query = getEOLCountQuery(osNames);
			conn = relapi.getConnection();
            DataSet ds = relapi.executeQuery(query,conn);
            while (ds.next()) {
                Object value = ds.getValue(1);
                if (value != null) {
                    recordCount = ((Integer) value).intValue();
                }
            }
            ds.close();
        } catch (Exception ex) {
            logger.log(Level.SEVERE,"Exception while getting EOL count", ex);
        }  finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                logger.log(Level.SEVERE,"SQLException while closing connection", ex);
            }
        }
        return recordCount;
    }

	/**
	 * Counts distinct managed computers that have a row in InvProhSWCompWiseSummary, a Computer
	 * row, an OS relation and an InvSWInstalled row for that OS software id. The join to InvSW is
	 * a LEFT join, but InvSWInstalled is then inner-joined on an InvSW column. A computer whose OS
	 * software has no InvSW row therefore drops out anyway. The distinct count keeps each computer
	 * once despite several installed rows.
	 */
	public static SelectQuery getPSWComputersQuery()
	{
		SelectQuery query = null;
		try
		{
	        query = new SelectQueryImpl(Table.getTable("InvProhSWCompWiseSummary"));
			Join mcJoin = new Join("InvProhSWCompWiseSummary", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
			Join resourceJoin = new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
			Join Comp = new Join("Resource", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
			Join invCompOS = new Join("Resource", "InvComputerOSRel",new String[]{"RESOURCE_ID"},new String[]{"COMPUTER_ID"},Join.INNER_JOIN);
			Join invSW = new Join("InvComputerOSRel","InvSW",new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"}, Join.LEFT_JOIN);
			Join invSWInstalled = new Join("InvSW","InvSWInstalled",new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN);
			Criteria allcriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
			// Counting distinct RESOURCE_ID turns the fan-out from InvSWInstalled back into one
			// per computer.
			Column idCol = new Column("Resource","RESOURCE_ID").distinct().count();
			query.addJoin(mcJoin);
			query.addJoin(resourceJoin);
			query.addJoin(Comp);
			query.addJoin(invCompOS);
			query.addJoin(invSW);
			query.addJoin(invSWInstalled);
			query.setCriteria(allcriteria);
			query.addSelectColumn(idCol);
		}catch (Exception ex) {
            logger.log(Level.SEVERE,"Exception while getting PSW Computer count query details", ex);
        }
		return query;
	}

	/**
	 * Builds a two-level query. The inner query lists each distinct InvSW software id that has
	 * IS_USAGE_PROHIBITED equal to 2 and an InvManagedSW row; the outer query counts those ids.
	 * Example: joined ids 5, 5 and 9 become 5 and 9 after distinct, and the count is 2.
	 */
	public static SelectQuery getPWSCountQuery()
	{
		SelectQuery selectQuery = null;
		try
		{
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvSW"));

			Join invManagedSW = new Join("InvSW", "InvManagedSW", new String[]{"SOFTWARE_ID"}, new String[]{"MANAGED_SW_ID"}, Join.INNER_JOIN);
			// The LEFT join to InvSWSummary never removes rows but can repeat an id, which the
			// distinct set below collapses.
			Join invAlternateSWNameJoin = new Join("InvManagedSW","InvSWSummary",new String[]{"MANAGED_SW_ID"},new String[]{"SOFTWARE_ID"},Join.LEFT_JOIN);
			
			Criteria swcriteria = new Criteria(Column.getColumn("InvSW","IS_USAGE_PROHIBITED"),2,QueryConstants.EQUAL);
			Column colName = new Column("InvSW","SOFTWARE_ID");
			query.addJoin(invManagedSW);
			query.addJoin(invAlternateSWNameJoin);
			query.setCriteria(swcriteria);
			query.addSelectColumn(colName);
			query.setDistinct(true);
			// Wrapping the distinct query as a derived table lets the outer query count its rows.
			// The count then includes each software id once.
			DerivedTable dtab = new DerivedTable("SubQuery",query);

			// count the distinct prohibited software ids from the subquery
			selectQuery = new SelectQueryImpl(dtab);
			// The column is addressed through the derived table's alias rather than InvSW, because
			// the outer query reads only from the subquery.
			selectQuery.addSelectColumn(Column.getColumn(dtab.getTableAlias(),"SOFTWARE_ID").count());
		} catch (Exception ex) {
           logger.log(Level.SEVERE,"Exception while getting PWS count query", ex);
		}
		return selectQuery;
	}

	/**
	 * Counts USB device event rows of type "DiskDrive" on managed computers. The join to
	 * InvUSBDeviceEvents yields one row per event, and USB_DEVICE_ID is counted without distinct.
	 * A drive with three events on managed computers therefore adds 3.
	 */
	public static SelectQuery getUSBDeviceCountQuery() {
        SelectQuery query = null;
        try {
            // A one-element array feeds the IN criterion below; further device types can be added
            // to it.
            String[] dt = {"DiskDrive"};
            query = new SelectQueryImpl(Table.getTable("InvUSBDeviceDetails"));
            
            Join invDevicetype = new Join("InvUSBDeviceDetails", "InvUSBDeviceTypes", new String[]{"DEVICE_TYPE_ID"}, new String[]{"DEVICE_TYPE_ID"}, Join.INNER_JOIN);
            Join invDeviceEvent = new Join("InvUSBDeviceDetails", "InvUSBDeviceEvents", new String[]{"USB_DEVICE_ID"}, new String[]{"USB_DEVICE_ID"}, Join.INNER_JOIN);
	        // The computer is reached through each event's RESOURCE_ID, so a device is counted
	        // only for events on managed computers.
	        Join invResJoin = new Join("InvUSBDeviceEvents", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
	        Join managedcomputerjoin = new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
	        Criteria allcriteria = new Criteria(Column.getColumn("InvUSBDeviceTypes", "DEVICE_TYPE"), dt, QueryConstants.IN);
			Criteria allcriteria1 = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
	        Column col = new Column("InvUSBDeviceDetails", "USB_DEVICE_ID");
	        query.addJoin(invDevicetype);
	        query.addJoin(invDeviceEvent);
	        query.addJoin(invResJoin);
	        query.addJoin(managedcomputerjoin);
	        query.setCriteria(allcriteria.and(allcriteria1));
	        query.addSelectColumn(col.count());
        } catch (Exception ex) {
            logger.log(Level.SEVERE,"Exception while getting USBDevice details", ex);
        }
        return query;
    }

	/**
	 * Returns PSWCount, the number of prohibited software ids, and MCwithPSWCount, the number of
	 * computers. Both keys start at 0, so a failed query leaves 0 rather than a missing key. A
	 * successful query replaces the 0 with the value the DataSet returns, unconverted.
	 */
	public static JSONObject getPSWCountDetails() {
		JSONObject PSWJson = new JSONObject();
		PSWJson.put("PSWCount",0);
		PSWJson.put("MCwithPSWCount",0);
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		try {
			SelectQuery query = getPWSCountQuery();
			conn = relapi.getConnection();
			DataSet ds = relapi.executeQuery(query,conn);
            while (ds.next()) {
                PSWJson.put("PSWCount",ds.getValue(1));
            }
			// The second query reuses the same connection; ds now holds its result.
			query = getPSWComputersQuery();
			ds = relapi.executeQuery(query,conn);
			while (ds.next()) {
                PSWJson.put("MCwithPSWCount",ds.getValue(1));
			}
            ds.close();
		} catch (Exception ex) {
            logger.log(Level.SEVERE,"Exception while getting antivirus details", ex);	
        }  finally {
			try {
                if (conn != null) {
                    conn.close();
                }
			} catch (SQLException ex) {
                logger.log(Level.SEVERE,"SQLException while closing connection", ex);
            }
		}
    	return PSWJson;
	}
	
	/**
	 * Returns the USB disk-drive event count, or 0 on failure or a null value. It follows the same
	 * pattern as getWindowsFWCount.
	 */
	public static int getUSBCount() {
    	int recordCount = 0;
        RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
        try {
            SelectQuery query = getUSBDeviceCountQuery();
			conn = relapi.getConnection();
            DataSet ds = relapi.executeQuery(query,conn);
            while (ds.next()) {
                Object value = ds.getValue(1);
                if (value != null) {
                    recordCount = ((Integer) value).intValue();
                }
            }
            ds.close();
        } catch (Exception ex) {
            logger.log(Level.SEVERE,"Exception while getting USB device count", ex);
        }  finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                logger.log(Level.SEVERE,"SQLException while closing connection", ex);
            }
        }
        return recordCount;
    }
	
}
