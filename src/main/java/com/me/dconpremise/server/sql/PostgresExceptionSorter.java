/*
 * Logs each SQLException's text and error code, then passes its message to the shared Postgres
 * corruption detector. It always returns false, so this sorter never reports any exception as
 * fatal to the caller.
 */
package com.me.dconpremise.server.sql;

import com.adventnet.db.adapter.BaseExceptionSorter;
import com.me.devicemanagement.onpremise.server.troubleshooter.postgres.PostgresCorruptionDetectionUtil;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PostgresExceptionSorter extends BaseExceptionSorter{

	private static Logger logger =  Logger.getLogger(PostgresExceptionSorter.class.getName());
	
	@Override
	public boolean isExceptionFatal(SQLException e)
	{
		logger.log(Level.INFO,"Entered Postgres Sorter");
		String exceptionMsg = e.getMessage();
		int errorCode = e.getErrorCode();
		logger.info("Exception: "+e);
		logger.info("Error Code: "+errorCode);
		logger.info("Error msg: "+exceptionMsg);
		
		PostgresCorruptionDetectionUtil.getInstance().checkForCorruption(exceptionMsg);
		
		return false;
	}

}
