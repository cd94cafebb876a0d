package com.adventnet.sym.winutil;

import com.adventnet.sym.winaccess.WinAccessProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

public class AgentUnInstall 
{
	private static Logger log	= Logger.getLogger(AgentUnInstall.class.getName());
    String DUMMY_GUID = "{00000000-0000-0000-0000-000000000000}";
    String script_CSEID = "{42B5FAAE-6536-11D2-AE5A-0000F87571E3}";
    private static AgentUnInstall agentUnInstall=null;
	private AgentUnInstall()
	{
	}
	/**
	 * Lazy creation without synchronization. Concurrent first calls can create separate instances.
	 */
	public static AgentUnInstall getInstance()  
    {		
        if (agentUnInstall == null) 			
           agentUnInstall = new AgentUnInstall();   			
    	return agentUnInstall;		
   	}
	/**
	 * Streams are closed only on success. An exception during read or write leaves both streams
	 * open.
	 */
	private void copy(String src,String dst) throws IOException
	{
		InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        byte[] buf = new byte[1024];
        int len;
        
		while ((len = in.read(buf)) > 0) 
			out.write(buf, 0, len);
        
		in.close();
        out.close();
           
	}
	
	/*
		This method will modify the already created UnInstall GPO by unlinking it from and re linking it to containers.
		If the UnInstall GPO does not exist yet, it is created and linked.
		
		@param Vector linkVector ,  Specify the containers to be linked with gpo
		
		@param Vector unlinkVector ,  Specify the containers to be unlinked from gpo
		
		@param  String domainControllerName   can be the domain controller where the GPO is looked up
					               if null will try to connect to primary domain controller
	*/
	public void modifyUninstallGpo(Vector linkVector,Vector unlinkVector,String domainControllerName) throws SyMException
	{
		WinAccessProvider winAccessProvider= WinAccessProvider.getInstance();
		List gpoList= winAccessProvider.getGPOs("AdvAgentUnInstall");
				
		if (gpoList.size()>0){
			List gpo=(List)gpoList.get(0);
			
			if (domainControllerName == null) {
				// Unlinking runs before linking. A container that appears in both vectors
				// therefore ends up linked.
				if(null!=unlinkVector)
					if(unlinkVector.size()>0)
						winAccessProvider.unlinkGpoFromContainer("LDAP://"+(String)gpo.get(1),unlinkVector,null);	
				if(null!=linkVector)
					if (linkVector.size()>0)
						winAccessProvider.linkGpoToContainer("LDAP://"+ (String)gpo.get(1),linkVector,true,null);
			}
			else{
				if(null!=unlinkVector)
					if(unlinkVector.size()>0)
						winAccessProvider.unlinkGpoFromContainer("LDAP://"+ domainControllerName +"/"+(String)gpo.get(1),unlinkVector,domainControllerName);	
				if(null!=linkVector)
					if (linkVector.size()>0)
						winAccessProvider.linkGpoToContainer("LDAP://"+ domainControllerName +"/"+(String)gpo.get(1),linkVector,true,domainControllerName);
			}
		
		} else{
			// Creation links only linkVector. unlinkVector has no effect when the GPO does not
			// exist yet.
			createUnInstallGpo(linkVector,domainControllerName);
		}
	}
	
