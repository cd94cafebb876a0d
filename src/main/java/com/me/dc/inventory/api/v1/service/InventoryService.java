/*
 * Returns a customer's inventory scan settings as a Hashtable converted from their JSON form, or
 * an empty one on failure.
 */
package com.me.dc.inventory.api.v1.service;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.inventory.InvScanSettingsUtil;
import com.adventnet.sym.server.inventory.InvUtil;

import java.util.Hashtable;
import java.util.logging.Logger;

public class InventoryService
{
    Logger logger=Logger.getLogger("InventoryService");
    private static String sourceClass= InventoryService.class.getName();

    public Hashtable getScanSettings(Long customerID) {

        Hashtable hashtable=new Hashtable();
      try{
          // Any exception, including a failed cast of the converted map to Hashtable, is logged
          // and the empty table returned.
          return (Hashtable) InvUtil.JSONObjectToMap(InvScanSettingsUtil.getScanSettingsData(customerID));

      }catch(Exception ex){
          SyMLogger.error(logger,sourceClass,"getScanSettings","Exception while getting  included optional class list", ex);
      }
        return hashtable;
    }

}
