/*
 * Builds the property bundles for two manual patch operations, a patch download and a device scan,
 * and hands each one to DCTaskExecutor.executeNow to run at once. Both methods find the acting
 * user the same way: when the session attribute isAPI equals "true", the session's username is
 * used, otherwise the login name from the auth API. The scan path first marks the chosen devices
 * as in progress in PatchClientScanStatus and creates the TaskDetails row itself, so the task id
 * is fixed before execution starts. The download path returns whatever id executeNow gives back.
 * Both methods return null when scheduling throws.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class TaskScheduler {

    /**
     * Records which user started which manual download or scan.
     */
    private Logger actionLogger = Logger.getLogger("PatchActionLogger");
    /**
     * @param patchList   : List of patches to be downloaded
     * @return  taskId
     */
    public Long scheduleDownloadNow(ArrayList patchList, String downloadAgain, String email, HttpServletRequest request) {
        // The bundle carries every input of the download task, with operationType fixed at 3.
        // patchList is stored as the same list object, not a copy, because Properties.put keeps
        // the reference.
        Properties prop = new Properties();
        prop.put("operationType", 3);
        prop.put("downloadAgain",downloadAgain);
        prop.put("patches",patchList);

        // dloadhistoryId and dloadtaskId are read as a pair. When a non-empty history id is
        // present, the task id is parsed with Long.valueOf, so a missing or non-numeric
        // dloadtaskId throws NumberFormatException before the try blocks below and reaches the
        // caller.
        String dloadhistory = request.getParameter("dloadhistoryId");
        if(dloadhistory != null && !dloadhistory.equals("")){
        	prop.put("dloadhistoryId", dloadhistory);
        	String dloadTask = request.getParameter("dloadtaskId");
        	prop.put("dloadtaskId", Long.valueOf(dloadTask));
        }
        
        // Properties rejects null values, so this check keeps put from throwing; a null email
        // simply leaves the key out.
        if(email != null){
        	prop.put("email", email);
        }
                                                          
        String userName;
        // A failure while resolving the user is only logged. The download is still scheduled, but
        // the bundle has no userName entry.
        try{
            // equals("true") is called on the attribute object, so only the String "true" matches;
            // a Boolean TRUE attribute would fall through to the login-name branch.
            if(request.getSession() != null 
                    && request.getSession().getAttribute("isAPI") != null 
                    && request.getSession().getAttribute("isAPI").equals("true")) {
                userName = (String) request.getSession().getAttribute("username");
            }
            else {
                userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            }          
            // If the session holds no username, put throws NullPointerException, and the catch
            // below handles it as a lookup failure.
            prop.put("userName",userName);
            actionLogger.log(Level.INFO, "Patch Download manually initiated for :: "+patchList+"  by ::"+userName);
        }catch (Exception ex)
        {
            actionLogger.log(Level.SEVERE, "Exception in getting user name", ex);
        }

        DCTaskExecutor scheduler = new DCTaskExecutor();
        // Any exception from executeNow is printed and turned into a null return, so callers must
        // handle null.
        try{
            Long taskId = scheduler.executeNow(prop);
            return taskId;
        }catch(Exception ex) {
            ex.printStackTrace(); 
            return null;
        }
    }
    
    /**
     * Sets the scan status of each listed device, creates a task record and starts the scan.
     * Returns the new task id, or null when the list is empty or any step throws.
     */
    public Long scheduleSystemScanNow(ArrayList deviceList, HttpServletRequest request)
    {

        Long taskID = null;
        try
        {
            String userName = null;
            // Unlike the download path, a failure here aborts the whole scan with null, because
            // the user lookup sits inside the same try.
            if(request.getSession() != null
                && request.getSession().getAttribute("isAPI") != null
                && request.getSession().getAttribute("isAPI").equals("true")) {
                userName = (String) request.getSession().getAttribute("username");
            }
            else {
                userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            }
            // The user is resolved before this check, but no database write happens for a null or
            // empty list.
            if ((deviceList == null) || deviceList.isEmpty())
            {
                return null;
            }
            actionLogger.log(Level.INFO, "Patch Scan Manually initiated for :: " + deviceList +"  by ::"+ userName);
            // deviceList must hold Long values. Copying into a Long[] throws ArrayStoreException
            // otherwise, and the catch turns that into null.
            final Criteria deviceCriteria = new Criteria(new Column("PatchClientScanStatus", "RESOURCE_ID"), deviceList.toArray(new Long[deviceList.size()]), QueryConstants.IN);

            // The status rows are written before the task is created. If a later step throws,
            // those rows keep SCAN_STATUS_ID 227 and the in-progress remark key.
            UpdateQuery updateQuery = new UpdateQueryImpl("PatchClientScanStatus");
            updateQuery.setUpdateColumn("SCAN_STATUS_ID", 227);
            updateQuery.setUpdateColumn("REMARKS", "dc.common.SCANNING_IN_PROGRESS");
            // Clears arguments left over from an earlier remark, so they aren't paired with the
            // new key.
            updateQuery.setUpdateColumn("REMARKS_ARGS",null);
            updateQuery.setCriteria(deviceCriteria);
            SyMUtil.getPersistence().update(updateQuery);
            RemoteResourceUtil.getInstance().setPatchScanStatus(Boolean.FALSE);

            final Properties properties = new Properties();
            properties.put("devices", deviceList);
            // COUNTER holds the device count; five devices give 5.
            properties.put("COUNTER", deviceList.size());
            properties.put("operationType", 4);
            properties.put("isAgentInstall", Boolean.FALSE);
            properties.put("userName", userName);
            // techId comes from the request's login, separately from the userName resolved above.
            final Long loginID = SYMClientUtil.getLoginId(request);
            properties.put("techId", loginID);

            // The task row is built from these same properties before execution. Its TASK_ID is
            // put back into them, so the executor run and the returned value share one id.
            DataObject taskDetailsDO = TaskUtil.getInstance().createTaskDetailsDO(properties);
            Row taskRow = taskDetailsDO.getRow("TaskDetails");

            taskID = (Long) taskRow.get("TASK_ID");
            properties.put("taskId", taskID);

            final DCTaskExecutor taskScheduler = new DCTaskExecutor();
            // The id returned by executeNow is ignored here; the method returns the TaskDetails id
            // instead.
            taskScheduler.executeNow(properties);
        }
        catch (Exception e)
        {
            e.printStackTrace(); 
            return null;
        }
 
        return taskID;
    }
    
    
    
    
}
