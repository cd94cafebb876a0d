package com.me.mdm.webclient.remote;

/** TODO */
public class RemoteUtil {
}
