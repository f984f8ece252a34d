/*
 * Writes single values to an OutputStream, each after a one-byte null flag: 1 alone means null,
 * while 0 is followed by the value's bytes. Numbers go most significant byte first unless
 * byLittleOrder is set. Float and double write the flag themselves, then pass their raw bit
 * patterns to writeIntInternally or writeLongInternally with the null check off, so the flag is
 * not written twice. Strings, byte arrays, CRS text and geometry use writeInt for a length prefix,
 * which carries its own 0 flag, before the raw bytes.
 */
package com.pelmenix.gss.driver;

import com.zalnolix.sdk.reference.crs.CoordinateReferenceSystem;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;

public class GSSNullableDataWriter {

	/**
	 * Writes only the flag byte 1, the same marker the typed writers emit for a null value.
	 */
	public static final void writeNull(OutputStream outputStream)
			throws IOException {
		outputStream.write(1);
	}

	public static final void writeShort(Object value, OutputStream outputStream)
			throws IOException {
		writeShort(value, outputStream, false);
	}

	public static final void writeShort(Object value,
			OutputStream outputStream, boolean byLittleOrder)
			throws IOException {
		if (value == null) {
			outputStream.write(1);
			return;
		}

		// The type check runs after the null test and before any byte is written, so a rejected
		// value leaves the stream untouched.
		if (!(value instanceof Number))
			throw new IOException(
					"Mismatched Type. The given value is not type of Number.");

		outputStream.write(0);

		// shortValue narrows, so an Integer 65537 is written as 1; 258 in big-endian order gives
		// the three bytes 00 01 02.
		short svalue = ((Number) value).shortValue();
		if (byLittleOrder) {
			outputStream.write((svalue >>> 0) & 0xFF);
			outputStream.write((svalue >>> 8) & 0xFF);
		} else {
			outputStream.write((svalue >>> 8) & 0xFF);
			outputStream.write((svalue >>> 0) & 0xFF);
		}
	}

	public static final void writeInt(Object value, OutputStream outputStream)
			throws IOException {
		writeInt(value, outputStream, false);
	}

	public static final void writeInt(Object value, OutputStream outputStream,
			boolean byLittleOrder) throws IOException {
		writeIntInternally(value, outputStream, byLittleOrder, true);
	}

	/**
	 * With needsNullCheck true this writes the flag as writeInt does; with it false no flag is
	 * written and null becomes 0, so callers that already wrote their own flag get a bare 4-byte
	 * payload.
	 */
	public static final void writeIntInternally(Object value,
			OutputStream outputStream, boolean byLittleOrder,
			boolean needsNullCheck) throws IOException {
		if (value == null) {
			if (needsNullCheck) {
				outputStream.write(1);
				return;
			} else {
				value = Integer.valueOf(0);
			}
		}

		if (!(value instanceof Number))
			throw new IOException(
					"Mismatched Type. The given value is not type of Number.");

		if (needsNullCheck)
			outputStream.write(0);

		// For 1 the big-endian bytes are 00 00 00 01 and the little-endian ones are 01 00 00 00;
		// the unsigned shift and 0xFF mask pick out each byte whatever the sign.
		int ivalue = ((Number) value).intValue();
		if (byLittleOrder) {
			outputStream.write((ivalue >>> 0) & 0xFF);
			outputStream.write((ivalue >>> 8) & 0xFF);
			outputStream.write((ivalue >>> 16) & 0xFF);
			outputStream.write((ivalue >>> 24) & 0xFF);
		} else {
			outputStream.write((ivalue >>> 24) & 0xFF);
			outputStream.write((ivalue >>> 16) & 0xFF);
			outputStream.write((ivalue >>> 8) & 0xFF);
			outputStream.write((ivalue >>> 0) & 0xFF);
		}
	}

	public static final void writeFloat(Object value, OutputStream outputStream)
			throws IOException {
		writeFloat(value, outputStream, false);
	}

	public static final void writeFloat(Object value,
			OutputStream outputStream, boolean byLittleOrder)
			throws IOException {
		if (value == null) {
			outputStream.write(1);
			return;
		}

		if (!(value instanceof Number))
			throw new IOException(
					"Mismatched Type. The given value is not type of Number.");

		// The flag is written here because the delegate below is told not to; 1.0f has bit pattern
		// 0x3F800000, giving 00 3F 80 00 00 big-endian.
		outputStream.write(0);

		float fvalue = ((Number) value).floatValue();
		writeIntInternally(Float.floatToIntBits(fvalue), outputStream,
				byLittleOrder, false);
	}

	public static final void writeLong(Object value, OutputStream outputStream)
			throws IOException {
		writeLong(value, outputStream, false);
	}

	public static final void writeLong(Object value,
			OutputStream outputStream, boolean byLittleOrder)
			throws IOException {
		writeLongInternally(value, outputStream, byLittleOrder, true);
	}
	
