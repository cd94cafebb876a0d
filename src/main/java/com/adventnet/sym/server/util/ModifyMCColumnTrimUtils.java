/*
 * Makes the framework ModifyMCColumnTrimUtils available here without adding or changing anything.
 */
package com.adventnet.sym.server.util;

public class ModifyMCColumnTrimUtils extends com.me.devicemanagement.framework.server.util.ModifyMCColumnTrimUtils {
  
}
