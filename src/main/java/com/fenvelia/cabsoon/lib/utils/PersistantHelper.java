/*
 * Saves objects as JSON files in the app's private directory and reads them back with Gson, keyed
 * by file name. The constructor fixes the directory, saveToPrivateData serialises an object into a
 * named file, and loadFromPrivateData parses that file back into the requested class.
 */
package com.fenvelia.cabsoon.lib.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class PersistantHelper {
	private File privateDir;

	public PersistantHelper(Context context) {
		// All file names passed below resolve inside this directory.
		privateDir = context.getDir("", Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns null when the file is missing or when reading or parsing fails, so callers must
	 * treat null as no saved data.
	 */
	public <T> T loadFromPrivateData(String fileName, Class<T> clazz) {
		T ret = null;
		File inFile = new File(privateDir, fileName);
		Log.i("persistant", "opening file: " + inFile.getAbsolutePath());
		if (inFile.exists()) {
			try {
				FileInputStream inputStream = new FileInputStream(inFile);
				byte[] buffer = new byte[inputStream.available()];
				inputStream.read(buffer);
				inputStream.close();
				ret = new Gson().fromJson(new String(buffer), clazz);
			} catch (Exception e) {
				Log.e("persistant", e.getMessage(), e);
			}
		} else {
			Log.i("persistant", "unable to open file: " + inFile.getAbsolutePath());
		}
		return ret;
	}

	/**
	 * The result of delete is ignored, so a file that is missing or cannot be removed is skipped
	 * without notice.
	 */
	public void deleteFile(String fileName) {
		File outFile = new File(privateDir, fileName);
		outFile.delete();
	}

	public <T> void saveToPrivateData(T obj, String fileName) {
		String buffer = new Gson().toJson(obj);
		try {
			File outFile = new File(privateDir, fileName);
			if (!outFile.exists()) {
				outFile.createNewFile();
				Log.i("persistant", "new file created: " + outFile.getAbsolutePath());
			}
			Log.i("persistant", "saving file: " + outFile.getAbsolutePath() + " :" + buffer);
			// Opening without append truncates the file, so each save replaces the previous
			// contents entirely.
			FileOutputStream outputStream = new FileOutputStream(outFile);
			try {
				outputStream.write(buffer.getBytes("UTF-8"));
			} finally {
				outputStream.close();
			}
		} catch (Exception e) {
			Log.e("persistant", e.getMessage(), e);
		}
	}
	
}
