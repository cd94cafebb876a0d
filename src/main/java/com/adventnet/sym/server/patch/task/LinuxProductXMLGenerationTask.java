/*
 * For each Linux flavor in a fixed ID-to-name map, finds the Linux-platform products mapped to
 * that flavor and decides per product whether its dependency XML must be regenerated, by comparing
 * PackageInfo LAST_UPDATE_TIME values against the product's ProdDepMetaInfo MODIFIED_TIME. A
 * regenerated product gets its ProdDepMetaInfo row inserted or refreshed to the current time, so
 * the next run skips it until a package changes again. Once any product of a flavor is
 * regenerated, every ProdDepMetaInfo row joined to that flavor's packages is exported to one
 * ProdDepMetaInfo.xml with times in seconds, and that file is registered in global metadata. The
 * per-product timestamp writes must happen before this flavor-wide export so the export carries
 * the new times.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.sym.server.patch.util.PatchConstants;

public class LinuxProductXMLGenerationTask implements SchedulerExecutionInterface {

    private Logger logger = Logger.getLogger("PatchManagementLogger");

    @Override
    public void executeTask(Properties taskProps) {
        try {
            logger.log(Level.INFO, "**********************Executing Linux Product XML Generation Task *************************");
            String flavorName = null;
            Integer flavorID = 0;
            // Keys are the flavor IDs passed to getOSIDsList and matched against
            // PackageInfo.FLAVOR_ID. Because this is a HashMap, flavors are processed in hash
            // order, not in the order they are put.
            HashMap<Integer, String> flavorDetails = new HashMap<Integer, String>();
            flavorDetails.put(8, "debian");
            flavorDetails.put(4, "ubuntu");
            flavorDetails.put(16, "centos");
            flavorDetails.put(32, "redhat");
            flavorDetails.put(128, "suse");

            for (Map.Entry<Integer, String> entry : flavorDetails.entrySet()) {
                flavorName = entry.getValue();
                flavorID = entry.getKey();
                logger.log(Level.INFO, "**********************" + flavorName + " task started *************************");
                Object[] osIDs = getOSIDsList(flavorID);
                // Tracks, per flavor, whether at least one product XML was written; only then is
                // the flavor-wide meta file rebuilt.
                Boolean isXMLGenerated = false;
                if (osIDs != null) {
                    for(int i =0;i<osIDs.length;i++) {

                        // With no PackageInfo rows for the product, both flags keep these defaults
                        // and nothing is generated. The update flag selects updating an existing
                        // meta row (true) versus inserting a new one (false).
                        Boolean isGenerateXML = false;
                        Boolean isUpdateDepPacVersion = true;

                        // Read Data Objects
                        DataObject depPacDO = this.getTableDOForGivenCriteria("PackageInfo", "PRODUCT_ID", (Long) osIDs[i]);
                        DataObject depPacVersionDO = this.getTableDOForGivenCriteria("ProdDepMetaInfo", "PRODUCT_ID", (Long) osIDs[i]);

                        // Analyse Data Objects
                        if (depPacDO != null && ! depPacDO.isEmpty()) {
                            if (depPacVersionDO != null && ! depPacVersionDO.isEmpty()) {
                                Iterator itr = depPacDO.getRows("PackageInfo");
                                // Only the first ProdDepMetaInfo row is used as the reference
                                // time.
                                Row depPacVersionRow = depPacVersionDO.getFirstRow("ProdDepMetaInfo");
                                Long lastUpdateTime = (Long) depPacVersionRow.get("MODIFIED_TIME");
                                while (itr.hasNext()) {
                                    Row depPacRow = (Row) itr.next();
                                    // Regenerates as soon as any package is newer than the last
                                    // export. Example: MODIFIED_TIME 1000 with package times 900
                                    // and 1200 sets the flag at 1200 and stops scanning.
                                    if (lastUpdateTime < (Long) depPacRow.get("LAST_UPDATE_TIME")) {
                                        isGenerateXML = true;
                                        break;
                                    }
                                }
                            } else {
                                // Packages exist but the product was never exported, so the XML is
                                // generated and a new meta row is inserted instead of updated.
                                isGenerateXML = true;
                                isUpdateDepPacVersion = false;
                            }
                        }

                        // XML Generation and Product Dependency XML Update
                        if (isGenerateXML) {
                            // Resolves to
                            // <parent>/client-data/patch-resources/linux/<flavor>/dependency/product-dep-<id>.xml,
                            // the same relative location and name that addOrUpdateDepPacDetVersion
                            // stores in FILEPATH and FILENAME.
                            String filePath = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + "client-data" + File.separator + "patch-resources" + File.separator + "linux" + File.separator + flavorName + File.separator + "dependency" + File.separator + "product-dep-" + String.valueOf((Long) osIDs[i]) + ".xml";
                            DataObject dataObject = getFilteredDo(depPacDO);
                            DCMetaDataUtil.getInstance().generateXML(dataObject, filePath, "product-dep-" + String.valueOf((Long) osIDs[i]));
                            // Stamps MODIFIED_TIME with the current milliseconds, which becomes
                            // the reference for the comparison in later runs.
                            addOrUpdateDepPacDetVersion(isUpdateDepPacVersion, (Long) osIDs[i], flavorID, flavorName);
                            isXMLGenerated = true;
                        }
                    }

                    // Product Dependency Version Mapping XML Update
                    if(isXMLGenerated){
                        DataObject depPacVersionDO = null;
                        SelectQuery sq = new SelectQueryImpl(Table.getTable("ProdDepMetaInfo"));
                        // The inner join with PackageInfo keeps only meta rows whose product has
                        // packages of the current flavor.
                        Join join = new Join("ProdDepMetaInfo", "PackageInfo", new String[]{"PRODUCT_ID"}, new String[]{"PRODUCT_ID"}, Join.INNER_JOIN);
                        sq.addJoin(join);
                        Criteria cri = new Criteria(Column.getColumn("PackageInfo", "FLAVOR_ID"), flavorID, QueryConstants.EQUAL);
                        sq.addSelectColumn(Column.getColumn("ProdDepMetaInfo", "*"));
                        sq.setCriteria(cri);
                        depPacVersionDO = SyMUtil.getPersistence().get(sq);
                        String filePath = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + "client-data" + File.separator + "patch-resources" + File.separator + "linux" + File.separator + flavorName + File.separator + "dependency" + File.separator + "ProdDepMetaInfo" + ".xml";
                        // Divides stored milliseconds by 1000 before export, truncating; for
                        // example 12345678 becomes 12345.
                        depPacVersionDO = updateProdDepMetaInfoModifiedTimeToSeconds(depPacVersionDO);
                        DCMetaDataUtil.getInstance().generateXML(depPacVersionDO, filePath, "ProdDepMetaInfo");
                        String metaKey = "prod-dep-meta-info" ;
                        // Only flavor 4 uses the shared key; every other flavor gets its name plus
                        // "dependencydetails", for example "debiandependencydetails".
                        if(flavorID != 4){
                            metaKey = flavorName+ "dependencydetails";
                        }
                        // This relative path uses forward slashes, while the paths built elsewhere
                        // in this class use File.separator.
                        DCMetaDataUtil.getInstance().addOrUpdateGlobalMetaData(metaKey, 0, "ProdDepMetaInfo.xml", "client-data/patch-resources/linux/" + flavorName + "/dependency", 10,Integer.valueOf(3));
                        // Runs after the entry is added or updated so the regenerated global
                        // metadata includes it.
                        DCMetaDataUtil.getInstance().generateGlobalMetaData();
                    }
                }
                logger.log(Level.INFO, "**********************" + flavorName + " task ended *************************");
            }
        } catch (Exception e) {
            // One try block wraps the whole flavor loop, so an exception skips all remaining
            // products and flavors; the final log line still runs.
            e.printStackTrace();
        }
        logger.log(Level.INFO, "**********************Executed Linux Product XML Generation Task *************************");
    }

    /**
     * Copies only the five listed PackageInfo columns into a new DataObject, so the exported XML
     * omits all other columns. Returns null if construction fails, or a partly filled object if
     * iteration fails midway.
     */
    public DataObject getFilteredDo(DataObject depDO) {
        DataObject dataObject = null;
        try {
            dataObject = SyMUtil.getPersistence().constructDataObject();
            Iterator itr = depDO.getRows("PackageInfo");
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                Row depRow = new Row("PackageInfo");
                depRow.set("PACKAGE_ID", row.get("PACKAGE_ID"));
                depRow.set("PACKAGE_NAME", row.get("PACKAGE_NAME"));
                depRow.set("PRODUCT_ID", row.get("PRODUCT_ID"));
                depRow.set("CHECKSUM", row.get("CHECKSUM"));
                depRow.set("CHECKSUM_TYPE", row.get("CHECKSUM_TYPE"));
                dataObject.addRow(depRow);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataObject;
    }

    // Product IDs of platform 3 OS entries mapped to the given flavor, or null if there are none
    public Object[] getOSIDsList(int flavorID) {
        ArrayList OSList = new ArrayList();
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("PMWinOS"));
            sq.addSelectColumn(Column.getColumn("PMWinOS", "*"));
            Join platJoin = new Join("PMWinOS", "ProductDetails", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, Join.INNER_JOIN);
            // Although this is a left join, the equality criteria on FLAVORID drops products
            // without a flavor mapping, so it behaves like an inner join.
            Join flovorJoin = new Join("PMWinOS", "ProductToFlavor", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, Join.LEFT_JOIN);
            sq.addJoin(platJoin);
            sq.addJoin(flovorJoin);
            Criteria crit = new Criteria(Column.getColumn("ProductDetails", "PLATFORMID"), new Integer(PatchConstants.LINUX_PLATFORM), QueryConstants.EQUAL);
            Criteria crit1 = new Criteria(Column.getColumn("ProductToFlavor", "FLAVORID"), flavorID, QueryConstants.EQUAL);
            sq.setCriteria(crit.and(crit1));
            DataObject OSListDO = SyMUtil.getPersistence().get(sq);
            if (!OSListDO.isEmpty()) {
                Iterator OSListItr = OSListDO.getRows("PMWinOS");
                while (OSListItr.hasNext()) {
                    Row OSListRow = (Row) OSListItr.next();
                    // PRODUCTID is read as Integer and widened to Long because executeTask casts
                    // each element to Long for PRODUCT_ID lookups.
                    Integer OSlist = (Integer) OSListRow.get("PRODUCTID");
                    OSList.add(Long.valueOf(OSlist));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty result, including one caused by a query failure, is returned as null, which
        // executeTask checks before looping.
        if (OSList.size() > 0) {
            return OSList.toArray();
        }
        return null;
    }

    /**
     * Selects every column of rows where the column equals the value. Returns null if the query
     * throws, so callers check for both null and an empty result.
     */
    public DataObject getTableDOForGivenCriteria(String tableName, String tableColumn, Long columnValue) {
        DataObject dataObject = null;
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable(tableName));
            sq.addSelectColumn(Column.getColumn(tableName, "*"));
            Criteria criteria1 = new Criteria(Column.getColumn(tableName, tableColumn), columnValue, QueryConstants.EQUAL);
            sq.setCriteria(criteria1);
            dataObject = SyMUtil.getPersistence().get(sq);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataObject;
    }

    public void addOrUpdateDepPacDetVersion(Boolean isUpdate, Long osID, int flavorID, String flavorName) {
        UpdateQuery updateDepPackageVersion;
        try {
            // The update branch sets MODIFIED_TIME on every ProdDepMetaInfo row with this product
            // ID. The insert branch creates one row holding the XML location and name.
            if (isUpdate == true) {
                updateDepPackageVersion = new UpdateQueryImpl("ProdDepMetaInfo");
                Criteria cr = new Criteria(Column.getColumn("ProdDepMetaInfo", "PRODUCT_ID"), osID, QueryConstants.EQUAL);
                updateDepPackageVersion.setCriteria(cr);
                updateDepPackageVersion.setUpdateColumn("MODIFIED_TIME", System.currentTimeMillis());
                SyMUtil.getPersistence().update(updateDepPackageVersion);
            } else {
                DataObject depPacVersionWriteDO = SyMUtil.getPersistence().constructDataObject();
                Row depPacVersionRow = new Row("ProdDepMetaInfo");
                depPacVersionRow.set("PRODUCT_ID", osID);
                // Built with File.separator, so the stored separator depends on the server's
                // operating system.
                depPacVersionRow.set("FILEPATH", "client-data" + File.separator + "patch-resources" + File.separator + "linux" + File.separator + flavorName + File.separator + "dependency");
                depPacVersionRow.set("FILENAME", "product-dep-" + String.valueOf(osID) + ".xml");
                depPacVersionRow.set("MODIFIED_TIME", System.currentTimeMillis());
                depPacVersionWriteDO.addRow(depPacVersionRow);
                SyMUtil.getPersistence().add(depPacVersionWriteDO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the rows only in the given DataObject, which is then handed to generateXML; no
     * persistence call here writes the seconds values back. A failure leaves the remaining rows in
     * milliseconds.
     */
    private static DataObject updateProdDepMetaInfoModifiedTimeToSeconds(DataObject actualDO) {
        try {
          Iterator rowIterator = actualDO.getRows("ProdDepMetaInfo");
          while (rowIterator.hasNext()) {
            Row row = (Row) rowIterator.next();
            Long timeInms = (Long) row.get("MODIFIED_TIME");
            row.set("MODIFIED_TIME", (timeInms / 1000));
            actualDO.updateRow(row);
          }
        } catch (Exception ee) {
          ee.printStackTrace();
        }
        return actualDO;
    }
}
