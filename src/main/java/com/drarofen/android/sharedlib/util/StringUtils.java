package com.drarofen.android.sharedlib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * String helpers of the shared library.
 */
public class StringUtils {

	/**
	 * Reads the whole stream as UTF-8 and closes it.
	 * 
	 * @param inputStream
	 * @return the text, or null when the stream is null
	 */
	public static String convertStreamToString(InputStream inputStream) throws IOException {
		if (inputStream == null) {
			return null;
		}
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// Bytes are decoded once at the end, so a UTF-8 character split between two reads
			// stays whole.
			byte[] buffer = new byte[4096];
			int count;
			while ((count = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, count);
			}
			return outputStream.toString("UTF-8");
		} finally {
			// Closed even when a read throws.
			inputStream.close();
		}
	}
}
