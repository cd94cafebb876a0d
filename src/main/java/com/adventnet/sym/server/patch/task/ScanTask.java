/*
 * Scheduler task that starts a patch scan on one device and reports its status. executeTask reads
 * the listener, device, task, operation type and optional scan type from the task properties. It
 * marks the device's scan as in progress and clears its old scan error. It then either fakes a
 * successful scan in demo mode or has RemoteResourceUtil run the scan executable for the device.
 * Failures record a scan-failure event and a failed scan status. The finally block always notifies
 * the listener, and stopTask sends the same completion notice.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.DCTaskListener;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ScanTask runs the patch scan for a single device.
 */
public class ScanTask implements SchedulerExecutionInterface {

	private Logger logger = Logger.getLogger("PatchManagementLogger");
	DCEventLogUtil eventutil = null;
	PatchUtil patchutil = null;
	/**
	 * taskId and listener are fields so that the catch blocks and stopTask can reach them after
	 * executeTask has set them.
	 */
	Long taskId = null;
	DCTaskListener listener = null;

	public ScanTask() {
		eventutil = DCEventLogUtil.getInstance();
		patchutil = PatchUtil.getInstance();
	}

	@Override
	public void executeTask(Properties taskProps) {

		logger.log(Level.INFO, "********************** Executing Scan Task**************************");
		String resourceName = null;
		Long deviceId = null;
		Long customerId = null;

		try {
			listener = (DCTaskListener) taskProps.get("listener");
			deviceId = (Long) taskProps.get("deviceId");
			taskId = (Long) taskProps.get("taskId");
			Boolean isPatchScan = (Boolean) taskProps.get("isPatchScan");
			Integer operationType = (Integer) taskProps.get("operationType");
			// The customer ID is looked up from the task so that failure events below are filed
			// under that customer.
			customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
			// Scan type defaults to 0 when the property is absent. A value that is not an Integer
			// throws ClassCastException and takes the generic failure path.
			Integer scanType = 0;
			if(taskProps.get("SCAN_TYPE")!=null) {
				scanType = (Integer)taskProps.get("SCAN_TYPE");
			}
			// Without a deviceId nothing is scanned, but the listener is still notified in
			// finally.
			if (deviceId != null) {
				Properties deviceProp = new Properties();
				deviceProp.put("taskId", taskId);
				
				deviceProp.put("operationType", operationType);
				resourceName = SoMUtil.getInstance().getComputerName(deviceId);
				// setProperty throws NullPointerException if the computer-name lookup returns
				// null, and that lands in the generic catch.
				deviceProp.setProperty("DEVICENAME", resourceName);
				if(isPatchScan != null) {
					deviceProp.setProperty("isPatchScan", isPatchScan.toString());
				}
				logger.log(Level.INFO, "Executing the Scan Task for resource : " + resourceName);
				// Demo mode only updates statuses and the report time, with a one-second pause
				// between the in-progress and completed statuses; nothing runs on the device.
				if ( ApiFactoryProvider.getDemoUtilAPI().isDemoMode()) {
					// Patch scanning for demo mode
					// While demo mode scan, do not perform exec file execution. Just update statuses.
					PatchUtil patchUtil = PatchUtil.getInstance();
					patchUtil.updateClientScanStatus(deviceId, 1, 227, "dc.common.SCANNING_IN_PROGRESS");
					PatchUtil.deletePatchScanError(deviceId);
					Thread.sleep(1000);					
					patchUtil.updateClientScanStatus(deviceId, 2, 228, "dc.patch.util.Scanning_completedsuccessfully");
					String scanTime = Long.toString(System.currentTimeMillis());					
					patchUtil.updatePatchReportParameter("REPORT_GENERATED_ON", scanTime);
					// Returning inside try still runs finally, so the listener is notified, but
					// the closing success log line is skipped.
					return;
				} else {
					PatchUtil patchUtil = PatchUtil.getInstance();
					patchUtil.updateClientScanStatus(deviceId, 1, 227, "dc.common.SCANNING_IN_PROGRESS");
					PatchUtil.deletePatchScanError(deviceId);
					// On this path the method sets no completed status after the executable is
					// launched; the status stays at in progress here.
					RemoteResourceUtil.getInstance().executePatchExe(deviceId,"PATCH_SCAN", taskId,scanType);
					logger.log(Level.INFO, "executed patch scan exe");
				}
			}
		} catch(SyMException ex) {
			logger.log(Level.INFO, "SyMException occured while executing ScanTask !!!" + ex);
			String i18n = "desktopcentral.server.patch.task.resource_scan_failure";
			Object i18NArgs = resourceName;
			// A failure event is added only when the task is a scan task. The status is set to
			// failed either way, with the exception message as its text.
			if(PatchUtil.getInstance().isScanTask(taskId)){
				eventutil.addEventToResource(taskId, deviceId, EventConstant.RESOURCE_SCAN_FAILURE, i18n, i18NArgs, customerId);
			}
			PatchUtil patchUtil = PatchUtil.getInstance();
			patchUtil.updateClientScanStatus(deviceId, 0, 226, ex.getMessage(), null);
		}catch(Exception e) {
			// Event logging has its own try so that an error there cannot stop the failed-status
			// update below.
			try {
				String i18n = "desktopcentral.server.patch.task.resource_scan_failure";
				Object i18NArgs = resourceName;
				eventutil.addEventToResource(taskId, deviceId, EventConstant.RESOURCE_SCAN_FAILURE, i18n, i18NArgs, customerId);
			}
			catch(Exception ee) {
				ee.printStackTrace();
			}
			logger.log(Level.INFO, "Exception occured while executing ScanTask !!!" + e);
			PatchUtil patchUtil = PatchUtil.getInstance();
			// Unlike the SyMException branch, this one always adds the event without the
			// isScanTask check, and it passes NO_I18N with the raw message.
			patchUtil.updateClientScanStatus(deviceId, 0, 226, e.getMessage(), "NO_I18N");
			e.printStackTrace();
		} finally {
			if (listener != null) {
				listener.taskCompleted();
			}
		}
		// Reached after normal completion and after either caught failure, since neither catch
		// rethrows; only the demo-mode return skips it.
		logger.log(Level.INFO, "********************** Executed Scan Task Successfully **************************");
	}

	/**
	 * Signals completion without touching the scan. If executeTask has not yet set the listener,
	 * nothing happens.
	 */
	public void stopTask(){
		if (listener != null) {
			listener.taskCompleted();
		}
	}
}
