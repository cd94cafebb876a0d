package com.me.mdm.server.factory;

/** TODO */
public class MDMApiFactoryProvider {
}
