package com.me.mdm.directory.sync.asynch;

/** TODO */
public class DirectorySequenceAsynchImpl {

    private static DirectorySequenceAsynchImpl instance;

    public static synchronized DirectorySequenceAsynchImpl getInstance() {
        if (instance == null) {
            instance = new DirectorySequenceAsynchImpl();
        }
        return instance;
    }
}
