package com.me.mdm.server.location.lostmode;

/** TODO */
public class LostModeDataHandler {
}
