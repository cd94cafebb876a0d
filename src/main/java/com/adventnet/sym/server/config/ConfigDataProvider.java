/*
 * Holds one lazily created ConfigDataProvider; getInstance is synchronized so that concurrent
 * first calls never build two instances.
 */
package com.adventnet.sym.server.config;

public class ConfigDataProvider {

	private static ConfigDataProvider cfgDataProvider = null;

	private ConfigDataProvider() {

	}

	public static synchronized ConfigDataProvider getInstance() {
		if (cfgDataProvider == null) {
			cfgDataProvider = new ConfigDataProvider();
		}
		return cfgDataProvider;
	}

}
