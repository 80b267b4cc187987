/*
 * Packs files and directories into a local zip archive, overwriting any existing one, and returns
 * its handle or null on failure. Directories are walked recursively, and each entry is prefixed
 * with the chain of directory names above it.
 */
package com.zenvorix.valhalla.network.server;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipArchiver {
	
	private static final String LOG_TAG = "e";
	
	public final GameServer server;
	
	public ZipArchiver(GameServer server) {
		super();
		this.server = server;
	}

	public static FileHandle zip(FileHandle[] files, String zipFileName) {
		FileHandle zipFile = Gdx.files.local(zipFileName + ".zip");
		// One 1024-byte buffer is reused for every file copied into the archive.
		byte[] buffer = new byte[1024];
		ZipOutputStream out = null;
		try {
			out = new ZipOutputStream(zipFile.write(false));
			FileHandle file;
			for (int i = 0; i < files.length; i++) {
				file = files[i];
				
				// Two entries with the same name make ZipOutputStream throw a ZipException, which
				// is an IOException, so the whole call returns null.
				if (file.isDirectory()) {
					// zip the whole thing
					zipDirectory(out, file, buffer, "");
				} else {
					// zip single file
					file.file();
					zipFile(out, file, buffer, null);
				}
			}
			
			out.close();
			
			return zipFile;
    	} catch (IOException ioe) {
    		ioe.printStackTrace();
    		// The partial archive is closed and deleted only when the stream was opened.
    		if (out != null) {
    			try {
    				out.close();
    			} catch (IOException ignored) {
    			}
    			zipFile.delete();
    		}
    	}
		return null;
	}
	
	/*
	 * recursive directory function
	 */
	private static void zipDirectory(ZipOutputStream out, FileHandle directory, byte[] buffer, String pathName_) throws IOException {
		
		for (FileHandle nextFile : directory.list()) {
			if (nextFile.isDirectory()) {
				// The prefix grows by one directory name per level. Zipping folder "level" holding
				// "a.txt" and "sub/b.txt" gives entries "level/a.txt" and "level/sub/b.txt".
				zipDirectory(out, nextFile, buffer, pathName_ + directory.name() + "/");
			} else {
				zipFile(out, nextFile, buffer, pathName_ + directory.name() + "/");
			}
		}
	}
	
	/*
	 * working method for zipping file
	 */
	private static void zipFile(ZipOutputStream out, FileHandle file, byte[] buffer, String pathToFile) throws IOException {

		// Null means the archive root, so a top-level file's entry is just its name.
		if (pathToFile == null) {
			pathToFile = "";
		}
		InputStream inputStream = file.read();
		try {
			// add ZIP entry to output stream
			out.putNextEntry(new ZipEntry(pathToFile + file.name()));
			
			// transfer bytes from the file to the ZIP file
	        int len;
	        while ((len = inputStream.read(buffer)) > 0) {
	            out.write(buffer, 0, len);
	        }
	        
	        // complete the entry
	        out.closeEntry();
		} finally {
	        // The input is closed even when writing the entry fails.
	        inputStream.close();
		}
	}
}
