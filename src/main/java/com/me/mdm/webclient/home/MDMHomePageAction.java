package com.me.mdm.webclient.home;

/** TODO */
public class MDMHomePageAction {
}
