package com.adventnet.wms.servercommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 *     Queue that keeps a bounded number of elements in memory and dumps
 *     the overflow to serialized files on disk
 */

public class BufferedQueue {

    /**
     *     In Queue object<br><br>
     *     This will be filled by clients
     */

    private Vector inQ;

    /**
     *     Out Queue object<br><br>
     *     This will be emptied by clients
     */

    private Vector outQ;

    /**
     *     Number of elements held in the in-q before it is dumped to a file
     */

    private int qSize;

    /**
     *     Index of the next dump file to be read
     */

    private int dataFilesStartCount = 0;

    /**
     *     Index of the next dump file to be written
     */

    private int dataFilesEndCount = 0;

    /**
     *     Prefix of the dump file names
     */

    private String fileName;

    /**
     *     Directory of the dump files
     */

    private File directory;

    /**
     *     In counter<br><br>
     *     Counts the number of successful calls made from clients to add to in-q
     */

    private long incounter = 0;

    /**
     *     Out counter<br><br>
     *     Counts the number of objects handed out to the clients from out-q
     */


    private long outcounter = 0;
    private boolean freezeQ = false;
    private final int DEFAULT_SIZE = 500;

    /**
     *     BufferQueue Constructor 
     *     @param strDir directory where the dump files are put
     *     @param fileName prefix of the dump file names
     *     @param qSize in-memory q size
     */

    public BufferedQueue(String strDir, String fileName, int qSize) {
        inQ = new Vector(qSize);
        // A size of zero or below falls back to DEFAULT_SIZE. The in-q Vector is still created
        // with the given capacity before this check.
        if(qSize > 0){
            this.qSize = qSize;
        }else{
            this.qSize = DEFAULT_SIZE;
        }
        directory = new File(strDir + File.separator);
        // mkdirs may fail silently. The exists check below is what actually rejects an unusable
        // path.
        if (!directory.isDirectory()) {
            directory.mkdirs();
        }
        if (!directory.exists()) {
            throw new IllegalArgumentException(strDir + " temp directory does not exist");
        }
        this.fileName = fileName;
        // File indexes are recovered from dump files already on disk, so a restart continues from
        // the oldest unread file.
        resetFileCounts();
        File memFile = getMemFile();
        // MEMORY.dmp holds the out-q saved by close and is served before any numbered dump.
        if (memFile.exists()) {
            outQ = loadFromFile(memFile);
        }
        // Files that fail to load are skipped. loadFromFile deletes each file it reads, whether or
        // not reading succeeded.
        while (outQ == null && dataFilesEndCount > dataFilesStartCount) {
            File obFile = getNextReadFile();
            outQ = loadFromFile(obFile);
        }
        if (outQ == null) {
            outQ = new Vector(qSize);
        }
    }

    /**
     *     Adds the object to the in-q, dumping the in-q to a file when it is full
     *     @param obj object value to be added to in-q
     *     @return false if the q is frozen or the in-q could not be dumped
     */

    public synchronized boolean add(Object obj) {
        if(freezeQ){
            return false;
        }
        // When the in-q is full it is written to the next numbered file before the new element is
        // added. The in-q is only cleared once the save succeeds.
        if (inQ.size() >= this.qSize) {
            int tryCount = 0;
            // Each attempt takes a fresh file index, so a failed write still advances
            // dataFilesEndCount.
            while (!saveToFile(inQ, getNextWriteFile()) && tryCount < 10) {
                tryCount += 1;
            }
            // If all ten attempts fail, tryCount ends at 10 and the element is not added.
            if (tryCount == 10) {
                return false;
            }
            inQ.removeAllElements();
        }
        incounter++;
        inQ.add(obj);
        return true;
    }

    /**
     *     This is synchronized method which can be invoked by clients<br><br>
     *     Only one thread can be invoked at any given point of time
     *     @return out-q object if available or else null
     */

    public synchronized Object get() {
        if(freezeQ){
            return null;
        }
        // Refill order is numbered dump files oldest first, then the in-q itself. This keeps
        // elements in FIFO order.
        if (outQ.size() == 0) {
            if (dataFilesEndCount > dataFilesStartCount) {
                File obFile = getNextReadFile();
                outQ = loadFromFile(obFile);
                while (outQ == null && dataFilesEndCount > dataFilesStartCount) {
                    obFile = getNextReadFile();
                    outQ = loadFromFile(obFile);
                }
                if (outQ == null) {
                    // If no dump file loads, the in-q is swapped in as the out-q and a fresh in-q
                    // takes its place.
                    outQ = inQ;
                    inQ = new Vector(qSize);
                    if (outQ.size() == 0) {
                        return null;
                    }
                }
            }
            else {
                outQ = inQ;
                inQ = new Vector(qSize);
                if (outQ.size() == 0) {
                    return null;
                }
            }
        }
        outcounter++;
        return outQ.remove(0);
    }

