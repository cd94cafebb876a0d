package com.adventnet.sym.server.patch.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.report.ViewDataProvider;
import com.adventnet.sym.server.status.StatusUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads patch counts and builds display details for a collection's patch configuration; every
 * method logs failures and returns a fallback (0, null, or a partly filled table) instead of
 * throwing.
 */
public class PatchConfigUtil {
	private Logger logger = Logger.getLogger("PatchManagementLogger");

	/**
	 * Counts distinct patches in the collection that have no CustomerPatchStatus row for the
	 * collection's customer, are not superseded and have a supported patch type; returns 0 when
	 * nothing matches or on any error.
	 */
	public int getUnApprovedPatchCountForColln(Long collnID)
	{
		DataSet ds = null;
		Connection conn  = null;
		try {
			Long customerID = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collnID);
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
			// Both joins are scoped to the customer that owns the collection, so status rows for
			// other customers never count.
			Criteria capsJoinCrit1 = new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"), Column.getColumn("CustAffPatchStatus", "PATCH_ID"), 0 );
			Criteria capsJoinCrit2 = new Criteria(Column.getColumn("CustAffPatchStatus", "CUSTOMER_ID"), customerID,0);
			Join join = new Join("CollectionToPatch", "CustAffPatchStatus", (capsJoinCrit1.and(capsJoinCrit2)), 2);
			
			selectQuery.addJoin(join);
			Criteria cpsJoinCrit1 = new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"), Column.getColumn("CustomerPatchStatus", "PATCH_ID"), 0 );
			Criteria cpsJoinCrit2 = new Criteria(Column.getColumn("CustAffPatchStatus", "CUSTOMER_ID"), Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"),0);
			// This join is the one built with type 1 and the others with type 2, and the STATUS_ID
			// null test below keeps only rows where it found no status, so the count is of patches
			// with no status row.
			Join join1 = new Join("CollectionToPatch", "CustomerPatchStatus", (cpsJoinCrit1.and(cpsJoinCrit2)), 1);
			selectQuery.addJoin(join1);
			selectQuery.addJoin(new Join("CollectionToPatch", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2));
			selectQuery.addJoin(new Join("CollectionToPatch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2));
			
			Criteria cpsStatuCrit = new Criteria(Column.getColumn("CustomerPatchStatus","STATUS_ID"),null,0);
			Criteria collIdCrit = new Criteria(Column.getColumn("CollectionToPatch","COLLECTION_ID"),collnID,0);
			// Superseded patches are left out, so a patch replaced by a newer one is not counted
			// as unapproved.
			Criteria supersedeCrit = new Criteria(Column.getColumn("Patch","ISSUPERCEDED"),0,0);
			supersedeCrit = supersedeCrit.and(new Criteria(Column.getColumn("PMPatchType", "STATUS"), PatchUtil.getInstance().SupportedPatchTypes(),8));
			selectQuery.setCriteria(cpsStatuCrit.and(collIdCrit).and(supersedeCrit));
			Column selCol= new Column("CollectionToPatch","PATCHID");
			// distinct before count so a patch that appears in several joined rows is counted
			// once.
			selCol= selCol.distinct();
			selCol= selCol.count();
			selectQuery.addSelectColumn(selCol);
			// The generated SQL is not used here; executeQuery takes the query object itself.
			RelationalAPI.getInstance().getSelectSQL(selectQuery);
			conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(selectQuery,conn);
			if(ds.next())
			{
				Integer count = (Integer)ds.getValue(1);
				return count;
			}
		} 
		catch ( Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if(ds!=null){
					ds.close();
				}
				if(conn!=null){
					conn.close();
				}
			} catch(Exception ex) { ex.printStackTrace(); }
		}
		return 0;
	}
	
	/**
	 * Approved count comes from a prebuilt SQL string for the customer and collection; returns 0
	 * on no row or any error.
	 */
	public int getApprovedPatchCountForColln(Long collnID)
	{
		Connection con = null;
		DataSet ds = null;
		try {
			Long customerID = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collnID);
			String query= PatchDBUtil.getInstance().getCollectionToPatchSQL(customerID,collnID, true);
			con = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(query, con);
			if(ds.next()){
				Integer count=ds.getInt(1);
				return count;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if(ds!=null){
					ds.close();
				}
				if(con!=null){
					con.close();
				}
			} catch(Exception e) { e.printStackTrace(); }
		}
		return 0;
	}
	
