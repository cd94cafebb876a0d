/*
 * Default file operations on the local disk, built on java.io.File and java.nio.file.Files and
 * keyed by path strings. Most methods catch any exception, log a warning through java.util.logging
 * and return a fallback (false, null, -1 or an empty list), so callers must check the result.
 * deleteFile, readFile and the writeFile variants declare Exception and let failures reach the
 * caller, and deleteFilesInDirectory rethrows as IllegalStateException. The recursive methods call
 * back through the interface, so an override also changes how nested folders are handled. copyFile
 * and the stream form of writeFile hand off to FileAccessUtil.
 */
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

    default boolean isFileExists(String path) {
        try {
            // Only unchecked exceptions can reach the catch here, such as the NullPointerException
            // that File throws for a null path, so a null path yields false.
            return new File(path).exists();
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(FileAccessAPI.class.getName()).log(java.util.logging.Level.WARNING, "isFileExists failed", ex);
            return false;
        }
    }

    default boolean isDirectory(String path) {
        try {
            return new File(path).isDirectory();
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(FileAccessAPI.class.getName()).log(java.util.logging.Level.WARNING, "isDirectory failed", ex);
            return false;
        }
    }

    default boolean createDirectory(String path) {
        try {
            File f = new File(path);
            // A folder that already exists counts as success. mkdirs also creates missing parents,
            // and it returns false when a regular file is in the way.
            return f.isDirectory() || f.mkdirs();
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(FileAccessAPI.class.getName()).log(java.util.logging.Level.WARNING, "createDirectory failed", ex);
            return false;
        }
    }

    default boolean createNewFile(String path) {
        try {
            File f = new File(path);
            // getParentFile is null for a bare name such as "a.txt", which resolves against the
            // working directory. The mkdirs result is ignored, so a folder that cannot be made
            // shows up as an IOException from createNewFile and therefore as false.
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            // createNewFile returns false when the file already exists, so an existing file is
            // reported as a failure.
            return f.createNewFile();
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(FileAccessAPI.class.getName()).log(java.util.logging.Level.WARNING, "createNewFile failed", ex);
            return false;
        }
    }

    default boolean deleteFile(String path) throws Exception {
        File f = new File(path);
        // A missing path counts as deleted. The result is false only when the path exists and
        // delete fails, for example on a non-empty folder, because File.delete removes only empty
        // ones.
        return !f.exists() || f.delete();
    }

    /** Deletes the folder with all it holds (or a single file). */
    default boolean deleteDirectory(String path) {
        try {
            File f = new File(path);
            // listFiles returns null for a plain file or a missing path, which ends the recursion.
            // The children go first because File.delete fails on a non-empty folder, and their
            // results are not checked.
            File[] children = f.listFiles();
            if (children != null) {
                for (File c : children) {
                    deleteDirectory(c.getPath());
                }
            }
            return !f.exists() || f.delete();
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(FileAccessAPI.class.getName()).log(java.util.logging.Level.WARNING, "deleteDirectory failed", ex);
            return false;
        }
    }

    /** Deletes the files in the folder, and with subFolders the folders in it too. */
    default void deleteFilesInDirectory(String path, boolean subFolders) {
        try {
            File[] children = new File(path).listFiles();
            if (children != null) {
                for (File c : children) {
                    if (c.isFile()) {
                        // The delete result is ignored. Without subFolders, folders and everything
                        // in them are left in place.
                        c.delete();
                    } else if (subFolders) {
                        // This removes the sub-folder itself, not only its contents.
                        deleteDirectory(c.getPath());
                    }
                }
            }
        } catch (Exception ex) {
            // The exception is unchecked, so callers are not forced to handle it.
            throw new IllegalStateException("deleteFilesInDirectory failed", ex);
        }
    }

    default boolean renameFolder(String from, String to) {
        try {
            // renameTo works on files too and reports failure only by returning false.
            return new File(from).renameTo(new File(to));
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(FileAccessAPI.class.getName()).log(java.util.logging.Level.WARNING, "renameFolder failed", ex);
            return false;
        }
    }

    default boolean copyFile(String source, String destination) {
        try {
            return FileAccessUtil.copyFile(source, destination);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(FileAccessAPI.class.getName()).log(java.util.logging.Level.WARNING, "copyFile failed", ex);
            return false;
        }
    }

    default boolean copyDirectory(String source, String destination) {
        try {
            File src = new File(source);
            File dest = new File(destination);
            dest.mkdirs();
            File[] children = src.listFiles();
            // A missing source, or one that is not a folder, gives null children and false. By
            // then the destination folder has already been created.
            if (children == null) {
                return false;
            }
            for (File c : children) {
                File target = new File(dest, c.getName());
                if (c.isDirectory()) {
                    // The nested result is not checked: a failure inside a sub-folder is logged at
                    // that level and the copy goes on.
                    copyDirectory(c.getPath(), target.getPath());
                } else {
                    // Existing target files are overwritten.
                    Files.copy(c.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            return true;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(FileAccessAPI.class.getName()).log(java.util.logging.Level.WARNING, "copyDirectory failed", ex);
            return false;
        }
    }

    /** An output stream to the file (its folder is created); the caller closes it. */
    default OutputStream writeFile(String path) throws Exception {
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        // FileOutputStream empties an existing file before writing.
        return new FileOutputStream(f);
    }

    default void writeFile(String path, byte[] content) throws Exception {
        // try-with-resources closes the stream even when the write throws.
        try (OutputStream out = writeFile(path)) {
            out.write(content);
        }
    }

    default void writeFile(String path, InputStream in) throws Exception {
        // The helper closes the given stream when done, so the caller must not reuse it. An
        // existing file is replaced.
        FileAccessUtil.writeFileInServer(path, in);
    }

    /** An input stream of the file; the caller closes it. */
    default InputStream readFile(String path) throws Exception {
        // A missing file raises FileNotFoundException.
        return new FileInputStream(path);
    }

    default byte[] readFileContentAsArray(String path) {
        try {
            // The whole file is read into memory at once.
            return Files.readAllBytes(new File(path).toPath());
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(FileAccessAPI.class.getName()).log(java.util.logging.Level.WARNING, "readFileContentAsArray failed", ex);
            return null;
        }
    }

    default String readFileIntoString(String path) {
        try {
            // A null from the read makes the String constructor throw a NullPointerException. It
            // is caught here, so the result is null.
            return new String(readFileContentAsArray(path), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(FileAccessAPI.class.getName()).log(java.util.logging.Level.WARNING, "readFileIntoString failed", ex);
            return null;
        }
    }

    default long getFileSize(String path) {
        try {
            // File.length gives 0 for a missing file; -1 comes only from an exception.
            return new File(path).length();
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(FileAccessAPI.class.getName()).log(java.util.logging.Level.WARNING, "getFileSize failed", ex);
            return -1;
        }
    }

    /** The name of the file, without its folder. */
    default String getFileName(String path) {
        try {
            // This works on the text alone, without touching the disk: "/srv/a/b.txt" gives
            // "b.txt".
            return new File(path).getName();
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(FileAccessAPI.class.getName()).log(java.util.logging.Level.WARNING, "getFileName failed", ex);
            return null;
        }
    }

    default String getCanonicalPath(String path) {
        try {
            // Resolves "." and ".." and symbolic links, so the file system is consulted; an
            // IOException gives null.
            return new File(path).getCanonicalPath();
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(FileAccessAPI.class.getName()).log(java.util.logging.Level.WARNING, "getCanonicalPath failed", ex);
            return null;
        }
    }

    /**
     * The paths of the files under the folder (and its sub-folders), relative to relativeTo when
     * given, keeping only names that end with the extension when one is given.
     */
    default ArrayList getAllFilesList(String dir, String relativeTo, String extension) {
        try {
            ArrayList list = new ArrayList();
            File[] children = new File(dir).listFiles();
            if (children != null) {
                for (File c : children) {
                    if (c.isDirectory()) {
                        // The same relativeTo is passed down, so every path stays relative to the
                        // top folder.
                        list.addAll(getAllFilesList(c.getPath(), relativeTo, extension));
                    } else if (extension == null || c.getName().endsWith(extension)) {
                        String p = c.getPath();
                        if (relativeTo != null && p.startsWith(relativeTo)) {
                            // Example on a Unix path: with relativeTo "/srv/data",
                            // "/srv/data/logs/a.txt" becomes "/logs/a.txt", and the next step
                            // strips the leading separator to give "logs/a.txt".
                            p = p.substring(relativeTo.length());
                            p = p.startsWith(File.separator) ? p.substring(1) : p;
                        }
                        list.add(p);
                    }
                }
            }
            return list;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(FileAccessAPI.class.getName()).log(java.util.logging.Level.WARNING, "getAllFilesList failed", ex);
            return new ArrayList();
        }
    }

    /** The URL under which the web server serves the file named by "path" (relative to the server's folder). */
    default String constructFileURL(HashMap map) {
        try {
            // Backslashes become slashes so a Windows path forms a URL path: "files\a.txt" becomes
            // "/files/a.txt".
            String path = String.valueOf(map.get("path")).replace('\\', '/');
            return path.startsWith("/") ? path : "/" + path;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(FileAccessAPI.class.getName()).log(java.util.logging.Level.WARNING, "constructFileURL failed", ex);
            return null;
        }
    }
}
