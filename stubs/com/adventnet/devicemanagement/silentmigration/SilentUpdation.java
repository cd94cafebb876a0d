// Stand-in for the platform's silent update tool (com.adventnet.devicemanagement.silentmigration.SilentUpdation).
package com.adventnet.devicemanagement.silentmigration;

import java.io.File;

/**
 * Where the silent update (quick fix) tool records its last run, relative to server.home.
 */
public class SilentUpdation {

    public static final String QUICK_FIX_HISTORY = "conf" + File.separator + "quickfix-history.props";
}
