/*
 * Builds evaluator tracking properties. It passes the key-and-module mapping from DCEvaluatorUtil
 * to EvaluatorTrackerUtil, stores the Properties it returns in a field, logs them and returns that
 * field.
 */
package com.adventnet.sym.server.medc;

import com.me.dconpremise.start.metrack.util.DCEvaluatorUtil;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.onpremise.server.metrack.EvaluatorTrackerUtil;
import com.me.devicemanagement.onpremise.server.metrack.MEDMTracker;

import java.util.Properties;
import java.util.logging.Logger;

public class MEDCTrackerEvaluatorImpl implements MEDMTracker {

	private Properties evaluatorTrackerProps = new Properties();
	private Logger logger = Logger.getLogger("METrackLog");
    private String sourceClass = "MEDCTrackerEvaluatorImpl";
    
	@Override
	public Properties getTrackerProperties() {

		SyMLogger.info(logger, sourceClass, "getProperties", "Evaluator Tracking implementation starts...");
		
		// The assignment just below overwrites this reset, so the field always ends up holding the
		// object returned by getModuleTrackerProperties.
		if(!evaluatorTrackerProps.isEmpty()){
			evaluatorTrackerProps = new Properties();
		}
		
		evaluatorTrackerProps=EvaluatorTrackerUtil.getInstance().getModuleTrackerProperties(
				new DCEvaluatorUtil().getMETrackKeyAndModule());
				
		SyMLogger.info(logger, sourceClass, "getProperties", "Details Summary for Evaluator : " + getEvaluatorTrackerProperties());
		
		return getEvaluatorTrackerProperties();
	}
	
	/**
	 * Returns the tracking properties
	 */
	private Properties getEvaluatorTrackerProperties()
	{
		return evaluatorTrackerProps;
	}

	}
