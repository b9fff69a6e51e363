// Stand-in for the ESC/POS printer library (com.dantsu.escposprinter), which no registry here serves: the hex form of bytes carried inside an <img> tag.
package com.dantsu.escposprinter.textparser;

public class PrinterTextParserImg {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** Two uppercase hex digits per byte; EscPosPrinter decodes them back. */
    public static String bytesToHexadecimalString(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = HEX[(bytes[i] >> 4) & 0xF];
            out[2 * i + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(out);
    }
}
