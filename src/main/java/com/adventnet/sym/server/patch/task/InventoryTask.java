/*
 * Scans one device for inventory. It pings the device, posts it an XML request built from a check
 * DataObject merged with the device's resource rows, and parses the XML reply back into a
 * DataObject. executeTask reads the device, task, operation type and user from the task
 * properties, gathers device details through PatchUtil, and then takes one of three paths. In demo
 * mode it reports success and passes the device to PatchTaskExecutor.scanDevice. If the device is
 * up it calls processRequest and logs scan events. Otherwise it records a machine-down failure.
 * Errors are logged as events against the device and posted to the message board, and the listener
 * is signalled in finally.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.sym.server.message.MessageUtil;
import com.adventnet.sym.server.patch.epm.EPMScanUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.winaccess.Ping;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.DCTaskListener;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.InputSource;

/**
 * Task to perform during scheduling Inventory Scan in remote device
 *
 */
public class InventoryTask implements SchedulerExecutionInterface {

    private Logger logger = Logger.getLogger("PatchManagementLogger");
    private DCEventLogUtil eventutil = null;
    private PatchUtil patchutil = null;
    MessageUtil messageutil = null;
    /**
     * taskId and listener are shared with stopTask, which only notifies the listener.
     */
    Long taskId = null;
    DCTaskListener listener = null;

    public InventoryTask() {
        eventutil = DCEventLogUtil.getInstance();
        patchutil = PatchUtil.getInstance();
        messageutil = new MessageUtil();
    }

