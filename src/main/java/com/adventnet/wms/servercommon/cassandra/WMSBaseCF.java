/*
 * Shared base for column-family helpers. It provides static serializers, a three-year lifetime in
 * seconds, and row-key builders that prefix a key with the datacenter and a server code.
 */
package com.adventnet.wms.servercommon.cassandra;

import me.prettyprint.cassandra.serializers.StringSerializer;
import me.prettyprint.cassandra.serializers.UUIDSerializer;
import me.prettyprint.hector.api.Keyspace;

public class WMSBaseCF{
	
    /**
     * Copied once when the class initializes, so CassandraManager must be initialized before this
     * class or a subclass is first used, or the field stays null.
     */
    protected static Keyspace keyspace = CassandraManager.getKeyspace();

    protected static StringSerializer stringSzr=StringSerializer.get();
    protected static UUIDSerializer uuidSzr=UUIDSerializer.get();

    /**
     * 94,608,000 seconds, counting 365-day years.
     */
    protected static final int THREE_YEARS=60*60*24*365*3;  // in seconds

    protected static final String RSERVER="RS";
    protected static final String PSERVER="PS";
    protected static final String AWSSERVER="AW";
    protected static final String XMPPSERVER="XM";
    protected static final String MPSERVER="MP";
    protected static final String ACSERVER="AC";
    protected static final String IRSERVER="IR";
    protected static final String DAVSERVER="DV";

    /**
     * Uses the server type taken from system properties. The builders below fix the server code
     * instead: in DC1, getRSRowKey("abc") gives "DC1_RS_abc".
     */
    public static String getRowKey(String key){
    	
    	return CassandraManager.getKeyPrefix()+"_"+key;
    
    }

    public static String getRSRowKey(String key){
    	
    	return CassandraManager.getDataCenter()+"_"+RSERVER+"_"+key;
    
    }

    public static String getPSRowKey(String key){

    	return CassandraManager.getDataCenter()+"_"+PSERVER+"_"+key;
    
    }

    public static String getAWSRowKey(String key){
    	
    	return CassandraManager.getDataCenter()+"_"+AWSSERVER+"_"+key;
    
    }

    public static String getXMPPSRowKey(String key){
    	
    	return CassandraManager.getDataCenter()+"_"+XMPPSERVER+"_"+key;
    
    }

    public static String getACSRowKey(String key){
    	
    	return CassandraManager.getDataCenter()+"_"+ACSERVER+"_"+key;
    
    }

    public static String getMPSRowKey(String key){
    	
    	return CassandraManager.getDataCenter()+"_"+MPSERVER+"_"+key;
    
    }
     
   public static String getIRSRowKey(String key){
    	
    	return CassandraManager.getDataCenter()+"_"+IRSERVER+"_"+key;
    
    }


    public static String getDAVRowKey(String key){
    return CassandraManager.getDataCenter()+"_"+DAVSERVER+"_"+key;
    }

	
}
