package com.adventnet.sym.server.deploy;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.io.File;
import java.sql.Connection;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

public class DCMetaDataUtil extends com.me.devicemanagement.framework.server.util.DCMetaDataUtil {
		

	
	/**
	 * 
	 * To fetch the metadataFile Name (like computer.xml,user.xml,computer-aa.xml) for the requested metaData Key.
	 * Unknown keys are returned unchanged.
	 * 	
	 * @param metaDataKey
	 * @return metadataFileName for the given metaDataKey
	 */
	
	public String getMetaDataFileNameForKey(String metaDataKey) {
		// A null key throws NullPointerException here. Matching ignores case, so
		// "computermetadata" also maps to "computer.xml". Any key not listed below is returned as
		// the file name itself.
		String fileName = metaDataKey;
		
		if (metaDataKey.equalsIgnoreCase("metaData")) {//NO I18N
			fileName = "meta-data.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("ComputerMetaData")) {//NO I18N
			fileName = "computer.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("ComputerAAMetaData")) {//NO I18N
			fileName = "computer-aa.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("UserMetaData")) {//NO I18N
			fileName = "user.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("UserAAMetaData")) {//NO I18N
			fileName = "user-aa.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("ComputerMacMetaData")) {//NO I18N
			fileName = "computer-mac.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("ComputerLinuxMetaData")) {//NO I18N
			fileName = "computer-linux.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("ComputerMacAAMetaData")) {//NO I18N
			fileName = "computer-mac-aa.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("ComputerLinuxAAMetaData")) {//NO I18N
			fileName = "computer-linux-aa.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("UserMacMetaData")) {//NO I18N
			fileName = "user-mac.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("UserLinuxMetaData")) {//NO I18N
			fileName = "user-linux.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("UserMacAAMetaData")) {//NO I18N
			fileName = "user-mac-aa.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("UserLinuxAAMetaData")) {//NO I18N
			fileName = "user-linux-aa.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("ComputerMetaDataRW")) {//NO I18N
			fileName = "computer-rw.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("ComputerAAMetaDataRW")) {//NO I18N
			fileName = "computer-aa-rw.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("UserMetaDataRW")) {//NO I18N
			fileName = "user-rw.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("UserAAMetaDataRW")) {//NO I18N
			fileName = "user-aa-rw.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("ComputerMacMetaDataRW")) {//NO I18N
			fileName = "computer-mac-rw.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("ComputerLinuxMetaDataRW")) {//NO I18N
			fileName = "computer-linux-rw.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("ComputerMacAAMetaDataRW")) {//NO I18N
			fileName = "computer-mac-aa-rw.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("ComputerLinuxAAMetaDataRW")) {//NO I18N
			fileName = "computer-linux-aa-rw.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("UserMacMetaDataRW")) {//NO I18N
			fileName = "user-mac-rw.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("UserLinuxMetaDataRW")) {//NO I18N
			fileName = "user-linux-rw.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("UserMacAAMetaDataRW")) {//NO I18N
			fileName = "user-mac-aa-rw.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("UserLinuxAAMetaDataRW")) {//NO I18N
			fileName = "user-linux-aa-rw.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("CustomGroupsMetaData")) {//NO I18N
			fileName = "custom-groups.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("CGMetaData")) {//NO I18N
			fileName = "cg-meta-data.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("DeletedCGMetaData")) {//NO I18N
			fileName = "deleted-cg.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("AutoUninstallSWData")) {//NO I18N
			fileName = "prohibited-sw.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("InvScanData")) {//NO I18N
			fileName = "wmi-classes.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("ProhibitedSWGlobalFilter")) {//NO I18N
			fileName = "global-filter.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("swmeter-rules")) {//NO I18N
			fileName = "swmeter-rules.xml";//NO I18N
		} else if (metaDataKey.equalsIgnoreCase("ProhibitedSWData")) {//NO I18N
			fileName = "--"; //No I18N
		} else if (metaDataKey.equalsIgnoreCase("SilentUninstallSWData")) {
			fileName = "silent-uninstall-sw.xml";
		} else if (metaDataKey.equalsIgnoreCase("SoftwareNotificationData")) {
			fileName = "sw-notification-info.xml";
		}
		else if (metaDataKey.equalsIgnoreCase("DiffNotificationData")) {
			fileName = "inv-common-settings.xml";
		}
		else if (metaDataKey.equalsIgnoreCase("usb-settings")) {
			fileName = "usb-settings.xml";
		}
		else if (metaDataKey.equalsIgnoreCase("usb-alert-settings")) {
			fileName = "usb-alert-settings.xml";
		}
		else if (metaDataKey.equalsIgnoreCase("deployment-policies")){
			fileName = "deployment-policies.xml";
		}
		else if (metaDataKey.equalsIgnoreCase("TrashMetaData")){
			fileName = "trash.xml";
		}
		else if(metaDataKey.equalsIgnoreCase("declined-family"))
		{
			fileName = "declined-family.xml";
		}
		else if(metaDataKey.equalsIgnoreCase("declined-applications"))
		{
			fileName = "declined-applications.xml";
		}
		else if(metaDataKey.equalsIgnoreCase("declined-patches"))
		{
			fileName = "declined-patches.xml";
		}
		else if(metaDataKey.equalsIgnoreCase("RHYumCacheDetails"))
		{
			fileName = "rh-yum-cache-details.xml";
		}
		else if(metaDataKey.equalsIgnoreCase("SuseTokenCheck")){
			fileName = "suse-token-check.xml";
		}
		else if(metaDataKey.equalsIgnoreCase("approved-patches")){
			fileName = "approved-patches.xml";
		}
		else if(metaDataKey.equalsIgnoreCase("BlockExecComputerMetaData")){
			fileName = "computer-block-exec.xml";
		}
		else if (metaDataKey.equalsIgnoreCase("AgentComponentSettings")) {
            // Not every result ends in ".xml": this key and "InvFileScanRules" map to ".json"
            // names, so callers must not assume an extension.
            fileName = "AgentComponentSettings.json";
        }
		else if(metaDataKey.equalsIgnoreCase("SSPComputerMetaData")){		
    		fileName = "computer-ssp.xml";
    	}else if(metaDataKey.equalsIgnoreCase("SSPUserMetaData")) {		
    		fileName = "user-ssp.xml";		
    	}
		else if(metaDataKey.equalsIgnoreCase("InvFileScanRules")){
			fileName = "fileScanRules.json";
		}
        else if(metaDataKey.equalsIgnoreCase("OS-Version")){
            fileName = "OSVersion-build.xml";
        }
		return fileName;
	}


