/*
 * Reads and writes S2S domain and account records in the S2S_AccountsInfo column family through
 * WMSUniqueKeyCF, always passing the RSERVER type so that row keys go through the server-specific
 * key path. Two fixed row keys split the data: one row holds domains and the other holds accounts,
 * and each record is one column named by cname.
 */
package com.adventnet.wms.servercommon.cassandra;

import com.adventnet.wms.servercommon.WMSServerTypes;

import java.util.ArrayList;
import java.util.Hashtable;

public class WMSS2SUtil {

    protected static String CFNAME = "S2S_AccountsInfo";
    protected static String sertype = WMSServerTypes.RSERVER.toString();
    protected static String S2SDOMAINS_ROWKEY = "S2SDomains";
    protected static String S2SACCOUNTS_ROWKEY = "S2SAccounts";

    private static ArrayList get(String key, String start_cname, int limit) throws Exception {
        return WMSUniqueKeyCF.get(CFNAME, key, sertype, start_cname, limit);
    }

    /**
     * Argument order differs between the two WMSUniqueKeyCF reads: the single-column form takes
     * the type before the key, while the slice form takes the key first.
     */
    private static Hashtable get(String key, String cname) throws Exception {
        return (Hashtable) WMSUniqueKeyCF.get(CFNAME, sertype, key, cname);
    }

    private static void put(String key, String cname, Hashtable data) throws Exception {
        WMSUniqueKeyCF.put(CFNAME, sertype, key, cname, data);
    }

    private static void deleteColumn(String key, ArrayList dellist) throws Exception {
        WMSUniqueKeyCF.deleteColumn(CFNAME, key, sertype, dellist);
    }

    /**
     * The slice starts at start_cname and includes it, or starts at the row's first column when
     * start_cname is null. Paging with the last returned _sys.cname therefore repeats that entry.
     */
    public static ArrayList getS2SDomains(String start_cname, int limit) throws Exception {
        return get(S2SDOMAINS_ROWKEY, start_cname, limit);
    }

    public static Hashtable getS2SDomain(String cname) throws Exception {
        return get(S2SDOMAINS_ROWKEY, cname);
    }

    public static ArrayList getS2SAccounts(String start_cname, int limit) throws Exception {
        return get(S2SACCOUNTS_ROWKEY, start_cname, limit);
    }

    public static void putS2SDomains(String cname, Hashtable data) throws Exception {
        put(S2SDOMAINS_ROWKEY, cname, data);
    }

    public static void putS2SAccounts(String cname, Hashtable data) throws Exception {
        put(S2SACCOUNTS_ROWKEY, cname, data);
    }

    public static void deleteS2SDomains(ArrayList colnames) throws Exception {
        deleteColumn(S2SDOMAINS_ROWKEY, colnames);
    }
}
