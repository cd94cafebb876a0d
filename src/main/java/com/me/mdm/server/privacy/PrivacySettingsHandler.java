package com.me.mdm.server.privacy;

/** TODO */
public class PrivacySettingsHandler {
}
