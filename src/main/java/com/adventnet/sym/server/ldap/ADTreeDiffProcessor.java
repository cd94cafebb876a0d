/*
 * Fills in the three processing hooks of ADTreeLDAPProcessor for diff data. The pre-processing and
 * post-processing hooks only log. processData passes the response JSON held in ldapResponseData to
 * the inherited populateResourceData.
 */
package com.adventnet.sym.server.ldap;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ADTreeDiffProcessor extends ADTreeLDAPProcessor
{
	private static Logger logger = Logger.getLogger("DSServiceProcessorLog");
	
	@Override
	protected void preProcessHandling() 
	{
		logger.log(Level.INFO, "Diff Data preProcessingHandling() called, no Pre-processing to be performed");
	}

	@Override
	protected void processData() 
	{
		logger.log(Level.INFO, "Diff Data processData() called");
		super.populateResourceData(this.ldapResponseData.responseJSON);
	}

	@Override
	protected void postProcessHandling() 
	{
		logger.log(Level.INFO, "Diff Data postProcssorHandling() called, no Post-processing to be performed");
	}


}
