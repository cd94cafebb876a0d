// Stand-in for the platform's persistence layer (com.adventnet.persistence): base of tools run outside the server.
package com.adventnet.persistence;

/** Base of stand-alone tools: {@link #startServer()} opens the program's database as the server does. */
public class StandAlonePersistence {
    /** Reads the settings and makes the database ready (see {@link PersistenceInitializer#initialize()}). */
    public void startServer() throws Exception {
        PersistenceInitializer.initialize();
    }

    /** Ends the tool's use of the database; the PostgreSQL server is shared with the program and stays up. */
    public void stopDB() throws Exception {
        com.adventnet.db.persistence.metadata.util.MetaDataUtil.clearCache();
    }
}
