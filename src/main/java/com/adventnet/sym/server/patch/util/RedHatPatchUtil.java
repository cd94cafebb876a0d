/*
 * Database helpers for patch and package records and for stored portal credentials, all reached
 * through a lazily created singleton. Two checks report whether a patch or package matches flavor
 * 32. A read and a write handle the CHECKSUM and CHECKSUM_TYPE columns of PackageInfo. The
 * credential lookup returns the newest credentials row, optionally limited to one customer. The
 * read helpers log or print failures and return false, an empty map or null instead of throwing.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RedHatPatchUtil {

	
    private Logger logger = Logger.getLogger("PatchManagementLogger");
    Logger swlogger = Logger.getLogger("SWDeploymentLogger");

    private static RedHatPatchUtil redHatPatchUtil = null;

    public static RedHatPatchUtil getInstance() {
        if (redHatPatchUtil == null) {
            redHatPatchUtil = new RedHatPatchUtil();
        }
        return redHatPatchUtil;
    }

    private RedHatPatchUtil() {
    }
	
	public boolean isRedHatPatchSelected(Long patchID) {
		return isRedHatPatchSelected(new Long[]{patchID});
	}
	
	/**
	 * True when at least one of the given ids is a Linux-platform patch with a PatchToFlavor row
	 * of flavor 32. Although the join is a left join, the criterion on FLAVORID needs a matching
	 * flavor row, so a patch with no flavor rows never counts. Any exception gives false, the same
	 * as no match.
	 */
	public boolean isRedHatPatchSelected(Long[] patchID) {
		try
		{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PMPatchType"));
			Join patchToFlavorJoin = new Join("PMPatchType","PatchToFlavor",new String [] {"PATCHID"},new String [] {"PATCHID"},Join.LEFT_JOIN);
			selectQuery.addJoin(patchToFlavorJoin);
			selectQuery.addSelectColumn(Column.getColumn("PMPatchType", "PATCHID"));
			selectQuery.addSelectColumn(Column.getColumn("PMPatchType", "PLATFORM_ID"));
			selectQuery.addSelectColumn(Column.getColumn("PatchToFlavor", "FLAVORID"));
			Criteria criteria = new Criteria(Column.getColumn("PMPatchType", "PATCHID"), patchID, QueryConstants.IN);
			Criteria criteria1 = new Criteria(Column.getColumn("PMPatchType", "PLATFORM_ID"), PatchConstants.LINUX_PLATFORM, QueryConstants.EQUAL);
			Criteria criteria2 = new Criteria(Column.getColumn("PatchToFlavor", "FLAVORID"), 32, QueryConstants.EQUAL);
			criteria = criteria.and(criteria1).and(criteria2);
			selectQuery.setCriteria(criteria);

			DataObject dobj = ApiFactory.getEPMPersistence().get(selectQuery);
			if(dobj.isEmpty()) {
				return false;
			}
			else {
				return true;
			}
		}
		catch(Exception ex){
			logger.log(Level.WARNING,"Caught exception isRedHatPatchSelected method : ",ex);
			return false;
		}
	}
	
	/**
	 * True only when the package row exists and its FLAVOR_ID is 32; a missing package and a query
	 * failure both give false.
	 */
	public boolean isRedHatDepPatchSelected(Long packageID) {
		try
		{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PackageInfo"));
			selectQuery.addSelectColumn(Column.getColumn("PackageInfo", "PACKAGE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("PackageInfo", "FLAVOR_ID"));
			Criteria criteria = new Criteria(Column.getColumn("PackageInfo", "PACKAGE_ID"), packageID, QueryConstants.EQUAL);
			Criteria criteria1 = new Criteria(Column.getColumn("PackageInfo", "FLAVOR_ID"), 32, QueryConstants.EQUAL);
			criteria = criteria.and(criteria1);
			selectQuery.setCriteria(criteria);

			DataObject dobj = ApiFactory.getEPMPersistence().get(selectQuery);
			if(dobj.isEmpty()) {
				return false;
			}
			else {
				return true;
			}
		}
		catch(Exception ex){
			logger.log(Level.WARNING,"Caught exception isRedHatDepPatchSelected method : ",ex);
			return false;
		}
	}
	
	   /**
	    * Returns CHECKSUM and CHECKSUM_TYPE from the first matching PackageInfo row. The map is
	    * empty when no row matches or the query fails, and a value may be null when its column is
	    * null.
	    */
	   public HashMap<String, String> getchecksumFromPackageInfo(Long packageId) {
			HashMap<String, String> checksum = new HashMap<String, String>();
			try {
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PackageInfo"));
				Column checksumCol = Column.getColumn("PackageInfo", "CHECKSUM");
				selectQuery.addSelectColumn(checksumCol);
				selectQuery.addSelectColumn(Column.getColumn("PackageInfo", "CHECKSUM_TYPE"));
				Criteria crt = new Criteria(Column.getColumn("PackageInfo", "PACKAGE_ID"), packageId, QueryConstants.EQUAL);
				selectQuery.setCriteria(crt);
				DataObject dobj = ApiFactory.getEPMPersistence().get(selectQuery);
				if(!dobj.isEmpty()){
					Row row = dobj.getFirstRow("PackageInfo");
					checksum.put("CHECKSUM", (String) row.get("CHECKSUM"));
					checksum.put("CHECKSUM_TYPE", (String) row.get("CHECKSUM_TYPE"));
				}
			} catch (Exception e) {
				logger.log(Level.WARNING,"Exception in getting check sum from PMPatchLocationExtn : ",e);
			}
			return checksum;
		}
	 	
	   /**
	    * Overwrites both checksum columns of the package row and persists the change. An unknown
	    * package id is skipped without notice, and failures are only printed.
	    */
	   public void updateDependencyPackageChecksum(Long packageId,String checksum,String checksumType){
			DataObject packageInfoDO = null;
			try{
				packageInfoDO = getPackageInfoDO(packageId);
				if(!packageInfoDO.isEmpty()){
					Row packageInfoRow=packageInfoDO.getRow("PackageInfo");
					packageInfoRow.set("CHECKSUM", checksum);
					packageInfoRow.set("CHECKSUM_TYPE", checksumType);
					packageInfoDO.updateRow(packageInfoRow);
					SyMUtil.getPersistence().update(packageInfoDO);
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		private DataObject getPackageInfoDO(Long packageId) throws Exception {
			Criteria crit = new Criteria(Column.getColumn("PackageInfo", "PACKAGE_ID"), packageId, QueryConstants.EQUAL);
			DataObject getPackageInfoDO = SyMUtil.getPersistence().get("PackageInfo",crit);
			return getPackageInfoDO;
		}
		
		
	    /**
	     * Without a customer filter, the newest credentials row across all customers is returned.
	     */
	    public Properties getRedHatCredentials() {
	    	return getRedHatCredentials(null);
	    }
	    
	    /**
	     * Sorts by CRED_ID in descending order and limits the range to the first row, so the
	     * highest-numbered credentials win; for example, rows with CRED_ID 3 and 8 yield row 8.
	     * Returns null when nothing matches or the query fails, so callers must check before
	     * reading.
	     */
	    public Properties getRedHatCredentials(Long customerID) {
			Properties credentials = new Properties();
			try {
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("RedhatCredentials"));
				selectQuery.addSelectColumn(Column.getColumn("RedhatCredentials", "RH_USERNAME"));
				selectQuery.addSelectColumn(Column.getColumn("RedhatCredentials", "CRED_ID"));
				selectQuery.addSelectColumn(Column.getColumn("RedhatCredentials", "RH_PASSWORD"));
				selectQuery.addSelectColumn(Column.getColumn("RedhatCredentials", "CUSTOMER_ID"));
				SortColumn orderByCredId = new SortColumn(Column.getColumn("RedhatCredentials", "CRED_ID"), false);
				selectQuery.addSortColumn(orderByCredId);
				Range range = new Range(0, 1);
				selectQuery.setRange(range);
				if(customerID != null){
					selectQuery.setCriteria(new Criteria(Column.getColumn("RedhatCredentials", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
				}
				
				DataObject dobj = ApiFactory.getEPMPersistence().get(selectQuery);
				if(dobj.isEmpty()) {
					return null;
				}
				else {
					Row row = dobj.getFirstRow("RedhatCredentials");
					String redHatUser = (String) row.get("RH_USERNAME");
					String redHatPass = (String)row.get("RH_PASSWORD");
					credentials.put("redHatUser", redHatUser);
					credentials.put("redHatPass", redHatPass);
					// CUSTOMER_ID is copied without conversion and later cast to Long by the
					// download helper. If any of these three values is null, put throws and the
					// catch returns null.
					credentials.put("customerID", row.get("CUSTOMER_ID"));
				}
		}
		catch(Exception ex){
			logger.log(Level.WARNING,"Caught exception in getRedHatCredentials: ",ex);
			ex.printStackTrace();
			return null;
		}
		return credentials;
	}

}
