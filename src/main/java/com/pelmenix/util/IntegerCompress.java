package com.pelmenix.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Packs signed ints into one to five bytes. The sign is folded into the lowest bit so that small
 * negative deltas stay short (0, -1, 1, -2 become 0, 1, 2, 3); the result is then written seven
 * bits a byte, low bits first, with the high bit set on every byte but the last.
 */
public class IntegerCompress
{
    public static void packInt(int value, OutputStream out) throws IOException {
        int folded = (value << 1) ^ (value >> 31);
        while ((folded & ~0x7F) != 0) {
            out.write((folded & 0x7F) | 0x80);
            folded >>>= 7;
        }
        out.write(folded);
    }

    public static int unpackInt(InputStream input) throws IOException {
        int folded = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            int b = IOUtilities.readByte(input);
            folded |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return (folded >>> 1) ^ -(folded & 1);
            }
        }
        throw new IOException("Packed int longer than five bytes");
    }
}
