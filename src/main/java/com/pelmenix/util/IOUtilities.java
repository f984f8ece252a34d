package com.pelmenix.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes and reads ints and doubles in big-endian byte order, the order that the byte-order flag
 * 0 of WKB declares.
 */
public class IOUtilities
{
    public static void writeInt(int value, OutputStream out) throws IOException {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    public static void writeDouble(double value, OutputStream out) throws IOException {
        long bits = Double.doubleToLongBits(value);
        writeInt((int) (bits >>> 32), out);
        writeInt((int) bits, out);
    }

    public static double readDouble(InputStream input) throws IOException {
        long bits = 0;
        for (int i = 0; i < 8; i++) {
            bits = (bits << 8) | readByte(input);
        }
        return Double.longBitsToDouble(bits);
    }

    // a stream that ends early is an error, not a -1 folded into the value
    static int readByte(InputStream input) throws IOException {
        int b = input.read();
        if (b < 0) throw new EOFException();
        return b;
    }
}
