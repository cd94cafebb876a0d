package com.me.devicemanagement.onpremise.server.util;

import com.me.devicemanagement.onpremise.server.general.DemoUtilImpl;

/**
 * Tells whether this server runs as a demonstration ("demo.mode" of the settings).
 */
public class DemoUtil extends DemoUtilImpl
{
}
