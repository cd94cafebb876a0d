package com.adventnet.sym.server.config;

import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.List;
import java.util.Properties;

/*
 * Handles deployment of inventory configurations.
 */
public class InventoryConfigHandler extends ConfigHandler{

	static InventoryConfigHandler inventoryConfigHandler = null;
		
    public static synchronized InventoryConfigHandler getInstance() {
    	if (InventoryConfigHandler.inventoryConfigHandler == null) {
    		InventoryConfigHandler.inventoryConfigHandler = new InventoryConfigHandler();
        }
        return InventoryConfigHandler.inventoryConfigHandler;
    }

    /*
     * Deploys a collection of type inventory.
     */
    @Override
    public Properties deployCollection(final Properties collectionProps) throws SyMException {
		//Fetch the config dataobject for this collection
		final List finalConfigList = ConfigUtil.getConfigurations((Long) collectionProps.get("collectionId"));
					// Configurations are reloaded from the database, replacing any configDOList
					// already in the properties.
					collectionProps.put("configDOList", finalConfigList);


		//deploy through the target based config handler
		final TargetBasedConfigHandler targetConfigHandler = TargetBasedConfigHandler.getInstance();
		// Deployment goes only through TargetBasedConfigHandler, and the caller gets back the same
		// properties object it passed.
		targetConfigHandler.deployCollection(collectionProps);
		return collectionProps;
		
	}
    
    /*
     * method tells if the config is inventory config or not
     * @param Properties props
     * @return true 	If the current config is inventory config.
     * @return false 	If the current config is not inventory config.
     */

    public boolean isInvConfig(final Properties props) {
    		// "configID" takes precedence over "CONFIG_ID". Whichever is used must be an Integer
    		// equal to INV_BLOCK_EXEC.
    		Object configID = props.get("configID");
    		if(configID == null){
    			configID = props.get("CONFIG_ID");
    		}
    		if(configID !=null && (Integer)configID == ConfigConstants.INV_BLOCK_EXEC ){
    			return true;
    		}
		return false;
    }
}
