/*
 * Keeps one process-wide list of BranchDSListener objects and passes an event list to every
 * registered listener. Callers get the single instance through getInstance and register with
 * addBranchDSListener. They then call invokeDSInstalledListeners with one of the two operation
 * codes, which picks the callback that runs.
 */
package com.adventnet.sym.server.distributionserver;

import com.me.devicemanagement.framework.server.admin.SoMEvent;

import java.util.ArrayList;
import java.util.List;

public class BranchDSListenerHandler 
{
	private List<BranchDSListener> branchDSListenerList = new ArrayList<BranchDSListener>();
	
	private static BranchDSListenerHandler branchDSListenerHandler;
	
	public static Integer dsInstall = 101;
	public static Integer dsUnInstall = 102;
		
	/**
	 * Creates the instance lazily; the method is synchronized so that concurrent first calls still
	 * share one object.
	 */
	public static synchronized BranchDSListenerHandler getInstance() 
	{	
		if(branchDSListenerHandler == null)
		{
			branchDSListenerHandler = new BranchDSListenerHandler();
		}
    	 return branchDSListenerHandler;
	}

	private BranchDSListenerHandler() 
	{	
	}
	
	public void addBranchDSListener(BranchDSListener branchDSListener) 
	{
		branchDSListenerList.add(branchDSListener);
	}
	
	public void removeBranchDSListener(BranchDSListener branchDSListener) 
    {
    	branchDSListenerList.remove(branchDSListener);
    } 
	
	/**
	 * Calls listeners in registration order. With operType 101 each listener gets dsInstalled,
	 * with 102 each gets dsUnInstalled, and any other value calls nothing.
	 */
	public void invokeDSInstalledListeners(List<SoMEvent> alSoMEvent,int operType)
    {
         BranchDSListener branchDSListener;
         for (int linstenerInt = 0; linstenerInt < branchDSListenerList.size(); linstenerInt++) {
             branchDSListener = branchDSListenerList.get(linstenerInt);
             if((operType==dsInstall.intValue())){
               branchDSListener.dsInstalled(alSoMEvent);
             }else if(operType==dsUnInstall.intValue()){
            	 branchDSListener.dsUnInstalled(alSoMEvent);
             }
         }
     }

}
