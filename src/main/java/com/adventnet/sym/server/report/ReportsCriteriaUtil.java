/*
 * Builds query Criteria for the directory reports (users, computers, groups, group policy objects)
 * over tables such as ADUser, ADUserPWDInfo, ADResource and ADComputer. Most methods only assemble
 * a condition and hold no state, so callers AND or OR the results into their own SelectQuery.
 * Time-based methods read the clock or today's date when called, so a criterion built earlier goes
 * stale and should be rebuilt per query. Date ranges come in pairs: a one-argument form resolves a
 * named period through DateTime.determine_From_To_Times, and a two-argument form parses explicit
 * dates with Utils.getTime and getDayEndTime. getDistinctList, getByOUGroupCriteria and
 * getMaxPwdAge (used by getPswdToExpireCriteria) read the database.
 */
package com.adventnet.sym.server.report;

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
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.start.util.DateTime;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.Utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the query criteria used by the AD reports.
 * 
 */
public class ReportsCriteriaUtil {

	/**
	 * Used by the database-reading methods to log a failure before it is rethrown or swallowed.
	 */
	private static Logger logger = Logger.getLogger(ReportsCriteriaUtil.class.getName());

	/**
	 * Shared instance, created lazily by getInstance; the class keeps no per-call state, so every
	 * caller can use the same object.
	 */
	private static ReportsCriteriaUtil reportsCriteriaUtil = null;

	/**
	 * Private so instances are only obtained through getInstance.
	 */
	private ReportsCriteriaUtil() {
	}

	/**
	 * Gives instance of ReportsCriteriaUtil
	 * 
	 * @return ReportsCriteriaUtil
	 */

	public static ReportsCriteriaUtil getInstance() {
		// The first call creates the instance; each later call returns that same object.
		if (reportsCriteriaUtil == null) {
			reportsCriteriaUtil = new ReportsCriteriaUtil();
		}
		return reportsCriteriaUtil;
	}

	/**
	 * The last moment of the given day less two seconds: the day's time + 86400000 ms (one day)
	 * - 2000 ms. Null when the date is missing or unreadable.
	 */
	public static Long getDayEndTime(String dateStr) {
		Long time = Utils.getTime(dateStr);
		// For a day starting at T the result is T + 86,398,000, so the LESS_EQUAL end bounds in
		// the two-date methods take in the whole day except its last two seconds.
		return (time == null) ? null : Long.valueOf(time + 86400000L - 2000L);
	}

	/**
	 * Matches Resource rows whose RESOURCE_TYPE is 1; callers need Resource in the query for this
	 * column to resolve.
	 */
	public Criteria getDeletedUserCriteria() {
		Column inactiveCol = Column.getColumn("Resource", "RESOURCE_TYPE");
		Criteria crit = new Criteria(inactiveCol, Integer.valueOf(1),
				QueryConstants.EQUAL);
		return crit;
	}

	/**
	 * isInactive picks between two opposite tests around a cutoff of inAct days before now:
	 * inactive means last logon before the cutoff and created before now, active means last logon
	 * after the cutoff or created after now.
	 */
	public Criteria getInativeUserCriteria(boolean isInactive, int inAct) {
		int noOfDays = Integer.valueOf(inAct);
		// Masking keeps the low 32 bits as an unsigned value, so any non-negative day count passes
		// through unchanged.
		long noOfDayL = noOfDays & 0x00000000FFFFFFFFL;
		String currentDate = com.adventnet.sym.start.util.DateTime.dateString("yyyy-MM-dd");
		long currentdate = Utils.getTime(currentDate);
		long timeNow = System.currentTimeMillis();
		// Example: 30 days gives 30 × 86,400,000 = 2,592,000,000 ms, so timeBefore is now minus
		// that.
		long timePeriod = (noOfDayL) * 24L * 60L * 60L * 1000L; 
		long timeBefore = timeNow - timePeriod;
		// zero days means "since the start of today"
		if (noOfDays == 0) {
			timeBefore = currentdate;
		}
		Criteria crit = null;
		if (isInactive) {
			// A LAST_LOGON stored as 0 is below any positive cutoff, so such users fall into the
			// inactive result too.
			crit = new Criteria(Column.getColumn("ADUser", "LAST_LOGON"), new Long(timeBefore), QueryConstants.LESS_THAN);
			Criteria criteria = new Criteria(Column.getColumn("ADResource", "CREATION_TIME"), new Long(timeNow),
					QueryConstants.LESS_THAN);
			crit = crit.and(criteria);
		} else {
			crit = new Criteria(Column.getColumn("ADUser", "LAST_LOGON"), new Long(timeBefore),
					QueryConstants.GREATER_THAN);
			Criteria criteria = new Criteria(Column.getColumn("ADResource", "CREATION_TIME"), new Long(timeNow),
					QueryConstants.GREATER_THAN);
			// OR here, unlike the AND in the inactive branch, so either a recent logon or the
			// creation-time test is enough to match.
			crit = crit.or(criteria);
		}
		return crit;
	}
	
