/*
 * Runs background patch work chosen by the OPERATION_TYPE string property. Type 1 refreshes the
 * patch store directory size unless direct download is enabled. Type 2 applies a settings diff
 * through PatchDBHandler. Type 101 updates the automatic deployment collection version. Type 102
 * calls generateCpsXmlInAsyncThread. Any other value, including a missing OPERATION_TYPE,
 * refreshes patch summary data for one technician. Exceptions are printed, and the finish banner
 * is still logged.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.report.CustomerPatchReportHandler;
import com.adventnet.sym.server.patch.report.PatchReportHandler;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchDBHandler;
import com.adventnet.sym.server.patch.util.PatchStoreCleanupUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AsynPatchTask implements SchedulerExecutionInterface {

	private Logger logger=Logger.getLogger("PatchManagementLogger");
	@Override
	public void executeTask(Properties taskProps) {
		logger.log(Level.INFO,"**********************Executing AsynPatchTask **************************");
		int operationType = 0;
		Long customerID=0l;
		Long techId = 0l;
		try
		{
		    if(taskProps.get("customerID")!=null)
		    {
		        // customerID must be stored as a Long object; when it is absent, 0 is used.
		        customerID = (Long)taskProps.get("customerID");
		    }
		    if(taskProps.get("OPERATION_TYPE") != null)
            {
                // When the property is missing, operationType stays 0, which falls through to the
                // technician branch at the end.
                operationType = Integer.parseInt((String)taskProps.get("OPERATION_TYPE"));
            }
		    if(operationType == 1)
			{
				if(PatchUtil.getInstance().isDSDirectDownloadEnabled() == false){
					PatchStoreCleanupUtil.getInstance().updatePatchStoreDirSize();
				}
			}
			else if(operationType == 2)
			{
				String owner = (String)taskProps.get("owner");
				JSONObject diffJson = (JSONObject)taskProps.get("diffJson");
				PatchDBHandler.getInstance().patchDBSettingsHandling(diffJson,owner);
			}
		    else if(operationType == Integer.parseInt("101")){
		        Long[] patchesList = (Long[])taskProps.get("patchesList");
		        // type and approvalSettings are unboxed, so a missing entry throws
		        // NullPointerException, which the catch prints.
		        int type=(Integer)taskProps.get("type");
		        boolean approvalSettings = (Boolean)taskProps.get("approvalSettings");
		        new PatchConfigUtil().updateAPDCollnVersion(patchesList,customerID,type,approvalSettings);
		    }
		    else if(operationType == Integer.parseInt("102")){
		        PatchUtil.getInstance().generateCpsXmlInAsyncThread(customerID);
            }
			else
			{
			    // TECH_ID must be a Long object, because the cast would throw for a string.
			    techId=(Long)taskProps.get("TECH_ID");
				Properties props=new Properties();
				props.put("userName","DC-SYSTEM-USER");
				props.put("TECH_ID", techId );
				props.put("customerId", customerID);
				props.put("IS_TECH_SUMMARY", "true");
				// A technician in the All_Managed_Computer role gets a copy of the customer-level
				// summary. Any other technician gets the summary recomputed through
				// updatePatchStatus, run as the system user with IS_TECH_SUMMARY set.
				boolean isallManaged=DCCoreUserHandler.isUserInRole(techId, "All_Managed_Computer");
				if(isallManaged)
				{
				    ArrayList techArray = new ArrayList();
				    techArray.add(techId);
				    new CustomerPatchReportHandler().copySummaryCustomerToTech(techArray,customerID);
				}
				else
				{
				    PatchReportHandler reportHandler=new PatchReportHandler();
					reportHandler.updatePatchStatus(props);
				}
			}
			// techId stays 0 in the log for every branch except the technician one.
			logger.log(Level.FINEST, "Finished task execution for techId: "+techId+"customerId: "+customerID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		logger.log(Level.INFO,"**********************Finished Executing AsynPatchTask **************************");
	}
}
