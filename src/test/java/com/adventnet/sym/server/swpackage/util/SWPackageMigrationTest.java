/*
 * Seeds one package created from a template, linked to two predefined packages. Each predefined
 * package gets a creation summary and a patch row whose id is the predefined id plus 5. The test
 * then runs the post-sync migration once and counts the rows it wrote, by those patch ids. The
 * finally block deletes every seeded and produced row, so a failed assertion still leaves the
 * tables as they were before the run.
 */
package com.adventnet.sym.server.swpackage.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testsupport.TestServer;

/**
 * The software data migration after a patch database sync moves the creation summary of each
 * predefined package of a template package to its patch, one row per patch.
 */
public class SWPackageMigrationTest {

    @Test
    public void templatePackageWithTwoSummariesMigratesBoth() throws Exception {
        TestServer.start();
        // The base is 780,000,000 plus a multiple of ten below 10,000,000, so each run claims a
        // block ending in 0, 1 and 2. For example, a nanoTime remainder of 123,456 gives pkg
        // 781,234,560, first 781,234,561 and second 781,234,562.
        long pkg = 780_000_000L + System.nanoTime() % 1_000_000L * 10, first = pkg + 1, second = pkg + 2;
        TestServer.update("INSERT INTO \"SWPackage\" (\"PACKAGE_ID\", \"PACKAGE_NAME\", \"IS_CREATED_FROM_TEMPLATE\") VALUES (?, ?, true)", pkg, "tpl-" + pkg);
        for (long pre : new long[] { first, second }) {
            TestServer.update("INSERT INTO \"PreDefPackages\" (\"PACKAGE_ID\", \"PACKAGE_NAME\") VALUES (?, ?)", pre, "pre-" + pre);
            TestServer.update("INSERT INTO \"PkgToPreDefPkgRel\" (\"PRE_DEF_PACKAGE_ID\", \"PACKAGE_ID\") VALUES (?, ?)", pre, pkg);
            TestServer.update("INSERT INTO \"PkgCreationSummary\" (\"PRE_DEF_PACKAGE_ID\", \"CREATION_STATUS\", \"DOWNLOAD_STATUS\", \"REMARKS\") VALUES (?, 0, 0, 'ok')", pre);
            // The patch id is the predefined id plus 5, and the name repeats the predefined
            // package's name; with first at 781,234,561 the patch is 781,234,566, which is the id
            // counted below.
            TestServer.update("INSERT INTO \"PackageExtn\" (\"PATCHID\", \"PACKAGE_NAME\") VALUES (?, ?)", pre + 5, "pre-" + pre);
        }
        try {
            SWPackageUtil.getInstance().migrateSWDataDuringPPM();
            // Exactly two summary rows and two package-to-patch rows are expected, one per
            // predefined package; a missing or duplicated migration changes either count.
            assertEquals(2L, TestServer.value("SELECT COUNT(*) FROM \"PatchPkgCreationSummary\" WHERE \"PATCHID\" IN (?, ?)", first + 5, second + 5));
            assertEquals(2L, TestServer.value("SELECT COUNT(*) FROM \"SWPackageToPatchRel\" WHERE \"PACKAGE_ID\" = ? AND \"PATCHID\" IN (?, ?)", pkg, first + 5, second + 5));
        } finally {
            // Deletion uses the same ids the test seeded, including both tables the migration
            // wrote, so a later run landing on the same block starts empty.
            TestServer.update("DELETE FROM \"SWPackage\" WHERE \"PACKAGE_ID\" = ?", pkg);
            TestServer.update("DELETE FROM \"PkgToPreDefPkgRel\" WHERE \"PACKAGE_ID\" = ?", pkg);
            TestServer.update("DELETE FROM \"PreDefPackages\" WHERE \"PACKAGE_ID\" IN (?, ?)", first, second);
            TestServer.update("DELETE FROM \"PkgCreationSummary\" WHERE \"PRE_DEF_PACKAGE_ID\" IN (?, ?)", first, second);
            TestServer.update("DELETE FROM \"PackageExtn\" WHERE \"PATCHID\" IN (?, ?)", first + 5, second + 5);
            TestServer.update("DELETE FROM \"PatchPkgCreationSummary\" WHERE \"PATCHID\" IN (?, ?)", first + 5, second + 5);
            TestServer.update("DELETE FROM \"SWPackageToPatchRel\" WHERE \"PACKAGE_ID\" = ?", pkg);
        }
    }
}
