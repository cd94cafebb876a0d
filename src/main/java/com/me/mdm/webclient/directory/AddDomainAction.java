package com.me.mdm.webclient.directory;

/** TODO */
public class AddDomainAction {
}
