package com.me.devicemanagement.framework.server.fileaccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers for the server's own files: properties files, copies, zip extraction.
 */
public class FileAccessUtil {

    /** The properties of the file; empty when the file does not exist. */
    public static Properties readProperties(String fileName) throws Exception {
        Properties props = new Properties();
        File f = new File(fileName);
        // A missing file or a folder gives empty Properties rather than an error.
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                props.load(in);
            }
        }
        return props;
    }

    /** Writes the properties to the file; with merge, the file's other properties are kept. */
    public static void storeProperties(Properties props, String fileName, boolean merge) throws Exception {
        // The given properties override the file's on the same key. Without merge, the file's
        // other keys are dropped.
        Properties all = merge ? readProperties(fileName) : new Properties();
        all.putAll(props);
        File f = new File(fileName);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(f)) {
            // Properties.store escapes what ISO 8859-1 cannot hold, so readProperties gets the
            // same values back.
            all.store(out, null);
        }
    }

    /** Writes the map's entries as properties to the file, with the given comment at the top. */
    public static void writeMapAsPropertiesIntoFile(Map map, String fileName, String comments) throws Exception {
        Properties props = new Properties();
        for (Object e : map.entrySet()) {
            Map.Entry entry = (Map.Entry) e;
            // Null keys or values are written as the text "null".
            props.setProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        // Unlike storeProperties, this does not create the folder, so a missing one makes it
        // throw.
        try (OutputStream out = new FileOutputStream(fileName)) {
            props.store(out, comments);
        }
    }

    public static boolean copyFile(String source, String destination) throws Exception {
        File dest = new File(destination);
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        Files.copy(new File(source).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return true;
    }

    /** Writes the stream to the file (creating its folder) and closes the stream. */
    public static void writeFileInServer(String fileName, InputStream in) throws Exception {
        File f = new File(fileName);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (InputStream is = in) {
            Files.copy(is, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Extracts every entry of the zip file into the folder. */
    public static void extractAll(String zipFile, String destDir) throws Exception {
        File dest = new File(destDir).getCanonicalFile();
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                File f = new File(dest, e.getName()).getCanonicalFile();
                // Canonical paths resolve .. and links. Path.startsWith compares whole name
                // elements, so out2 is not inside out. Such an entry stops the extraction, and
                // entries already written stay.
                if (!f.toPath().startsWith(dest.toPath())) {
                    throw new Exception("Zip entry outside the folder: " + e.getName());
                }
                if (e.isDirectory()) {
                    f.mkdirs();
                } else {
                    // The parent is never null here, because f lies under dest.
                    f.getParentFile().mkdirs();
                    // Only the current entry is copied: reads on zin end at the entry's end, and
                    // Files.copy leaves zin open for the next entry.
                    Files.copy(zin, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** The absolute paths of the files (not folders) directly in the folder. */
    public static ArrayList getFilesListInFolder(String dir) throws Exception {
        ArrayList list = new ArrayList();
        File[] files = new File(dir).listFiles();
        // A missing folder gives an empty list.
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    list.add(f.getAbsolutePath());
                }
            }
        }
        return list;
    }
}
