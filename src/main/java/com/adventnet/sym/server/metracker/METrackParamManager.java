/*
 * Forwards usage-tracking calls by reflection to an implementation class loaded by name at run
 * time, either the fixed COMMON_METRACK_IMPL_CLASS or a class named in the caller's Properties.
 * Every public method checks CustomerInfoUtil.isSAS() first and does nothing, or returns a
 * placeholder, when it is true. Exceptions raised inside each try block, from class loading,
 * method lookup, invocation or file writing, are caught and logged to the METrackLog logger rather
 * than thrown.
 */
package com.adventnet.sym.server.metracker;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class METrackParamManager {
	
	private static String sourceClass = "METrackParamManager";
	private static Logger logger = Logger.getLogger("METrackLog");
	
	public static final String METRACK_CLASSNAME = "meTrackClassName";
    public static final String METRACK_PARAM_NAME = "meTrackParamName";
    public static final String INTEGRATION_NAME = "integrationName";
    public static final String USER_AGENT		= "userAgent";
    
    /**
     * This must name a class with a public no-argument constructor and public methods whose
     * parameter types match the getMethod lookups below exactly; a new instance is created on
     * every call.
     */
    private static final String COMMON_METRACK_IMPL_CLASS = "com.me.devicemanagement.onpremise.server.metrack.METrackerUtil";

	public static void incrementMETrackParams(String aMeTrackParamName){

		Properties aProps = new Properties();
		aProps.put(METRACK_PARAM_NAME, aMeTrackParamName);

		METrackParamManager.incrementMETrackParams(aProps);
	}
	
	public static void incrementMETrackParams(String aMeTrackParamName, int aIncrementBy){
		
		Properties aProps = new Properties();		
		aProps.put(METRACK_PARAM_NAME, aMeTrackParamName);
		// The int is autoboxed to Integer, which the Properties overload casts back; for example
		// ("ChatCount", 3) reaches the common class as incrementMETrackParams("ChatCount", 3).
		aProps.put("incrementBy", aIncrementBy);
		
		METrackParamManager.incrementMETrackParams(aProps);
	}
	
	public static void incrementMETrackParams(Properties aMeTrackProps){	
		if(!CustomerInfoUtil.getInstance().isSAS()){
			try{
				String aMethodName = "incrementMETrackParams";
				String aMETrackClass = null;
	
				// A caller-supplied class name takes precedence; that class must expose
				// incrementMETrackParams(Properties) and receives the whole Properties, including
				// incrementBy.
				if(aMeTrackProps.get(METRACK_CLASSNAME) != null){
					aMETrackClass = (String) aMeTrackProps.get(METRACK_CLASSNAME);
				}
	
				Object aParamName = aMeTrackProps.get(METRACK_PARAM_NAME);
				
				// With no parameter name, no method is called and nothing is logged.
				if(aParamName != null){	
										
					if(aMETrackClass != null && !aMETrackClass.equals("")){
						Object aInstance = Class.forName(aMETrackClass).newInstance();						
						Method methodName = null;
		
						if(aInstance != null){							
							methodName = aInstance.getClass().getMethod(aMethodName, new Class[]{Properties.class});
							methodName.invoke(aInstance, new Object[]{aMeTrackProps});
						}
					} else {
						
						// This defaults to 1 when incrementBy is absent; a non-Integer value
						// throws ClassCastException, which the catch below logs, and the increment
						// is skipped.
						int aIncrementBy = 1;
					
						if(aMeTrackProps.get("incrementBy") != null){
							aIncrementBy = (Integer)aMeTrackProps.get("incrementBy");
						}
							
						Object aInstance = Class.forName(COMMON_METRACK_IMPL_CLASS).newInstance();
						Method aMethod = null;
						
						// The lookup uses int.class, so the Integer passed to invoke is unboxed to
						// match the primitive parameter.
						aMethod = aInstance.getClass().getMethod(aMethodName, new Class[]{String.class, int.class});
						aMethod.invoke(aInstance, new Object[]{aParamName, aIncrementBy});
					}
				}
			}catch(Exception ex){
				logger.log(Level.SEVERE, "incrementMETrackParams - Error while executing method");
				logger.log(Level.SEVERE, null, ex);
			}
		}
	}
	
	public static void addOrUpdateMETrackParams(String aMeTrackParam, String aValue){
		
		try{
						
			if(!CustomerInfoUtil.getInstance().isSAS()){
				Object aInstance = Class.forName(COMMON_METRACK_IMPL_CLASS).newInstance();
				Method aMethod = aInstance.getClass().getMethod("addOrUpdateMETrackParams", new Class[]{String.class, String.class});
				aMethod.invoke(aInstance, new Object[]{aMeTrackParam, aValue});
			}
		}catch(Exception ex){
			logger.log(Level.SEVERE, "addOrUpdateMETrackParams - Error while executing method");
			logger.log(Level.SEVERE, null, ex);
		}
	}
	
	public static Properties getMETrackParams(String aParamName){
				
		try{

			if(!CustomerInfoUtil.getInstance().isSAS()){
				Object aInstance = Class.forName(COMMON_METRACK_IMPL_CLASS).newInstance();
				Method aMethod = aInstance.getClass().getMethod("getMETrackParams", new Class[]{String.class});
				return (Properties) aMethod.invoke(aInstance, new Object[]{aParamName});
			}
		}catch(Exception ex){
			logger.log(Level.SEVERE, "getMETrackParams - Error while executing method");
			logger.log(Level.SEVERE, null, ex);
		}
		
		// This return is reached on SAS or after a logged failure, so in those cases callers get
		// an empty Properties rather than null; a null from the invoked method is still returned
		// as null.
		return new Properties();					
	} 
	
	public static String getMEDCTrackId(){
		
		try{
			
			 if(CustomerInfoUtil.getInstance().isSAS()){
				 // The same "--" placeholder is returned after a failure, so callers cannot tell
				 // SAS from an error by the result.
				 return "--";
			 }else{
				Object aInstance = Class.forName(COMMON_METRACK_IMPL_CLASS).newInstance();
				Method aMethod = aInstance.getClass().getMethod("getMEDCTrackId");
				return (String) aMethod.invoke(aInstance);
			}
			
		}catch(Exception ex){
			logger.log(Level.SEVERE, "getMEDCTrackId - Error while executing method");
			logger.log(Level.SEVERE, null, ex);
		}
		
		return "--";
	}
	
	public static void updateInstallationProperty(String i_propertyName, String i_propertyValue)
	{
		try
		{
			if(!CustomerInfoUtil.getInstance().isSAS()){
				
				// Builds the path to conf/install.conf under the installation directory; only the
				// one given key is placed in the Properties handed to
				// FileAccessUtil.storeProperties.
				String installationFile = SyMUtil.getInstance().getInstallationDir()+File.separator+"conf"+File.separator+"install.conf";
				
				Properties aProperty =new Properties();
				aProperty.setProperty(i_propertyName, i_propertyValue);
				
				FileAccessUtil.storeProperties(aProperty,installationFile,Boolean.TRUE);
				

			}
		}catch(Exception ex){
			logger.log(Level.SEVERE, "updateInstallationProperty - Error while executing method");
			logger.log(Level.SEVERE, null, ex);
		}
	}
}
