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
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.config.ConfigConstants;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import java.io.OutputStream;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.ChecksumUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import java.util.HashMap;
import java.util.Map;
import org.apache.struts.action.ActionMapping;
import org.json.JSONException;
import org.json.JSONObject;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.DBUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.util.Arrays;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.util.Utils;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import com.adventnet.sym.webclient.jreport.ConfigReportUtil;
import org.json.JSONArray;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import java.io.IOException;
import org.apache.commons.io.FilenameUtils;
import org.apache.struts.action.DynaActionForm;

/**
 * Handles software packages: reading package properties, building package queries,
 * maintaining package versions, generating package metadata XML and recording deleted packages.
 *
 * Builds ordered label-to-value maps for a package summary. Keys are localized labels, so their
 * insertion order is the display order. Each builder catches any exception and returns whatever it
 * added before the failure.
 *
 * Handles deleting software packages and answers per-package queries: whether a package came from
 * a patch template, needs run-as credentials, or carries appx files. Most methods log failures and
 * return a default value instead of throwing.
 */
public class SWPackageHandler implements SDConstants
{
	private String className = SWPackageHandler.class.getCanonicalName();
    /**
     * Most storage, XML and deletion paths log here; the summary builders, pre/post helpers and
     * several query builders log to swdistributelog instead.
     */
    private static Logger out = Logger.getLogger("SWDeploymentLogger");
    private static Logger swdistributelog = Logger.getLogger("SWDistributionLogger");
    /**
     * Platform codes (MAC 2, LINUX 3) and package-type codes (3, 4, 8) carry the same values that
     * getPackageInfoMap, populateSWPackageDO and getPackageMode compare as literals, so changing a
     * value here does not change those comparisons.
     */
    public static final int MAC = 2;
	public static final int LINUX = 3;
	public static final int MAC_PACKAGE = 3;
	public static final int UBUNTU_PACKAGE = 4;
    public static final int DEBIAN_PACKAGE = 8;

    /**
     * Shared instance, created lazily by getInstance. deletePackage calls several methods through
     * this field rather than through this, so getInstance must have run before deletePackage is
     * used.
     */
    public static SWPackageHandler handler = null;

    /**
     * Synchronized so that concurrent first calls create only one instance; later calls return the
     * object already stored in handler.
     */
    public static synchronized SWPackageHandler getInstance() {

        if (handler == null) {
            handler = new SWPackageHandler();
        }
        return handler;
    }
    
