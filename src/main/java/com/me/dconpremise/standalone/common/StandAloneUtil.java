/*
 * Starts that status poller on a new single-thread executor, so the caller returns at once while
 * polling continues in the background.
 */
package com.me.dconpremise.standalone.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandAloneUtil 
{
	
	public static void startProductRunningCheckerThread(){
    	ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(new MainProductRunningCheckerThread());
	}
}
