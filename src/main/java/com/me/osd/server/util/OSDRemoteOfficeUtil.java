/*
 * A lazily created singleton whose one job, generateRORepositoryJSON, reads the office row and its
 * OSD status from the database and then writes two files into the office's folder. The same
 * timestamp string goes into both files as RepositoryVersion, so after a full run the two files
 * agree. OSDROConfig.json keeps its other keys; only RepositoryVersion is replaced, and the file
 * is created when missing.
 */
package com.me.osd.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.DCMetaDataUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

/**
 * OS deployment in remote offices: the files under the client data folder
 * (osDeployer/remoteOffice/&lt;office ID&gt;/) that tell a remote office's distribution server
 * where its image repository is.
 */
public class OSDRemoteOfficeUtil {

    private static Logger logger = Logger.getLogger("OSDLogger");
    private static OSDRemoteOfficeUtil osdRemoteOfficeUtil = null;

    /**
     * synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized OSDRemoteOfficeUtil getInstance() {
        if (osdRemoteOfficeUtil == null) {
            osdRemoteOfficeUtil = new OSDRemoteOfficeUtil();
        }
        return osdRemoteOfficeUtil;
    }

    /**
     * Writes OSDRORepository.json for the office (its ID, name, whether OSD is enabled there) and
     * stamps the new RepositoryVersion in its OSDROConfig.json.
     */
    public void generateRORepositoryJSON(Long roID) throws Exception {
        DataObject roDO = DataAccess.get("BranchOfficeDetails", new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), roID, QueryConstants.EQUAL));
        // An unknown office writes nothing and throws nothing; it only logs.
        if (roDO.isEmpty()) {
            logger.log(Level.WARNING, "No remote office {0}; repository file not written", roID);
            return;
        }
        Row roRow = roDO.getFirstRow("BranchOfficeDetails");
        DataObject statusDO = DataAccess.get("BranchOfficeStatusForOSD", new Criteria(Column.getColumn("BranchOfficeStatusForOSD", "BRANCH_OFFICE_ID"), roID, QueryConstants.EQUAL));
        // Enabled only when a status row exists and its OSD_ENABLED_STATUS equals Boolean.TRUE; no
        // row, a null or false gives false.
        boolean enabled = !statusDO.isEmpty() && Boolean.TRUE.equals(statusDO.getFirstValue("BranchOfficeStatusForOSD", "OSD_ENABLED_STATUS"));
        Long customerID = (Long) roRow.get("CUSTOMER_ID");
        if (customerID == null) {
            // An office with no customer writes into the default customer's data folder.
            customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
        }
        File roDir = new File(DCMetaDataUtil.getInstance().getClientDataDir(customerID) + File.separator + "osDeployer" + File.separator + "remoteOffice" + File.separator + roID);
        // Current time in milliseconds as text; a later run normally writes a larger value.
        String version = String.valueOf(System.currentTimeMillis());
        JSONObject repo = new JSONObject();
        repo.put("BranchOfficeID", roID);
        repo.put("BranchOfficeName", roRow.get("BRANCH_OFFICE_NAME"));
        repo.put("OSDEnabled", enabled);
        repo.put("RepositoryVersion", version);
        // FileUtils creates missing parent folders, so the office folder need not exist
        // beforehand.
        FileUtils.writeStringToFile(new File(roDir, "OSDRORepository.json"), repo.toString(), "UTF-8");
        File configFile = new File(roDir, "OSDROConfig.json");
        // An existing config must hold valid JSON. Otherwise the parse throws after the repository
        // file is already written, and the versions of the two files then differ.
        JSONObject config = configFile.exists() ? new JSONObject(FileUtils.readFileToString(configFile, "UTF-8")) : new JSONObject();
        config.put("RepositoryVersion", version);
        FileUtils.writeStringToFile(configFile, config.toString(), "UTF-8");
        logger.log(Level.INFO, "OSD repository file of remote office {0} written", roID);
    }
}
