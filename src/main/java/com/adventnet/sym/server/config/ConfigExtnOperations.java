package com.adventnet.sym.server.config;

import java.util.Properties;

/**
 * Hooks run around config persistence; the pre and post handlers take the collection properties
 * and return them, possibly changed, for the next step.
 */
public interface ConfigExtnOperations {

	/**
	 * Post provision after a config is created.
	 * 
	 * @param collectionProp
	 *            collection properties
	 * @return collection properties
	 */
	public Properties persistCollectionPostHandling(Properties collectionProp);

	/**
	 * Pre provision to modify a config.
	 * 
	 * @param collectionProp
	 *            collection properties
	 * @return collection properties
	 */
	public Properties persistModifiedCollectionPreHandling(
			Properties collectionProp);

	/**
	 * Post provision to modify a config.
	 * 
	 * @param collectionProp
	 *            collection properties
	 * @return collection properties
	 */
	public Properties persistModifiedCollectionPostHandling(
			Properties collectionProp);

	/**
	 * Post provision after a config is deleted.
	 * 
	 * @param collectionId
	 *            collection id
	 */
	public void deleteCollectionPostHandling(Long collectionId);
}
