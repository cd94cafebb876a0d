/*
 * Declares only static state: a false flag, a class-named logger and a null instance reference.
 */
package com.adventnet.sym.server.patch.util;

import java.util.logging.Logger;

public class SSLUtil {
	private static boolean isProviderSet = false;
	private static Logger logger = Logger.getLogger(SSLUtil.class.getName());
	
	private static SSLUtil sslUtil = null;
	
}
