package com.me.mdm.server.metracker;

/** TODO */
public class MEMDMTrackParamManager {

    private static MEMDMTrackParamManager instance;

    public static synchronized MEMDMTrackParamManager getInstance() {
        if (instance == null) {
            instance = new MEMDMTrackParamManager();
        }
        return instance;
    }
}
