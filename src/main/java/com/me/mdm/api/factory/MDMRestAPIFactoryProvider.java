package com.me.mdm.api.factory;

/** TODO */
public class MDMRestAPIFactoryProvider {
}
