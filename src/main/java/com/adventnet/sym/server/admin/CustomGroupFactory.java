package com.adventnet.sym.server.admin;

import com.me.devicemanagement.framework.server.customgroup.CustomGroupInterface;

/**
 * This is a factory class. This class can be used to get the custom group object.
 */
public class CustomGroupFactory {

	private static CustomGroupInterface cGObj = null;

	/**
	 * Each call builds a new CustomGroupingHandler and overwrites the field; no instance is
	 * reused.
	 */
	public static CustomGroupInterface getCGObject() {
		cGObj = new CustomGroupingHandler();
		return cGObj;
	}
}