    /**
     * Loads one package through createSWDataObject and flattens selected columns of its package,
     * install, uninstall, settings, source URL, transforms, uninstall file and license rows into
     * one Properties object, keyed by column name. The summary builders further down read exactly
     * these keys. Returns null when no package matches, which includes a package with no
     * SWPackagePath row, because that join is inner.
     */
    public Properties getPackageProperty(Long packageId)
    {
		Properties packProperty = null;
		try {
			Criteria criteria = new Criteria(new Column("SWPackage", "PACKAGE_ID"), packageId,  QueryConstants.EQUAL);
			DataObject packageDO = createSWDataObject(criteria);
			if(!packageDO.isEmpty())
			{
				// Properties is a Hashtable, so a null column value makes put throw; the catch
				// below then logs it and returns the object filled up to that column.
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
				
				Row instRow = packageDO.getRow("SWPackageInstall");
				packProperty.put("INSTALL_CMD_PARAMS",instRow.get("INSTALL_CMD_PARAMS"));
				
				Row uninstRow = packageDO.getRow("SWPackageUninstall");
				packProperty.put("UNINSTALL_CMD",uninstRow.get("UNINSTALL_CMD"));
				
				Row settingsRow = packageDO.getRow("SWPackageSettings");
				packProperty.put("INSTALL_MUL_EXIT_CODES",settingsRow.get("INSTALL_MUL_EXIT_CODES"));
				packProperty.put("DISABLE_ADDREMOVE_UNINST",settingsRow.get("DISABLE_ADDREMOVE_UNINST"));
				packProperty.put("ENABLE_LOGGING",settingsRow.get("ENABLE_LOGGING"));
					// The source URLs become one list under URL. PACKAGE_INSTALL_TYPE keeps the
					// value of the last row read and stays 1 when the package has no source URL
					// rows at all.
					Iterator iterator1 = packageDO.getRows("SWPackageSourceURL");
					ArrayList sourceUrlList = new ArrayList();
					int pack_install_type = 1;
                    while (iterator1.hasNext()) {
                        Row sourceUrlRow = (Row) iterator1.next();
						sourceUrlList.add(sourceUrlRow.get("URL"));
						pack_install_type = (int)((Integer)sourceUrlRow.get("PACKAGE_INSTALL_TYPE"));
                    }
                     packProperty.put("URL",sourceUrlList);		
					packProperty.put("PACKAGE_INSTALL_TYPE",pack_install_type);		
					
					Row mstRow = packageDO.getRow("SWPackageTransforms");
					packProperty.put("TRANSFORMS_FILE",mstRow.get("TRANSFORMS_FILE"));				
					
					// Uninstall file paths become a list, empty when none were stored; the Mac and
					// Linux summary builders join it with commas for display.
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
            out.log(Level.WARNING, "Exception caused getPackageProperty....", ex);
		}
		return packProperty;
	}
	
	/**
	 * Looks up each ID in input order with getPackageProperty and keeps only non-null results, so
	 * the returned list can be shorter than the input and positions need not line up with the IDs.
	 * Elements must be Long; any other type stops the loop there and the list built so far is
	 * returned.
	 */
	public List getPackagePropertyList(ArrayList packageIdList)
    {
		ArrayList packPropertyList = new ArrayList();
		try {
            Iterator iter = packageIdList.iterator();
			while(iter.hasNext()){
				Long packId = (Long)iter.next();
				Properties packageProperty = getPackageProperty(packId);
				if(packageProperty != null )
					packPropertyList.add(packageProperty);
           	}
        }catch (Exception ex) {
            out.log(Level.WARNING, "Exception caused getPackagePropertyList....", ex);
        }
		return packPropertyList;
	}
    
    /**
     * Builds, without running, a query listing the software packages deployed through one
     * collection to one resource, with each package's status image, label, remarks and applied
     * time. Rows are sorted by package name, ascending.
     */
    public SelectQuery getStatusDetailsForSWTarget(Long resourceID, Long collectionID, int status, String search) {
        String tableName = "CfgDataToCollection";
        SelectQuery query = new SelectQueryImpl(new Table(tableName));
        query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CfgDataToCollection", "CollnToResources", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ConfigData", "SWPackageConfig", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("SWPackageConfig", "SWPackage", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN));
        // The history join matches on both config data and resource, so history rows written for
        // other resources in the same collection do not attach to this target. It is a left join,
        // so a target with no history still appears, with null status columns.
        Criteria tempCrt1 = new Criteria(new Column("CollnToResources", "RESOURCE_ID"), new Column("UpdatedConfigHistory", "RESOURCE_ID"), QueryConstants.EQUAL);
        Criteria tempCrt2 = new Criteria(new Column("ConfigData", "CONFIG_DATA_ID"), new Column("UpdatedConfigHistory", "CONFIG_DATA_ID"), QueryConstants.EQUAL);
        query.addJoin(new Join("ConfigData", "UpdatedConfigHistory", tempCrt2.and(tempCrt1), Join.LEFT_JOIN));
        query.addJoin(new Join("UpdatedConfigHistory", "AppliedConfigHistory", new String[]{"HISTORY_ID"}, new String[]{"HISTORY_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("AppliedConfigHistory", "ConfigStatusDefn", new String[]{"STATUS"}, new String[]{"STATUS_ID"}, Join.LEFT_JOIN));
        Criteria criteria = new Criteria(new Column("CfgDataToCollection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
        Criteria crit = new Criteria(new Column("CollnToResources", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
        // A status of 0 adds no status condition; any other value keeps only rows whose applied
        // history has that status.
        if (status != 0) {
            Criteria crt = new Criteria(new Column("AppliedConfigHistory", "STATUS"), status, QueryConstants.EQUAL);
            // status 12 also matches targets that have no applied history yet
            if (status == 12) {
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
     * Fetches packages matching the criteria together with their install, uninstall, transforms,
     * path, settings, source URL, uninstall file and license rows. All columns are selected, so
     * the returned rows are complete enough for addRootPathToPackage to change and store them.
     * getPackageProperty and addRootPathToPackage both load through here.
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
		
        // SWPackagePath is the only inner join, so a package without a path row is left out of the
        // result entirely; every other table is a left join and may be missing for a package.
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
        
        DataObject dataObject = SyMUtil.getPersistence().get(selectQuery); 
        
        return dataObject;        
    }
    

	/**
	 * Stamps the package's version row with the current time in whole seconds, cast to int,
	 * inserting the row when none exists and updating it otherwise; for example 1234567890123 ms
	 * stores 1234567890. Synchronized on the shared instance so two callers cannot both see no row
	 * and both insert. Failures, including the SyMException from getSWPackageVersion, are logged
	 * and not rethrown; the result is null when the lookup itself failed.
	 */
	public synchronized DataObject addOrUpdateSWPackageVersion( Long packageID ) throws SyMException {
		DataObject resultDO = null;
		try {
			resultDO = getSWPackageVersion(packageID);
			// An empty result means the package has no version row yet; both branches write the
			// same two columns, so only insert versus update differs.
			if (resultDO.isEmpty()) {
				Row metaDataRow = new Row("SWPackageVersion");
				metaDataRow.set("PACKAGE_ID", packageID);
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
			Criteria criteria = new Criteria(Column.getColumn("SWPackageVersion", "PACKAGE_ID"), packageID, QueryConstants.EQUAL,false);

			SyMUtil.getPersistence().delete(criteria);	
		} catch (Exception ex) {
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
			// Unlike addOrUpdateSWPackageVersion, this lookup wraps any failure in a SyMException
			// with code 1001 and rethrows it.
			SyMException swPackageVersionEx = new SyMException(1001, ex.getMessage(), ex.fillInStackTrace());
			throw swPackageVersionEx;

		}
		return MasterMetaDataDO;
	}

	/**
	 * Returns the package's SWPackageToPatchRel rows, which exist for packages related to a
	 * predefined package by addPkgToPreDefPkgRel. The empty object built first is replaced by the
	 * query result; any failure is rethrown as SyMException 1001.
	 */
	private DataObject getSWPackageToPatchRel( Long packageID ) throws SyMException, DataAccessException {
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
			// The customer ID chooses both directory and filter: -1 uses the shared client data
			// directory and later matches packages flagged for all customers; null calls
			// getClientDataDir(null) and adds no customer filter; any other ID uses that
			// customer's directory and its SWPkgToCustomerRel rows.
			if(customerID != null && customerID.longValue() == -1L) {
				clientdatadir = DCMetaDataUtil.getInstance().getClientDataDir();
			}else{
				clientdatadir = DCMetaDataUtil.getInstance().getClientDataDir(customerID);
			}
			String metaDataXMLFile = clientdatadir+File.separator+"swpackage" +File.separator +"swpackage.xml";
			String baseTblName = "SWPackage";
			SelectQuery query = new SelectQueryImpl(new Table(baseTblName));
			// Both joins are inner, so a package appears in swpackage.xml only once it has a
			// version row and a path row. addPackageToRepository stamps the version before calling
			// this method, and populateSWPackageDO stores the path row, so a newly added package
			// is included.
			query.addJoin(new Join(baseTblName, "SWPackageVersion", new String[] {"PACKAGE_ID"}, new String[] {"PACKAGE_ID"}, Join.INNER_JOIN));
			query.addJoin(new Join(baseTblName, "SWPackagePath", new String[] {"PACKAGE_ID"}, new String[] {"PACKAGE_ID"}, Join.INNER_JOIN));
			query.addSelectColumn(Column.getColumn("SWPackage" , "*"));
			query.addSelectColumn(Column.getColumn("SWPackageVersion" , "*"));
			query.addSelectColumn(Column.getColumn("SWPackagePath" , "*"));
			
			
			if(customerID != null) {
				// The customer relation is a left join because packages for all customers get no
				// SWPkgToCustomerRel row in populateSWPackageDO and are matched by their
				// IS_FOR_ALL_CUSTOMERS flag instead.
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
			// Failures are logged and rethrown as SyMException 1002, so addPackageToRepository
			// stops at this step and deletePackage reports the deletion as failed.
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
			// Only DeletedSWPkgDetails rows whose CUSTOMER_ID equals the argument are written; -1
			// matches the rows deletePackage records for packages shared by all customers, and
			// those go into the shared directory's deleted-packages.xml.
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
	 * Records one deletion: package ID, owning customer (deletePackage passes -1 for shared
	 * packages), deletion time in seconds and the package's relative XML path. generateDelPkgData
	 * writes these rows out later. A failure is only logged, so a package deletion goes on without
	 * its record.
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

  /**
   * Rewrites one sw<id>.xml per package under the customer's swpackage directory. For each package
   * it runs its own query joining the path (inner) and source URLs, install, uninstall, settings,
   * transforms, user and customer relations (left), and writes that result. The first failure
   * stops the loop, so later packages keep their previous files, and is rethrown as SyMException
   * 1002.
   */
  public synchronized void generateSWPackageXML(Long customerID) throws SyMException {
    String source = "SWPackageHandler::generateSWPackageXML";
    out.log(Level.INFO, source + "Inside Method ..");
    try {
      String clientdatadir = DCMetaDataUtil.getInstance().getClientDataDir(customerID);
      Criteria crit = null;
      // Null criteria fetch every package row the persistence layer returns, not only this
      // customer's.
      DataObject swpackageDO = SyMUtil.getPersistence().get("SWPackage", crit);
      Iterator iter = swpackageDO.getRows("SWPackage", crit);
      while (iter.hasNext()) {
        Row row = (Row) iter.next();
        Long packageId = (Long) row.get("PACKAGE_ID");
        // For example package 42 writes sw42.xml, the same file name getRelativeXMLPath builds for
        // that package.
        String metaDataXMLFile = clientdatadir + File.separator + "swpackage" + File.separator + "sw" + packageId + ".xml";
        String baseTblName = "SWPackage";
        SelectQuery query = new SelectQueryImpl(new Table(baseTblName));
        query.addJoin(new Join(baseTblName, "SWPackagePath", new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" }, Join.INNER_JOIN));
        query.addJoin(new Join(baseTblName, "SWPackageSourceURL", new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" }, Join.LEFT_JOIN));
        query.addJoin(new Join(baseTblName, "SWPackageInstall", new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" }, Join.LEFT_JOIN));
        query.addJoin(new Join(baseTblName, "SWPackageUninstall", new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" }, Join.LEFT_JOIN));
        query.addJoin(new Join(baseTblName, "SWPackageSettings", new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" }, Join.LEFT_JOIN));
        query.addJoin(new Join(baseTblName, "SWPackageTransforms", new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" }, Join.LEFT_JOIN));
        query.addJoin(new Join(baseTblName, "SWPackageToDCUserRel", new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" }, Join.LEFT_JOIN));
        query.addJoin(new Join(baseTblName, "SWPkgToCustomerRel", new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" }, Join.LEFT_JOIN));
        // A null table name with "*" selects all columns of every joined table.
        query.addSelectColumn(Column.getColumn(null, "*"));
        // crit is reused for the per-package filter; the iterator over packages was already
        // obtained above, so reassigning it does not change which packages are visited.
        crit = new Criteria(new Column("SWPackage", "PACKAGE_ID"), packageId, QueryConstants.EQUAL);
        query.setCriteria(crit);
        DataObject resultDO = SyMUtil.getPersistence().get(query);
        DCMetaDataUtil.getInstance().generateXML(resultDO, metaDataXMLFile);
      }
    } catch (Exception ex) {
      out.log(Level.WARNING, "Caught exception while generating swpackage xmls for customerID : " + customerID, ex);
      throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
    }
  }

  /**
   * Fetches the repository row or rows with any credential relation. A null customer ID adds no
   * filter and returns repositories of every customer. Returns null on failure, so a caller must
   * handle null as well as an empty result.
   */
  public DataObject getSharePathDataObject(Long customerId) {
    DataObject resultDO = null;
    try {

      SelectQuery query = new SelectQueryImpl(new Table("SWPackageRepository"));
      query.addJoin(new Join("SWPackageRepository", "RepositoryCredentialRel", new String[] { "SWREPOSITORY_ID" }, new String[] { "SWREPOSITORY_ID" }, Join.LEFT_JOIN));
      query.addSelectColumn(Column.getColumn(null, "*"));
      if (customerId != null) {
        Criteria customerCriteria = new Criteria(new Column("SWPackageRepository", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);

        query.setCriteria(customerCriteria);
      }
      resultDO = SyMUtil.getPersistence().get(query);
    } catch (Exception e) {
      out.log(Level.WARNING, "Exception in getSharePathDataObject...", e);
    }
    return resultDO;
  }

  /**
   * Creates or updates the customer's repository row, then adds or updates its credential relation
   * when the share is locked and a credential ID is given. One persistence update at the end
   * writes both new and changed rows. An unlocked save leaves an existing credential relation as
   * stored. isLocked is unboxed in the condition, so it must not be null. Failures are logged with
   * the parameters and rethrown as SyMException 1034.
   */
  public DataObject saveSharePath(Long customerId, String sharePath, Long credentialId, Boolean isLocked,
      Boolean isCreated, String localPath) throws Exception {
    DataObject shareDO = null;
    try {
      shareDO = getSharePathDataObject(customerId);
      // A null result from getSharePathDataObject makes this call throw, which ends as
      // SyMException 1034 below.
      if (shareDO.isEmpty()) {
        Row repositoryRow = new Row("SWPackageRepository");
        repositoryRow.set("CUSTOMER_ID", customerId);
        repositoryRow.set("IS_SWREPOSITORY_CREATE", isCreated);
        repositoryRow.set("SWREPOSITORY_NW_PATH", sharePath);
        repositoryRow.set("IS_SWREPOSITORY_LOCKED", isLocked);
        repositoryRow.set("SWREPOSITORY_LOCAL_PATH", localPath);
        shareDO.addRow(repositoryRow);
        if (isLocked && credentialId != null) {
          Row relationRow = new Row("RepositoryCredentialRel");
          // The relation copies SWREPOSITORY_ID from the repository row built just above, tying
          // the two rows together inside the same data object before it is written.
          relationRow.set("SWREPOSITORY_ID", repositoryRow.get("SWREPOSITORY_ID"));
          relationRow.set("CREDENTIAL_ID", credentialId);
          shareDO.addRow(relationRow);
        }
      } else {
        Row repositoryRow = shareDO.getRow("SWPackageRepository");
        repositoryRow.set("CUSTOMER_ID", customerId);
        repositoryRow.set("IS_SWREPOSITORY_CREATE", isCreated);
        repositoryRow.set("SWREPOSITORY_NW_PATH", sharePath);
        repositoryRow.set("IS_SWREPOSITORY_LOCKED", isLocked);
        repositoryRow.set("SWREPOSITORY_LOCAL_PATH", localPath);
        shareDO.updateRow(repositoryRow);
        if (isLocked && credentialId != null) {
          // An existing relation is updated in place; otherwise a new one is added, so a customer
          // keeps at most the relation rows already present plus one.
          Row relationRow = shareDO.getRow("RepositoryCredentialRel");
          if (relationRow != null) {
            relationRow.set("SWREPOSITORY_ID", repositoryRow.get("SWREPOSITORY_ID"));
            relationRow.set("CREDENTIAL_ID", credentialId);
            shareDO.updateRow(relationRow);
          } else {
            relationRow = new Row("RepositoryCredentialRel");
            relationRow.set("SWREPOSITORY_ID", repositoryRow.get("SWREPOSITORY_ID"));
            relationRow.set("CREDENTIAL_ID", credentialId);
            shareDO.addRow(relationRow);
          }
        }
      }
      SyMUtil.getPersistence().update(shareDO);
    } catch (Exception ex) {
      out.log(Level.WARNING,
          "Exception in saveSharePath with params customerId:{0},sharePath:{1},credentialId:{2},isLocked:{3},isCreated:{4}",
          new Object[] { customerId, sharePath, credentialId, isLocked, isCreated });
      ex.printStackTrace();
      throw new SyMException(1034, ex.getMessage(), ex.fillInStackTrace());
    }
    return shareDO;
  }

  /**
   * Asks for repositories without a customer filter, so the answer is true when any customer has
   * one; a failed lookup gives null and therefore false.
   */
  public boolean isSharePathPresent() {
    boolean returnValue = false;
    DataObject shareDO = getSharePathDataObject(null);
    if (shareDO != null && !shareDO.isEmpty()) {
      returnValue = true;
    }
    return returnValue;
  }

  /**
   * Returns the network path of the first repository row for the customer, or null when there is
   * none or reading it fails.
   */
  public String getSharePathValue(Long customerID) {
    String returnValue = null;
    DataObject shareDO = getSharePathDataObject(customerID);
    if (shareDO != null && !shareDO.isEmpty()) {
      try {

        returnValue = (String) shareDO.getFirstValue("SWPackageRepository", "SWREPOSITORY_NW_PATH");
      } catch (Exception e) {
        out.log(Level.WARNING, "Exception while getting share path value...");
      }
    }
    return returnValue;
  }

  /**
   * False when the customer has no repository. Otherwise the stored lock flag; a null flag fails
   * on unboxing, and that exception is logged and rethrown to the caller.
   */
  public boolean isShareLocked(Long customerId) throws Exception {

    boolean isLocked = false;
    DataObject dataObj = getSharePathDataObject(customerId);
    try {
      if (dataObj != null && !dataObj.isEmpty()) {

        Boolean returnValue = (Boolean) dataObj.getFirstValue("SWPackageRepository", "IS_SWREPOSITORY_LOCKED");
        isLocked = returnValue.booleanValue();
      }

    } catch (Exception e) {

      out.log(Level.WARNING, "Exception while checking the share path lock", e);
      throw e;

    }
    return isLocked;
  }

  /**
   * Falls back to the stored repository data when given null or empty data, writes
   * swpackage-settings.xml, registers that file in the customer's master repository, and
   * regenerates master metadata. The steps run in that order, so a failure writing the file throws
   * before anything is registered.
   */
  public void generateSWSettingsXML(Long customerID, DataObject settingsData) throws Exception {
    if (settingsData == null || settingsData.isEmpty()) {
      settingsData = getSharePathDataObject(customerID);
    }
    createSWXmlFile(settingsData, "swpackage-settings.xml", customerID);
    String repositoryDirectory = "swpackage";
    // Registered under the name swpackage-settings in the swpackage directory with DS_GLOBAL_DATA;
    // the metadata regeneration that follows then includes it.
    DCMetaDataUtil.getInstance().addOrUpdateMasterRepository("swpackage-settings", repositoryDirectory,
        "swpackage-settings.xml", DCMetaDataUtil.DS_GLOBAL_DATA, customerID);
    DCMetaDataUtil.getInstance().generateMasterMetaData(customerID);
  }

  /**
   * Writes a data object to <client data dir>/swpackage/<fileName>, creating the directory first
   * when it is missing. Write and conversion failures are rethrown as SyMException 1001.
   */
  public void createSWXmlFile(DataObject swDO, String fileName, Long customerID) throws Exception {
    out.log(Level.INFO, "createSWXmlFile function called");
    out.log(Level.FINE,"DATA OBJECT\t:\t" + swDO + "\nPacKage file path\t:\t" + fileName+"\t : customerID: "+customerID);
    swDO = ConfigUtil.checkColonInDO(swDO);
    OutputStream os = null;
    try {
      String serverXMLDir = DCMetaDataUtil.getInstance().getClientDataDir(customerID) + File.separator + "swpackage";
      String serverXMLPath = serverXMLDir + File.separator + fileName;
      boolean success = ApiFactory.getFileAccessAPI().isFileExists(serverXMLDir);
      if (success) {
        out.log(Level.INFO, "No need to create the directory.Because " + serverXMLDir + "is already present");
      } else {
        success = ApiFactory.getFileAccessAPI().createDirectory(serverXMLDir);
        if (success) {
          out.log(Level.INFO, serverXMLDir + " created");
        }
      }
      os = ApiFactory.getFileAccessAPI().writeFile(serverXMLPath);
      // The XML root element name is fixed here, whatever fileName is passed.
      Do2XmlConverter.transform(swDO, os, "swpackage-settings", true);
    } catch (Exception exp) {
      out.log(Level.WARNING, "Exception creating xml file under webapps...", exp);
      throw new SyMException(1001, exp);
    } finally {
      if (os != null) {
        try {
          os.close();
        } catch (Exception e) {
          out.log(Level.WARNING, "Exception while closing streams", e);
        }
      }
    }
  }

  /**
   * Returns the package's SWPackageFiles rows; unlike most methods here, lookup failures propagate
   * to the caller.
   */
  public DataObject getFileFolderData(Long packageId) throws Exception {

    Criteria criteria = new Criteria(new Column("SWPackageFiles", "PACKAGE_ID"), packageId, QueryConstants.EQUAL);

    DataObject dataObject = SyMUtil.getPersistence().get("SWPackageFiles", criteria);
    return dataObject;
  }

  /**
   * Returns the FILE_PATH values in the order the data object gives them, or null, not an empty
   * list, when the package has no SWPackageFiles rows.
   */
  public List getFileFolderList(Long packageId) throws Exception {
    ArrayList fileFolderList = null;
    DataObject filesData = getFileFolderData(packageId);
    if (!filesData.isEmpty()) {
      fileFolderList = new ArrayList();
      Iterator iter = filesData.get("SWPackageFiles", "FILE_PATH");
      while (iter.hasNext()) {
        String filePath = (String) iter.next();
        fileFolderList.add(filePath);
      }
    }
    return fileFolderList;
  }

  /**
   * Fetches packages matching the criteria with all columns from path (inner, so packages without
   * a path row are dropped), install, uninstall, transforms, settings, customer and repository
   * relations, version, uninstall files, license, and pre/post collection and configuration
   * relations. Compared with createSWData it leaves out the patch and user relations and the
   * filter tables.
   */
  public DataObject createSWPkgData(Criteria swPakCriteria) throws DataAccessException {
    SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SWPackage"));
    Join packagePathJoin = new Join("SWPackage", "SWPackagePath", new String[] { "PACKAGE_ID" },
        new String[] { "PACKAGE_ID" }, Join.INNER_JOIN);
    Join packageInstallJoin = new Join("SWPackage", "SWPackageInstall",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        Join.LEFT_JOIN);
    Join packageUninstallJoin = new Join("SWPackage", "SWPackageUninstall",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        Join.LEFT_JOIN);
    Join packageTransformsJoin = new Join("SWPackage", "SWPackageTransforms",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        Join.LEFT_JOIN);
    Join packageSettingsJoin = new Join("SWPackage", "SWPackageSettings",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        Join.LEFT_JOIN);
    Join packageCustomerJoin = new Join("SWPackage", "SWPkgToCustomerRel",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        Join.LEFT_JOIN);
    Join packageRepository = new Join("SWPackage", "SWPkgToRepositoryRel",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        Join.LEFT_JOIN);
    Join swPackageVersion = new Join("SWPackage", "SWPackageVersion",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        Join.LEFT_JOIN);
    Join swPackageUninstallFilePath = new Join("SWPackage", "SWUninstallFiles",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        Join.LEFT_JOIN);
    Join swPkgLicDetails = new Join("SWPackage", "SWPkgLicenseDetails",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        Join.LEFT_JOIN);
    Join swPackageCollnRel = new Join("SWPackage", "SWPkgPrePostCollnRel",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        Join.LEFT_JOIN);
    Join SWPkgPrePostConfigRel = new Join("SWPackage", "SWPkgPrePostConfigRel",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        Join.LEFT_JOIN);
    // Pre/post configuration rows are sorted by ORDER_OF_DEPLOYMENT ascending, which is the order
    // consumers of this object see them in.
    selectQuery.addSortColumn(new SortColumn(new Column("SWPkgPrePostConfigRel", "ORDER_OF_DEPLOYMENT"),
        true));
    selectQuery.addJoin(packagePathJoin);
    selectQuery.addJoin(packageInstallJoin);
    selectQuery.addJoin(packageUninstallJoin);
    selectQuery.addJoin(packageTransformsJoin);
    selectQuery.addJoin(packageSettingsJoin);
    selectQuery.addJoin(packageCustomerJoin);
    selectQuery.addJoin(packageRepository);
    selectQuery.addJoin(swPackageVersion);
    selectQuery.addJoin(swPackageUninstallFilePath);
    selectQuery.addJoin(swPkgLicDetails);
    selectQuery.addJoin(swPackageCollnRel);
    selectQuery.addJoin(SWPkgPrePostConfigRel);
    selectQuery.setCriteria(swPakCriteria);
    selectQuery.addSelectColumn(new Column(null, "*"));
    DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);

    return dataObject;

  }

  /**
   * Loads the same tables as createSWPkgData plus the patch and user relations and the filter
   * chain: package-to-expression relation, expression, filter, component expressions and their
   * parameters, and uninstall details. msiPackageFiles and getPrePostArray read from this result.
   */
  public DataObject createSWData(Criteria swPakCriteria) throws DataAccessException {
    SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SWPackage"));
    Join packagePathJoin = new Join("SWPackage", "SWPackagePath", new String[] { "PACKAGE_ID" },
        new String[] { "PACKAGE_ID" }, Join.INNER_JOIN);
    Join packageInstallJoin = new Join("SWPackage", "SWPackageInstall",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        Join.LEFT_JOIN);
    Join packageUninstallJoin = new Join("SWPackage", "SWPackageUninstall",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        Join.LEFT_JOIN);
    Join packageTransformsJoin = new Join("SWPackage", "SWPackageTransforms",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        Join.LEFT_JOIN);
    Join packageSettingsJoin = new Join("SWPackage", "SWPackageSettings",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        Join.LEFT_JOIN);
    Join packageCustomerJoin = new Join("SWPackage", "SWPkgToCustomerRel",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        Join.LEFT_JOIN);
    Join packageRepository = new Join("SWPackage", "SWPkgToRepositoryRel",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        Join.LEFT_JOIN);
    Join swPackageVersion = new Join("SWPackage", "SWPackageVersion",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        Join.LEFT_JOIN);
    Join swPackageUninstallFilePath = new Join("SWPackage", "SWUninstallFiles",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        Join.LEFT_JOIN);
    Join swPkgLicDetails = new Join("SWPackage", "SWPkgLicenseDetails",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        Join.LEFT_JOIN);

    Join swPkgtoPatchRel = new Join("SWPackage", "SWPackageToPatchRel", new String[] { "PACKAGE_ID" },
        new String[] { "PACKAGE_ID" }, Join.LEFT_JOIN);
    Join swPkgtoDCUserRel = new Join("SWPackage", "SWPackageToDCUserRel", new String[] { "PACKAGE_ID" },
        new String[] { "PACKAGE_ID" }, Join.LEFT_JOIN);
    Join swPackageToFilterRel = new Join("SWPackage", "SWPkgToFilterExpRel", new String[] { "PACKAGE_ID" },
        new String[] { "PACKAGE_ID" }, Join.LEFT_JOIN);
    // The filter tables hang off SWPkgToFilterExpRel rather than SWPackage; all are left joins, so
    // a package with no filters still returns its package rows.
    Join filterExpression = new Join("SWPkgToFilterExpRel", "FilterExpression",
        new String[] { "FILTER_EXPRESSION_ID" }, new String[] { "FILTER_EXPRESSION_ID" }, Join.LEFT_JOIN);
    Join filter = new Join("FilterExpression", "Filter", new String[] { "FILTER_ID" },
        new String[] { "FILTER_ID" }, Join.LEFT_JOIN);

    Join filterCompExpr = new Join("FilterExpression", "FilterComponentExpr",
        new String[] { "FILTER_EXPRESSION_ID" }, new String[] { "FILTER_EXPRESSION_ID" }, Join.LEFT_JOIN);
    Join filterCompExprParams = new Join("FilterComponentExpr", "FilterComponentParams",
        new String[] { "FILTER_COMP_EXPR_ID" }, new String[] { "FILTER_COMP_EXPR_ID" }, Join.LEFT_JOIN);

    Join swUnInstallDetails = new Join("FilterExpression", "SWUninstallDetails",
        new String[] { "FILTER_EXPRESSION_ID" }, new String[] { "FILTER_EXPRESSION_ID" }, Join.LEFT_JOIN);
    Join swPackageCollnRel = new Join("SWPackage", "SWPkgPrePostCollnRel",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        Join.LEFT_JOIN);
    Join SWPkgPrePostConfigRel = new Join("SWPackage", "SWPkgPrePostConfigRel",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        Join.LEFT_JOIN);

    // Sorting is by the filter relation's deployment order first and the pre/post configuration's
    // second, so filters come out in their configured sequence.
    selectQuery.addSortColumn(new SortColumn(new Column("SWPkgToFilterExpRel", "ORDER_OF_DEPLOYMENT"), true));
    selectQuery.addSortColumn(new SortColumn(new Column("SWPkgPrePostConfigRel", "ORDER_OF_DEPLOYMENT"),
        true));
    selectQuery.addJoin(packagePathJoin);
    selectQuery.addJoin(packageInstallJoin);
    selectQuery.addJoin(packageUninstallJoin);
    selectQuery.addJoin(packageTransformsJoin);
    selectQuery.addJoin(packageSettingsJoin);
    selectQuery.addJoin(packageCustomerJoin);
    selectQuery.addJoin(packageRepository);
    selectQuery.addJoin(swPackageVersion);
    selectQuery.addJoin(swPackageUninstallFilePath);
    selectQuery.addJoin(swPkgLicDetails);
    selectQuery.addJoin(swPackageCollnRel);
    selectQuery.addJoin(SWPkgPrePostConfigRel);
    selectQuery.addJoin(swPkgtoPatchRel);
    selectQuery.addJoin(swPkgtoDCUserRel);
    selectQuery.addJoin(swPackageToFilterRel);
    selectQuery.addJoin(filterExpression);
    selectQuery.addJoin(filter);
    selectQuery.addJoin(filterCompExpr);
    selectQuery.addJoin(filterCompExprParams);
    selectQuery.addJoin(swUnInstallDetails);
    selectQuery.setCriteria(swPakCriteria);
    selectQuery.addSelectColumn(new Column(null, "*"));
    DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
    return dataObject;
  }

  /**
   * Fetches package rows with their customer relations only, for callers that filter by customer
   * without needing the detail tables.
   */
  public DataObject createSWPackageDataObject(Criteria criteria) throws DataAccessException {
    SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SWPackage"));
    Join packageCustomerJoin = new Join("SWPackage", "SWPkgToCustomerRel",
        new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
        Join.LEFT_JOIN);
    selectQuery.addJoin(packageCustomerJoin);
    selectQuery.setCriteria(criteria);
    selectQuery.addSelectColumn(new Column(null, "*"));
    DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
    return dataObject;
  }

    /**
     * Collects the package path, root path and transforms file needed for copying, leaving out a
     * root or transforms value that is null, empty or "--"; the package path is skipped only when
     * null or empty. Failures are logged at INFO and the values gathered so far are returned, so
     * the declared exception is not thrown from here.
     */
    public Properties msiPackageFiles(Long packageId) throws Exception{
		Properties returnProp = new Properties();
        try{
            Criteria customerCriteria = new Criteria(new Column("SWPackage", "PACKAGE_ID"),packageId, QueryConstants.EQUAL);
            DataObject data = createSWData(customerCriteria);

            if(!data.isEmpty()){
                String packagePath = (String)data.getFirstValue("SWPackage","PACKAGE_PATH"); 
				if(packagePath != null && !packagePath.equals("")){
					returnProp.put("PACKAGE_PATH",packagePath);
				}
                Integer packType = (Integer)data.getFirstValue("SWPackage","PACKAGE_TYPE");
                String rootColumn = "ROOT_PATH";
                // For PACKAGE_TYPE 2 the root is taken from PACKAGE_PATH instead of ROOT_PATH;
                // addRootPathToPackage writes both columns for file type 2.
                if(packType!=null && packType.equals(2)){
                    rootColumn = "PACKAGE_PATH";                
                }
                String rootPath = (String)data.getFirstValue("SWPackage",rootColumn);
                if(rootPath != null && !rootPath.equals("") && !rootPath.equals("--")){
					returnProp.put("ROOT_PATH",rootPath);
                }
                // The transforms file is read only when the object holds SWPackageTransforms rows.
                if(data.size("SWPackageTransforms")>0){
                    String transformFiles = (String)data.getFirstValue("SWPackageTransforms","TRANSFORMS_FILE");
                    if(transformFiles != null && !transformFiles.equals("") && !transformFiles.equals("--")){
                        returnProp.put("TRANSFORMS_FILE",transformFiles);
				    }
                }
            }         
        }
		catch(Exception e){ 
            out.log(Level.INFO, "Exception while getting file list getting copied...");
		}
		return returnProp;
	}   

    /**
     * Shorthand for a template package shared by all customers: customer -1, template true, and no
     * source customer or action mapping. packageID is the predefined package the new one is
     * created from.
     */
    public synchronized DataObject addPackageToRepository(Package swPackage, long userID, long packageID) throws Exception {
        return this.addPackageToRepository(swPackage, userID, -1L, true, packageID, null, null);
    }

    /**
     * Stores a new package and publishes it: populateSWPackageDO persists its rows, a template
     * package is related to its predefined package, the version row is stamped, and the combined
     * data object is written as the package XML. It then regenerates swpackage.xml and registers
     * it, for every customer when customerID is -1 or for the one customer otherwise. Synchronized
     * on the shared instance along with the other writers. Exceptions from any step propagate to
     * the caller.
     */
    public synchronized DataObject addPackageToRepository(Package swPackage, long userID, long customerID, boolean isTemplatePkg, long packageID, Long sourceCustId, ActionMapping mapping) throws Exception {
        out.log(Level.FINE,    "Package Properties :: {0} ", swPackage);
        DataObject swPackageDO = this.populateSWPackageDO(swPackage, userID,customerID, isTemplatePkg, sourceCustId, mapping);
        Row swPackageRow = swPackageDO.getRow("SWPackage");
        // This is the new package's ID read from its stored row; the packageID parameter is the
        // predefined package and is used only for the relation.
        long swPackageID = (Long)swPackageRow.get("PACKAGE_ID");
        
        if(isTemplatePkg){
            //Relate the new package to the predefined package it was created from
            this.addPkgToPreDefPkgRel(swPackageID,packageID);            
        }

        DataObject versionDO = this.addOrUpdateSWPackageVersion(swPackageID);
        // Appending the version rows, and below the patch relation rows read back from the
        // database, puts them into the XML written further down.
        swPackageDO.append(versionDO);
        
        DataObject swPackageToPatchRelDO = this.getSWPackageToPatchRel(swPackageID);
        swPackageDO.append(swPackageToPatchRelDO);              
        
        // populateSWPackageDO adds a PackageCloneCount row on every successful build, so the row
        // is there to remove; it and any PackageToSoftwareRel row are dropped from this in-memory
        // object before the XML is generated. This method does not persist the object again
        // afterwards.
        Row pkgCloneCountRow = swPackageDO.getRow("PackageCloneCount");
        swPackageDO.deleteRow(pkgCloneCountRow);
        
        if(swPackageDO.containsTable("PackageToSoftwareRel")){
            Row pkgtoSoftwareRow = swPackageDO.getRow("PackageToSoftwareRel");
            swPackageDO.deleteRow(pkgtoSoftwareRow);
        }
        
        // The XML path is the relative PACKAGE_SOURCEFILE stored by populateSWPackageDO, which
        // createXmlFile resolves against the client data parent directory.
        this.createXmlFile(swPackageDO,(String)swPackageDO.getFirstRow("SWPackagePath").get("PACKAGE_SOURCEFILE"), customerID);
    
        this.generateSWPackageData(customerID);
        if (customerID == -1){
             // The skip-customer-filter flag is thread-local, so it is reset in finally to keep it
             // from leaking into later work on this thread when the update fails.
             CustomerInfoThreadLocal.setSkipCustomerFilter("true");
             try{
                 this.updateDataForAllCustomers();
             }catch(Exception e){
                 throw e;
             }finally{
                 CustomerInfoThreadLocal.setSkipCustomerFilter("false");
             }
                
        }else{
            // A customer package registers swpackage.xml only for its own customer, regenerates
            // that customer's master metadata and hides the PACK_NOT_ADDED message for it.
            DCMetaDataUtil.getInstance().addOrUpdateMasterRepository("swpackage", "swpackage", "swpackage.xml", 100, customerID);
            DCMetaDataUtil.getInstance().generateMasterMetaData(customerID);
			MessageProvider.getInstance().hideMessage("PACK_NOT_ADDED",Long.valueOf(customerID)); 
        }
        return swPackageDO;
    }

    /**
     * Builds every row of a new package in one data object, persists it, then adds the path row
     * with a second write. The package row comes first so the other rows can copy its PACKAGE_ID.
     * HTTP uploads add source URL rows with checksums and, for package types 3, 4 and 8, uninstall
     * file rows; other packages are related to the customer's share repository when one exists.
     * Returns the stored object with the checksum rows appended.
     */
    private DataObject populateSWPackageDO(Package swPackage, long userID, long customerID, boolean isTemplatePkg, Long sourceCustID, ActionMapping mapping) throws Exception,DataAccessException {
      DataObject packageObject = null;
        int INSTALL_TYPE =0;
        int UNINSTALL_TYPE = 1;
        int DEPENDENCY_TYPE = 2;
            packageObject = SyMUtil.getPersistence().constructDataObject();
            // customerID -1 marks a package for all customers; such a package gets no
            // SWPkgToCustomerRel row below, and generateSWPackageData finds it by this flag
            // instead.
            boolean isForAllCustomers = customerID==-1L?true:false;
            boolean isHTTPUpload=swPackage.getArguments().isHTTPUpload();
            
            Row swPackageRow = new Row("SWPackage");
            this.setSWPackageRow(swPackageRow, swPackage, isForAllCustomers, isTemplatePkg);

            packageObject.addRow(swPackageRow);
           
            //Relate the package to its associated software, if any
            
            if(swPackage.getSoftwareId().longValue() != -1L){
                Row softwareRow = new Row("PackageToSoftwareRel");                
                this.setSWPkgSoftwareRow(softwareRow,swPackage);
                softwareRow.set("PACKAGE_ID", swPackageRow.get("PACKAGE_ID"));
                packageObject.addRow(softwareRow);
            }
            
            Row swPkgLicenseRow = new Row("SWPkgLicenseDetails");
        
            this.setSWPkgLicenseRow(swPkgLicenseRow, swPackage);
            
            swPkgLicenseRow.set("PACKAGE_ID", swPackageRow.get("PACKAGE_ID"));
            packageObject.addRow(swPkgLicenseRow);

            Row installRow = new Row("SWPackageInstall");
            this.setSWInstallRow(installRow, swPackage);
            installRow.set("PACKAGE_ID", swPackageRow.get("PACKAGE_ID"));
            packageObject.addRow(installRow);

            Row uninstallRow = new Row("SWPackageUninstall");
            this.setSWUninstallRow(uninstallRow, swPackage);
            uninstallRow.set("PACKAGE_ID", swPackageRow.get("PACKAGE_ID"));
            packageObject.addRow(uninstallRow);

            // The same MSI properties feed both the settings row and the transforms row.
            MSIProperties msiProperties = swPackage.getMsiProperties();

            Row msiSettingsRow = new Row("SWPackageSettings");
            this.setMSISettingsRow(msiSettingsRow, msiProperties,swPackage);
            msiSettingsRow.set("PACKAGE_ID", swPackageRow.get("PACKAGE_ID"));
            packageObject.addRow(msiSettingsRow);

            Row transformsRow = new Row("SWPackageTransforms");
            this.setMSITransformsRow(transformsRow, msiProperties);
            transformsRow.set("PACKAGE_ID", swPackageRow.get("PACKAGE_ID"));
            packageObject.addRow(transformsRow);
            
            // These two objects gather checksum values and their source URL relations across every
            // uploaded file; the relations are stored after the package rows and the values are
            // only appended to the result.
            DataObject checkSumRelDO = SyMUtil.getPersistence().constructDataObject();
            DataObject checkSumDO = SyMUtil.getPersistence().constructDataObject();
			int platform = swPackage.getPlatform();

            if(isHTTPUpload){
                SWPackageUtil util = SWPackageUtil.getInstance();
                SoftwareArguments arguments = swPackage.getArguments();
                ArrayList<UploadedFile> uploadList = arguments.getUploadList();                
                ArrayList<UploadedFile> depUploadList= arguments.getUploadDebList();
                ArrayList<UploadedFile> uninstalluploadList= arguments.getUninstallUploadList();
                // Every source URL row built below gets the same host, port and protocol from the
                // running server.
                Properties serverProperties = this.getServerProperties();
                
                String baseDir = "";
                String contextPath = "";
				// Platform 3 keeps uploads under the store directory with context path "store";
				// any other platform uses the software repository base directory and its context
				// path.
				if(platform == 3){
					baseDir = SyMUtil.getSyMParameter("storedir");
					contextPath = "store";
				}else{
					baseDir = util.getSWRepositoryBaseDir();
					contextPath = util.getContextPath();
				}
                DataObject checkSumValuesDO =null;  
                
                //Uploaded files by install type; dependency files are stored as install files
                Map packageUrlMap = new HashMap();
                packageUrlMap.put( INSTALL_TYPE, uploadList);
                packageUrlMap.put( DEPENDENCY_TYPE, depUploadList);
                packageUrlMap.put( UNINSTALL_TYPE, uninstalluploadList);
                packageUrlMap.put( DEPENDENCY_TYPE, depUploadList);
                Iterator iter = packageUrlMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    Integer install_type = (Integer) entry.getKey();
                    ArrayList<UploadedFile> installList = (ArrayList) entry.getValue(); 
                    
                    if(installList!=null){
                        for(int i=0; i<installList.size();i++){                            
                            UploadedFile file = installList.get(i);                            
                            String filePath = file.getURL();
                            Row sourceURLRow = new Row("SWPackageSourceURL");
                            // Each uploaded file becomes one SWPackageSourceURL row holding the
                            // file's URL and an install type taken from the map key.
                            sourceURLRow.set("PACKAGE_ID", swPackageRow.get("PACKAGE_ID"));
                            sourceURLRow.set("HOST", serverProperties.getProperty("serverName"));
                            sourceURLRow.set("PORT", serverProperties.getProperty("serverPort"));
                            sourceURLRow.set("PROTOCOL", serverProperties.getProperty("protocol"));
                            sourceURLRow.set("URL", filePath);
                            if (install_type==DEPENDENCY_TYPE)
                                install_type=INSTALL_TYPE;
                           
                            sourceURLRow.set("PACKAGE_INSTALL_TYPE", install_type);
                            packageObject.addRow(sourceURLRow);
                            
                            // The checksum needs the file's location on the server: for platform 3
                            // the URL itself with slashes turned into backslashes, otherwise the
                            // base directory plus that backslash form with the first match of the
                            // context path removed. For example, with context path ctx the URL
                            // ctx/app/setup.exe becomes \app\setup.exe after the base directory
                            // and separator. replaceFirst treats the context path as a regular
                            // expression.
                            String fullPath ="";
							if(platform == 3){
								 fullPath = filePath.replace('/', '\\');
							}else{
								 fullPath = baseDir+File.separator+filePath.replace('/','\\').replaceFirst(contextPath, "");
							}
							
                            // Each file gets its own checksum object, gathered into checkSumDO,
                            // and one CSToSWPackageSourceURL row linking its CHECKSUM_ID to this
                            // source URL row, gathered into checkSumRelDO.
                            checkSumValuesDO = ChecksumUtil.getInstance().addOrUpdateCheckSumValues(null, filePath.replace('/','\\'), fullPath);
                            
                            checkSumDO.append(checkSumValuesDO);
                            
                            DataObject relDO = this.addCheckSumRelation(checkSumValuesDO.getRow("ChecksumValues", (Criteria)null).get("CHECKSUM_ID"), sourceURLRow.get("SWPACKAGE_SOURCE_ID"));
                            
                            checkSumRelDO.append(relDO);
                        }
                    } 
                }

    	        // For types 3, 4 and 8 the uninstall file list is read: when the first entry
    	        // splits on commas into two or more parts, only those parts are used and any
    	        // further entries are ignored; otherwise every entry is used as it is. Empty paths
    	        // are skipped either way. For example ["a,b", "c"] stores a and b, while ["a",
    	        // "c"] stores a and c.
    	        if(swPackage.getType() == 3 ||swPackage.getType() == 4 ||  swPackage.getType() == 8 ){
                    String [] uninstallFileList = arguments.getUninstallFileList();
                    if(uninstallFileList !=null && uninstallFileList.length != 0) {
                        String files[] = uninstallFileList[0].split(",");
                        if(files.length>1){
                            for (int i=0; i<files.length; i++ ) {
                                String uninstallFilePath = files[i];
                                if(!uninstallFilePath.equals("")) {
                                    Row swuninstallfilesRow = new Row("SWUninstallFiles");
                                    swuninstallfilesRow.set("PACKAGE_ID",swPackageRow.get("PACKAGE_ID"));
                                    swuninstallfilesRow.set("UNINSTALL_FILE_PATH", uninstallFilePath);
                                    packageObject.addRow(swuninstallfilesRow);
                                }
                            }
                        }else {
                            for (int i=0; i<uninstallFileList.length; i++ ) {
                                String uninstallFilePath = uninstallFileList[i];
                                if(!uninstallFilePath.equals("")) {
                                    Row swuninstallfilesRow = new Row("SWUninstallFiles");
                                    swuninstallfilesRow.set("PACKAGE_ID",swPackageRow.get("PACKAGE_ID"));
                                    swuninstallfilesRow.set("UNINSTALL_FILE_PATH", uninstallFilePath);
                                    packageObject.addRow(swuninstallfilesRow);
                                }
                            }
                        }
    	            }
    	        }
            }else{
	            // Without HTTP upload the package is tied to the customer's share repository; with
	            // no repository configured, no relation row is added.
	            DataObject sharePathObject = this.getSharePathDataObject(customerID);	
	            if(sharePathObject != null && !sharePathObject.isEmpty()){
	                Long repositoryId= (Long)sharePathObject.getFirstValue("SWPackageRepository", "SWREPOSITORY_ID");
	                Row repositoryRelRow = new Row("SWPkgToRepositoryRel");
	                repositoryRelRow.set("PACKAGE_ID", swPackageRow.get("PACKAGE_ID"));
		            repositoryRelRow.set("SWREPOSITORY_ID", repositoryId);
		            packageObject.addRow(repositoryRelRow); 
	            }
            }

            // Computed after the source URL and uninstall file rows are in the object, because
            // getPackageMode reads those rows for type 3 packages.
            Integer packageMode = getPackageMode(packageObject,swPackage);
            swPackageRow.set("PACKAGE_MODE",packageMode);
            packageObject.updateRow(swPackageRow);

            out.log(Level.INFO, "collectionDO creation for pre post activities starts..");
            // Pre/post configurations are created with isModify false and appended, so their rows
            // go into the add below together with the package rows.
            DataObject collectionDO = SWPrePostPackageHandler.getInstance().createConfigurations(mapping,userID,swPackageRow,swPackage,false,isForAllCustomers, sourceCustID);           
            packageObject.append(collectionDO);
            out.log(Level.INFO, "collectionDO creation process ended..");

            // Starts with only PACKAGE_ID set; addClonePackageCount raises CLONE_COUNT later, and
            // addPackageToRepository drops this row before writing the XML.
            Row clonePackageCountRow = new Row("PackageCloneCount");
            clonePackageCountRow.set("PACKAGE_ID",swPackageRow.get("PACKAGE_ID"));
            packageObject.addRow(clonePackageCountRow);

            // The creating user is recorded as both creator and last modifier; modifySWDataObject
            // later changes only LAST_MODIFIED_USER_ID.
            Row userRelRow = new Row("SWPackageToDCUserRel");
            userRelRow.set("PACKAGE_ID", swPackageRow.get("PACKAGE_ID"));
            userRelRow.set("DC_USER_ID", Long.valueOf(userID));
            userRelRow.set("LAST_MODIFIED_USER_ID", Long.valueOf(userID));
            packageObject.addRow(userRelRow);
            
            if(!isForAllCustomers){
                Row cusRelRow = new Row("SWPkgToCustomerRel");
                cusRelRow.set("PACKAGE_ID", swPackageRow.get("PACKAGE_ID"));
                cusRelRow.set( "CUSTOMER_ID", Long.valueOf(customerID));
                packageObject.addRow(cusRelRow);
            }   
           
            // The result of add replaces packageObject for the rest of the method; the path row
            // and the final update work on that result.
            packageObject = SyMUtil.getPersistence().add(packageObject);
            out.log(Level.INFO, "Table Rows related to Package are stored to DB..");
            
            // Checksum relations are stored only after the package rows, including the source URL
            // rows they point to.
            SyMUtil.getPersistence().add(checkSumRelDO);
            
            long packageID = (Long)swPackageRow.get("PACKAGE_ID");
            Row packagePathRow = new Row("SWPackagePath");
            packagePathRow.set("PACKAGE_ID", Long.valueOf(packageID));
            
            // The relative XML path embeds the package ID, so the path row is built after the
            // first add and stored by the update below. For example package 42 of customer 5 gets
            // <sep><relative dir><sep>5<sep>swpackage<sep>sw42.xml.
            String xmlFileName = getRelativeXMLPath(packageID, customerID);
            packagePathRow.set("PACKAGE_SOURCEFILE" , xmlFileName);
            
            packageObject.addRow(packagePathRow);
          
           SyMUtil.getPersistence().update(packageObject);
            // The checksum rows are appended only to the returned object; they are not part of the
            // update just made.
            packageObject.append(checkSumDO);
        
        return packageObject;
    }

   /**
    * Builds the JSON for a script filter with filter_type script_filter. org.json removes a key
    * when put receives a null value, so a null argument leaves its key out of the result.
    */
   public JSONObject constructScriptFilter(String scriptName, String arguments, Boolean isExitCodeEnabled, String exitCode) throws JSONException{
        JSONObject scriptFilter = new JSONObject();
        scriptFilter.put("filter_type", "script_filter");
        scriptFilter.put("script_name", scriptName);
        scriptFilter.put("script_arguments", arguments);
        scriptFilter.put("enabled_exit_code", isExitCodeEnabled);
        scriptFilter.put("exit_code", exitCode);
        return scriptFilter;
   }

    
    /**
     * Applies the modified package's settings to the existing package data object and persists it.
     */
    
     public void modifySWDataObject(DataObject  existingDO , Package modifiedPackage) throws Exception {
        Row swPackageRow= existingDO.getRow("SWPackage");
        // The stored shared-customer and template flags are kept and handed back to
        // setSWPackageRow, where both are unboxed, so neither column may be null.
        Boolean isForAllCustomers=(Boolean)existingDO.getRow("SWPackage").get("IS_FOR_ALL_CUSTOMERS");
        Boolean templatePackage = (Boolean)existingDO.getRow("SWPackage").get("IS_CREATED_FROM_TEMPLATE");
        
        // For HTTP uploads each newly uploaded install file (type 0) and uninstall file (type 1)
        // gets a new source URL row; rows already in the object stay, and no checksum rows are
        // created here.
        if(modifiedPackage.getArguments().isHTTPUpload()){
            ArrayList<UploadedFile> uploadList = modifiedPackage.getArguments().getUploadList();
            int install_type=0;
            if (uploadList!=null && !uploadList.isEmpty()){
                Properties serverProperties = this.getServerProperties();
                for(int i=0; i<uploadList.size();i++){
                    UploadedFile file = uploadList.get(i);
                    String filePath = file.getURL();
                    Row sourceURLRow = new Row("SWPackageSourceURL");
                    sourceURLRow.set("PACKAGE_ID", existingDO.getRow("SWPackage").get("PACKAGE_ID"));
                    sourceURLRow.set("HOST", serverProperties.getProperty("serverName"));
                    sourceURLRow.set("PORT", serverProperties.getProperty("serverPort"));
                    sourceURLRow.set("PROTOCOL", serverProperties.getProperty("protocol"));
                    sourceURLRow.set("URL", filePath);
                    sourceURLRow.set("PACKAGE_INSTALL_TYPE", Integer.valueOf(install_type));
                    existingDO.addRow(sourceURLRow);
                }
            }
            ArrayList<UploadedFile> uploadUninstallList = modifiedPackage.getArguments().getUninstallUploadList();
            int uninstall_type=1;
            if (uploadUninstallList!=null && !uploadUninstallList.isEmpty()){
                Properties serverProperties = this.getServerProperties();
                for(int i=0; i<uploadUninstallList.size();i++){
                    UploadedFile file = uploadUninstallList.get(i);
                    String filePath = file.getURL();
                    Row sourceURLRow = new Row("SWPackageSourceURL");
                    sourceURLRow.set("PACKAGE_ID", existingDO.getRow("SWPackage").get("PACKAGE_ID"));
                    sourceURLRow.set("HOST", serverProperties.getProperty("serverName"));
                    sourceURLRow.set("PORT", serverProperties.getProperty("serverPort"));
                    sourceURLRow.set("PROTOCOL", serverProperties.getProperty("protocol"));
                    sourceURLRow.set("URL", filePath);
                    sourceURLRow.set("PACKAGE_INSTALL_TYPE", Integer.valueOf(uninstall_type));
                    existingDO.addRow(sourceURLRow);
                }
            }
            // For type 3 packages every existing uninstall file row is removed and replaced from
            // the first list entry split on commas, skipping empty parts. The list must be
            // non-null with at least one entry, or the exception ends the modification before
            // anything is stored.
            if(modifiedPackage.getType() == 3){
                Criteria crit = null;
                // A null criteria removes every SWUninstallFiles row held in the object.
                existingDO.deleteRows("SWUninstallFiles", crit);
                String [] uninstallFileList = modifiedPackage.getArguments().getUninstallFileList();
                String files[] = uninstallFileList[0].split(",");
                for (int i=0; i<files.length; i++ ) {
                    String uninstallFilePath = files[i];
                    if(!uninstallFilePath.equals("")) {
                        Row swuninstallfilesRow = new Row("SWUninstallFiles");
                        swuninstallfilesRow.set("PACKAGE_ID",swPackageRow.get("PACKAGE_ID"));
                        swuninstallfilesRow.set("UNINSTALL_FILE_PATH", uninstallFilePath);
                        existingDO.addRow(swuninstallfilesRow);
                    }
            	}
            }
        }else{
            
            // Without HTTP upload the package is pointed at the current customer's share
            // repository, updating an existing relation or adding a new one; with no repository,
            // the relation stays as stored.
            long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            DataObject sharePathObject = this.getSharePathDataObject(customerID); 
            if(sharePathObject != null && !sharePathObject.isEmpty()){
                Long repositoryId= (Long)sharePathObject.getFirstValue("SWPackageRepository", "SWREPOSITORY_ID");
                Row repositoryRelRow =existingDO.getRow("SWPkgToRepositoryRel"); 
                if(repositoryRelRow != null){
		   repositoryRelRow.set("SWREPOSITORY_ID", repositoryId);
		   existingDO.updateRow(repositoryRelRow);
                
                }else{
		   repositoryRelRow = new Row("SWPkgToRepositoryRel");
                   repositoryRelRow.set("PACKAGE_ID", swPackageRow.get("PACKAGE_ID"));
		   repositoryRelRow.set("SWREPOSITORY_ID", repositoryId);
		   existingDO.addRow(repositoryRelRow); 
		 }
             
            }
        }
        // The remaining rows are rewritten in place from the modified package. Each must already
        // be in existingDO, since getRow results go straight to the setters.
        this.setSWPackageRow(swPackageRow, modifiedPackage, isForAllCustomers,templatePackage);
        existingDO.updateRow( swPackageRow);
      
        Row swInstallRow= existingDO.getRow("SWPackageInstall");
        this.setSWInstallRow(swInstallRow, modifiedPackage);
        existingDO.updateRow( swInstallRow);
        
        Row userRelRow = existingDO.getRow("SWPackageToDCUserRel");
        // Only the last modifier changes; the creator recorded at creation stays.
        userRelRow.set("LAST_MODIFIED_USER_ID", modifiedPackage.getModifiedBy());
        existingDO.updateRow(userRelRow);
        
        Row swUninstallRow= existingDO.getRow("SWPackageUninstall");
        this.setSWUninstallRow(swUninstallRow, modifiedPackage);
        existingDO.updateRow(swUninstallRow);
        
        MSIProperties msiProperties =modifiedPackage.getMsiProperties();
        Row pkgSettingsRow=existingDO.getRow("SWPackageSettings");
        this.setMSISettingsRow(pkgSettingsRow, msiProperties,modifiedPackage);
        existingDO.updateRow(pkgSettingsRow);
        
        Row transformsRow=existingDO.getRow("SWPackageTransforms");
        this.setMSITransformsRow(transformsRow, msiProperties);
        existingDO.updateRow( transformsRow);
        
        Row swpkgLicRow= existingDO.getRow("SWPkgLicenseDetails");
        this.setSWPkgLicenseRow(swpkgLicRow, modifiedPackage);
        existingDO.updateRow( swpkgLicRow);

        // The mode is recalculated last, after the source URL and uninstall file rows changed, and
        // the package row is updated again so a single persistence update writes everything.
        Integer packageMode = getPackageMode(existingDO,modifiedPackage);
        swPackageRow.set("PACKAGE_MODE", packageMode);
        existingDO.updateRow(swPackageRow);

        SyMUtil.getPersistence().update(existingDO);
    }
	
	/**
	 * Rebuilds the package's pre/post configurations in modify mode and appends them. When nothing
	 * comes back and the package already has a collection (ID not 0), its SWPkgPrePostCollnRel
	 * rows are removed from the object and that collection's folder under the customer's
	 * collections directory is deleted. One persistence update then writes the changes.
	 */
	public void modifySWPrePostDataObject(final ActionMapping actionMapping, final Long userID, final Long customerID, final DataObject existingDO, final Package modifiedPackage, final boolean isForAllCustomers) throws Exception {
        final Row swPackageRow = existingDO.getRow("SWPackage");
        final boolean isModify = true;
        final DataObject collectionDO = SWPrePostPackageHandler.getInstance().createConfigurations(actionMapping, userID, swPackageRow, modifiedPackage, isModify, isForAllCustomers, null);
        existingDO.append(collectionDO);
        if (collectionDO.isEmpty()) {
            final Long pkgId = (Long)swPackageRow.get("PACKAGE_ID");
            final Long collectionID = SWPrePostPackageHandler.getInstance().getCollectionIdFromPkgId(pkgId);
            if (collectionID != 0L) {
                existingDO.deleteRows("SWPkgPrePostCollnRel", (Criteria)null);
                final String foldername = DCMetaDataUtil.getInstance().getClientDataDir(customerID) + File.separator + "collections" + File.separator + collectionID;
                if (ApiFactory.getFileAccessAPI().isFileExists(foldername)) {
                    ApiFactory.getFileAccessAPI().deleteDirectory(foldername);
                }
            }
        }
        SyMUtil.getPersistence().update(existingDO);
    }
	
	/**
	 * For each customer ID in the database, registers swpackage.xml in that customer's master
	 * repository, regenerates master metadata and hides PACK_NOT_ADDED. Nothing happens when the
	 * lookup returns null; a failure for one customer stops the loop and propagates.
	 * addPackageToRepository calls this with customer filtering skipped.
	 */
	public void updateDataForAllCustomers() throws Exception {
        final Long[] customers = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
        if (customers != null) {
            SWPackageHandler.out.log(Level.INFO, "Updating swpackage.xml and generating master-meta-data.xml for customerIDs :: {0} ", Arrays.asList(customers));
            for (int z = 0; z < customers.length; ++z) {
                final Long customerids = customers[z];
                DCMetaDataUtil.getInstance().addOrUpdateMasterRepository("swpackage", "swpackage", "swpackage.xml", 100, customerids);
                DCMetaDataUtil.getInstance().generateMasterMetaData(customerids);
                MessageProvider.getInstance().hideMessage("PACK_NOT_ADDED", customerids);
            }
        }
    }
	
	/**
	 * Copies the package's descriptive fields onto the row. HTTP_URL_OPTION is 1 for an HTTP
	 * upload and 0 otherwise, the value the summaries and deletePackage test later, and
	 * REBOOT_OPTION is set to 0 here. The two flags come from the caller so that a modify can keep
	 * the stored values.
	 */
	private void setSWPackageRow(final Row swPackageRow, final Package swPackage, final boolean isForAllCustomers, final boolean isTemplatePkg) {
        final SoftwareArguments swArguments = swPackage.getArguments();
        swPackageRow.set("PACKAGE_TYPE", swPackage.getType());
        swPackageRow.set("PACKAGE_PATH", swArguments.getPath());
        swPackageRow.set("PACKAGE_NAME", swPackage.getName());
        swPackageRow.set("PACKAGE_MANUFACTURER", swPackage.getManufacturer());
        swPackageRow.set("PACKAGE_VERSION", swPackage.getVersion());
        swPackageRow.set("PACKAGE_LANGUAGE", swPackage.getLanguage());
        swPackageRow.set("PACKAGE_DESC", swPackage.getDescription());
        swPackageRow.set("ROOT_PATH", swArguments.getRootPath());
        swPackageRow.set("PACKAGE_SOURCE_URL", swArguments.getSourceURL());
        swPackageRow.set("HTTP_URL_OPTION", swArguments.isHTTPUpload() ? 1 : 0);
        swPackageRow.set("REBOOT_OPTION", Integer.valueOf(0));
        swPackageRow.set("CREATION_TIME", swPackage.getCreatedTime());
        swPackageRow.set("MODIFIED_TIME", swPackage.getModifiedTime());
        swPackageRow.set("SEARCH_ID", swPackage.getSearchID());
        swPackageRow.set("IS_FOR_ALL_CUSTOMERS", isForAllCustomers);
        swPackageRow.set("IS_CREATED_FROM_TEMPLATE", isTemplatePkg);
        swPackageRow.set("OS_PLATFORM", swPackage.getPlatform());
        swPackageRow.set("IS_FOR_ALL_LANG", swPackage.getIsForAllLang());
        swPackageRow.set("ARCHITECTURE", swPackage.getArchitecture());
        swPackageRow.set("TIMEOUTVALUE", swPackage.getTimeout());
    }
	
	/**
	 * Derives PACKAGE_MODE. Types 1, 4 and 8, any type not handled below, and any failure give 2.
	 * Type 2 looks at command strings: install parameters alone give 0, an uninstall command alone
	 * gives 1, both or neither give 2. Type 3 counts install when the first source URL row has
	 * install type 0, and uninstall when there is a non-empty uninstall command or any uninstall
	 * file row, then maps the pair the same way.
	 */
	private Integer getPackageMode(final DataObject packageObject, final Package swPackage) {
        int packageMode = 2;
        try {
            final SoftwareArguments swArguments = swPackage.getArguments();
            final int packageType = swPackage.getType();
            if (packageType == 1 || packageType == 4 || packageType == 8) {
                return packageMode;
            }
            if (packageType == 2) {
                boolean installCmd = false;
                boolean uninstallCmd = false;
                final String installCmdParams = swArguments.getInstallCommandParams();
                if (installCmdParams != null && !installCmdParams.equals("")) {
                    installCmd = true;
                }
                final String uninstallCmdParams = swArguments.getUninstallCommand();
                if (uninstallCmdParams != null && !uninstallCmdParams.equals("")) {
                    uninstallCmd = true;
                }
                if (installCmd && !uninstallCmd) {
                    packageMode = 0;
                }
                else if (uninstallCmd && !installCmd) {
                    packageMode = 1;
                }
                return packageMode;
            }
            if (packageType == 3) {
                // Only the first source URL row is read, so with both install and uninstall
                // uploads the result depends on which row the data object returns first.
                final Row packageInstallRow = packageObject.getRow("SWPackageSourceURL");
                final Row packageUninstallRow = packageObject.getRow("SWPackageUninstall");
                final Row packageUninstallFilesRow = packageObject.getRow("SWUninstallFiles");
                boolean installCmd = false;
                boolean uninstallCmd = false;
                if (packageInstallRow != null) {
                    final Integer installCommand = (Integer)packageInstallRow.get("PACKAGE_INSTALL_TYPE");
                    // A null install type makes equals throw; the catch then leaves the mode at 2.
                    if (installCommand.equals(0)) {
                        installCmd = true;
                    }
                }
                if (packageUninstallRow != null) {
                    final String uninstallCommand = (String)packageUninstallRow.get("UNINSTALL_CMD");
                    if ((uninstallCommand != null && !uninstallCommand.equals("")) || packageUninstallFilesRow != null) {
                        uninstallCmd = true;
                    }
                }
                if (installCmd && !uninstallCmd) {
                    packageMode = 0;
                }
                else if (uninstallCmd && !installCmd) {
                    packageMode = 1;
                }
                return packageMode;
            }
        }
        catch (final Exception e) {
            SWPackageHandler.out.log(Level.WARNING, "Exception getting packagemode of the Swpackage...", e);
        }
        return packageMode;
    }
	
	/**
	 * Copies the install command and parameters, storing the parameters in both INSTALL_CMD_PARAMS
	 * and INSTALL_CMD_PARAMS_EX, then the pre- and post-install script settings with
	 * ignore-exit-code flags stored as 1 or 0. The package's scripts and each script object must
	 * be non-null.
	 */
	private void setSWInstallRow(final Row installRow, final Package swPackage) {
        final SoftwareArguments swArguments = swPackage.getArguments();
        installRow.set("INSTALL_CMD", swArguments.getInstallCommand());
        installRow.set("INSTALL_CMD_PARAMS", swArguments.getInstallCommandParams());
        installRow.set("INSTALL_CMD_PARAMS_EX", swArguments.getInstallCommandParams());
        final ScriptObject preInstallScript = swPackage.getScripts().getPreInstallScript();
        installRow.set("ENABLE_PRE_INSTALL_CMD", preInstallScript.isEnabled());
        installRow.set("PRE_INSTALL_CMD", preInstallScript.getCommand());
        installRow.set("PRE_INSTALL_CMD_PARAMS", preInstallScript.getParams());
        installRow.set("PRE_INSTALL_SUCCESS_EC", preInstallScript.getExitCode());
        installRow.set("PRE_INSTALL_IGNORE_EC", preInstallScript.ignoreExitCode() ? 1 : 0);
        final ScriptObject postInstallScript = swPackage.getScripts().getPostInstallScript();
        installRow.set("ENABLE_POST_INSTALL_CMD", postInstallScript.isEnabled());
        installRow.set("POST_INSTALL_CMD", postInstallScript.getCommand());
        installRow.set("POST_INSTALL_CMD_PARAMS", postInstallScript.getParams());
        installRow.set("POST_INSTALL_SUCCESS_EC", postInstallScript.getExitCode());
        installRow.set("POST_INSTALL_IGNORE_EC", postInstallScript.ignoreExitCode() ? 1 : 0);
    }
	
	/**
	 * Same shape as setSWInstallRow for uninstall: the uninstall command plus pre- and
	 * post-uninstall script settings, with ignore flags stored as 1 or 0.
	 */
	private void setSWUninstallRow(final Row uninstallRow, final Package swPackage) {
        final SoftwareArguments swArguments = swPackage.getArguments();
        uninstallRow.set("UNINSTALL_CMD", swArguments.getUninstallCommand());
        final ScriptObject preUninstallScript = swPackage.getScripts().getPreUninstallScript();
        uninstallRow.set("ENABLE_PRE_UNINSTALL_CMD", preUninstallScript.isEnabled());
        uninstallRow.set("PRE_UNINSTALL_CMD", preUninstallScript.getCommand());
        uninstallRow.set("PRE_UNINSTALL_CMD_PARAMS", preUninstallScript.getParams());
        uninstallRow.set("PRE_UNINSTALL_SUCCESS_EC", preUninstallScript.getExitCode());
        uninstallRow.set("PRE_UNINSTALL_IGNORE_EC", preUninstallScript.ignoreExitCode() ? 1 : 0);
        final ScriptObject postUninstallScript = swPackage.getScripts().getPostUninstallScript();
        uninstallRow.set("ENABLE_POST_UNINSTALL_CMD", postUninstallScript.isEnabled());
        uninstallRow.set("POST_UNINSTALL_CMD", postUninstallScript.getCommand());
        uninstallRow.set("POST_UNINSTALL_CMD_PARAMS", postUninstallScript.getParams());
        uninstallRow.set("POST_UNINSTALL_SUCCESS_EC", postUninstallScript.getExitCode());
        uninstallRow.set("POST_UNINSTALL_IGNORE_EC", postUninstallScript.ignoreExitCode() ? 1 : 0);
    }
	
	/**
	 * INSTALL_EXIT_CODE is written as 0; the package's accepted exit codes go into
	 * INSTALL_MUL_EXIT_CODES as given, which is where getPackageProperty reads them back.
	 */
	private void setMSISettingsRow(final Row msiSettingsRow, final MSIProperties msiProperties, final Package pkg) {
        msiSettingsRow.set("ENABLE_LOGGING", msiProperties.isEnableLogging());
        msiSettingsRow.set("DISABLE_ADDREMOVE_UNINST", msiProperties.isUninstallDisabled());
        final Integer ecValue = 0;
        msiSettingsRow.set("INSTALL_EXIT_CODE", ecValue);
        final String code = pkg.getInstallExitcode();
        msiSettingsRow.set("INSTALL_MUL_EXIT_CODES", code);
    }
	
	private void setMSITransformsRow(final Row transformsRow, final MSIProperties msiProperties) {
        transformsRow.set("TRANSFORMS_FILE", msiProperties.getMstPath());
    }
	
	private void setSWPkgLicenseRow(final Row swPkgLicenseRow, final Package swPackage) {
        swPackage.getArguments();
        swPkgLicenseRow.set("PACKAGE_LICENSE_TYPE", swPackage.getLicenseType());
    }
	
	private void setSWPkgSoftwareRow(final Row swPkgSoftwareRow, final Package swPackage) {
        swPkgSoftwareRow.set("SOFTWARE_ID", swPackage.getSoftwareId());
    }
	
	/**
	 * Relates a package to the predefined package it came from, storing the predefined ID in
	 * PATCHID. isAutomated, checkPkgRequiresRunAs and getPackageIDFromRelationTable read this row.
	 * A failure is only logged, and the package is then treated as not automated.
	 */
	public void addPkgToPreDefPkgRel(final long packageID, final long preDefPackageID) {
        try {
            final DataObject pkgRelDO = SyMUtil.getPersistence().constructDataObject();
            final Row preRelRow = new Row("SWPackageToPatchRel");
            preRelRow.set("PACKAGE_ID", packageID);
            preRelRow.set("PATCHID", preDefPackageID);
            pkgRelDO.addRow(preRelRow);
            SyMUtil.getPersistence().add(pkgRelDO);
        }
        catch (final Exception e) {
            SWPackageHandler.out.log(Level.WARNING, "Exception in adding values to SWPackageToPatchRel table.", e);
        }
    }
	
	/**
	 * Builds, without storing, one CSToSWPackageSourceURL row; populateSWPackageDO gathers these
	 * and adds them after the package rows. Returns null if the data object cannot be constructed.
	 */
	private DataObject addCheckSumRelation(final Object checkSumID, final Object packageSourceID) {
        DataObject checkSumMapDO = null;
        try {
            checkSumMapDO = SyMUtil.getPersistence().constructDataObject();
            final Row pkgCheckSumRelRow = new Row("CSToSWPackageSourceURL");
            pkgCheckSumRelRow.set("SWPACKAGE_SOURCE_ID", packageSourceID);
            pkgCheckSumRelRow.set("CHECKSUM_ID", checkSumID);
            checkSumMapDO.addRow(pkgCheckSumRelRow);
        }
        catch (final Exception e) {
            SWPackageHandler.out.log(Level.WARNING, "Exception while updating check sum rows :: ", e);
        }
        return checkSumMapDO;
    }
	
	public Properties getServerProperties() {
        final Properties serverProperties = new Properties();
        serverProperties.setProperty("serverName", ApiFactoryProvider.getUtilAccessAPI().getServerName());
        serverProperties.setProperty("serverPort", String.valueOf(ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort()));
        serverProperties.setProperty("protocol", "http://");
        return serverProperties;
    }
	
	/**
	 * Builds the package XML path relative to the client data parent directory; a shared package
	 * (-1) has no customer folder. With '/' as separator, package 42 of customer 5 gives
	 * /<relative dir>/5/swpackage/sw42.xml, and of customer -1 gives /<relative
	 * dir>/swpackage/sw42.xml. createXmlFile and deletePackage prefix it with the parent
	 * directory.
	 */
	private String getRelativeXMLPath(final long packageID, final long customerID) {
        final String custIDFolder = (customerID != -1L) ? (File.separator + customerID) : "";
        final String xmlFileName = File.separator + DCMetaDataUtil.getInstance().getClientDataDirRelative() + custIDFolder + File.separator + "swpackage" + File.separator + "sw" + packageID + ".xml";
        return xmlFileName;
    }
	
	/**
	 * Writes a data object to the client data parent directory plus the given relative path, after
	 * making sure a swpackage directory exists: the customer's for a real customer ID, the shared
	 * one for null or -1. The path and the ID must refer to the same customer, since the path
	 * decides where the file goes and the ID only which directory is created. Failures are
	 * rethrown as SyMException 1001.
	 */
	public void createXmlFile(DataObject swDO, final String xmlFilePath, final Long customerID) throws Exception {
		SWPackageHandler.out.log(Level.INFO, "In createXmlFile function..");
        SWPackageHandler.out.log(Level.FINE, "DATA OBJECT\t:\t" + swDO + "\nPacKage file path\t:\t" + xmlFilePath + "\t : customerID: " + customerID);
        swDO = ConfigUtil.checkColonInDO(swDO);
        try {
            final String serverXMLPath = DCMetaDataUtil.getInstance().getClientDataParentDir() + xmlFilePath;
            String serverXMLDir = "";
            if (customerID != null && customerID != -1L) {
                serverXMLDir = DCMetaDataUtil.getInstance().getClientDataDir(customerID) + File.separator + "swpackage";
            }
            else {
                serverXMLDir = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + "swpackage";
            }
            final boolean exists = ApiFactory.getFileAccessAPI().isFileExists(serverXMLDir);
            if (!exists) {
                final boolean success = ApiFactory.getFileAccessAPI().createDirectory(serverXMLDir);
                if (success) {
                    SWPackageHandler.out.log(Level.INFO, "{0} directory created", serverXMLDir.replace("\\", "\\\\"));
                }
            }
            DCMetaDataUtil.getInstance().generateXML(swDO, serverXMLPath);
            SWPackageHandler.out.log(Level.INFO, "{0} - file created.", serverXMLPath.replace("\\", "\\\\"));
        }
        catch (final Exception exp) {
            SWPackageHandler.out.log(Level.WARNING, "Exception creating xml file under webapps...", exp);
            throw new SyMException(1001, (Throwable)exp);
        }
    }

    /**
     * Sets ROOT_PATH, and for file type 2 also PACKAGE_PATH, on the package loaded with
     * createSWDataObject, stores it, and rewrites the package XML from the stored result using the
     * PACKAGE_SOURCEFILE in its path row.
     */
    public void addRootPathToPackage(final Long packId, final Long customerId, final String rootPath, final int fileType) throws Exception {
        SWPackageHandler.out.log(Level.INFO, "Adding Root_Path to packageId:" + packId + ",rootPath:" + rootPath);
        final Column column = Column.getColumn("SWPackage", "PACKAGE_ID");
        final Criteria criteria = new Criteria(column, (Object)packId, QueryConstants.EQUAL);
        final DataObject data = this.createSWDataObject(criteria);
        if (fileType != 2) {
            data.set("SWPackage", "ROOT_PATH", (Object)rootPath);
        }
        else {
            data.set("SWPackage", "ROOT_PATH", (Object)rootPath);
            data.set("SWPackage", "PACKAGE_PATH", (Object)rootPath);
        }
        final DataObject afterupdata = SyMUtil.getPersistence().update(data);
        final String packageSourceFile = (String)afterupdata.getFirstRow("SWPackagePath").get("PACKAGE_SOURCEFILE");
        this.createXmlFile(afterupdata, packageSourceFile, customerId);
    }
	
	/**
	 * False when the package row or its flag is missing; exceptions from the lookup propagate.
	 */
	public boolean isPkgForAllCustomer(final long packID) throws Exception {
        final Boolean isAllCustomerPkg = (Boolean)DBUtil.getValueFromDB("SWPackage", "PACKAGE_ID", Long.valueOf(packID), "IS_FOR_ALL_CUSTOMERS");
        return isAllCustomerPkg == null ? false : isAllCustomerPkg;
    }

    /**
     * Outside MSP mode any user may change any package. In MSP mode a package for all customers
     * may be changed only by an admin or by the user recorded in SWPackageToDCUserRel as its
     * creator; customer-specific and unknown packages are allowed. For example non-admin user 7 on
     * a shared package created by user 3 gets false.
     */
    public boolean isUserHavingPermission(final long userID, final long packID) throws Exception {
        boolean isUserHavingPermission = true;
        if (CustomerInfoUtil.getInstance().isMSP()) {
            Row row = DBUtil.getRowFromDB("SWPackage", "PACKAGE_ID", Long.valueOf(packID));
            boolean isAdminUser = false;
            boolean isSameUser = false;
            if (row != null) {
                final boolean isAllcustomerPkg = (boolean)row.get("IS_FOR_ALL_CUSTOMERS");
                if (isAllcustomerPkg) {
                    final long loginID = DCCoreUserHandler.getLoginIdForUserId(userID);
                    isAdminUser = DCCoreUserHandler.isUserInAdminRole(loginID);
                    row = DBUtil.getRowFromDB("SWPackageToDCUserRel", "PACKAGE_ID", Long.valueOf(packID));
                    if (row != null) {
                        final Long tempuserId = (Long)row.get("DC_USER_ID");
                        // The stored creator is compared with the boxed userID; a null DC_USER_ID
                        // makes this throw to the caller.
                        if (tempuserId.equals(userID)) {
                            isSameUser = true;
                        }
                    }
                    if (!isAdminUser && !isSameUser) {
                        isUserHavingPermission = false;
                    }
                }
            }
        }
        return isUserHavingPermission;
    }
	
	/**
	 * In MSP mode a customer-specific package is visible only when the user is mapped through
	 * LoginUserCustomerMapping to a customer the package belongs to. Shared packages, unknown
	 * packages, and every package outside MSP mode are visible.
	 */
	public boolean isUserHavingPermissionToViewPkg(final long userID, final long packID) throws Exception {
        boolean isUserHavingPermission = true;
        if (CustomerInfoUtil.getInstance().isMSP()) {
            final Row row = DBUtil.getRowFromDB("SWPackage", "PACKAGE_ID", Long.valueOf(packID));
            if (row != null) {
                final boolean isAllcustomerPkg = (boolean)row.get("IS_FOR_ALL_CUSTOMERS");
                if (!isAllcustomerPkg) {
                    final SelectQuery selectQuery = (SelectQuery)new SelectQueryImpl(new Table("SWPackage"));
                    final Join pkgToCustRel = new Join("SWPackage", "SWPkgToCustomerRel", new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" }, Join.INNER_JOIN);
                    final Join custToLoginUser = new Join("SWPkgToCustomerRel", "LoginUserCustomerMapping", new String[] { "CUSTOMER_ID" }, new String[] { "CUSTOMER_ID" }, Join.INNER_JOIN);
                    selectQuery.addJoin(pkgToCustRel);
                    selectQuery.addJoin(custToLoginUser);
                    selectQuery.addSelectColumn(Column.getColumn((String)null, "*"));
                    final Criteria packCri = new Criteria(Column.getColumn("SWPackage", "PACKAGE_ID"), (Object)packID, QueryConstants.EQUAL);
                    final Criteria userCri = new Criteria(Column.getColumn("LoginUserCustomerMapping", "DC_USER_ID"), (Object)userID, QueryConstants.EQUAL);
                    selectQuery.setCriteria(packCri.and(userCri));
                    final DataObject dObj = SyMUtil.getPersistence().get(selectQuery);
                    if (dObj.isEmpty()) {
                        isUserHavingPermission = false;
                    }
                }
            }
        }
        return isUserHavingPermission;
    }
	
	private DataObject modifyFilters(final Row packageRow, final Package swpackage) throws Exception {
        return SWPrePostPackageHandler.getInstance().createFilters(packageRow, swpackage);
    }
	
	/**
	 * Removes the package's filters: first reads the FILTER_IDs through its filter expressions,
	 * deletes those Filter rows, then deletes the package's SWPkgToFilterExpRel rows. The IDs must
	 * be read before the relation rows go, since the relation is the link from package to filter
	 * used here.
	 */
	public void deleteFilters(final long packageID) throws Exception {
        final SelectQuery selectQuery = (SelectQuery)new SelectQueryImpl(Table.getTable("SWPkgToFilterExpRel"));
        final Join join2 = new Join("SWPkgToFilterExpRel", "FilterExpression", new String[] { "FILTER_EXPRESSION_ID" }, new String[] { "FILTER_EXPRESSION_ID" }, Join.LEFT_JOIN);
        selectQuery.addJoin(join2);
        selectQuery.addSelectColumn(Column.getColumn((String)null, "*"));
        final Criteria criteria = new Criteria(Column.getColumn("SWPkgToFilterExpRel", "PACKAGE_ID"), (Object)packageID, QueryConstants.EQUAL, false);
        selectQuery.setCriteria(criteria);
        final DataObject filtersDobj = SyMUtil.getPersistence().get(selectQuery);
        final Iterator rows = filtersDobj.getRows("FilterExpression");
        final Object[] columnValues = DBUtil.getColumnValues(rows, "FILTER_ID");
        SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("Filter", "FILTER_ID"), columnValues, QueryConstants.IN));
        SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("SWPkgToFilterExpRel", "PACKAGE_ID"), (Object)packageID, QueryConstants.EQUAL, false));
    }
   
   // Join type 2 is an inner join, 1 a left join; criteria comparator 0 is "equal"
   public SelectQuery getAssociatedGroupDO(Long packageId) {
        SelectQuery query = null;
        try {
                       
            // Builds, without running, a query from the package through its published-package
            // configuration to collections, their filter-based custom groups and resources, and
            // the users mapped to each collection. It selects resource name and ID, collection ID,
            // type and modified time, and user ID and first name. Returns null if building fails.
            query = new SelectQueryImpl(Table.getTable("SWPackage"));            
            query.addJoin(new Join("SWPackage", "SWPublishPkgConfig", new String[]{"PACKAGE_ID"}, new String[]{"PUBLISH_PACKAGE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("SWPublishPkgConfig", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("Collection", "FilterToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("FilterToCollection", "FilterToCustomGroupRel", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("FilterToCustomGroupRel", "CustomGroup", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("FilterToCustomGroupRel", "Resource", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("Collection", "DCUsersCollectionMapping", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("DCUsersCollectionMapping", "AaaUser", new String[]{"DC_USER_ID"}, new String[]{"USER_ID"}, Join.INNER_JOIN));
            
            Criteria cri = new Criteria(new Column("SWPackage", "PACKAGE_ID"), packageId,
                          QueryConstants.EQUAL);
            query.setCriteria(cri);
            
            query.addSelectColumn(Column.getColumn("Resource", "NAME"));
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_TYPE"));
            query.addSelectColumn(Column.getColumn("Collection", "MODIFIED_TIME"));
            query.addSelectColumn(Column.getColumn("AaaUser", "USER_ID"));
            query.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME"));
        }
        catch (Exception ex) {
            swdistributelog.log(Level.WARNING,"Caught Exception while checking whether any SSP group is defined for that package",ex);
            ex.printStackTrace();
        }
        return query;
    }
    
   /**
    * Runs getAssociatedGroupDO on its own connection and turns each row into a Hashtable with
    * RESOURCE_NAME, GROUP_TYPE, CREATED_BY and a formatted MODIFIED_TIME. Hashtable rejects null
    * values, so a row with a null name stops the loop and the list built so far is returned.
    */
   public List getAssociatedGroupDetails(Long packageId) {
       Connection conn  = null;
        DataSet ds = null;
       List groupList = new ArrayList();
       try {
           SelectQuery query = getAssociatedGroupDO(packageId);
           RelationalAPI relapi = RelationalAPI.getInstance();
           conn = relapi.getConnection();

           ds = relapi.executeQuery(query, conn);

           while (ds.next()) {
               String resourceName = (String) ds.getValue("NAME");
               int configType = ((Integer) ds.getValue("COLLECTION_TYPE")).intValue();
               String type = I18N.getMsg("dc.common.USER",new Object[0]);
               // COLLECTION_TYPE 1 shows the computer label; any other value keeps the user label.
               if (configType == 1) {
                   type =I18N.getMsg("dc.common.COMPUTER",new Object[0]);
               }
               String createdBy = (String) ds.getValue("FIRST_NAME");
               long dateInLong = ((Long) ds.getValue("MODIFIED_TIME")).longValue();
               Hashtable groupDetailHash = new Hashtable();
               groupDetailHash.put("RESOURCE_NAME",resourceName);
               groupDetailHash.put("GROUP_TYPE",type);               
               groupDetailHash.put("CREATED_BY",createdBy);             
               groupDetailHash.put("MODIFIED_TIME",Utils.getEventTime(dateInLong));               
               groupList.add(groupDetailHash); 
           }           
       } catch (Exception exp) {
           out.log(Level.WARNING, "DataAccessException while getting computer info...",exp);
       }finally{
           try {
               if (ds != null) {
                   ds.close();
               }
               // If getting the connection failed, conn is null and this close throws; the
               // surrounding catch logs that instead of letting it escape.
               conn.close();
           } catch (Exception e) {
               out.log(Level.WARNING, "could not close the connection",e);
           }
       }
       return groupList;
   }
   
    /**
     * Runs getAssociatedConfigDefinedDO and maps each configuration to a Hashtable of name,
     * computer or user type, localized status, user, modified time, the six status counts, count
     * description and platform name. Count values pass through String.valueOf, so a null count
     * becomes the text "null".
     */
    public List getAssociatedConfigurationDetails(Long packageId) {
       Connection conn  = null;
        DataSet ds = null;
       List configList = new ArrayList();
       try {
           SelectQuery query = getAssociatedConfigDefinedDO(packageId);
           RelationalAPI relapi = RelationalAPI.getInstance();
           conn = relapi.getConnection();

           ds = relapi.executeQuery(query, conn);

           while (ds.next()) {
                String configName = (String) ds.getValue("COLLECTION_NAME");
                int configType = ((Integer) ds.getValue("COLLECTION_TYPE")).intValue();
                String type = I18N.getMsg("dc.common.USER",new Object[0]);
                if (configType == 1) {
                    type = I18N.getMsg("dc.common.COMPUTER",new Object[0]);
                }
                String createdBy = (String) ds.getValue("FIRST_NAME");
                // Creator and modifier both come from the single user joined in the query, so the
                // two values are the same.
                String modifiedBy = (String) ds.getValue("FIRST_NAME");
                long dateInLong = ((Long) ds.getValue("MODIFIED_TIME")).longValue();
                String modifiedTime = Utils.getEventTime(dateInLong);
                String totalTarget = String.valueOf(ds.getValue("TOTAL_TARGET_COUNT"));
                String yetToApply = String.valueOf(ds.getValue("YET_TO_APPLY_COUNT"));
                String successCount = String.valueOf(ds.getValue("SUCCESS_COUNT"));
                String failedCount = String.valueOf(ds.getValue("FAILED_COUNT"));
                String inprogCount = String.valueOf(ds.getValue("RETRY_INPROGRESS_COUNT"));
                String notApplicable = String.valueOf(ds.getValue("NOT_APPLICABLE_COUNT"));
                String statusCount = (String) ds.getValue("STATUS_COUNT_DESC");
                String platform = (String) ds.getValue("OS_PLATFORM_NAME");
                String status = (String) ds.getValue("LABEL");
                // The LABEL column holds a message key, which is localized here.
                status = I18N.getMsg(status,new Object[0]);
                Hashtable configDetailHash = new Hashtable();
                configDetailHash.put("configName", configName);
                configDetailHash.put("configType", type);
                configDetailHash.put("status", status);
                configDetailHash.put("createdBy", createdBy);
                configDetailHash.put("modifiedBy", modifiedBy);
                configDetailHash.put("modifiedTime", modifiedTime);
                configDetailHash.put("totalTarget", totalTarget);
                configDetailHash.put("yetToApply", yetToApply);
                configDetailHash.put("successCount", successCount);
                configDetailHash.put("failedCount", failedCount);
                configDetailHash.put("inprogCount", inprogCount);
                configDetailHash.put("notApplicable", notApplicable);
                configDetailHash.put("statusCount", statusCount);
                configDetailHash.put("platform", platform);
                configList.add(configDetailHash);
           }
       } catch (Exception exp) {
           out.log(Level.WARNING, "DataAccessException while getting computer info...", exp);
       }finally{
           try {
               if (ds != null) {
                   ds.close();
               }
               conn.close();
           } catch (Exception e) {
               out.log(Level.WARNING, "could not close the connection",e);
           }
       }
       return configList;
   }
    
    /**
     * Builds, without running, a query for the package's configurations in COLLECTION_STATE 0 with
     * status label, customer, status summary counts, platform and user. Every join is inner, so a
     * configuration missing any of those rows is left out. Returns null if building fails.
     */
    public SelectQuery getAssociatedConfigDefinedDO(Long packageId) {
        SelectQuery query = null;
        try {
            String baseTableName="SWPackage";
            Table baseTable = Table.getTable(baseTableName);           
            query= new SelectQueryImpl(baseTable);
            
            query.addJoin(new Join(baseTableName, "SWPackageConfig", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("SWPackageConfig", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "CollectionStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CollectionStatus", "ConfigStatusDefn", new String[]{"STATUS"}, new String[]{"STATUS_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "CollectionStatusSummary", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "OSPlatformType", new String[]{"PLATFORM_ID"}, new String[]{"OS_PLATFORM_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "DCUsersCollectionMapping", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("DCUsersCollectionMapping", "AaaUser", new String[]{"DC_USER_ID"}, new String[]{"USER_ID"}, Join.INNER_JOIN));
                       
           Criteria cri = new Criteria(new Column("SWPackage", "PACKAGE_ID"), packageId,
                          QueryConstants.EQUAL);
           cri = cri.and( new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"),
                              Integer.valueOf(0),
                              QueryConstants.EQUAL) );
           query.setCriteria(cri);
           
           query.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_ID"));
           query.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_NAME"));           
           query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
           query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
           query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_TYPE"));
           query.addSelectColumn(Column.getColumn("Collection", "MODIFIED_TIME"));           
           query.addSelectColumn(Column.getColumn("AaaUser", "USER_ID"));
           query.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME"));
           query.addSelectColumn(Column.getColumn("ConfigStatusDefn", "STATUS_ID"));
           query.addSelectColumn(Column.getColumn("ConfigStatusDefn", "LABEL"));
           query.addSelectColumn(Column.getColumn("CollnToCustomerRel", "COLLECTION_ID"));
           query.addSelectColumn(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"));
           query.addSelectColumn(Column.getColumn("CollectionStatusSummary", "COLLECTION_ID"));
           query.addSelectColumn(Column.getColumn("CollectionStatusSummary", "TOTAL_TARGET_COUNT"));
           query.addSelectColumn(Column.getColumn("CollectionStatusSummary", "YET_TO_APPLY_COUNT"));
           query.addSelectColumn(Column.getColumn("CollectionStatusSummary", "SUCCESS_COUNT"));
           query.addSelectColumn(Column.getColumn("CollectionStatusSummary", "FAILED_COUNT"));
           query.addSelectColumn(Column.getColumn("CollectionStatusSummary", "RETRY_INPROGRESS_COUNT"));
           query.addSelectColumn(Column.getColumn("CollectionStatusSummary", "NOT_APPLICABLE_COUNT"));
           query.addSelectColumn(Column.getColumn("CollectionStatusSummary", "STATUS_COUNT_DESC"));
           query.addSelectColumn(Column.getColumn("OSPlatformType", "OS_PLATFORM_ID"));
           query.addSelectColumn(Column.getColumn("OSPlatformType", "OS_PLATFORM_NAME"));
            
        } catch (Exception ex) {
            swdistributelog.log(Level.WARNING,"Caught Exception while checking whether any configuration is defined for that package",ex);
        }
        return query;
    }
    
    /**
     * Fetches the package's configurations in state 0 that are shown in views, with their customer
     * relations. When isSkipCustFilter is true the thread-local customer filter is skipped for the
     * query and restored in finally. isSkipCustFilter is unboxed, so it must not be null. Returns
     * null on a data access failure.
     */
    public DataObject isConfigDefinedDO(Long packageId,Boolean isSkipCustFilter) {
        DataObject resultDO = null;
        try {
            String baseTableName="SWPackage";
            Table baseTable = Table.getTable(baseTableName); 
            if(isSkipCustFilter){
                CustomerInfoThreadLocal.setSkipCustomerFilter("true");
            }
            SelectQuery query= new SelectQueryImpl(baseTable);           
            
            query.addJoin(new Join(baseTableName, "SWPackageConfig", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("SWPackageConfig", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
            
           Criteria cri = new Criteria(new Column("SWPackage", "PACKAGE_ID"), packageId,QueryConstants.EQUAL);             
          cri = cri.and( new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"),Integer.valueOf(0),QueryConstants.EQUAL) );
           cri = cri.and( new Criteria(Column.getColumn("Collection", "SHOW_IN_VIEW"),Boolean.TRUE,QueryConstants.EQUAL) );
           query.setCriteria(cri);
           
           query.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_ID"));
           query.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_NAME"));           
           query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
           query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
           query.addSelectColumn(Column.getColumn("Collection","SHOW_IN_VIEW"));
           query.addSelectColumn(Column.getColumn("CollnToCustomerRel", "COLLECTION_ID"));
           query.addSelectColumn(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"));

            resultDO = SyMUtil.getPersistence().get(query);
            
        } catch (DataAccessException ex) {
            swdistributelog.log(Level.WARNING,"Caught Exception while checking whether any configuration is defined for that package",ex);
        }
        finally{
            if(isSkipCustFilter){
                CustomerInfoThreadLocal.setSkipCustomerFilter("false");
            }
        }
        return resultDO;
    }
    
    /**
     * Like isConfigDefinedDO, but only for configurations that have a CollectionTemplate row,
     * returning TEMPLATE_ID too, and without the SHOW_IN_VIEW condition.
     */
    public DataObject isConfigUserTemplateDefinedDO(Long packageId,Boolean isSkipCustFilter) {
        DataObject resultDO = null;
        try {
            String baseTableName="SWPackage";
            Table baseTable = Table.getTable(baseTableName);
            if(isSkipCustFilter){
                CustomerInfoThreadLocal.setSkipCustomerFilter("true");
            }
            SelectQuery query= new SelectQueryImpl(baseTable);           
            
            query.addJoin(new Join(baseTableName, "SWPackageConfig", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("SWPackageConfig", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "CollectionTemplate", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
            
           Criteria cri = new Criteria(new Column("SWPackage", "PACKAGE_ID"), packageId,QueryConstants.EQUAL);             
          cri = cri.and( new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"),Integer.valueOf(0),QueryConstants.EQUAL) );
           query.setCriteria(cri);
           
           query.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_ID"));
           query.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_NAME"));           
           query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
           query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
           query.addSelectColumn(Column.getColumn("Collection","SHOW_IN_VIEW"));
           query.addSelectColumn(Column.getColumn("CollnToCustomerRel", "COLLECTION_ID"));
           query.addSelectColumn(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"));
           query.addSelectColumn(Column.getColumn("CollectionTemplate", "COLLECTION_ID"));
           query.addSelectColumn(Column.getColumn("CollectionTemplate", "TEMPLATE_ID"));

            resultDO = SyMUtil.getPersistence().get(query);
            
        } catch (DataAccessException ex) {
            swdistributelog.log(Level.WARNING,"Caught Exception while checking whether any configuration is defined for that package",ex);           
        }
        finally{
            if(isSkipCustFilter){
                CustomerInfoThreadLocal.setSkipCustomerFilter("false");
            }
        }
        return resultDO;
    }

    // Collection state 3 marks a trashed configuration
    public DataObject isHasTrashedConfigDO(Long packageId) throws QueryConstructionException {
        // Returns the package's configurations in state 3 with their customer relations, or null
        // when data access fails.
        DataObject resultDO = null;
        try {
            String baseTableName="SWPackageConfig";
            Table baseTable = Table.getTable(baseTableName);           
            
            SelectQuery query= new SelectQueryImpl(baseTable);           
            query.addJoin(new Join(baseTableName, "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
           Criteria cri = new Criteria(new Column("SWPackageConfig", "PACKAGE_ID"), packageId, QueryConstants.EQUAL);             
          cri = cri.and( new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"),Integer.valueOf(3),QueryConstants.EQUAL) );
           query.setCriteria(cri);
           query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
           query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));           
           query.addSelectColumn(Column.getColumn("CollnToCustomerRel", "COLLECTION_ID"));
           query.addSelectColumn(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"));
            resultDO = SyMUtil.getPersistence().get(query);
            
        } catch (DataAccessException ex) {
            swdistributelog.log(Level.WARNING,"Caught Exception while checking whether any configuration is defined for that package",ex);           
        }
        return resultDO;
        
    }
	
	/**
	 * Builds the general section from the keys getPackageProperty fills, in fixed order: name,
	 * version, type, platform, license, path type, vendor, then language and description when not
	 * empty. Empty version and vendor show as "-". PACKAGE_TYPE 1 shows the MSI label, 3 Mac, 4
	 * Ubuntu, 8 Debian, any other the EXE label; OS_PLATFORM 2 is Mac, 3 Linux, otherwise Windows;
	 * license 1 commercial, 2 non-commercial, otherwise unknown; HTTP_URL_OPTION 1 the HTTP label,
	 * otherwise network share.
	 */
	public LinkedHashMap getPackageInfoMap(Properties packageProps)
	{
	    LinkedHashMap packInfoMap = new LinkedHashMap();
		try{
		    //General Package Information
		    packInfoMap.put(I18N.getMsg("dc.sd.addpackage.application_name"), (String)packageProps.get("PACKAGE_NAME"));
		    String version = (String)packageProps.get("PACKAGE_VERSION");
		    // Version, manufacturer, language and description must be non-null, since equals is
		    // called on each.
		    if(version.equals(""))
		        version="-";
			packInfoMap.put(I18N.getMsg("dc.common.VERSION"), version);		
			Integer type = (Integer) packageProps.get("PACKAGE_TYPE");
			String packValue = I18N.getMsg("dc.sd.filter.exe_only");
			if(type.intValue() == 1) {
				packValue = I18N.getMsg("dc.sd.filter.msi_only");
			}
			else if(type.intValue() == 3)
			{
				packValue = I18N.getMsg("dc.common.MAC");				
			}
			else if(type.intValue() == 4)
			{
				packValue = I18N.getMsg("dc.common.UBUNTU");				
			}
			else if(type.intValue() == 8)
			{
				packValue = I18N.getMsg("dc.common.DEBIAN");				
			}
			packInfoMap.put(I18N.getMsg("desktopcentral.config.windowsInstaller.addMore.Package_Type"), packValue);
			Integer osType = (Integer) packageProps.get("OS_PLATFORM");

			String osPlatform = I18N.getMsg("dc.common.WINDOWS");
			if(osType.intValue() == 2) {
				osPlatform = I18N.getMsg("dc.common.MAC");
			} else if(osType.intValue() == 3) { 
				osPlatform = I18N.getMsg("dc.common.LINUX");
			}
			packInfoMap.put(I18N.getMsg("dc.mdm.device_mgmt.platform"), osPlatform);
			
			Integer licType = (Integer) packageProps.get("PACKAGE_LICENSE_TYPE");
			String packLicValue = I18N.getMsg("dc.common.UNKNOWN");
			if(licType.intValue() == 2)
			{
				packLicValue = I18N.getMsg("dc.common.NON_COMMERCIAL");
			}
			else if(licType.intValue() == 1)
			{	
				packLicValue = I18N.getMsg("dc.inv.sw.COMMERCIAL");
			}
			packInfoMap.put(I18N.getMsg("dc.sd.addpackage.package_lic_type"), packLicValue);
			Integer pathType = (Integer) packageProps.get("HTTP_URL_OPTION");
			String pathTypeStr = I18N.getMsg("dc.common.NETWORK_SHARE");
			if(pathType.intValue() == 1)
			{	
				pathTypeStr = I18N.getMsg("dc.sd.addpackage.http_path_summary");
			}
			packInfoMap.put(I18N.getMsg("dc.sd.path_type"), pathTypeStr);
			String manufacturer = (String)packageProps.get("PACKAGE_MANUFACTURER");
			if(manufacturer.equals(""))
			    manufacturer = "-";
		    packInfoMap.put(I18N.getMsg("dc.common.VENDOR"), manufacturer);
		    String lang = (String)packageProps.get("PACKAGE_LANGUAGE");
		    if(!lang.equals(""))
		    {
		        packInfoMap.put(I18N.getMsg("dc.common.LANGUAGE"), lang);
		    }
		    String desc = (String)packageProps.get("PACKAGE_DESC");
		    if(!desc.equals(""))
			packInfoMap.put(I18N.getMsg("dc.common.DESCRIPTION"), desc);
			
        }catch(Exception ex){
            swdistributelog.log(Level.WARNING, "Caught Exception while getting package general Information", ex);
        }
		return packInfoMap;
	}
	/**
	 * MSI section: file name first, then uploaded files for HTTP packages or the root path ("-"
	 * when empty) otherwise, then the transforms file and install and uninstall properties when
	 * not empty, and a "True" row for each of the disable-uninstall and logging flags that is set.
	 */
	public LinkedHashMap getMSIPropertiesMap(Properties packageProps)
	{
	    LinkedHashMap msiPropsMap = new LinkedHashMap();
		try{
		    String installCmd = (String)packageProps.get("INSTALL_CMD_PARAMS");
		    String uinstallCmd = (String)packageProps.get("UNINSTALL_CMD");
		    String rootPath = (String)packageProps.get("ROOT_PATH");
		    if(rootPath.equals(""))
		        rootPath = "-";
		    String uploadedFileNames = getUploadedFilesAsStr(packageProps);
		    String packPath = (String)packageProps.get("PACKAGE_PATH");
		    Integer pathType = (Integer) packageProps.get("HTTP_URL_OPTION");
		    msiPropsMap.put(I18N.getMsg("dc.sd.addpackage.msi.http_filename"), packPath);
			if(pathType.intValue() == 1)
			{
			    msiPropsMap.put(I18N.getMsg("dc.sd.pkgSummary.uploadedFiles"), uploadedFileNames);
			}
			else
			{
			    msiPropsMap.put(I18N.getMsg("dc.sd.addpackage.msi.root_path"), rootPath);
			}
			String mstFile = (String)packageProps.get("TRANSFORMS_FILE");
			if(!mstFile.equals(""))
			{
			    msiPropsMap.put(I18N.getMsg("dc.sd.addpackage.msi.mst_filename"), mstFile);
			}
		    if(!installCmd.equals(""))
		    {
		    msiPropsMap.put(I18N.getMsg("dc.sd.addpackage.msi.install_properties"), installCmd);
		    }
		    if(!uinstallCmd.equals(""))
		    {
		    msiPropsMap.put(I18N.getMsg("dc.sd.addpackage.msi.uninstall_properties"), uinstallCmd);
		    }
			Boolean disableUninstall = (Boolean)packageProps.get("DISABLE_ADDREMOVE_UNINST");
			Boolean enableLog = (Boolean)packageProps.get("ENABLE_LOGGING");
			String trueStr="True";
			// Both flags are unboxed, so a null flag throws at this point and the later row is not
			// added.
			if(disableUninstall){
			    msiPropsMap.put(I18N.getMsg("dc.sd.pkgSummary.msi.disable_uninstall"), trueStr);
			}
			if(enableLog){
			    msiPropsMap.put(I18N.getMsg("dc.sd.pkgSummary.msi.enable_logging"), trueStr);
			}	    
        }catch(Exception ex){
            swdistributelog.log(Level.WARNING, "Caught Exception while getting MSI package properties", ex);
        }		
		return msiPropsMap;
	}
	// Joins the uploaded file names, each without the root path prefix, separated by ", "
	public String getUploadedFilesAsStr(Properties packageProps)
	{
	    // Each URL loses root-path-length plus one characters, whatever it starts with. With
	    // ROOT_PATH C:\pkg (6 characters), C:\pkg\setup.msi loses 7 and gives setup.msi. An empty
	    // root counts as "-", so 2 characters are cut. A URL shorter than the cut throws, and the
	    // names joined before it are returned.
	    String uploadedFileNames = "";
	    try{
		    ArrayList uploadedFiles = (ArrayList)packageProps.get("URL");
		    String rootPath = (String)packageProps.get("ROOT_PATH");
		    if(rootPath.equals(""))
		        rootPath = "-";
			for(int i=0;i<uploadedFiles.size();i++){
				String fileName = (String)uploadedFiles.get(i);
				String replacedFiles = fileName.substring(rootPath.length()+1);
				if(i==0){
				    uploadedFileNames = replacedFiles;
				}else{
				    uploadedFileNames = uploadedFileNames+", "+replacedFiles;
				}
			}
        }catch(Exception ex){
            swdistributelog.log(Level.WARNING, "Caught Exception while getting Uploaded files package properties", ex);
        }	

	    return uploadedFileNames;
	}
	/**
	 * Mac section: uploaded files, then install command, uninstall command and paths to remove,
	 * each of the last three shown as "-" when empty. Uninstall paths are joined with a bare
	 * comma, unlike the ", " between uploaded files.
	 */
	public LinkedHashMap getMACPropertiesMap(Properties packageProps)
	{
	    LinkedHashMap macPropsMap = new LinkedHashMap();
	    try
        {
			String installCmd = (String)packageProps.get("INSTALL_CMD_PARAMS");
			String uinstallCmd = (String)packageProps.get("UNINSTALL_CMD");
		    String uploadedFileNames = getUploadedFilesAsStr(packageProps);
		    macPropsMap.put(I18N.getMsg("dc.sd.pkgSummary.uploadedFiles"), uploadedFileNames);
		    ArrayList filePath = (ArrayList)packageProps.get("UNINSTALL_FILE_PATH");
			String filePathStr = "";
			for(int i=0;i<filePath.size();i++){
				String fileName = (String)filePath.get(i);
				if(i==0){
				    filePathStr = fileName;
				}else{
				    filePathStr = filePathStr+","+fileName;
				}
			}
			if(installCmd.equals(""))
			    installCmd = "-";
			macPropsMap.put(I18N.getMsg("dc.sd.addpackage.mac_installation_command"), installCmd);
			if(uinstallCmd.equals(""))
			    uinstallCmd = "-";
			macPropsMap.put(I18N.getMsg("dc.sd.addpackage.mac_uninstallation_command"), uinstallCmd);
			if(filePathStr.equals(""))
			    filePathStr = "-";
			macPropsMap.put(I18N.getMsg("dc.sd.pkgSummary.mac.path_remove"), filePathStr);
		}catch(Exception ex){
		    swdistributelog.log(Level.WARNING, "Caught Exception while getting Mac package properties", ex);
        }
	    return macPropsMap;
	}
	/**
	 * Same layout and labels as the Mac section, except that the first seven characters of the
	 * joined uploaded-file string are dropped.
	 */
	public LinkedHashMap getLinuxPropertiesMap(Properties packageProps)
	{
	    LinkedHashMap linuxPropsMap = new LinkedHashMap();
	    try
        {
			String installCmd = (String)packageProps.get("INSTALL_CMD_PARAMS");
			String uinstallCmd = (String)packageProps.get("UNINSTALL_CMD");
		    String uploadedFileNames = getUploadedFilesAsStr(packageProps);
		    // Only the start of the first file name is affected; a joined string under seven
		    // characters throws before any row is added, leaving the map empty.
		    uploadedFileNames = uploadedFileNames.substring(7);
		    linuxPropsMap.put(I18N.getMsg("dc.sd.pkgSummary.uploadedFiles"), uploadedFileNames);
		    ArrayList filePath = (ArrayList)packageProps.get("UNINSTALL_FILE_PATH");
			String filePathStr = "";
			for(int i=0;i<filePath.size();i++){
				String fileName = (String)filePath.get(i);
				if(i==0){
				    filePathStr = fileName;
				}else{
				    filePathStr = filePathStr+","+fileName;
				}
			}
			if(installCmd.equals(""))
			    installCmd = "-";
			linuxPropsMap.put(I18N.getMsg("dc.sd.addpackage.mac_installation_command"), installCmd);
			if(uinstallCmd.equals(""))
			    uinstallCmd = "-";
			linuxPropsMap.put(I18N.getMsg("dc.sd.addpackage.mac_uninstallation_command"), uinstallCmd);
			if(filePathStr.equals(""))
			    filePathStr = "-";
			linuxPropsMap.put(I18N.getMsg("dc.sd.pkgSummary.mac.path_remove"), filePathStr);
		}catch(Exception ex){
		    swdistributelog.log(Level.WARNING, "Caught Exception while getting Linux package properties", ex);
        }
	    return linuxPropsMap;
	}
	/**
	 * EXE section: install command, shown even when empty, then uploaded files for HTTP packages
	 * or the root path otherwise, then the uninstall command when not empty.
	 */
	public LinkedHashMap getEXEPropertiesMap(Properties packageProps)
	{
	    LinkedHashMap exePropsMap = new LinkedHashMap();
		try{
			String installCmd = (String)packageProps.get("INSTALL_CMD_PARAMS");
			String uinstallCmd = (String)packageProps.get("UNINSTALL_CMD");
		    String rootPath = (String)packageProps.get("ROOT_PATH");
		    if(rootPath.equals(""))
		        rootPath = "-";
		    String uploadedFileNames = getUploadedFilesAsStr(packageProps);
			Integer pathType = (Integer) packageProps.get("HTTP_URL_OPTION");
			exePropsMap.put(I18N.getMsg("dc.sd.pkgSummary.exe.install_command"), installCmd);
			if(pathType.intValue() == 1)
			{
				exePropsMap.put(I18N.getMsg("dc.sd.pkgSummary.uploadedFiles"), uploadedFileNames);
			}
			else
			{
				exePropsMap.put(I18N.getMsg("dc.sd.addpackage.exe.root_path"), rootPath);
			}
			if(!uinstallCmd.equals(""))
			{
			exePropsMap.put(I18N.getMsg("dc.sd.pkgSummary.exe.uninstall_command"), uinstallCmd);
			}
		}catch(Exception ex){
			swdistributelog.log(Level.WARNING, "Caught Exception while getting EXe package properties", ex);
        }
		return exePropsMap;
	}


    /**
     * Turns the package's pre/post JSON for one deploy type into display rows keyed Row_0, Row_1
     * and so on, in array order. Each value is a one-element list holding a map with Activity,
     * Details and Action. Details is a String for filter, path and environment entries and a
     * StringBuilder for the rest. An unknown config_name still gets a row, with empty Activity and
     * Details. A failure in one entry stops the loop and returns the rows built so far.
     */
    public LinkedHashMap getPrePostDetailsMap(Long packageID, int deployType) {
    	LinkedHashMap masterMap = new LinkedHashMap();
        try {
            JSONArray array = getPrePostArray(packageID, deployType);
            
            
            for(int i = 0; i < array.length(); i++) {
            	ArrayList childList = new ArrayList();
            	LinkedHashMap map = new LinkedHashMap();
            	String activity = "";
            	String details = "";
                JSONObject jObject = array.getJSONObject(i);
                Integer configType = jObject.getInt("config_name");
                swdistributelog.log(Level.FINE, "Getting PrePost Details Map : Filter Type", configType);
            
            // pre/post filter conditions
            if(configType == 501) {
            		String actionType = jObject.getString("action_type");
            		if(actionType.equals("software_filter")) {
            			map.put("Activity", I18N.getMsg("dc.sd.check_software")); //NO I18N
                        // For example name App with comparator code 23 and version 2.0 reads App&
                        // ( <version label>>=2.0 ) followed by the localized exists text.
                        String condition = jObject.getString("sw_name")+"& ( " + I18N.getMsg("dc.common.VERSION") + getComparatorStr(jObject.getString("sw_version_comp"))+jObject.getString("sw_version") + " ) "+I18N.getMsg("dc.sd.pkgSummary.prepost_exists"); 
                        map.put("Details",condition); 
            		
                        getActionDetails(jObject, deployType);
            		}
            		else if(actionType.equals("registry_exits_filter")) {
            			map.put("Activity", I18N.getMsg("dc.sd.check_registry_key")); //NO I18N
            			// Registry-exists details list header key, subkey and value name on
            			// separate lines.
            			String condition =  I18N.getMsg("desktopcentral.config.registry.addConfig.Header_Key")+" : "+jObject.getString("header_key") +" \n "+ I18N.getMsg("dc.sd.sub_key") +" : "+jObject.getString("sub_key") + " \n "+ I18N.getMsg("dc.conf.regconf.val_name") +" : "+jObject.getString("value_name"); 
            			map.put("Details",condition);
            			
            			getActionDetails(jObject, deployType);
            		}
            		else if(actionType.equals("registry_check_filter")) {
                        map.put("Activity", I18N.getMsg("dc.sd.check_registry_value")); //NO I18N
                        String condition = I18N.getMsg("desktopcentral.config.registry.addConfig.Header_Key")+" : "+jObject.getString("header_key") +" \n "+ I18N.getMsg("dc.sd.sub_key") +" : "+jObject.getString("sub_key") + " \n" + I18N.getMsg("dc.conf.regconf.val_name") +" : "+jObject.getString("value_name");
                        // The value check adds the data type name from getRegistryDataType, the
                        // comparator symbol and the value compared against.
                        condition = condition +" \n "+ I18N.getMsg("dc.conf.regconf.data_type") + " : " +getRegistryDataType(jObject.getInt("data_type")) + " \n " + I18N.getMsg("dc.sd.comparator") +" : "+getComparatorStr(jObject.getString("comparator")) + " \n"+  I18N.getMsg("dc.sd.pkgSummary.prepost_regvalue_comp") +" : "+jObject.getString("reg_value_to_compare");
                        map.put("Details",condition);
                        getActionDetails(jObject, deployType);
            		}
            		else if(actionType.equals("ff_filter")) {
            			map.put("Activity", I18N.getMsg("dc.sd.check_file")); //NO I18N
            			String condition =  jObject.getString("ff_path")+ " " + I18N.getMsg("dc.sd.pkgSummary.prepost_exists");        //No I18N
            			map.put("Details",condition);
            			
            			getActionDetails(jObject, deployType);
            		}
            		else if(actionType.equals("diskspace_check_filter")) {
            			String condition = I18N.getMsg("dc.sd.pkgSummary.prepost_reqmin_space",new Object[] {jObject.getString("disk_letter")});
            			map.put("Activity", condition);
            			// Required space is shown as stored, followed by MB.
            			condition =  jObject.getString("required_space") + " MB";        //No I18N
            			map.put("Details",condition);
            		}
            		else if(actionType.equals("kill_process_config")){
            			String condition =  I18N.getMsg("manage on-going process"); //NO I18N
            			map.put("Activity",condition);
            			String action="";
            			Integer targetAction = jObject.getInt("killprocess_action");
            			String processname = jObject.getString("process_name");
            			// killprocess_action 1 shows the wait text for the process; any other
            			// value shows the kill text.
            			if(targetAction == 1){
            			    action=I18N.getMsg("dc.sd.addpackage.process_wait", new Object[]{processname}); //NO I18N
            			}else{
            			    action=I18N.getMsg("dc.sd.addpackage.process_kill", new Object[]{processname}); //NO I18N
            			}
            			map.put("Details", action);
            		    getActionDetails(jObject, deployType);
            		}
            		else if(actionType.equals("uninstall_software_config")){
            			String condition =  I18N.getMsg("dc.sd.unins_soft"); //NO I18N
            			map.put("Activity",condition);
            			String action="";
            			JSONArray swJsonArray = jObject.getJSONArray("uninstalldetails");
                      int arrayLength = swJsonArray.length();
                      // The first uninstall entry gets the uninstall label; each later one goes on
                      // a new line as ( name, version ).
                      for(int j=0; j<arrayLength; j++) {
                          JSONObject swJson = swJsonArray.getJSONObject(j);
                          if(j==0) {
                              action=I18N.getMsg("dc.sd.addpackage.uninstall") + " ( " +swJson.getString("sw_name") + ", "+swJson.getString("sw_version") + " ) " ; //NO I18N
                          }
                          else {
                              action=action+ "\n" + " ( " +swJson.getString("sw_name") + ", "+swJson.getString("sw_version") + " ) " ; //NO I18N
                          }
                      }
                        map.put("Details", action);
            		}
            		else if(actionType.equals("script_filter")) {
            			// The script name is placed into the localized run-script text, and the
            			// expected exit code into the details text.
            			String condition = jObject.getString("script_name");
                        condition = I18N.getMsg("dc.sd.pkgSummary.prepost_run_script",new Object[] {condition});
                        map.put("Activity", condition);
            			condition =  I18N.getMsg("dc.sd.pkgSummary.prepost_verifyexit_code",new Object[] {jObject.getString("exit_code")});        //No I18N
            			map.put("Details",condition);
            		}
            	}
            	
            	// path configuration
            	else if(configType == 104) {
            		activity = I18N.getMsg("dc.sd.config.path");
            		// Path entries show the configured PATH_VALUE.
            		details =  I18N.getMsg("dc.sd.addpkg.path") + " : " +jObject.getString("PATH_VALUE");
            		map.put("Activity",activity);
            		map.put("Details",details);
            	}
            	
            	// environment variable configuration
            	else if(configType == 105) {
            	    activity = I18N.getMsg("dc.sd.config.env_var");
            		// Environment entries show variable and value on two lines.
            		details =  I18N.getMsg("desktopcentral.config.environmentVariable.addConfig.Variable") + " : " +jObject.getString("variable")+"\n"
            		+I18N.getMsg("dc.common.VALUE") + " : "+jObject.getString("value");
            		map.put("Activity",activity);
            		map.put("Details",details);
            	}
            	
            	else {
            		// The remaining types collect detail lines in detailsArray, joined into one
            		// string after the branches.
            		ArrayList detailsArray = new ArrayList();
            		activity = "";
            		// services
            		if(configType == 123) {
            			String action="";
            			String startUpType="";
            			activity = I18N.getMsg("dc.common.SERVICES"); //NO I18N
            			String serviceName = jObject.getString("DISPLAY_NAME");
            			pushValueIfNotNull(serviceName, I18N.getMsg("dc.common.DISPLAY_NAME"), detailsArray);
            			// ACTION 4 is start, 0 stop, 3 restart, 1 don't modify; any other value
            			// leaves action empty, and pushValueIfNotNull then adds no line.
            			int actionInt = jObject.getInt("ACTION");
            			switch (actionInt) {
            			case 4:
            				action=I18N.getMsg("dc.conf.legal.start"); //NO I18N
            				break;
            			case 0:
            				action=I18N.getMsg("dc.common.STOP"); //NO I18N
            				break;
            			case 3:
            				action=I18N.getMsg("dc.common.RESTART"); //NO I18N
            				break;
            			case 1:
            				action=I18N.getMsg("dc.sd.addpackage.dont_mod"); //NO I18N
            				break;
            			}
            			pushValueIfNotNull(action, I18N.getMsg("dc.common.ACTION"), detailsArray);
            			int serviceType = jObject.getInt("SERVICE_TYPE");

            			// SERVICE_TYPE 2 is automatic, 3 manual, 4 disabled, 0 don't modify; other
            			// values add no startup line.
            			switch(serviceType) {
            			case 2:
            			    startUpType=I18N.getMsg("dc.common.AUTOMATIC");
            			    break;
            			case 3:
            			    startUpType=I18N.getMsg("dc.common.MANUAL");
            			    break;
            			case 4:
            			    startUpType=I18N.getMsg("dc.common.DISABLED");
            			    break;
            			case 0:
            			    startUpType=I18N.getMsg("dc.sd.addpackage.dont_mod");
            			    break;
            			}
            			pushValueIfNotNull(startUpType, I18N.getMsg("desktopcentral.config.service.addConfig.Service_Startup_Type"), detailsArray);
            		}
            		// custom script
            		else if(configType == 121) {
            			activity = I18N.getMsg("dc.conf.conf_param.Custom_Script");//NO I18N
            			int scrOper = jObject.getInt("SCRIPT_OPERATION");
            			// SCRIPT_OPERATION 1 shows the repository-script text, anything else the
            			// command-script text.
            			if(scrOper == 1)
            			    detailsArray.add(I18N.getMsg("dc.sd.addpackage.repo_script"));//NO I18N
            			else 
            			    detailsArray.add(I18N.getMsg("dc.sd.addpackage.cmd_script"));//NO I18N  
            		}
            		// shortcuts
            		else if(configType == 114) {
            			int shrtOperation = jObject.getInt("SC_OPERATION");
            			// SC_OPERATION 1 reads as creating the shortcut, anything else as deleting
            			// it; SC_NAME is added as stored.
            			if(shrtOperation == 1)
            			    activity = I18N.getMsg("dc.conf.short_det.creat_short"); //NO I18N
            			else 
            			    activity = I18N.getMsg("dc.conf.short_det.del_short"); //NO I18N
            			detailsArray.add( jObject.get("SC_NAME"));
            		}
            		// file and folder operations
            		else if(configType == 130) {
            		    activity = I18N.getMsg("dc.conf.conf_param.File_Folder_Operation");  //NO I18N
            		    int actionExtn = jObject.getInt("ACTION_EXTN");
            		    
            		    // ACTION_EXTN 12 or 13 shows the destination folder, 7 or 9 the source
            		    // file, 8 the source folder; other values add no detail line.
            		    if (actionExtn == 13 || actionExtn == 12) {
            			detailsArray.add(I18N.getMsg("dc.sd.addpackage.copy_to_folder") + " : " + jObject.getString("DEST_FOLDER")); //NO I18N
            		    }else if (actionExtn == 9 || actionExtn == 7) {
            			detailsArray.add(I18N.getMsg("dc.sd.addpackage.del_a_file") + " : " + jObject.getString("SRC_FILE")); //NO I18N
            		    }else if (actionExtn == 8) {
            			detailsArray.add(I18N.getMsg("dc.sd.addpackage.del_folder") + " : " + jObject.getString("SRC_FOLDER")); //NO I18N
            		    }
            		}
            		// registry
            		else if(configType == 110) {
            		    activity = I18N.getMsg("dc.conf.permgmt.registry");//NO I18N
            		    int regCustType = jObject.getInt("CUSTOM_REGISTRY_TYPE");
            		    // Type 1 lists action, full header key name and subkey; actions 2 and 4
            		    // also add value name and data, using MULTI_VALUE_DATA when DATA_TYPE is
            		    // 7, the code getRegistryDataType names REG_MULTI_SZ. Any other type shows
            		    // only the import text.
            		    if(regCustType == 1){
            			int action = jObject.getInt("REG_ACTION");
            			String actionString = ConfigReportUtil.getRegistryAction(action);
            			// ConfigReportUtil returns a message key for the registry action code,
            			// which is localized here.
            			detailsArray.add(I18N.getMsg("dc.common.ACTION")+" : "+I18N.getMsg(actionString)); //NO I18N
            			detailsArray.add(I18N.getMsg("desktopcentral.config.registry.addConfig.Header_Key")+" : "+getHeaderKeyText(jObject.getString("HEADER_KEY"))); //NO I18N

            			detailsArray.add(I18N.getMsg("dc.sd.sub_key")+" : "+jObject.getString("SUB_KEY")); //NO I18N

            			if(action == 2 || action == 4){
            			    
            			    pushValueIfNotNull(jObject.getString("KEY_NAME"), I18N.getMsg("dc.conf.regconf.val_name"), detailsArray);
            			    if(jObject.getInt("DATA_TYPE") != 7) {
            				pushValueIfNotNull(jObject.getString("VALUE_DATA"), I18N.getMsg("dc.conf.regconf.val_data"), detailsArray);
            			    }
            			    else {
            				pushValueIfNotNull(jObject.getString("MULTI_VALUE_DATA"), I18N.getMsg("dc.conf.regconf.val_data"), detailsArray);
            			    }
            			}
            		    } else {
            			detailsArray.add(I18N.getMsg("dc.conf.regconf.import_reg"));//NO I18N
            		    }
            		}
            		map.put("Activity",activity);
                	Iterator iterator = detailsArray.iterator();
                	StringBuilder detailsString = new StringBuilder();
                	// Lines are joined with newlines, with none before the first.
                	while(iterator.hasNext()){
                	    if(detailsString.length() == 0)
                		detailsString.append(iterator.next());
                	    else 
                		detailsString.append("\n").append(iterator.next()); //NO I18N
                	}
                    map.put("Details",detailsString);
            	}
            // The Action text is computed for every row after the type-specific branches, so every
            // row carries one.
            String actionStr = getActionDetails(jObject, deployType);
            map.put("Action",actionStr);
            childList.add(map);
            masterMap.put("Row_"+i, childList);
            }
    	}catch (Exception ex) {
            swdistributelog.log(Level.WARNING,"Caught Exception while getting Pre Post properties", ex);
    	}
    	return masterMap;
     }
    
    /**
     * Expands a hive abbreviation to its full name; HKU maps to HKEY_USERS\.Default. An unknown
     * abbreviation gives an empty string, and a null one throws.
     */
    public static String getHeaderKeyText(String hkValue) {
	String hkText = "";
	if(hkValue.equals("HKLM")){
	    hkText="HKEY_LOCAL_MACHINE"; //NO I18N
	}else if(hkValue.equals("HKCR")){
	    hkText="HKEY_CLASSES_ROOT"; //NO I18N
	}else if(hkValue.equals("HKCC")){
	    hkText="HKEY_CURRENT_CONFIG"; //NO I18N
	}else if(hkValue.equals("HKCU")){
	    hkText="HKEY_CURRENT_USER"; //NO I18N
	}else if(hkValue.equals("HKU")){
	    hkText="HKEY_USERS\\.Default"; //NO I18N
	}
	
	return hkText;
	
    }
    
    /**
     * Adds "key : value" only when the value is not blank after trimming; a null value throws
     * rather than being skipped.
     */
    private void pushValueIfNotNull(String value, String key,  ArrayList detailsArray){
	if(!value.trim().equals("")){
	    detailsArray.add(key + " : " + value);
	}
    }

     /**
      * Maps registry type codes 1, 2, 3, 4, 5, 7 and 11 to their REG_ names; any other code gives
      * an empty string.
      */
     private String getRegistryDataType(int dtype) {
	String dataType = "";
    if(dtype == 1) dataType = "REG_SZ";
    else if(dtype == 2) dataType = "REG_EXPAND_SZ";
    else if(dtype == 3) dataType = "REG_BINARY";
    else if(dtype == 4) dataType = "REG_DWORD";
    else if(dtype == 5) dataType = "REG_DWORD_BIG_ENDIAN";
    else if(dtype == 7) dataType = "REG_MULTI_SZ";
    else if(dtype == 11) dataType = "REG_QWORD";
	return dataType;
    }

     /**
      * Picks the Action text from config_name, processing_action and deployType. Action filters
      * other than kill-process and uninstall-software use the condition texts: install wording
      * when deployType is 1, uninstall otherwise, and the true variant when processing_action is
      * 0. All other entries use the configuration texts: processing_action 1 gives the skip
      * wording, any other value the proceed wording, each for deployType 1, 3 or anything else. A
      * missing key or other failure is logged and gives an empty string.
      */
     private String getActionDetails(JSONObject jobj, int deployType) {
    	String actStr="";
    	try {
            Integer configid = jobj.getInt("config_name");
    		Integer processingAction = jobj.getInt("processing_action");
    		// action_type is read only for action filters, since the && stops at the first false
    		// test; other entries need not carry it.
    		if (configid == ConfigConstants.ACTION_CONFIG && (!jobj.getString("action_type").equals("kill_process_config")) && !jobj.getString("action_type").equals("uninstall_software_config")) {
		    if(deployType == 1){
			if(processingAction == 0){
				actStr = I18N.getMsg("dc.sd.addpackage.condition_ins_true_proceed"); //NO I18N
    		    }
    		    else{
    		    	 actStr = I18N.getMsg("dc.sd.addpackage.condition_ins_false_proceed"); //NO I18N
    		    }
    		}
		else {
			if(processingAction == 0){
		    		actStr = I18N.getMsg("dc.sd.addpackage.condition_unins_true_proceed"); //NO I18N
			}
		    else{
		    	actStr = I18N.getMsg("dc.sd.addpackage.condition_unins_false_proceed"); //NO I18N
		    }	
		}
    		}
    		else  {
    			if(processingAction == 1){
    			    if(deployType == 1){
    				actStr = I18N.getMsg("dc.sd.addpackage.ins_config_fail_skip"); //NO I18N
    			    }
    			    else if(deployType == 3) {
    				actStr = I18N.getMsg("dc.sd.addpackage.unins_config_fail_skip"); //NO I18N
    			    }
    			    else {
    				actStr = I18N.getMsg("dc.sd.addpackage.config_fail_skip"); //NO I18N
    			    }
    		    }
    		    else{
    		    	if(deployType == 1){
    		    	    actStr = I18N.getMsg("dc.sd.addpackage.ins_config_fail_proceed"); //NO I18N
    		    	}
    			else if(deployType == 3) {
    			    actStr = I18N.getMsg("dc.sd.addpackage.unins_config_fail_proceed"); //NO I18N
    			}
    			else {
    			    actStr = I18N.getMsg("dc.sd.addpackage.config_fail_proceed"); //NO I18N
    			}	
    		    }
    		}
    	}
    	catch(JSONException ex){
    		swdistributelog.log(Level.WARNING,"Caught Exception while getting Pre Post Action Details", ex);
    	}
    	catch(Exception e){
            swdistributelog.log(Level.WARNING,"Caught Exceptin while getting pre post Action Details", e);
    	}
    	return actStr;
     	
     }
     
     /**
      * Maps comparator codes to symbols: 15 =, 16 !=, 20 <, 21 >, 22 <=, 23 >=; other numbers give
      * an empty string. A non-numeric string makes parseInt throw to the caller, which in
      * getPrePostDetailsMap ends the loop.
      */
     private String getComparatorStr(String comp) {
    	Integer comparator = Integer.parseInt(comp);
    	String comparatorStr = "";
    	if(comparator.equals(15)) {
    		comparatorStr = "=";// NO I18N
    	}
    	else if(comparator.equals(16)) {
    		comparatorStr = "!=";// NO I18N
    	}
    	else if(comparator.equals(21)) {
    		comparatorStr = ">";// NO I18N
    	}
    	else if(comparator.equals(20)) {
    		comparatorStr = "<";// NO I18N
    	}
    	else if(comparator.equals(22)) {
    		comparatorStr = "<=";// NO I18N
    	}
    	else if(comparator.equals(23)) {
    		comparatorStr = ">=";// NO I18N
    	}
    	return comparatorStr;
     }
    
    /**
     * Loads the package with createSWData and asks the pre/post handler for JSON: the filter form
     * when the result contains SWPkgToFilterExpRel, otherwise the configuration form. filterType
     * is the deploy type passed from getPrePostDetailsMap. Returns an empty array on failure.
     */
    private JSONArray getPrePostArray(Long packageID, int filterType) {
    	JSONArray arrayFilters = new JSONArray();
    	try {
	    Column column = Column.getColumn("SWPackage", "PACKAGE_ID");
	    Criteria criteria = new Criteria(column, packageID, QueryConstants.EQUAL);
	    DataObject filterDO = createSWData(criteria);
	    if(filterDO.containsTable("SWPkgToFilterExpRel")){
		arrayFilters = SWPrePostPackageHandler.getInstance().constructFilterJsonFromDO(filterType, filterDO);
	    }else{
		arrayFilters = SWPrePostPackageHandler.getInstance().constructConfigJsonFromDO(filterType, filterDO);
	    }
    	} catch(Exception e) {
               swdistributelog.log(Level.WARNING,"Caught Exception while getting Pre Post array", e);
    	}
    	return arrayFilters;
    }

    /**
     * Checks whether any package creation is currently in progress in PatchPkgCreationSummary.
     * @return true if a creation entry with in-progress status exists
     */    
    
    public boolean isPackageInProgress() {
        DataObject statusDO = null;
        Boolean isInProgress = false;
        try {
            // A null result from getCreationStatusDO makes isEmpty throw; the catch then leaves
            // the answer false.
            statusDO = getCreationStatusDO();
            if(!statusDO.isEmpty()) {
                isInProgress = true;
            }
        }catch(Exception e) {
            out.log(Level.WARNING, "Exception in getting creation status to check whether any package is in progress :: "+e); //No I18N
        }
        return isInProgress;
    }
    
    /**
     * Returns the PatchPkgCreationSummary rows with CREATION_STATUS 1, the status
     * isPackageInProgress and updatePkgSummeryRow treat as in progress, or null on failure.
     */
    private DataObject getCreationStatusDO() {
        DataObject statusDO = null;
        try {
            Column locationIDColumn = Column.getColumn("PatchPkgCreationSummary", "CREATION_STATUS");
            Criteria criteria = new Criteria(locationIDColumn, 1, QueryConstants.EQUAL);
            statusDO = SyMUtil.getPersistence().get("PatchPkgCreationSummary", criteria); //NO I18N
        }catch(Exception e) {
            out.log(Level.WARNING, "Exception in getting creation status :: "+e); //No I18N
        }
        return statusDO;
    }
    
    /**
     * Marks the first in-progress creation row as failed by setting DOWNLOAD_STATUS and
     * CREATION_STATUS to 2 and REMARKS to Failed; any other in-progress rows stay as they are. A
     * null lookup result or a write failure is logged.
     */
    public void updatePkgSummeryRow(){
        DataObject creationStatusDO = getCreationStatusDO();
        try {
            if(!creationStatusDO.isEmpty()) {
                Row creationStatusRow = creationStatusDO.getFirstRow("PatchPkgCreationSummary"); //NO I18N
                creationStatusRow.set("DOWNLOAD_STATUS", 2); //NO I18N
                creationStatusRow.set("CREATION_STATUS", 2); //NO I18N
                creationStatusRow.set("REMARKS", "Failed"); //NO I18N
                creationStatusDO.updateRow(creationStatusRow);
                SyMUtil.getPersistence().update(creationStatusDO);
            }
        }catch(Exception e) {
            out.log(Level.WARNING, "Exception in updating creation status in PatchPkgCreationSummary for locationID :: "+e); //No I18N
        }
    }

    // This method is used for Deleting the Package from the Package Table...


    public String deletePackage(String packID, Long customerID, Long userID) throws IOException {

        // Deletes one package after isUserHavingPermission. It clears patch download status for
        // template packages, reads name, upload flag and XML path, removes filters and
        // configurations, records the deletion (-1 for shared packages), deletes the package row,
        // re-shows PACK_NOT_ADDED when no package path remains, deletes the upload folder and
        // package XML, and regenerates swpackage.xml and deleted-packages.xml with master
        // metadata. Returns the name on success, an empty string without permission, and null on
        // any failure.
        Long packageID = null;
        String packageName = "";
        SWPackageUtil util = SWPackageUtil.getInstance();
        try {
            out.log (Level.INFO, "-------------------------- In Delete Package : " + packID + " -------------------------------");

            // A non-numeric ID throws here, and the method returns null before anything is
            // changed.
            packageID = Long.parseLong(packID.trim());

            boolean userCanDeletePkg = this.isUserHavingPermission(userID, packageID);
            if(userCanDeletePkg){
                boolean isAutomated = this.isAutomated(packageID);
                if(isAutomated) {
                    // Template packages have download and creation status rows keyed by their
                    // predefined package; deleteStatusRows finds them through the
                    // SWPackageToPatchRel row, so this runs before the package row is deleted.
                    deleteStatusRows(packageID);
                }

                // Read before deletion, since it decides both the customer ID on the deletion
                // record and which files are regenerated below.
                boolean isAllcustomerPkg = handler.isPkgForAllCustomer(packageID);
                
                Row swPackageRow = new Row("SWPackage");
                swPackageRow.set("PACKAGE_ID", packID);
                Column pkgIDColumn = Column.getColumn("SWPackage", "PACKAGE_ID");
                Criteria pkgIDCriteria = new Criteria(pkgIDColumn, packID, QueryConstants.EQUAL);
                DataObject swPackageDO = SyMUtil.getPersistence().get("SWPackage", pkgIDCriteria);
                packageName = (String) swPackageDO.getFirstValue("SWPackage", "PACKAGE_NAME");
                // HTTP_URL_OPTION 1 marks an uploaded package, whose upload folder is removed
                // further down.
                boolean isHTTPUpload = ((Integer) swPackageDO.getFirstValue("SWPackage", "HTTP_URL_OPTION")).intValue() == 1;
                Criteria pathCriteria = new Criteria(Column.getColumn("SWPackagePath", "PACKAGE_ID"), packID, QueryConstants.EQUAL);
                String xmlFilePath = (String) SyMUtil.getPersistence().get("SWPackagePath", pathCriteria).getFirstValue("SWPackagePath", "PACKAGE_SOURCEFILE");

                out.log(Level.INFO, "\tPackage Name\t\t : {0}", packageName);
                out.log(Level.INFO, "\tFrom templates?\t\t : {0}", isAutomated);
                out.log(Level.INFO, "\tHTTP Upload?\t\t : {0}", isHTTPUpload);

                out.log(Level.FINE,"Package xml file path which is in DB\t:\t"+xmlFilePath);

                handler.deleteFilters(packageID);
                SWPrePostPackageHandler.getInstance().deleteConfigs(packageID);
                // The deletion record is written before the package row goes and before
                // deleted-packages.xml is regenerated, so that file includes the new record.
                if(isAllcustomerPkg){
               	 handler.addDeletedPackagesRow(packageID, -1L, xmlFilePath);
               	 }else{
               		 handler.addDeletedPackagesRow(packageID, customerID, xmlFilePath);
               	 }
                DataAccess.delete(swPackageRow); 
                // The count uses null criteria, so the message is shown again only when no
                // SWPackagePath row is found at all.
                if(DBUtil.getRecordCount("SWPackagePath", "PACKAGE_ID", (Criteria) null) == 0)
                {
                    MessageProvider.getInstance().unhideMessage("PACK_NOT_ADDED",customerID);
                }
                out.log(Level.INFO,"File deletion status :: ");
                if(isHTTPUpload){
                    // Shared packages upload under a path built from the name alone; customer
                    // packages also use the customer ID.
                    String swuploadDir = isAllcustomerPkg?util.getSWUploadDirRelative(packageName):util.getSWUploadDirRelative(customerID.longValue(),packageName);
                    String folderPath = util.getSWRepositoryBaseDir() + File.separator + swuploadDir;
                    boolean deleteStatus = ApiFactory.getFileAccessAPI().deleteDirectory(folderPath);
                            
                    out.log(Level.INFO, "\t{0}\t: {1}", new Object[]{folderPath.replace("\\", "\\\\"), deleteStatus});
                }

                String serverXmlPath = DCMetaDataUtil.getInstance().getClientDataParentDir() + xmlFilePath;
                // The stored path is relative, so it is resolved against the client data parent
                // directory, as createXmlFile did when writing it.
                boolean deleteStatus = ApiFactory.getFileAccessAPI().deleteFile(serverXmlPath);
                out.log(Level.INFO, "\t{0}\t: {1}", new Object[]{serverXmlPath.replace("\\", "\\\\"), deleteStatus});

                // Shared packages regenerate the shared files and register them for all customers
                // with customer filtering skipped, reset in finally; a customer package
                // regenerates and registers only that customer's files under its own repository
                // names.
                if(isAllcustomerPkg){
                    CustomerInfoThreadLocal.setSkipCustomerFilter("true");
                    try{
                        handler.generateSWPackageData(-1L);
                        handler.generateDelPkgData(-1L);
                            DCMetaDataUtil.getInstance().addOrUpdateMasterRepositoryForAllCustomers("swpackage", "swpackage",
                                "swpackage.xml", 100);
                            DCMetaDataUtil.getInstance().addOrUpdateMasterRepositoryForAllCustomers("deletedglobalswpkg", "swpackage",
                                "deleted-packages.xml", 100);
                            DCMetaDataUtil.getInstance().generateMasterMetaDataForAllCustomers();
                    }catch(Exception e){
                        throw e;
                    }finally{
                        CustomerInfoThreadLocal.setSkipCustomerFilter("false");
                    }
                }else{
                    handler.generateSWPackageData(customerID);
                    handler.generateDelPkgData(customerID);
                    DCMetaDataUtil.getInstance().addOrUpdateMasterRepository("swpackage", "swpackage",
                        "swpackage.xml", 100, customerID);
                    DCMetaDataUtil.getInstance().addOrUpdateMasterRepository("deletedswpkg", "swpackage",
                        "deleted-packages.xml", 100, customerID);
                    DCMetaDataUtil.getInstance().generateMasterMetaData(customerID);
                }
                out.log (Level.INFO, "-------------------------------- Deleted ------------------------------------");
            }else{
                out.log(Level.INFO, "Admin only delete This Package..packgeId-->{0}", packageID);
            }
          return packageName;
        }
        catch(DataAccessException ex) {
            out.log (Level.WARNING, "Exception while deleting Package with id " + packageID + " :", ex);
        }
        catch(Exception ex) {
            out.log (Level.WARNING, "Exception while deleting Package with id " + packageID + " :", ex);
        }
return null;
    }

    /**
     * True when the package has a SWPackageToPatchRel row, as addPkgToPreDefPkgRel adds for
     * template packages; false also when the lookup fails.
     */
    public boolean isAutomated(long packageID)
    {
        boolean isAutomated = false;
        try
        {
            Criteria c = new Criteria(Column.getColumn("SWPackageToPatchRel", "PACKAGE_ID"), packageID, QueryConstants.EQUAL);
            DataObject preDefinedDO = SyMUtil.getPersistence().get("SWPackageToPatchRel", c);
            isAutomated = !preDefinedDO.isEmpty();
        }
        catch (Exception e)
        {
            out.log(Level.WARNING,"Exception in checking if the package is automated",e);
        }
        return isAutomated;
    }

    /**
     * Finds the predefined package ID (-1 when none), loads its patch locations for language IDs 0
     * and 1, and deletes the PkgAppDownloadStatus rows for those locations and the
     * PatchPkgCreationSummary rows for that ID. Failures are logged, so the package deletion
     * continues.
     */
    private void deleteStatusRows(long packageID)
    {
        try
        {
            long preDefPkgID = getPackageIDFromRelationTable(packageID, "PACKAGE_ID");
            DataObject applicationDO = getAppLocationDO(""+preDefPkgID);
            Iterator iter = applicationDO.get("PMPatchLocation", "PMLOCATIONID");
            ArrayList appLocationList = new ArrayList();
            while(iter.hasNext()) {
                appLocationList.add(iter.next());
            }
            Criteria pkgAppCrit = new Criteria(Column.getColumn("PkgAppDownloadStatus", "APP_LOCATION_ID"), appLocationList.toArray(), QueryConstants.IN);
            DataAccess.delete(pkgAppCrit);
            Criteria pkgSummaryCrit = new Criteria(Column.getColumn("PatchPkgCreationSummary", "PATCHID"), Long.valueOf(preDefPkgID), QueryConstants.EQUAL);
            DataAccess.delete(pkgSummaryCrit);
        }
        catch (Exception e)
        {
            out.log(Level.WARNING,"Exception while deleting status rows :: ",e);
        }
    }

    /**
     * Reads a comma-separated list of predefined package IDs from the patch crawler parameter
     * RunAs_Required_Patch and returns true when this package is related to one of them. A missing
     * parameter or any failure gives false. For example with the value "11,12", a package whose
     * PATCHID is 12 needs run-as.
     */
    public boolean checkPkgRequiresRunAs(Long packageId) {
        boolean isRunAsRequired = false;
        try {
            PatchUtil.getInstance();
            String crawlerStat = PatchUtil.getPatchCrawlerParameter("RunAs_Required_Patch");
            if(crawlerStat != null) {
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SWPackage"));
                Join packagerelJoin = new Join("SWPackage", "SWPackageToPatchRel",
                                               new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"},
                                               Join.INNER_JOIN);
                selectQuery.addJoin(packagerelJoin);
                Criteria criteria = new Criteria(Column.getColumn("SWPackage", "PACKAGE_ID"), packageId, QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("SWPackageToPatchRel","PATCHID"), crawlerStat.split(","),QueryConstants.IN));

                selectQuery.setCriteria(criteria);
                selectQuery.addSelectColumn(new Column("SWPackage","PACKAGE_ID"));
                selectQuery.addSelectColumn(new Column("SWPackageToPatchRel", "PACKAGE_ID"));
                selectQuery.addSelectColumn(new Column("SWPackageToPatchRel", "PATCHID"));

                DataObject dataObject =SyMUtil.getPersistence().get(selectQuery);
                if (!dataObject.isEmpty()) {
                    isRunAsRequired= true;
                }
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in checkPkgRequiresRunAs....", e);
        }
        return isRunAsRequired;
    }

    /**
     * True when any source URL's file name, or the text after the last path separator in any
     * install parameters, contains .appx in lower case. For example Setup.AppxBundle matches, and
     * the parameters /i C:\pkgs\app.appx reduce to app.appx and match. Every row is checked; a
     * null URL or parameter column throws and the result found so far is returned.
     */
    public boolean checkPkgHasAppxFile(Long packageId) {
        boolean isHasAppx = false;
        try {
            
                DataObject dataObject = SyMUtil.getPersistence().get("SWPackageSourceURL",
                                                                     new Criteria(Column.getColumn("SWPackageSourceURL","PACKAGE_ID"),
                                                                              packageId, QueryConstants.EQUAL));
                if (!dataObject.isEmpty()) {
                    Iterator itr = dataObject.getRows("SWPackageSourceURL");
                    while (itr.hasNext()) {
                       Row urlRow = (Row)itr.next();
                       String fileName = FilenameUtils.getName(urlRow.get("URL").toString());
                       fileName=fileName.toLowerCase();
                        if(fileName.indexOf(".appx")!= -1 || fileName.indexOf(".appxbundle") != -1) {
                            isHasAppx= true; 
                            }
                    }

                }
            DataObject dObj =
                    SyMUtil.getPersistence().get("SWPackageInstall",
                                                                     new Criteria(Column.getColumn("SWPackageInstall","PACKAGE_ID"),
                                                                              packageId, QueryConstants.EQUAL));
            if(!dObj.isEmpty()){
                Iterator itr = dObj.getRows("SWPackageInstall");
                while (itr.hasNext()) {
                   Row urlRow = (Row)itr.next();
                   String cmdParam = FilenameUtils.getName(urlRow.get("INSTALL_CMD_PARAMS").toString());
                   cmdParam=cmdParam.toLowerCase();
                    if(cmdParam.indexOf(".appx")!= -1 || cmdParam.indexOf(".appxbundle") != -1) {
                        isHasAppx= true;
                    }
                }
            }
           
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in checkPkgHasAppxFile....", e);
        }
        return isHasAppx;
    }

    /**
     * Looks up SWPackageToPatchRel in either direction: comparing on PACKAGE_ID returns the
     * PATCHID, comparing on any other column returns the PACKAGE_ID. For example (10,
     * "PACKAGE_ID") gives the predefined ID stored for package 10. Returns -1 when no row matches
     * or on failure; with several matches the first row is used.
     */
    public long getPackageIDFromRelationTable(long packageID, String columnToCompare)
    {
        long returnID = -1;
        try
        {
            String returnColumnName = columnToCompare.equalsIgnoreCase("PACKAGE_ID") ? "PATCHID" : "PACKAGE_ID";
            Criteria c = new Criteria(Column.getColumn("SWPackageToPatchRel", columnToCompare), packageID, QueryConstants.EQUAL);
            DataObject preDefinedDO = SyMUtil.getPersistence().get("SWPackageToPatchRel", c);
            if(!preDefinedDO.isEmpty())
            {
                returnID = (Long) (preDefinedDO.getFirstRow("SWPackageToPatchRel").get(returnColumnName));
            }
        }
        catch (Exception e)
        {
            out.log(Level.WARNING,"Exception in getting ID from SWPackageToPatchRel table..",e);
        }
        return returnID;
    }

    /**
     * Accepts one ID or a comma-separated list and returns PackageExtn rows joined to their
     * PMPatchLocation rows for language IDs 0 and 1, or null on failure.
     */
    public DataObject getAppLocationDO(String packageID)
    {
        DataObject appLocationDO = null;
        try
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PackageExtn"));
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            Join locationJoin = new Join("PackageExtn", "PMPatchLocation", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
            selectQuery.addJoin(locationJoin);
            Column packageIDColumn = Column.getColumn("PackageExtn", "PATCHID");
            Criteria criteria = new Criteria(packageIDColumn, packageID.split(","), QueryConstants.IN);


            Criteria langIdCriteria = new Criteria(Column.getColumn("PMPatchLocation","LANGUAGEID"), new Integer[] {new Integer(0),new Integer(1)} ,QueryConstants.IN);
            criteria= criteria.and(langIdCriteria);
            selectQuery.setCriteria(criteria);
            appLocationDO = SyMUtil.getPersistence().get(selectQuery);
        }
        catch(Exception e)
        {
            out.log(Level.WARNING,"Exception in getting AppLocation rows for package-id :: " + packageID);
        }
        return appLocationDO;
    }


    /**
     * When SWPackageUtil.checkSSPisUsed reports true, deletes the configuration of every
     * SWPackageCollection row under the current login name; otherwise it only logs. A failure
     * stops the loop and is logged, leaving the remaining configurations in place.
     */
    public void checkProfEditionAndDelPublishPkg(){
    try{
        Boolean isSSPUsed = SWPackageUtil.getInstance().checkSSPisUsed();
        if(isSSPUsed){
                swdistributelog.log(Level.INFO, "Packages are published. Need to clear the published packages!!");
                DataObject dobj = SyMUtil.getPersistence().get("SWPackageCollection", (Criteria) null);
                Iterator itr = dobj.getRows("SWPackageCollection");
                while(itr.hasNext()){
                     Row row = (Row) itr.next();
                     Long collectionId = (Long) row.get("COLLECTION_ID");
                     String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                     swdistributelog.log(Level.INFO, "Clearing the Collection Id : " + collectionId);
                     ConfigurationUtil cfgUtil = ConfigurationUtil.getInstance();
                     cfgUtil.deleteConfiguration(collectionId,loginName);
                }
                swdistributelog.log(Level.INFO, "Published packages in prof edition has been removed!!!");
        }else{
            swdistributelog.log(Level.INFO, "No Packages has been published. So return!");
            }
         }catch(Exception ex){
              swdistributelog.log(Level.WARNING, "Exception got while Clearing in publish package in prof edition ", ex);
         }

    }
    /**
     * Returns the HOWTO_URL linked to the predefined package ID, or an empty string when none
     * exists, the ID is not numeric, or the lookup fails.
     */
    public String getHowToUrlforPkgId(String pkgId){
        String urlLink = "";
        try{
           
            Long package_id =Long.valueOf(pkgId);
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PackageExtn"));
            Join pkghowtolink = new Join("PackageExtn", "PatchHowToLink", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
            selectQuery.addJoin(pkghowtolink);
            Column packageIDColumn = Column.getColumn("PackageExtn", "PATCHID");
            Criteria criteria = new Criteria(packageIDColumn, package_id, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column("PatchHowToLink","PATCHID"));
            selectQuery.addSelectColumn(new Column("PatchHowToLink", "HOWTO_URL"));
            DataObject appLocationDO = SyMUtil.getPersistence().get(selectQuery);
            if(!appLocationDO.isEmpty()) {
            Row r = appLocationDO.getRow("PatchHowToLink");
            urlLink = (String)r.get("HOWTO_URL");
        }
        }catch(Exception ex){
             swdistributelog.log(Level.WARNING, "Exception got while getting HowToUrl for PkgId ", ex);
        }
        return urlLink;
    }

    /**
     * Fetches the package's source URLs with their checksum values through left joins, so URLs
     * without a checksum are still returned; null on failure.
     */
    public DataObject getSWPackageResourceURL(long packageId) {
        DataObject pkgResourceDO =null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SWPackageSourceURL"));
            Join pkgToCsRel = new Join("SWPackageSourceURL", "CSToSWPackageSourceURL", new String[] {"SWPACKAGE_SOURCE_ID"}, new String[] {"SWPACKAGE_SOURCE_ID"}, Join.LEFT_JOIN);
            Join csToCheckSumRel = new Join("CSToSWPackageSourceURL", "ChecksumValues", new String[] {"CHECKSUM_ID"}, new String[] {"CHECKSUM_ID"}, Join.LEFT_JOIN);
            selectQuery.addJoin(pkgToCsRel);
            selectQuery.addJoin(csToCheckSumRel);

            Criteria criteria = new Criteria(Column.getColumn("SWPackageSourceURL","PACKAGE_ID"),packageId,QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);

            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            pkgResourceDO = SyMUtil.getPersistence().get(selectQuery);

        } catch(Exception ex) {
             swdistributelog.log(Level.WARNING, "Exception got while getSWPackageResourceURL PkgId ", ex);
        }
        return pkgResourceDO;
    }

    /**
     * Joins the repository base directory and the customer's upload directory for the package name
     * with the platform separator.
     */
    public String getDownloadDestination(long customerID, String packageName)
    {
        SWPackageUtil util = SWPackageUtil.getInstance();
        String baseDir = util.getSWRepositoryBaseDir();
        String swUploadDir = util.getSWUploadDirRelative(customerID,packageName);
        String downloadLocation = baseDir + File.separator + swUploadDir;
        return downloadLocation;
    }
    
    /**
     * Increments the package's clone count, creating the row with 1 on the first clone; one
     * persistence update writes either case. Failures are only logged, so the declared exception
     * does not reach the caller.
     */
    public void addClonePackageCount(long packageId) throws DataAccessException{
       DataObject clonePkgCount = null;
        try {
               clonePkgCount = SyMUtil.getPersistence().get("PackageCloneCount", new Criteria(Column.getColumn("SWPackage","PACKAGE_ID"), packageId,QueryConstants.EQUAL));
               if(!clonePkgCount.isEmpty()) {
                    Row countRow = clonePkgCount.getRow("PackageCloneCount");
                     long cloneCount = (Long)countRow.get("CLONE_COUNT");
                     cloneCount ++;
                    countRow.set("CLONE_COUNT",cloneCount);
                    clonePkgCount.updateRow(countRow);
           }else {
                 Row countRow = new Row("PackageCloneCount");
                  countRow.set("PACKAGE_ID", packageId);
                  countRow.set("CLONE_COUNT", 1);
                  clonePkgCount.addRow(countRow);
           }
            SyMUtil.getPersistence().update(clonePkgCount);
            swdistributelog.log(Level.INFO, "Cloned counted for this Package "+packageId);
        } catch(Exception ex) {
            swdistributelog.log(Level.WARNING, "Exception while add count for Cloning Package addClonePakcageCount PkgId ", ex);
        }
    }
 /**
  * Removes from the form's three parallel arrays each entry of type "2" whose package has appx
  * files, keeping the arrays aligned. For example IDs [5, 6] with types ["2", "1"] and appx files
  * in package 5 leave only 6 with its name and type. On failure the form is returned as it came
  * in.
  */
 public DynaActionForm excludeAppxPackage(DynaActionForm dynaForm)throws Exception{
        try{
        String[] packageId = (String[])dynaForm.get("PKG_Ids");
        String[] pkg_name = (String[])dynaForm.get("PKG_InventoryFiles");
        String[] pkg_type = (String[])dynaForm.get("PKG_TYPES");
        ArrayList<String> packageIdlist = new ArrayList<String>(Arrays.asList(packageId));
        ArrayList<String> pkgNameList = new ArrayList<String>(Arrays.asList(pkg_name));
        ArrayList<String> pkgTypeList = new ArrayList<String>(Arrays.asList(pkg_type));
        for(int i=0;i<packageId.length;i++)
          {
              Long packId = Long.parseLong(packageId[i]);
              String packageName = pkg_name[i];
               if(pkg_type[i].equals("2")){
                 if(checkPkgHasAppxFile(packId)){
                     packageIdlist.remove(packageId[i]);
                     // The type index is taken from the name list before the name is removed, so
                     // the type list loses the matching position; removal is by value, so with
                     // repeated names or IDs the first match goes.
                     int index = pkgNameList.indexOf(packageName);
                     pkgNameList.remove(packageName);
                     pkgTypeList.remove(index);
                     }
              }
          }
          String[] excludedPackIds= packageIdlist.toArray(new String[packageIdlist.size()]);
          String[] pkgNames= pkgNameList.toArray(new String[pkgNameList.size()]);
          String[] pkgTypes = pkgTypeList.toArray(new String[pkgTypeList.size()]);

        // The form is changed only after all three arrays were rebuilt, so an earlier failure
        // leaves its values as passed in.
        dynaForm.set("PKG_InventoryFiles", pkgNames);
        dynaForm.set("PKG_Ids", excludedPackIds);
        dynaForm.set("PKG_TYPES", pkgTypes);
        }catch(Exception ex){
              swdistributelog.log(Level.WARNING, "Exception while excludeAppxPackage PkgId ", ex);
        }
     return dynaForm;
   }
    /**
     * Returns the shared-customer flag as the string "true" or "false"; a missing package or a
     * failure gives "false".
     */
    public String checkIsAllCustPkg(Long packageId){
        String isAllCustPkg ="false";
       try{
            Criteria pkgIdCri = new Criteria(Column.getColumn("SWPackage","PACKAGE_ID"), packageId, QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("SWPackage", pkgIdCri);
            if(!dataObject.isEmpty()){
                     Row pkgRow = dataObject.getRow("SWPackage");
                     if(Boolean.parseBoolean(pkgRow.get("IS_FOR_ALL_CUSTOMERS").toString())){
                         isAllCustPkg = "true";
                     }
            }
          }catch(Exception e){
            out.log(Level.WARNING, "Exception in checkIsAllCustPkg....", e);
            e.printStackTrace();
        }
        return isAllCustPkg;
       }
	
}
