/*
 * Tracks per-resource completions of an agent install job and polls whether the user has asked to
 * stop it. Both paths report to the AgentDistributor stored under "installContextObj" in the
 * shared install context. getTaskStopped also reads the Long under "userID", so the context must
 * carry both keys. Once stopped, further completions are ignored.
 */
package com.adventnet.sym.server.agent;

import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentTaskListener
 {
     private Properties installContextProps; 
    
     /**
      * Once true it is never reset here, so the stop handling in getTaskStopped runs at most once
      * per listener.
      */
     private boolean taskStopped = false;
     private Logger logger = Logger.getLogger("AgentInstallerLogger");
     private int noOfResources;
     private int counter = 0;
     public AgentTaskListener(Properties installContextProps, int noOfResources)
     {
        this.installContextProps = installContextProps;
        this.noOfResources = noOfResources;
     }
    
     public void taskCompleted(Properties resourceProps)
     {
      if(!taskStopped)
      {
       counter ++;
       AgentDistributor agentDistributor = (AgentDistributor)installContextProps.get("installContextObj");
       // The test is equality, so the all-done handler fires once, on exactly the noOfResources-th
       // completion. For example, with 3 resources it fires on the third call and not on a fourth.
       // With 0 resources it never fires.
       if(noOfResources == counter)
       {
       agentDistributor.setTask_complete(true);
       agentDistributor.handleAllTasksCompletion(resourceProps);
       }
  
       // This runs after the all-done handler, so for the last resource the post-task actions
       // follow handleAllTasksCompletion.
       if(resourceProps != null)
      {
        agentDistributor.performPostTaskCompletionActions(resourceProps);
      }
      
      
      }
     }
    
	public boolean getTaskStopped()
	{
	   Long userID = (Long)installContextProps.get("userID");
       if(!taskStopped)
       {
          String executeWF = null;
          try {
             executeWF = SyMUtil.getUserParameter(userID, "stop_agent_workflow");
          } catch (SyMException e) {
          	logger.log(Level.SEVERE, "Exception in getting Task Stopped value..", e);
          }
          // A failed parameter lookup leaves executeWF null, which is treated as "keep running".
          if( executeWF!= null && executeWF.equals("true"))
          {
        	 logger.log(Level.INFO,"The agent installation process is stopped by the end user / client");
	  	  	 this.setTaskStopped(Boolean.TRUE);  
	  	  	 AgentDistributor agentDistributor = (AgentDistributor)installContextProps.get("installContextObj");
	  	  	 agentDistributor.setTask_complete(true);
             agentDistributor.handleActualTaskCompletion();
          }
       }
       
		
		return taskStopped;
	}

	public void setTaskStopped(boolean taskStopped)
	{
		this.taskStopped = taskStopped;
	}
}