	/**
	 * Only the creation-time half of getInativeUserCriteria, with the same clock reading taken at
	 * call time.
	 */
	public Criteria getInactiveUserCreationCriteria(boolean isInactive) {
		long timeNow = System.currentTimeMillis();
		if (isInactive) {
			return new Criteria(Column.getColumn("ADResource", "CREATION_TIME"), new Long(timeNow),
					QueryConstants.LESS_THAN);
		} else {
			return new Criteria(Column.getColumn("ADResource", "CREATION_TIME"), new Long(timeNow),
					QueryConstants.GREATER_THAN);
		}
	}

	/**
	 * Matches IS_DISABLED true; getEnabledUserCriteria below tests the same column for false.
	 */
	public Criteria getDisabledUserCriteria() {
		Column inactiveCol = Column.getColumn("ADUser", "IS_DISABLED");
		Criteria crit = new Criteria(inactiveCol, Boolean.valueOf(true), QueryConstants.EQUAL);
		return crit;
	}

	public Criteria getEnabledUserCriteria() {
		Column inactiveCol = Column.getColumn("ADUser", "IS_DISABLED");
		Criteria crit = new Criteria(inactiveCol, Boolean.valueOf(false), QueryConstants.EQUAL);
		return crit;
	}

	/**
	 * Matches users whose LAST_LOGON holds exactly 0, unlike the range tests used by the
	 * recent-logon methods.
	 */
	public Criteria getUnusedUserCriteria() {
		Column inactiveCol = Column.getColumn("ADUser", "LAST_LOGON");
		Criteria crit = new Criteria(inactiveCol, new Long(0), QueryConstants.EQUAL);
		return crit;
	}

	/**
	 * Needs ADUserPWDInfo joined into the caller's query, as do the other password-flag methods
	 * below.
	 */
	public Criteria getLockedUserCriteria() {
		Column isLocked = Column.getColumn("ADUserPWDInfo", "IS_LOCKED");
		Criteria crit = new Criteria(isLocked, Boolean.valueOf(true), QueryConstants.EQUAL);
		return crit;
	}

	/**
	 * Uses comparison code 0 against the -1 value in ACCOUNT_EXPIRY_DATE, the same marker excluded
	 * in getUserAccountExpiredCriteria.
	 */
	public Criteria getUserAccNeverExpireCriteria() {
		Column inactiveCol = Column.getColumn("ADUser", "ACCOUNT_EXPIRY_DATE");
		Criteria crit = new Criteria(inactiveCol, Integer.valueOf(-1), 0);
		return crit;
	}

	public Criteria getUserAccountExpiredCriteria() {
		long currentTime = System.currentTimeMillis();
		Column inactiveCol = Column.getColumn("ADUser", "ACCOUNT_EXPIRY_DATE");

		Criteria crit = new Criteria(inactiveCol, Long.valueOf(currentTime), 6);
		// -1 marks an account that never expires
		Criteria crit1 = new Criteria(inactiveCol, Integer.valueOf(-1), 1);
		// Both parts must hold: the expiry date passes the time test and the row does not carry
		// the -1 marker.
		crit = crit.and(crit1);
		return crit;
	}

	public Criteria getUserAccountNotExpiredCriteria() {
		long currentTime = System.currentTimeMillis();
		Column inactiveCol = Column.getColumn("ADUser", "ACCOUNT_EXPIRY_DATE");
		Criteria crit = new Criteria(inactiveCol, Long.valueOf(currentTime), 4);
		Criteria crit1 = new Criteria(inactiveCol, Integer.valueOf(-1), 0);
		// OR lets rows that carry the -1 marker match alongside those that pass the time test
		// against the current moment.
		crit = crit.or(crit1);
		return crit;
	}

	public Criteria getPasswordExpiredCriteria() {
		Column inactiveCol = Column.getColumn("ADUserPWDInfo", "IS_PWD_EXPIRED");
		Criteria crit = new Criteria(inactiveCol, Boolean.valueOf(true), 0);
		return crit;
	}