    /**
     * Passes a null customer, so managed domains of every customer are updated.
     */
    private void updateMetaDataParams(String paramName, String paramValue) throws SyMException {
        updateMetaDataParams(paramName, paramValue, null);
    }

    /**
     * To update the value of the metadata params table
     * 
     * @param paramName
     * @param paramValue
     * @param customerID customer to restrict the update to, or null for all customers
     * @throws SyMException
     */
    
	private void updateMetaDataParams(String paramName, String paramValue,Long customerID) throws SyMException {
		try {
			logger.log(Level.FINE, "Inside Update Metadataparams"); 
			SelectQuery domainListQuery = new SelectQueryImpl(Table.getTable("Resource"));  
			// The inner join to ManagedDomain limits the rows to resources that are managed
			// domains.
			domainListQuery.addJoin(new Join("Resource", "ManagedDomain", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
			Criteria resTypeCri = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 5, 0);
			if(customerID!=null)
			{
				// Restricts both the update and the joined domain list to this customer.
				Criteria customerTypeCri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0);
				resTypeCri = resTypeCri.and(customerTypeCri);
			}
			domainListQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
			domainListQuery.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
			domainListQuery.setCriteria(resTypeCri);
			DerivedTable domailListDT = new DerivedTable("Resource", domainListQuery);
			
			UpdateQuery updateMetaDataQuery = new UpdateQueryImpl("MetaDataParams");//No I18N 
			// The join matches on both domain name and customer, so only rows of the selected
			// managed domains change. Rows of other domains with the same param name are left as
			// they are.
			Join join = new Join(Table.getTable("MetaDataParams"),domailListDT,new String[]{"DOMAIN_NETBIOS_NAME","CUSTOMER_ID"},new String[]{"DOMAIN_NETBIOS_NAME","CUSTOMER_ID"}, 2);//NO I18N			
			updateMetaDataQuery.addJoin(join);
			
			Criteria c = new Criteria(new Column("MetaDataParams", "MD_PARAM_NAME"), paramName , 0,false);//No I18N
			
			updateMetaDataQuery.setCriteria(c);
			updateMetaDataQuery.setUpdateColumn("MD_PARAM_VALUE", paramValue); 
			SyMUtil.getPersistence().update(updateMetaDataQuery);
			
			// The SQL is rendered only for the log, after the update has already run.
			String uQuery = com.adventnet.db.api.RelationalAPI.getInstance().getUpdateSQL(updateMetaDataQuery);
			logger.log(Level.INFO,"Metadaparams Update Query" + uQuery);
			logger.log(Level.INFO,"Updated metadataparams table successfully");//No I18N
			} catch (Exception e) {
				logger.log(Level.WARNING,"Exception while updating metadataparams" , e);//No I18N
			}		
	}
	
