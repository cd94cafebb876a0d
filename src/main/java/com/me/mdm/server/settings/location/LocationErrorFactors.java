package com.me.mdm.server.settings.location;

/** TODO */
public class LocationErrorFactors {
}
