/*
 * Responds to proxy configuration. It shows or hides the two closed-network messages depending on
 * the download manager's proxy type. When the desktop module is enabled, it also registers the
 * patch and inventory URL types for domain validation.
 */
package com.me.dconpremise.server.admin;

import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.common.DMApplicationHandler;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.onpremise.server.common.ProxyConfiguredHandler;
import com.me.devicemanagement.onpremise.server.common.ProxyConfiguredListener;

import java.util.Properties;

public class ProxyListenerDCImpl implements ProxyConfiguredListener {
    private static final String PATCH="patch";
    private static final String INV="inventory";
    @Override
    public void proxyConfigured(Properties proxyDetails) {
              // Proxy type 3 unhides both closed-network messages; any other type hides them, so
              // reconfiguring away from type 3 clears them again.
              if(DownloadManager.proxyType==3){
		MessageProvider.getInstance().unhideMessage("CLOSED_NETWORK_SD");
                MessageProvider.getInstance().unhideMessage("CLOSED_NETWORK_INV");
            }
            else{
                MessageProvider.getInstance().hideMessage("CLOSED_NETWORK_SD");
                MessageProvider.getInstance().hideMessage("CLOSED_NETWORK_INV");
            }
    }
    @Override
    public void addUrlsForDomainValidation(){
       // With the desktop module off, neither URL type is registered for domain validation.
       if(DMApplicationHandler.getInstance().getDesktopModuleState())
       {
           ProxyConfiguredHandler.getInstance().addUrlTypeForDomainValidation(PATCH);
           ProxyConfiguredHandler.getInstance().addUrlTypeForDomainValidation(INV);
       }
    }
}
