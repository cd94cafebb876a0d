/*
 * Supplies the export password by overriding the framework handler's lookup; the configuration
 * argument is ignored and the same constant value is returned on every call.
 */
package com.adventnet.sym.webclient.common;

import com.me.devicemanagement.framework.webclient.export.ExportPasswordHandler;
import com.zoho.mickey.exception.PasswordException;

import java.util.logging.Logger;

public class ExportPasswordDCHandler extends ExportPasswordHandler {

	public static Logger logger = Logger.getLogger("DatabaseMaintenanceLogger");


	public ExportPasswordDCHandler() {

	}


	@Override
		public String getPassword(Object configuration) throws PasswordException {

			return "";
		}

}
