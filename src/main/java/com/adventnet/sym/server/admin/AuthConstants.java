/*
 * Adds service code 101, API_SERVICE_SDP, to the framework authentication constants.
 */
package com.adventnet.sym.server.admin;

public class AuthConstants extends com.me.devicemanagement.framework.server.admin.AuthConstants {

    public static final int API_SERVICE_SDP = 101;
}
