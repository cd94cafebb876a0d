/*
 * Loads classes from the jar files under the download tool directory through a URLClassLoader and
 * calls a named method on them by reflection, passing and returning Properties. Each call to
 * invokeRemoteClass first looks for a new tool zip. If one is there, it closes the old jar
 * connections, empties the directory, unpacks the zip and deletes it, then builds a new loader.
 * The loader, the instance, the Method and the loaded class and method names live in fields of the
 * one shared instance. The jars are reloaded only when a zip arrives or that state is missing, and
 * the class is looked up again only when the requested names change.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DynamicClassLoaderUtil {
    private Logger logger = Logger.getLogger("PatchManagementLogger");
    URLClassLoader remoteClassLoader =  null;
    Method remoteMethod = null;
    Object remoteClassObj = null;
    URLConnection[] conn;
    Class<?> downloadRedHatUpdatesClass = null;
    private String loadedClass = "";
    private String loadedMethod = "";
    
    private static DynamicClassLoaderUtil dynamicClassLoaderUtil = null;
    
    /**
     * Lazily created singleton, so the loader and method state cached in its fields carry over
     * between callers.
     */
    public static DynamicClassLoaderUtil getInstance() {
        if(dynamicClassLoaderUtil == null){
            dynamicClassLoaderUtil = new DynamicClassLoaderUtil();
        }
        return dynamicClassLoaderUtil;
    }
    
    /**
     * This function will invoke the method by using a dynamic classloader.
     */
    public Properties invokeRemoteClass(String className, String methodName, Properties inputParams) {
        try {
            try {
                // Relative Windows-style path, resolved against the process working directory; a
                // zip placed here triggers the tool update.
                String newDownloadToolDir = "..\\lib\\downloadTool\\new\\ExternalDownloadTool.zip";
                boolean fileExists = ApiFactory.getFileAccessAPI().isFileExists(newDownloadToolDir);
                if (fileExists) {
                    // Closing comes before the delete so the old jars are no longer held open
                    // while the directory is emptied.
                    closeClassloader();
                    logger.log(Level.INFO, "class loader closed");
                    String dir = "..\\lib\\downloadTool\\";
                    ApiFactory.getFileAccessAPI().deleteFilesInDirectory(dir, true);
                    FileAccessUtil.extractAll(newDownloadToolDir,
                            dir);
                    // Deleting the zip afterwards stops the next call from unpacking it again.
                    ApiFactory.getFileAccessAPI().deleteFile(newDownloadToolDir);
                }

                if(fileExists || remoteClassLoader == null || remoteMethod == null || remoteClassObj == null ){
                    loadDownloadToolJars();
                    logger.log(Level.INFO, "new classes loaded");
                }
            }catch(Exception ex) {
                logger.log(Level.WARNING, "Caught exception in PatchDownloadHelper: ", ex);
                ex.printStackTrace();
            }
            
            // After closeClassloader the names are null, so equals is false and the class is
            // looked up again in the new loader.
            if(!className.equals(loadedClass) || !methodName.equals(loadedMethod)){
                loadClassInDynamicClassLoader(className, methodName);
            }
            
            // If loading failed, remoteMethod is null and this throws; the outer catch then makes
            // the method return null.
            Properties resultProps = (Properties) remoteMethod.invoke(remoteClassObj, inputParams);
            return resultProps;
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * This function will load the particular class file by using the DynamicClassLoader
     */
    private void loadClassInDynamicClassLoader(String className, String methodName) {
        // The target method must take exactly one Properties parameter, and getDeclaredMethod
        // finds it only if the class itself declares it.
        Class[] paramProp = new Class[1];
        paramProp[0] = java.util.Properties.class;
        
        try{
            
            downloadRedHatUpdatesClass = remoteClassLoader.loadClass(className);
            // newInstance needs an accessible no-argument constructor.
            remoteClassObj = downloadRedHatUpdatesClass.newInstance();       
            remoteMethod = downloadRedHatUpdatesClass.getDeclaredMethod(methodName, paramProp);
            loadedClass = className;
            loadedMethod = methodName;
        }catch(Exception e){
            // Clearing everything on failure means the next call tries the lookup again, because
            // an empty name never equals a real one.
            downloadRedHatUpdatesClass = null;
            remoteClassObj = null;
            remoteMethod = null;
            loadedClass = "";
            loadedMethod = "";
            e.printStackTrace();
        }
    }
    
    /**
     * This function will load the class files once.It will be loaded only 
     * when new class files are available or its the first invoke of this
     * class. It will be reused for the consecutive invokes
     */
    private void loadDownloadToolJars(){
        try{
            // Collects the jar files in the download tool directory; if there are none, the loader
            // is built with no URLs.
            ArrayList jarNames = ApiFactoryProvider.getFileAccessAPI().getAllFilesList(".." + File.separator
                    + "lib" + File.separator + "downloadTool", null, "jar");
            int jarsCount = jarNames.size();
            URL[] jarUrl = new URL[jarsCount];
            conn = new URLConnection[jarsCount];
            for (int i = 0; i < jarsCount; i++) {
                // Builds a jar: URL of the form jar:file:/path/x.jar!/ that points at the root of
                // each archive.
                jarUrl[i] = new URL("jar", "", -1, new File((String)jarNames.get(i)).toURI().toString() + "!/");
                // The connections are kept in conn so closeClassloader can later close their jar
                // files.
                conn[i] = jarUrl[i].openConnection();
                conn[i].setUseCaches(true);
            }
            // The one-argument constructor makes the system class loader the parent.
            remoteClassLoader = new URLClassLoader(jarUrl);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
     private void closeClassloader() {
       logger.log(Level.INFO, "Closing classloader");
       
       try{
           // The fields are reset before the jars are closed, so even if closing throws, the next
           // invoke reloads.
           remoteMethod = null;
           remoteClassObj = null;
           downloadRedHatUpdatesClass = null;
           loadedClass = null;
           loadedMethod = null;
           remoteClassLoader = null;
           //close all jar file connection
           for (int i=0; i<conn.length; i++) {
               ((JarURLConnection)conn[i]).getJarFile().close();
            }  
       }catch(Exception ex){
           ex.printStackTrace();
       }
     }
    
}
