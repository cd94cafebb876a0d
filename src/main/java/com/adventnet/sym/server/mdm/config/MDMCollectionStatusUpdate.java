package com.adventnet.sym.server.mdm.config;

/** TODO */
public class MDMCollectionStatusUpdate {

    private static MDMCollectionStatusUpdate instance;

    public static synchronized MDMCollectionStatusUpdate getInstance() {
        if (instance == null) {
            instance = new MDMCollectionStatusUpdate();
        }
        return instance;
    }
}