    public Vector getNextBatch() {
        throw new UnsupportedOperationException("Allowed only for Buffers of type BATCH");
    }

    /**
     *     Freezes the q and stores the data in memory to files
     */

    public synchronized void close() {
        freezeQ = true;
        // The in-q goes to a numbered file and the out-q to MEMORY.dmp. This matches the order the
        // constructor reloads them in.
        if (inQ.size() > 0) {
            saveToFile(inQ, getNextWriteFile());
        }
        if (outQ.size() > 0) {
            saveToFile(outQ, getMemFile());
        }
        inQ.removeAllElements();
        outQ.removeAllElements();
    }

    /**
     *     Method to find whether q is empty or not
     *     @return boolean true if q is empty / false if q is not empty and can add / get object from it
     */

    public synchronized boolean isEmpty() {
        if(freezeQ){
            return true;
        }

        if (inQ.size() <= 0 && outQ.size() <= 0 && dataFilesEndCount <= dataFilesStartCount) {
            return true;
        }
        return false;
    }

    /**
     *     Method to get the size of the q
     *     @return total in q size
     */

    public synchronized int size() {
        if(freezeQ){
            return 0;
        }
        // Each dump file is counted as a full qSize, so this is an estimate whenever a file holds
        // fewer elements.
        int cursize = inQ.size() + outQ.size() + (dataFilesEndCount - dataFilesStartCount) * qSize;
        return cursize;
    }

    /**
     *     Method to get the stats of the q
     *     @return hashtable of in count/out count/queue size/overflow happened or not
     */

    public Hashtable getStats() {
        Hashtable stats = new Hashtable();
        stats.put("in", incounter + "");
        stats.put("out", outcounter + "");
        int cursize = size();
        stats.put("size", cursize + "");
        // Overflow means more elements are held than fit in memory, so at least part of the data
        // has gone to disk.
        stats.put("overflow", (cursize > qSize) + "");
        return stats;
    }

    /**
     *     Method to reset the queue stats
     */

    public void clearStats() {
        this.incounter = 0;
        this.outcounter = 0;
    }

    private synchronized File getNextWriteFile() {
        File file = new File(directory, this.fileName + this.dataFilesEndCount + ".dmp");
        this.dataFilesEndCount += 1;
        return file;
    }

    private synchronized File getNextReadFile() {
        File file = new File(directory, this.fileName + this.dataFilesStartCount + ".dmp");
        this.dataFilesStartCount += 1;
        return file;
    }

    private synchronized File getMemFile() {
        File file = new File(directory, "MEMORY_" + this.fileName + ".dmp");
        return file;
    }

    private synchronized boolean saveToFile(Vector persistV, File file) {
        FileOutputStream fout = null;
        ObjectOutputStream out = null;
        try {
            fout = new FileOutputStream(file);
            out = new ObjectOutputStream(fout);
            out.writeObject(persistV);
            out.flush();
        }
        catch (NotSerializableException nse) {
            nse.printStackTrace();
            return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            try {
                if (fout != null) {
                    fout.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                out = null;
                fout = null;
            }
        }
        return true;
    }

    private synchronized Vector loadFromFile(File file) {
        FileInputStream fin = null;
        ObjectInputStream oin = null;
        Vector persistV = null;
        try {
            fin = new FileInputStream(file);
            oin = new ObjectInputStream(fin);
            persistV = (Vector)oin.readObject();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (oin != null) {
                    oin.close();
                }
                if (fin != null) {
                    fin.close();
                }
                // Every file read is deleted, even when reading failed, so a corrupt dump is never
                // retried.
                deleteFile(file);
            }
            catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return persistV;
    }

    public synchronized void deleteFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    private synchronized void resetFileCounts() {
        String currFile;
        int currVal;
        int min = -1;
        int max = -1;
        File[] fileList = this.directory.listFiles();
        int i = 0;
        while (i < fileList.length) {
            currFile = fileList[i].getName();
            // Assumes that every matching name is the prefix, then digits, then ".dmp". Any other
            // name makes parseInt throw.
            if (currFile.startsWith(this.fileName)) {
                // strip the prefix and the ".dmp" extension to get the file index
                String baseName = currFile.substring(this.fileName.length(), currFile.length() - 4);
                currVal = Integer.parseInt(baseName);
                if (currVal <= min || min == -1) {
                    min = currVal;
                }
                if (currVal >= max || max == -1) {
                    // max is one past the highest index found, because it is the next index to
                    // write.
                    max = currVal + 1;
                }
            }
            ++i;
        }
        if (min != -1) {
            this.dataFilesStartCount = min;
        }
        if (max != -1) {
            this.dataFilesEndCount = max;
        }
    }
}
