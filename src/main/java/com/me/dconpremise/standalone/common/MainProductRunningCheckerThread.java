/*
 * Polls the server status in an endless loop, sleeping five minutes between checks, and ends the
 * whole JVM with exit code 0 once the server is reported not running; an interrupt only prints and
 * polling continues.
 */
package com.me.dconpremise.standalone.common;

import com.me.devicemanagement.onpremise.start.util.CheckServerStatus;

public class MainProductRunningCheckerThread implements Runnable
{
	public void run()
    {
    	while(true){
    		if(CheckServerStatus.getInstance().isServerRunning()){
    			try
    			{
    				Thread.sleep(5*60*1000l);//Wait for 5mins before checking product status 
    			}
    			catch (InterruptedException e)
    			{
    				e.printStackTrace();
    			}
    		}
    		else
    			System.exit(0);		
    	}
    }
}
