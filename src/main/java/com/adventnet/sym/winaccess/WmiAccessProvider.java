package com.adventnet.sym.winaccess;

import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class WmiAccessProvider {
	private static Logger log = Logger.getLogger(WmiAccessProvider.class.getName());
	private static Logger nativeLogger = Logger.getLogger("NativeLogger");
	/**
	 * Single shared instance, created lazily on the first getInstance call and reused afterwards.
	 */
	private static WmiAccessProvider wmiAccessProvider = null;
	private static final String LIBRARY_NAME = "SyMNative";
	
	static {
		// Runs once when the class is initialized, so every native method below can be resolved;
		// if the library cannot be loaded, class initialization fails with an
		// UnsatisfiedLinkError.
		System.loadLibrary("SyMNative");
	}
	
	private WmiAccessProvider() {
		
	}
	
	public static WmiAccessProvider getInstance() {
		if(wmiAccessProvider == null) {
			wmiAccessProvider = new WmiAccessProvider();
		}
		return wmiAccessProvider;
	}
	
	// range shifts the unit upwards, e.g. 1 when the value is already in KB
	public static String getRoundedString(Long temp,int range)
	{
		int localRange = 0;
		long value = temp;
		double dvalue = 0.0;
		// Tries GB, MB, then KB thresholds and stops at the first power of 1024 the value reaches;
		// for example 1536 with range 0 fails 1024^3 and 1024^2, matches 1024^1, and gives 1.5
		// with localRange 1, so the result is "1.5 KB".
		for(localRange = 3 ; localRange >= 1 ; localRange--)
		{
				if(value >= Math.pow(1024, localRange))
				{
				dvalue = value/ Math.pow(1024, localRange);
				// Rounds to one decimal place by scaling by 10, rounding to a long, and dividing
				// by 10.0.
				long lvalue = Math.round(dvalue*10);
				dvalue = lvalue/10.0;
				break;
				}
		} 
		// Adds the caller's unit offset; 2097152 (a KB count) with range 1 matches 1024^2, gives
		// 2.0, and 2+1=3 selects "2.0 GB".
		localRange = localRange + range;     	
		if(localRange == 3)
		{
				return Double.toString(dvalue) + " GB";
		}
		else if (localRange == 2)
		{
				return Double.toString(dvalue) + " MB";
		}
		else if( localRange == 1)
		{
				return Double.toString(dvalue) + " KB"; 
		}
		else if ( localRange == 0)
		{ 
			return Double.toString(dvalue) + " B";  	
		}
		// Reached when the shifted unit passes GB, e.g. a KB count of at least 1024^3 with range 1
		// gives 3+1=4.
		return "NA";
	}    
	
	/**
	 * Returns "NA" for a missing key, a "-" value, or any failure while casting or parsing the
	 * value; those failures are caught and only logged.
	 */
	public static String getRoundedString(Hashtable source, String attrName, int range) {
		try {
			if(!source.containsKey(attrName)) {
				return "NA";
			}
			String attrValue = (String)source.get(attrName);
			if (attrValue.compareToIgnoreCase("-")== 0 ) {
				return "NA";
			}
			Long temp = Long.valueOf(attrValue);
			return WmiAccessProvider.getRoundedString(temp,range);
		} catch(Exception ex) {
			log.info("Error while getting "+attrName+"'s value in row"+ex);
		}
		return "NA";
	}
	
	/**
	 * Implemented in the native library; getComputerDetailsByName reads keys such as ROLE,
	 * OS_NAME, SP_VERSION, IP_ADDR and the DHCP keys from the table this returns.
	 */
	public native Hashtable discoverWorkStation(String machineName, String domainName, String userName, String password) throws SyMException;
	
	public native Hashtable getWindowsDirectory(boolean computerAccount, String computerName, String domainName, String userName, String password) throws SyMException;
	
	public native boolean createRemoteProcess(boolean computerAccount, String computerName, String domainName, String username, String password, String szCommand, String installCommand) throws SyMException;

	public native String getOSName() throws SyMException;
	
	public native Hashtable getTimeZoneInfo(boolean computerAccount, String computerName, String domainName, String username, String password) throws SyMException;
	
	public native boolean isVistaandabove() throws SyMException;
	
	/**
	 * Returns one two-element list per domain controller: the first entry of getThisComputerInfo
	 * for its COMPUTER_NAME, then its ADDomainController row. A null controller list yields an
	 * empty result. SyMException is rethrown and any other failure is wrapped with code 1002.
	 */
	public List getDomainControllerDetails() throws SyMException {
		List dcList = new ArrayList();
		try {
			List computerDCInfo = WinAccessProvider.getInstance().getDCDetails();
			if(computerDCInfo!=null) {
				for(int i = 0; i < computerDCInfo.size(); i++) {
					List temp = new ArrayList();
					Properties singleDCInfo = (Properties)computerDCInfo.get(i);
					String computerName = (String)singleDCInfo.get("COMPUTER_NAME");
					List computerInfo = WinAccessProvider.getInstance().getThisComputerInfo(computerName);
					// An empty computerInfo list makes get(0) throw, which the outer handler wraps
					// as code 1002.
					temp.add(computerInfo.get(0));
					setDomainControllerRow(singleDCInfo, temp);
					dcList.add(temp);
				}
			}
		} catch(SyMException ex) {
			log.warning("Error while calling getDCDetails "+ex);
			throw ex;
		} catch(Exception ex) {
			log.warning("Error while calling getDCDetails "+ex);
			throw new SyMException(1002,ex);
		}
		return dcList;
	}
	
	public List getComputerDetailsByName(String machineName) throws SyMException {
		List computerDetail = new ArrayList();
		// A host that does not answer the ping gets an empty list back, and no native call is
		// made.
		if(Ping.ping(machineName)) {
			log.info(" Ping Result for "+machineName+" :Alive");
			try {
				String userNameWithDomainName = WinAccessProvider.getInstance().getUserName();
				String password = WinAccessProvider.getInstance().getKey();
				String userName = null;
				String domainName = null;
				if(userNameWithDomainName!=null) {
					// Splits at the first backslash, so "DOM\svc" gives domain "DOM" and user
					// "svc"; without a backslash both stay null while the password is still
					// passed.
					int index = userNameWithDomainName.indexOf("\\");
					if(index>-1) {
						userName = userNameWithDomainName.substring(index+1);
						domainName = userNameWithDomainName.substring(0, index);
					}
				}
				Hashtable out =discoverWorkStation(machineName, domainName, userName, password);
				Row computerWMIRow = new Row("ADComputer");
				// The ADComputer row is added only when setComputerWMIRow found at least one
				// field, so when present it always precedes the TCP/IP row in the list.
				if(setComputerWMIRow(computerWMIRow, out)) {
					computerDetail.add(computerWMIRow);
				}
				setComputerTCPIPRow(out, computerDetail);
				return computerDetail;
			} catch(SyMException ex) {
				log.warning("Error while calling getComputerDetailsByName"+ex);
				throw ex;
			} catch (Exception ex) {
				log.warning("Error while calling getComputerDetailsByName"+ex);
				throw new SyMException(1002,ex);
			}
		}
		log.info(" Ping Result for "+machineName+" :Down");
		return computerDetail;
	}
	
	public String getStringFromList(Hashtable source, String attrName) {
		if(source.containsKey(attrName)) {
			if((source.get(attrName)) instanceof ArrayList)
			{
				List strList = (ArrayList)source.get(attrName);
				int listSize = strList.size();
				if(listSize>0) {
					String str = (String)strList.get(0);
					for(int i=1; i<listSize; i++) {
						str = str+", "+strList.get(i);
					}
					return str;
				}
			}
			return "NA";
		}
		else {
			return "NA";
		}
	}
	
	/**
	 * Copies the scalar attributes; missing or "-" values leave their columns null. OPERATION_MODE
	 * then defaults to "--", and IS_GC_EXISTS, KDC_STATUS and TIME_SERVICE_STATUS default to
	 * false. The row is always added to target.
	 */
	private void setDomainControllerRow(Hashtable out, List target) throws SyMException {
		try {
			Row domainController = new Row("ADDomainController");
			boolean result[] = new boolean[7];
			result[0] = setStringAttribute(domainController, out, "OPERATION_MODE");
			result[1] = setBooleanAttribute(domainController, out, "IS_GC_EXISTS");
			result[2] = setBooleanAttribute(domainController, out, "KDC_STATUS");
			result[3] = setBooleanAttribute(domainController, out, "TIME_SERVICE_STATUS");
			result[4] = setBooleanAttribute(domainController, out, "DIR_SERVICE_STATUS");
			result[5] = setBooleanAttribute(domainController, out, "AD_WRITE_STATUS");
			result[6] = setBooleanAttribute(domainController, out, "FRS_STATUS");
			if(domainController.get("OPERATION_MODE") == null) {
				domainController.set("OPERATION_MODE", "--");
			}
			if(domainController.get("IS_GC_EXISTS") == null) {
				Boolean val = new Boolean(false);
				domainController.set("IS_GC_EXISTS",val);
			} 
			if(domainController.get("KDC_STATUS") == null) {
				Boolean val = new Boolean(false);
				domainController.set("KDC_STATUS",val);
			}
			if(domainController.get("TIME_SERVICE_STATUS") == null) {
				Boolean val = new Boolean(false);
				domainController.set("TIME_SERVICE_STATUS",val);
			}
			target.add(domainController);
		} catch(SyMException ex) {
			log.warning("Error while setting domainController info in Row"+ex);
			throw ex;
		} catch(Exception ex) {
			log.warning("Error while setting domainController info in Row"+ex);
			throw new SyMException(1002,ex);
		}
	}
	
	/**
	 * The IP_SUBNET key of the source holds masks and is stored as IP_SUBNET_MASK, while the
	 * IP_SUBNET column gets the computed network address. The row is added only if one of the five
	 * scalar attributes was set; the list-derived columns do not count.
	 */
	private void setComputerTCPIPRow(Hashtable out, List target) throws SyMException {
		try {
			Row computerTCPIPRow = new Row("ADComputerTCPIP");
			boolean result[] = new boolean[5];
			result[0] = setBooleanAttribute(computerTCPIPRow, out, "IS_DHCP_ENABLED");
			result[1] = setStringAttribute(computerTCPIPRow, out, "MAC_ADDR");
			result[2] = setLongAttribute(computerTCPIPRow, out, "DHCP_EXPIRED");
			result[3] = setLongAttribute(computerTCPIPRow, out, "DHCP_LEASE_OBTAINED");
			result[4] = setStringAttribute(computerTCPIPRow, out, "DHCP_SERVER");
			String IP_ADDR = this.getStringFromList(out, "IP_ADDR");
			computerTCPIPRow.set("IP_ADDR", IP_ADDR);
			String IP_SUBNET_MASK = this.getStringFromList(out, "IP_SUBNET");
			computerTCPIPRow.set("IP_SUBNET_MASK", IP_SUBNET_MASK);
			String IP_SUBNET = getFirstNetAddr(IP_ADDR,IP_SUBNET_MASK);
			computerTCPIPRow.set("IP_SUBNET", IP_SUBNET);
			String DEFAULT_GATEWAY = this.getStringFromList(out, "DEFAULT_GATEWAY");
			computerTCPIPRow.set("DEFAULT_GATEWAY", DEFAULT_GATEWAY);
			String DNS_SERVER = this.getStringFromList(out, "DNS_SERVER");
			computerTCPIPRow.set("DNS_SERVER", DNS_SERVER);
			for(int i=0;i<5;i++) {
				if(result[i]){
					target.add(computerTCPIPRow);
					break;
				}	
			}		
		} catch(SyMException ex) {	
			log.warning("Error while setting computer TCPIP info in Row"+ex);
			throw ex;
		} catch(Exception ex) {
			log.warning("Error while setting computer TCPIP info in Row"+ex);
			throw new SyMException(1002,ex);
		}
	}
	
	/**
	 * Returns true if any of ROLE, OS_NAME, OS_VERSION, SP_VERSION, COMPUTER_TYPE, OS_PRODUCT_ID
	 * or OS_CD_KEY was present.
	 */
	private boolean setComputerWMIRow(Row computerWMIRow, Hashtable out) throws SyMException {
		try {
			boolean result[] = new boolean[7];
			boolean overAllResult = false;
			result[0] = setStringAttribute(computerWMIRow, out, "ROLE");
			
			result[1] = setStringAttribute(computerWMIRow,out, "OS_NAME");			
			String os_name = null;
			if(out.containsKey("OS_NAME"))
			    {
			    	// This block overwrites the OS_NAME that setStringAttribute stored, and sets
			    	// result[1] from the key's presence alone, so even a "-" value is stored and
			    	// counted.
			    	String OS_NAME = (String)out.get("OS_NAME");
			    	// "Microsoft Windows XP Professional" drops everything before the first space,
			    	// giving "Windows XP Professional". "Microsoft(R) Windows(R) Server 2003,
			    	// Standard Edition" has no space after "Microsoft", so the next branch applies
			    	// and gives "Windows Server 2003, Standard Edition".
			    	if(OS_NAME.startsWith("Microsoft "))
			    	{
			    		int index = OS_NAME.indexOf(" ");
			    		OS_NAME = OS_NAME.substring( index , OS_NAME.length()).trim();
			    	}
			    	else if(OS_NAME.startsWith("Microsoft(R) Windows(R) Server 2003"))
			    	{
			    		int index = OS_NAME.indexOf(",");
			    		if(index!=-1)
			    		{
			    			OS_NAME = "Windows Server 2003"+OS_NAME.substring( index , OS_NAME.length()).trim();
			    		}
			    		else
			    		{
			    			if(OS_NAME.indexOf("2003 for Small Business Server")!=-1)
			    			{
			    				OS_NAME="Windows Server 2003 for Small Business Server";
			    			}
			    		}
			    	}			    	
			    	os_name = OS_NAME;
			    	computerWMIRow.set("OS_NAME", OS_NAME);
			    	result[1] = true;
			    }
			    else 
			    {
			    	result[1] = false;
			    }
			
			result[2] = setStringAttribute(computerWMIRow, out, "OS_VERSION");
			
			if(out.containsKey("SP_VERSION"))
			{
				String SERVICE_PACK = (String)out.get("SP_VERSION");
				// An empty service pack becomes "Gold", and the value is then prefixed by OS
				// family. For XP only the text before the first comma is kept, so "Service Pack 2,
				// v.2180" becomes "Windows XP Service Pack 2".
				if(SERVICE_PACK.equalsIgnoreCase(""))
			    {
			    	SERVICE_PACK = "Gold";	
			    }
				if(os_name != null && os_name.equalsIgnoreCase("Windows XP Professional"))
				{
					SERVICE_PACK = "Windows XP " + SERVICE_PACK.trim();
					String[] tempArray = SERVICE_PACK.split(",");
					SERVICE_PACK = tempArray[0].trim();
				}
				else if(os_name!=null && os_name.startsWith("Windows 2000"))
				{
					SERVICE_PACK = "Windows 2000 " + SERVICE_PACK.trim();
				}
				else if(os_name!=null && os_name.startsWith("Windows Server 2003"))
				{
					SERVICE_PACK = "Windows Server 2003 " + SERVICE_PACK.trim();
				}
				computerWMIRow.set("SERVICE_PACK", SERVICE_PACK);
				result[3] = true;
			}
			else 
			{
				result[3] = false;
			}
			// Only OS name, version and service pack (indexes 1 to 3) decide whether hardware
			// details are written; ROLE is not checked here.
			for(int i=1; i<4; i++) {
				if(result[i]){
					overAllResult = true;
					continue;
				}	
			}	
			if(overAllResult) {
				// Memory totals use range 1 because they are read as KB counts, while disk size
				// and adapter RAM use range 0 as byte counts; each value that is missing or "-"
				// prints "NA".
				String HW_DETAILS = new String("CPU Speed:"+getValue(out, "Maxclockspeed")+"MHz, "+"RAM:"+this.getRoundedString(out, "TVisMS",1)+", HDD:"+this.getRoundedString(out, "Size",0)+", VRAM:"+this.getRoundedString(out, "AdapterRAM",0)+", Virtual Memory:"+this.getRoundedString(out, "TVMS",1));
				computerWMIRow.set("HW_DETAILS", HW_DETAILS);
			}	
			result[4] = setStringAttribute(computerWMIRow, out, "COMPUTER_TYPE");
			result[5] = setStringAttribute(computerWMIRow, out, "OS_PRODUCT_ID");
			result[6] = setStringAttribute(computerWMIRow, out, "OS_CD_KEY");
			if(overAllResult||result[0]||result[4]||result[5]||result[6]) {
				return true;
			}
		} catch(Exception ex) {
			log.warning("Error while setting OS info in Row"+ex);
			throw new SyMException(1002, ex);
		}
		return false;
	}
	
	/**
	 * Returns whether the key exists with a value other than "-", storing the raw value. A
	 * non-String value makes the cast fail, and that failure is rethrown as SyMException 1002.
	 */
	private boolean setStringAttribute(Row target, Hashtable source, String attributeName) throws SyMException {
		boolean result = source.containsKey(attributeName);
		try {
			if(result) {
				if(!"-".equalsIgnoreCase((String)source.get(attributeName))) {
					target.set(attributeName, source.get(attributeName));
				}
				else {
					result = false;
				}
			}
		} catch(Exception ex) {
			log.info("Error while setting "+attributeName+"'s value in row"+ex);
			throw new SyMException(1002,ex);
		}
		return result;
	}
	
	/**
	 * Boolean.valueOf gives true only for "true" in any case; every other string is stored as
	 * false.
	 */
	private boolean setBooleanAttribute(Row target, Hashtable source, String attributeName) throws SyMException {
		boolean result = source.containsKey(attributeName);
		try {
			if(result) {
				if(!"-".equalsIgnoreCase((String)source.get(attributeName))) {
					target.set(attributeName, Boolean.valueOf((String)source.get(attributeName)));
				}
				else {
					result = false;
				}
			}
		} catch(Exception ex) {
			log.info("Error while setting "+attributeName+"'s value in row"+ex);
			throw new SyMException(1002,ex);
		}
		return result;
	}
	
	/**
	 * A value that is not a decimal long makes Long.valueOf throw, and that is rethrown as
	 * SyMException 1002.
	 */
	private boolean setLongAttribute(Row target, Hashtable source, String attributeName) throws SyMException {
		boolean result = source.containsKey(attributeName);
		try {
			if(result) {
				if(!"-".equalsIgnoreCase((String)source.get(attributeName))) {
					target.set(attributeName, Long.valueOf((String)source.get(attributeName)));
				}
				else {
					result = false;
				}
			}
		} catch(Exception ex) {
			log.info("Error while setting "+attributeName+"'s value in row"+ex);
			throw new SyMException(1002,ex);
		}
		return result;
	}
	
	 /**
	  * Gives "NA" for a missing key or a "-" value; otherwise it gives the stored string.
	  */
	 private String getValue(Hashtable source, String attrName) {
    	if(source.containsKey(attrName)) {
    		if("-".equalsIgnoreCase((String)source.get(attrName))) {
    			return "NA";
    		}
    		return (String)source.get(attrName);
    	}
    	return "NA";
	 }
	
	 public String getNetAddr(String ipAddress, String subnetMask) 
	 {
		 if ((ipAddress != null) && (subnetMask != null)) {
	        if (ipAddress.equals(subnetMask))
	            subnetMask = "255.255.255.0";
	        if (subnetMask.equals("255.255.255.255"))
	            subnetMask = "255.255.255.0";
	        if (subnetMask.equals("0.0.0.0"))
	            subnetMask = "255.255.255.0";
		 }
		 long subnetMaskLong = getAddrLong(subnetMask);
		 long ipAddrLong = getAddrLong(ipAddress);
	     long networkAddrLong = (ipAddrLong & subnetMaskLong);
	     return convertAddr(networkAddrLong);
	 }

	 private String getFirstNetAddr(String ipAddress, String subnetMask)
	 {
		 if ((ipAddress == null) || (subnetMask == null)) {
			 return getNetAddr(ipAddress, subnetMask);
		 }
		 String[] ipList = ipAddress.split(",");
		 String[] maskList = subnetMask.split(",");
		 int index = 0;
		 // Skips entries that are not valid dotted quads but never passes the last entry. The mask
		 // at the same position is used, or the last mask if there are fewer masks than addresses.
		 while ((index < ipList.length - 1) && (getAddrArray(ipList[index].trim()) == null)) {
			 index++;
		 }
		 return getNetAddr(ipList[index].trim(), maskList[Math.min(index, maskList.length - 1)].trim());
	 }
	 
	    
	/**
	 * Converts the Addr represented as a long into a string.
	 * Cannot handle IPv6 required 128 bits.
	 *
	 * @param address   The Addr as a long.
	 *
	 * @return          The Addr as a string, in presentation form.
	 */
	public String convertAddr(long address)
	{
	      int[] octets = new int[4];

	      for (int i = 0; i < 4; i++)
	      {
	            octets[i] = (int) ((address >> (8 * (3 - i))) & 0xFFL);
	      }

	      return new String(octets[0] + "." + octets[1] + "." + 
	                           octets[2] + "." + octets[3]);
	}
	
	/**
	 * Converts the Addr represented as a string into a long.
	 * Cannot handle IPv6 required 128 bits.
	 *
	 * @param addr   The Addr as a string, in presentation form.
	 *
	 * @return       The Addr a long, or 0 if it cannot be parsed.
	 */
	public long getAddrLong(String addr)
	{
	      int[] octets = getAddrArray(addr);
	
	      if (octets == null)
	      {
	            return 0;
	      }

	      long result = 0;

	      for (int i = 0; i < 4; i++)
	      {
	            // Packs the octets big-endian into a long, so an address with a first octet of 128
	            // or more stays positive.
	            result |= ((long)octets[i]) << (8 * (3 - i));
	      }

	      return result;
	}
	
	/**
	 * Converts the Addr represented as a string into an array of 
	 * four integers.
	 *
	 * @param addr   The Addr as a string, in presentation form.
	 *
	 * @return       The Addr as an array of four integers, or null if it is not valid.
	 */
	public int[] getAddrArray(String addr)
	{
	      if (addr == null)
	      {
	            return null;
	      }
	
	      StringTokenizer tokenizer = new StringTokenizer(addr, ".");
	      
	      // The address must have exactly four dot-separated tokens. Surrounding spaces make
	      // Integer.parseInt fail, which is why callers trim entries first.
	      if (tokenizer.countTokens() != 4)
	      {
	            return null;
	      }

	      try
	      {
	            int[] octets = new int[4];

	            for (int i = 0; i < 4; i++)
	            {
	                  octets[i] = Integer.parseInt(tokenizer.nextToken());
	            }
	
	            for (int i = 0; i < 4; i++)
	            {
	                  // A token that parses but falls outside 0 to 255 rejects the whole address.
	                  if ((octets[i] < 0) || (octets[i] > 255))
	                  {
	                        return null;
	                  }
	            }
	
	            return octets;
	      }
	
	      catch (NumberFormatException e)
	      {
	            return null;
	      }
	}
}