	public Criteria getPasswordNeverExpireCriteria() {
		Column inactiveCol = Column.getColumn("ADUserPWDInfo", "IS_PWD_NEVER_EXPIRES");
		Criteria crit = new Criteria(inactiveCol, Boolean.valueOf(true), 0);
		return crit;
	}

	public Criteria getCantChangePasswordCriteria() {
		Column inactiveCol = Column.getColumn("ADUserPWDInfo", "IS_PWD_CANT_CHANGE");
		Criteria crit = new Criteria(inactiveCol, Boolean.valueOf(true), QueryConstants.EQUAL);
		return crit;
	}

	public Criteria getDialInPermissionCriteria(boolean dailIn) {
		Column inactiveCol = Column.getColumn("ADUser", "IS_DIALIN");
		Criteria crit = new Criteria(inactiveCol, Boolean.valueOf(dailIn), QueryConstants.EQUAL);
		return crit;
	}

	public Criteria getNoLogonScriptCriteria() {
		Column inactiveCol = Column.getColumn("ADUser", "LOGON_SCRIPT_PATH");
		Criteria crit = new Criteria(inactiveCol, "--", QueryConstants.EQUAL);
		crit = crit.or(new Criteria(inactiveCol, "-", QueryConstants.EQUAL));
		return crit;
	}

	public Criteria getNoPasswordCriteria() {
		Column inactiveCol = Column.getColumn("ADUserPWDInfo", "IS_PWD_REQUIRED");
		Criteria crit = new Criteria(inactiveCol, Boolean.valueOf(false), QueryConstants.EQUAL);
		return crit;
	}

	/**
	 * noOfDay must be non-null and either "this_week" or an integer string; anything else makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public Criteria getPswdToExpireCriteria(String noOfDay, String domainName) {
		int noOfDays = 7;

		if (noOfDay.equals("this_week")) {
			noOfDay = "7"; 
		}

		noOfDays = Integer.parseInt(noOfDay);
		long noOfDayL = noOfDays & 0x00000000FFFFFFFFL;
		long uiValue = (noOfDayL * 60L * 60L * 1000L) * 24L; 
		long currentTime = System.currentTimeMillis();

		// getMaxPwdAge returns the domain's maximum password age in days, or 42 when the domain is
		// blank or its lookup fails.
		long maxPwdAL = this.getMaxPwdAge(domainName).longValue();
		long maxPwd = maxPwdAL * 60L * 60L * 1000L * 24L;

		// passwords set within this window expire in the next noOfDays days
		long upperlimit = currentTime + uiValue - maxPwd;
		// Example: noOfDays 7 and a 42-day maximum give upperlimit = now − 35 days and lowerlimit
		// = now − 42 days as the bounds on PWD_LAST_SET_DATE.
		long lowerlimit = currentTime - maxPwd;

		Column inactiveCol = Column.getColumn("ADUserPWDInfo", "PWD_LAST_SET_DATE");
		Criteria crit1 = new Criteria(inactiveCol, new Long(upperlimit), 6);
		Criteria crit2 = new Criteria(inactiveCol, new Long(lowerlimit), 4);
		Column col = Column.getColumn("ADUserPWDInfo", "IS_PWD_NEVER_EXPIRES");
		// Excludes accounts whose password is flagged never to expire, because the age window does
		// not apply to them.
		Criteria crit3 = new Criteria(col, Boolean.valueOf(false), 0);

		crit1 = crit1.and(crit2);
		crit1 = crit1.and(crit3);

		return crit1;
	}

	/**
	 * Matches any positive BAD_PWD_TIME, meaning a failed-password time has been recorded.
	 */
	public Criteria getLastLogonFailedCriteria() {
		Column inactiveCol = Column.getColumn("ADUserPWDInfo", "BAD_PWD_TIME");
		Criteria crit = new Criteria(inactiveCol, Integer.valueOf(0), QueryConstants.GREATER_THAN);
		return crit;
	}

