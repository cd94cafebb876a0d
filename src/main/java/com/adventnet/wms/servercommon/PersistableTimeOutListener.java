/*
 * Keeps an access-ordered set of strings with touch times and expires them in the background,
 * mirroring membership in a properties file so it survives restarts. The touch, remove and add
 * calls only queue an operation; the listener's own thread applies each one to the map under its
 * lock and writes the key to the file as true or false. A Tracker thread wakes every interval,
 * scans entries from least to most recently touched, asks isExpired, marks and removes the expired
 * ones, then passes their strings to handleExpired. At construction, keys stored as true are
 * queued again with fresh times.
 */
package com.adventnet.wms.servercommon;

import com.adventnet.wms.servercommon.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Logger;

public abstract class PersistableTimeOutListener extends Thread {
	
		private static Logger logger=Logger.getLogger(PersistableTimeOutListener.class.getName());

		/**
		 * Operation codes stored under "opr" in each queued entry; run compares them by int value.
		 */
		private static final Integer PUT=new Integer(1);
		private static final Integer PUTANDPERSIST=new Integer(2);
		private static final Integer REMOVE=new Integer(3);

		private static final String folder = ServerUtil.dataHome+"timeoutqueue"+File.separator;

		private LinkedBlockingQueue<HashMap> queue;

		/**
		 * The true third argument makes iteration run from least to most recently put, which the
		 * Tracker's early stop relies on.
		 */
		private LinkedHashMap<TouchObject,TouchObject> lru;

        	private Tracker tracker;

        	private String filepath;

        	protected PersistableTimeOutListener(String thdName, long interval){
				super(thdName+"-queue");
				queue = new LinkedBlockingQueue<HashMap>();
				lru = new LinkedHashMap<TouchObject,TouchObject>(100, 0.75f, true);
				this.start();
                		tracker = new Tracker(thdName+"-tracker",interval);
                		tracker.start();
                		// The file is the lower-cased thread name plus ".tmt" inside the
                		// timeoutqueue folder under ServerUtil.dataHome.
                		filepath=folder+thdName.toLowerCase()+".tmt";
                		File dir = new File(folder);
                		if(!dir.exists()){
                			dir.mkdirs();
                		}
                		loadQueueFromFile();				
		}

		/**
		 * Keys stored as true are queued with PUT, so the file is not written again for them, and
		 * the file is then rewritten with only those keys, dropping every key stored as false.
		 */
		private void loadQueueFromFile(){
			try{
				logger.info("loading queue from file "+filepath);
				if(!FileUtil.isFileExists(filepath)){
					return;
				}
		        Properties props = ServerUtil.getProperties(filepath);
		        Properties validprops = new Properties();
		        if(props==null){
		                return;
		        }
	            	Enumeration en = props.keys();
	            	while(en.hasMoreElements()){
        	        	String chid = (String) en.nextElement();
	                	boolean add = Boolean.parseBoolean(props.getProperty(chid));
        	        	if(add){
        		        	add(chid);
                			validprops.setProperty(chid,""+add);
        		        }
	            	}
			validprops.store(new FileOutputStream(filepath),null);
			}catch(Exception e){
			}
		}

		/**
		 * Rewrites the file keeping only keys marked true; it holds the lru lock, which run and
		 * the Tracker also hold around their file writes, so the rewrites do not interleave.
		 */
		public void crunchFile(){
			synchronized(lru){
			try{
		        Properties props = ServerUtil.getProperties(filepath);
		        Properties validprops = new Properties();
		        if(props==null){
		                return;
		        }
	            	Enumeration en = props.keys();
	            	while(en.hasMoreElements()){
	        	        	String chid = (String) en.nextElement();
		                	boolean add = Boolean.parseBoolean(props.getProperty(chid));
	        	        	if(add){
	                			validprops.setProperty(chid,""+add);
		        	        }
				}
				validprops.store(new FileOutputStream(filepath),null);
			}catch(Exception e){
			}
			}

		}


		/**
		 * Each call reads the whole file, sets one key and writes it all back; keys set to false
		 * stay in the file until crunchFile or the next startup drops them.
		 */
		private void addtoFile(String touchstr,boolean addorremove){
			try{
					Properties props = ServerUtil.getProperties(filepath);
					if(props==null){
						props = new Properties();
					}
					props.setProperty(touchstr,""+addorremove);
					FileOutputStream fos = new FileOutputStream(filepath);
					try{
						props.store(fos,null);
					}finally{
						fos.close();
					}
			}catch(Exception exp){
				exp.printStackTrace();
			}
		}

		/**
		 * Called by the Tracker under the lru lock for entries in oldest-first order; returning
		 * false ends that scan.
		 */
		public abstract boolean isExpired(String touchstr,long touchtime);

