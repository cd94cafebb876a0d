package com.me.mdm.server.ios.apns;

/** TODO */
public class APNSCommunicationErrorHandler {
}
