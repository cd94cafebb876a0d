package com.adventnet.sym.server.mdm.inv;

/** TODO */
public class InventoryUtil {

    private static InventoryUtil instance;

    public static synchronized InventoryUtil getInstance() {
        if (instance == null) {
            instance = new InventoryUtil();
        }
        return instance;
    }
}
