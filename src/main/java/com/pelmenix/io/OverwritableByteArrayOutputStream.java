package com.pelmenix.io;

import java.io.ByteArrayOutputStream;

/**
 * A byte array output stream whose written bytes can be overwritten in place, such as a count
 * that is known only after the records it counts have been written.
 */
public class OverwritableByteArrayOutputStream extends ByteArrayOutputStream {

	/**
	 * Writes the int big-endian over the four bytes at the offset.
	 */
	public void overwriteInt(int offset, int value) {
		if (offset < 0 || offset + 4 > count)
			throw new IndexOutOfBoundsException("offset " + offset + ", size " + count);
		buf[offset] = (byte) (value >>> 24);
		buf[offset + 1] = (byte) (value >>> 16);
		buf[offset + 2] = (byte) (value >>> 8);
		buf[offset + 3] = (byte) value;
	}

	/**
	 * Drops the bytes written after the first size bytes.
	 */
	public void truncate(int size) {
		count = size;
	}
}
