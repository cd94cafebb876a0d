package com.me.mdm.server.doc;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import org.json.simple.JSONObject;

/**
 * Documents shared to devices (DocumentDetails: DOC_ID, CUSTOMER_ID, DOC_NAME, DOC_TYPE, SIZE,
 * ADDED_TIME ...).
 */
public class DocMgmtDataHandler {

    private static DocMgmtDataHandler instance;

    public static synchronized DocMgmtDataHandler getInstance() {
        if (instance == null) {
            instance = new DocMgmtDataHandler();
        }
        return instance;
    }

    /** The document's columns when it belongs to one of the customers; empty otherwise. */
    public JSONObject getDocDetails(Long[] customerIDs, Long docID) throws Exception {
        JSONObject json = new JSONObject();
        // The criteria match the document only when its CUSTOMER_ID is among customerIDs, so
        // another customer's document reads as missing.
        com.adventnet.persistence.DataObject dobj = MDMUtil.getPersistence().get("DocumentDetails",
                MDMUtil.eq("DocumentDetails", "DOC_ID", docID).and(MDMUtil.eq("DocumentDetails", "CUSTOMER_ID", customerIDs)));
        if (!dobj.isEmpty()) {
            Row row = dobj.getFirstRow("DocumentDetails");
            for (String column : row.getColumns()) {
                json.put(column, row.get(column));
            }
        }
        // Empty both when the document is missing and when it belongs to another customer; callers
        // can only test isEmpty.
        return json;
    }
}
