/*
 * Keeps per-product patch version records in step with patch store changes and writes the patch
 * and product XML files placed under the client data directory. addOrUpdatePatchVersion and
 * deletePatchVersion both turn a patch into its distinct affected product IDs through
 * getAffectedProductID and then call EPMPatchUtil once per product. The delete path runs only when
 * no PatchStoreLocation row for the patch has status 221 or 222. generateProductXML selects
 * products by version, writes one Product-<id>.xml per product through generatePatchXML, then
 * groups products by platform and flavor to write a product list, build a download zip and
 * register it in global metadata.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.epm.ScanXmlGenerator;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchHandler {
    
    /**
     * All messages from this class go to the shared "PatchManagementLogger" logger.
     */
    private Logger logger = Logger.getLogger("PatchManagementLogger");
    /**
     * Set by getInstance on its first call and reused afterwards.
     */
    private static PatchHandler patchhandler = null;
    
    /**
     * Returns the shared instance, creating it on first use
     */
    public static PatchHandler getInstance()    {
        if(patchhandler == null)    {
            patchhandler = new PatchHandler();
        }
        return patchhandler;
    }
    /**
     * adds the patch version and product version to the data base
     * @param patchID
     */
    public synchronized void addOrUpdatePatchVersion(Long patchID)    {
        
        ArrayList productList = null;
        EPMPatchUtil epmPatchUtil = EPMPatchUtil.getInstance();
        try {
            // An empty list is possible and makes the loop below do nothing.
            productList = getAffectedProductID(patchID);
            if(productList == null) {
                throw new Exception();
            }
            for(int i=0; i<productList.size(); i++) {
                // The cast relies on AffectedProduct.PRODUCTID rows holding Integer values, as
                // getAffectedProductID collects them.
                Integer productID = (Integer) productList.get(i);
                // For each product the patch version row is written first, then the product
                // version and product data are refreshed for that same product.
                epmPatchUtil.addOrUpdatePatchVersion(patchID, productID);
                epmPatchUtil.addOrUpdateProductVersion(productID);
                epmPatchUtil.addOrUpdateProductData(productID);
            }
        }
        catch(Exception ex) {
            // An exception for one product ends the loop, so products earlier in the list stay
            // updated while later ones are skipped; it is logged, not rethrown.
            logger.log(Level.WARNING,"Exception occured while persisting the data to DataBase",ex);
        }
    }
    public void deletePatchVersion(Long patchID)    {
        ArrayList productList = null;
        EPMPatchUtil epmPatchUtil = EPMPatchUtil.getInstance();
        try {
            
            // Only PatchStoreLocation rows for this patch whose STATUS_ID is 221 or 222 are
            // fetched.
            Criteria criteria = new Criteria(Column.getColumn("PatchStoreLocation","PATCHID"), patchID, QueryConstants.EQUAL);
            Criteria availableCri = new Criteria(Column.getColumn("PatchStoreLocation","STATUS_ID"),new Integer[] {Integer.valueOf(221),Integer.valueOf(222)},QueryConstants.IN);
            DataObject patchDo = ApiFactory.getEPMPersistence().get("PatchStoreLocation",criteria.and(availableCri));
            
            // The version rows are removed only when no such row exists; any matching row leaves
            // the version data untouched.
            if(patchDo.isEmpty()){
            
                productList = getAffectedProductID(patchID);
                if(productList == null) {
                    throw new Exception();
                }
                for(int i=0; i<productList.size(); i++) {
                    Integer productID = (Integer) productList.get(i);
                    epmPatchUtil.deletePatchVersion(patchID, productID);
                    // After the patch version row is deleted, the product version is recomputed
                    // for the same product.
                    epmPatchUtil.addOrUpdateProductVersion(productID);
                }
            }
            else{
                
                   // At least one matching store location exists, so the version rows are kept and
                   // only an INFO message is logged.
                   logger.log(Level.INFO,"deletePatchVersion method, Patchid "+patchID+" other language already availble so we skipped deletion in PMPATCHVERSION table");
            }                
        }
        catch(Exception ex) {
            logger.log(Level.WARNING,"Exception occured while persisting the data to DataBase",ex);
        }
    }

    /**
     * Returns the distinct PRODUCTID values of the patch's AffectedProduct rows in the order the
     * rows are read; the list is empty, never null, when there are no rows or the query throws
     * DataAccessException.
     */
    private ArrayList getAffectedProductID(Long patchID)   {
        ArrayList productList = new ArrayList();
        Criteria criteria = new Criteria(new Column("AffectedProduct", "PATCHID"), (Object) patchID, QueryConstants.EQUAL);
        DataObject productDO;
        try {
            productDO = SyMUtil.getPersistence().get("AffectedProduct", criteria);
            if(!productDO.isEmpty()) {
                Iterator iterate = productDO.getRows("AffectedProduct");            
                while(iterate.hasNext()) {
                    Row productRow = (Row) iterate.next(); 
                    Integer productId = (Integer) productRow.get("PRODUCTID");  
                    // Duplicate IDs are dropped, so rows with product IDs 5, 7, 5 give the list
                    // [5, 7].
                    if(!productList.contains(productId)) {
                        productList.add(productId);
                    }
                    logger.log(Level.FINE,"Getting product id: " + productId);
                }            
            }
        }
        catch(DataAccessException ex) {
            logger.log(Level.WARNING,"Exception occured while mapping patch id  from DataBase",ex);
        }
        return productList;
    }
    
    /**
     * Runs in two passes over the same query result: first one patch XML per product, then one
     * product-list XML, zip and global metadata entry per distinct platform and flavor pair.
     */
    public synchronized void generateProductXML(long time) throws SyMException {
        String clientdatadir=DCMetaDataUtil.getInstance().getClientDataDir();
        try {
            // The millisecond time is truncated to whole seconds and narrowed to int, so
            // 1500000000500 becomes 1500000000, and only products with VERSION at or above that
            // value are selected.
            long versionValue = time/1000;
            int versionValueInt = (int)versionValue;
            
            logger.log(Level.INFO,"generateProductXML : {0}",versionValueInt);
            
            Criteria criteria = new Criteria(new Column("PMProductVersion", "VERSION"), versionValueInt, QueryConstants.GREATER_EQUAL);
            ArrayList platformDetails = new ArrayList();
            Properties pro;
            DataObject resultDO = EPMDataProvider.getInstance().getProductXMLDO(criteria);
            // A null result writes nothing and leaves PATCH_PRODUCT_ZIP_CREATED_TIME unchanged.
            if(resultDO != null) {
                Iterator itr = resultDO.getRows("ProductDetails");
                while(itr.hasNext()) {
                    Row pmpVersionRow = (Row) itr.next();
                    Long productID = (Long) pmpVersionRow.get("PRODUCTID");
                    Integer platform = (Integer)pmpVersionRow.get("PLATFORMID");
                    pro = new Properties();
                    pro.setProperty("platform", platform.toString());
                    // Non-Linux products are written with flavor -1 and grouped under flavor "0";
                    // Linux products use the flavor looked up for that product.
                    if(platform!=PatchConstants.LINUX_PLATFORM){
                        generatePatchXML(productID.intValue(),platform,-1);
                        pro.setProperty("flavor", "0");
                    }
                    else{
                        int flovorId = EPMPatchUtil.getInstance().getOSFlavorID(productID.intValue());
                        generatePatchXML(productID.intValue(),platform,flovorId);
                        pro.setProperty("flavor", String.valueOf(flovorId));
                    }
                    
                        
                    // Properties compares its entries, so products sharing a platform and flavor
                    // collapse into one group, e.g. three Windows products give a single
                    // {platform=1, flavor=0} entry.
                    if (!platformDetails.contains(pro)) {
                        platformDetails.add(pro);
                    }
     
                }
                
                for (int i = 0; i < platformDetails.size(); i++) {
                    pro =(Properties) platformDetails.get(i);
                    Integer pf = Integer.parseInt(pro.getProperty("platform"));
                    Integer flavor = Integer.parseInt(pro.getProperty("flavor"));
                    // Any flavor other than 8, 16, 32 or 128, including 0, falls back to "ubuntu".
                    String flavorName= "ubuntu";                           
                    if(flavor==8){
                        flavorName= "debian";                        
                    }
                    else if(flavor==16){
                        flavorName= "centos";
                    }
                    else if(flavor==32){
                        flavorName= "redhat";
                    }
                    else if(flavor==128){
                        flavorName= "suse";
                    }
                    Criteria crt = new Criteria(new Column("ProductDetails", "PLATFORMID"), pf, QueryConstants.EQUAL);
                    // The flavor filter is added only for platform 3 with a nonzero flavor; other
                    // platforms select every product of that platform.
                    if(pf.intValue()==3 && flavor!= 0){
                        Criteria crt1 = new Criteria(new Column("ProductToFlavor", "FLAVORID"), flavor, QueryConstants.EQUAL);
                         crt= crt.and(crt1);
                    }
                    // Each group re-queries its products, so the list is not limited by the
                    // version criteria of the first pass.
                    DataObject productDo = EPMDataProvider.getInstance().getProductXMLDO(crt);
                     String metaDataXMLFile;
                     if(pf==1){ //For Windows
                         metaDataXMLFile = clientdatadir+File.separator+"patch-resources"+File.separator+"windows"+File.separator+"download"+File.separator+"patch-products.xml";  
                     } else if(pf==3){ // For linux
                         metaDataXMLFile = clientdatadir+File.separator+"patch-resources"+File.separator+"linux"+File.separator+flavorName+File.separator+"download"+File.separator+"patch-products.xml";    
                         // An AgentParams row naming the flavor's dependency directory is
                         // appended, e.g. flavor 16 gives "centosDependencyDir" with value
                         // "store/linux/centos-dependencies/".
                         Row row = new Row("AgentParams");
                        row.set("PARAM_NAME",flavorName + "DependencyDir");
                        row.set("PARAM_VALUE","store/linux/" + flavorName + "-dependencies/");
                        productDo.addRow(row);
                        DataObject dataObject = PatchUtil.getLinuxDepDO(flavor);
                        // Linux dependency data is merged only when PatchUtil returns rows for the
                        // flavor.
                        if(!dataObject.isEmpty()){
                            productDo.merge(dataObject);
                        }
                     }
                     else{
                        // For mac
                        // Refresh the mac patch resources timestamp in the meta data
                        String mdParamName = "MacPatchResources";                        
                        // Any platform other than 1 or 3 is handled as Mac: the MacPatchResources
                        // metadata parameter gets the current time in seconds and metadata is
                        // regenerated before the Mac product list is written.
                        Long startTime=System.currentTimeMillis()/1000;
                        String mdParamValue=startTime.toString();
                        com.adventnet.sym.server.deploy.DCMetaDataUtil.getInstance().addOrUpdateMetaDataParam(mdParamName, mdParamValue);  
                        com.adventnet.sym.server.deploy.DCMetaDataUtil.getInstance().generateMetaData();
                         metaDataXMLFile = clientdatadir+File.separator+"patch-resources"+File.separator+"mac"+File.separator+"download"+File.separator+"mac-patch-products.xml"; 
                         
                     }
                    
                    // The list file is written before the zip is created for the same platform and
                    // flavor.
                    DCMetaDataUtil.getInstance().generateXML(productDo,metaDataXMLFile);
                   
                    ScanXmlGenerator gen = new ScanXmlGenerator();        
                    gen.createDownloadDataZip(pf, flavor);
                    if(pf==1){//windows
                         PatchUtil patchUtil = PatchUtil.getInstance();
                        // The Windows metadata entry names either patch-products.zip or
                        // patch-products.7z, depending on isPatchProductsZipFileReq.
                        Boolean zipReq=patchUtil.isPatchProductsZipFileReq();
                      if(zipReq)  
                   DCMetaDataUtil.getInstance().addOrUpdateGlobalMetaData("patch-products", 0, "patch-products.zip","client-data/patch-resources",10,pf);
                    else
                       DCMetaDataUtil.getInstance().addOrUpdateGlobalMetaData("patch-products", 0, "patch-products.7z","client-data/patch-resources",10,pf);
                    }
                    else if(pf==3){ //linux
                    // Each Linux flavor gets its own entry, e.g. "debian-patch-products" pointing
                    // to debian-patch-products.zip.
                    DCMetaDataUtil.getInstance().addOrUpdateGlobalMetaData(flavorName+"-patch-products", 0, flavorName+"-patch-products.zip","client-data/patch-resources",10,pf);
                    }
                    else{ //mac
                    DCMetaDataUtil.getInstance().addOrUpdateGlobalMetaData("mac-patch-products", 0, "mac-patch-products.zip","client-data/patch-resources",10,pf);
                    }
                   
                    
                }
                
                // Recorded only after every group has been written; an exception in any group
                // skips this update.
                long endTime = System.currentTimeMillis();
                PatchUtil.getInstance().setPatchDBParam("PATCH_PRODUCT_ZIP_CREATED_TIME", String.valueOf(endTime));

                logger.log(Level.INFO, "Successfully created product xml..");
                
            }
            
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while generating Product meta data", ex);
            // Every failure is logged and rethrown as SyMException with code 1002, carrying the
            // original message and cause.
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
        
       
    /**
     * Writes the patch DataObject of one product to Product-<productID>.xml in the download folder
     * of its platform and, for Linux, its flavor.
     */
    private void generatePatchXML(Integer productID,Integer platform,Integer flavorID) throws SyMException {
        DataObject groupPatchDO = null;
        String productfilename = "Product-"+productID.toString()+".xml";     
        
       
        try {
            groupPatchDO = EPMDataProvider.getInstance().getPatchXMLDO(productID);
            String clientdatadir=DCMetaDataUtil.getInstance().getClientDataDir();
           
            String metaDataXMLFile;
            if(platform==PatchConstants.WINDOWS_PLATFORM){ //For Windows
                metaDataXMLFile = clientdatadir+File.separator+"patch-resources"+File.separator+"windows"+File.separator+"download"+File.separator+productfilename;
            }else if(platform==PatchConstants.LINUX_PLATFORM){// For Linux
                // Flavors 8, 16, 32 and 128 map to debian, centos, redhat and suse folders; any
                // other flavor goes to the ubuntu folder.
                if(flavorID ==8){ //For Debian
                     metaDataXMLFile = clientdatadir+File.separator+"patch-resources"+File.separator+"linux"+File.separator+"debian"+File.separator+"download"+File.separator+productfilename;
                }else if(flavorID ==16){ //For CentOS 
                     metaDataXMLFile = clientdatadir+File.separator+"patch-resources"+File.separator+"linux"+File.separator+"centos"+File.separator+"download"+File.separator+productfilename;
                }else if(flavorID ==32){ //For Red Hat
                     metaDataXMLFile = clientdatadir+File.separator+"patch-resources"+File.separator+"linux"+File.separator+"redhat"+File.separator+"download"+File.separator+productfilename;
                }else if(flavorID ==128){ //For SUSE 
                     metaDataXMLFile = clientdatadir+File.separator+"patch-resources"+File.separator+"linux"+File.separator+"suse"+File.separator+"download"+File.separator+productfilename;
                }else{//For Ubuntu
                    metaDataXMLFile = clientdatadir+File.separator+"patch-resources"+File.separator+"linux"+File.separator+"ubuntu"+File.separator+"download"+File.separator+productfilename;
                }
            }else{// For Mac
                metaDataXMLFile = clientdatadir+File.separator+"patch-resources"+File.separator+"mac"+File.separator+"download"+File.separator+productfilename;
            }
            logger.log(Level.FINE, "generatePatchXML: Printing DO \n" + groupPatchDO);
            DCMetaDataUtil.getInstance().generateXML(groupPatchDO,metaDataXMLFile);
            logger.log(Level.INFO, "Successfully created product xml.." + metaDataXMLFile);
         
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while grouping patch meta data", ex);
            // Failures in the lookup or the write are logged and rethrown as SyMException code
            // 1002, which also ends generateProductXML.
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        logger.log(Level.INFO, "Successfully returned generatePatchxml");
        
    }
 

 }
