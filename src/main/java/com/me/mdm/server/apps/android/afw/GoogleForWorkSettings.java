package com.me.mdm.server.apps.android.afw;

/** TODO */
public class GoogleForWorkSettings {
}