	/** 
		This method will create the UnInstall GPO with the AgentUnInstall.bat startup script and link it to containers.
		
		@param  Vector vlVector Vector of ValidationInfo for the containers to be linked.
				null  if needs to link it to all domains.
		@param  String domainControllerWhereToLookGPO   can be the domain controller where you want to create GPO
					               if null will try to connect to primary domain controller
	*/
	public void createUnInstallGpo(Vector vlVector,String domainControllerWhereToLookGPO)
	{
		
		WinAccessProvider winAccessProvider= WinAccessProvider.getInstance();
		String DUMMY_GUID = "{00000000-0000-0000-0000-000000000000}";
		String script_CSEID= "{42B5FAAE-6536-11D2-AE5A-0000F87571E3}";
		List gpo=null;
		List result=new ArrayList();
		try{			
			gpo=winAccessProvider.createGPO("AdvAgentUnInstall",1,domainControllerWhereToLookGPO);
			
		}catch(Exception ex) {
			log.warning("Exception while calling createGPO in installGpo"+ex);
		}	
		// If createGPO threw, the exception is only logged, gpo stays null, and this line throws
		// NullPointerException out of the method.
		String gpoDsPath=(String)gpo.get(0);
		String modiGpoDsPath=null;
		if (domainControllerWhereToLookGPO==null)
			modiGpoDsPath=gpoDsPath;
		else{
			modiGpoDsPath= insertServerNameWithGpoLdapPath(gpoDsPath,domainControllerWhereToLookGPO);
		}
		
		String configDir=(String)gpo.get(1);
		// the GPO's GUID, taken from between the braces of its config path
		int fir=configDir.indexOf('{');
		int sec=configDir.indexOf('}');
		String sub=configDir.substring(fir+1,sec);		
		// The script file is staged in a work folder named after the GUID, then deleted once it
		// has been copied into the GPO's Machine\scripts folder.
		String tempPath=new File("..\\work\\"+sub).getAbsolutePath();
		StringBuffer bf =new StringBuffer();
		bf.append("\r\n");
		bf.append("[Startup]\r\n");
		bf.append("0CmdLine=AgentUnInstall.bat\r\n");
		bf.append("0Parameters=\r\n");

		try{			
			File tempFile = new File(tempPath);	
			tempFile.mkdir();
			BufferedWriter out = new BufferedWriter(new FileWriter(tempPath+"\\scripts.ini"));			
			out.write(bf.toString());
			out.close();
			winAccessProvider.copyFile(tempPath+"\\scripts.ini",configDir+"\\Machine\\scripts\\scripts.ini",false);
			new File(tempPath+"\\scripts.ini").delete();
			tempFile.delete();			
			winAccessProvider.copyFile(new File("..\\share\\agent\\AgentUnInstall.bat").getAbsolutePath(),configDir+"\\Machine\\scripts\\Startup\\AgentUnInstall.bat",false); 
			
			// Runs only if both file copies succeed, because an earlier failure jumps to the
			// catch. A GPO can therefore exist without the script CSE registered; it is then
			// left unlinked.
			winAccessProvider.updateCseIdInGPO(modiGpoDsPath,true,script_CSEID,DUMMY_GUID,true);
		}
		catch(Exception ex) 			
		{			
			log.warning("Exception while copying file"+ex);		
			return;
		}
		
		
		
		try{
		// A null vector means "link to every domain". Each domain becomes a type-1, non-excluded
		// entry taken from the "name" property.
		if (null==vlVector){
			Vector vlVectorTemp=new Vector();		
			List domain=winAccessProvider.getDomains(null, false);
			int domainListSize = domain.size();
			for(int temp = 0; temp < domainListSize; temp++) 
			{		
				ValidationInfo vlInfo = new ValidationInfo();				
				vlInfo.vlType = 1;				
				vlInfo.vlValue = (String)((Properties)  domain.get(temp)).get("name");	
				vlInfo.exclude = false;				
				vlVectorTemp.add(vlInfo);
			}
			winAccessProvider.linkGpoToContainer(modiGpoDsPath, vlVectorTemp,true,null, null,domainControllerWhereToLookGPO);
		
		} else{
			winAccessProvider.linkGpoToContainer(modiGpoDsPath, vlVector,true,null, null,domainControllerWhereToLookGPO);
		}
		
		}
		catch(Exception ex) 
		{			
			log.warning("Exception in uninstallationGpo linking"+ex);
		}
	}
	public boolean removeConfigGpo()
	{
		return removeConfigGpo(null);
	}
	/**
	 * Deletes the AdvConfig and AdvAgent GPOs in Server
	 * 
	 * @param domainControllerWhereToLookGPO can be the domain controller where the GPOs are looked up
	 *               if null will try to connect to primary domain controller
	 * @return boolean  True if AdvAgent GPOs were found else false 
	 *
	 */	
	public boolean removeConfigGpo(String domainControllerWhereToLookGPO)
	{
		WinAccessProvider winAccessProvider= WinAccessProvider.getInstance();
		int gpoSecListSize=0;		
		try{
			List gpoList= winAccessProvider.getGPOs("AdvConfig");
			int gpoListSize=gpoList.size();

			// Entries with fewer than two elements have no path and are skipped. A failed delete
			// is logged, and the loop moves on to the remaining GPOs.
			for (int temp = 0; temp < gpoListSize; temp++) 
			{		
				List tempList=(List)gpoList.get(temp);
				if (tempList.size()>1){
					try{
						if (null==domainControllerWhereToLookGPO){						
							winAccessProvider.deleteGPO("LDAP://" + (String)tempList.get(1));
						}else{
							winAccessProvider.deleteGPO("LDAP://" + domainControllerWhereToLookGPO + "/"+ (String)tempList.get(1));
						}
					}catch(Exception ex){
						log.warning("GPO "+ tempList.get(1)+" CleanUP Failed " + ex);
					}
				}
			}

			List gpoSecList= winAccessProvider.getGPOs("AdvAgent");
			gpoSecListSize=gpoSecList.size();
			for (int temp = 0; temp < gpoSecListSize; temp++) 
			{				
				List tempList=(List)gpoSecList.get(temp);
				if (tempList.size()>1){
					try{
						if (null==domainControllerWhereToLookGPO){						
							winAccessProvider.deleteGPO("LDAP://" + (String)tempList.get(1));							
						}else{
							winAccessProvider.deleteGPO("LDAP://" + domainControllerWhereToLookGPO + "/"+ (String)tempList.get(1));							
						}
					}catch(Exception ex){
						log.warning("GPO  "+ tempList.get(1)+"  CleanUP Failed " + ex);
					}		
				}
			}
		} catch (Exception e) {
			// Errors while listing GPOs end both loops early. The return value then reflects only
			// whether the AdvAgent list had already been read.
			log.warning("GPO CleanUP Failed " + e);
		}
		// Returns true when any AdvAgent GPO was listed, even if its deletion failed.
		if (gpoSecListSize>0)
			return true;
		else
			return false;
	}
	private String insertServerNameWithGpoLdapPath(String gpoLdapPath,String serverName){		
		if (serverName==null)
			return gpoLdapPath;
		return "LDAP://"+serverName+gpoLdapPath.substring(6);
	}
	
	
	/**
	 * Removes the config GPOs and links the UnInstall GPO to the current scope
	 * @param arg
	 * @throws SyMException
	 * @throws Exception
	 */
	public static void main(String[] arg) throws SyMException,Exception
	{
	
		
		AgentUnInstall agentUnInstall= AgentUnInstall.getInstance();
		
		// The conf file is read three times, once for each key. ALTERNATE_DC may be absent, giving
		// null, which means the primary domain controller.
		String domainControllerWhereToLookGPO =FileAccessUtil.readProperties("..\\conf\\server_params.conf").getProperty("ALTERNATE_DC");
		String currentScope =FileAccessUtil.readProperties("..\\conf\\server_params.conf").getProperty("CURRENT_SCOPE");
		String scopeType =FileAccessUtil.readProperties("..\\conf\\server_params.conf").getProperty("CURRENT_SCOPE_TYPE");
		WinAccessProvider winAccessProvider= WinAccessProvider.getInstanceWOInit(domainControllerWhereToLookGPO);
		WinAccessProvider.nativeLogger.setUseParentHandlers(false);
		
		// The uninstall GPO is only set up when an AdvAgent GPO existed, that is, when an agent
		// was deployed by GPO.
		if(agentUnInstall.removeConfigGpo(domainControllerWhereToLookGPO))
		{
			System.out.println("Current Scope "+ currentScope);			
			Vector vlVector = new Vector();	
			if(null==currentScope){				
				List domain=winAccessProvider.getDomains(null, false);
				int domainListSize = domain.size();
				for(int temp = 0; temp < domainListSize; temp++) 
				{		
					ValidationInfo vlInfo = new ValidationInfo();				
					vlInfo.vlType = 1;							
					vlInfo.vlValue = (String)((Properties)  domain.get(temp)).get("name");	
					vlInfo.exclude = false;				
					vlVector.add(vlInfo);
				}
			}else{
				ValidationInfo vlInfo = new ValidationInfo();
				// Integer.valueOf throws NumberFormatException if CURRENT_SCOPE is set but
				// CURRENT_SCOPE_TYPE is missing or not numeric.
				vlInfo.vlType =  Integer.valueOf(scopeType);
				vlInfo.vlValue=currentScope;
				vlInfo.exclude=false;
				vlVector.add(vlInfo);			
			}
			agentUnInstall.modifyUninstallGpo(vlVector,null,domainControllerWhereToLookGPO);
		}
		
	}
}
