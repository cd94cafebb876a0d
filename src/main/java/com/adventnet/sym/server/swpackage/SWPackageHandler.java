package com.adventnet.sym.server.swpackage;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles software packages: reading package properties, building package queries,
 * maintaining package versions, generating package metadata XML and recording deleted packages.
 */
public class SWPackageHandler implements SDConstants
{
	private String className = SWPackageHandler.class.getCanonicalName();
    private static Logger out = Logger.getLogger("SWDeploymentLogger");
    private static Logger swdistributelog = Logger.getLogger("SWDistributionLogger");
    public static final int MAC = 2;
	public static final int LINUX = 3;
	public static final int MAC_PACKAGE = 3;
	public static final int UBUNTU_PACKAGE = 4;
    public static final int DEBIAN_PACKAGE = 8;

    public static SWPackageHandler handler = null;

    public static synchronized SWPackageHandler getInstance() {

        if (handler == null) {
            handler = new SWPackageHandler();
        }
        return handler;
    }
    
    public Properties getPackageProperty(Long packageId)
    {
		Properties packProperty = null;
		try {
			Criteria criteria = new Criteria(new Column("SWPackage", "PACKAGE_ID"), packageId,  QueryConstants.EQUAL);
			DataObject packageDO = createSWDataObject(criteria);
			// An empty result, meaning no package or no SWPackagePath row because of the inner
			// join, returns null rather than an empty Properties object.
			if(!packageDO.isEmpty())
			{
				packProperty = new Properties();
				Row packRow = packageDO.getRow("SWPackage");
				packProperty.put("PACKAGE_TYPE",packRow.get("PACKAGE_TYPE"));
				packProperty.put("PACKAGE_NAME",packRow.get("PACKAGE_NAME"));
				packProperty.put("OS_PLATFORM",packRow.get("OS_PLATFORM"));
				packProperty.put("ARCHITECTURE",packRow.get("ARCHITECTURE"));
				packProperty.put("TIMEOUTVALUE",packRow.get("TIMEOUTVALUE"));
				packProperty.put("ROOT_PATH",packRow.get("ROOT_PATH"));
				packProperty.put("PACKAGE_PATH",packRow.get("PACKAGE_PATH"));
				packProperty.put("PACKAGE_DESC",packRow.get("PACKAGE_DESC"));
				packProperty.put("PACKAGE_LANGUAGE",packRow.get("PACKAGE_LANGUAGE"));
				packProperty.put("PACKAGE_VERSION",packRow.get("PACKAGE_VERSION"));				
				packProperty.put("HTTP_URL_OPTION",packRow.get("HTTP_URL_OPTION"));				
				packProperty.put("PACKAGE_MANUFACTURER",packRow.get("PACKAGE_MANUFACTURER"));				
				packProperty.put("IS_FOR_ALL_CUSTOMERS",packRow.get("IS_FOR_ALL_CUSTOMERS"));				
				
				// The install, uninstall, settings, transforms and license tables are left-joined,
				// so a package without one of these rows can stop the method at this point or a
				// later one. The exception is then logged and null is returned.
				Row instRow = packageDO.getRow("SWPackageInstall");
				packProperty.put("INSTALL_CMD_PARAMS",instRow.get("INSTALL_CMD_PARAMS"));
				
				Row uninstRow = packageDO.getRow("SWPackageUninstall");
				packProperty.put("UNINSTALL_CMD",uninstRow.get("UNINSTALL_CMD"));
				
				Row settingsRow = packageDO.getRow("SWPackageSettings");
				packProperty.put("INSTALL_MUL_EXIT_CODES",settingsRow.get("INSTALL_MUL_EXIT_CODES"));
				packProperty.put("DISABLE_ADDREMOVE_UNINST",settingsRow.get("DISABLE_ADDREMOVE_UNINST"));
				packProperty.put("ENABLE_LOGGING",settingsRow.get("ENABLE_LOGGING"));
					Iterator iterator1 = packageDO.getRows("SWPackageSourceURL");
					ArrayList sourceUrlList = new ArrayList();
					int pack_install_type = 1;
                    while (iterator1.hasNext()) {
                        Row sourceUrlRow = (Row) iterator1.next();
						sourceUrlList.add(sourceUrlRow.get("URL"));
						// Every source URL row is added to the list, but only the last row's
						// install type is kept, so rows with mixed types report whichever the
						// iteration yields last. With no URL rows the type stays 1.
						pack_install_type = (int)((Integer)sourceUrlRow.get("PACKAGE_INSTALL_TYPE"));
                    }
                     packProperty.put("URL",sourceUrlList);		
					packProperty.put("PACKAGE_INSTALL_TYPE",pack_install_type);		
					
					Row mstRow = packageDO.getRow("SWPackageTransforms");
					packProperty.put("TRANSFORMS_FILE",mstRow.get("TRANSFORMS_FILE"));				
					
					Iterator it1 = packageDO.getRows("SWUninstallFiles");
					ArrayList unInstallFilePath = new ArrayList();
                    while (it1.hasNext()) {
                        Row row = (Row) it1.next();
						unInstallFilePath.add(row.get("UNINSTALL_FILE_PATH"));
                    }
					packProperty.put("UNINSTALL_FILE_PATH",unInstallFilePath);

					Row licRow = packageDO.getRow("SWPkgLicenseDetails");
					packProperty.put("PACKAGE_LICENSE_TYPE",licRow.get("PACKAGE_LICENSE_TYPE"));
				}
        }catch (Exception ex) {
            // Any failure is only logged and null is returned, so callers cannot tell a failure
            // from a missing package.
            out.log(Level.WARNING, "Exception caused getPackageProperty....", ex);
		}
		return packProperty;
	}
	
