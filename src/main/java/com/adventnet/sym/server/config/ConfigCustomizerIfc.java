package com.adventnet.sym.server.config;

import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.List;

/**
 * This interface customizes the DataObject to be collected.
 */
public interface ConfigCustomizerIfc {

	/**
	 * This method will return a list of customized Collections.
	 * 
	 * @param configDOList
	 *            list of collections
	 * @return List - a customized collection list
	 * @throws SyMException
	 */

	public List customizeCollectionData(List configDOList) throws SyMException;
}
