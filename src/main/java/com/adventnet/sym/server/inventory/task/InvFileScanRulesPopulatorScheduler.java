/*
 * Scheduled job that populates the default file scan rules, writes the client data JSON file, and
 * then fills the file extension rules, in that order.
 */
package com.adventnet.sym.server.inventory.task;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.inventory.InvFileScanRulesUtil;
import com.adventnet.sym.server.inventory.InvFileScanUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;

public class InvFileScanRulesPopulatorScheduler implements SchedulerExecutionInterface {
	
	private Logger logger = Logger.getLogger("InvFileScanLog");
	private String sourceClass =InvFileScanRulesPopulatorScheduler.class.getSimpleName();
	
	@Override
	public void executeTask(Properties props) {
		try {
			// Each step runs only if the ones before it succeeded; the first failure jumps to a
			// catch that logs a fixed message, without the exception itself, and skips the
			// remaining steps.
			InvFileScanUtil.populateDefaultFileScanRules();
			logger.log(Level.INFO,"Successfully populated the default file scan rules");
			InvFileScanUtil.getInstance().generateFileScanRulesClientDataJSONFile();
			logger.log(Level.INFO,"Successfully generated the file scan client data json file");
			InvFileScanRulesUtil.invFileExtentionRulepopulator();
			
		} catch (IOException | JSONException e) {
			logger.log(Level.SEVERE,"Exception occured while populating default file scan rules");
		} catch (SyMException e) {
			logger.log(Level.SEVERE,"Exception occured while generating client data file scan json");
		} catch (DataAccessException e) {
			logger.log(Level.SEVERE,"Exception occured while populating InvFileRulesExtn table in invFileExtentionRulepopulator");
		}	
	}

}
