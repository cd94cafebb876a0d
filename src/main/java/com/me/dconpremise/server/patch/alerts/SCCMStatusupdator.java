/*
 * Runs on its own thread to decide whether the IS_SCCM_INSTALLED patch parameter should be set to
 * true, and skips all probing when the parameter already reads true. Otherwise it asks
 * ADAccessProvider about this server's own domain first, then about each AD-managed domain in
 * turn, and stops at the first positive answer.
 */
package com.me.dconpremise.server.patch.alerts;

import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.winaccess.ADAccessProvider;
import com.me.devicemanagement.onpremise.winaccess.WinAccessProvider;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SCCMStatusupdator extends Thread
{

    private static Logger log = Logger.getLogger(SCCMStatusupdator.class.getName());

    @Override
    public void run()
    {
           log.log(Level.INFO,"Executing run method of SCCMStatusupdator");
           updateSCCMManagedStatus();
    }

    public void updateSCCMManagedStatus()
    {
    	try
		{
			List adDomains = SoMUtil.getInstance().getADManagedDomainNames();
			int domainListSize = adDomains.size();
			boolean isSCCMInstalled = false;
			String sccmStatus = PatchUtil.getInstance().getPatchDBParameter("IS_SCCM_INSTALLED");
			if (sccmStatus != null){
				// Boolean.valueOf accepts "true" in any letter case; any other stored text reads
				// as false and lets the probes run.
				isSCCMInstalled = Boolean.valueOf(sccmStatus);
			}
			if(!isSCCMInstalled)
			{
				String currentDomainName = WinAccessProvider.getWinAccessAPI().getCurrentDomainName();
				String currentDomainNetBiosName = WinAccessProvider.getInstance().getCurrentNetBIOSName();
				String hostName = WinAccessProvider.getWinAccessAPI().getServerName();
				// If any of the three local values is null, the local probe is skipped and the
				// domain loop below decides alone.
				if(currentDomainName != null && currentDomainNetBiosName !=  null && hostName != null)
				{
					isSCCMInstalled =  ADAccessProvider.getInstance().isSCCMInstlled(currentDomainNetBiosName,currentDomainName,hostName,false);
				}
				if(!isSCCMInstalled)
				{
					for (int i = 0; i < domainListSize; i++) {
						// Domains are tried in list order and the loop stops at the first true, so
						// later domains are not probed; an empty list leaves the flag false.
						isSCCMInstalled = ADAccessProvider.getInstance().isSCCMInstlled(adDomains.get(i).toString(),null,null,true);
						if(isSCCMInstalled){
							break;
						}
					}
				}
				if(isSCCMInstalled)
				{
					// Only a positive result is stored; false is never written, so a later run
					// probes again.
					PatchSummaryUtil.addOrUpdatePatchDBDetails("IS_SCCM_INSTALLED",String.valueOf(isSCCMInstalled));
				}
			}
			else
	        {
	          log.log(Level.INFO,"SCCM already installed ");
	        }
		}
		catch(Exception ex)
		{
			// Any failure, including a null domain list, is logged and swallowed, and the
			// parameter is left as it was.
			log.log(Level.INFO,"Exception occurred in updateSCCMManagedStatus "+ex);
			ex.printStackTrace();
		}
    }
}
