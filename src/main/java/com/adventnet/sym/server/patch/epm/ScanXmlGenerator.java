/*
 * Builds the scan and download resource files for each patch platform and Linux flavor, and packs
 * them into archives. Patch, product and dependency rows are queried through the EPM persistence
 * API, merged into DataObjects, written as XML under the client-data patch-resources tree and
 * often gzip-compressed. Version rows in LocalPatchCrawlerMetaData, LocalPMProductLastUpdated and
 * PatchScanData are upserted beside each write. The main sequence is resources, then per-product
 * scan XMLs with their summary, then dependency XMLs, then archiving with 7za, whose success
 * registers the archive in global metadata. Linux flavors 8, 16, 32 and 128 get their own folders;
 * any other, such as 4, falls to ubuntu.
 */
package com.adventnet.sym.server.patch.epm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.patch.util.ScanUtil;
import com.adventnet.sym.server.patch.util.PatchConstants;
import com.adventnet.sym.server.util.ZipCreator;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Most members are static, but createDownloadDataZip, archiveCompleteDirToZip and createZipFile
 * are instance methods. Callers of the download archive path therefore need an instance, even
 * though the class keeps no instance state.
 */
public class ScanXmlGenerator
{

    /**
     * General progress and failure messages go here; actionLogger receives only the 7za command
     * output and the notice about falling back from 7z to zip.
     */
    private static Logger logger = Logger.getLogger("PatchManagementLogger");
    private static Logger actionLogger  = Logger.getLogger("PatchActionLogger");
    /**
     * Monitor for createDownloadDataZip. As a static field it is shared by every instance, so two
     * download archive builds cannot overlap. new Integer gives a distinct object rather than a
     * cached boxed value that other code could also lock on.
     */
    private static final Integer SUMMARY_GEN_LOCK = new Integer(1);

