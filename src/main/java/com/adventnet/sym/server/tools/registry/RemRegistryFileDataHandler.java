/*
 * Builds file-system paths for registry export data, which sits under a per-customer
 * "tools-data/<customer>/registry-data" folder. One variant returns only the part of the path
 * relative to the client data root, so that callers can append it to a server address. Another
 * variant prefixes the client data parent directory and creates the folder if it is missing. A
 * third removes the "<resourceID>_<sessionId>" subfolder of a single export session. Each method
 * logs a failure and returns whatever part of the path it had built, without throwing.
 */
package com.adventnet.sym.server.tools.registry;

import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemRegistryFileDataHandler 
{
    /**
     * Shared instance, created lazily on the first getInstance call and returned on every later
     * call.
     */
    private static RemRegistryFileDataHandler remRegFileDataHandler;
    private static Logger logger = Logger.getLogger("RemRegLogger");
    final Object lockObject = new Object();

    public static RemRegistryFileDataHandler getInstance()
    {
        if (remRegFileDataHandler == null)
        {
            remRegFileDataHandler = new RemRegistryFileDataHandler();
        }
        return remRegFileDataHandler;
    }
    
    /**
     * getRegExportDirectoryNoBase 
     * @param custId customer ID
     * @return export directory
     */
    public String getRegExportDirectoryNoBase (Long custId)
    {
        String registryDataPath = "";
        try 
        {
            String fs = File.separator;
            // For custId 5 on a system that uses "/" this gives "/tools-data/5/registry-data". A
            // null custId is concatenated as the text "null".
            registryDataPath += fs + "tools-data" + fs + custId + fs + "registry-data";

            logger.log(Level.INFO, "Registry Backup/Export folder wihtout base directory - {0}", registryDataPath);
            // The leading separator lets callers append this path directly after "host:port" when
            // they build a download link.
            return registryDataPath;
        } catch (Exception ex) 
        {
            logger.log(Level.WARNING, "RemoteRegistryDataHandler::getRegistryExportDirectory -> Exception occured getting/creating registry folder directory :", ex);
            return registryDataPath;
        } 
    }
    
    
    /**
     * getRegistryExportDirectory 
     * @param custId customer ID
     * @return export directory
     */
    public String getRegistryExportDirectory(Long custId) 
    {
        String baseDir = "";
        try 
        {
            // The absolute path starts at the client data parent directory, and the same relative
            // suffix as getRegExportDirectoryNoBase is appended to it.
            baseDir = DCMetaDataUtil.getInstance().getClientDataParentDir();
            String fs = File.separator;
            baseDir += fs + "tools-data" + fs + custId + fs + "registry-data";

            logger.log(Level.INFO, "Registry Backup/Export folder - {0}", baseDir);
            // The folder is created only when it is absent, so repeated calls reuse the existing
            // directory.
            if (!ApiFactory.getFileAccessAPI().isFileExists(baseDir)) 
            {
                ApiFactory.getFileAccessAPI().createDirectory(baseDir);
            }
            return baseDir;
        } catch (Exception ex) 
        {
            logger.log(Level.WARNING, "RemoteRegistryDataHandler::getRegistryExportDirectory -> Exception occured getting/creating registry folder directory :", ex);
            // After a failure the returned value may be empty, only the parent directory, or the
            // full path, depending on which step threw.
            return baseDir;
        } 
    }
    
    /**
     * Deletes the Remote Registry Export folder of the given resource and session
     */
    public String deleteRegistryExportDirectory(Long resourceID, String sessionId) 
    {
        String baseDir = "";
        try 
        {
            baseDir = DCMetaDataUtil.getInstance().getClientDataParentDir();
            String fs = File.separator;
            // The customer is looked up from the resource. With resource 42 and session "abc" the
            // folder ends in "registry-data/42_abc", which is the same folder name
            // RemRegistryMailManager builds for the export zip.
            baseDir += fs + "tools-data" + fs + CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceID) + fs + "registry-data" + fs + resourceID + "_" + sessionId;

            logger.log(Level.INFO, "Registry Export folders to be deleted - {0}", baseDir);
            if (ApiFactory.getFileAccessAPI().isFileExists(baseDir)) 
            {
                ApiFactory.getFileAccessAPI().deleteDirectory(baseDir);
            }
            // The path is returned whether or not a directory existed to delete.
            return baseDir;
        } catch (Exception ex) 
        {
            logger.log(Level.WARNING, "RemoteRegistryDataHandler::deleteRegistryExportDirectory -> Exception occured deleting registry export directory :", ex);
            return baseDir;
        } 
    }
}