	/**
	 * Named-period variant: the period string is resolved to a start and end time, and LAST_LOGON
	 * must fall between them.
	 */
	public Criteria getRecentLogonCriteria(String noOfDays) {
		Long startDate = null;
		Long endDate = null;
		Criteria crit = null;
		try {
			// The returned table carries the period's bounds under "date1" (start) and "date2"
			// (end).
			Hashtable periodValuesHash = DateTime.determine_From_To_Times(noOfDays);
			if (periodValuesHash != null) {
				startDate = (Long) periodValuesHash.get("date1");
				// One second is taken off date2 so the inclusive LESS_EQUAL bound stays just below
				// it, e.g. a date2 of D gives D − 1000.
				long enddateVal = ((Long) periodValuesHash.get("date2")).longValue() - (1000);
				endDate = Long.valueOf(enddateVal);
			}
			if (startDate != null) {
				crit = new Criteria(Column.getColumn("ADUser", "LAST_LOGON"), startDate, QueryConstants.GREATER_EQUAL);
			}
			if (endDate != null) {
				Criteria criteria = new Criteria(Column.getColumn("ADUser", "LAST_LOGON"), endDate,
						QueryConstants.LESS_EQUAL);
				if (crit != null) {
					crit = crit.and(criteria);
				} else {
					crit = criteria;
				}
			}
		} catch (Exception e) {
			// Any failure, including a missing "date2" entry, is only printed; the method then
			// returns whatever was built, possibly null.
			e.printStackTrace();
		}
		return crit;
	}

	/**
	 * Either date string may be missing or unreadable; its bound is then dropped, and with both
	 * missing the result is null.
	 */
	public Criteria getRecentLogonCriteria(String startDateStr, String endDateStr) {
		Long startDate = null;
		Long endDate = null;
		Criteria crit = null;

		startDate = Utils.getTime(startDateStr);
		// end of the given day, minus a small margin
		endDate = getDayEndTime(endDateStr);

		if (startDate != null) {
			crit = new Criteria(Column.getColumn("ADUser", "LAST_LOGON"), startDate, QueryConstants.GREATER_EQUAL);
		}
		if (endDate != null) {
			Criteria criteria = new Criteria(Column.getColumn("ADUser", "LAST_LOGON"), endDate, QueryConstants.LESS_EQUAL);
			if (crit != null) {
				crit = crit.and(criteria);
			} else {
				crit = criteria;
			}
		}

		return crit;
	}

	/**
	 * Same range logic as getRecentLogonCriteria(String, String), applied to
	 * ADResource.CREATION_TIME.
	 */
	public Criteria getRecentCreationCriteria(String startDateStr, String endDateStr) {
		Long startDate = null;
		Long endDate = null;
		Criteria crit = null;

		startDate = Utils.getTime(startDateStr);
		endDate = getDayEndTime(endDateStr);

		if (startDate != null) {
			crit = new Criteria(Column.getColumn("ADResource", "CREATION_TIME"), startDate, QueryConstants.GREATER_EQUAL);
		}
		if (endDate != null) {
			Criteria criteria = new Criteria(Column.getColumn("ADResource", "CREATION_TIME"), endDate,
					QueryConstants.LESS_EQUAL);
			if (crit != null) {
				crit = crit.and(criteria);
			} else {
				crit = criteria;
			}
		}

		return crit;
	}