    public static void generatePatchResources(Integer platform,Integer oSFlavorID) throws Exception
    {
        DCMetaDataUtil dcmetautil = DCMetaDataUtil.getInstance();

        // The base patch-resources folder is created first; the platform-specific subfolder chosen
        // below gets its own existence check after the branch.
        String patchResFolder = dcmetautil.getClientDataDir()+ File.separator + "patch-resources";
        if(!ApiFactory.getFileAccessAPI().isFileExists(patchResFolder))
        {
            ApiFactory.getFileAccessAPI().createDirectory(patchResFolder);
        }
        String patchmetakey;
        String productmetakey;
        // Chooses the output folder and the two metadata keys. Example: Linux with flavor 16 gives
        // patch-resources/linux/centos/scan with keys centospatchresource and
        // centosapplicationdetails. Any platform other than Windows or Linux is handled as mac.
        if(platform == PatchConstants.WINDOWS_PLATFORM) {
            patchResFolder=dcmetautil.getClientDataDir()+ File.separator + "patch-resources"+File.separator+"windows"+File.separator+"scan"+File.separator+"win-os";
            patchmetakey="patchresource";
            productmetakey="applicationdetails";
        }else if(platform == PatchConstants.LINUX_PLATFORM) {
            // On the Linux branch the flavor is unboxed for these comparisons, so callers must
            // pass a non-null value there. A flavor matching none of 8, 16, 32 or 128, such as 4,
            // lands in the ubuntu branch.
            if(oSFlavorID == 8){
                patchResFolder=dcmetautil.getClientDataDir()+ File.separator + "patch-resources"+File.separator+"linux"+File.separator+"debian"+File.separator+"scan";
                patchmetakey="debianpatchresource";
                productmetakey="debianapplicationdetails";
            }else if(oSFlavorID == 16){
                patchResFolder=dcmetautil.getClientDataDir()+ File.separator + "patch-resources"+File.separator+"linux"+File.separator+"centos"+File.separator+"scan";
                patchmetakey="centospatchresource";
                productmetakey="centosapplicationdetails";
            }else if(oSFlavorID == 32){
                patchResFolder=dcmetautil.getClientDataDir()+ File.separator + "patch-resources"+File.separator+"linux"+File.separator+"redhat"+File.separator+"scan";
                patchmetakey="redhatpatchresource";
                productmetakey="redhatapplicationdetails";
            }else if(oSFlavorID == 128){
                patchResFolder=dcmetautil.getClientDataDir()+ File.separator + "patch-resources"+File.separator+"linux"+File.separator+"suse"+File.separator+"scan";
                patchmetakey="susepatchresource";
                productmetakey="suseapplicationdetails";
            }else{
                patchResFolder=dcmetautil.getClientDataDir()+ File.separator + "patch-resources"+File.separator+"linux"+File.separator+"ubuntu"+File.separator+"scan";
                patchmetakey="ubuntupatchresource";
                productmetakey="ubuntuapplicationdetails";
            }
        }else{
            patchResFolder=dcmetautil.getClientDataDir()+ File.separator + "patch-resources"+File.separator+"mac"+File.separator+"scan";
            patchmetakey="macpatchresource";
            productmetakey="macapplicationdetails";
        }

        String patchResFileName=patchResFolder+File.separator+"patchresource.xml";
        String windowsappFileName =patchResFolder+File.separator+"applications.xml";

        // Ensures the leaf folder exists before writeFile opens the two files inside it.
        if(!ApiFactory.getFileAccessAPI().isFileExists(patchResFolder))
        {
            ApiFactory.getFileAccessAPI().createDirectory(patchResFolder);
        }
        try
        {
            // A null from any provider below means that source adds nothing to the file it feeds.
            DataObject dataObject = null;
            DataObject appCheckDO = null;
            DataObject productCheckDO = null;
            DataObject nonSupportedProductsDO = null;

            Properties metaDataProps=new Properties();
            PatchUtil patchUtil = PatchUtil.getInstance();
                // DataObjects are gathered into whichever source is first non-null: OS languages,
                // then on Windows office edition types and office software checks, then patch
                // resource checks. Each later source is either merged in or adopted as the base
                // when nothing came before it.
                DataObject osDO = EPMDataProvider.getInstance().getOSLanguagesDO();
                if(osDO != null) {
                    dataObject = osDO;
                }
            	if(platform == PatchConstants.WINDOWS_PLATFORM) {
		            DataObject offEditionDO = EPMDataProvider.getInstance().getOfficeEditionTypeDO();
	
		            if( dataObject != null && offEditionDO != null) {
		                dataObject.merge(offEditionDO);
		            } else if(dataObject == null && offEditionDO != null) {
		                dataObject = offEditionDO;
		            }
		
		            // Office software checks are merged only when a base already exists. If both
		            // languages and edition types came back null, these checks do not reach the
		            // file.
		            if(platform == PatchConstants.WINDOWS_PLATFORM) {
		                DataObject officecheckDO =patchUtil.getOfficeSoftwareChecks();
		                if(dataObject!=null && officecheckDO!=null)
		                {
		                    logger.log(Level.INFO, "Merging office edition checks to patchresource dataobject");
		                    dataObject.merge(officecheckDO);
		                }
		            }
            	}

                // os is declared outside the try so the finally block can close it, whichever step
                // failed.
                OutputStream os = null;
                try{
                    // Patch resource checks for the platform come last. They become the base if
                    // every earlier source was null, and nothing is written when they are null as
                    // well.
                    DataObject patchresDO = new EPMScanUtil().getPatchResourceCheckDO(platform);

                    if(dataObject != null && patchresDO != null)
                    {
                       dataObject.merge(patchresDO);
                    }
                    else if(dataObject == null && patchresDO != null)
                    {
                       dataObject = patchresDO;
                    }
                    if (dataObject != null)
                    {
                        String fileName=new File(patchResFileName).getName();
                        os = ApiFactory.getFileAccessAPI().writeFile(patchResFileName);
                        // All five Linux keys go to the transform as the single name
                        // linuxpatchresource, so the flavor is told apart only by the folder the
                        // file lands in. The flavor-specific key is still used for the crawler
                        // metadata below.
                        if(patchmetakey.equals("ubuntupatchresource") || patchmetakey.equals("debianpatchresource") || patchmetakey.equals("centospatchresource") || patchmetakey.equals("redhatpatchresource") || patchmetakey.equals("susepatchresource"))
                        	Do2XmlConverter.transform(dataObject, os,"linuxpatchresource");
                        else{
                        	Do2XmlConverter.transform(dataObject, os,patchmetakey);
                        	// Only the Windows file is compressed. The stream is closed first so
                        	// generateCompressedFile reads the complete XML; the finally block
                        	// then closes it a second time.
                        	if(os != null && patchmetakey.equals("patchresource")) {
	                            os.close();
	                            DCMetaDataUtil.getInstance().generateCompressedFile(patchResFileName, true);
                        	}
                        }
                        logger.log(Level.INFO, "*********************Completed Generating {0} ***************************",fileName);
                    }
                }catch(Exception ex){
                    // A write failure is logged and swallowed, so the crawler version is bumped at
                    // the next step even when patchresource.xml was not regenerated.
                    logger.log(Level.WARNING, "Exception while converting DO to XML",ex);
                }finally{
                    if(os!=null){
                        os.close();
                    }
                }

                // Records the current epoch second as the version for this platform's resource
                // key; addOrUpdateLocalPatchCrawlerMetaData handles both the insert and the update
                // case.
                addOrUpdateLocalPatchCrawlerMetaData(patchmetakey);

                //update the PatchMetaDataParam Table
                Long startTime=new Long((System.currentTimeMillis())/1000);
                // The value is epoch seconds as text. For example, 1700000000123 ms becomes
                // "1700000000", stored as the PatchResources parameter.
                String mdParamName="PatchResources";
                String mdParamValue=startTime.toString();
                dcmetautil.addOrUpdateMetaDataParam(mdParamName, mdParamValue);

                // The same os variable is reused for applications.xml. Resetting it keeps the
                // second finally from closing the first, already closed stream.
                os = null;
                try{

                    // Microsoft software checks form the base only on Windows. On other platforms
                    // appCheckDO stays null, so the product checks become the base.
                    if(platform==PatchConstants.WINDOWS_PLATFORM) { //windows
                        appCheckDO = new EPMScanUtil().getMSSoftwareCheckDO();
                    }

                    productCheckDO = new EPMScanUtil().getProductCheckDO(platform);

                    if(appCheckDO != null)
                    {
                       appCheckDO.merge(productCheckDO);
                    }
                    else
                    {
                       appCheckDO = productCheckDO;
                    }

                    // Products marked as not supported are added last. When both earlier sources
                    // were null they make up the whole file.
                    nonSupportedProductsDO = new EPMScanUtil().getNotSupportedProductsDO();

                    if(appCheckDO != null && nonSupportedProductsDO != null)
                    {
                       appCheckDO.merge(nonSupportedProductsDO);
                    }
                    else if(nonSupportedProductsDO != null)
                    {
                       appCheckDO = nonSupportedProductsDO;
                    }

                   String fileName=new File(windowsappFileName).getName();
                   // applications.xml is written only when at least one source returned data;
                   // otherwise any existing file is left as it is.
                   if(appCheckDO != null){
                       os = ApiFactory.getFileAccessAPI().writeFile(windowsappFileName);
                       // The Linux keys collapse to linuxapplicationdetails, mirroring the
                       // patchresource handling. Only the Windows applicationdetails file is
                       // closed early and compressed.
                       if(productmetakey.equals("ubuntuapplicationdetails") || productmetakey.equals("debianapplicationdetails") || productmetakey.equals("centosapplicationdetails") || productmetakey.equals("redhatapplicationdetails") || productmetakey.equals("suseapplicationdetails"))
                    	   Do2XmlConverter.transform(appCheckDO, os,"linuxapplicationdetails");
                       else{
	                       Do2XmlConverter.transform(appCheckDO, os,productmetakey);
	                       if(productmetakey.equals("applicationdetails")) {
	                           os.close();
	                           DCMetaDataUtil.getInstance().generateCompressedFile(windowsappFileName, true);
	                       }
                       }
                   }
                }catch(Exception ex){
                    logger.log(Level.WARNING, "Exception while converting DO to XML",ex);
                }finally{
                    if(os!=null){
                        os.close();
                    }
                }

                // Bumped whether or not applications.xml was written.
                addOrUpdateLocalPatchCrawlerMetaData(productmetakey);

                logger.log(Level.INFO, "*********************Completed Generating windows-applications.xml ***************************");

        }
        catch(Exception e)
        {
            // Prints and rethrows, so the one-argument overload, which loops over flavors without
            // a try, stops at the first flavor that fails.
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Registers an archive or data file in DCMetaDataUtil global metadata under a key, replication
     * order and data status chosen from the platform and file name. It then bumps the
     * patchresource crawler version and the PatchResources parameter. The first matching branch
     * wins; a name that matches none keeps key unknown, order 2 and status 0.
     */
    public static void generateLocalPatchResources(Integer platform, String fileName) throws Exception
    {

        DCMetaDataUtil dcmetautil = DCMetaDataUtil.getInstance();
        try
        {
            Properties metaDataProps=new Properties();
            int dataStatus = 0;
            String patchresourceKey = "unknown";
            int orderOfReplication = 2;
            // Scan-data names are matched exactly and only for their platform, while
            // download-detail and crawler archive names match case-insensitively on any platform.
            // Example: Linux with centos-patch-scan-data.zip gives key centospatchresource, order
            // 8, status 0. Windows with patch-scan-data.xml.gz gives patchresource, order 2,
            // status 1.
            if(platform == PatchConstants.WINDOWS_PLATFORM && fileName.equals("patch-scan-data-gunzip.7z")){
                patchresourceKey="patchresource";
                dataStatus = 2;
            }else if(platform == PatchConstants.WINDOWS_PLATFORM && fileName.equals("patch-scan-data.xml.gz")){
                patchresourceKey="patchresource";
                dataStatus = 1;
            }else if(platform == PatchConstants.LINUX_PLATFORM && fileName.equals("ubuntu-patch-scan-data.zip")){
                patchresourceKey="ubuntupatchresource";
                orderOfReplication = 6;
            }else if(platform == PatchConstants.LINUX_PLATFORM && fileName.equals("debian-patch-scan-data.zip")){
                patchresourceKey="debianpatchresource";
                orderOfReplication = 7;
            }else if(platform == PatchConstants.LINUX_PLATFORM && fileName.equals("centos-patch-scan-data.zip")){
                patchresourceKey="centospatchresource";
                orderOfReplication = 8;
            }else if(platform == PatchConstants.LINUX_PLATFORM && fileName.equals("redhat-patch-scan-data.zip")){
                patchresourceKey="redhatpatchresource";
                orderOfReplication = 9;
            }else if(platform == PatchConstants.LINUX_PLATFORM && fileName.equals("suse-patch-scan-data.zip")){
                patchresourceKey="susepatchresource";
                orderOfReplication = 9;
            }else if(fileName.equalsIgnoreCase("patch-download-details.7z")){
                patchresourceKey="patch-download";
                orderOfReplication = 8;
            }else if(fileName.equalsIgnoreCase("mac-patch-download-details.zip")){
                patchresourceKey="mac-patch-download";
                orderOfReplication = 9;
            }else if(fileName.equalsIgnoreCase("ubuntu-patch-download-details.zip")){
                patchresourceKey="ubuntu-patch-download";
                orderOfReplication = 10;
            }else if(fileName.equalsIgnoreCase("debian-patch-download-details.zip")){
                patchresourceKey="debian-patch-download";
                orderOfReplication = 11;
            }else if(fileName.equalsIgnoreCase("DS-crawler-data.7z")){
                patchresourceKey="DS-crawler-data";
                orderOfReplication = 12;
            }else if(platform == PatchConstants.WINDOWS_PLATFORM && fileName.equals("quick-updates.json")){
                patchresourceKey="quickupdatesresource";
                orderOfReplication = 13;
            }else if(platform == PatchConstants.MAC_PLATFORM && fileName.equals("mac-patch-scan-data.zip")){
                patchresourceKey="macpatchresource";
                orderOfReplication = 5;
            }

            // Properties is a Hashtable, so every value put here must be non-null; a null platform
            // would make put throw. The int locals are autoboxed to Integer.
            metaDataProps.put("DATA_KEY", patchresourceKey);
            metaDataProps.put("DATA_FILE_NAME",fileName);
            metaDataProps.put("ORDER_OF_REPLICATION",orderOfReplication);
            metaDataProps.put("DATA_STATUS",dataStatus);
            metaDataProps.put("DATA_FILE_PATH","client-data/patch-resources");
            metaDataProps.put("PLATFORM", platform);
            dcmetautil.addOrUpdateGlobalMetaData(metaDataProps);
            // The crawler version is bumped under patchresource, whatever key was registered
            // above.
            addOrUpdateLocalPatchCrawlerMetaData("patchresource");
            // Global metadata is regenerated except in SAS mode when no default customer exists.
            if(!CustomerInfoUtil.isSAS || CustomerInfoUtil.getInstance().getDefaultCustomer() != null) {
                dcmetautil.generateGlobalMetaData();
            }
            logger.log(Level.INFO, "*********************Completed updating patchresource.xml ***************************");
            //update the PatchMetaDataParam Table
            Long startTime=new Long((System.currentTimeMillis())/1000);
            String mdParamName="PatchResources";
            String mdParamValue=startTime.toString();
            dcmetautil.addOrUpdateMetaDataParam(mdParamName, mdParamValue);

        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Upserts the LocalPatchCrawlerMetaData row for metaKey with METAVERSION set to the current
     * epoch second. An empty lookup adds a new row; otherwise the row returned by getRow is
     * updated. Errors are logged and not thrown, so callers carry on even if the version was not
     * recorded.
     */
    private static void addOrUpdateLocalPatchCrawlerMetaData(String metaKey) {

        DataObject localPatchCrawlerDO = null;

        try{
            Criteria crit= new Criteria(Column.getColumn("LocalPatchCrawlerMetaData", "METAKEY"),metaKey,QueryConstants.EQUAL);
            localPatchCrawlerDO=ApiFactory.getEPMPersistence().get("LocalPatchCrawlerMetaData",crit);
            // Seconds rather than milliseconds keep the value within int range for intValue below.
            // 1700000000 fits under 2147483647, whereas the millisecond count would not.
            Long metaVersion=new Long((System.currentTimeMillis())/1000);
            if(metaVersion!=null) {
                if(localPatchCrawlerDO.isEmpty()) {
                    localPatchCrawlerDO=new WritableDataObject();
                    Row localPatchCrawlerRow=new Row("LocalPatchCrawlerMetaData");
                    localPatchCrawlerRow.set("METAKEY", metaKey);
                    localPatchCrawlerRow.set("METAVERSION", Integer.valueOf(metaVersion.intValue()));
                    localPatchCrawlerDO.addRow(localPatchCrawlerRow);
                    ApiFactory.getEPMPersistence().add(localPatchCrawlerDO);
                } else {
                    Row localPatchCrawlerRow=localPatchCrawlerDO.getRow("LocalPatchCrawlerMetaData");
                    localPatchCrawlerRow.set("METAVERSION", Integer.valueOf(metaVersion.intValue()));
                    localPatchCrawlerDO.updateRow(localPatchCrawlerRow);
                    ApiFactory.getEPMPersistence().update(localPatchCrawlerDO);
                }
            }

        }catch(Exception e){
            logger.log(Level.WARNING, "Exception in addOrUpdateLocalPatchCrawlerMetaData", e);
        }

    }

    /**
     * Upserts the local copy of a product's version, keyed by PRODUCTID and SERVICEPACKID.
     * getproductLastUpdatedDiff compares this copy with PMProductLastUpdated, so writing it marks
     * the pair as current. Exceptions are printed and swallowed despite the throws clause.
     */
    public static void addOrUpdateLocalProductLastUpdated(Integer productId, Integer servicePackId, Integer version) throws Exception {

        DataObject localProductLastUpdatedDO = null;

        try{

            Criteria crit= new Criteria(Column.getColumn("LocalPMProductLastUpdated", "PRODUCTID"),productId,QueryConstants.EQUAL);
            Criteria crit1= new Criteria(Column.getColumn("LocalPMProductLastUpdated", "SERVICEPACKID"),servicePackId,QueryConstants.EQUAL);
            localProductLastUpdatedDO=ApiFactory.getEPMPersistence().get("LocalPMProductLastUpdated", crit.and(crit1));

            if(localProductLastUpdatedDO.isEmpty()) {
                localProductLastUpdatedDO=new WritableDataObject();
                Row localRow=new Row("LocalPMProductLastUpdated");

                localRow.set("PRODUCTID", productId);
                localRow.set("SERVICEPACKID", servicePackId);
                localRow.set("VERSION", version);

                localProductLastUpdatedDO.addRow(localRow);
                ApiFactory.getEPMPersistence().add(localProductLastUpdatedDO);
            } else {
                Row localRow=localProductLastUpdatedDO.getRow("LocalPMProductLastUpdated");
                localRow.set("VERSION", version);
                localProductLastUpdatedDO.updateRow(localRow);
                ApiFactory.getEPMPersistence().update(localProductLastUpdatedDO);
            }

        }catch(Exception ee){
            ee.printStackTrace();
        }
    }

    /**
     * Returns the PMProductLastUpdated rows, with their local counterparts, for supported products
     * whose version differs from LocalPMProductLastUpdated or that have no local row yet. An
     * exception yields the empty object created up front rather than null.
     */
    public static DataObject getproductLastUpdatedDiff() {

        DataObject productLastUpdatedDiffDO = new WritableDataObject();
        try{
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PMProductLastUpdated"));

            Criteria JoinCrit1 = new Criteria(Column.getColumn("PMProductLastUpdated", "PRODUCTID"),
                    Column.getColumn("LocalPMProductLastUpdated", "PRODUCTID"),QueryConstants.EQUAL);
            Criteria JoinCrit2 = new Criteria(Column.getColumn("PMProductLastUpdated", "SERVICEPACKID"),
                    Column.getColumn("LocalPMProductLastUpdated", "SERVICEPACKID"),QueryConstants.EQUAL);

            // A left join keeps products that have no local row; their local columns come back
            // null.
            Join  Join1 = new Join("PMProductLastUpdated","LocalPMProductLastUpdated",JoinCrit1.and(JoinCrit2),Join.LEFT_JOIN);
            Join  Join2 = new Join("PMProductLastUpdated","DCSupportedApplications",new String []{"PRODUCTID"},new String []{"PRODUCTID"},Join.INNER_JOIN);

            selectQuery.addJoin(Join2);
            selectQuery.addJoin(Join1);

            Column productLastUpdatedCol = Column.getColumn("PMProductLastUpdated", "*");
            Column localProductLastUpdatedCol = Column.getColumn("LocalPMProductLastUpdated", "*");

            selectQuery.addSelectColumn(productLastUpdatedCol);
            selectQuery.addSelectColumn(localProductLastUpdatedCol);

            // Example: master version 5 against local 4 matches crit1, while local 5 does not. A
            // missing local row makes the SQL comparison unknown rather than true, so crit2 picks
            // those rows up through the null local VERSION.
            Criteria crit1 = new Criteria(Column.getColumn("PMProductLastUpdated", "VERSION"),
                    Column.getColumn("LocalPMProductLastUpdated", "VERSION"),QueryConstants.NOT_EQUAL);

            Criteria crit2 = new Criteria(Column.getColumn("LocalPMProductLastUpdated", "VERSION"),
                    null,QueryConstants.EQUAL);

            selectQuery.setCriteria(crit1.or(crit2) );
            productLastUpdatedDiffDO =ApiFactory.getEPMPersistence().get(selectQuery);
        }catch(Exception e){
            logger.log(Level.WARNING, "Exception in getting product last updated diff", e);
        }
        return productLastUpdatedDiffDO;
    }

    /**
     * Upserts the PatchScanData row for one product and service pack, naming its file after the
     * pair. Example: product 101 with service pack 2 gives key pr101-sp2 and file
     * pr101-sp2.xml.gz. Existing rows with SOURCE_FILE_ID 1, 2 or 3 are reused and only their
     * version refreshed; new rows get SOURCE_FILE_ID 1. Errors are printed and swallowed.
     */
    public static void addOrUpdatePatchScanData(Integer productId, Integer servicePackId) throws Exception {

        DataObject patchScanDO = null;

        try{

            int sourceFileId=1;
            String fileName = "pr"+productId.toString()+"-sp"+servicePackId.toString()+".xml.gz";
            String key = "pr"+productId.toString()+"-sp"+servicePackId.toString();

            Criteria crit= new Criteria(Column.getColumn("PatchScanData", "PRODUCTID"),productId,QueryConstants.EQUAL);
            Criteria crit1= new Criteria(Column.getColumn("PatchScanData", "SERVICEPACKID"),servicePackId,QueryConstants.EQUAL);
            Criteria crit2= new Criteria(Column.getColumn("PatchScanData", "SOURCE_FILE_ID"),new Integer[]{1,2,3},QueryConstants.IN);

            patchScanDO=ApiFactory.getEPMPersistence().get("PatchScanData", crit.and(crit1).and(crit2));

            if(patchScanDO.isEmpty()) {
                patchScanDO=new WritableDataObject();
                Row scanDataRow=new Row("PatchScanData");

                scanDataRow.set("PRODUCTID", productId);
                scanDataRow.set("SERVICEPACKID", servicePackId);
                scanDataRow.set("PATCH_DATA_KEY", key);
                scanDataRow.set("PATCH_DATA_FILE_NAME", fileName);
                scanDataRow.set("PATCH_DATA_FILE_PATH", "client-data/patch-resources/patch-scan-data");
                // Stored as a long epoch second, unlike the int version kept in
                // LocalPatchCrawlerMetaData.
                scanDataRow.set("PATCH_DATA_VERSION", (System.currentTimeMillis())/1000);
                scanDataRow.set("SOURCE_FILE_ID", sourceFileId);

                patchScanDO.addRow(scanDataRow);
                ApiFactory.getEPMPersistence().add(patchScanDO);
            } else {
                Row scanDataRow=patchScanDO.getRow("PatchScanData");
                scanDataRow.set("PATCH_DATA_VERSION", (System.currentTimeMillis())/1000);
                patchScanDO.updateRow(scanDataRow);
                ApiFactory.getEPMPersistence().update(patchScanDO);
            }

        }catch(Exception ee){
            ee.printStackTrace();
        }

    }

    /**
     * Regenerates the per-product scan XML for every eligible product of a platform, then the
     * summary patch-scan-data.xml and its crawler version. Returns false only when the
     * dbupdate_inprogress crawler flag is seen mid-run; errors are printed and still give true.
     * When the query finds no products, nothing is written and the crawler version is not bumped.
     */
    public static boolean generateAllPatchScanXML(Integer platform,Integer oSFlavorID) {

        try{
            DataObject dataObject = null;

            // Selects distinct PMProductLastUpdated rows for the platform whose products have type
            // 0 or 1, applicability 1 or 2 in DCSupportedApplications, and at least one applicable
            // patch with a patch type. oSFlavorID takes no part in the query; it only picks the
            // output folder and the metakey.
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PMProductLastUpdated"));

            Join  Join1 = new Join("PMProductLastUpdated","ProductDetails",new String []{"PRODUCTID"},new String []{"PRODUCTID"},Join.INNER_JOIN);
            selectQuery.addJoin(Join1);

            Join  patchAppJoin = new Join("PMProductLastUpdated","PatchApplicableDetails",new String []{"PRODUCTID"},new String []{"PRODUCTID"},Join.INNER_JOIN);
            Join  patchTypeJoin = new Join("PatchApplicableDetails","PMPatchType",new String []{"PATCHID"},new String []{"PATCHID"},Join.INNER_JOIN);
            Join  dcSupportJoin = new Join("PMProductLastUpdated","DCSupportedApplications",new String []{"PRODUCTID"},new String []{"PRODUCTID"},Join.INNER_JOIN);

            selectQuery.addJoin(patchAppJoin);
            selectQuery.addJoin(patchTypeJoin);
            selectQuery.addJoin(dcSupportJoin);

            Column productLastUpdatedCol = Column.getColumn("PMProductLastUpdated", "*");

            selectQuery.addSelectColumn(productLastUpdatedCol);

            Criteria crit=new Criteria(Column.getColumn("ProductDetails", "PLATFORMID"),platform,QueryConstants.EQUAL);
            Criteria prodTypeCrit = new Criteria(Column.getColumn("ProductDetails", "TYPE"), new int[]{0, 1}, QueryConstants.IN);
            crit = crit.and(prodTypeCrit);

            // Windows adds two more filters: applicable patch rows with AFFECTEDSTATUS 1, and
            // supported-application ProductFor 1 or 3.
            if(platform == PatchConstants.WINDOWS_PLATFORM){
            	Criteria crt2=new Criteria(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"),Integer.valueOf(1),QueryConstants.EQUAL);
                Criteria crt3=new Criteria(Column.getColumn("DCSupportedApplications", "ProductFor"),new Long[]{new Long(1),new Long(3)},QueryConstants.IN);

            	crit=crit.and(crt2).and(crt3);
            }
            Criteria productApplicabilityCrit = new Criteria(Column.getColumn("DCSupportedApplications", "PRODUCTAPPLICABILITY"),new int[]{1,2},QueryConstants.IN);
            crit = crit.and(productApplicabilityCrit);

            selectQuery.setCriteria(crit);
            // Distinct collapses the duplicates produced by joining one product row to many
            // applicable patch rows.
            selectQuery.setDistinct(true);

            dataObject =ApiFactory.getEPMPersistence().get(selectQuery);

            String scandataFileName,metakey, scandataFolder;
            // scandataFolder is relative to patch-resources. For example, Linux flavor 32 gives
            // linux/redhat/scan/patch-scan-data with metakey redhatpatchdetails.
            if(platform == PatchConstants.WINDOWS_PLATFORM) {
                scandataFileName="patch-scan-data.xml";
                metakey="patchdetails";
                scandataFolder = "windows" + File.separator + "scan" + File.separator + "win-os" + File.separator + "patch-scan-data";
            } else if(platform == PatchConstants.LINUX_PLATFORM) {
                if(oSFlavorID == 8){
                    metakey="debianpatchdetails";
                    scandataFolder = "linux" + File.separator + "debian" + File.separator + "scan" + File.separator + "patch-scan-data";
                }else if(oSFlavorID == 16){
                    metakey="centospatchdetails";
                    scandataFolder = "linux" + File.separator + "centos" + File.separator + "scan" + File.separator + "patch-scan-data";
                }else if(oSFlavorID == 32){
                    metakey="redhatpatchdetails";
                    scandataFolder = "linux" + File.separator + "redhat" + File.separator + "scan" + File.separator + "patch-scan-data";
                }else if(oSFlavorID == 128){
                    metakey="susepatchdetails";
                    scandataFolder = "linux" + File.separator + "suse" + File.separator + "scan" + File.separator + "patch-scan-data";
                }else{
                    metakey="ubuntupatchdetails";
                    scandataFolder = "linux" + File.separator + "ubuntu" + File.separator + "scan" + File.separator + "patch-scan-data";
                }
                scandataFileName="patch-scan-data.xml";
            } else {
                scandataFileName="patch-scan-data.xml";
                metakey="macpatchdetails";
                scandataFolder = "mac" + File.separator + "scan" + File.separator + "patch-scan-data";
            }

            /*
             *  Generate Patch XML
             */
            if(!dataObject.isEmpty()) {
                // The iterator comes from the query result, so reassigning dataObject to each
                // product's DO inside the loop does not disturb iteration.
                Iterator rows=dataObject.getRows("PMProductLastUpdated");
                int count=0;
                while (rows.hasNext()) {
                    count++;
                    Row row=(Row)rows.next();

                    Integer proId = (Integer) row.get("PRODUCTID");
                    Integer spId=(Integer) row.get("SERVICEPACKID");
                    Integer version=(Integer) row.get("VERSION");
                    // Example: PRODUCTID 101 with SERVICEPACKID 2 is written to pr101-sp2.xml in
                    // the flavor's patch-scan-data folder.
                    String productfilename="pr"+proId.toString()+"-sp"+spId.toString()+".xml";
                    logger.log(Level.INFO,"Generating file ::"+productfilename+" and file count is ::"+count);
                    dataObject=getProductSPDO(proId,spId);
                    String clientdatadir=DCMetaDataUtil.getInstance().getClientDataDir();
                    String metaDataXMLFile= clientdatadir  + File.separator + "patch-resources" + File.separator + scandataFolder + File.separator + productfilename;
                    DCMetaDataUtil.getInstance().generateXML(dataObject, metaDataXMLFile);
                    // Compressing straight after writing gives each product a .gz companion,
                    // matching the .xml.gz file name that addOrUpdatePatchScanData records.
                    DCMetaDataUtil.getInstance().generateCompressedFile(metaDataXMLFile, true);

                    //Add entry to PatchScanData table
                    addOrUpdatePatchScanData(proId,spId);

                    //Add entry to LocalProductLastUpdated table
                    addOrUpdateLocalProductLastUpdated(proId, spId, version);

                    // The flag is checked after each product's files and rows are handled.
                    // Returning here skips the remaining products, the summary file and the
                    // crawler version bump.
                    String dbupdate_inprogress = DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress");
                    if(dbupdate_inprogress != null && dbupdate_inprogress.equalsIgnoreCase("true")) {
                        return false;
                    }
                }
                /*
                 *  Generate Metadata XML
                 */
                generatePatchScanDataXML(platform, 11, oSFlavorID);
                // The summary call just above uses generation type 11, which writes the public
                // patch-scan-data.xml for this flavor and compresses it. The flavor's metakey
                // version is bumped only after that.
                addOrUpdateLocalPatchCrawlerMetaData(metakey);
            }
        }
        catch(Exception ee){
            ee.printStackTrace();
        }
        return true;
    }

    /**
     * Writes per-product XMLs only for products whose version changed, into the flat
     * patch-resources/patch-scan-data folder, then rebuilds the summary for the platform. The
     * global patchdetails entry is set to data status 1 before the writes and back to 0, with the
     * platform, after them. The patchdetails crawler version is bumped even when nothing changed,
     * and errors are printed and swallowed.
     */
    public static void generatePatchScanXMLs(Integer platform){

        try{
            DCMetaDataUtil dcMetaDataUtil = DCMetaDataUtil.getInstance();

            // Ensures the flat patch-resources/patch-scan-data folder exists, since this method
            // writes there rather than into the per-platform scan folders.
            String patchscanLocation = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + "patch-resources"+File.separator+"patch-scan-data";
            if(!ApiFactory.getFileAccessAPI().isFileExists(patchscanLocation))
            {
                ApiFactory.getFileAccessAPI().createDirectory(patchscanLocation);
                logger.log(Level.INFO, "patchscanLocation "+patchscanLocation+" Created Successfully");
            }
            DataObject dataObject = null;
            Properties metaDataProps=new Properties();

            // Only changed or never-recorded products are processed. After each one,
            // addOrUpdateLocalProductLastUpdated copies its version, so a later call skips that
            // product.
            DataObject productLastUpdatedDiff = getproductLastUpdatedDiff();

            if (productLastUpdatedDiff != null && (!productLastUpdatedDiff.isEmpty())) {

                // This first registration has no PLATFORM entry. The same Properties object is
                // reused below, where PLATFORM is added and DATA_STATUS is overwritten.
                metaDataProps.put("DATA_KEY","patchdetails");
                metaDataProps.put("DATA_FILE_NAME","patch-scan-data.xml");
                metaDataProps.put("ORDER_OF_REPLICATION",new Integer(2));
                metaDataProps.put("DATA_STATUS",new Integer(1));
                metaDataProps.put("DATA_FILE_PATH","client-data/patch-resources");

                dcMetaDataUtil.addOrUpdateGlobalMetaData(metaDataProps);
                dcMetaDataUtil.generateGlobalMetaData();

                /*
                 *  Generate Patch XML
                 */
                Iterator rows = productLastUpdatedDiff.getRows("PMProductLastUpdated");
                int count=0;
                while (rows.hasNext()) {
                    count++;
                    Row row=(Row)rows.next();

                    Integer proId = (Integer) row.get("PRODUCTID");
                    Integer spId = (Integer) row.get("SERVICEPACKID");
                    Integer version = (Integer) row.get("VERSION");
                    String productfilename = "pr"+proId.toString()+"-sp"+spId.toString()+".xml";
                    logger.log(Level.INFO,"Generating file ::"+productfilename+" and file count is ::"+count);
                    dataObject = getProductSPDO(proId,spId);
                    String clientdatadir=DCMetaDataUtil.getInstance().getClientDataDir();
                    String metaDataXMLFile = clientdatadir + File.separator + "patch-resources" + File.separator + "patch-scan-data"+ File.separator + productfilename;
                    // No .gz companion is generated for the per-product files on this path.
                    DCMetaDataUtil.getInstance().generateXML(dataObject, metaDataXMLFile);

                    //Add entry to PatchScanData table
                    addOrUpdatePatchScanData(proId,spId);

                    //Add entry to LocalProductLastUpdated table
                    addOrUpdateLocalProductLastUpdated(proId, spId, version);

                }
                // Linux regenerates the summary for all five flavors with generation type 3, which
                // writes the public path without compressing it. Other platforms pass -1, which
                // only the Linux branch of generatePatchScanDataXML would read.
                if(platform == PatchConstants.LINUX_PLATFORM){
                    generatePatchScanDataXML(platform, 3, 4);
                    generatePatchScanDataXML(platform, 3, 8);
                    generatePatchScanDataXML(platform, 3, 16);
                    generatePatchScanDataXML(platform, 3, 32);
                    generatePatchScanDataXML(platform, 3, 128);
                }else
                {
                    generatePatchScanDataXML(platform, 3, -1);
                }

                metaDataProps.put("DATA_KEY","patchdetails");
                metaDataProps.put("DATA_FILE_NAME","patch-scan-data.xml");
                metaDataProps.put("ORDER_OF_REPLICATION",new Integer(2));
                metaDataProps.put("DATA_STATUS",new Integer(0));
                metaDataProps.put("DATA_FILE_PATH","client-data/patch-resources");
                metaDataProps.put("PLATFORM", platform);

                dcMetaDataUtil.addOrUpdateGlobalMetaData(metaDataProps);
                dcMetaDataUtil.generateGlobalMetaData();

            }
            addOrUpdateLocalPatchCrawlerMetaData("patchdetails");
        }catch(Exception ee){
            ee.printStackTrace();
        }

    }

    /**
     * Assembles the scan DataObject for one product and service pack from the patch list that
     * getPatchesForProdAndServicePack returns. A null or empty list yields an empty
     * WritableDataObject. Any exception is printed and null is returned.
     */
    public static DataObject getProductSPDO(Integer proId, Integer spId)throws Exception
    {
        DataObject dataObject = null;
        EPMScanUtil epmScanUtil = new EPMScanUtil();

        try{

            List patchArrayList = EPMPatchUtil.getInstance().getPatchesForProdAndServicePack(proId, spId);
            logger.log(Level.FINE,"patchArrayList : "+patchArrayList);
            dataObject = new WritableDataObject();

            if(patchArrayList != null && patchArrayList.size() > 0)
            {
                // The file and registry check DO is the base. Its Patch and MSPatch rows are then
                // deleted before the private DO is merged, so at that point those two tables hold
                // only the rows from getPrivatetDO.
                dataObject = epmScanUtil.getMSPatchFileRegCheckDO(patchArrayList);

                boolean discardSupercededPatches =true;
                Long patchId = new Long(1);
                DataObject patchPrivateDO = epmScanUtil.getPrivatetDO(patchArrayList);

                dataObject.deleteRows("Patch",(Criteria)null);
                dataObject.deleteRows("MSPatch",(Criteria)null);

                dataObject.merge(patchPrivateDO);

                // ScanUtil adds scan detail rows for the list, discarding superseded patches as
                // the flag asks. The same flag goes to getPatchDetailedDO below, so both sources
                // treat superseded patches alike.
                dataObject = new ScanUtil().getMSPatchScanDetailDO(patchArrayList,dataObject,discardSupercededPatches);

                if(dataObject != null) {
                    //Replacing ':' by ';'
                    Iterator iterator=dataObject.getRows("ISwitch");
                    // Example: an ISwitch VALUE of "a:b:c" becomes "a;b;c". replaceAll takes a
                    // regex, but a colon has no special meaning in one. Null values are left as
                    // they are.
                    while(iterator.hasNext()){
                        Row iswitchrow=(Row)iterator.next();
                        String iswitch=(String)iswitchrow.get("VALUE");
                        if(iswitch != null) {
                            iswitch=iswitch.replaceAll(":", ";");
                            iswitchrow.set("VALUE", iswitch);
                            dataObject.updateRow(iswitchrow);
                        }
                    }
                }

                DataObject patchDO = EPMDataProvider.getInstance().getPatchDetailedDO(proId, spId, discardSupercededPatches);

                // If the scan data came back empty, the detailed patch DO stands alone; otherwise
                // it is merged in only when it has rows.
                if(!dataObject.isEmpty()){
                    if(!patchDO.isEmpty()){
                        dataObject.merge(patchDO);
                    }
                }else{
                    dataObject=patchDO;
                }

                // Patches marked not supported are merged last, or become the result when nothing
                // came before.
                DataObject notSupportedPatchesDo = epmScanUtil.getNotSupportedPatchDO(patchArrayList);

                if(dataObject != null && notSupportedPatchesDo != null)
                {
                    dataObject.merge(notSupportedPatchesDo);
                }
                else if(notSupportedPatchesDo != null){
                    dataObject = notSupportedPatchesDo;
                }
            }
        }
        catch(Exception ee){
            ee.printStackTrace();
            return null;
        }
        return dataObject;
    }

    /**
     * Packs one platform or flavor's scan folder into its archive with 7za and, on success,
     * registers the archive through generateLocalPatchResources. Returns false on any exception.
     * In SAS mode no archive is built, but registration still runs as if archiving succeeded.
     */
    public static boolean createPatchScanDataZip(Integer platform,Integer oSFlavorID) {
        Process process = null;
        boolean status=false;
        try {

            String zipFileName,fileName,fromFile,patchResFolder;
            if(platform == PatchConstants.WINDOWS_PLATFORM){
                // zipFileName is relative to the scan folder used as the working directory.
                // Example: from patch-resources/windows/scan/win-os, three levels up reaches
                // patch-resources, so the archive is patch-resources/patch-scan-data-gunzip.7z.
                // Linux climbs three levels from linux/<flavor>/scan and mac two from mac/scan,
                // reaching the same folder.
                zipFileName=".." + File.separator + ".."  + File.separator + ".." + File.separator + "patch-scan-data-gunzip.7z";
                fileName="patch-scan-data-gunzip.7z";
                // fromFile only feeds the cmd string that is logged. The archive contents come
                // from the fixed patterns and folder names passed to addOrUpdateToArchive.
                fromFile="patchresource.xml.gz applications.xml.gz patch-scan-data.xml.gz patch-dependency-details.xml.gz hardware.json.gz patch-scan-data hardware-scan-data";
                patchResFolder="patch-resources"+ File.separator +"windows" + File.separator + "scan" + File.separator + "win-os";
            }else if(platform == PatchConstants.LINUX_PLATFORM){
                if(oSFlavorID == 8) {
                    zipFileName=".." + File.separator + ".."  + File.separator + ".." + File.separator + "debian-patch-scan-data.zip";
                    fileName="debian-patch-scan-data.zip";
                    fromFile="patchresource.xml applications.xml patch-scan-data.xml patch-scan-data";
                    patchResFolder="patch-resources"+ File.separator +"linux" + File.separator + "debian" + File.separator + "scan";
                }else if(oSFlavorID == 16) {
                    zipFileName=".." + File.separator + ".."  + File.separator + ".." + File.separator + "centos-patch-scan-data.zip";
                    fileName="centos-patch-scan-data.zip";
                    fromFile="patchresource.xml applications.xml patch-scan-data.xml patch-scan-data";
                    patchResFolder="patch-resources"+ File.separator +"linux" + File.separator + "centos" + File.separator + "scan";
                }else if(oSFlavorID == 32) {
                    zipFileName=".." + File.separator + ".."  + File.separator + ".." + File.separator + "redhat-patch-scan-data.zip";
                    fileName="redhat-patch-scan-data.zip";
                    fromFile="patchresource.xml applications.xml patch-scan-data.xml patch-scan-data";
                    patchResFolder="patch-resources"+ File.separator +"linux" + File.separator + "redhat" + File.separator + "scan";
                }else if(oSFlavorID == 128) {
                    zipFileName=".." + File.separator + ".."  + File.separator + ".." + File.separator + "suse-patch-scan-data.zip";
                    fileName="suse-patch-scan-data.zip";
                    fromFile="patchresource.xml applications.xml patch-scan-data.xml patch-scan-data";
                    patchResFolder="patch-resources"+ File.separator +"linux" + File.separator + "suse" + File.separator + "scan";
                }else {
                    zipFileName=".." + File.separator + ".."  + File.separator + ".." + File.separator + "ubuntu-patch-scan-data.zip";
                    fileName="ubuntu-patch-scan-data.zip";
                    fromFile="patchresource.xml applications.xml patch-scan-data.xml patch-scan-data";
                    patchResFolder="patch-resources"+ File.separator +"linux" + File.separator + "ubuntu" + File.separator + "scan";
                }
            }else{
                zipFileName = ".." + File.separator + ".." + File.separator + "mac-patch-scan-data.zip";
                fileName = "mac-patch-scan-data.zip";
                fromFile = "patchresource.xml applications.xml patch-scan-data.xml patch-dependency-details.xml patch-scan-data";
                patchResFolder="patch-resources"+ File.separator +"mac" + File.separator + "scan";
            }
            String clientdatadir=DCMetaDataUtil.getInstance().getClientDataDir();
            String cmd;
            String workDir;
            // When /usr/bin/7za exists, the working directory becomes a path under webapps
            // relative to the process's current directory; otherwise the client-data path is used.
            // Only workDir affects the archive, since cmd is just logged.
            if (ApiFactory.getFileAccessAPI().isFileExists("/usr/bin/7za")) {
                cmd = "/usr/bin/7za a " + zipFileName + " " + fromFile;
                workDir = "../webapps" + File.separator + "DesktopCentral" + File.separator + "client-data" + File.separator + patchResFolder;
            } else {
                workDir = clientdatadir + File.separator + patchResFolder;
                cmd=System.getProperty("server.home") + File.separator + "bin" + File.separator + "7za a " + zipFileName + " " + fromFile;
            }
            File workingDir = new File(workDir);
            logger.log(Level.WARNING,"cmd {0} ", cmd);
            if(!CustomerInfoUtil.getInstance().isSAS()) {
                // Besides the xml, xml.gz, json and json.gz patterns that addOrUpdateToArchive
                // adds, the patch-scan-data and hardware-scan-data subfolders are included.
                status = addOrUpdateToArchive(zipFileName, workDir,new String[]{"patch-scan-data","hardware-scan-data"});
            } else {
                status = true;
            }
            if(status) {

                generateLocalPatchResources(platform, fileName);
                // Windows also registers patch-scan-data.xml.gz, passing the literal platform 1 to
                // generateLocalPatchResources.
                if(platform == PatchConstants.WINDOWS_PLATFORM) {
                    generateLocalPatchResources(1, "patch-scan-data.xml.gz");
                }

            }
            logger.log(Level.INFO,zipFileName+" - File creation status : "+status);
        } catch (Exception e) {
            logger.log(Level.WARNING,"Exception while take7zipBackup operation ",e);
            if(process!=null){
                process.destroy();
            }
            status=false;
        }

        return status;
    }

    /**
     * Regenerates the deleted-patches XML, then archives every XML in the platform or flavor's
     * download folder, serialised on SUMMARY_GEN_LOCK. Without the zip-required flag and outside
     * SAS mode, it updates an archive with 7za, tries twice and then falls back to an in-memory
     * zip. Otherwise it builds a zip in a temp file and copies it over the real one. Returns the
     * status of the last step run, and false on any exception.
     */
    public boolean createDownloadDataZip(Integer platform, int flavourID) {
        synchronized(SUMMARY_GEN_LOCK) {
            Process process = null;
            boolean status = Boolean.FALSE;
            try {
                logger.log(Level.INFO, "Deleted Patches XML generation started : platform ID : " + platform + ", flavourID : " + flavourID);
                PatchUtil.getInstance().deletedPatchesXMLGenerator(platform, flavourID);
                logger.log(Level.INFO, "Deleted Patches XML generation ended");

                Boolean zipReq = PatchUtil.getInstance().isPatchProductsZipFileReq();
                logger.log(Level.INFO, "Going to create download data zip for the platform {0}", platform);
                String fromFile;
                String clientdatadir = DCMetaDataUtil.getInstance().getClientDataDir();
                // In SAS scenario, the .7z file is not created; a ZIP file is created instead
                String zipFileName;
                String zipTempFileName = null;
                String workDir;
                // Example for the 7za path: workDir patch-resources/windows/download with
                // zipFileName ../../patch-products.7z resolves to
                // patch-resources/patch-products.7z. Linux flavors climb three levels from
                // linux/<flavor>/download and mac two from mac/download, so every archive lands in
                // patch-resources. The zip path uses absolute names plus a -temp sibling.
                if (platform == PatchConstants.WINDOWS_PLATFORM) {
                    if (!zipReq && !CustomerInfoUtil.getInstance().isSAS()) {
                        zipFileName = ".." + File.separator + ".." + File.separator
                                + "patch-products.7z";
                    } else {
                        zipFileName = clientdatadir + File.separator
                                + "patch-resources" + File.separator + "patch-products.zip";
                        zipTempFileName = clientdatadir + File.separator
                                + "patch-resources" + File.separator + "patch-products-temp.zip";
                    }

                    workDir = clientdatadir + File.separator
                            + "patch-resources" + File.separator + "windows"
                            + File.separator + "download";
                    fromFile = "*.xml";
                } else if (platform == PatchConstants.LINUX_PLATFORM) {
                    if (flavourID == 8) {
                        if (!zipReq && !CustomerInfoUtil.getInstance().isSAS()) {
                            zipFileName = ".." + File.separator + ".." + File.separator + ".." + File.separator
                                    + "debian-patch-products.zip";
                        } else {
                            zipFileName = clientdatadir + File.separator
                                    + "patch-resources" + File.separator + "debian-patch-products.zip";
                            zipTempFileName = clientdatadir + File.separator
                                    + "patch-resources" + File.separator + "debian-patch-products-temp.zip";
                        }

                        workDir = clientdatadir + File.separator
                                + "patch-resources" + File.separator + "linux"
                                + File.separator + "debian" + File.separator + "download";
                        fromFile = "*.xml";
                    } else if (flavourID == 16) {
                        if (!zipReq && !CustomerInfoUtil.getInstance().isSAS()) {
                            zipFileName = ".." + File.separator + ".." + File.separator + ".." + File.separator
                                    + "centos-patch-products.zip";
                        } else {
                            zipFileName = clientdatadir + File.separator
                                    + "patch-resources" + File.separator + "centos-patch-products.zip";
                            zipTempFileName = clientdatadir + File.separator
                                    + "patch-resources" + File.separator + "centos-patch-products-temp.zip";
                        }

                        workDir = clientdatadir + File.separator
                                + "patch-resources" + File.separator + "linux"
                                + File.separator + "centos" + File.separator + "download";
                        fromFile = "*.xml";
                    } else if (flavourID == 32) {
                        if (!zipReq && !CustomerInfoUtil.getInstance().isSAS()) {
                            zipFileName = ".." + File.separator + ".." + File.separator + ".." + File.separator
                                    + "redhat-patch-products.zip";
                        } else {
                            zipFileName = clientdatadir + File.separator
                                    + "patch-resources" + File.separator + "redhat-patch-products.zip";
                            zipTempFileName = clientdatadir + File.separator
                                    + "patch-resources" + File.separator + "redhat-patch-products-temp.zip";
                        }

                        workDir = clientdatadir + File.separator
                                + "patch-resources" + File.separator + "linux"
                                + File.separator + "redhat" + File.separator + "download";
                        fromFile = "*.xml";
                    } else if (flavourID == 128) {
                        if (!zipReq && !CustomerInfoUtil.getInstance().isSAS()) {
                            zipFileName = ".." + File.separator + ".." + File.separator + ".." + File.separator
                                    + "suse-patch-products.zip";
                        } else {
                            zipFileName = clientdatadir + File.separator
                                    + "patch-resources" + File.separator + "suse-patch-products.zip";
                            zipTempFileName = clientdatadir + File.separator
                                    + "patch-resources" + File.separator + "suse-patch-products-temp.zip";
                        }

                        workDir = clientdatadir + File.separator
                                + "patch-resources" + File.separator + "linux"
                                + File.separator + "suse" + File.separator + "download";
                        fromFile = "*.xml";
                    } else {
                        if (!zipReq && !CustomerInfoUtil.getInstance().isSAS()) {
                            zipFileName = ".." + File.separator + ".." + File.separator + ".." + File.separator
                                    + "ubuntu-patch-products.zip";
                        } else {
                            zipFileName = clientdatadir + File.separator
                                    + "patch-resources" + File.separator + "ubuntu-patch-products.zip";
                            zipTempFileName = clientdatadir + File.separator
                                    + "patch-resources" + File.separator + "ubuntu-patch-products-temp.zip";
                        }

                        workDir = clientdatadir + File.separator
                                + "patch-resources" + File.separator + "linux"
                                + File.separator + "ubuntu" + File.separator + "download";
                        fromFile = "*.xml";
                    }
                } else {
                    if (!zipReq && !CustomerInfoUtil.getInstance().isSAS()) {
                        zipFileName = ".." + File.separator + ".." + File.separator + "mac-patch-products.zip";
                    } else {
                        zipFileName = clientdatadir + File.separator
                                + "patch-resources" + File.separator + "mac-patch-products.zip";
                        zipTempFileName = clientdatadir + File.separator
                                + "patch-resources" + File.separator + "mac-patch-products-temp.zip";
                    }

                    workDir = clientdatadir + File.separator
                            + "patch-resources" + File.separator + "mac"
                            + File.separator + "download";
                    fromFile = "*.xml";
                }

                File workingDir = new File(workDir);
                if (!zipReq && !CustomerInfoUtil.getInstance().isSAS()) {
                    int retryCount = 0;
                    // At most two attempts are made. After a failure, the partial archive,
                    // resolved against the download folder the way 7za resolved it, is deleted so
                    // the next attempt starts from nothing.
                    while (status != Boolean.TRUE && retryCount < 2) {
                        retryCount++;
                        logger.log(Level.INFO, "7zip creation started");
                        status = addOrUpdateToArchive(zipFileName, workDir, null);

                        if (status == Boolean.FALSE) {
                            File file = new File(workingDir + File.separator + zipFileName);
                            if (file.exists()) {
                                file.delete();
                                logger.log(Level.INFO, "7Zip File Deleted : ", zipFileName);
                            }
                            logger.log(Level.INFO, "Retry Count : " + retryCount);
                        }
                        logger.log(Level.INFO, "7zip creation ended");
                    }

                    // When both 7za attempts fail, PATCH_SCAN_ZIP_REQ is set to true and the
                    // folder is zipped instead. Only Windows swaps in the absolute
                    // patch-products.zip path here; other platforms pass their relative archive
                    // name on to archiveCompleteDirToZip.
                    if (!status) {

                        actionLogger.log(Level.INFO, "7zip creation failed, so we updating ZIP file creation");
                        PatchUtil.getInstance().updateCrawlerParam("PATCH_SCAN_ZIP_REQ", "true");

                        if (platform == PatchConstants.WINDOWS_PLATFORM) {
                            zipFileName = clientdatadir + File.separator
                                    + "patch-resources" + File.separator + "patch-products.zip";
                        }

                        status = archiveCompleteDirToZip(workDir, zipFileName);
                    } else {
                        // After a 7za success, an older Windows patch-products.zip is deleted when
                        // the PATCH_SCAN_ZIP_NOT_REQ crawler parameter is true.
                        String zipNotReqStr = PatchUtil.getInstance().getCrawlerParameter("PATCH_SCAN_ZIP_NOT_REQ");
                        if ("true".equalsIgnoreCase(zipNotReqStr)) {
                            String oldZipFile = clientdatadir + File.separator
                                    + "patch-resources" + File.separator + "patch-products.zip";
                            File oldFile = new File(oldZipFile);
                            if (oldFile.exists()) {
                                oldFile.delete();
                                logger.log(Level.INFO, "Old ZIP file deleted, file name : " + oldZipFile);
                            }
                        }
                    }

                } else {
                    // The archive is built under the -temp name when one was set, so the real file
                    // is replaced only after a complete zip exists.
                    String fileName = zipFileName;
                    if (zipTempFileName != null) {
                        fileName = zipTempFileName;
                    }
                    int retryCount = 0;
                    while (status != Boolean.TRUE && retryCount < 2) {
                        retryCount++;

                        Date date = new Date();
                        logger.log(Level.INFO, "zip creation started : " + fileName + ", time : " + date.toString());
                        status = archiveCompleteDirToZip(workDir, fileName);
                        date = new Date();
                        logger.log(Level.INFO, "zip creation ended : " + fileName + " time : " + date.toString());

                        if (status == Boolean.FALSE) {
                            logger.log(Level.INFO, fileName + " - zip creation failed, so we are removing file");
                            File file = new File(fileName);
                            if (file.exists()) {
                                logger.log(Level.INFO, fileName + " - file already available, so we are going to remove the and generate complete Zip file.");
                                file.delete();
                                logger.log(Level.INFO, "Zip File Deleted : " + fileName);
                            }
                        }
                    }

                    if (status) {
                        logger.log(Level.INFO, "zip file creation success");
                        // The copy replaces the real archive. The temp file and any older
                        // patch-products.7z are removed only when the copy succeeds; a failed copy
                        // is logged and status stays true.
                        if (!fileName.equals(zipFileName)) {
                            logger.log(Level.INFO, "we are moving temp tile to actual file : temp file " + fileName + " ,  actual file : " + zipFileName);
                            if (!ApiFactory.getFileAccessAPI().copyFile(fileName, zipFileName)) {
                                logger.log(Level.INFO, "zip file copy failed");
                            } else {

                                logger.log(Level.INFO, "Going to remove temp file : " + fileName);
                                File file = new File(fileName);
                                if (file.exists()) {
                                    file.delete();
                                    logger.log(Level.INFO, "Zip File Deleted : " + fileName);
                                }

                                String old7zFile = clientdatadir + File.separator
                                        + "patch-resources" + File.separator + "patch-products.7z";
                                File oldFile = new File(old7zFile);
                                if (oldFile.exists()) {
                                    oldFile.delete();
                                    logger.log(Level.INFO, "Old 7ZIP file deleted, file name : " + old7zFile);
                                }
                            }
                        }

                    }
                }

            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception while take7zipBackup operation ", e);
                if (process != null) {
                    process.destroy();
                }
                status = false;
            }
            logger.log(Level.INFO, "End of download data zip creation");
            return status;
        }
    }


    /**
     * Zips every XML file that getAllFilesList finds under dirPath into zipFileName. The outcome
     * is recorded in the IS_PATCH_SCAN_ZIP_SUCCESS crawler parameter as the string true or false.
     * An exception thrown before that update returns false and leaves the parameter unchanged.
     */
    public boolean archiveCompleteDirToZip(String dirPath, String zipFileName){
        boolean status = true;
        try{

            logger.log(Level.INFO, "Complete Zip File creation started");

            ArrayList allFilesList = ApiFactoryProvider.getFileAccessAPI().getAllFilesList(dirPath, null, "xml");
            status = createZipFile(dirPath, zipFileName, allFilesList);
            logger.log(Level.INFO, "Complete Zip File creation ended, status : " + status);

            String statusStr = "true";
            if(!status){
                statusStr = "false";
            }
            PatchUtil.getInstance().updateCrawlerParam("IS_PATCH_SCAN_ZIP_SUCCESS", statusStr);

        }catch(Exception e){
            logger.log(Level.WARNING,"Exception while take7zipBackup operation ",e);
            status = false;
        }
        return status;
    }

    /**
     * Writes patch-scan-data.xml, the summary of PatchScanData rows with SOURCE_FILE_ID 1 for the
     * platform's type 0 or 1 products that have applicable patches. On Windows it also appends the
     * table rows from createOrUpdatePatchScanDataTable and any hardware patch rows. generationType
     * 2 targets the private subtree on Linux and mac, 11 also compresses the file, and other
     * values write the public path uncompressed. Errors are printed and swallowed.
     */
    public static void generatePatchScanDataXML(Integer platform, int generationType ,Integer oSFlavorID)
    {
        DataObject patchScanDO = null;
        try{
            DataObject patchScanDataTableDO = null;
            DataObject hardwareDetailsDO = null;
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchScanData"));

            Join  Join1 = new Join("PatchScanData","ProductDetails",new String []{"PRODUCTID"},new String []{"PRODUCTID"},Join.INNER_JOIN);
            selectQuery.addJoin(Join1);

            Join  patchAppJoin = new Join("PatchScanData","PatchApplicableDetails",new String []{"PRODUCTID"},new String []{"PRODUCTID"},Join.INNER_JOIN);
            Join  patchTypeJoin = new Join("PatchApplicableDetails","PMPatchType",new String []{"PATCHID"},new String []{"PATCHID"},Join.INNER_JOIN);
            selectQuery.addJoin(patchAppJoin);
            selectQuery.addJoin(patchTypeJoin);

            Column col = Column.getColumn("PatchScanData", "*");

            selectQuery.addSelectColumn(col);

            Criteria crit=new Criteria(Column.getColumn("ProductDetails", "PLATFORMID"),platform,QueryConstants.EQUAL);
            Criteria crt2=new Criteria(Column.getColumn("PatchScanData", "SOURCE_FILE_ID"),Integer.valueOf(1),QueryConstants.EQUAL);
            Criteria crt3 = new Criteria(Column.getColumn("ProductDetails", "TYPE"), new int[]{0, 1}, QueryConstants.IN);

            crit=crit.and(crt2).and(crt3);

            // Both extra sources are fetched before the platform is examined, but their rows are
            // appended only in the Windows branch.
            patchScanDataTableDO = DCMetaDataUtil.getInstance().createOrUpdatePatchScanDataTable();

            hardwareDetailsDO = DCMetaDataUtil.getInstance().getHardwarePatchDo();

            selectQuery.setCriteria(crit);
            selectQuery.setDistinct(true);
            patchScanDO=ApiFactory.getEPMPersistence().get(selectQuery);

            String clientdatadir=DCMetaDataUtil.getInstance().getClientDataDir();
            String metaDataXMLFile;
            // Windows ignores both generationType and oSFlavorID when choosing the path. Example:
            // Linux, type 2, flavor 32 gives
            // patch-resources/private/linux/redhat/scan/patch-scan-data.xml; type 3 with the same
            // flavor drops the private segment.
            if(platform == PatchConstants.WINDOWS_PLATFORM) {
                metaDataXMLFile= clientdatadir + File.separator + "patch-resources" + File.separator + "windows" + File.separator + "scan" + File.separator + "win-os" + File.separator + "patch-scan-data.xml";
                if(patchScanDataTableDO != null){
                  patchScanDO.append(patchScanDataTableDO);
                }
                //HardwarePatchData
                if(hardwareDetailsDO != null && (!hardwareDetailsDO.isEmpty())){
                    patchScanDO.append(hardwareDetailsDO);
                }
            } else if(platform == PatchConstants.LINUX_PLATFORM) {
                if(generationType == 2) {
                    if(oSFlavorID == 8) {
                        metaDataXMLFile= clientdatadir + File.separator + "patch-resources" + File.separator + "private" + File.separator + "linux" + File.separator + "debian" + File.separator + "scan" + File.separator + "patch-scan-data.xml";
                    }else if(oSFlavorID == 16) {
                        metaDataXMLFile= clientdatadir + File.separator + "patch-resources" + File.separator + "private" + File.separator + "linux" + File.separator + "centos" + File.separator + "scan" + File.separator + "patch-scan-data.xml";
                    }else if(oSFlavorID == 32) {
                        metaDataXMLFile= clientdatadir + File.separator + "patch-resources" + File.separator + "private" + File.separator + "linux" + File.separator + "redhat" + File.separator + "scan" + File.separator + "patch-scan-data.xml";
                    }else if(oSFlavorID == 128) {
                        metaDataXMLFile= clientdatadir + File.separator + "patch-resources" + File.separator + "private" + File.separator + "linux" + File.separator + "suse" + File.separator + "scan" + File.separator + "patch-scan-data.xml";
                    }else {
                        metaDataXMLFile= clientdatadir + File.separator + "patch-resources" + File.separator + "private" + File.separator + "linux" + File.separator + "ubuntu" + File.separator + "scan" + File.separator + "patch-scan-data.xml";
                    }
                }else {
                    if(oSFlavorID == 8) {
                        metaDataXMLFile= clientdatadir + File.separator + "patch-resources" + File.separator + "linux" + File.separator + "debian" + File.separator + "scan" + File.separator + "patch-scan-data.xml";
                    }else if(oSFlavorID == 16) {
                        metaDataXMLFile= clientdatadir + File.separator + "patch-resources" + File.separator + "linux" + File.separator + "centos" + File.separator + "scan" + File.separator + "patch-scan-data.xml";
                    }else if(oSFlavorID == 32) {
                        metaDataXMLFile= clientdatadir + File.separator + "patch-resources" + File.separator + "linux" + File.separator + "redhat" + File.separator + "scan" + File.separator + "patch-scan-data.xml";
                    }else if(oSFlavorID == 128) {
                        metaDataXMLFile= clientdatadir + File.separator + "patch-resources" + File.separator + "linux" + File.separator + "suse" + File.separator + "scan" + File.separator + "patch-scan-data.xml";
                    }else {
                        metaDataXMLFile= clientdatadir + File.separator + "patch-resources" + File.separator + "linux" + File.separator + "ubuntu" + File.separator + "scan" + File.separator + "patch-scan-data.xml";
                    }
                }
            } else if(generationType == 2) {
                metaDataXMLFile= clientdatadir + File.separator + "patch-resources" + File.separator + "private" + File.separator + "mac" + File.separator + "scan" + File.separator + "patch-scan-data.xml";
            } else {
                metaDataXMLFile= clientdatadir + File.separator + "patch-resources" + File.separator + "mac" + File.separator + "scan" + File.separator + "patch-scan-data.xml";
            }
            DCMetaDataUtil.getInstance().generateXML(patchScanDO, metaDataXMLFile);
            // Only generationType 11 produces the .gz companion, which is the type
            // generateAllPatchScanXML passes.
            if(generationType == 11) {
                DCMetaDataUtil.getInstance().generateCompressedFile(metaDataXMLFile, true);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Runs the two-argument overload for flavors 4, 8, 16, 32 and 128 on Linux, and once with -1
     * elsewhere. Flavor 4 matches no explicit branch, so it produces the ubuntu files. An
     * exception from one flavor stops the remaining ones.
     */
    public static void generatePatchResources(Integer platform) throws Exception{
        if(platform == PatchConstants.LINUX_PLATFORM){
            generatePatchResources(platform,4);
            generatePatchResources(platform,8);
            generatePatchResources(platform,16);
            generatePatchResources(platform,32);
            generatePatchResources(platform,128);
        }else{
            generatePatchResources(platform,-1);
        }
    }

    /**
     * Same flavor loop for the per-product scan XMLs. The boolean from each call is discarded, so
     * a run stopped by dbupdate_inprogress does not keep the next flavor from starting.
     */
    public static void generateAllPatchScanXML(Integer platform){
        if(platform == PatchConstants.LINUX_PLATFORM){
            generateAllPatchScanXML(platform,4);
            generateAllPatchScanXML(platform,8);
            generateAllPatchScanXML(platform,16);
            generateAllPatchScanXML(platform,32);
            generateAllPatchScanXML(platform,128);
        }else{
            generateAllPatchScanXML(platform,-1);
        }
    }

    /**
     * Each call overwrites status, so on Linux the returned value reflects only the flavor 128
     * archive.
     */
    public static boolean createPatchScanDataZip(Integer platform) {
        Boolean status = Boolean.FALSE;
        if(platform == PatchConstants.LINUX_PLATFORM){
            status = createPatchScanDataZip(platform,4);
            status = createPatchScanDataZip(platform,8);
            status = createPatchScanDataZip(platform,16);
            status = createPatchScanDataZip(platform,32);
            status = createPatchScanDataZip(platform,128);
        }else{
            status = createPatchScanDataZip(platform,-1);
        }
        return status;
    }

    /**
     * Standalone entry point. It initialises persistence from server.home/conf, then runs
     * resources, scan XMLs, dependency XMLs and archives for platforms 1 and 2 and for 3 with its
     * flavors. It regenerates metadata and exits with status 0 whether or not an exception
     * occurred.
     */
    public static void main(String[] args)
    {
        try
        {
            PersistenceInitializer.initialize(System.getProperty("server.home")+File.separator+"conf");
            generatePatchResources(1,-1);
            generatePatchResources(2,-1);
            generatePatchResources(3, 4);
            generatePatchResources(3, 8);
            generatePatchResources(3, 16);
            generatePatchResources(3, 32);
            generatePatchResources(3, 128);

            generateAllPatchScanXML(1,-1);
            generateAllPatchScanXML(2,-1);
            generateAllPatchScanXML(3, 4);
            generateAllPatchScanXML(3, 8);
            generateAllPatchScanXML(3, 16);
            generateAllPatchScanXML(3, 32);
            generateAllPatchScanXML(3, 128);

            generateDependencyXML(1);
            generateDependencyXML(2);
            generateDepFileXML(1);
            generateDepFileXML(2);

            createPatchScanDataZip(1,-1);
            createPatchScanDataZip(2,-1);
            createPatchScanDataZip(3, 4);
            createPatchScanDataZip(3, 8);
            createPatchScanDataZip(1,-1);
            createPatchScanDataZip(2,-1);
            createPatchScanDataZip(3, 4);
            createPatchScanDataZip(3, 8);
            createPatchScanDataZip(3, 16);
            createPatchScanDataZip(3, 32);
            createPatchScanDataZip(3, 128);

            DCMetaDataUtil.getInstance().generateMetaData();
            System.exit(0);
        }catch(Exception ex)
        {
            ex.printStackTrace();
            System.exit(0);
        }
    }

    /**
     * Runs one 7za command in workingDirectory and returns false only for an exit code other than
     * 0 or 1, or for an exception. stderr is merged into stdout, and the output is read to the end
     * before waitFor, so a full pipe buffer cannot block the child while this thread waits.
     */
    private static boolean SevenZipCommands(List<String> argumentsList , String workingDirectory){

        boolean executionStatus = Boolean.TRUE;

        try{
            logger.log(Level.INFO, "WDirectory "+workingDirectory);
            File workingDir = new File(workingDirectory);
            ProcessBuilder  pb = new ProcessBuilder(argumentsList);
            pb.redirectErrorStream(true);
            pb.directory(workingDir);
            Process process = pb.start();

            BufferedReader commandOutput = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String s = null;
            logger.log(Level.FINE, "\t\t ******************* 7za.exe OUTPUT *******************");
            logger.log(Level.FINE, "\t\tCommand :: {0}", argumentsList.toString());
            StringBuffer resultBuffer = new StringBuffer();
            while ((s = commandOutput.readLine()) != null){
                resultBuffer.append(s + " \n ");
            }
            actionLogger.log(Level.FINE, "7Zip creation command output : " + resultBuffer.toString());
            int exitCode = process.waitFor();
            logger.log(Level.FINE, "\t\tExit code :: {0}", exitCode);
            logger.log(Level.INFO, "\t\t ********************* 7za.exe completed **************************");
            // Exit code 1 counts as success alongside 0; any other code marks the archive step as
            // failed.
            if(exitCode != 0 && exitCode != 1)
            {
                logger.log(Level.WARNING, "Seems like fatal error. 7Zip failed!");
                executionStatus = Boolean.FALSE;
            }

        }
        catch(Exception e)
        {
            logger.log(Level.WARNING, "Exception while executing 7zip command", e);
            executionStatus = Boolean.FALSE;
        }

        return executionStatus;
    }

    /**
     * Runs a 7za update on zipFile from folderToUpdate with the xml, xml.gz, json and json.gz
     * patterns plus any extra names, such as the two scan-data folders. When the archive is
     * patch-scan-data-gunzip.7z and the update succeeded, it is also extracted into
     * client-data/patch-resources. The extraction result is only logged; the update status is
     * returned.
     */
    private static boolean addOrUpdateToArchive(String zipFile, String folderToUpdate,String[] includeFiles)
    {
        boolean zipStatus = false;
        logger.log(Level.FINE, "Folder to update :: "+folderToUpdate);
        logger.log(Level.FINE, "Destination :: "+zipFile);
        // The executable here is the bundled server.home/bin/7za.exe, whatever the /usr/bin/7za
        // check in createPatchScanDataZip decided.
        String sevenZipLocation = System.getProperty("server.home") + File.separator + "bin" + File.separator + "7za.exe";

        List argumentsList = new ArrayList();
        argumentsList.add("\""+sevenZipLocation+"\"");
        argumentsList.add("u");
        argumentsList.add("\""+zipFile+"\"");
        argumentsList.add("-ssw");
        argumentsList.add("*.xml");
        argumentsList.add("*.xml.gz");
        argumentsList.add("*.json");
        argumentsList.add("*.json.gz");
		if(includeFiles!=null) {
			for(String includeFile : includeFiles) {
		        argumentsList.add(includeFile);
            }
        }

        zipStatus = SevenZipCommands( argumentsList, folderToUpdate);
        // contains matches the relative ../../../patch-scan-data-gunzip.7z name passed by
        // createPatchScanDataZip. The extraction source is rebuilt from the client-data directory
        // rather than taken from zipFile.
        if(zipStatus && (zipFile.contains("patch-scan-data-gunzip.7z"))) {

            String clientdir = DCMetaDataUtil.getInstance().getClientDataDir();
            String filePath = File.separator + "patch-resources" + File.separator;
            // The destination is the patch-resources folder the archive itself sits in, so its
            // members are unpacked next to it.
            boolean extractionStatus=extractPatchScanZip(clientdir + filePath+"patch-scan-data-gunzip.7z", clientdir + filePath);

            logger.log(Level.INFO,"extracting patch-scan-data-gunzip STATUS OF EXTRACTION: "+ extractionStatus);
        }
        return zipStatus;
    }

    /**
     * Extracts the archive at sourceEXE into destEXE. A path starting with .. is rebuilt against
     * the parent of the current directory: with a current directory of /srv/app/bin, ../x.7z
     * becomes /srv/app/x.7z. replaceFirst treats .. as a regex matching any two characters, but
     * since the path starts with .. those are exactly the two dots removed.
     */
    public static boolean extractPatchScanZip(String sourceEXE, String destEXE) {
        boolean result=false;
        if(sourceEXE.startsWith("..")){
            String path ="";
            try {
                File f = new File(".");
                path = f.getCanonicalPath();

                File f1 = new File(path);
                path = f1.getParent();

                sourceEXE = sourceEXE.replaceFirst("..", "");

                path = path+sourceEXE;
            } catch (Exception e) {
                logger.log(Level.WARNING,"Exception while finding working directory",e);
            }
            // If resolving the directory failed, path keeps whatever it held when the exception
            // occurred, possibly the empty string, and that becomes sourceEXE.
            sourceEXE = path;
        }

        boolean unzipStatus = extractFromArchive(sourceEXE, destEXE);
        if(unzipStatus){
            logger.log(Level.INFO, "File extracted successfully");
            return true;
        }else{
            logger.log(Level.INFO, "File was not extracted successfully");
            return false;
        }
    }

    /**
     * Writes patchtodepfiles.xml with the PatchToDepFiles rows of non-superseded patches of the
     * platform whose PackageStatus is 1 or 3. Nothing is written when the query returns no rows.
     * Windows files go to windows/scan/win-os and are compressed; mac and Linux use their scan
     * folders uncompressed, and any other platform falls back to windows/scan. Errors are logged
     * or printed, never thrown.
     */
    public static void generateDepFileXML(Integer platform){
        try{
            logger.log(Level.INFO, "*********************Started Generating patch-dependency-files-details.xml ***************************");
            DataObject dObj = null;
            DCMetaDataUtil dcmetautil =  DCMetaDataUtil.getInstance();
            // The PackageStatus 1 or 3 filter applies only to this file; the dependency XML built
            // by generateDependencyXML filters only on supersedence and platform.
            Criteria sbidCri = new Criteria(new Column("Patch", "ISSUPERCEDED"),0,QueryConstants.EQUAL);
            Criteria platformCri = new Criteria(new Column("PMPatchType", "PLATFORM_ID"),platform ,QueryConstants.EQUAL);
            Criteria patchandsoftawre = new Criteria(new Column("Patch", "PackageStatus"),new Long[]{new Long(1),new Long(3)},QueryConstants.IN);

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchToDepFiles"));

            Join join=new Join("PatchToDepFiles","Patch",new String[] {"PATCHID"},new String[] {"PATCHID"},Join.INNER_JOIN);
            selectQuery.addJoin(join);

            Join  join2 = new Join("PatchToDepFiles","PMPatchType",new String []{"PATCHID"},new String []{"PATCHID"},Join.INNER_JOIN);
            selectQuery.addJoin(join2);

            Column col1 = Column.getColumn("PatchToDepFiles", "*");
            selectQuery.addSelectColumn(col1);

            selectQuery.setCriteria(sbidCri.and(platformCri).and(patchandsoftawre));

            DataObject dataObject =ApiFactory.getEPMPersistence().get(selectQuery);

            if(!dataObject.isEmpty())
            {
                dObj = dataObject;
            }

            if(dObj != null && (!dObj.isEmpty()))
            {
                if(dObj != null && (!dObj.isEmpty()))
                {
                    String metakey = "patchtodepfiles";
                    String scandataFileName = "patchtodepfiles.xml";
                    String scandataFolder = dcmetautil.getClientDataDir() + File.separator + "patch-resources" + File.separator + "windows" + File.separator + "scan";

                    if(platform == PatchConstants.MAC_PLATFORM) {
                        scandataFolder = dcmetautil.getClientDataDir() + File.separator + "patch-resources" + File.separator + "mac" + File.separator + "scan";
                    }else if(platform == PatchConstants.LINUX_PLATFORM) {
                         scandataFolder = dcmetautil.getClientDataDir() + File.separator + "patch-resources" + File.separator + "linux" + File.separator + "scan";
                    }else if(platform == PatchConstants.WINDOWS_PLATFORM) {
                        scandataFolder = dcmetautil.getClientDataDir() + File.separator + "patch-resources" + File.separator + "windows" + File.separator + "scan" + File.separator + "win-os";
                    }
                    OutputStream os=null;
                    try{
                        os = ApiFactory.getFileAccessAPI().writeFile(scandataFolder+File.separator+scandataFileName);
                        Do2XmlConverter.transform(dObj, os,metakey);
                        if (platform == PatchConstants.WINDOWS_PLATFORM) {
                            os.close();
                            String filePath = scandataFolder + File.separator + scandataFileName;
                            DCMetaDataUtil.getInstance().generateCompressedFile(filePath, true);
                        }
                    }catch(Exception ex){
                        logger.log(Level.WARNING, "Exception while converting DO to XML",ex);
                    }finally{
                        if(os!=null){
                        os.close();
                       }
                    }
                }
            }
            else
            {
                logger.log(Level.INFO, "PatchToDepFiles DO is empty");
            }

         }catch(Exception ee){
            ee.printStackTrace();
        }
    }

    /**
     * Collects PatchDeployDependency, PostDependencyPatch and PatchDependencies rows for
     * non-superseded patches of the platform into one DataObject. It writes the result as
     * patch-dependency-details.xml, compressed on Windows. Nothing is written when all three are
     * empty, and errors are logged or printed, never thrown.
     */
    public static void generateDependencyXML(Integer platform){
        try{
            logger.log(Level.INFO, "*********************Started Generating patch-dependency-details.xml ***************************");
            DataObject dObj = null;
            DCMetaDataUtil dcmetautil =  DCMetaDataUtil.getInstance();
            // The same two criteria are reused for all three queries; each query joins its own
            // table to Patch and PMPatchType on PATCHID, so the column names resolve in each.
            Criteria sbidCri = new Criteria(new Column("Patch", "ISSUPERCEDED"),0,QueryConstants.EQUAL);
            Criteria platformCri = new Criteria(new Column("PMPatchType", "PLATFORM_ID"),platform ,QueryConstants.EQUAL);

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchDeployDependency"));

            Join join=new Join("PatchDeployDependency","Patch",new String[] {"PATCHID"},new String[] {"PATCHID"},Join.INNER_JOIN);
            selectQuery.addJoin(join);

            Join  join2 = new Join("PatchDeployDependency","PMPatchType",new String []{"PATCHID"},new String []{"PATCHID"},Join.INNER_JOIN);
            selectQuery.addJoin(join2);

            Column col1 = Column.getColumn("PatchDeployDependency", "*");
            selectQuery.addSelectColumn(col1);

            selectQuery.setCriteria(sbidCri.and(platformCri));

            DataObject dataObject =ApiFactory.getEPMPersistence().get(selectQuery);

            if(!dataObject.isEmpty())
            {
                dObj = dataObject;
            }

             SelectQuery selectQuery1 = new SelectQueryImpl(Table.getTable("PostDependencyPatch"));

            Join join1=new Join("PostDependencyPatch","Patch",new String[] {"PATCHID"},new String[] {"PATCHID"},Join.INNER_JOIN);
            selectQuery1.addJoin(join1);

            Join  join3 = new Join("PostDependencyPatch","PMPatchType",new String []{"PATCHID"},new String []{"PATCHID"},Join.INNER_JOIN);
            selectQuery1.addJoin(join3);

            Column col = Column.getColumn("PostDependencyPatch", "*");
            selectQuery1.addSelectColumn(col);

            selectQuery1.setCriteria(sbidCri.and(platformCri));

            DataObject dataObject1 =ApiFactory.getEPMPersistence().get(selectQuery1);

            // Rule used for each later table: if both sides have rows they are merged; if only the
            // new table has rows it becomes dObj; otherwise dObj is kept. Example: no
            // PatchDeployDependency rows but three PostDependencyPatch rows makes those three rows
            // dObj.
            if(dObj != null && (!dObj.isEmpty()) && !dataObject1.isEmpty())
            {
                dObj.merge(dataObject1);
            }
            else if((dObj != null && (!dObj.isEmpty())) || dataObject1.isEmpty())
            {
                logger.log(Level.INFO, "PatchDeployDependency and PostDependencyPatch DO is empty");
            }
            else
            {
                logger.log(Level.INFO, "PatchDeployDependency DO is empty");
                dObj = dataObject1;
            }
            
            SelectQuery selectQueryDependency = new SelectQueryImpl(Table.getTable("PatchDependencies"));
            selectQueryDependency.addJoin(new Join("PatchDependencies","Patch",new String[] {"PATCHID"},new String[] {"PATCHID"},Join.INNER_JOIN));
            selectQueryDependency.addJoin(new Join("PatchDependencies","PMPatchType",new String []{"PATCHID"},new String []{"PATCHID"},Join.INNER_JOIN));
            selectQueryDependency.setCriteria(sbidCri.and(platformCri));
            selectQueryDependency.addSelectColumn(Column.getColumn("PatchDependencies", "*"));
            
            DataObject dataObjectDependency =ApiFactory.getEPMPersistence().get(selectQueryDependency);

            // Same rule for PatchDependencies, so the result may come from any one of the three
            // queries alone.
            if(dObj != null && (!dObj.isEmpty()) && !dataObjectDependency.isEmpty())
            {
                dObj.merge(dataObjectDependency);
            }
            else if((dObj != null && (!dObj.isEmpty())) || dataObjectDependency.isEmpty())
            {
                logger.log(Level.INFO, "PatchDependencies DO is empty");
            }
            else
            {
            	dObj = dataObjectDependency;
            }
            
            if(dObj != null && (!dObj.isEmpty()))
            {
                String metakey = "patchdependencydetails";
                String scandataFileName = "patch-dependency-details.xml";
                String scandataFolder = dcmetautil.getClientDataDir() + File.separator + "patch-resources" + File.separator + "windows" + File.separator + "scan";

                if(platform == PatchConstants.MAC_PLATFORM) {
                    scandataFolder = dcmetautil.getClientDataDir() + File.separator + "patch-resources" + File.separator + "mac" + File.separator + "scan";
                }else if(platform == PatchConstants.LINUX_PLATFORM) {
                     scandataFolder = dcmetautil.getClientDataDir() + File.separator + "patch-resources" + File.separator + "linux" + File.separator + "scan";
                }else {
                	// Any platform other than mac or Linux writes into windows/scan/win-os, but
                	// only WINDOWS_PLATFORM gets the .gz companion below.
                	scandataFolder = dcmetautil.getClientDataDir() + File.separator + "patch-resources" + File.separator + "windows" + File.separator + "scan" + File.separator + "win-os";
                    scandataFileName = "patch-dependency-details.xml";
                }

                OutputStream os=null;
                try{
                    os = ApiFactory.getFileAccessAPI().writeFile(scandataFolder+File.separator+scandataFileName);
                    Do2XmlConverter.transform(dObj, os,metakey);
                    if (platform == PatchConstants.WINDOWS_PLATFORM) {
                        os.close();
                        String filePath = scandataFolder + File.separator + scandataFileName;
                        DCMetaDataUtil.getInstance().generateCompressedFile(filePath, true);
                    }
                }catch(Exception ex){
                    logger.log(Level.WARNING, "Exception while converting DO to XML",ex);
                }
                finally{
                    if(os!=null){
                        os.close();
                    }
                }
            }

                 }catch(Exception ee){
                    ee.printStackTrace();
                }
           }

        /**
         * Builds the whole archive in memory through ZipCreator and writes the returned bytes to
         * filename in one call, so memory use grows with the total size of filesList. Returns true
         * even when no bytes came back and nothing was written, and false only on an exception.
         */
        public boolean createZipFile(String folderPath, String filename, ArrayList filesList) throws Exception {
        boolean status = Boolean.FALSE;
        try{
            ZipCreator zipper = new ZipCreator();
            ByteArrayOutputStream streamToWriteZip = new ByteArrayOutputStream();
            logger.log(Level.INFO, "stream write started : ");
            byte[] bytesToWrite = zipper.createFolderZip("", filesList, streamToWriteZip, true);
            if (bytesToWrite != null) {
                ApiFactoryProvider.getFileAccessAPI().writeFile(filename, bytesToWrite);
            }
            status = Boolean.TRUE;
        }catch(Exception ex){
            ex.printStackTrace();
            status = Boolean.FALSE;
        }
        logger.log(Level.INFO, "stream write ended : ");
        return status;
    }

    /**
     * Runs 7za x on zipFile from destination using the canonical bundled executable path,
     * overwriting existing files (-aoa) and skipping backup-files.xml. The list must be a mutable
     * ArrayList, because the three-argument SevenZipCommands appends and removes one entry name
     * per extraction.
     */
    private static boolean extractFromArchive(String zipFile , String destination) {
           logger.log(Level.INFO,"Extracting from archive..");

            String sevenZipLocation = "";

            try
            {
               String serverHome = ApiFactory.getFileAccessAPI().getCanonicalPath(System.getProperty("server.home"));
               String binPath = serverHome + File.separator + "bin" + File.separator + "7za.exe";
               binPath = new File(binPath).getCanonicalPath();

               sevenZipLocation = binPath;
            }
            catch(Exception e)
            {
               logger.log(Level.WARNING, "Exception while retrieving the 7zip exe Path ",e);
            }

            List argumentsList = new ArrayList();
            argumentsList.add("\"" + sevenZipLocation + "\"");
            argumentsList.add("x");
            argumentsList.add("\"" + zipFile + "\"");
            argumentsList.add("-aoa");
            argumentsList.add("-x!backup-files.xml");

        return SevenZipCommands(argumentsList, destination, "Extracting ");

    }

    /**
     * Extracts entries one at a time in a fixed order, each in its own 7za process. The entry name
     * is appended, the command run, then the name removed, so argumentsList returns to its
     * original form. The order comes from the PATCHSCANZIP_EXTRACTION_ORDER crawler parameter when
     * it is set. Only an exception makes the overall result false; a bad exit code just marks that
     * entry as failed in the log.
     */
    private static boolean SevenZipCommands(List<String> argumentsList , String workingDirectory, String displayString){

        boolean globalExecutionStatus = true;
        String[] extractionFileOrder = new String[]{"patch-scan-data","hardware-scan-data","applications.xml.gz","patchresource.xml.gz","patch-dependency-details.xml.gz","patchtodepfiles.xml.gz","patch-scan-data.xml.gz","hardware.json.gz","EPMErrorCodes.xml.gz"};
        String extractionFiles = PatchUtil.getInstance().getPatchCrawlerParameter("PATCHSCANZIP_EXTRACTION_ORDER");
        if(extractionFiles!=null) {
            // The parameter is split on commas and each name trimmed when appended. For example,
            // "patch-scan-data, hardware.json.gz" extracts patch-scan-data, then hardware.json.gz.
            extractionFileOrder = extractionFiles.split(",");
        }
        for(int i=0;i < extractionFileOrder.length;i++){
            boolean executionStatus = true;
            logger.log(Level.INFO, "Extracting file " + extractionFileOrder[i]);
            argumentsList.add(extractionFileOrder[i].trim());

            try{
                logger.log(Level.INFO, "WDirectory "+workingDirectory);
                File workingDir = new File(workingDirectory);
                ProcessBuilder  pb = new ProcessBuilder(argumentsList);
                pb.redirectErrorStream(true);
                pb.directory(workingDir);
                Process process = pb.start();

                BufferedReader commandOutput = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String s = null;
                int len = displayString.length()+1;
                logger.log(Level.INFO, "\t\t ******************* 7za.exe OUTPUT *******************");
                StringBuilder sb=new StringBuilder();
                // Any argument starting with -p is masked as -p**** in the logged command.
                for(String string:argumentsList){
                    if(string.startsWith("-p")){
                        string="-p****"; //No I18N
                    }
                    sb.append(string).append(" "); //No I18N
                }
                logger.log(Level.INFO, "\t\tCommand :: {0}", sb);
                while ((s = commandOutput.readLine()) != null){
                    // Lines starting with displayString go to FINEST; other non-empty lines go to
                    // INFO.
                    if(s.startsWith(displayString)){
                        logger.log(Level.FINEST, s);
                    }else if(s.length()>0){
                        logger.log(Level.INFO,"\t"+s);
                    }
                }
                // waitFor runs only after the output has been read to the end, so the child cannot
                // stall on a full pipe.
                int exitCode = process.waitFor();

                logger.log(Level.INFO, "\t\tExit code :: {0}", exitCode);
                logger.log(Level.INFO, "\t\t ********************* 7za.exe OUTPUT **************************");
                if(exitCode != 0 && exitCode != 1){
                    logger.log(Level.WARNING, "Seems like fatal error. 7Zip failed!");
                    executionStatus = false;
                }

            }catch(Exception e)	{
                logger.log(Level.WARNING, "Exception while executing 7zip command", e);
                executionStatus = false;
                globalExecutionStatus = false;
            }
            // Removing the last element restores the list for the next entry. It sits outside the
            // try so it runs even after an exception.
            argumentsList.remove(argumentsList.size()-1);
            logger.log(Level.INFO,"Extraction status for "+ extractionFileOrder[i]+" :"+executionStatus);
        }
        return globalExecutionStatus;
    }

    /**
     * On Windows only, copies the hardware-scan-data folder and hardware.json.gz from
     * patch-data/patch-resources under the client-data parent directory into windows/scan/win-os,
     * where createPatchScanDataZip archives them. A missing source is skipped silently, while a
     * failed copy of an existing source throws. Other platforms do nothing.
     */
    public static void generateHardwareScanJson(Integer platform,Integer oSFlavorID) throws Exception
    {
        DCMetaDataUtil dcMetaDataUtil = DCMetaDataUtil.getInstance();
        String patchResourcesFolder = dcMetaDataUtil.getClientDataDir().concat(File.separator)
                .concat("patch-resources");
        //Windows specific
        if(platform == PatchConstants.WINDOWS_PLATFORM){
            String hardwareScanDataDestFolder = patchResourcesFolder.concat(File.separator)
                    .concat("windows").concat(File.separator).concat("scan").concat(File.separator)
                    .concat("win-os").concat(File.separator).concat("hardware-scan-data");
            String hardwareScanDataSrcFolder = dcMetaDataUtil.getClientDataParentDir().concat(File.separator)
                    .concat("patch-data").concat(File.separator).concat("patch-resources")
                    .concat(File.separator).concat("hardware-scan-data");
            File hardwareScanDataSrc = new File(hardwareScanDataSrcFolder);
            // copyDirectory runs only when the source exists, because && short-circuits; its false
            // result is what raises the exception.
            if (hardwareScanDataSrc.exists() && !ApiFactory.getFileAccessAPI()
                    .copyDirectory(hardwareScanDataSrcFolder, hardwareScanDataDestFolder)) {
                throw new Exception(
                        "Error in Copying hardware-scan-data during startup from "
                                .concat(hardwareScanDataSrcFolder).concat(" to ")
                                .concat(hardwareScanDataDestFolder));
            }
            String hardwareJsonSrcFile = dcMetaDataUtil.getClientDataParentDir()
                    .concat(File.separator).concat("patch-data").concat(File.separator)
                    .concat("patch-resources").concat(File.separator).concat("hardware.json.gz");
            String hardwareJsonFile = patchResourcesFolder.concat(File.separator)
                    .concat("windows").concat(File.separator).concat("scan").concat(File.separator)
                    .concat("win-os").concat(File.separator).concat("hardware.json.gz");

            File hardwareJsonSrc = new File(hardwareJsonSrcFile);
            if (hardwareJsonSrc.exists() && !ApiFactory.getFileAccessAPI()
                    .copyFile(hardwareJsonSrcFile, hardwareJsonFile)) {
                throw new Exception("Error in Copying hardware.json.gz during startup from "
                        .concat(hardwareJsonSrcFile).concat(" to ").concat(hardwareJsonFile));
            }
        }
    }
}
