package com.adventnet.sym.server.swpackage;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;
import org.apache.struts.action.DynaActionForm;

/**
 * Handles deleting software packages and answers per-package queries: whether a package came from
 * a patch template, needs run-as credentials, or carries appx files. Most methods log failures and
 * return a default value instead of throwing.
 */
public class SWPackageHandler implements SDConstants{

    private static Logger out = Logger.getLogger("SWDeploymentLogger");
    private static Logger swdistributelog = Logger.getLogger("SWDistributionLogger");
    public static SWPackageHandler handler = null;

    // This method is used for Deleting the Package from the Package Table...


    public String deletePackage(String packID, Long customerID, Long userID) throws IOException {

        Long packageID = null;
        String packageName = "";
        SWPackageUtil util = SWPackageUtil.getInstance();
        try {
            out.log (Level.INFO, "-------------------------- In Delete Package : " + packID + " -------------------------------");

            packageID = Long.parseLong(packID.trim());

            boolean userCanDeletePkg = this.isUserHavingPermission(userID, packageID);
            if(userCanDeletePkg){
                boolean isAutomated = this.isAutomated(packageID);
                if(isAutomated) {
                    deleteStatusRows(packageID);
                }

                // Read before the package row is deleted, because the same flag later picks the
                // upload folder and decides whether the metadata is rebuilt for all customers (-1)
                // or only for this customer.
                boolean isAllcustomerPkg = handler.isPkgForAllCustomer(packageID);
                
                Row swPackageRow = new Row("SWPackage");
                swPackageRow.set("PACKAGE_ID", packID);
                Column pkgIDColumn = Column.getColumn("SWPackage", "PACKAGE_ID");
                Criteria pkgIDCriteria = new Criteria(pkgIDColumn, packID, 0);
                DataObject swPackageDO = SyMUtil.getPersistence().get("SWPackage", pkgIDCriteria);
                packageName = (String) swPackageDO.getFirstValue("SWPackage", "PACKAGE_NAME");
                boolean isHTTPUpload = ((Integer) swPackageDO.getFirstValue("SWPackage", "HTTP_URL_OPTION")).intValue() == 1;
                String xmlFilePath = (String) SyMUtil.getPersistence().get("SWPackagePath", pkgIDCriteria).getFirstValue("SWPackagePath", "PACKAGE_SOURCEFILE");

                out.log(Level.INFO, "\tPackage Name\t\t : {0}", packageName);
                out.log(Level.INFO, "\tFrom templates?\t\t : {0}", isAutomated);
                out.log(Level.INFO, "\tHTTP Upload?\t\t : {0}", isHTTPUpload);

                out.log(Level.FINE,"Package xml file path which is in DB\t:\t"+xmlFilePath);

                handler.deleteFilters(packageID);
                SWPrePostPackageHandler.getInstance().deleteConfigs(packageID);
                if(isAllcustomerPkg){
               	 // A package shared by all customers is recorded as deleted under customer id -1,
               	 // so the regenerated deleted-packages data for every customer includes it.
               	 handler.addDeletedPackagesRow(packageID, -1L, xmlFilePath);
               	 }else{
               		 handler.addDeletedPackagesRow(packageID, customerID, xmlFilePath);
               	 }
                // The SWPackage row is deleted only after its filters, pre/post configs and the
                // deleted-packages entry are handled, and after the name, upload flag and xml path
                // have been read, since those lookups depend on the row.
                DataAccess.delete(swPackageRow); 
                // When no package paths remain in the table, the "PACK_NOT_ADDED" message is shown
                // again for this customer.
                if(DBUtil.getRecordCount("SWPackagePath", "PACKAGE_ID", (Criteria) null) == 0)
                {
                    MessageProvider.getInstance().unhideMessage("PACK_NOT_ADDED",customerID);
                }
                out.log(Level.INFO,"File deletion status :: ");
                if(isHTTPUpload){
                    String swuploadDir = isAllcustomerPkg?util.getSWUploadDirRelative(packageName):util.getSWUploadDirRelative(customerID.longValue(),packageName);
                    String folderPath = util.getSWRepositoryBaseDir() + File.separator + swuploadDir;
                    boolean deleteStatus = ApiFactory.getFileAccessAPI().deleteDirectory(folderPath);
                            
                    out.log(Level.INFO, "\t{0}\t: {1}", new Object[]{folderPath.replace("\\", "\\\\"), deleteStatus});
                }

                String serverXmlPath = DCMetaDataUtil.getInstance().getClientDataParentDir() + xmlFilePath;
                boolean deleteStatus = ApiFactory.getFileAccessAPI().deleteFile(serverXmlPath);
                out.log(Level.INFO, "\t{0}\t: {1}", new Object[]{serverXmlPath.replace("\\", "\\\\"), deleteStatus});

                if(isAllcustomerPkg){
                    // The customer filter is switched off so the regeneration sees packages of
                    // every customer. The finally block always switches it back, so the thread is
                    // not left unfiltered after a failure.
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
          // Returns the package name, or "" when the user lacks permission. Returns null when any
          // exception is caught, so callers can tell a failure from a denied delete.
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
     * True when the package has a row in SWPackageToPatchRel, which means it was created from a
     * patch template. Returns false when the lookup throws.
     */
    public boolean isAutomated(long packageID)
    {
        boolean isAutomated = false;
        try
        {
            Criteria c = new Criteria(Column.getColumn("SWPackageToPatchRel", "PACKAGE_ID"), packageID, 0);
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
     * Removes download-status rows for the template-based package's application locations
     * (language ids 0 and 1) and its creation-summary row. Errors are logged and not rethrown, so
     * the delete continues.
     */
    private void deleteStatusRows(long packageID)
    {
        try
        {
            // Maps the package id to its related PATCHID, which keys the location and summary
            // tables. The result is -1 when no relation row exists.
            long preDefPkgID = getPackageIDFromRelationTable(packageID, "PACKAGE_ID");
            DataObject applicationDO = getAppLocationDO(""+preDefPkgID);
            Iterator iter = applicationDO.get("PMPatchLocation", "PMLOCATIONID");
            ArrayList appLocationList = new ArrayList();
            while(iter.hasNext()) {
                appLocationList.add(iter.next());
            }
            Criteria pkgAppCrit = new Criteria(Column.getColumn("PkgAppDownloadStatus", "APP_LOCATION_ID"), appLocationList.toArray(), 8);
            DataAccess.delete(pkgAppCrit);
            Criteria pkgSummaryCrit = new Criteria(Column.getColumn("PatchPkgCreationSummary", "PATCHID"), Long.valueOf(preDefPkgID), 0);
            DataAccess.delete(pkgSummaryCrit);
        }
        catch (Exception e)
        {
            out.log(Level.WARNING,"Exception while deleting status rows :: ",e);
        }
    }

    /**
     * True only when the crawler parameter "RunAs_Required_Patch" is set, as a comma-separated
     * list of patch ids, and this package is linked to one of those patch ids.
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
                                               2);
                selectQuery.addJoin(packagerelJoin);
                Criteria criteria = new Criteria(Column.getColumn("SWPackage", "PACKAGE_ID"), packageId, 0);
                criteria = criteria.and(new Criteria(Column.getColumn("SWPackageToPatchRel","PATCHID"), crawlerStat.split(","),8));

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
     * Scans both the source URLs and the install command parameters for ".appx". A name containing
     * ".appxbundle" also contains ".appx", so the first test already matches it. A null URL or
     * parameter value causes an exception, which is logged, and the method returns whatever was
     * found before that point.
     */
    public boolean checkPkgHasAppxFile(Long packageId) {
        boolean isHasAppx = false;
        try {
            
                DataObject dataObject = SyMUtil.getPersistence().get("SWPackageSourceURL",
                                                                     new Criteria(Column.getColumn("SWPackageSourceURL","PACKAGE_ID"),
                                                                              packageId, 0));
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
                                                                              packageId, 0));
            if(!dObj.isEmpty()){
                Iterator itr = dObj.getRows("SWPackageInstall");
                while (itr.hasNext()) {
                   Row urlRow = (Row)itr.next();
                   // Only the last path segment of the command parameters is checked, as returned
                   // by FilenameUtils.getName.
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
     * Looks up SWPackageToPatchRel in either direction. If columnToCompare is PACKAGE_ID, the
     * method returns the PATCHID; for any other column it returns the PACKAGE_ID. Only the first
     * matching row is used, and -1 is returned when there is no match or an error occurs.
     */
    public long getPackageIDFromRelationTable(long packageID, String columnToCompare)
    {
        long returnID = -1;
        try
        {
            String returnColumnName = columnToCompare.equalsIgnoreCase("PACKAGE_ID") ? "PATCHID" : "PACKAGE_ID";
            Criteria c = new Criteria(Column.getColumn("SWPackageToPatchRel", columnToCompare), packageID, 0);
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
     * packageID may hold several ids separated by commas; the split list goes into an IN criteria.
     * Only locations with LANGUAGEID 0 or 1 are returned. The result is null when the query fails,
     * and callers that iterate over it then hit a NullPointerException.
     */
    public DataObject getAppLocationDO(String packageID)
    {
        DataObject appLocationDO = null;
        try
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PackageExtn"));
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            Join locationJoin = new Join("PackageExtn", "PMPatchLocation", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
            selectQuery.addJoin(locationJoin);
            Column packageIDColumn = Column.getColumn("PackageExtn", "PATCHID");
            Criteria criteria = new Criteria(packageIDColumn, packageID.split(","), 8);


            Criteria langIdCriteria = new Criteria(Column.getColumn("PMPatchLocation","LANGUAGEID"), new Integer[] {new Integer(0),new Integer(1)} ,8);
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
     * When self-service publishing is in use, every SWPackageCollection configuration is deleted
     * in the name of the current login.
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
     * Returns "" when the package has no how-to link or when the lookup fails.
     */
    public String getHowToUrlforPkgId(String pkgId){
        String urlLink = "";
        try{
           
            Long package_id =Long.valueOf(pkgId);
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PackageExtn"));
            Join pkghowtolink = new Join("PackageExtn", "PatchHowToLink", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
            selectQuery.addJoin(pkghowtolink);
            Column packageIDColumn = Column.getColumn("PackageExtn", "PATCHID");
            Criteria criteria = new Criteria(packageIDColumn, package_id, 0);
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
     * Both joins use type 1 (unlike the type-2 joins elsewhere), so source URLs are listed
     * together with their checksum rows. Returns null when the query fails.
     */
    public DataObject getSWPackageResourceURL(long packageId) {
        DataObject pkgResourceDO =null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SWPackageSourceURL"));
            Join pkgToCsRel = new Join("SWPackageSourceURL", "CSToSWPackageSourceURL", new String[] {"SWPACKAGE_SOURCE_ID"}, new String[] {"SWPACKAGE_SOURCE_ID"}, 1);
            Join csToCheckSumRel = new Join("CSToSWPackageSourceURL", "ChecksumValues", new String[] {"CHECKSUM_ID"}, new String[] {"CHECKSUM_ID"}, 1);
            selectQuery.addJoin(pkgToCsRel);
            selectQuery.addJoin(csToCheckSumRel);

            Criteria criteria = new Criteria(Column.getColumn("SWPackageSourceURL","PACKAGE_ID"),packageId,0);
            selectQuery.setCriteria(criteria);

            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            pkgResourceDO = SyMUtil.getPersistence().get(selectQuery);

        } catch(Exception ex) {
             swdistributelog.log(Level.WARNING, "Exception got while getSWPackageResourceURL PkgId ", ex);
        }
        return pkgResourceDO;
    }

    /**
     * Example: base dir "/repo" plus relative dir "c1/pkgA" gives "/repo" + separator + "c1/pkgA".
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
     * Increments the clone count for the package, or creates a row with count 1 when none exists
     * yet. Errors are logged, not thrown.
     */
    public void addClonePackageCount(long packageId) throws DataAccessException{
       DataObject clonePkgCount = null;
        try {
               clonePkgCount = SyMUtil.getPersistence().get("PackageCloneCount", new Criteria(Column.getColumn("SWPackage","PACKAGE_ID"), packageId,0));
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
  * For packages of type "2" that contain an appx file, removes the matching entries from the three
  * form arrays. The arrays are taken to be parallel: index i in each one describes the same
  * package. An entry is found by its id and by its name value, so when two entries share a name,
  * the first one with that name is the one removed. On any error the form is returned unchanged.
  */
 public DynaActionForm excludeAppxPackage(DynaActionForm dynaForm)throws Exception{
        try{
        String[] packageId = (String[]) (String[])dynaForm.get("PKG_Ids");
        String[] pkg_name = (String[]) (String[])dynaForm.get("PKG_InventoryFiles");
        String[] pkg_type = (String[]) (String[])dynaForm.get("PKG_TYPES");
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
                     // The index is read before the name is removed, because the type list has no
                     // value of its own to search by and must be trimmed at that same position.
                     int index = pkgNameList.indexOf(packageName);
                     pkgNameList.remove(packageName);
                     pkgTypeList.remove(index);
                     }
              }
          }
          String[] excludedPackIds= packageIdlist.toArray(new String[packageIdlist.size()]);
          String[] pkgNames= pkgNameList.toArray(new String[pkgNameList.size()]);
          String[] pkgTypes = pkgTypeList.toArray(new String[pkgTypeList.size()]);

        dynaForm.set("PKG_InventoryFiles", pkgNames);
        dynaForm.set("PKG_Ids", excludedPackIds);
        dynaForm.set("PKG_TYPES", pkgTypes);
        }catch(Exception ex){
              swdistributelog.log(Level.WARNING, "Exception while excludeAppxPackage PkgId ", ex);
        }
     return dynaForm;
   }
    /**
     * Returns the string "true" or "false", not a boolean. It is "false" when the row is missing
     * or the lookup fails.
     */
    public String checkIsAllCustPkg(Long packageId){
        String isAllCustPkg ="false";
       try{
            Criteria pkgIdCri = new Criteria(Column.getColumn("SWPackage","PACKAGE_ID"), packageId, 0);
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
