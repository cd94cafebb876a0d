package com.me.mdm.server.doc;

/** TODO */
public class DocMgmt {
}
