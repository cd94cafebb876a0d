package com.me.mdm.directory.util.db;

/**
 * Database upkeep of the directory sync tables for the active database.
 */
public interface DirectoryDbAPI {

    /** Brings the sync tables back to a compact state after large syncs. */
    void normalizeDB();
}