		/**
		 * Receives the strings found expired in one scan; it is called after the lru lock is
		 * released.
		 */
		public abstract void handleExpired(ArrayList expired);

		protected static final void init(){
		}

		/**
		 * Queues PUT, which enters the map without writing the file; used only while reloading
		 * keys already stored there.
		 */
		private void add(String touchstr){
			try{
				TouchObject to = new TouchObject(touchstr);
				HashMap entry = new HashMap();
				entry.put("obj",to);
				entry.put("opr",PUT);
				queue.put(entry);
			}catch(Exception e){
					logger.warning("Error queueing in TimeOutListener - add");
			}
		}

		/**
		 * Each call stamps a new time; the file is written only when the string is not already in
		 * the map.
		 */
		public void touch(String touchstr){
			try{
				TouchObject to = new TouchObject(touchstr);
				HashMap entry = new HashMap();
				entry.put("obj",to);
				entry.put("opr",PUTANDPERSIST);			
			queue.put(entry);
			}catch(Exception e){
					logger.warning("Error queueing in TimeOutListener - touch");
			}
		}

		public void remove(String touchstr){
			try{
				TouchObject to = new TouchObject(touchstr);
				HashMap entry = new HashMap();
				entry.put("obj",to);
				entry.put("opr",REMOVE);
				queue.put(entry);
			}catch(Exception e){
					logger.warning("Error queueing in TimeOutListener - remove");
			}
		}

		/**
		 * take blocks until an operation is queued, so operations are applied one at a time in the
		 * order they were queued.
		 */
		public void run(){
			TouchObject val;
			while(true){
				try{
					HashMap entry = queue.take();
					synchronized(lru){
						TouchObject to = (TouchObject)entry.get("obj");
						int opr = ((Integer)entry.get("opr")).intValue();
						if(opr==PUTANDPERSIST.intValue()){
							// put returns the previous value, so null means a new string and only
							// then is it persisted; for a known string the new TouchObject
							// replaces the value, refreshing its time and moving it to the newest
							// end.
							val = lru.put(to,to);
							if(val==null){
								addtoFile(to.getString(),true);
							}
						}else if(opr==PUT.intValue()){
							val = lru.put(to,to);
						}else{
							// Equality is by string, so this removes the entry whatever its time,
							// and the file marks the key false even if it was absent.
							lru.remove(to);
							addtoFile(to.getString(),false);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					// Any exception ends this loop and the thread, after which queued operations
					// are not applied.
					break;
				}
			}
		}

		class Tracker extends Thread{
			private long interval=0;

			public Tracker(String thdName, long interval){
				super(thdName);
				this.interval = interval;
			}

			public void run(){
				long touchtime;
				TouchObject to;
				String touchstr;
				while(true){
					try{
						// Sleeps interval milliseconds before each scan, so a string can stay in
						// the map up to one interval past its expiry.
						this.sleep(interval);
						ArrayList expList = new ArrayList();
						synchronized(lru){
							Iterator it = lru.values().iterator();
							while(it.hasNext()){
								to = (TouchObject)it.next();
								touchtime = to.getTouchedTime();
								touchstr = to.getString();
								try{
									if(isExpired(touchstr,touchtime)){
										expList.add(touchstr);
										addtoFile(touchstr,false);
										// Removing through the iterator keeps the iteration valid
										// while the map shrinks.
										it.remove();
									}else{
										// Entries run oldest first, so the first unexpired one
										// ends the scan and later entries are not checked.
										break;
									}
								}catch(Exception e1){
									e1.printStackTrace();
									// keep checking the remaining entries
								}
							}
						}
						if(expList.size()>0){
							// Runs outside the lru lock, so a slow handler does not hold up the
							// queue thread.
							handleExpired(expList);
						}
					}catch(Exception e){
						e.printStackTrace();
						// keep the tracker running
					}
				}
			}
		}

	/**
	 * Equality and hash use only the string, so one string maps to one entry whatever its touch
	 * time.
	 */
	static class TouchObject{

		String touchstr = null;
		long touchtime = -1;

		public TouchObject(String touchstr){
			this.touchstr = touchstr;
			this.touchtime = System.currentTimeMillis();
		}

		public void updateTime(){
			this.touchtime = System.currentTimeMillis();
		}

		public long getTouchedTime(){
			return touchtime;
		}

		public String getString(){
			return touchstr;
		}

		public boolean equals(Object to){
			if(to instanceof TouchObject){
				return touchstr.equals(((TouchObject)to).getString());
			}
			return false;
		}

		public int hashCode(){
			return touchstr.hashCode();
		}


		public String toString(){
			return "touchstr="+touchstr+"|touchtime="+touchtime;
		}
	}
}
