/*
 * Makes sure a PatchStoreCleanupSettings row exists, inserting defaults when the table is empty.
 * When PatchUtil reports DS direct download enabled, it then writes the settings to
 * patch-store-cleanup-settings.xml under client-data/patch-resources. It also registers that file
 * in the global metadata and regenerates the metadata.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.util.SyMUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchStoreCleanupXmlGenerator {
    public void generateXML(){        
        try{            
         SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchStoreCleanupSettings"));
            selectQuery.addSelectColumn(new Column("PatchStoreCleanupSettings","*"));
            DataObject selectedTable = SyMUtil.getPersistence().get(selectQuery);
            // Defaults inserted when no row exists: delete not-required patches,
            // DELETE_PATCHES_BY_PERIOD 3, no space notification, supersede cleanup on. The same
            // DataObject then holds this row, so it is published below without reading it back.
            if(selectedTable.isEmpty()) {                
                Row r = new Row("PatchStoreCleanupSettings");
                r.set("DELETE_NOT_REQUIRED_PATCHES", Boolean.TRUE);
                r.set("DELETE_PATCHES_BY_PERIOD", new Integer(3));
                r.set("NOTIFY_IF_SPACE_EXCEED", Boolean.FALSE);
                r.set("SUPERSEDE_CLEANUP", Boolean.TRUE);
                selectedTable.addRow(r);
                SyMUtil.getPersistence().add(selectedTable);
            }
            if (!selectedTable.isEmpty()){
                if(PatchUtil.getInstance().isDSDirectDownloadEnabled()){
                    // This file path and the folder given to addOrUpdateGlobalMetaData both name
                    // client-data/patch-resources under the client data parent directory.
                    String filePath = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + "client-data" + File.separator + "patch-resources" + File.separator + "patch-store-cleanup-settings.xml";
                    DCMetaDataUtil.getInstance().generateXML(selectedTable, filePath, "patch-store-cleanup-settings");
                    DCMetaDataUtil.getInstance().addOrUpdateGlobalMetaData("patch-store-cleanup-settings", 0, "patch-store-cleanup-settings.xml", "client-data/patch-resources",12, 1);
                    // Regenerated after the entry is added or updated, so the global metadata
                    // includes this file.
                    DCMetaDataUtil.getInstance().generateGlobalMetaData();
                }
            }
        }
        catch (Exception ex) {
            // Errors are logged at SEVERE with no message and are not rethrown.
            Logger.getLogger(PatchStoreCleanupXmlGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
}
