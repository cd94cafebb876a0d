/*
 * Integer codes for a resource's live status: live 1, down 2, unknown 3.
 */
package com.adventnet.sym.server.admin;

public class LiveStatusConstants {
    public static int resourceUnknown = 3;
    public static int resourceLive = 1;
    public static int resourceDown = 2;
}
