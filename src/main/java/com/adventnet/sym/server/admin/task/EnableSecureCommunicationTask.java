/*
 * Scheduled task that switches agent server communication to HTTPS for LAN and WAN when either is
 * off, and does nothing at all in MSP setups. On success it deletes the gdprIsExistingCustomer
 * parameter, hides both HTTP_NO_REVERT alert messages and disables its own scheduler so it stops
 * running. On failure it stores the exception text in the HTTPS_ENFORCE_EXISTING SoM parameter and
 * sets its schedule's dailyIntervalType to Weekly, leaving the schedule enabled so it runs again.
 * In both cases it then hides the HTTPS enable alert and refreshes the firewall and DCOM status
 * that drives the port blocked message.
 */
package com.adventnet.sym.server.admin.task;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.SecurityUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EnableSecureCommunicationTask implements SchedulerExecutionInterface{
	private Logger somLogger = Logger.getLogger("SoMLogger");
    @Override
    public void executeTask(Properties taskProps) {
    	somLogger.log(Level.INFO, "EnableSecureCommunicationTask => Enable Secure Communication task started");
    	Boolean isEnableCompleted = false;
    	// The whole task, including the alert and firewall steps further down, runs only when the
    	// setup is not MSP.
    	if(!CustomerInfoUtil.getInstance().isMSP()){
    		try {
    			Map securitySettings = DCApiFactoryProvider.getDCUtilAccessAPI().getSecureSettings(CustomerInfoUtil.getInstance().getCustomerId());
    			Boolean lanSetting = (Boolean) securitySettings.get("ENABLE_HTTPS");
    			Boolean wanSetting = (Boolean) securitySettings.get("ENABLE_HTTPS_WAN");
    			somLogger.log(Level.INFO, "EnableSecureCommunicationTask => Lan Agent Communication : "+lanSetting.toString()+" ,Wan Agent Communication : "+wanSetting);
    			// Passing !lanSetting, which is true inside this branch, asks for secure
    			// communication. A setting that is already enabled is left untouched.
    			if(!lanSetting){
    				somLogger.log(Level.INFO, "EnableSecureCommunicationTask => Secure LAN Communication is disabled, enabling...");
    				SecurityUtil.secureAgentServerCommunication(!lanSetting, CustomerInfoUtil.getInstance().getDefaultCustomer());
    			}
    			if(!wanSetting){
    				somLogger.log(Level.INFO, "EnableSecureCommunicationTask => Secure WAN Communication is disabled, enabling...");
    				// The returned count is of remote offices left unsecured. A positive value
    				// means some WAN agents stay unsecured, and it is only logged.
    				Long secureCount = SecurityUtil.secureRemoteOffice(!wanSetting, false);
    				if(secureCount > 0){
    					somLogger.log(Level.INFO, "EnableSecureCommunicationTask => WAN Agents not secured due to unsecure Remote Offices of count : "+secureCount);
    				}
    			}
    			isEnableCompleted = true;
			} catch (Exception e) {
				somLogger.log(Level.SEVERE, "EnableSecureCommunicationTask => Caught Exception in enabling secure Communication :"+e);
				SoMUtil.updateSoMParameter("HTTPS_ENFORCE_EXISTING", e.toString());
				// schedulerClassID must be present in taskProps as a numeric String, because it
				// identifies this schedule for the interval update.
				Long schedulerClassID = Long.valueOf((String)taskProps.get("schedulerClassID")).longValue();
                ApiFactoryProvider.getSchedulerAPI().addOrUpdateScheduleSpecificInput(schedulerClassID, "dailyIntervalType", "Weekly");
                somLogger.log(Level.SEVERE, "EnableSecureCommunicationTask => Updated Schedule Interval to Daily Type");
			}
	        if(isEnableCompleted){
	        	SyMUtil.deleteSyMParameter("gdprIsExistingCustomer");
		        MessageProvider.getInstance().hideMessage("HTTP_NO_REVERT_ALERT_MESSAGE");
		        MessageProvider.getInstance().hideMessage("HTTP_NO_REVERT_ALERT_MESSAGE_HOME");
				// Disabling the scheduler by task name stops further runs once both settings have
				// been secured.
				ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, "EnableSecureCommunicationTask");
				somLogger.log(Level.INFO, "EnableSecureCommunicationTask => Disabled the scheduler and Deleted the gdprIsExistingCustomer parameter from DB");
			}	
			try {
	        	MessageProvider.getInstance().hideMessage("HTTPS_ENABLE_ALERT_MESSAGE");
				int firewallAndDCOMStatus = 0;
				SYMClientUtil.getFirewallAndDCOMStatus();
				firewallAndDCOMStatus = SoMUtil.getInstance().getFirewallAndDCoMStatus();
				MessageProvider msgPro = MessageProvider.getInstance();
				// HOME_PORT_BLOCKED is unhidden for any firewall and DCOM status other than -1.
				if(firewallAndDCOMStatus != -1 )
					msgPro.unhideMessage("HOME_PORT_BLOCKED");
				} catch (Exception e) {
					somLogger.log(Level.SEVERE, "EnableSecureCommunicationTask => Caught Exception in checking firewall status" + e);
				}
			somLogger.log(Level.INFO, "EnableSecureCommunicationTask => Enable Secure Communication task Ended");	
    	}
    }
	
}
