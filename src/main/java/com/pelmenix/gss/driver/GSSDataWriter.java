package com.pelmenix.gss.driver;

import com.pelmenix.util.IOUtilities;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;

/**
 * Writes the plain values that GSSDataReader reads: big-endian numbers, one byte for a boolean,
 * strings and byte arrays as an int length and the bytes, dates as long milliseconds. A null
 * string or byte array has the length -1, a null date the milliseconds -1.
 */
public class GSSDataWriter {

	public static void writeInt(int value, OutputStream output) throws IOException {
		IOUtilities.writeInt(value, output);
	}

	public static void writeLong(long value, OutputStream output) throws IOException {
		writeInt((int) (value >>> 32), output);
		writeInt((int) value, output);
	}

	public static void writeDouble(double value, OutputStream output) throws IOException {
		IOUtilities.writeDouble(value, output);
	}

	public static void writeBoolean(boolean value, OutputStream output) throws IOException {
		output.write(value ? 1 : 0);
	}

	/**
	 * Encodes with the platform default charset.
	 */
	public static void writeString(String value, OutputStream output) throws IOException {
		writeString(value, null, output);
	}

	/**
	 * @param encoding
	 *            the charset, or null for the platform default
	 */
	public static void writeString(String value, String encoding, OutputStream output)
			throws IOException, UnsupportedEncodingException {
		writeBytes(value == null ? null : encoding == null ? value.getBytes() : value.getBytes(encoding), output);
	}

	public static void writeBytes(byte[] value, OutputStream output) throws IOException {
		if (value == null) {
			writeInt(-1, output);
		} else {
			writeInt(value.length, output);
			output.write(value);
		}
	}

	public static void writeDate(Date value, OutputStream output) throws IOException {
		writeLong(value == null ? -1 : value.getTime(), output);
	}
}
