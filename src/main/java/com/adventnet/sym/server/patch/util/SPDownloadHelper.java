/*
 * Holds only a static logger on the patch management log.
 */
package com.adventnet.sym.server.patch.util;

import java.util.logging.Logger;

public class SPDownloadHelper {
    private static Logger logger = Logger.getLogger("PatchManagementLogger");
}