	/**
	 * Loads the automatic-deployment task settings linked to the collection (update types,
	 * severities, application filters and selected products); returns null on error.
	 */
	public DataObject getPatchCriteriaForColln(Long collectionId)
	{
		try
		{
			SelectQuery sq = new SelectQueryImpl(Table.getTable("Collection"));
			sq.addJoin(new Join("Collection","CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
			// All joins after Collection to CfgDataToCollection are built with type 1, so a
			// collection lacking some of the task settings still returns its base rows.
			sq.addJoin(new Join("CfgDataToCollection", "ConfigDataToTask", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 1));
			sq.addJoin(new Join("ConfigDataToTask","APDTaskToUpdates", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, 1));	
			sq.addJoin(new Join("ConfigDataToTask","APDTaskToSeverity", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, 1));
			sq.addJoin(new Join("ConfigDataToTask", "APDTaskToAppTypeFilter", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, 1));
			sq.addJoin(new Join("APDTaskToAppTypeFilter", "APDTaskToApplications", new String[]{"TASK_APP_ID"}, new String[]{"TASK_APP_ID"}, 1));
			sq.setCriteria(new Criteria(Column.getColumn("Collection","COLLECTION_ID"), collectionId, 0));
			
			
			sq.addSelectColumn(Column.getColumn("APDTaskToUpdates", "TASK_ID"));
			sq.addSelectColumn(Column.getColumn("APDTaskToUpdates", "UPDATE_ID"));
			
			sq.addSelectColumn(Column.getColumn("APDTaskToSeverity", "TASK_ID"));
			sq.addSelectColumn(Column.getColumn("APDTaskToSeverity", "UPDATE_ID"));
			sq.addSelectColumn(Column.getColumn("APDTaskToSeverity", "SEVERITY_ID"));
			sq.addSelectColumn(Column.getColumn("APDTaskToSeverity", "STATUS"));
			
			sq.addSelectColumn(Column.getColumn("APDTaskToAppTypeFilter", "TASK_ID"));
			sq.addSelectColumn(Column.getColumn("APDTaskToAppTypeFilter", "TASK_APP_ID"));
			sq.addSelectColumn(Column.getColumn("APDTaskToAppTypeFilter", "APP_TYPE"));
			sq.addSelectColumn(Column.getColumn("APDTaskToAppTypeFilter", "FILTER_TYPE"));
			
			sq.addSelectColumn(Column.getColumn("APDTaskToApplications", "TASK_APP_ID"));
			sq.addSelectColumn(Column.getColumn("APDTaskToApplications", "PRODUCT_ID"));

			
			logger.log(Level.INFO,RelationalAPI.getInstance().getSelectSQL(sq));
			DataObject configDO = SyMUtil.getPersistence().get(sq);
			
			return configDO;
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds the detail map for a collection: template details, collection fields, status, owner,
	 * alert and approval flags, and readable summaries of the chosen Microsoft and third-party
	 * update filters. On any exception the map built so far is returned, which may be null.
	 */
	public Hashtable getTestGroupDetails(Long collectionId)
	{
		Hashtable collDetails = null;
		DataObject collectionDO = null;
		try
		{
			DeploymentTemplateHandler tempHandler = new DeploymentTemplateHandler();
			Long templateId = DeploymentTemplateHandler.getDeployTemplateMapped(collectionId);
			collDetails = tempHandler.getTemplateDetailsHash(templateId);
			// Throws if the template handler returned null; the catch then returns null.
			collDetails.put("TEMPLATE_ID", templateId);
			
			collectionDO = ViewDataProvider.getCollectionDetails(collectionId);
			DataObject collPatchCritDO = null;

			collPatchCritDO = getPatchCriteriaForColln(collectionId);
			if(collectionDO!=null && collPatchCritDO!=null)
				collectionDO.merge(collPatchCritDO);
						
			//for approval setting details
			Criteria approvalCriteria = new Criteria(Column.getColumn("CollectionToApprovalSettings", "COLLECTION_ID"), collectionId, 0); 
			DataObject approvalDO= SyMUtil.getPersistence().get("CollectionToApprovalSettings", approvalCriteria);
			
			if(collectionDO!=null && approvalDO!=null)
				collectionDO.merge(approvalDO);
			
			//for alert settings details
			Criteria alertCriteria = new Criteria(Column.getColumn("AlertSettings", "ALERT_PARAM_ID"), collectionId, 0); 
			DataObject alertDO= SyMUtil.getPersistence().get("AlertSettings", alertCriteria);
			
			if(collectionDO!=null && alertDO!=null)
				collectionDO.merge(alertDO);
			
			if(collectionDO!=null && !collectionDO.isEmpty())
			{
				Row collectionRow = collectionDO.getRow("Collection");
				Integer applyAlways = (Integer) collectionRow.get("APPLY_TYPE");
				Boolean isSingleConfig = (Boolean) collectionRow.get("IS_SINGLE_CONFIG");
				// Only reached when the template lookup returned null, which cannot happen after
				// the put above succeeded.
				if(collDetails==null) {
					collDetails = new Hashtable();
				}
				collDetails.put("collectionId", collectionId);
				// The name is HTML-encoded because it goes into page markup.
				collDetails.put("collectionName", IAMEncoder.encodeHTML(collectionRow.get("COLLECTION_NAME").toString()));
				collDetails.put("isSingleConfig", isSingleConfig);
				collDetails.put("applyAlways",applyAlways);
				collDetails.put("platformId", collectionRow.get("PLATFORM_ID"));
				collDetails.put("collectionState", collectionRow.get("COLLECTION_STATE"));
				collDetails.put("configType", collectionRow.get("COLLECTION_TYPE"));
				
				SimpleDateFormat format = new SimpleDateFormat("MMM dd,yyyy hh:mm:ss a");
				Long time = (Long) collectionRow.get("MODIFIED_TIME");
				Date date = new Date(time.longValue());

				collDetails.put("modifiedTime", Utils.getEventTime(time));
				time = (Long) collectionRow.get("CREATION_TIME");
				date = new Date(time.longValue());
				
				collDetails.put("createdTime",Utils.getEventTime(time));
				String description = (String)collectionRow.get("DESCRIPTION");
				collDetails.put("description", description);
				Integer state = (Integer) collectionRow.get("COLLECTION_STATE");
				collDetails.put("state", state);
				
				// test group configuration id depends on the platform
				int platform = (Integer) collectionRow.get("PLATFORM_ID");
				int configID = 154;
				if(platform == 2)
				{
					configID = 454;
				}
				else if(platform == 3)
				{
					configID = 854;
				}
				
				Criteria cfgCriteria = new Criteria(Column.getColumn("ConfigurationParams", "CONFIG_ID"), configID, 0); 
				DataObject cfgParamDO = SyMUtil.getPersistence().get("ConfigurationParams", cfgCriteria);
				if(!cfgParamDO.isEmpty())
				{
					Row cfgParam = cfgParamDO.getRow("ConfigurationParams");
					collDetails.put("SMALL_IMAGE_NAME", (String)cfgParam.get("SMALL_IMAGE_NAME"));
					collDetails.put("LABEL", I18N.getMsg(((String)cfgParam.get("LABEL")), new Object[]{}));
				}
				
				Row criteriaRow = new Row("CollectionStatus");
				criteriaRow.set("COLLECTION_ID", collectionId);
				// Throws if the collection has no CollectionStatus row, which ends the method with
				// only the common fields filled.
				Row collectionStatusRow = collectionDO.getRow("CollectionStatus",criteriaRow);
				Properties statusProps = StatusUtil.getStatusProps((Integer)collectionStatusRow.get("STATUS"));
				collDetails.put("collectionStatus", I18N.getMsg(statusProps.get("LABEL").toString(), new Object[]{}));
				collDetails.put("collectionStatusName",statusProps.get("STATUS_NAME"));
				collDetails.put("collectionStatusImage",statusProps.get("IMAGE_NAME"));
					
				Row userRow = collectionDO.getRow("AaaUser");
				if(userRow != null)
				{
					String userName = (String)userRow.get("FIRST_NAME");
					collDetails.put("ownerName", userName);
				}
				else
				{
					logger.log(Level.INFO,"User Row is empty for collection with collectionId : "+collectionId);
				}
				
				// Email is shown as enabled whenever any AlertSettings row was merged in, whatever
				// its contents.
				Row emailRow = collectionDO.getRow("AlertSettings");
				if(emailRow != null)
				{
					collDetails.put("emailEnabled", I18N.getMsg("dc.common.YES", new Object[]{}));
				}
				else
				{
					collDetails.put("emailEnabled", I18N.getMsg("dc.common.NO", new Object[]{}));
				}
				
				Row approvalRow = collectionDO.getRow("CollectionToApprovalSettings");
				if(approvalRow != null)
				{
					collDetails.put("autoApproval", (Boolean)approvalRow.get("IS_AUTOMATIC"));
					collDetails.put("approveAfter", (Integer)approvalRow.get("APPROVE_AFTER"));
				}
			}
			/////////////*Logic ends for Common params*////////////////////////
									
			String msUpdatesandSeverities = I18N.getMsg("desktopcentral.common.not_applicable", new Object[]{});
			String tpSeverities = I18N.getMsg("desktopcentral.common.not_applicable", new Object[]{});
			String msApplications = I18N.getMsg("desktopcentral.common.not_applicable", new Object[]{});
			String tpApplications = I18N.getMsg("desktopcentral.common.not_applicable", new Object[]{});
			int msAppType = 0;
			int tpAppType = 0;
			
			// collectionDO is used without the null check applied above; a null here goes to the
			// catch.
			Long configDataId = (Long) collectionDO.getFirstValue("CfgDataToCollection", "CONFIG_DATA_ID");
			
			Long taskID = (Long)DBUtil.getValueFromDB("ConfigDataToTask","CONFIG_DATA_ID",configDataId, "TASK_ID");
			Integer[] patchType = PatchUtil.getInstance().getPatchTypeList(taskID);
			
			if(patchType != null)
			{
				for(int i=0; i<patchType.length; i++)
				{
					// Types 0 and 1 and 5 to 11 count as Microsoft updates; type 2 is the
					// third-party severity list. Other ids produce an empty string and are
					// skipped.
					int updateId = patchType[i];
					String updateStr = "";
					Boolean isMsUpdate = Boolean.TRUE;
					if(updateId == 0)
					{
						updateStr = I18N.getMsg("dc.common.SECURITY", new Object[]{});
						Integer[] severity = PatchUtil.getInstance().getSeverityList(taskID,0);
						String severityStr = getSeverityString(severity);
						updateStr = updateStr + " ("+severityStr+") ";
					}
					else if(updateId == 1)
					{
						updateStr = I18N.getMsg("dc.patch.configutil.Non_Security", new Object[]{});
					}
					else if(updateId == 2)
					{
						Integer[] severity = PatchUtil.getInstance().getSeverityList(taskID,2);
						updateStr = getSeverityString(severity);
						isMsUpdate = Boolean.FALSE;
					}
					else if(updateId == 5)
					{
						updateStr = I18N.getMsg("dc.common.SERVICE_PACK", new Object[]{});
					}
					else if(updateId == 6)
					{
						updateStr = I18N.getMsg("dc.admin.patch.Feature_Packs", new Object[]{});
					}
					else if(updateId == 7)
					{
						updateStr = I18N.getMsg("dc.admin.patch.Rollups", new Object[]{});
					}
					else if(updateId == 10)
					{
						updateStr = I18N.getMsg("dc.admin.patch.Optional_Updates", new Object[]{});
					}
					else if(updateId == 11)
					{
						updateStr = I18N.getMsg("dc.admin.patch.Preview_Rollups", new Object[]{});
					}
					
					if(!updateStr.equals(""))
					{
						if(isMsUpdate)
						{
							// The not-applicable text doubles as the empty marker, so the first
							// entry replaces it and later ones are joined with ", ". For example,
							// security then rollups gives "Security (severities) , Rollups".
							if(msUpdatesandSeverities.equals(I18N.getMsg("desktopcentral.common.not_applicable", new Object[]{})))
							{
								msUpdatesandSeverities = updateStr;
							}
							else
							{
								msUpdatesandSeverities =msUpdatesandSeverities + ", "+updateStr;
							}
						}
						else
						{
							if(tpSeverities.equals(I18N.getMsg("desktopcentral.common.not_applicable", new Object[]{})))
							{
								tpSeverities= updateStr;
							}
							else
							{
								tpSeverities =tpSeverities + ", "+updateStr;
							}
						}
					}
				}
			}	
			// Application filters are only looked up when at least one Microsoft update type was
			// chosen.
			if(!msUpdatesandSeverities.equals(I18N.getMsg("desktopcentral.common.not_applicable", new Object[]{})))
			{
				DataObject applicationDO = getAPDApplicationDO(taskID,0);
				// No filter rows means no restriction, shown as All.
				if(!applicationDO.isEmpty())
				{
					Row appTypeRow = applicationDO.getFirstRow("APDTaskToAppTypeFilter");
					msAppType = (Integer)appTypeRow.get("FILTER_TYPE");
					// FILTER_TYPE 0 keeps msApplications as not applicable; any other value lists
					// the selected product names.
					if(msAppType != 0)
					{
						String selectedMSAppNames = "";
						Iterator it = applicationDO.getRows("APDTaskToApplications");
						while(it.hasNext())
						{
							Row r = (Row)it.next();
							Integer proID=(Integer)r.get("PRODUCT_ID");
							String proName = EPMPatchUtil.getInstance().getProductName(proID);
							// Products whose name lookup returns null or empty are left out of the
							// list.
							if((proName != null) && (!proName.equalsIgnoreCase("")))
							{
								if(selectedMSAppNames.equalsIgnoreCase(""))
								{
									selectedMSAppNames = proName;
								}
								else
								{
									selectedMSAppNames = selectedMSAppNames + ", "+proName;
								}
							}
						}
						msApplications = selectedMSAppNames;
					}
				}
				else
				{
					msApplications = I18N.getMsg("dc.common.ALL", new Object[]{});
				}
			}
			// Same logic as above for third-party applications, using application type 1.
			if(!tpSeverities.equals(I18N.getMsg("desktopcentral.common.not_applicable", new Object[]{})))
			{
				DataObject applicationDO = getAPDApplicationDO(taskID,1);
				
				if(!applicationDO.isEmpty())
				{
					Row appTypeRow = applicationDO.getFirstRow("APDTaskToAppTypeFilter");
					tpAppType = (Integer)appTypeRow.get("FILTER_TYPE");
					if(tpAppType != 0)
					{
	
						String selectedTPAppNames = "";
						Iterator it = applicationDO.getRows("APDTaskToApplications");
						while(it.hasNext())
						{
							Row r = (Row)it.next();
							Integer proID=(Integer)r.get("PRODUCT_ID");
							String proName = EPMPatchUtil.getInstance().getProductName(proID);
							if((proName != null) && (!proName.equalsIgnoreCase("")))
							{
								if(selectedTPAppNames.equalsIgnoreCase(""))
								{
									selectedTPAppNames = proName;
								}
								else
								{
									selectedTPAppNames = selectedTPAppNames + ", "+proName;
								}
							}
						}
						tpApplications = selectedTPAppNames;
					}
				}
				else
				{
					tpApplications = I18N.getMsg("dc.common.ALL", new Object[]{});
				}
			}
			
			collDetails.put("msUpdatesandSeverities", msUpdatesandSeverities);
			collDetails.put("tpSeverities", tpSeverities);
			String msApplicationsShown = msApplications;
			
			// Lists longer than 140 characters are cut to the first 120 for display and the full
			// text is stored too; shorter lists store only the shown key.
			if(msApplications.length() > 140)
			{
				collDetails.put("msApplications", msApplications);
				msApplicationsShown = msApplications.substring(0, 120);
			}
			collDetails.put("msApplicationsShown", msApplicationsShown);
			
			String tpApplicationsShown = tpApplications;
			
			if(tpApplications.length() > 140)
			{
				collDetails.put("tpApplications", tpApplications);
				tpApplicationsShown = tpApplications.substring(0, 120);
			}
			collDetails.put("tpApplicationsShown", tpApplicationsShown);
			collDetails.put("msAppType", msAppType);
			collDetails.put("tpAppType", tpAppType);
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		
		return collDetails;
	}
	
}