	/**
	 * Named-period form of the creation-time range, built the same way as
	 * getRecentLogonCriteria(String).
	 */
	public Criteria getRecentCreationCriteria(String noOfDays) {
		Long startDate = null;
		Long endDate = null;
		Criteria crit = null;
		try {
			Hashtable periodValuesHash = DateTime.determine_From_To_Times(noOfDays);
			if (periodValuesHash != null) {
				startDate = (Long) periodValuesHash.get("date1");
				long enddateVal = ((Long) periodValuesHash.get("date2")).longValue() - (1000);
				endDate = Long.valueOf(enddateVal);
			}
			if (startDate != null) {
				crit = new Criteria(Column.getColumn("ADResource", "CREATION_TIME"), startDate,
						QueryConstants.GREATER_EQUAL);
			}
			if (endDate != null) {
				Criteria criteria = new Criteria(Column.getColumn("ADResource", "CREATION_TIME"), endDate,
						QueryConstants.LESS_EQUAL);
				if (crit != null) {
					crit = crit.and(criteria);
				} else {
					crit = criteria;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return crit;
	}

	/**
	 * Range on ADResource.MODIFIED_TIME from explicit dates, then narrowed to objects whose
	 * modified and creation times differ.
	 */
	public Criteria getRecentModifiedCriteria(String startDateStr, String endDateStr) {
		Long startDate = null;
		Long endDate = null;
		Criteria crit = null;

		startDate = Utils.getTime(startDateStr);
		endDate = getDayEndTime(endDateStr);

		if (startDate != null) {
			crit = new Criteria(Column.getColumn("ADResource", "MODIFIED_TIME"), startDate, QueryConstants.GREATER_EQUAL);
		}
		if (endDate != null) {
			Criteria criteria = new Criteria(Column.getColumn("ADResource", "MODIFIED_TIME"), endDate,
					QueryConstants.LESS_EQUAL);
			if (crit != null) {
				crit = crit.and(criteria);
			} else {
				crit = criteria;
			}
		}

		// skip objects that were never modified after creation
		Criteria crit1 = new Criteria(Column.getColumn("ADResource", "CREATION_TIME"),
				Column.getColumn("ADResource", "MODIFIED_TIME"), QueryConstants.NOT_EQUAL);
		crit = crit.and(crit1);

		return crit;
	}

	/**
	 * Unlike the two-date form, the CREATION_TIME ≠ MODIFIED_TIME test is added only when both
	 * bounds exist; with just an end bound the plain range is returned.
	 */
	public Criteria getRecentModifiedCriteria(String period) {
		Long startDate = null;
		Long endDate = null;
		Criteria crit = null;
		try {
			Hashtable periodValuesHash = DateTime.determine_From_To_Times(period);
			if (periodValuesHash != null) {
				startDate = (Long) periodValuesHash.get("date1");
				long enddateVal = ((Long) periodValuesHash.get("date2")).longValue() - (1000);
				endDate = Long.valueOf(enddateVal);
			}
			if (startDate != null) {
				crit = new Criteria(Column.getColumn("ADResource", "MODIFIED_TIME"), startDate,
						QueryConstants.GREATER_EQUAL);
			}
			if (endDate != null) {
				Criteria criteria = new Criteria(Column.getColumn("ADResource", "MODIFIED_TIME"), endDate,
						QueryConstants.LESS_EQUAL);
				if (crit != null) {
					crit = crit.and(criteria);

					Criteria crit1 = new Criteria(Column.getColumn("ADResource", "CREATION_TIME"),
							Column.getColumn("ADResource", "MODIFIED_TIME"), QueryConstants.NOT_EQUAL);
					crit = crit.and(crit1);
				} else {
					crit = criteria;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return crit;
	}

	/**
	 * Exact string match on SERVICE_PACK; the value is compared as given.
	 */
	public Criteria getServicePackCriteria(String servicePack) {
		Column col = Column.getColumn("ADComputer", "SERVICE_PACK");
		Criteria crit = new Criteria(col, servicePack, QueryConstants.EQUAL);
		return crit;
	}

	/**
	 * Named-period range on ADComputer.LAST_LOGON, with the same one-second end adjustment as the
	 * user logon version.
	 */
	public Criteria getComputerLastLogonCriteria(String noOfDays) {
		Long startDate = null;
		Long endDate = null;
		Criteria crit = null;
		try {
			Hashtable periodValuesHash = DateTime.determine_From_To_Times(noOfDays);
			if (periodValuesHash != null) {
				startDate = (Long) periodValuesHash.get("date1");
				long enddateVal = ((Long) periodValuesHash.get("date2")).longValue() - (1000);
				endDate = Long.valueOf(enddateVal);
			}
			if (startDate != null) {
				crit = new Criteria(Column.getColumn("ADComputer", "LAST_LOGON"), startDate, QueryConstants.GREATER_EQUAL);
			}
			if (endDate != null) {
				Criteria criteria = new Criteria(Column.getColumn("ADComputer", "LAST_LOGON"), endDate,
						QueryConstants.LESS_EQUAL);
				if (crit != null) {
					crit = crit.and(criteria);
				} else {
					crit = criteria;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return crit;
	}

	/**
	 * Explicit-date range on ADComputer.LAST_LOGON; either bound may be absent, and a null result
	 * means neither date parsed.
	 */
	public Criteria getComputerLastLogonCriteria(String startDateStr, String endDateStr) {
		Long startDate = null;
		Long endDate = null;
		Criteria crit = null;

		startDate = Utils.getTime(startDateStr);
		endDate = getDayEndTime(endDateStr);

		if (startDate != null) {
			crit = new Criteria(Column.getColumn("ADComputer", "LAST_LOGON"), startDate, QueryConstants.GREATER_EQUAL);
		}
		if (endDate != null) {
			Criteria criteria = new Criteria(Column.getColumn("ADComputer", "LAST_LOGON"), endDate,
					QueryConstants.LESS_EQUAL);
			if (crit != null) {
				crit = crit.and(criteria);
			} else {
				crit = criteria;
			}
		}

		return crit;
	}

	/**
	 * Computer counterpart of getUnusedUserCriteria: LAST_LOGON exactly 0.
	 */
	public Criteria getUnusedComputerCriteria() {
		Column col = Column.getColumn("ADComputer", "LAST_LOGON");
		Criteria crit = new Criteria(col, new Long(0), QueryConstants.EQUAL);
		return crit;
	}

	public Criteria getDisabledComputerCriteria() {
		Column col = Column.getColumn("ADComputer", "IS_DISABLED");
		Criteria crit = new Criteria(col, Boolean.valueOf(true), QueryConstants.EQUAL);
		return crit;
	}

	/**
	 * Role is compared by exact equality, so the caller must pass the stored text.
	 */
	public Criteria getMemberServerCriteria(String role) {
		Column col = Column.getColumn("ADComputer", "ROLE");
		Criteria crit = new Criteria(col, role, QueryConstants.EQUAL);
		return crit;
	}

	public Criteria getOSTypeCriteria(String osName) {
		Column col = Column.getColumn("ADComputer", "OS_NAME");
		Criteria crit = null;
		// Only the exact string "UnKnown" takes the placeholder branch, which matches OS_NAME
		// values "-" or "--"; any other name is wrapped in "*" on each side for a LIKE match.
		if (!osName.equals("UnKnown")) {
			crit = new Criteria(col, "*" + osName + "*", QueryConstants.LIKE, false);
		} else {
			crit = new Criteria(col, "-", QueryConstants.LIKE, false);
			Criteria crit1 = new Criteria(col, "--", QueryConstants.LIKE, false);
			crit = crit.or(crit1);
		}

		return crit;
	}

	/**
	 * Returns the distinct non-null values of one ADComputer column, in the order the result set
	 * yields them.
	 */
	public List getDistinctList(String colName) throws SyMException {
		String baseTblName = "ADComputer";

		Table baseTable = Table.getTable(baseTblName);
		SelectQuery query = new SelectQueryImpl(baseTable);
		Column selCol = new Column(baseTblName, colName);
		// distinct() removes duplicates in the database, so the returned list holds each value
		// once.
		selCol = selCol.distinct();
		query.addSelectColumn(selCol);

		DataSet ds;
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;

		List osList = new ArrayList();

		try {

			conn = relapi.getConnection();
			ds = relapi.executeQuery(query, conn);

			while (ds.next()) {
				Object value = ds.getValue(1);
				if (value != null) {
					String val = (String) value;
					// "-" and "--" are placeholders for unknown values
					if (!val.equals("--") && !val.equals("-")) {
						// Only rows that are non-null and not a placeholder reach the list, so an
						// empty table or an all-placeholder column gives an empty list.
						osList.add(val);
					}
				}
			}

			ds.close();

		} catch (QueryConstructionException ex) {
			logger.log(Level.SEVERE, "Caught exception while retrieving target resources count for status: ", ex);
			// Query-building and SQL failures are logged and rethrown as SyMException with code
			// 1001.
			throw new SyMException(1001, "Exception occured while getting SOM Status count", ex);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, "Caught exception while retrieving target resources count for status : ", ex);
			throw new SyMException(1001, "Exception occured while getting SOM Status count", ex);
		} finally {
			// The connection is closed on every path; a failure while closing is also rethrown as
			// SyMException.
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException ex) {
				throw new SyMException(1001, "Exception occured while getting SOM Status count",
						ex);
			}
		}

		return osList;
	}

	/**
	 * Matches ADGroup rows whose GROUP_TYPE is "Distribution"; getSecurityGroupCriteria uses
	 * "Security" on the same column.
	 */
	public Criteria getDistriGroupCriteria() {
		Column type = Column.getColumn("ADGroup", "GROUP_TYPE");
		Criteria crit = new Criteria(type, "Distribution", QueryConstants.EQUAL);
		return crit;
	}

	public Criteria getSecurityGroupCriteria() {
		Column type = Column.getColumn("ADGroup", "GROUP_TYPE");
		Criteria crit = new Criteria(type, "Security", QueryConstants.EQUAL);
		return crit;
	}

	/**
	 * Combines RESOURCE_TYPE 7 with a null ADGroupMemberRel.GROUP_RESOURCE_ID, so only rows with
	 * no member-relation value match.
	 */
	public Criteria getEmptyMemberGroupCriteria() {
		Column type = Column.getColumn("Resource", "RESOURCE_TYPE");
		Column memrel = Column.getColumn("ADGroupMemberRel", "GROUP_RESOURCE_ID");
		Criteria crit1 = new Criteria(type, Integer.valueOf(7), QueryConstants.EQUAL);
		Criteria crit2 = new Criteria(memrel, null, QueryConstants.EQUAL);
		crit1 = crit1.and(crit2);
		return crit1;
	}

	/**
	 * ouName is one GUID or a comma-separated list; the matching Resource rows supply the
	 * RESOURCE_IDs used as parent ids in ADContainerRel.
	 */
	public Criteria getByOUGroupCriteria(String ouName) {
		Criteria crit = null;
		ArrayList resourceIDList = new ArrayList();
		try{
		String[] ouNames;
		if(ouName.contains(",")){
			// Split pieces are not trimmed, so "a, b" looks up "a" and " b" as given.
			ouNames = ouName.split(",");
		}else{
			ouNames = new String[1];
			ouNames[0] = ouName;
		}
		
		SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
		query.addSelectColumn(Column.getColumn(null, "*"));
		
		// The inner join keeps only Resource rows that also have an ADResource row, which holds
		// the GUID column.
		query.addJoin(new Join("Resource","ADResource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
		
		Criteria criteria = new Criteria(Column.getColumn("ADResource", "GUID"), ouNames, QueryConstants.IN);
		query.setCriteria(criteria);
		DataObject dataObject = SyMUtil.getPersistence().get(query);
		
		// When no GUID matches, crit stays null and the caller gets no criterion.
		if(!dataObject.isEmpty()){
			
			Iterator resourceRow = dataObject.getRows("Resource");
			while(resourceRow.hasNext()){
				Row resRow = (Row) resourceRow.next();
				Long resourceID = (Long) resRow.get("RESOURCE_ID");
				resourceIDList.add(resourceID);
			}
			
			// Every matched RESOURCE_ID goes into one IN list on
			// ADContainerRel.PARENT_RESOURCE_ID.
			crit = new Criteria(Column.getColumn("ADContainerRel", "PARENT_RESOURCE_ID"), resourceIDList.toArray(),
					QueryConstants.IN);
		}
		
		}catch (DataAccessException ex) {
			logger.log(Level.SEVERE, "Caught exception while getting objects under the "+ouName+" ou ", ex);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Caught exception while getting objects under the "+ouName+" ou ", ex);
		}

		return crit;
	}

	/**
	 * By default matches counts greater than maxMemberCount; a memberRel of "0" switches to
	 * equality, e.g. max 5 gives "= 5" while max 0 gives a test for null.
	 */
	public Criteria getMaxMemGroupCriteria(int maxMemberCount, String memberRel, Column maxCountCol) {
		Criteria crit = new Criteria(maxCountCol, Integer.valueOf(maxMemberCount), QueryConstants.GREATER_THAN);
		if (memberRel != null && !memberRel.equals("")) {
			if (memberRel.equals("0")) {
				if (maxMemberCount == 0) {
					crit = new Criteria(maxCountCol, null, QueryConstants.EQUAL);
				} else {
					crit = new Criteria(maxCountCol, Integer.valueOf(maxMemberCount), QueryConstants.EQUAL);
				}
			}
		}
		return crit;
	}

	/**
	 * gpoState is compared as given against GPO_STATUS.
	 */
	public Criteria getGPOLinkedTypeCriteria(int gpoState) {
		Column type = Column.getColumn("GroupPolicyObject", "GPO_STATUS");
		Criteria crit = new Criteria(type,Integer.valueOf(gpoState), QueryConstants.EQUAL);
		return crit;
	}
	
	/**
	 * Matches rows whose CONTAINER_RESOURCE_ID is null, meaning no container link value.
	 */
	public Criteria getUnusedGPOCriteria() {
		Column col = Column.getColumn("ADContainerGPOLink", "CONTAINER_RESOURCE_ID");
		Criteria crit = new Criteria(col, null, QueryConstants.EQUAL);
		return crit;
	}
	
	/**
	 * limit is "this_week" (taken as 7) or an integer string; Integer.valueOf throws
	 * NumberFormatException otherwise. USER_VERSION must be at least that value.
	 */
	public Criteria getMostModifiedUserSettingsGPOCriteria(String limit) {
		Column col = Column.getColumn("GroupPolicyObject", "USER_VERSION");
		
		if (limit.equals("this_week")) {
			limit = "7";
		}
		Criteria crit = new Criteria(col, Integer.valueOf(limit), QueryConstants.GREATER_EQUAL);
		
		Column col2 = Column.getColumn("GroupPolicyObject", "GPO_STATUS");
		
		Criteria crit2 = new Criteria(col2, Integer.valueOf(0), QueryConstants.EQUAL);
		Criteria crit3 = new Criteria(col2, Integer.valueOf(1), QueryConstants.EQUAL);
		// GPO_STATUS must be 0 or 1 here; the computer-settings variant below accepts 0 or 2
		// instead.
		crit2 = crit2.or(crit3);
		
		crit = crit.and(crit2);
		
		
		return crit;
	}
	
	/**
	 * Same shape as the user-settings method but on COMPUTER_VERSION, with GPO_STATUS 0 or 2.
	 */
	public Criteria getMostModifiedComputerSettingsGPOCriteria(String limit) {
		Column col = Column.getColumn("GroupPolicyObject", "COMPUTER_VERSION");
		if (limit.equals("this_week")) {
			limit = "7";
		}
		Criteria crit = new Criteria(col, Integer.valueOf(limit), QueryConstants.GREATER_EQUAL);
		
		Column col2 = Column.getColumn("GroupPolicyObject", "GPO_STATUS");
		
		Criteria crit2 = new Criteria(col2, Integer.valueOf(0), QueryConstants.EQUAL);
		Criteria crit3 = new Criteria(col2, Integer.valueOf(2), QueryConstants.EQUAL);
		crit2 = crit2.or(crit3);
		
		crit = crit.and(crit2);
		
		return crit;
	}
	
	/**
	 * Matches GPO links whose NO_OVERRIDE flag is true.
	 */
	public Criteria getEnforcedGPOCriteria() {
		Column col = Column.getColumn("ADContainerGPOLink", "NO_OVERRIDE");
		Criteria crit = new Criteria(col,Boolean.valueOf(true), QueryConstants.EQUAL);
		return crit;
	}
	
	/**
	 * Reads MAX_PWD_AGE in days for the domain whose DOMAIN_NETBIOS_NAME equals domainName; a null
	 * or empty name skips the query.
	 */
	public Long getMaxPwdAge(String domainName){
		// default maximum password age in days
		long maxPwdAge = 42L;
		try {
		if(domainName != null && !domainName.equals("")){
			String baseTableName = "Resource";
			Table baseTable = Table.getTable(baseTableName);
			SelectQuery query = new SelectQueryImpl(baseTable);
			// Resource joins ADDomain, which joins ADDomainPWDInfo, all on RESOURCE_ID, so only
			// domains with password info are found.
			query.addJoin(new Join(baseTableName, "ADDomain",
					new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
					Join.INNER_JOIN));
			query.addJoin(new Join("ADDomain", "ADDomainPWDInfo",
					new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
					Join.INNER_JOIN));
			query.addSelectColumn(Column.getColumn(null, "*"));
			
			Column col = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
			Criteria criteria = new Criteria(col, domainName, QueryConstants.EQUAL);
			query.setCriteria(criteria);
			
			DataObject domainPWDInfoDO = SyMUtil.getPersistence().get(query);
			// Takes the first row's value; if this read or cast fails, the exception is caught and
			// the 42-day default is kept.
			maxPwdAge = (Long) domainPWDInfoDO.getFirstValue("ADDomainPWDInfo",
					"MAX_PWD_AGE");
		}
		} catch (DataAccessException ex) {
			logger.log(Level.SEVERE, "Caught exception while getting maximum password age ", ex);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Caught exception while getting maximum password age ", ex);
		}
		// Callers always get a value here; failures only show up in the log.
		return maxPwdAge;
	}
	/**
	 * Maps a report view id to the page id it belongs to.
	 */
	public int getPageIdForViewId(String reportId) {
		// reportId must be a decimal number; otherwise Long.parseLong throws
		// NumberFormatException.
		Long reportID = Long.parseLong(reportId);
		
		// Branches are tested in order, so an id that fits several ranges takes the first: 73 lies
		// in 4–803 but is caught by the earlier test and maps to 1600, not 1601.
		if (reportID == 10001L) {
			return 1206;
		} else if (((reportID >= 1100L && reportID <= 6104L)
				|| (reportID >= 40101L && reportID <= 40404L))
				|| (reportID == 73L || reportID == 74L)) {
			return 1600;
		} else if (reportID >= 4L
				&& reportID <= 803L) {
			return 1601;
		} else if (reportID >= 17251L && reportID <= 17259L
				|| reportID == 17261L
				|| reportID == 17262L) {
			return 1205;
		} else if (reportID >= 15009L
				&& reportID <= 15012L) {
			return 1203;
		} else {
			// Any id outside the listed ranges falls back to 1600.
			return 1600;
		}
	}
	
	
}
