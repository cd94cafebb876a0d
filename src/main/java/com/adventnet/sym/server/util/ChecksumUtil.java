/*
 * Stores and looks up MD5 checksums of downloadable files in the ChecksumValues table, which other
 * records reach through map tables that hold a CHECKSUM_ID column. addOrUpdateCheckSumMapTable
 * finds the map row for an ID, then either inserts a new ChecksumValues row and a map row pointing
 * to it, or rehashes into the ChecksumValues row already linked. Both paths go through
 * addOrUpdateCheckSumValues, which hashes the file and the slash-normalised URL.
 * getCheckSumValueFromTable reads a value back through a join, deleteChecksumRow removes it, and
 * isCheckSumEnabled reads a per-customer switch; failures are logged rather than thrown.
 */
package com.adventnet.sym.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.util.ChecksumProvider;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChecksumUtil
{

    private Logger  logger = Logger.getLogger(ChecksumUtil.class.getName());
    /**
     * Created lazily by getInstance; because that accessor is synchronized, two threads cannot
     * each build their own instance.
     */
    private static ChecksumUtil checksumutil =null;

    /**
     *
     * @return Returns the instance of the ChecksumUtil
     */
    public static synchronized  ChecksumUtil getInstance()
    {
        if ( checksumutil == null )
        {
            checksumutil = new ChecksumUtil();

        }
        return checksumutil;
    }

    /**
     * This wil Add or update old row with new checksum value
     * @param checksum_ID
     * @param downloadURL
     */
    public Long addOrUpdateCheckSumValuesandGetChecksumID(Long checksum_ID,String downloadURL)
    {
    	// A null storePath makes the file path resolve under the client data parent directory.
    	return addOrUpdateCheckSumValuesandGetChecksumID(checksum_ID, downloadURL, null);
    }
    	
    public Long addOrUpdateCheckSumValuesandGetChecksumID(Long checksum_ID,String downloadURL,String storePath)
    {

    	try
    	{
    		DataObject checksumDO    = addOrUpdateCheckSumValues(checksum_ID, downloadURL, storePath);
    		// An empty DataObject means nothing was stored, either because the file hash came back
    		// "--" or because a failure was logged, so control falls through to 0L.
    		if(!checksumDO.isEmpty()){
    			Row checksumTableRow1      = checksumDO.getRow("ChecksumValues", (Criteria) null);
    			// Takes the ID from the DataObject returned by the add or update call, so a new
    			// row yields the key the persistence layer stored.
    			Long retval_checksumID      =   (Long)checksumTableRow1.get("CHECKSUM_ID");
    			return retval_checksumID;
    		}
    	}
    	catch(Exception ex)
    	{
    		logger.log(Level.SEVERE, "Got exception in addOrUpdateCheckSumValuesandGetChecksumID() ",ex);
    	}
    	// 0L is the failure value; addOrUpdateCheckSumMapTable checks for it before writing a map
    	// row.
    	return 0L;

    }

    public DataObject addOrUpdateCheckSumValues(Long checksum_ID,String downloadURL)
    {
    	return addOrUpdateCheckSumValues(checksum_ID, downloadURL, null);
    }
    
    public DataObject addOrUpdateCheckSumValues(Long checksum_ID,String downloadURL,String storePath)
    {

        DataObject checksumDO =null;
        try
        {
            
            String fileFullPath = null;
            checksumDO =SyMUtil.getPersistence().constructDataObject();
            // Backslashes become forward slashes before hashing, so "a\b.exe" and "a/b.exe" give
            // the same DOWNLOAD_URL_CHECKSUM.
            String downloadURLstr = downloadURL.replace('\\', '/');
            String downloadURL_checksum = ChecksumProvider.getInstance().GetMD5hashFromString(downloadURLstr);
            if(storePath != null){
            	fileFullPath = storePath;
            }
            else{
            	// Without storePath, the raw downloadURL is appended to the parent directory with
            	// the platform separator, not the normalised string.
            	fileFullPath = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator  + downloadURL;
            }
            String checksum_val =ChecksumProvider.getInstance().GetMD5HashFromFile(fileFullPath);
            
            // A file hash of "--" stops here with the empty DataObject, so no row is written and
            // callers see isEmpty.
            if(checksum_val.equals("--"))
            {
                return checksumDO;
            }
            // A given ID updates that existing row, while a null ID inserts a new one.
            if(checksum_ID != null)
            {
                Criteria criteria = new Criteria(Column.getColumn("ChecksumValues", "CHECKSUM_ID"), checksum_ID, QueryConstants.EQUAL);
                SelectQuery query = new SelectQueryImpl(new Table("ChecksumValues"));
                query.setCriteria(criteria);
                query.addSelectColumn(new Column(null, "*"));
                checksumDO                  =   SyMUtil.getPersistence().get(query);
                Row checksumTableRow        =   checksumDO.getRow("ChecksumValues", (Criteria) null);
                checksumTableRow.set("CHECKSUM_VAL",checksum_val);
                // DOWNLOAD_URL is set only for URLs of 254 characters or fewer; a longer one keeps
                // the old value on update, while the URL checksum below is written either way.
                if(downloadURLstr.length() <= 254){
                	checksumTableRow.set("DOWNLOAD_URL",downloadURLstr);
                }
                checksumTableRow.set("DOWNLOAD_URL_CHECKSUM",downloadURL_checksum);
                checksumDO.updateRow(checksumTableRow);
                checksumDO = SyMUtil.getPersistence().update(checksumDO);
                return checksumDO;
            }
            else
            {
                // A fresh DataObject replaces the one built above, so the new row is the only one
                // added.
                checksumDO =SyMUtil.getPersistence().constructDataObject();
                Row checksumTableRow        =   new Row("ChecksumValues");
                checksumTableRow.set("CHECKSUM_VAL",checksum_val);
                if(downloadURLstr.length() <= 254){
                	checksumTableRow.set("DOWNLOAD_URL",downloadURLstr);
                }
                checksumTableRow.set("DOWNLOAD_URL_CHECKSUM",downloadURL_checksum);
                checksumDO.addRow(checksumTableRow);
                checksumDO = SyMUtil.getPersistence().add(checksumDO);
                return checksumDO;
            }
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, "Got exception in addOrUpdateCheckSumValues() ",ex);
        }
        // After an exception this holds whatever was assigned before the failure, which may be the
        // empty DataObject or one read from the table.
        return checksumDO;
    }

    public void addOrUpdateCheckSumMapTable (String mapTableName,String columnName,Long uniqueID,String downloadURL)
    {
    	this.addOrUpdateCheckSumMapTable(mapTableName, columnName, uniqueID, downloadURL, null);
    }
    
    public void addOrUpdateCheckSumMapTable (String mapTableName,String columnName,Long uniqueID,String downloadURL, String storePath)
    {
        Criteria criteria =new Criteria(Column.getColumn(mapTableName,columnName),uniqueID,QueryConstants.EQUAL);

        try
        {
            Persistence persistenceAPI =SyMUtil.getPersistence();
            DataObject mapTableDO =persistenceAPI.get(mapTableName, criteria);
            System.out.print( "addOrUpdateCheckSumMapTable: Do "+mapTableDO);
            if (mapTableDO.isEmpty())
            {
                // With no map row yet, a checksum row is inserted first so its ID can be linked.
                Long checksum_ID = addOrUpdateCheckSumValuesandGetChecksumID(null,downloadURL,storePath);
                
                // 0L means no checksum row was stored, so no map row is written and the record
                // stays unlinked.
                if(checksum_ID != 0L)
                {
                    Row mapTableRow =new Row(mapTableName);
                    mapTableRow.set(columnName, uniqueID);
                    mapTableRow.set("CHECKSUM_ID",checksum_ID);
                    mapTableDO.addRow(mapTableRow);
                    SyMUtil.getPersistence().add(mapTableDO);
                }
            }
            else
            {
                Row mapTableRow = mapTableDO.getRow(mapTableName, (Criteria) null);
                Long checksum_ID  =   (Long)mapTableRow.get("CHECKSUM_ID");
                // The existing map row keeps its CHECKSUM_ID; only the ChecksumValues row is
                // recomputed, and the returned DataObject is not used.
                addOrUpdateCheckSumValues(checksum_ID,downloadURL,storePath);
            }
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, "Got exception in addOrUpdateCheckSumMapTable() ",ex);
        }

    }

    public String getCheckSumValueFromTable( String baseTblName,String columnName,Long uniqueID)
    {
        Criteria criteria = new Criteria(Column.getColumn(baseTblName,columnName),uniqueID,QueryConstants.EQUAL);
        SelectQuery query = new SelectQueryImpl(new Table(baseTblName));
        // The inner join on CHECKSUM_ID means a map row without a matching checksum row gives an
        // empty result.
        query.addJoin(new Join (baseTblName,"ChecksumValues", new String[]{"CHECKSUM_ID"},new String[]{"CHECKSUM_ID"},Join.INNER_JOIN));

        query.setCriteria(criteria);
        query.addSelectColumn(new Column(null, "*"));
        try
        {
            String query_out = RelationalAPI.getInstance().getSelectSQL(query);
            logger.log(Level.INFO,"getCheckSumValueFromTable(): "+query_out);
            DataObject checksum_DO =SyMUtil.getPersistence().get(query);
            // "--" is returned both when nothing matches and on failure, the same marker
            // addOrUpdateCheckSumValues treats as no hash.
            if(checksum_DO.isEmpty()){
                return "--";   
            }
            Row row = checksum_DO.getRow("ChecksumValues", (Criteria) null);
            String checksum_val = (String)row.get("CHECKSUM_VAL");
            return checksum_val ;
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, "Got exception in getCheckSumValueFromTable() ",ex);
            return "--";
        }
    }


    public void deleteChecksumRow(String mappingTableName,String columnName,Long uniqueID) 
    {
        try {
            Criteria criteria = new Criteria(Column.getColumn(mappingTableName, columnName), uniqueID, QueryConstants.EQUAL);
            // Only the ChecksumValues row is removed; the map row that pointed at it is left in
            // place.
            DataObject dataobject = SyMUtil.getPersistence().get(mappingTableName, criteria);

            if (!dataobject.isEmpty()) {
                Row row1 = dataobject.getRow(mappingTableName, (Criteria) null);
                Long checksum_id = (Long) row1.get("CHECKSUM_ID");

                Criteria criteria2 = new Criteria(Column.getColumn("ChecksumValues", "CHECKSUM_ID"), checksum_id, QueryConstants.EQUAL);
                DataObject dataobject2 = SyMUtil.getPersistence().get("ChecksumValues", criteria2);
                // deleteRows marks the rows in the DataObject, and the update call writes the
                // deletion to the database.
                dataobject2.deleteRows("ChecksumValues", criteria2);
                SyMUtil.getPersistence().update(dataobject2);
                logger.log(Level.INFO, "deleteChecksumRow:: Successfully checksum row deleted row from Tablename: "+mappingTableName+" ColumnName: "+columnName+"uniqueID: "+uniqueID);
            } else {
                logger.log(Level.WARNING, "Empty dataobject found for the Tablename: "+mappingTableName+" ColumnName: "+columnName+"uniqueID: "+uniqueID);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Got exception in deleteChecksumRow() ", ex);
        }
    }
    
    
    public boolean isCheckSumEnabled(Long customerId){
    	// Defaults to true, so checksums stay on when the customer has no AgentPostInstSettings
    	// row or the lookup throws.
    	Boolean enableChecksum = true;
        try {
            DataObject resultDO = AgentSettingsUtil.getAgentPostInstSettingsDO(customerId);
            if( !resultDO.isEmpty() ){
            	Row agentPostInsRow =  resultDO.getRow("AgentPostInstSettings");
            	enableChecksum = (Boolean)agentPostInsRow.get("ENABLE_CHECKSUM");
            }
        } catch (Exception e) {
        	logger.log(Level.SEVERE,"Got Exception in isCheckSumEnabled() ",e);
        }
    	return enableChecksum;
    }

}
