package com.me.mdm.server.apps;

/** TODO */
public class AppFacade {
}
