/*
 * Scheduled task that publishes software packages automatically after a license is marked. For
 * each comma-separated id in PACKAGE_ID it loads the package properties and, for Windows or Mac
 * packages, hands the id, license type, task properties and stored servlet request to
 * SWPublishPkgHandler. The stored ActionMapping is installed through SYMConfigUtil before each
 * publish call.
 */
package com.adventnet.sym.server.swpackage.task;

import com.adventnet.sym.server.swpackage.SWPublishPkgHandler;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 *	This Task for triggering StartPublish on license addition 
 */
public class AutomatePublishTask implements SchedulerExecutionInterface {
	public static final String TASK_NAME = "AutomatePublish";
	Logger logger = Logger.getLogger("SWDeploymentLogger");
	//OS Platform
	public static final int WINDOWS =1;
	public static final int MAC=2;

	@Override
	public void executeTask(final Properties taskProps) {
		try {
			automatePublishPkg(taskProps);
		} catch (final Exception ex) {
			logger.log(Level.WARNING, "Caught exception while executing AutomatePublishTask task.", ex);
		}
	}


	/**
	 * StartPublish for the packageIds given in the properties with their license type
	 * @param prop
	 */
	public synchronized void automatePublishPkg(final Properties prop) {
		SWPackageUtil.getInstance();
		Properties swprops = null;
		try
		{
			// Calls are serialized per instance by synchronized; PACKAGE_ID must be a String and
			// packLic an Integer, as the casts require.
			final String packageId = (String)prop.get("PACKAGE_ID");
			final Integer packLic = (Integer) prop.get("packLic");
			logger.log(Level.INFO,"AutomatePublishTask task Execution for package id : "+packageId +" and license type : "+packLic);
			// An input of "12,15" yields ids 12 and 15; a non-numeric entry throws, ending the
			// loop so later ids are not published.
			final String[] packageIdArray = packageId.split(",");
			for (int pkgId = 0; pkgId < packageIdArray.length; pkgId++) {
				final Long packageIdToupdate = Long.parseLong(packageIdArray[pkgId]);
				
				swprops = SWPackageUtil.getInstance().getSWPacakgeProperty(packageIdToupdate);
				// Packages with no properties, or on a platform other than 1 or 2, are skipped
				// without logging.
				if(swprops != null){
					final Integer osPlatform = (Integer) swprops.get("OS_PLATFORM");
					if(osPlatform == WINDOWS  || osPlatform == MAC)
					{
						final HttpServletRequest request = (HttpServletRequest)prop.get("servletRequest");
						final ActionMapping mapping = (ActionMapping)prop.get("mapping");
						SYMConfigUtil.setActionMapping(mapping);
						// The same properties object, now carrying Automation_by_MarkingLic, is
						// passed to the handler for every id.
						prop.put("Automation_by_MarkingLic", true);
						SWPublishPkgHandler.getInstance().checkAutoSettingsAndPublish(packageIdToupdate, packLic, prop, request);
					}
				}
			}
		}
		catch(final Exception e)
		{
			logger.log(Level.WARNING, "Exception while AutomatePublish package.", e);
		}

	}

}
