/*
 * Holds the state of one patch-database sync run: per-platform execution statuses, scheduling
 * flags, the owning user and task, a list of platform/flavor pairs to sync, and per-OS last
 * release times. getAllProps flattens the bean into a Properties of strings, and setAllProps
 * builds a fresh bean back from such a Properties, so the state can be passed around as plain
 * text. The sync list travels as one JSON string under "syncList", while the release-time entries
 * are merged in as top-level keys. The fields avUpdateExecutionStatus, msgListner, syncStatus,
 * time and isUpdateRunning are not written by getAllProps, so they are not carried across a round
 * trip.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.sym.server.patch.util.QuickUpdatesUtil;
import com.adventnet.sym.server.swpackage.PackageCRSStatusListenerImp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PatchDBSyncBean {
    /**
     * Both per-platform statuses start at -1, while executionStatus starts at the int default 0,
     * so a bean rebuilt from properties keeps whichever default applies to each field when its
     * value was "null".
     */
    private int windowsexecutionStatus = -1;
    private int executionStatus;
    private Long lastSyncTime;
    private int macexecutionStatus = -1;
    //status of the quick update check like anti-virus data
    public int avUpdateExecutionStatus = -1;
    private boolean isOfflineMetaGenReq = Boolean.FALSE;
    private String userName;
    private boolean isVulnerabilityDBChanged;
    private String isLocalDBUpdate = null;
    private String isTuesdayScheduler = null;
    private Long taskID = null;
    private String isSchModeStr = null;
    /**
     * Raw map from release-time key to String value; both getLastReleaseTimeMap(Properties) and
     * the private setter cast keys and values to String.
     */
    private HashMap lastReleaseTimeMap = new HashMap();
    /**
     * Each element is expected to be a Properties holding integer strings under "platform" and
     * "flavorId"; getSyncListAsString relies on that shape.
     */
    private List syncList = new ArrayList();
    private boolean isScan = Boolean.FALSE;
    private String remarks;
    private PackageCRSStatusListenerImp msgListner;
    private boolean syncStatus = Boolean.TRUE;
    /**
     * Captured once when the bean is constructed, so a bean built by setAllProps gets a new
     * timestamp rather than the one from the source properties.
     */
    private Long time = new Long(System.currentTimeMillis());
    private boolean isUpdateRunning = false;
    private Boolean osVersionSyncStatus = false;

    public int getWindowsexecutionStatus() {
        return windowsexecutionStatus;
    }

    public void setWindowsexecutionStatus(int windowsexecutionStatus) {
        this.windowsexecutionStatus = windowsexecutionStatus;
    }

    public int getExecutionStatus() {
        return executionStatus;
    }

    public void setExecutionStatus(int executionStatus) {
        this.executionStatus = executionStatus;
    }

    public Long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(Long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public int getMacexecutionStatus() {
        return macexecutionStatus;
    }

    public void setMacexecutionStatus(int macexecutionStatus) {
        this.macexecutionStatus = macexecutionStatus;
    }

    public boolean isOfflineMetaGenReq() {
        return isOfflineMetaGenReq;
    }

    public void setOfflineMetaGenReq(boolean offlineMetaGenReq) {
        isOfflineMetaGenReq = offlineMetaGenReq;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isVulnerabilityDBChanged() {
        return isVulnerabilityDBChanged;
    }

    public void setVulnerabilityDBChanged(boolean vulnerabilityDBChanged) {
        isVulnerabilityDBChanged = vulnerabilityDBChanged;
    }

    public String getIsLocalDBUpdate() {
        return isLocalDBUpdate;
    }

    public void setIsLocalDBUpdate(String isLocalDBUpdate) {
        this.isLocalDBUpdate = isLocalDBUpdate;
    }

    public String getIsTuesdayScheduler() {
        return isTuesdayScheduler;
    }

    public void setIsTuesdayScheduler(String isTuesdayScheduler) {
        this.isTuesdayScheduler = isTuesdayScheduler;
    }

    public Long getTaskID() {
        return taskID;
    }

    public void setTaskID(Long taskId) {
        taskID = taskId;
    }

    public String getIsSchModeStr() {
        return isSchModeStr;
    }

    public void setIsSchModeStr(String isSchModeStr) {
        this.isSchModeStr = isSchModeStr;
    }

    public HashMap getLastReleaseTimeMap() {
        return lastReleaseTimeMap;
    }

    /**
     * Copies every map entry into the given props and returns that same object.
     * Properties.setProperty rejects a null value, so every value in the map must be a non-null
     * String.
     */
    public Properties getLastReleaseTimeMap(Properties props) {
        Set keys = lastReleaseTimeMap.keySet();
        for (Object key : keys) {
            String keyStr = (String) key;
            String value = (String) lastReleaseTimeMap.get(keyStr);
            props.setProperty(keyStr, value);
        }
        return props;
    }

    public void setLastReleaseTimeMap(HashMap lastReleaseTimeMap) {
        this.lastReleaseTimeMap = lastReleaseTimeMap;
    }

    /**
     * Picks only the four known OS keys out of props and replaces the map with them, so any other
     * key put into the map through the public setter is dropped on a round trip. Keys absent from
     * props are simply left out.
     */
    private void setLastReleaseTimeMap(Properties props) {
        HashMap lastReleaseTimeMap = new HashMap();
        if(props.containsKey("WINDOWS_LAST_RELEASE_TIME"))
            lastReleaseTimeMap.put("WINDOWS_LAST_RELEASE_TIME",props.getProperty("WINDOWS_LAST_RELEASE_TIME"));
        if(props.containsKey("MAC_LAST_RELEASE_TIME"))
            lastReleaseTimeMap.put("MAC_LAST_RELEASE_TIME",props.getProperty("MAC_LAST_RELEASE_TIME"));
        if(props.containsKey("LINUX_LAST_RELEASE_TIME"))
            lastReleaseTimeMap.put("LINUX_LAST_RELEASE_TIME",props.getProperty("LINUX_LAST_RELEASE_TIME"));
        if(props.containsKey("DEBIAN_LAST_RELEASE_TIME"))
            lastReleaseTimeMap.put("DEBIAN_LAST_RELEASE_TIME",props.getProperty("DEBIAN_LAST_RELEASE_TIME"));
        this.lastReleaseTimeMap = lastReleaseTimeMap;
    }

    public List getSyncList() {
        return syncList;
    }

    /**
     * Serialises the list as a JSON object keyed by list index, e.g. two entries become
     * {"0":{"platform":1,"flavorId":2},"1":{...}}. Platform and flavor values are parsed to ints,
     * so a missing or non-numeric value throws. The exception is logged and the entries built so
     * far are returned.
     */
    private String getSyncListAsString(){
        JSONObject jsonObject = new JSONObject();
        try {
            for(int i=0;i<syncList.size();i++){
                Properties props = (Properties) syncList.get(i);
                int platform = Integer.parseInt(props.getProperty("platform"));
                int flavorId = Integer.parseInt(props.getProperty("flavorId"));
                JSONObject jobj = new JSONObject();
                jobj.put("platform",platform);
                jobj.put("flavorId",flavorId);
                jsonObject.put(String.valueOf(i),jobj);
            }
        } catch (Exception e) {
            Logger.getLogger(PatchDBSyncBean.class.getName()).log(Level.SEVERE, "Exception in getSyncListAsString() "+e);
        }
        return jsonObject.toString();
    }

    public void setSyncList(List syncList) {
        this.syncList = syncList;
    }

    /**
     * Parses the index-keyed JSON produced by getSyncListAsString back into a list of Properties,
     * storing every child value as a string (1 becomes "1"). JSONObject does not guarantee key
     * order, so the list order can differ from the index keys.
     */
    private void setSyncList(String data){
        JSONObject jsonObject = null;
        ArrayList syncList=new ArrayList();
        try {
            jsonObject = new JSONObject(data);
            Iterator keys = jsonObject.keys();
            while(keys.hasNext()) {
                String key = (String)keys.next();
                JSONObject childObj = (JSONObject) jsonObject.get(key);
                Properties properties = new Properties();
                Iterator childKeys = childObj.keys();
                while(childKeys.hasNext()) {
                    String childKey = (String) childKeys.next();
                    properties.setProperty(childKey,childObj.get(childKey).toString());
                }
                syncList.add(properties);
            }
            // The field is replaced only after the whole string parses. On any failure, including
            // the literal "null" that setAllProps passes when the key is absent, the previous list
            // (empty in a new bean) is kept.
            this.syncList=syncList;
        } catch (Exception e) {
            Logger.getLogger(PatchDBSyncBean.class.getName()).log(Level.SEVERE, "Exception in setSyncList() "+e);
        }


    }

    public boolean isScan() {
        return isScan;
    }

    public void setScan(boolean scan) {
        isScan = scan;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public PackageCRSStatusListenerImp getMsgListner() {
        return msgListner;
    }

    public void setMsgListner(PackageCRSStatusListenerImp msgListner) {
        this.msgListner = msgListner;
    }

    public boolean isSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(boolean syncStatus) {
        this.syncStatus = syncStatus;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public boolean isUpdateRunning() {
        return isUpdateRunning;
    }

    public void setUpdateRunning(boolean updateRunning) {
        isUpdateRunning = updateRunning;
    }

    public Boolean getOsVersionSyncStatus() {
        return osVersionSyncStatus;
    }

    public void setOsVersionSyncStatus(Boolean osVersionSyncStatus) {
        this.osVersionSyncStatus = osVersionSyncStatus;
    }

    /**
     * String.valueOf turns every null field into the literal "null", which setAllProps uses as its
     * marker for "leave the default". getSyncListAsString and the release-time merge run last, so
     * a release-time key that clashed with a field name would overwrite it.
     */
    public Properties getAllProps() {
        Properties props = new Properties();
        props.setProperty("windowsexecutionStatus", String.valueOf(getWindowsexecutionStatus()));
        props.setProperty("macexecutionStatus", String.valueOf(getMacexecutionStatus()));
        props.setProperty("isOfflineMetaGenReq", String.valueOf(isOfflineMetaGenReq()));
        props.setProperty("executionStatus", String.valueOf(getExecutionStatus()));
        props.setProperty("lastSyncTime", String.valueOf(getLastSyncTime()));
        props.setProperty("userName", String.valueOf(getUserName()));
        props.setProperty("isVulnerabilityDBChanged", String.valueOf(isVulnerabilityDBChanged()));
        props.setProperty("taskID", String.valueOf(getTaskID()));
        props.setProperty("isScan", String.valueOf(isScan()));
        props.setProperty("isLocalDBUpdate", String.valueOf(getIsLocalDBUpdate()));
        props.setProperty("isTuesdayScheduler", String.valueOf(getIsTuesdayScheduler()));
        props.setProperty("isSchModeStr", String.valueOf(getIsSchModeStr()));
        props.setProperty("remarks", String.valueOf(getRemarks()));
        props.setProperty("osVersionSyncStatus", String.valueOf(getOsVersionSyncStatus()));
        props.setProperty("syncList", getSyncListAsString());
        props = getLastReleaseTimeMap(props);
        return props;
    }

    /**
     * Does not modify this instance; it fills and returns a new bean. Each of the fourteen listed
     * keys must be present, because getProperty returns null for a missing key and the
     * equalsIgnoreCase call would then throw. A value of "null" in any letter case skips that
     * setter, so a user name that really is "null" also comes back as null.
     */
    public PatchDBSyncBean setAllProps(Properties props) {
        PatchDBSyncBean dbSyncProps = new PatchDBSyncBean();
        if(!props.getProperty("windowsexecutionStatus").equalsIgnoreCase("null"))
            dbSyncProps.setWindowsexecutionStatus(Integer.valueOf(props.getProperty("windowsexecutionStatus")));
        if(!props.getProperty("macexecutionStatus").equalsIgnoreCase("null"))
            dbSyncProps.setMacexecutionStatus(Integer.valueOf(props.getProperty("macexecutionStatus")));
        if(!props.getProperty("isOfflineMetaGenReq").equalsIgnoreCase("null"))
            dbSyncProps.setOfflineMetaGenReq(Boolean.valueOf(props.getProperty("isOfflineMetaGenReq")));
        if(!props.getProperty("executionStatus").equalsIgnoreCase("null"))
            dbSyncProps.setExecutionStatus(Integer.valueOf(props.getProperty("executionStatus")));
        // lastSyncTime and taskID are written as "null" when unset, and this check keeps them null
        // instead of passing "null" to Long.valueOf, which would throw NumberFormatException.
        if(!props.getProperty("lastSyncTime").equalsIgnoreCase("null"))
            dbSyncProps.setLastSyncTime(Long.valueOf(props.getProperty("lastSyncTime")));
        if(!props.getProperty("userName").equalsIgnoreCase("null"))
            dbSyncProps.setUserName(String.valueOf(props.getProperty("userName")));
        if(!props.getProperty("isVulnerabilityDBChanged").equalsIgnoreCase("null"))
            dbSyncProps.setVulnerabilityDBChanged(Boolean.valueOf(props.getProperty("isVulnerabilityDBChanged")));
        if(!props.getProperty("taskID").equalsIgnoreCase("null"))
            dbSyncProps.setTaskID(Long.valueOf(props.getProperty("taskID")));
        if(!props.getProperty("isScan").equalsIgnoreCase("null"))
            dbSyncProps.setScan(Boolean.valueOf(props.getProperty("isScan")));
        if(!props.getProperty("isLocalDBUpdate").equalsIgnoreCase("null"))
            dbSyncProps.setIsLocalDBUpdate(String.valueOf(props.getProperty("isLocalDBUpdate")));
        if(!props.getProperty("isTuesdayScheduler").equalsIgnoreCase("null"))
            dbSyncProps.setIsTuesdayScheduler(String.valueOf(props.getProperty("isTuesdayScheduler")));
        if(!props.getProperty("isSchModeStr").equalsIgnoreCase("null"))
            dbSyncProps.setIsSchModeStr(String.valueOf(props.getProperty("isSchModeStr")));
        if(!props.getProperty("remarks").equalsIgnoreCase("null"))
            dbSyncProps.setRemarks(String.valueOf(props.getProperty("remarks")));
        if(!props.getProperty("osVersionSyncStatus").equalsIgnoreCase("null"))
            dbSyncProps.setOsVersionSyncStatus(Boolean.valueOf(props.getProperty("osVersionSyncStatus")));
        // These two private helpers run unconditionally, so a missing release-time key or an
        // unparsable sync list only results in an empty map or list, never an exception.
        dbSyncProps.setLastReleaseTimeMap(props);
        dbSyncProps.setSyncList(String.valueOf(props.getProperty("syncList")));
        return dbSyncProps;
    }

    /**
     * Creates a new QuickUpdatesUtil on every call and stores the int returned by
     * downloadAndCheckCRSData(false), replacing the initial -1.
     */
    public void setAvUpdateExecutionStatus(){
        QuickUpdatesUtil quickUpdatesUtil = new QuickUpdatesUtil();
        avUpdateExecutionStatus = quickUpdatesUtil.downloadAndCheckCRSData(false);
    }

    public int getAvUpdateExecutionStatus(){
        return avUpdateExecutionStatus;
    }
}