	public List getPackagePropertyList(ArrayList packageIdList)
    {
		ArrayList packPropertyList = new ArrayList();
		try {
            Iterator iter = packageIdList.iterator();
			while(iter.hasNext()){
				// Each element must be a Long, and anything else throws ClassCastException. That
				// exception is caught below, so the ids already processed are returned.
				Long packId = (Long)iter.next();
				Properties packageProperty = getPackageProperty(packId);
				// Ids that yield no properties are skipped, so the returned list can be shorter
				// than the input list and positions do not line up.
				if(packageProperty != null )
					packPropertyList.add(packageProperty);
           	}
        }catch (Exception ex) {
            out.log(Level.WARNING, "Exception caused getPackagePropertyList....", ex);
        }
		return packPropertyList;
	}
    
    public SelectQuery getStatusDetailsForSWTarget(Long resourceID, Long collectionID, int status, String search) {
        String tableName = "CfgDataToCollection";
        SelectQuery query = new SelectQueryImpl(new Table(tableName));
        query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CfgDataToCollection", "CollnToResources", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ConfigData", "SWPackageConfig", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("SWPackageConfig", "SWPackage", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN));
        Criteria tempCrt1 = new Criteria(new Column("CollnToResources", "RESOURCE_ID"), new Column("UpdatedConfigHistory", "RESOURCE_ID"), QueryConstants.EQUAL);
        Criteria tempCrt2 = new Criteria(new Column("ConfigData", "CONFIG_DATA_ID"), new Column("UpdatedConfigHistory", "CONFIG_DATA_ID"), QueryConstants.EQUAL);
        // The history join matches on both config data and resource, so a target only picks up
        // history rows for its own resource. Left joins keep targets that have no history.
        query.addJoin(new Join("ConfigData", "UpdatedConfigHistory", tempCrt2.and(tempCrt1), Join.LEFT_JOIN));
        query.addJoin(new Join("UpdatedConfigHistory", "AppliedConfigHistory", new String[]{"HISTORY_ID"}, new String[]{"HISTORY_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("AppliedConfigHistory", "ConfigStatusDefn", new String[]{"STATUS"}, new String[]{"STATUS_ID"}, Join.LEFT_JOIN));
        Criteria criteria = new Criteria(new Column("CfgDataToCollection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
        Criteria crit = new Criteria(new Column("CollnToResources", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
        // A status of 0 means no status filter is applied.
        if (status != 0) {
            Criteria crt = new Criteria(new Column("AppliedConfigHistory", "STATUS"), status, QueryConstants.EQUAL);
            // status 12 also matches targets that have no applied history yet
            if (status == 12) {
                // The left joins leave STATUS null for targets that have no applied history, and
                // this clause folds them into status 12.
                crt = crt.or(new Criteria(new Column("AppliedConfigHistory", "STATUS"), null, QueryConstants.EQUAL));
            }
            crit = crit.and(crt);
        }        
        criteria = criteria.and(crit);
        query.addSelectColumn(new Column("SWPackageConfig", "PACKAGE_ID"));
        query.addSelectColumn(new Column("SWPackage", "PACKAGE_NAME"));
        query.addSelectColumn(new Column("ConfigStatusDefn", "IMAGE_NAME"));
        query.addSelectColumn(new Column("ConfigStatusDefn", "LABEL"));
        query.addSelectColumn(new Column("AppliedConfigHistory", "REMARKS"));
        query.addSelectColumn(new Column("AppliedConfigHistory", "APPLIED_TIME"));
        query.setCriteria(criteria);
        query.addSortColumn(new SortColumn(new Column("SWPackage", "PACKAGE_NAME"), true));
        return query;
    }
    
    /**
     * Returns one DataObject holding the package rows and all related rows for the criteria. The
     * inner join on SWPackagePath drops packages that have no path row, while the other tables are
     * optional.
     */
    public DataObject createSWDataObject(Criteria swPakCriteria) throws DataAccessException
    {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("SWPackage"));
        Column c1 = new Column("SWPackage", "*");
        Column c2 = new Column("SWPackageInstall", "*");
        Column c3 = new Column("SWPackageUninstall", "*");
        Column c4 = new Column("SWPackageTransforms", "*");
        Column c5 = new Column("SWPackagePath", "*");
        Column c6 = new Column("SWPackageSettings", "*");
        Column c7 = new Column("SWPackageSourceURL", "*");
		Column c8 = new Column("SWUninstallFiles", "*");
        Column c9 = new Column("SWPkgLicenseDetails", "*");

        ArrayList colList = new ArrayList();
        colList.add(c1);
        colList.add(c2);
        colList.add(c3);
        colList.add(c4);
        colList.add(c5);
        colList.add(c6);
        colList.add(c7);
		colList.add(c8);
        colList.add(c9);
        
		selectQuery.addSelectColumns(colList);
		
        Join packagePathJoin = new Join("SWPackage", "SWPackagePath", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN);
        Join packageInstallJoin = new Join("SWPackage", "SWPackageInstall", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.LEFT_JOIN);
        Join packageUninstallJoin = new Join("SWPackage", "SWPackageUninstall", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.LEFT_JOIN);
        Join packageTransformsJoin = new Join("SWPackage", "SWPackageTransforms", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.LEFT_JOIN);
        Join packageSettingsJoin = new Join("SWPackage", "SWPackageSettings", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.LEFT_JOIN);
        Join packageSourceJoin = new Join("SWPackage", "SWPackageSourceURL", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.LEFT_JOIN);
		Join packageUninstallFilesJoin = new Join("SWPackage", "SWUninstallFiles", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.LEFT_JOIN);
        Join packageLicenseJoin = new Join("SWPackage", "SWPkgLicenseDetails", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.LEFT_JOIN);
        
        selectQuery.addJoin(packagePathJoin);
        selectQuery.addJoin(packageInstallJoin);
        selectQuery.addJoin(packageUninstallJoin);
        selectQuery.addJoin(packageTransformsJoin);
        selectQuery.addJoin(packageSettingsJoin);
        selectQuery.addJoin(packageSourceJoin);
        selectQuery.addJoin(packageUninstallFilesJoin);
        selectQuery.addJoin(packageLicenseJoin);
		
        
        selectQuery.setCriteria(swPakCriteria);
        
        // Source URLs and uninstall files can have several rows per package, so the joined result
        // may contain several rows for those tables.
        DataObject dataObject = SyMUtil.getPersistence().get(selectQuery); 
        
        return dataObject;        
    }
    

	/**
	 * Stamps the package version as the current epoch time in seconds, so each call moves the
	 * version forward. For example, 1700000000123 ms becomes 1700000000. The method is
	 * synchronized so concurrent calls in this process don't both take the add branch for the same
	 * package.
	 */
	public synchronized DataObject addOrUpdateSWPackageVersion( Long packageID ) throws SyMException {
		DataObject resultDO = null;
		try {
			resultDO = getSWPackageVersion(packageID);
			if (resultDO.isEmpty()) {
				Row metaDataRow = new Row("SWPackageVersion");
				metaDataRow.set("PACKAGE_ID", packageID);
				// The cast to int keeps the seconds value only while it fits within
				// Integer.MAX_VALUE.
				metaDataRow.set("PACKAGE_VERSION",(int) ((System.currentTimeMillis() / 1000)));
				resultDO.addRow(metaDataRow);
				SyMUtil.getPersistence().add(resultDO);
			} else {
				Row metaDataRow = resultDO.getRow("SWPackageVersion");
				metaDataRow.set("PACKAGE_ID", packageID);
				metaDataRow.set("PACKAGE_VERSION",(int) ((System.currentTimeMillis() / 1000)));
				resultDO.updateRow(metaDataRow);
				SyMUtil.getPersistence().update(resultDO);	
			}
		} catch (Exception ex) {
			out.log(Level.SEVERE, "Caught exception while add/updating repository meta data for given repository name : " + packageID ,ex);
		}

		return resultDO;
	}

	/**
	 * This method is used to delete the package version entry of the given package
	 * @param packageID Package whose version entry has to be deleted
	 * @throws SyMException
	 */
	public synchronized void deleteSWPackageVersion( Long packageID ) throws SyMException {
		try {
			// The final false argument makes the comparison case-insensitive.
			Criteria criteria = new Criteria(Column.getColumn("SWPackageVersion", "PACKAGE_ID"), packageID, QueryConstants.EQUAL,false);

			// Removes every version row for the package, and deleting a package that has no row is
			// not treated as an error.
			SyMUtil.getPersistence().delete(criteria);	
		} catch (Exception ex) {
			// The message wording is shared with the add/update path, but this log entry comes
			// from the delete.
			out.log(Level.SEVERE, "Caught exception while add/updating repository meta data for given repository name : " + packageID ,ex);
		} 
	}		

	
	/**
	 * This method is used to get the package version data for the given package.
	 * @param packageID Package whose version data is required
	 * @return DataObject The package version details
	 * @throws SyMException if any problem occurs during the retrieval
	 */
	private DataObject getSWPackageVersion( Long packageID ) throws SyMException {
		DataObject MasterMetaDataDO = null;
		try {
			Criteria criteria = new Criteria(Column.getColumn("SWPackageVersion", "PACKAGE_ID"), packageID, QueryConstants.EQUAL,false);

			MasterMetaDataDO = SyMUtil.getPersistence().get("SWPackageVersion", criteria);
		} catch (Exception ex) {
			out.log(Level.SEVERE, "Caught exception while retrieving master meta data for given repository name : " + packageID ,ex);
			SyMException swPackageVersionEx = new SyMException(1001, ex.getMessage(), ex.fillInStackTrace());
			throw swPackageVersionEx;

		}
		return MasterMetaDataDO;
	}

	private DataObject getSWPackageToPatchRel( Long packageID ) throws SyMException, DataAccessException {
		// This empty data object is replaced by the fetched one when the query succeeds, and a
		// failure throws instead of returning it.
		DataObject swPackagePatchRel = SyMUtil.getPersistence().constructDataObject();
		try {
			Criteria criteria = new Criteria(Column.getColumn("SWPackageToPatchRel", "PACKAGE_ID"), packageID, QueryConstants.EQUAL,false);

			swPackagePatchRel = SyMUtil.getPersistence().get("SWPackageToPatchRel", criteria);
		} catch (Exception ex) {
			out.log(Level.SEVERE, "Caught exception while retrieving getSWPackageToPatchRel : " + packageID,ex);
			SyMException swPackageVersionEx = new SyMException(1001, ex.getMessage(), ex.fillInStackTrace());
			throw swPackageVersionEx;
		}
		return swPackagePatchRel;
	}
	
	
	/**
	 * This method is used to generate the package meta data XML for the given customer id
	 * @param customerID Customer id for which meta data has to be generated
	 * @throws SyMException
	 */
	public synchronized void generateSWPackageData(Long customerID) throws SyMException {
		try {
			String clientdatadir = ""; 
			if(customerID != null && customerID.longValue() == -1L) {
				clientdatadir = DCMetaDataUtil.getInstance().getClientDataDir();
			}else{
				clientdatadir = DCMetaDataUtil.getInstance().getClientDataDir(customerID);
			}
			String metaDataXMLFile = clientdatadir+File.separator+"swpackage" +File.separator +"swpackage.xml";
			String baseTblName = "SWPackage";
			SelectQuery query = new SelectQueryImpl(new Table(baseTblName));
			// The inner joins mean only packages that have both a version row and a path row
			// appear in the XML.
			query.addJoin(new Join(baseTblName, "SWPackageVersion", new String[] {"PACKAGE_ID"}, new String[] {"PACKAGE_ID"}, Join.INNER_JOIN));
			query.addJoin(new Join(baseTblName, "SWPackagePath", new String[] {"PACKAGE_ID"}, new String[] {"PACKAGE_ID"}, Join.INNER_JOIN));
			query.addSelectColumn(Column.getColumn("SWPackage" , "*"));
			query.addSelectColumn(Column.getColumn("SWPackageVersion" , "*"));
			query.addSelectColumn(Column.getColumn("SWPackagePath" , "*"));
			
			
			if(customerID != null) {
				// The left join lets the -1 case filter on the package flag even when no customer
				// relation row exists.
				query.addJoin(new Join(baseTblName, "SWPkgToCustomerRel", new String[] {"PACKAGE_ID"}, new String[] {"PACKAGE_ID"}, Join.LEFT_JOIN));
				Criteria customerCriteria = null;
				if(customerID.longValue() == -1L) {
					customerCriteria = new Criteria(Column.getColumn("SWPackage" , "IS_FOR_ALL_CUSTOMERS"),true,QueryConstants.EQUAL);
				} else {
					customerCriteria = new Criteria(Column.getColumn("SWPkgToCustomerRel" , "CUSTOMER_ID"),customerID,QueryConstants.EQUAL);
				}
				query.setCriteria(customerCriteria);
			}
				
			DataObject resultDO = SyMUtil.getPersistence().get(query);
			
			DCMetaDataUtil.getInstance().generateXML(resultDO, metaDataXMLFile);	
			
		} catch (Exception ex) {
			out.log(Level.WARNING, "Caught exception while generating master meta data for customerID : " + customerID, ex);
			SyMException repEx = new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
			throw repEx;
		}
	}	
	
		/**
	 * This method is used to generate Deleted Packages Data XML for the given customer id
	 * @param customerID Customer id for which meta data has to be generated
	 * @throws SyMException
	 */
	public synchronized void generateDelPkgData(Long customerID) throws SyMException {
		try {
			String clientdatadir = ""; 
			if(customerID != null && customerID.longValue() == -1L) {
				clientdatadir = DCMetaDataUtil.getInstance().getClientDataDir();
			}else{
				clientdatadir = DCMetaDataUtil.getInstance().getClientDataDir(customerID);
			}
			String metaDataXMLFile = clientdatadir+File.separator+"swpackage" +File.separator + "deleted-packages.xml";
			String baseTblName = "DeletedSWPkgDetails";
			SelectQuery query = new SelectQueryImpl(new Table(baseTblName));
			query.addSelectColumn(Column.getColumn(baseTblName , "*"));
			Criteria customerCriteria = null;
			customerCriteria = new Criteria(Column.getColumn(baseTblName , "CUSTOMER_ID"),customerID,QueryConstants.EQUAL);
			query.setCriteria(customerCriteria);
				
			DataObject resultDO = SyMUtil.getPersistence().get(query);		
			DCMetaDataUtil.getInstance().generateXML(resultDO, metaDataXMLFile);	
			
		} catch (Exception ex) {
			out.log(Level.WARNING, "Caught exception while generating master meta data for customerID : " + customerID, ex);
			SyMException repEx = new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
			throw repEx;
		}
	}	
	
	/**
	 * Records a deletion with a timestamp in epoch seconds. Failures are only logged, so the
	 * caller is not told when the row is missing.
	 */
	public void addDeletedPackagesRow(long packageID, long customerID,String pkgXMLPath) {
		try {
			Row delPkgRow = new Row("DeletedSWPkgDetails");
			delPkgRow.set("PACKAGE_ID", packageID);
			delPkgRow.set("CUSTOMER_ID", customerID);
			delPkgRow.set("DELETED_TIME", System.currentTimeMillis()/1000L);
			delPkgRow.set("PACKAGE_SOURCEFILE", pkgXMLPath);
			
			DataObject dataObj = new WritableDataObject();
			dataObj.addRow(delPkgRow);
			
			SyMUtil.getPersistence().add(dataObj);
			return;
		}catch(Exception ex) {
			out.log(Level.WARNING, "Caught exception while adding data to DeletedSWPkgDetails Pkg-Id: "+packageID+",customerID:"+customerID+",PkgPath:"+pkgXMLPath, ex);
		}
	}
	
}
