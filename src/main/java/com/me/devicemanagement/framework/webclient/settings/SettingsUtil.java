package com.me.devicemanagement.framework.webclient.settings;

/**
 * TODO
 */
public class SettingsUtil {
}
