package com.me.mdm.directory.util.db;

/** TODO */
public interface DirectoryDbAPI {
}
