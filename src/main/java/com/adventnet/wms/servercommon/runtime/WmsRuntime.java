/*
 * Base for a named statistic that a Timer runs again and again. Each run lets the subclass collect
 * over the time since the last run and saves whatever exportData returns to a file named after the
 * runtime under the data home. It also detects day and month changes and calls endOfDay and
 * endOfMonth. At startup loadFromStore reads that file back through importData. Subclasses must
 * supply getInfo, and the other hooks do nothing by default except exportData, whose default throw
 * run treats as nothing to save.
 */
package com.adventnet.wms.servercommon.runtime;

import com.adventnet.wms.servercommon.ServerUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimerTask;
import java.util.logging.Logger;

public abstract class WmsRuntime extends TimerTask
{
	private static final Logger LOGGER = Logger.getLogger(WmsRuntime.class.getName());
	
	/**
	 * Starts at construction, so the first periodicCollector call covers the time since the object
	 * was created.
	 */
	private long lastPolledTime = System.currentTimeMillis();
	private String today;
	private String thismonth;
	private String fullday;
	private String name;
	private long dayStartTime = System.currentTimeMillis();
	
	
	/**
	 * The day and month strings are compared in run to detect rollover, and yf produces the full
	 * day string.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("MMM_dd");
	private SimpleDateFormat mf = new SimpleDateFormat("yyyy_MMM");
	private SimpleDateFormat yf = new SimpleDateFormat("dd-MMM-yyyy");
	
	public WmsRuntime(){ resetDay(); }
	public WmsRuntime(String name){ this();this.name = name; }
	
	/**
	 * The name also selects the store file, so it must be set before saving or loading.
	 */
	public void setName(String name) { this.name = name;}
	
	public abstract Hashtable getInfo(Hashtable input);
	protected void periodicCollector(long timeElapsed) {}
	protected void endOfDay(String day) {}
	protected void endOfMonth(String month) {}
	
	protected void importData(long storedtime,Hashtable data)
	{
	}
	
	protected Hashtable exportData()
	{
		throw new UnsupportedOperationException("Default");
	}
	
	private String currentDay()
	{
		return this.df.format(new Date());
	}
	private String currentMonth()
	{
		return this.mf.format(new Date());
	}
	private void resetDay()
	{
		this.today = currentDay();
		this.thismonth = currentMonth();
		this.fullday=yf.format(new Date());
		this.dayStartTime = System.currentTimeMillis();
	}
	private String getFilePath()
	{
		// Creates the runtime directory on first use. dataHome is joined directly to "runtime",
		// with no separator added.
		File dir=new File(ServerUtil.dataHome+"runtime"+File.separator);
		if(!dir.exists())
		{
			dir.mkdirs();
		}
		return ServerUtil.dataHome+"runtime"+File.separator+name+".data";
	}
	public long getTimeElapsedSinceToday()
	{
		return System.currentTimeMillis() - dayStartTime;
	}
	
	public long getTimeElapsedSinceLastPoll()
	{
		return System.currentTimeMillis() - lastPolledTime;
	}
	public String getTodayString() { return today; }
	public String getFullDayString() { return fullday; }
	
	public static Date getYesterday()
	{
		Calendar cal= Calendar.getInstance();
		cal.add(Calendar.DATE,-1);
		return cal.getTime();
	}
	@Override
	public void run()
	{
		try {
			// Elapsed time is measured before finally resets lastPolledTime, so it covers the gap
			// since the previous run even when that run failed.
			this.periodicCollector(System.currentTimeMillis() - this.lastPolledTime);
			Hashtable data=exportData();
			if(data != null)
			{
				saveToStore(data);
			}
		} 
		catch (UnsupportedOperationException usoe)
		{
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			this.lastPolledTime = System.currentTimeMillis();
		}
		
		// Rollover is checked only when the task runs, so endOfDay fires on the first run after
		// midnight with the previous day's key. endOfMonth is nested inside because a month change
		// also changes the MMM_dd day key.
		if(!currentDay().equals(this.today)){
			try
			{
				try {
					this.endOfDay(today);
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
				if(!currentMonth().equals(this.thismonth)){
					try {
						this.endOfMonth(thismonth);
					} 
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			finally
			{
				// resetDay runs even if a hook throws, so the same day end is not reported twice.
				resetDay();
			}
		}
	}
	
	private void saveToStore(Hashtable data)
	{
		FileOutputStream fos=null;
		ObjectOutputStream oos=null;
		try
		{
			File f=new File(getFilePath());
			if(data == null)
			{
				f.delete();
			}			
			else
			{
				// Each save overwrites the file with the whole serialized table.
				fos=new FileOutputStream(f);
				oos=new ObjectOutputStream(fos);
				oos.writeObject(data);
			}
		}			
		catch(Exception e)
		{
			LOGGER.severe("Unable to save data to store "+name+" exp:"+e.getMessage());
		}
		finally
		{
			try{fos.close();}catch(Exception e){}
			try{oos.close();}catch(Exception e){}
		}
	}
	
	void loadFromStore()
	{
		FileInputStream fis=null;
		ObjectInputStream ois=null;
		try
		{
			File f=new File(getFilePath());
			fis=new FileInputStream(f);
			ois=new ObjectInputStream(fis);
			// The file's last-modified time tells importData how old the stored data is.
			importData(f.lastModified(),(Hashtable)ois.readObject());
			LOGGER.info("Runtime data loaded from file "+f.getName());
		}
		catch(FileNotFoundException fnfe)
		{
		}				
		catch(Exception ex)
		{
			ex.printStackTrace();
			LOGGER.severe("Unable to load file from store "+name+" exp:"+ex.getMessage());
		}
		finally
		{
			try{fis.close();}catch(Exception e){}
			try{ois.close();}catch(Exception e){}
		}
	}
}
