package com.adventnet.sym.webclient.configurations;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigurationUtil {
    private static Logger out = Logger.getLogger("ConfigLogger");
	    
	    /**
	     * this method deletes files and folder in dc-temp/<customerId>/dc-config
	     * and in dc-temp/dc-config which are older than one day.
	     */
	    public void cleanUpConfigTempFiles() throws SyMException{
	    	out.log(Level.INFO,"config temp file cleanup starts");
	    	String tempDir = System.getProperty("server.home")+File.separator+"dc-temp";
	    	Long[] customerIds = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
	    	// Each customer has its own dc-config folder under dc-temp, cleaned before the shared
	    	// one.
	    	for(Long customerId:customerIds){
	    		File tempFileDir = new File(tempDir+File.separator+customerId+File.separator+"dc-config");
	    		if(tempFileDir.exists()){
	    			deleteNDayOldFileOrFolder(tempFileDir,1);
	    		}
	    	}
	    	File tempFileDir = new File(tempDir+File.separator+"dc-config");
	    	if(tempFileDir.exists()){
				deleteNDayOldFileOrFolder(tempFileDir,1);
			}
    		out.log(Level.INFO,"config temp file cleanup ends");
		}

    
	    
	    /**
	     * This method is used to delete old file or folder in dc-tempdir.
	     * A folder is deleted only when nothing is left in it after its old
	     * contents have been deleted.
	     */
	    public static boolean deleteNDayOldFileOrFolder(File source, int noOfDay) {
	            Boolean delete = true;
	            Long currentTime = System.currentTimeMillis();
	            Long lastModified = source.lastModified();
	            // Age is measured from the entry's own last-modified time, so a folder newer than
	            // the cutoff is kept whole even if it holds older files. With noOfDay 1 the cutoff
	            // is 86,400,000 ms; the long literal keeps the product from overflowing int.
	            if (currentTime - lastModified > noOfDay * 24 * 60 * 60 * 1000L) {
	                    if (source.isDirectory()) {
	                            File fileList[] = source.listFiles();
	                            for (File file : fileList) {
	                                deleteNDayOldFileOrFolder(file,noOfDay);
	                            }
	                            // Children that failed or were too new to delete leave the folder
	                            // non-empty, so it stays.
	                            if (source.list().length > 0) {
									delete = false;
								}
	                    }
	            }
	            else {
	            	delete = false;
	            }
	            if(delete){
	            	// Only the result for this entry is returned; failures of nested deletes are
	            	// not reported.
	            	return source.delete();
	            }
	            return false;
	    }
}
