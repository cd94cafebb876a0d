package com.me.mdm.server.config;

/** TODO */
public class DynamicValueModifiedHandler {
}
