package com.me.mdm.server.profiles.ios.configresponseprocessor;

/** TODO */
public class IOSWifiRestrictionResponseListener {
}
