/*
 * Handles USB collections by running the base ConfigHandler persistence and deployment, then
 * refreshing the USB exclude devices through USBConfigUtil from the collection props. Failures in
 * the exclude-device step are printed or logged and swallowed, so persistence still returns its
 * props. In the persistModifiedCollection variants, failures in the base persistence become
 * SyMException code 1002.
 */
package com.adventnet.sym.server.config;

import com.adventnet.sym.server.util.DCEventLogUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class USBConfigHandler extends ConfigHandler implements ConfigExtnOperations {

    /**
     * Lazily created instance; the private constructor leaves getInstance as the only way to
     * obtain one.
     */
    private static USBConfigHandler cfgHandler = null;
    private Logger logger = Logger.getLogger(USBConfigHandler.class.getName());
    private DCEventLogUtil dcEventLogutil = null;
    
    private USBConfigHandler()
   {
        dcEventLogutil = new DCEventLogUtil();
   }
    
    public static synchronized USBConfigHandler getInstance()
    {
        if (cfgHandler == null)
        {
            cfgHandler = new USBConfigHandler();
        }
        return cfgHandler;
    }
    
    /**
     * Same as the one-argument override, except that the exclude-device update runs only when
     * doPrePostHandling is true.
     */
    public Properties persistModifiedCollection(Properties collectionProps, boolean doPrePostHandling) throws SyMException{
        try
        {
           collectionProps = super.persistModifiedCollection(collectionProps); 
           if(doPrePostHandling){
                try {
                    USBConfigUtil.getInstance().addOrUpdateUSBExcludeDevices(collectionProps);
                } catch (Exception e) {
                    e.printStackTrace();
                }
           }
            return collectionProps;
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Exception occured while updating the collection in DB: " + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());    
        }
    }
     
    @Override
    public Properties persistModifiedCollection(Properties collectionProps) throws SyMException{
        try
        {
           collectionProps = super.persistModifiedCollection(collectionProps); 
            // The exclude-device update runs after the base persistence, and its errors are only
            // printed.
            try {
                USBConfigUtil.getInstance().addOrUpdateUSBExcludeDevices(collectionProps);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return collectionProps;
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Exception occured while updating the collection in DB: " + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    
    /**
     * A missing isUSBConfig property gives false; a non-Boolean value throws ClassCastException.
     */
    public boolean isUSBConfig(Properties prop){
        boolean returnType = false;
        Boolean isSwConfig = (Boolean)prop.get("isUSBConfig");
        if (isSwConfig != null) {
            returnType = isSwConfig.booleanValue();
        }
        return returnType;
    }
    
    @Override
    public Properties persistCollection(Properties collectionProps) throws SyMException
    {
        collectionProps = super.persistCollection(collectionProps);        
        return collectionProps;
    }
    
    @Override
    public Properties persistAndDeployCollection(Properties collectionProps) throws SyMException{
        // Calls the base persistCollection directly, then updates exclude devices before the base
        // deployCollection, so deployment follows the exclude-device change.
        collectionProps = super.persistCollection(collectionProps);
        try {
            USBConfigUtil.getInstance().addOrUpdateUSBExcludeDevices(collectionProps);
        } catch (Exception e) {
            e.printStackTrace();
        }
        collectionProps = super.deployCollection(collectionProps);
        return collectionProps;
    }
    
    /**
     * Persists through this class's own persistModifiedCollection, which also updates exclude
     * devices, then deploys through deployCollection. generateMetaData is "false" while persisting
     * and "true" for deployment, and it stays "true" in the returned props.
     */
    @Override
    public Properties persistAndDeployModifiedCollection(Properties collectionProps) throws SyMException{
        collectionProps.put("generateMetaData", "false");
        collectionProps = persistModifiedCollection(collectionProps);
        collectionProps.put("generateMetaData", "true");
        collectionProps = deployCollection(collectionProps);
        return collectionProps;
    }

    @Override
    public Properties persistCollectionPostHandling(Properties collectionProps) {
        // Errors are logged and printed; the props are returned as given either way.
        try {
            USBConfigUtil.getInstance().addOrUpdateUSBExcludeDevices(collectionProps);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured while updating the collection in DB: " + collectionProps, ex);
            ex.printStackTrace();
        }
        return collectionProps;
    }

    @Override
    public Properties persistModifiedCollectionPreHandling(Properties collectionProps) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Properties persistModifiedCollectionPostHandling(Properties collectionProps) {
        try {
            USBConfigUtil.getInstance().addOrUpdateUSBExcludeDevices(collectionProps);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured while updating the collection in DB: " + collectionProps, ex);
            ex.printStackTrace();
        }
        return collectionProps;
    }

    @Override
    public void deleteCollectionPostHandling(Long collectionId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
