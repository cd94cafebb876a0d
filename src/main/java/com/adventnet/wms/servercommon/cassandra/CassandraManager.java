/*
 * Holds one shared Hector cluster and keyspace in static fields. One of the initialize overloads
 * records the location and names, then connects with local-quorum consistency. Other classes read
 * the keyspace, the datacenter and a row-key prefix from here, so getKeyspace and getCluster
 * return null until an initialize call succeeds. executeQuery runs read-only CQL and flattens the
 * rows into nested Hashtables.
 */
package com.adventnet.wms.servercommon.cassandra;

import com.adventnet.wms.common.CommonUtil;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Logger;

import me.prettyprint.cassandra.model.CqlQuery;
import me.prettyprint.cassandra.model.CqlRows;
import me.prettyprint.cassandra.model.HColumnImpl;
import me.prettyprint.cassandra.model.QueryResultImpl;
import me.prettyprint.cassandra.model.RowImpl;
import me.prettyprint.cassandra.serializers.AbstractSerializer;
import me.prettyprint.cassandra.serializers.StringSerializer;
import me.prettyprint.hector.api.Cluster;
import me.prettyprint.hector.api.Keyspace;
import me.prettyprint.hector.api.factory.HFactory;

public class CassandraManager {

    private static Logger  logger = Logger.getLogger(CassandraManager.class.getName());

    private static String clusterName = "ACS";
    private static String clusterLoc=null;
    private static String keyspaceName = "WMS";
    private static String server = null;
    private static String datacenter = "DC1";
  
    private static Cluster cluster= null;
    private static Keyspace keyspace = null;

    /**
     * Returns false without connecting when no location has been set. It also returns false, after
     * printing the stack trace, if creating the cluster or keyspace throws.
     */
    private static boolean initialize() {
	try {
		
	    // System properties override the current values and are read before the location check, so
	    // the datacenter and server type are updated even when connecting fails.
	    datacenter=System.getProperty("datacenter.name",datacenter);
	    server = System.getProperty("server.type",server);
	  
	    if(clusterLoc==null) {
	    
		logger.severe("Unable to find the Cassandra location to connect...");
		return false;
	    
	    }

	    cluster = HFactory.getOrCreateCluster(clusterName,clusterLoc);
	    keyspace = HFactory.createKeyspace(keyspaceName, cluster,new LocalQuorumConsistencyLevelPolicy());
		
	    return true;    
	
	}catch(Exception e){

		e.printStackTrace();
		return false;

	}

    }

    
    public static boolean initialize(String location) {
	
	clusterLoc = location;
	return initialize();

    }

    public static boolean initialize(String location, String keyspacename) {
	
	clusterLoc = location;	
	keyspaceName = keyspacename;
	
	return initialize();
	
    }

    /**
     * All three fields are assigned before connecting, so a failed call still leaves them changed
     * for any later no-argument reconnect.
     */
    public static boolean initialize(String location, String clustername,String keyspacename) {	

	clusterName = clustername;
	keyspaceName = keyspacename;
        clusterLoc = location;
	return initialize();

    }


    public static Cluster getCluster() {

	return cluster;

    }

    public static Keyspace getKeyspace() {

	return keyspace;

    }

    public static String getDataCenter(){

	return datacenter;

    }

    /**
     * With datacenter "DC1" and server type "rs" this gives "DC1_rs". Without a server type it
     * gives just "DC1".
     */
    public static String getKeyPrefix() {
	
	return datacenter.concat((server!=null ? "_"+server : ""));

    }

    public static Hashtable executeQuery(String query)
    {
	
	return executeQuery(query,null,null,null,null);

    }

    public static Hashtable executeQuery(String query,String valszr)
    {
	return executeQuery(query,null,null,valszr,null);
    }

    /**
     * Each serializer argument names a Hector serializer class by its simple name, and null means
     * strings. A non-empty kpname opens that keyspace for this query instead of the shared one.
     * The result maps each row key to a Hashtable of column name to value text, plus an
     * "executioninfo" entry holding the query result's text.
     */
    public static Hashtable executeQuery(String query,String keyszr,String nameszr, String valszr,String kpname)
    {
	
	Hashtable queryresult = new Hashtable();
	// Only the prefix is checked, so mixed case such as "Select" is refused here.
	if(!query.startsWith("select") && !query.startsWith("SELECT"))
	{
	    
	    queryresult.put("executioninfo","Only select query allowed");
	    return queryresult;
	}
	
	AbstractSerializer ne = getSerializer(nameszr);
	AbstractSerializer ke = getSerializer(keyszr);
	AbstractSerializer ve = getSerializer(valszr);
	Keyspace kp = null;
	if(!CommonUtil.isEmpty(kpname))
	    kp = HFactory.createKeyspace(kpname,cluster,new LocalQuorumConsistencyLevelPolicy());
	else
	    kp= keyspace;

	CqlQuery cquery = new CqlQuery(kp,ke,ne,ve);
	cquery.setQuery(query);
	QueryResultImpl qres = (QueryResultImpl)cquery.execute();
	
	Iterator rowiterator = ((CqlRows)qres.get()).iterator();
	while(rowiterator.hasNext()) {
	    
	    RowImpl row = (RowImpl)rowiterator.next();
	    Iterator columniterator = row.getColumnSlice().getColumns().iterator();
	    Hashtable tuple = new Hashtable();
	    while(columniterator.hasNext()) {
		
		HColumnImpl colmn = (HColumnImpl)columniterator.next();
		// The KEY column is dropped because the row key already keys the outer table.
		if(colmn.getName().equals("KEY"))
		    continue;
		else
		    tuple.put(colmn.getName()+"",colmn.getValue()+"");
		
	    }
	    
	    queryresult.put(row.getKey(),tuple);
	    
	}
	queryresult.put("executioninfo",qres.toString());
	
	return queryresult;

    }

    /**
     * Uses reflection to call the static get() of the named class in Hector's serializers package.
     * An empty name, an unknown class or any reflection failure gives StringSerializer.
     */
    private static AbstractSerializer getSerializer(String szrname) {
	
	try {
	    
	    if(!CommonUtil.isEmpty(szrname)) {
		
		Method m = Class.forName("me.prettyprint.cassandra.serializers."+szrname).getDeclaredMethod("get");
		Object[] ob=null;
		return (AbstractSerializer) m.invoke(null,ob);
		
	    }
		
	}catch(Exception e) {
	    
	    e.printStackTrace();
	    
	}
	
	return StringSerializer.get();
	
    }
    
}
