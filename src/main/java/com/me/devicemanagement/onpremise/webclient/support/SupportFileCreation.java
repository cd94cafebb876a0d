/*
 * Keeps in memory the progress of one support log collection, shared through a lazily created
 * singleton. Callers add agent names and distribution server branch ids when they ask for logs and
 * remove them as uploads arrive, so the lists hold those still outstanding. Separate counters
 * track requests started and uploads received, for far agents and for distribution servers. The
 * finished support file is not stored; it is looked up on each call as the most recently modified
 * regular file under server.home/logs/supportLogs.
 */
package com.me.devicemanagement.onpremise.webclient.support;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * State of one support log collection: the agents and distribution servers asked for their
 * logs and those not yet answered, counts of requests made and uploads received, the wait for
 * far (WAN) ones, and the support file made (the newest file of logs/supportLogs).
 */
public class SupportFileCreation
{
    /**
     * Created on the first getInstance call and never replaced, so every caller shares this state.
     */
    private static SupportFileCreation instance;
    /**
     * A raw list of computer names; getComputerListAsString casts it to List<String>, so it is
     * expected to hold strings only.
     */
    private ArrayList arrAgentLogUploadCompList = new ArrayList();
    /**
     * Branch ids as Long, so remove(branchId) matches by value, not by index.
     */
    private ArrayList<Long> arrDSLogUploadCompList = new ArrayList<Long>();
    /**
     * The getters return these list instances themselves, and callers change them directly,
     * outside this class's synchronized methods.
     */
    private final List notUploadedDeviceLogs = new ArrayList();
    private final List allDeviceLogs = new ArrayList();
    private int wanAgentLogInitiatedCount;
    private int wanAgentLogUplodedCount;
    private int dsLogInitiatedCount;
    private int dsLogUploadedCount;
    private int wanAgentLogUploadWaitTime;

    public static synchronized SupportFileCreation getInstance()
    {
        if (instance == null) {
            instance = new SupportFileCreation();
        }
        return instance;
    }

    public synchronized void addComputerToTheList(String computerName)
    {
        arrAgentLogUploadCompList.add(computerName);
    }

    public synchronized void removeComputerFromList(String computerName)
    {
        // Removes only the first equal name, so a name added twice needs two removals.
        arrAgentLogUploadCompList.remove(computerName);
    }

    public synchronized void addDSToList(Long branchId)
    {
        arrDSLogUploadCompList.add(branchId);
    }

    public synchronized void removeDSFromList(Long branchId)
    {
        arrDSLogUploadCompList.remove(branchId);
    }

    public synchronized ArrayList getArrAgentLogUploadCompList()
    {
        return arrAgentLogUploadCompList;
    }

    public synchronized void setArrAgentLogUploadCompList(ArrayList list)
    {
        // Null is replaced by a new empty list, so the list methods never see null.
        arrAgentLogUploadCompList = list == null ? new ArrayList() : list;
    }

    public synchronized ArrayList<Long> getArrDSLogUploadCompList()
    {
        return arrDSLogUploadCompList;
    }

    public synchronized void setArrDSLogUploadCompList(ArrayList<Long> list)
    {
        arrDSLogUploadCompList = list == null ? new ArrayList<Long>() : list;
    }

    /** The agents not yet answered, comma separated; null when all answered. */
    public synchronized String getComputerListAsString()
    {
        // Example: after adding pc1 and pc2, this returns "pc1, pc2"; after removing pc1, it
        // returns "pc2".
        return arrAgentLogUploadCompList.isEmpty() ? null : String.join(", ", (List<String>) arrAgentLogUploadCompList);
    }

    public List getNotUploadedDeviceLogs()
    {
        return notUploadedDeviceLogs;
    }

    public List getAllDeviceLogs()
    {
        return allDeviceLogs;
    }

    public synchronized void incrementAgentLogUploadCount()
    {
        wanAgentLogUplodedCount++;
    }

    public synchronized void incrementDSLogUploadCount()
    {
        dsLogUploadedCount++;
    }

    public synchronized int getWanAgentLogInitiatedCount()
    {
        return wanAgentLogInitiatedCount;
    }

    public synchronized void setWanAgentLogInitiatedCount(int count)
    {
        wanAgentLogInitiatedCount = count;
    }

    public synchronized int getWanAgentLogUplodedCount()
    {
        return wanAgentLogUplodedCount;
    }

    public synchronized void setWanAgentLogUplodedCount(int count)
    {
        wanAgentLogUplodedCount = count;
    }

    public synchronized int getDsLogInitiatedCount()
    {
        return dsLogInitiatedCount;
    }

    public synchronized void setDsLogInitiatedCount(int count)
    {
        dsLogInitiatedCount = count;
    }

    public synchronized int getDsLogUploadedCount()
    {
        return dsLogUploadedCount;
    }

    public synchronized void setDsLogUploadedCount(int count)
    {
        dsLogUploadedCount = count;
    }

    /** Minutes to wait for far agents and servers to upload. */
    public synchronized int getWan_Agent_Log_Upload_wait_Time()
    {
        return wanAgentLogUploadWaitTime;
    }

    public synchronized void setWan_Agent_Log_Upload_wait_Time(int minutes)
    {
        wanAgentLogUploadWaitTime = minutes;
    }

    private static File newestSupportFile()
    {
        // server.home comes from a system property. When the directory is absent, listFiles
        // returns null, which the loop treats as no files.
        File[] files = new File(System.getProperty("server.home"), "logs" + File.separator + "supportLogs").listFiles(File::isFile);
        File newest = null;
        for (File file : files == null ? new File[0] : files) {
            // Only a strictly newer file wins, so among files with equal times the first one
            // listed is kept.
            if (newest == null || file.lastModified() > newest.lastModified()) {
                newest = file;
            }
        }
        return newest;
    }

    /** Name of the support file made, without its extension; null when none was made. */
    public String getSupportFileName()
    {
        File file = newestSupportFile();
        if (file == null) {
            return null;
        }
        String name = file.getName();
        // Cuts at the last dot, so support.logs.7z gives support.logs; a name without a dot is
        // returned whole.
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    public String getExtension()
    {
        File file = newestSupportFile();
        // The text after the last dot, e.g. "zip" for logs.zip; "7z" when there is no file or its
        // name has no dot.
        return file == null || !file.getName().contains(".") ? "7z" : file.getName().substring(file.getName().lastIndexOf('.') + 1);
    }
}
