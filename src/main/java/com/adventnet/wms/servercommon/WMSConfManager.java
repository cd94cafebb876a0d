package com.adventnet.wms.servercommon;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.servercommon.cassandra.WMSConfigCF;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * Used for persistence of configuration
 */
public class WMSConfManager {

	/**
	 * Every configuration type is stored under this one row key, with the type name as the column.
	 */
	private static String key = "Config_KEY";
    // Configuration version table keys
    private static String wcv_keys="wcvkeys";
	private static Logger logger=Logger.getLogger(WMSConfManager.class.getName());

	/**
	 * Get the configuration database based on WMSConfigTypes
	 * @param type config type
	 * @param sertype server type
	 * @return Hashtable configuration values
	 */
	public static Hashtable get(WMSConfigTypes type, String sertype) {
		try {
			return WMSConfigCF.get(key, type.toString(), sertype);
		} catch (WMSException w) {
			// Read failures are swallowed and an empty table is returned, so callers cannot tell a
			// failed read from no configuration.
			logger.severe("unable to perform get operation on Configuration database-location not available");
			return new Hashtable();
		}
	}

	/**
	 * Passing a null server type to the three-argument get.
	 */
	public static Hashtable get(WMSConfigTypes type) {
		return WMSConfManager.get(type,null);
	}

	/**
	 * Set the config values into the configuration database based on WMSConfigTypes
	 * @param type config type
	 * @param data new config values to be put
	 * @param sertype server type
	 */
	public static void put(WMSConfigTypes type, Hashtable data, String sertype) {
		try {
			Hashtable confTable = WMSConfigCF.get(key, type.toString(), sertype);
			// With no stored table, the caller's own table is what gets written, so later changes
			// to it by the caller are not isolated.
			if (confTable == null) {
			    logger.severe("Null data --> initializing database");
			    confTable = data;
                // A fresh table that declares versioned keys starts its version counter at "0".
                if(data.get(WMSConfManager.wcv_keys)!=null &&  confTable.get("wcv")==null)
                    confTable.put("wcv", "0");
				WMSConfigCF.put(key, type.toString(), sertype, confTable);
			} else {
                // Check for configuration version
                if(confTable.get(WMSConfManager.wcv_keys)!=null)
                {
                    // The stored key list names which properties bump the version counter; only
                    // the stored list is consulted, not one in the incoming data.
                    Hashtable validkeyhash = CommonUtil.getHash((String)confTable.get(WMSConfManager.wcv_keys));
                    Enumeration en = data.keys();
                    while(en.hasMoreElements())
                    {
                        // One matching key is enough: the counter rises by exactly one per put,
                        // however many versioned keys change, e.g. "4" becomes "5".
                        if(validkeyhash.containsKey(en.nextElement()))
                        {
                            long wcv = 0;
                            if(confTable.get("wcv")!=null)
				wcv = Long.parseLong((String) confTable.get("wcv"));
                            wcv++;
                            // A caller-supplied "wcv" is dropped so putAll below cannot overwrite
                            // the incremented value.
                            data.remove("wcv");
                            confTable.put("wcv", ""+wcv);
                            break;
                        }
                    }
                }
				// Incoming values override stored ones key by key; stored keys absent from data
				// are kept.
				confTable.putAll(data);
				WMSConfigCF.put(key, type.toString(), sertype, confTable);
			}

		} catch (WMSException w) {
			logger.severe("Unable to perform put operation on Configuration database");
		}
	}
    
	/**
	 * Single-property put; unlike the table form, a missing table starts empty and never gets an
	 * initial "wcv".
	 */
	public static void put(WMSConfigTypes type, String prop, Object val, String sertype) {
		try {
			Hashtable confTable = WMSConfigCF.get(key, type.toString(), sertype);
			if (confTable == null) {
				logger.severe("Null data --> initializing database");
				confTable = new Hashtable();
			} else {
                // Check for configuration version
                if(confTable.get(WMSConfManager.wcv_keys)!=null)
                {
                    Hashtable validkeyhash = CommonUtil.getHash((String)confTable.get(WMSConfManager.wcv_keys));
                    // Setting a versioned property bumps the version even if the value is
                    // unchanged.
                    if(validkeyhash.containsKey(prop))
                    {
                        long wcv = 0;
	                    if(confTable.get("wcv")!=null)
				wcv = Long.parseLong((String) confTable.get("wcv"));
		                wcv++;
		                confTable.put("wcv", ""+wcv);
                    }
                }
            }
            confTable.put(prop,val);
			WMSConfigCF.put(key, type.toString(), sertype, confTable);
		} catch (WMSException w) {
			logger.severe("Unable to perform put operation on Configuration database");
		}
	}

    /**
     * Changes the property name that lists versioned keys for every later put in this JVM.
     */
    public static void setWCVKeys(String wcvkeys){
        wcv_keys=wcvkeys;
    }


	/**
	 * Delete the configuration values from the configuration database based on type of configuration
	 * @param type config type
	 * @param prop property to delete in conf-table
	 * @param sertype server type
	 */		
	public static void delete(WMSConfigTypes type, String prop, String sertype) {
		try {
			Hashtable confTable = WMSConfigCF.get(key, type.toString(), sertype);
			// Deleting from a missing table is a silent no-op, and a delete never changes the
			// version counter.
			if (confTable != null) {
				confTable.remove(prop);
				WMSConfigCF.put(key, type.toString(), sertype, confTable);
			}
		} catch (WMSException w) {
			logger.severe("unable to perform remove operation on configuration database");

		}

	}

}