	private void addMetadataParams(String paramName, String paramValue)
			throws SyMException {
		addMetadataParams(paramName, paramValue, null);
	}
	
	/**
	 * To add the params for the managed domains that do not have them yet.
	 * 
	 * @param paramName
	 * @param paramValue
	 * @param customerID customer to restrict the insert to, or null for all customers
	 * @throws SyMException
	 */
	private void addMetadataParams(String paramName, String paramValue,Long customerID) throws SyMException {
		
		try {
			logger.log(Level.FINE, "Inside Add Metadataparams for domains not present in table");//No I18N
			SelectQuery subquery = new SelectQueryImpl(Table.getTable("MetaDataParams"));//No I18N
			Criteria paramnamecrit = new Criteria(Column.getColumn("MetaDataParams","MD_PARAM_NAME"), paramName, 0);//No I18N
			subquery.addSelectColumn(Column.getColumn("MetaDataParams", "DOMAIN_NETBIOS_NAME"));//No I18N
			subquery.addSelectColumn(Column.getColumn("MetaDataParams", "CUSTOMER_ID"));//No I18N
			subquery.addSelectColumn(Column.getColumn("MetaDataParams", "MD_PARAM_NAME"));//No I18N
			subquery.setCriteria(paramnamecrit);
			DerivedTable metaDataParamsDT = new DerivedTable("MetaDataParams", subquery);
				
			SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));//No I18N 
			query.addJoin(new Join("Resource", "ManagedDomain", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
			// The param-name filter sits inside the derived table, not in the outer criteria. Rows
			// a domain holds for other params therefore never count as this param being present.
			query.addJoin(new Join(Table.getTable("Resource"), metaDataParamsDT,new String[]{"DOMAIN_NETBIOS_NAME","CUSTOMER_ID"}, new String[] {"DOMAIN_NETBIOS_NAME","CUSTOMER_ID"}, 1));//No I18N
			
			// managed domains that have no row for this param yet
			Criteria resTypeCri = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 5, 0);//No I18N
			// A null joined name marks a managed domain with no MetaDataParams row for paramName.
			// This only works because the join above keeps Resource rows that have no match.
			resTypeCri = resTypeCri.and(new Criteria(Column.getColumn("MetaDataParams", "DOMAIN_NETBIOS_NAME"), null, 0));
			if (customerID!=null) {
				// Limits the domains that receive new rows to this customer.
				Criteria customerTypeCri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0);// No I18N
				resTypeCri = resTypeCri.and(customerTypeCri);
			}
			query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));//NO I18N
			query.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));//NO I18N
			query.addSelectColumn(Column.getColumn("MetaDataParams", "DOMAIN_NETBIOS_NAME"));//No I18N
			query.setCriteria(resTypeCri); 
			
			String sQuery = com.adventnet.db.api.RelationalAPI.getInstance().getSelectSQL(query);
			logger.log(Level.INFO,"MetaDataParams Query to fetch domain not present in this table"+sQuery);
			
			Connection conn = null;
			DataSet ds = null;
			try {
				conn = RelationalAPI.getInstance().getConnection();
				ds = RelationalAPI.getInstance().executeQuery(query, conn);
				while (ds.next()) {
					String domain_netbios_name = (String) ds.getValue("DOMAIN_NETBIOS_NAME"); //No I18N	
					Long customer_id = (Long) ds.getValue("CUSTOMER_ID");//NO I18N
					Criteria criteria = new Criteria(Column.getColumn("MetaDataParams", "DOMAIN_NETBIOS_NAME"), domain_netbios_name, 0, false);//No I18N	
					Criteria pnCri = new Criteria(Column.getColumn("MetaDataParams", "MD_PARAM_NAME"), paramName, 0, false);
					Criteria custCri = new Criteria(Column.getColumn("MetaDataParams", "CUSTOMER_ID"), customer_id, 0);
					criteria = criteria.and(pnCri).and(custCri);
					// Each domain is checked again right before inserting, so a domain and
					// customer pair that appears more than once in the result still gets a single
					// row.
					DataObject mdDO = SyMUtil.getPersistence().get("MetaDataParams", criteria);				
					if (mdDO.isEmpty()) {
						Row metaDataRow = new Row("MetaDataParams");//No I18N
						metaDataRow.set("CUSTOMER_ID", customer_id);//No I18N
						metaDataRow.set("DOMAIN_NETBIOS_NAME", domain_netbios_name);//No I18N
						metaDataRow.set("MD_PARAM_NAME", paramName);//No I18N 
						metaDataRow.set("MD_PARAM_VALUE", paramValue);//No I18N 		
						mdDO.addRow(metaDataRow);		
						// mdDO is the empty result of the lookup above, reused to carry the new
						// row.
						SyMUtil.getPersistence().add(mdDO);
						logger.log(Level.INFO,"Added new Data in MetadataParam table :" +metaDataRow.toString());
					}
				}
			} finally {
				if (ds != null) {
					ds.close();
				}
				if (conn != null) {
					conn.close();
				}
			}

		} catch (Exception e) {
			logger.log(Level.WARNING,"Exception while finding domain list",e);//No I18N
		}
	}

	/**
	 * Existing rows are updated first and missing ones added after, so every managed domain ends
	 * with paramValue. The repository refresh runs only after both table changes. Both helpers log
	 * and swallow their own exceptions, so a failed update does not stop the insert or the
	 * refresh.
	 */
	public void addOrUpdateMetaDataParam(String paramName, String paramValue) throws SyMException {
		updateMetaDataParams(paramName, paramValue);
		addMetadataParams(paramName, paramValue);
		addOrUpdateMasterRepositoryForMetaData();
	}
	/**
	 * method to update metadata params
	 * 
	 * @param paramName
	 * @param paramValue
	 * @param customerID
	 * @throws SyMException
	 */
	public void addOrUpdateMetaDataParam(String paramName, String paramValue,Long customerID) throws SyMException {
		// Same steps as the two-argument form, restricted to one customer; a null customerID
		// covers all customers.
		updateMetaDataParams(paramName, paramValue,customerID);
		addMetadataParams(paramName, paramValue,customerID);
		addOrUpdateMasterRepositoryForMetaData(customerID);
	}
 
	/**
	 * Upserts the param for one domain and customer, then refreshes only that domain's
	 * "meta-data.xml" entry. Any exception is logged and not rethrown.
	 */
	public void addOrUpdateMetaDataParam(String paramName, String paramValue,String domainNBName,Long customerID) throws SyMException{
		try{
			Column dnCol = Column.getColumn("MetaDataParams", "DOMAIN_NETBIOS_NAME");
			Criteria criteria = new Criteria(dnCol, domainNBName, 0, false);
			
			Column pnCol = Column.getColumn("MetaDataParams", "MD_PARAM_NAME");
			Criteria pnCri = new Criteria(pnCol, paramName, 0, false);
			
			Column custCol = Column.getColumn("MetaDataParams", "CUSTOMER_ID");
			Criteria custCri = new Criteria(custCol, customerID, 0);
			
			criteria = criteria.and(pnCri).and(custCri);
			DataObject mdDO = SyMUtil.getPersistence().get("MetaDataParams", criteria);
			if(mdDO.isEmpty()) {
				Row metaDataRow = new Row("MetaDataParams");
				metaDataRow.set("CUSTOMER_ID",customerID);
				metaDataRow.set("DOMAIN_NETBIOS_NAME",domainNBName);
				metaDataRow.set("MD_PARAM_NAME",paramName);
				metaDataRow.set("MD_PARAM_VALUE",paramValue);		
				mdDO.addRow(metaDataRow);
				SyMUtil.getPersistence().add(mdDO);
			} else {
				// Only the row returned by getRow is rewritten.
				Row metaDataRow = mdDO.getRow("MetaDataParams");
				metaDataRow.set("CUSTOMER_ID",customerID);
				metaDataRow.set("DOMAIN_NETBIOS_NAME",domainNBName);
				metaDataRow.set("MD_PARAM_NAME",paramName);
				metaDataRow.set("MD_PARAM_VALUE",paramValue);		
				mdDO.updateRow(metaDataRow);
				SyMUtil.getPersistence().update(mdDO);
			}
			// Example: domainNBName "CORP" gives "domains/corp" where the separator is "/". A null
			// domainNBName throws here, after the table change has already been saved, and that
			// error is only logged.
			String domainsDir = "domains" + File.separator + domainNBName.toLowerCase();
			addOrUpdateMasterRepository(domainNBName,domainsDir, getMetaDataFileNameForKey("metaData"), DS_DOMAIN_WISE_DATA, customerID);
		} catch(Exception ex){
			logger.log(Level.SEVERE, "Caught exception while add/updating meta data params with domainNBname: "+domainNBName+"\t paramName: "+paramName+"\t paramValue: "+paramValue+"\t customerID: "+customerID , ex);
		}
	}
	/**
	 * Deletes the param for every managed domain, one domain and customer at a time. The first
	 * failing delete throws SyMException, and domains after it are skipped.
	 */
	public void deleteMetaDataParam(String paramName) throws SyMException{
		List managedDomains = SoMUtil.getInstance().getAllManagedDomainProp();
		int mdSize = managedDomains.size();
		for(int s=0;s<mdSize;s++){
			Properties prop = (Properties)managedDomains.get(s);
			String domainName = (String)prop.get("DOMAIN_NETBIOS_NAME");
			// The value is unboxed to long, so a domain without CUSTOMER_ID throws
			// NullPointerException and ends the loop.
			long customerID = (Long)prop.get("CUSTOMER_ID");
			deleteMetaDataParam(paramName, domainName, customerID);
		}
	}
	public void deleteMetaDataParam(String paramName, String domainNBName,Long customerID) throws SyMException{
		try{
			Column dnCol = Column.getColumn("MetaDataParams", "DOMAIN_NETBIOS_NAME");
			Criteria criteria = new Criteria(dnCol, domainNBName, 0, false);
			
			Column custCol = Column.getColumn("MetaDataParams", "CUSTOMER_ID");
			Criteria custCrit = new Criteria(custCol, customerID, 0, false);
			criteria = criteria.and(custCrit);
			
			Column pnCol = Column.getColumn("MetaDataParams", "MD_PARAM_NAME");
			Criteria pnCri = new Criteria(pnCol, paramName, 0, false);
			criteria = criteria.and(pnCri);
			
			// Removes every MetaDataParams row matching name, customer and param. If none match,
			// nothing is deleted.
			DataAccess.delete(criteria);
		} catch(Exception ex){
			logger.log(Level.SEVERE, "Caught exception while deleting meta data param for given namespace: "+domainNBName+"\t with paramName: "+paramName+"\t customerID: "+customerID , ex);
			throw new SyMException(1001, ex.getMessage(), ex.fillInStackTrace());
		}
	}
	/**
	 * Returns the ClientMetaData rows for the key, domain and customer; the result may be empty.
	 * Lookup failures are wrapped in SyMException with the cause attached.
	 */
	private DataObject getMetaData(String metaDataKey,String domainNBName,Long customerID) throws SyMException{
		DataObject ClientMetaDataDO = null;
		try{
			Criteria crit = new Criteria(Column.getColumn("ClientMetaData", "DOMAIN_NETBIOS_NAME"),domainNBName,0, false);
			Criteria criteria = new Criteria(Column.getColumn("ClientMetaData", "META_DATA_KEY"),metaDataKey,0, false);
			Criteria custCri = new Criteria(Column.getColumn("ClientMetaData", "CUSTOMER_ID"),customerID,0, false);
			criteria = criteria.and(crit).and(custCri);
			ClientMetaDataDO = SyMUtil.getPersistence().get("ClientMetaData", criteria);
			return ClientMetaDataDO;
		} catch(Exception ex){
			logger.log(Level.SEVERE, "Caught exception while retrieving meta data for given namespace: "+domainNBName+"\t with metaDataKey: "+metaDataKey , ex);
			throw new SyMException(1001, ex.getMessage(), ex.fillInStackTrace());
		}
	}


	/**
	 * The lookup uses a row whose only set column is CONFIG_ID, so it matches on that key alone.
	 */
	public String getConfigFileName(Integer configId) throws Exception{
		Row cfgNameRow = new Row("ConfigFileName");//NO I18N
		cfgNameRow.set("CONFIG_ID", configId);
		DataObject resultDO = SyMUtil.getPersistence().get("ConfigFileName", cfgNameRow);
		return (String)resultDO.getFirstValue("ConfigFileName", "CONFIG_FILENAME");
	}

   

}
