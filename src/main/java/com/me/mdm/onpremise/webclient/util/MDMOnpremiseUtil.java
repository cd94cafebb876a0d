/*
 * Declares a utility class whose only member is a static logger.
 */
package com.me.mdm.onpremise.webclient.util;

import java.util.logging.Logger;

public class MDMOnpremiseUtil {
	private static Logger logger = Logger.getLogger(MDMOnpremiseUtil.class.getName());
}
