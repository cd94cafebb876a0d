package com.adventnet.wms.servercommon;

/**
 * Static fields used to differentiate between primary attempt to register and reregistration
 */
public class RegisterTypes {
	/**
	 * These strings are compared as is, and changing one breaks agreement with anything that
	 * stores or sends it.
	 */
	public static final String NEW 					 = "new";
	public static final String AUTO_REG 			 = "autoreg";
	public static final String REASSOC 				 = "reasso";
	public static final String REVALIDATE 			 = "reval";
	public static final String REBUILDSESSION = "rebuildsess";
	public static final String ATTACH 					  = "attach";
}
