/*
 * Turns a collection's stored configurations into profile files. A lazily created shared instance
 * reads the collection DataObject from the given properties, loads the configurations for the
 * collection ID and hands both to OSXDO2PayloadHandler with the profile directory. Failures are
 * logged and swallowed, and the end of the method is logged either way.
 */
package com.adventnet.sym.server.osx.payload;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.osx.payload.transform.OSXDO2PayloadHandler;

import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OSXPayloadHandler  
{
	private static OSXPayloadHandler pHandler = null;
	private Logger logger;
	
	public OSXPayloadHandler(){
		this.logger = Logger.getLogger("OSXConfigLogger");
	}
	
	 /**
	  * The instance is created on the first call, and the public constructor lets other instances
	  * exist as well.
	  */
	 public static OSXPayloadHandler getInstance(){
	        if(pHandler == null){
	        	pHandler = new OSXPayloadHandler();
	        }
	        
	        return pHandler;
	    }
	
	 public void generateMobileConfig(Long collectionID,String profileDir, Properties collectionProps) {
	    
 		try{
 			
 			logger.log(Level.INFO, "generateMobileConfig :Starting to create mobileconfigd for collection ID -- {0} \n",collectionID);
 			
			List configDOList = null;
	 		
	 		// This is null when the "collectionDO" key is absent, and it is passed on unchanged.
	 		DataObject dataObject = (DataObject) collectionProps.get("collectionDO");
	 		configDOList = ConfigUtil.getConfigurations(collectionID);	
	 		
			OSXDO2PayloadHandler handler = new OSXDO2PayloadHandler();
			handler.createPayload(dataObject,configDOList ,profileDir); 	
			
 		}
 		catch(Exception ex)
 		{
 			logger.log(Level.WARNING, "Exception occured on generateMobileConfig methos"+ex.toString());
 			ex.printStackTrace();
 		}
        logger.log(Level.INFO, "End of generateMobileConfig method in OSXPayloadHandler");		 
	}


}
