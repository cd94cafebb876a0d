package com.me.mdm.server.profiles.config;

/** TODO */
public class DefaultConfigHandler {
}
