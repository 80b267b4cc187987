/*
 * Unpacks a zip archive from a FileHandle into a local folder, one entry at a time from a
 * ZipInputStream. Each entry's path is the folder, a separator and the entry name. Before a file
 * is written by extractEntry or a directory is made, isWithin must confirm that the canonical path
 * stays inside the folder; otherwise an IOException stops extraction. The callback gets the path
 * of each extracted file, and the source handle is deleted only after every entry has succeeded.
 */
package com.zenvorix.valhalla.game.a.archive;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.zenvorix.valhalla.callbacks.StringCallback;
import com.zenvorix.valhalla.game.map.MapManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Utility extractor for Archives. i.e. unzipping files.
 * */
public class ZipExtractor {

    private static final String logTag = "b";

    private static int bufferSize = 1024;

    public static void extract(final FileHandle handle, final String folder, final StringCallback callback, boolean deleteAfter)
            throws IOException {

        // mkdir makes only this last folder level; deeper folders for file entries are made later
        // by extractEntry with mkdirs.
        File folderFile = MapManager.localFile(folder).file();
        if (!folderFile.exists()) {
            folderFile.mkdir();

        }

        Gdx.app.debug(logTag, folder);
        // The finally block closes the stream even when an entry is rejected or a write fails.
        ZipInputStream stream = new ZipInputStream(handle.read());
        try {
        ZipEntry entry = stream.getNextEntry();
        while (entry != null) {

            String path = folder + File.separator + entry.getName();

            if (!entry.isDirectory()) {
                // The check runs before anything is written, so a rejected entry leaves no file
                // behind, though entries extracted before it stay on disk.
                if (!isWithin(folderFile, MapManager.localFile(path).file())) {
                    throw new IOException("Zip entry is outside of the target folder: " + entry.getName());
                }
                extractEntry(stream, path, callback);
            } else {
                File fileMap = MapManager.localFile(path).file();
                if (!isWithin(folderFile, fileMap)) {
                    throw new IOException("Zip entry is outside of the target folder: " + entry.getName());
                }
                fileMap.mkdir();
            }
            stream.closeEntry();
            entry = stream.getNextEntry();
        }
        } finally {
            stream.close();
        }

        // This is reached only when no exception was thrown, so a failed extraction keeps the
        // archive.
        if (deleteAfter) {
            handle.delete();
        }
    }

    private static boolean isWithin(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The trailing separator stops a sibling from matching: for base "/maps", the target
        // "/maps2/a" does not start with "/maps/" and is rejected.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * Copies the current entry's bytes to a local file and replaces any existing file, since
     * write(false) does not append. It then reports the same folder-prefixed path to the callback,
     * if one is given.
     */
    private static void extractEntry(ZipInputStream stream, String path, StringCallback callback) throws IOException {

        FileHandle handle = MapManager.localFile(path);

        File file = handle.file();

        // create the parent folders if they are missing
        File folder = file.getParentFile();

        if (!folder.exists()) {
            folder.mkdirs();
        }

        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(handle.write(false));
        try {

        byte[] data = new byte[bufferSize];
        int offset;
        // On a ZipInputStream, read returns -1 at the end of the current entry, not at the end of
        // the archive; offset holds each read's byte count, up to 1024.
        while ((offset = stream.read(data)) != -1) {
            bufferedOutputStream.write(data, 0, offset);
        }
        } finally {
            bufferedOutputStream.close();
        }

        if (callback != null) {
            callback.onResult(path);
        }
    }


}
