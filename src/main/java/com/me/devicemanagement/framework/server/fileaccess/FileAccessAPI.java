package com.me.devicemanagement.framework.server.fileaccess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * File access as the framework hands it out (ApiFactoryProvider.getFileAccessAPI()). The default
 * methods work on the local file system; an implementation for other storage overrides them.
 */
public interface FileAccessAPI {

    default boolean isFileExists(String path) throws Exception {
        return new File(path).exists();
    }

    default boolean isDirectory(String path) throws Exception {
        return new File(path).isDirectory();
    }

    default boolean createDirectory(String path) throws Exception {
        File f = new File(path);
        return f.isDirectory() || f.mkdirs();
    }

    default boolean createNewFile(String path) throws Exception {
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        return f.createNewFile();
    }

    default boolean deleteFile(String path) throws Exception {
        File f = new File(path);
        return !f.exists() || f.delete();
    }

    /** Deletes the folder with all it holds (or a single file). */
    default boolean deleteDirectory(String path) throws Exception {
        File f = new File(path);
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteDirectory(c.getPath());
            }
        }
        return !f.exists() || f.delete();
    }

    /** Deletes the files in the folder, and with subFolders the folders in it too. */
    default void deleteFilesInDirectory(String path, boolean subFolders) throws Exception {
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File c : children) {
                if (c.isFile()) {
                    c.delete();
                } else if (subFolders) {
                    deleteDirectory(c.getPath());
                }
            }
        }
    }

    default boolean renameFolder(String from, String to) throws Exception {
        return new File(from).renameTo(new File(to));
    }

    default boolean copyFile(String source, String destination) throws Exception {
        return FileAccessUtil.copyFile(source, destination);
    }

    default boolean copyDirectory(String source, String destination) throws Exception {
        File src = new File(source);
        File dest = new File(destination);
        dest.mkdirs();
        File[] children = src.listFiles();
        if (children == null) {
            return false;
        }
        for (File c : children) {
            File target = new File(dest, c.getName());
            if (c.isDirectory()) {
                copyDirectory(c.getPath(), target.getPath());
            } else {
                Files.copy(c.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return true;
    }

    /** An output stream to the file (its folder is created); the caller closes it. */
    default OutputStream writeFile(String path) throws Exception {
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        return new FileOutputStream(f);
    }

    default void writeFile(String path, byte[] content) throws Exception {
        try (OutputStream out = writeFile(path)) {
            out.write(content);
        }
    }

    default void writeFile(String path, InputStream in) throws Exception {
        FileAccessUtil.writeFileInServer(path, in);
    }

    /** An input stream of the file; the caller closes it. */
    default InputStream readFile(String path) throws Exception {
        return new FileInputStream(path);
    }

    default byte[] readFileContentAsArray(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    default String readFileIntoString(String path) throws Exception {
        return new String(readFileContentAsArray(path), StandardCharsets.UTF_8);
    }

    default long getFileSize(String path) throws Exception {
        return new File(path).length();
    }

    /** The name of the file, without its folder. */
    default String getFileName(String path) throws Exception {
        return new File(path).getName();
    }

    default String getCanonicalPath(String path) throws Exception {
        return new File(path).getCanonicalPath();
    }

    /**
     * The paths of the files under the folder (and its sub-folders), relative to relativeTo when
     * given, keeping only names that end with the extension when one is given.
     */
    default ArrayList getAllFilesList(String dir, String relativeTo, String extension) throws Exception {
        ArrayList list = new ArrayList();
        File[] children = new File(dir).listFiles();
        if (children != null) {
            for (File c : children) {
                if (c.isDirectory()) {
                    list.addAll(getAllFilesList(c.getPath(), relativeTo, extension));
                } else if (extension == null || c.getName().endsWith(extension)) {
                    String p = c.getPath();
                    if (relativeTo != null && p.startsWith(relativeTo)) {
                        p = p.substring(relativeTo.length());
                        p = p.startsWith(File.separator) ? p.substring(1) : p;
                    }
                    list.add(p);
                }
            }
        }
        return list;
    }

    /** The URL under which the web server serves the file named by "path" (relative to the server's folder). */
    default String constructFileURL(HashMap map) throws Exception {
        String path = String.valueOf(map.get("path")).replace('\\', '/');
        return path.startsWith("/") ? path : "/" + path;
    }
}
