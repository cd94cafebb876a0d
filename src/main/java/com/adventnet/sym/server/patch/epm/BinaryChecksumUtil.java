/*
 * Records a checksum of a downloaded binary in the BinaryChecksumValues table and links it to an
 * owner row in a caller-named map table. addOrUpdateBinaryCheckSumMapTable looks up the map row
 * for an ID. With none, it inserts a checksum row through
 * addOrUpdateBinaryCheckSumValuesandGetChecksumID and then a map row holding the new CHECKSUM_ID.
 * With one, it rewrites the checksum row that the map row already points at. Failures are logged
 * and swallowed, so callers get no result or error back.
 */
package com.adventnet.sym.server.patch.epm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.server.util.ChecksumProvider;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BinaryChecksumUtil {

    private Logger logger;
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static BinaryChecksumUtil binaryChecksumutil = null;

    public BinaryChecksumUtil() {
        this.logger = Logger.getLogger(BinaryChecksumUtil.class.getName());
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized BinaryChecksumUtil getInstance() {
        if (BinaryChecksumUtil.binaryChecksumutil == null) {
            BinaryChecksumUtil.binaryChecksumutil = new BinaryChecksumUtil();
        }
        return BinaryChecksumUtil.binaryChecksumutil;
    }

    /**
     * Returns the CHECKSUM_ID of the row written by addOrUpdateBinaryCheckSumValues, or 0 when
     * nothing was written (for example when the checksum came back as "--") or when an exception
     * occurred; 0 is the sentinel the map-table code tests for.
     */
    private Long addOrUpdateBinaryCheckSumValuesandGetChecksumID(final Long checksum_ID, final String downloadURL, final String storePath, final String checkSumType) {
        try {
        	DataObject checksumDO = addOrUpdateBinaryCheckSumValues(checksum_ID, downloadURL, storePath, checkSumType);	//Calling addOrUpdateBinaryCheckSumValues method.
            if (!checksumDO.isEmpty()) {
                // Only one BinaryChecksumValues row was put into this object, so the first row is
                // the one just written.
                final Row checksumTableRow1 = checksumDO.getRow("BinaryChecksumValues", (Criteria)null);
                final Long retval_checksumID = (Long)checksumTableRow1.get("CHECKSUM_ID");
                return retval_checksumID;
            }
        }
        catch (final Exception ex) {
            this.logger.log(Level.SEVERE, "Got exception in addOrUpdateCheckSumValuesandGetChecksumID() ", ex);
        }
        return 0L;
    }

    /**
     * Computes the file's checksum of the given type and writes it, with the URL and the URL's
     * MD5, into BinaryChecksumValues; it updates the row for checksum_ID when one is given and
     * otherwise inserts a new row. On exception it logs and returns whatever object was last
     * assigned.
     */
    private DataObject addOrUpdateBinaryCheckSumValues(final Long checksum_ID, final String downloadURL, final String storePath, final String checkSumType) {
        DataObject checksumDO = null;
        try {
            String fileFullPath = null;
            checksumDO = ApiFactory.getEPMPersistence().constructDataObject();
            // Backslashes become forward slashes so one URL gives the same stored string and MD5
            // whatever separator style it uses; a\b.msu and a/b.msu are both hashed as a/b.msu.
            String downloadURLstr = downloadURL.replace('\\', '/');
            final String downloadURL_checksum = ChecksumProvider.getInstance().GetMD5hashFromString(downloadURLstr);
            // An explicit store path wins; otherwise the file is looked for under the client data
            // parent directory at the raw, un-normalised download URL.
            if (storePath != null) {
                fileFullPath = storePath;
            }
            else {
                fileFullPath = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + downloadURL;
            }
            final String checksum_val = PatchUtil.getInstance().getCheckSumByType(fileFullPath, checkSumType);	//Calling getCheckSumByType method, to get checkSumValue based on checksum type.
            // A "--" result means no checksum was obtained; nothing is written and the still-empty
            // data object is returned, which the ID wrapper turns into 0.
            if (checksum_val.equals("--")) {
                return checksumDO;
            }
            // Update path: fetch the existing row by its ID and overwrite its checksum, type, URL
            // hash and, when short enough, URL.
            if (checksum_ID != null) {
                final Criteria criteria = new Criteria(Column.getColumn("BinaryChecksumValues", "CHECKSUM_ID"), (Object)checksum_ID, QueryConstants.EQUAL);
                final SelectQuery query = (SelectQuery)new SelectQueryImpl(new Table("BinaryChecksumValues"));
                query.setCriteria(criteria);
                query.addSelectColumn(new Column((String)null, "*"));
                checksumDO = ApiFactory.getEPMPersistence().get(query);
                final Row checksumTableRow = checksumDO.getRow("BinaryChecksumValues", (Criteria)null);
                checksumTableRow.set("CHECKSUM_VAL", (Object)checksum_val);
                // URLs longer than 254 characters are not written to DOWNLOAD_URL, so the row
                // keeps its earlier value there, while DOWNLOAD_URL_CHECKSUM still holds the hash
                // of the full URL.
                if (downloadURLstr.length() <= 254) {
                    checksumTableRow.set("DOWNLOAD_URL", (Object)downloadURLstr);
                }
                checksumTableRow.set("CHECKSUM_TYPE", (Object)checkSumType);
                checksumTableRow.set("DOWNLOAD_URL_CHECKSUM", (Object)downloadURL_checksum);
                checksumDO.updateRow(checksumTableRow);
                checksumDO = ApiFactory.getEPMPersistence().update(checksumDO);
            }
            else {
                // Insert path: the CHECKSUM_ID the caller reads back comes from the object
                // returned by add.
                checksumDO = ApiFactory.getEPMPersistence().constructDataObject();
                final Row checksumTableRow = new Row("BinaryChecksumValues");
                checksumTableRow.set("CHECKSUM_VAL", (Object)checksum_val);
                // Same 254-character limit; a longer URL leaves DOWNLOAD_URL unset on the new row.
                if (downloadURLstr.length() <= 254) {
                    checksumTableRow.set("DOWNLOAD_URL", (Object)downloadURLstr);
                }
                checksumTableRow.set("CHECKSUM_TYPE", (Object)checkSumType);
                checksumTableRow.set("DOWNLOAD_URL_CHECKSUM", (Object)downloadURL_checksum);
                checksumDO.addRow(checksumTableRow);
                checksumDO = ApiFactory.getEPMPersistence().add(checksumDO);
            }
        }
        catch (final Exception ex) {
            this.logger.log(Level.SEVERE, "Got exception in addOrUpdateCheckSumValues() ", ex);
        }
        return checksumDO;
    }

    /**
     * Makes sure the row in mapTableName whose columnName equals uniqueID points at a current
     * checksum for the file at storePath or downloadURL.
     */
    public void addOrUpdateBinaryCheckSumMapTable(final String mapTableName, final String columnName, final Long uniqueID, final String downloadURL, final String storePath, final String checkSumType) {
        final Criteria criteria = new Criteria(Column.getColumn(mapTableName, columnName), (Object)uniqueID, QueryConstants.EQUAL);
        try {
            final Persistence persistenceAPI = ApiFactory.getEPMPersistence();
            final DataObject mapTableDO = persistenceAPI.get(mapTableName, criteria);
            this.logger.log(Level.ALL, "addOrUpdateCheckSumMapTable: Do " + mapTableDO);
            // No map row yet: the checksum row has to exist first so that its ID can be stored in
            // the new map row.
            if (mapTableDO.isEmpty()) {
                final Long checksum_ID = this.addOrUpdateBinaryCheckSumValuesandGetChecksumID((Long)null, downloadURL, storePath, checkSumType);	//Calling addOrUpdateBinaryCheckSumValuesandGetChecksumID method, Which calls addOrUpdateBinaryCheckSumValues and returns checksum_ID.
                if (checksum_ID != 0L) {	//if checksum_ID is not zero, Creates an mapTableRow
                    final Row mapTableRow = new Row(mapTableName);
                    mapTableRow.set(columnName, (Object)uniqueID);
                    mapTableRow.set("CHECKSUM_ID", (Object)checksum_ID);
                    mapTableDO.addRow(mapTableRow);
                    ApiFactory.getEPMPersistence().add(mapTableDO);
                }
            }
            else {
                // Existing mapping: only the referenced checksum row is refreshed; the map row
                // itself is left as it is.
                final Row mapTableRow = mapTableDO.getRow(mapTableName, (Criteria)null);
                final Long checksum_ID = (Long)mapTableRow.get("CHECKSUM_ID");
                this.addOrUpdateBinaryCheckSumValues(checksum_ID, downloadURL, storePath, checkSumType);
            }
        }
        catch (final Exception ex) {
            this.logger.log(Level.SEVERE, "Got exception in addOrUpdateCheckSumMapTable() ", ex);
        }
    }
}
