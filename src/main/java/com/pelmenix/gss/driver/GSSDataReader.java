/*
 * Decodes primitive values, strings, dates and byte blobs from either a ByteBuffer or an
 * InputStream. The stream methods build on readInt, which is big-endian unless little order is
 * requested. Longs and doubles are read as two ints and floats as one. Strings, geometries and
 * byte arrays share one layout, an int length then that many bytes, where a length of -1 means
 * null. Reads built on readInt and readByteArray throw EOFException when the stream ends early.
 */
package com.pelmenix.gss.driver;

import com.pelmenix.gss.jdbc.common.GSSVersion;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.sql.Date;

/** A utility to read message stream
 * 
 - type conversion
 * int		readInt()
 * float	readFloat()
 * long		readLong()
 * double	readDouble()
 */
public class GSSDataReader {
	///////////////
	// ByteBuffer
	///////////////
	/**Read {@link String} using {@link ByteBuffer}
	 * 
	 * @param bb
	 * @return
	 * @throws BufferUnderflowException
	 */
	public static String readString(ByteBuffer bb) throws BufferUnderflowException {
		int len = bb.getInt();
		// A length of -1 marks a null string.
		if (len == -1) return null;
		// Checking against remaining before allocating keeps a corrupt length from creating an
		// oversized array; getInt itself throws if fewer than four bytes remain.
		if (len < 0 || len > bb.remaining())
			throw new BufferUnderflowException();
		byte[] b = new byte[len];
		bb.get(b);
		return new String(b);
	}
	/**
	 * @param bb
	 * @param encoding throws UnsupportedEncodingException if encoding is unknown.
	 * @return
	 * @throws BufferUnderflowException
	 * @throws UnsupportedEncodingException
	 */
	public static String readString(ByteBuffer bb, String encoding) throws BufferUnderflowException, UnsupportedEncodingException {
		int len = bb.getInt();
		if (len == 0xffffffff)
			return null;
		if (len < 0 || len > bb.remaining())
			throw new BufferUnderflowException();
		byte[] bytes = new byte[len];
		bb.get(bytes);
		// A null encoding decodes with the platform default charset; an unknown name throws
		// UnsupportedEncodingException.
		return null==encoding? new String(bytes): new String(bytes, encoding);
	}
	
	/**Read boolean value using {@link ByteBuffer} <br>
	 * (value 1 means true, otherwise false)
	 * @param bb
	 * @return
	 * @throws BufferUnderflowException
	 */
	public static boolean readBoolean(ByteBuffer bb) throws BufferUnderflowException {
		int i = bb.get();
		// Unlike the InputStream variant, only the value 1 counts as true.
		return i==1;
	}

	public static GSSVersion readVersion(ByteBuffer bb) throws BufferUnderflowException {
		int firstVersion = bb.get();
		int middleVersion = bb.get();
		int lastVersion = bb.get();
		return new GSSVersion(firstVersion, middleVersion, lastVersion);
	}

	public final static boolean readBoolean(InputStream input) throws IOException {
		int ch = input.read();
		if (ch < 0)
			throw new EOFException();
		// Any non-zero byte counts as true; the ByteBuffer variant accepts only 1.
		return ch != 0;
	}

	public static GSSVersion readVersion(InputStream input) throws IOException {
		int firstVersion = input.read();
		int middleVersion = input.read();
		int lastVersion = input.read();
		return new GSSVersion(firstVersion, middleVersion, lastVersion);
	}
	
	public final static short readShort(InputStream input) throws IOException {
		int ch1 = input.read();
		int ch2 = input.read();
		// InputStream.read returns -1 only at end of stream and 0..255 otherwise, so ORing the
		// bytes is negative exactly when one of them hit the end.
		if ((ch1 | ch2) < 0)
			throw new EOFException();
		return (short) ((ch1 << 8) + (ch2 << 0));
	}
	
	public final static int readInt(InputStream input) throws IOException {
		return readInt(input, false);
	}

	public final static int readInt(InputStream input, boolean byLittleOrder) throws IOException {
		int ch1 = input.read();
		int ch2 = input.read();
		int ch3 = input.read();
		int ch4 = input.read();
		if ((ch1 | ch2 | ch3 | ch4) < 0)
			throw new EOFException();
		// Big-endian: bytes 00 00 01 02 give 258; with byLittleOrder the same bytes give
		// 0x02010000.
		return byLittleOrder ? (ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0) : (ch1 << 24) + (ch2 << 16) + (ch3 << 8)
				+ (ch4 << 0);
	}

	public final static float readFloat(InputStream input) throws IOException {
		return readFloat(input, false);
	}
	
	public final static float readFloat(InputStream input, boolean byLittleOrder) throws IOException {
		return Float.intBitsToFloat(readInt(input, byLittleOrder));
	}
	
	public final static double readDouble(InputStream input) throws IOException {
		return readDouble(input, false);
	}
	
	public final static double readDouble(InputStream input, boolean byLittleOrder) throws IOException {
		return Double.longBitsToDouble(readLong(input, byLittleOrder));
	}
	
    public final static long readLong(InputStream input) throws IOException {
    	return readLong(input, false);
    }
    
    public final static long readLong(InputStream input, boolean byLittleOrder) throws IOException {
    	// The little-endian form reads the low int first; in both orders the low int is masked to
    	// 32 bits so its sign bit does not spill into the high half.
    	if ( byLittleOrder )
    		return (readInt(input, byLittleOrder) & 0xFFFFFFFFL) + ((long) readInt(input, byLittleOrder) << 32);
        else
        	return ((long) readInt(input) << 32) + (readInt(input) & 0xFFFFFFFFL);
    }
    
	public static String readString(InputStream input) throws IOException {
		return readString(input, null);
	}
	
	public static String readString(InputStream input, String encoding) throws IOException {
		int byteToRead = readInt(input);
		// 0xffffffff is -1, the null marker.
		if (byteToRead == 0xffffffff)
			return null;

		byte[] bytes = readByteArray(input, byteToRead);

		return null==encoding? new String(bytes): new String(bytes, encoding);
	}

	private static byte[] readByteArray(InputStream input, int length) throws IOException {
		if (length < 0)
			throw new IOException("Invalid length: " + length);
		// Reads in chunks of at most 8192 bytes and starts the output at most that size, so a
		// large announced length is not allocated in full before the data arrives.
		byte[] buffer = new byte[8192];
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, buffer.length));
		int remaining = length;
		while (remaining > 0) {
			int n = input.read(buffer, 0, Math.min(buffer.length, remaining));
			if (n == -1)
				throw new EOFException();
			out.write(buffer, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	public static Date readDate(InputStream input) throws IOException {
		long ts = readLong(input);
		// A timestamp of -1 stands for null; other values are epoch milliseconds for
		// java.sql.Date.
		if (ts == -1) return null;
		return new Date(ts);
	}
	
	public static String readWKTCRS(InputStream input) throws IOException {
		return readString(input);
	}
	
	public static String readWKTCRS(InputStream input, String encoding) throws IOException {
		return readString(input, encoding);
	}	
	  
	public static byte[] readGeometry(InputStream input) throws IOException {
		int byteToRead = readInt(input);
		if (byteToRead == 0xffffffff) return null;

		return readByteArray(input, byteToRead);
	}

	public static Object readDate(ByteBuffer byteBuffer) {
		// No null marker here: every long, including -1, becomes a date.
		return new Date(byteBuffer.getLong());
	}

	public static byte[] readBytes(InputStream input) throws IOException {
		int byteToRead = readInt(input);
		if (byteToRead == 0xffffffff) return null;

		return readByteArray(input, byteToRead);
	}

}
