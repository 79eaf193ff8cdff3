/*
 * Copies a stream's bytes to another stream through a 4096-byte buffer until the input ends.
 */
package com.evbevel.sdk.ARviewer.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils
{
	private static final int IO_BUFFER_SIZE = 4096;

	/**
	 * Copies the whole input to the output. Neither stream is closed.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[IO_BUFFER_SIZE];
		int read;
		// read returns -1 at the end of the stream. Writing only the count just read keeps stale
		// bytes from a previous, fuller pass out of the output.
		while ((read = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, read);
		}
	}
}