	/**
	 * Same contract as writeIntInternally but with eight bytes; the int casts are needed because
	 * OutputStream.write takes an int.
	 */
	private static final void writeLongInternally(Object value,
			OutputStream outputStream, boolean byLittleOrder,
			boolean needsNullCheck) throws IOException {
		if (value == null) {
			if (needsNullCheck) {
				outputStream.write(1);
				return;
			} else {
				value = Long.valueOf(0);
			}
		}

		if (!(value instanceof Number))
			throw new IOException(
					"Mismatched Type. The given value is not type of Number.");

		if (needsNullCheck)
			outputStream.write(0);

		long lvalue = ((Number) value).longValue();
		if (byLittleOrder) {
			outputStream.write((int)((lvalue >>> 0) & 0xFF));
			outputStream.write((int)((lvalue >>> 8) & 0xFF));
			outputStream.write((int)((lvalue >>> 16) & 0xFF));
			outputStream.write((int)((lvalue >>> 24) & 0xFF));
			outputStream.write((int)((lvalue >>> 32) & 0xFF));
			outputStream.write((int)((lvalue >>> 40) & 0xFF));
			outputStream.write((int)((lvalue >>> 48) & 0xFF));
			outputStream.write((int)((lvalue >>> 56) & 0xFF));
		} else {
			outputStream.write((int)((lvalue >>> 56) & 0xFF));
			outputStream.write((int)((lvalue >>> 48) & 0xFF));
			outputStream.write((int)((lvalue >>> 40) & 0xFF));
			outputStream.write((int)((lvalue >>> 32) & 0xFF));
			outputStream.write((int)((lvalue >>> 24) & 0xFF));
			outputStream.write((int)((lvalue >>> 16) & 0xFF));
			outputStream.write((int)((lvalue >>> 8) & 0xFF));
			outputStream.write((int)((lvalue >>> 0) & 0xFF));
		}
	}

	public static final void writeDouble(Object value,
			OutputStream outputStream) throws IOException {
		writeDouble(value, outputStream, false);
	}

	public static final void writeDouble(Object value,
			OutputStream outputStream, boolean byLittleOrder)
			throws IOException {
		if (value == null) {
			outputStream.write(1);
			return;
		}

		if (!(value instanceof Number))
			throw new IOException(
					"Mismatched Type. The given value is not type of Number.");

		outputStream.write(0);

		double dvalue = ((Number) value).doubleValue();
		writeLongInternally(Double.doubleToLongBits(dvalue), outputStream,
				byLittleOrder, false);
	}

	/**
	 * 
	 * String을 write 할 때 byte[] 의 크기를 나타내는 int를 같이 쓰도록 한다.
	 * 
	 * @param str
	 * @param outputStream
	 * @throws IOException
	 */
	public static void writeString(String str, OutputStream outputStream)
			throws IOException {
		if (str == null)
			outputStream.write(1);
		else {
			// Non-null output is flag 0, a four-byte big-endian length, then the bytes in the
			// platform default charset; an empty string writes five 00 bytes and nothing more.
			byte[] bytes = str.getBytes();
			writeInt(bytes.length, outputStream);
			outputStream.write(bytes);
		}
	}

	public static void writeString(String str, String encoding,
			OutputStream outputStream) throws IOException,
			UnsupportedEncodingException {
		if (str == null)
			outputStream.write(1);
		else {
			byte[] bytes = encoding == null ? str.getBytes() : str
					.getBytes(encoding);
			writeInt(bytes.length, outputStream);
			outputStream.write(bytes);
		}
	}

	public static void writeBoolean(Object value, OutputStream outputStream)
			throws IOException {
		if (value == null) {
			outputStream.write(1);
			return;
		}

		if (!(value instanceof Boolean))
			throw new IOException(
					"Mismatched Type. The given value is not type of Boolean.");

		outputStream.write(0);
		outputStream.write(((Boolean) value).booleanValue() ? 1 : 0);
	}

	public static void writeDate(Date date, OutputStream outputStream)
			throws IOException {
		// A date is written as its epoch milliseconds through writeLong: flag 0 plus eight
		// big-endian bytes.
		if (date == null)
			outputStream.write(1);
		else
			writeLong(date.getTime(), outputStream);
	}

	public static void writeCRS(CoordinateReferenceSystem crs, String encoding,
			OutputStream outputStream) throws IOException {
		// Null here is not the single byte 1: writeInt(-1) emits flag 0 and then FF FF FF FF, so a
		// reader sees a length of -1.
		if (crs == null) {
			writeInt(-1, outputStream);
		} else {
			writeString(crs.toWKT(), encoding, outputStream);
		}
	}

	public static void writeGeometry(byte[] geomBytes, OutputStream outputStream)
			throws IOException {
		// As in writeCRS, absence is a length of -1 rather than the null flag; a present array is
		// length-prefixed the same way as a string.
		if (geomBytes == null) {
			writeInt(-1, outputStream);
		} else {
			writeInt(geomBytes.length, outputStream);
			outputStream.write(geomBytes);
		}
	}

	public static void writeBytes(byte[] value, OutputStream outputStream)
			throws IOException {
		// Here null is the single flag byte 1, while a non-null array, even an empty one, gets
		// flag 0 and a length prefix.
		if (value == null) {
			outputStream.write(1);
		} else {
			writeInt(value.length, outputStream);
			outputStream.write(value);
		}
	}
}
