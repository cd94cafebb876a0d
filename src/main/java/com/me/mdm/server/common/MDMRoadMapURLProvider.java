package com.me.mdm.server.common;

/** TODO */
public class MDMRoadMapURLProvider {
}
