package com.me.mdm.server.doc;

/** TODO */
public class DocMgmtDataHandler {

    private static DocMgmtDataHandler instance;

    public static synchronized DocMgmtDataHandler getInstance() {
        if (instance == null) {
            instance = new DocMgmtDataHandler();
        }
        return instance;
    }
}