    @Override
    public void executeTask(Properties taskProps) {
        Long deviceId = null;
        String resourceName = null;
        String machineName = null;
        Long customerId = null;
        String i18n = null;
        logger.log(Level.INFO, " ************* Executing the Inventory Task **************** ");
        try {
            listener = (DCTaskListener) taskProps.get("listener");
            deviceId = ((Long) taskProps.get("deviceId"));
            taskId = ((Long) taskProps.get("taskId"));
            Integer operationType = (Integer) taskProps.get("operationType");
            Boolean isAgentInstall = (Boolean) taskProps.get("isAgentInstall");
            String userName = (String) taskProps.get("userName");
            // The customer ID is resolved from the task ID before the deviceId check, so every
            // later event call, including the failure events in catch, can use it.
            customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
            // A missing deviceId returns early, and the finally block still signals the listener.
            if (deviceId == null) {
                return;
            }
            Properties deviceProp = patchutil.getDeviceInfo(deviceId);
            // Operation type, user, task ID and agent flag are stored on the device properties so
            // later steps read them from one object. Properties rejects null values, so a missing
            // entry throws here and is reported through the catch block.
            deviceProp.put("operationType", operationType);
            deviceProp.put("userName", userName);
            deviceProp.put("taskId", taskId);
            deviceProp.put("isAgentInstall", isAgentInstall);
            resourceName = deviceProp.getProperty("DEVICENAME");
            machineName = deviceProp.getProperty("MACHINE_NAME");

            logger.log(Level.INFO, "Executing the Inventory Task for resource : " + resourceName);
            // In demo mode no network call is made. The device is reported as scanned and handed
            // to PatchTaskExecutor with operationType overwritten as the String "1" and a
            // one-element devices list.
            if (ApiFactoryProvider.getDemoUtilAPI().isDemoMode()) {
                messageutil.sendToMessageBoard(taskId, "Message", I18N.getMsg("dc.patch.inventorytask.Inventory_scan_completed_for_system", new Object[]{resourceName}));
                ArrayList deviceList = new ArrayList();
                deviceList.add(deviceId);
                deviceProp.put("operationType", String.valueOf(1));
                deviceProp.put("devices", deviceList);
                deviceProp.put("taskId", taskId);
                PatchTaskExecutor scheduler = new PatchTaskExecutor(deviceProp);
                scheduler.scanDevice(deviceProp);
                return;
            }
            boolean machineUp = true;
            // Tries DEVICENAME first, then MACHINE_NAME. If DEVICENAME is silent but MACHINE_NAME
            // answers, machineUp stays true and resourceName becomes the machine name. If both are
            // silent, or MACHINE_NAME is null, machineUp is false.
            if (!Ping.ping(resourceName)) {
                if (machineName != null) {
                    if (Ping.ping(machineName)) {
                        resourceName = machineName;
                        machineUp = true;
                    } else {
                        machineUp = false;
                    }
                } else {
                    machineUp = false;
                }
            }

            if (machineUp == true) {
                // processRequest reads the host from DEVICENAME, so this write makes it contact
                // whichever name answered the ping.
                deviceProp.setProperty("DEVICENAME", resourceName);
                DataObject checkDO = new EPMScanUtil().getMSSoftwareCheckDO();
                DataObject tempDataObject = getResourceDO(deviceId);
                // The check DataObject is merged with the device's ADResource and ADComputer rows
                // so one XML document carries both.
                checkDO.merge(tempDataObject);
                // processRequest returns the parsed reply, or the merged request unchanged if
                // DEVICENAME is null. It throws on network failures, which sends control to the
                // catch block.
                checkDO = processRequest(checkDO, deviceProp);
                if (checkDO != null) {
                    // Two RESOURCE_SCAN_INFO events are written on success: one with the response
                    // message key, and one with a completion message already resolved through
                    // I18NUtil.
                    i18n = "desktopcentral.server.inventory.task.resource_scan_info.response_msg";
                    Object remarksArgs = resourceName;
                    eventutil.addEvent(EventConstant.RESOURCE_SCAN_INFO, userName, null, i18n, remarksArgs, false, customerId);
                    i18n = I18NUtil.getString("desktopcentral.server.inventory.task.resource_scan_info.process_completed", new Object[]{resourceName}, null, null);
                    remarksArgs = resourceName;
                    eventutil.addEvent(EventConstant.RESOURCE_SCAN_INFO, userName, null, i18n, remarksArgs, false, customerId);
                }
            } else {
                logger.log(Level.INFO, "Inventory Scan Process is failed. Remote Machine " + machineName + " is down");
                messageutil.sendToMessageBoard(taskId, "Message",I18N.getMsg("dc.patch.inventorytask.Inventory_scan_failed_due_to", new Object[]{resourceName}));
                i18n = "desktopcentral.server.inventory.task.resource_scan_failure_machine_down";
                Object i18NArgs = machineName;
                eventutil.addEventToResource(taskId, deviceId, EventConstant.RESOURCE_SCAN_FAILURE, i18n, i18NArgs, customerId);
            }
        } catch (Exception e) {
            // Event and message posting is wrapped in its own try, so a failure while reporting
            // still lets the stack trace print and the listener be called.
            try {
                    i18n = "desktopcentral.server.inventory.task.resource_scan_failure_runtime_error";
                    // The resource name and the exception message are joined into one argument
                    // string with @@@ between them.
                    Object i18NArgs = resourceName+"@@@"+e.getMessage();
                    eventutil.addEventToResource(taskId, deviceId, EventConstant.RESOURCE_SCAN_FAILURE, i18n, i18NArgs, customerId);
                    messageutil.sendToMessageBoard(taskId, "Message",I18N.getMsg("dc.patch.inventorytask.Inventory_scanning_for_system", new Object[]{resourceName,e.getMessage()}));
            } catch(Exception ee) {
                ee.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            if (listener != null) {
                listener.taskCompleted();
            }
        }
    }

    /**
     * POSTs the check DataObject as XML to port 8021, path /patchscan, on the device and parses
     * the response into a new DataObject. The connect timeout is 50 s and the read timeout is 60
     * s.
     */
    private DataObject processRequest(DataObject checkDO, Properties deviceProp) throws Exception {
        InputStream in = null;
        ByteArrayOutputStream bytestream = null;
        String remoteHost = null;
        try {
            remoteHost = deviceProp.getProperty("DEVICENAME");
            String userName = (String) deviceProp.get("userName");
            if (remoteHost != null) {
                String path1 = "http://" + remoteHost + ":8021/patchscan";
                URL url = new URL(path1);
                // Proxy.NO_PROXY sends the connection straight to the device, ignoring any JVM
                // proxy settings.
                HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-type", "multipart/form-data; boundary=---------------------------7d226f700d0");
                connection.setDoOutput(true);
                connection.setConnectTimeout(50000);
                connection.setReadTimeout(60000);
                bytestream = new ByteArrayOutputStream();
                // The whole request is serialized into memory first, then copied to the
                // connection's output stream.
                Do2XmlConverter.transform(checkDO, bytestream, "Inventory", true);
                bytestream.writeTo(connection.getOutputStream());
                String i18n = "desktopcentral.server.inventory.task.resource_scan_info.request_success";
                Object remarksArgs = remoteHost;
                // A request-success event is written once the body is sent and before any response
                // is read. This overload is called without a customer ID.
                eventutil.addEvent(EventConstant.RESOURCE_SCAN_INFO, userName, null, i18n, remarksArgs, false);
                in = connection.getInputStream();
                if (in == null) {
                    throw new Exception("Could not establish a connection with remote resource " + remoteHost);
                }
                int loopCounter = 0;
                // Polls up to five times, 100 ms apart (about 0.5 s at most), for bytes to arrive.
                // Parsing starts afterwards whether or not any are available.
                while ((in.available() < 1) && (loopCounter < 5)) {
                    loopCounter++;
                    Thread.sleep(100);
                }
                InputSource is = new InputSource(in);
                checkDO = Xml2DoConverter.transform(is);
            }
        } catch (UnknownHostException hostex) {
            logger.log(Level.SEVERE, " Exception occured which scanning the device " + remoteHost, hostex);
            throw new Exception("Remote m/c " + hostex.getMessage() + " not reachable.");
        } catch (IOException e) {
            logger.log(Level.SEVERE, " Exception occured which scanning the device " + remoteHost, e);
            throw new Exception("DesktopCentralAgent service is down .");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, " Exception occured which scanning the device " + remoteHost, ex);
            throw new Exception(ex.getMessage());
        } finally {
            // Close errors are swallowed so they cannot replace the returned result or the
            // exception being thrown.
            try {
                if (in != null) {
                    in.close();
                }
                if (bytestream != null) {
                    bytestream.close();
                }
            } catch (Exception e) {
            }
        }
        return checkDO;
    }

    /**
     * Only signals the listener; it does not interrupt a scan that is still running.
     */
    public void stopTask() throws Exception {
        if (listener != null) {
            listener.taskCompleted();
        }
    }

    /**
     * Selects the device's RESOURCE_ID from ADResource and all its ADComputer columns. The inner
     * join yields no rows when the resource has no ADComputer entry.
     */
    private DataObject getResourceDO(Long resourceID) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ADResource"));
        Join adcomputerJoin = new Join("ADResource", "ADComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
        selectQuery.addJoin(adcomputerJoin);
        selectQuery.addSelectColumn(Column.getColumn("ADResource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("ADComputer", "*"));
        selectQuery.setCriteria(new Criteria(Column.getColumn("ADResource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
        DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        return dataObject;
    }
}
