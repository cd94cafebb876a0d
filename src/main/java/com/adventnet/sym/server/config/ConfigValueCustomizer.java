package com.adventnet.sym.server.config;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Applies colon correction to the values of the collection DataObjects.
 */

public class ConfigValueCustomizer implements ConfigCustomizerIfc {

	String className = ConfigValueCustomizer.class.getName();
	Logger logger = Logger.getLogger(className);

	/**
	 * This method will return a list of Collections after applying colon
	 * correction to each DataObject.
	 * 
	 * @param configDOList
	 *            list of collections
	 * @return List - a corrected collection list
	 * @throws SyMException
	 */
	public List customizeCollectionData(List configDOList) throws SyMException {
		// A DataObject that fails colon correction is still added to the result unchanged, so the
		// output has the same size as the input.
		List returnList = new ArrayList();
		logger.log(Level.INFO,"Going to add :: to the strings containing atleast one colon...");
		try {

			DataObject dataObject = null;
			for (Iterator doIter = configDOList.iterator(); doIter.hasNext();) {

				 dataObject = (DataObject) doIter.next();

				try {
					 dataObject = ConfigUtil.checkColonInDO(dataObject);
				} catch (DataAccessException dx) {
					logger.log(
							Level.WARNING,
							"Caught exception while processing DataObject =>"
									+ dataObject, dx);
				}

				returnList.add(dataObject);
			}

		} catch (Exception ex) {
			logger.log(Level.WARNING,"Caught exception while making colon correction in the DataObject.....",ex);
			// Other failures, such as a null list, are wrapped in SyMException with code 1002.
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}

		return returnList;
	}

}
