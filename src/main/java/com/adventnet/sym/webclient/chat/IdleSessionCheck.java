/*
 * Runs a background thread that, while the pool has sessions, asks GatewaySessionManager to check
 * idle sessions and then sleeps five minutes, and otherwise waits on lockObject until notifyThread
 * wakes it. bStopThread is true while the loop should run: startThread sets it, and stopThread or
 * any exception in the loop clears it, which ends the thread.
 */
package com.adventnet.sym.webclient.chat;

import java.util.logging.Level;
import java.util.logging.Logger;

public class IdleSessionCheck implements Runnable{
    private static Logger logger = Logger.getLogger("ChatGatewayLogger");
    private boolean bStopThread = false;
    Thread th;
    /**
     * Shared by the waiting loop and notifyThread so a wait and its notify use the same monitor.
     */
    public final Object lockObject = new Object();
    
    public boolean threadState()
    {
        return bStopThread;
    }
    
    /**
     * Called by the manager after it adds a new session, so a thread waiting on an empty pool
     * resumes checking.
     */
    public void notifyThread()
    {
        synchronized (lockObject)
        {
            lockObject.notifyAll();
        }
    }
    
    private void checkSessionPoolAvailability()
    {
        try
        {
            while (bStopThread)
            {
                logger.log(Level.INFO, "[checkSessionPoolAvailability] : IdleSessionCheck inside while");
                if (! GatewaySessionManager.getInstance().isEmptySession())
                {
                    logger.log(Level.INFO, "[checkSessionPoolAvailability] : IdleSessionCheck inside if loop");
                    GatewaySessionManager.getInstance().checkSessionAvailability();
                    // A notify during this sleep has no effect, so the next check comes after the
                    // full 300000 ms.
                    Thread.sleep(5 * ( 60 *1000)); // Sleep for 5 mins
                    logger.log(Level.INFO, "[checkSessionPoolAvailability] : IdleSessionCheck end if loop");
                }
                else
                {
                    logger.log(Level.INFO, "[checkSessionPoolAvailability] : IdleSessionCheck Session going to infinite wait ..");
                    synchronized (lockObject)
                    {
                        // wait releases lockObject while waiting and takes it back on wakeup.
                        lockObject.wait();
                    }
                }
            }
        }
        catch (InterruptedException intrEx)
        {
            logger.log(Level.WARNING, "[checkSessionPoolAvailability] : InterruptedException "+intrEx);
            bStopThread = false;
            intrEx.printStackTrace();
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "[checkSessionPoolAvailability] : "+ex);
            bStopThread = false;
            ex.printStackTrace();
        }
        
    }
    
    public void startThread()
    {
        // Starts a thread only while the flag is clear, so a second call while running does
        // nothing.
        if(! bStopThread)
        {
            logger.log(Level.INFO, "[startThread] : IdleSessionCheck Start Thread");
            bStopThread = true;
            th = new Thread(this, "Idle Thread");
            th.start();
        }
    }
    
    public void stopThread() 
    { 
        bStopThread = false; 
        th.stop();
        th = null;
    }
    
    @Override
    public void run()
    {
        logger.log(Level.INFO, "[run] : IdleSessionCheck Run");
        checkSessionPoolAvailability();
    }

}
