package com.me.dconpremise.server.task;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Monthly clean-up of what the server's upgrades (service packs, PPM files) leave under server.home:
 * the trash folder of replaced files, the backups taken before each upgrade (only the newest are
 * kept, to allow a revert), the update manager's own patch backups, and the database data folder
 * set aside by an upgrade of the database.
 */
public class PPMCleanupHandler {

    private static final Logger LOGGER = Logger.getLogger(PPMCleanupHandler.class.getName());
    /**
     * How many of the newest backups keepNewest leaves.
     */
    private static final int BACKUPS_KEPT = 2;
    private static PPMCleanupHandler instance;

    public static synchronized PPMCleanupHandler getInstance() {
        if (instance == null) {
            instance = new PPMCleanupHandler();
        }
        return instance;
    }

    /** Empties the trash folder where upgrades move the files they replace. */
    public void cleanuptrash() {
        // Only the contents are removed; the trash folder itself stays.
        File[] files = home("trash").listFiles();
        for (File file : files == null ? new File[0] : files) {
            delete(file);
        }
    }

    /** Removes all but the newest upgrade backups (server.home/ServerBackup). */
    public void cleanupOldPPMBackups() {
        keepNewest(home("ServerBackup"));
    }

    /** Removes all but the newest backups the update manager took of patched files (server.home/Patch/backup). */
    public void cleanupOldUpdateManagerPatchPPMBackups() {
        keepNewest(home("Patch" + File.separator + "backup"));
    }

    /** Removes the database data folder an upgrade set aside (server.home/pgsql/data_old). */
    public void cleanupOldDataFolder() {
        File old = home("pgsql" + File.separator + "data_old");
        if (old.exists()) {
            delete(old);
        }
    }

    private File home(String path) {
        return new File(System.getProperty("server.home", "."), path);
    }

    private void keepNewest(File folder) {
        File[] backups = folder.listFiles();
        // A missing folder, or one with 2 or fewer entries, is left alone.
        if (backups == null || backups.length <= BACKUPS_KEPT) {
            return;
        }
        // Sorted newest first by modification time. With 5 backups, the 3 oldest are removed.
        Arrays.sort(backups, Comparator.comparingLong(File::lastModified).reversed());
        for (int i = BACKUPS_KEPT; i < backups.length; i++) {
            delete(backups[i]);
        }
    }

    private void delete(File file) {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        // Children go first, because File.delete fails on a non-empty folder. A failure is logged
        // and the rest are still removed.
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        if (file.delete()) {
            LOGGER.log(Level.INFO, "Removed {0}", file.getPath());
        } else {
            LOGGER.log(Level.WARNING, "Cannot remove {0}", file.getPath());
        }
    }
}
