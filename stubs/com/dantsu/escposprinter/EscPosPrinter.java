// Stand-in for the ESC/POS printer library (com.dantsu.escposprinter), which no registry here serves: turns formatted text into ESC/POS bytes and sends them.
package com.dantsu.escposprinter;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class EscPosPrinter extends EscPosPrinterSize {
    private static final byte[] FEED_AND_CUT = {0x1B, 0x64, 0x04, 0x1D, 0x56, 0x01};
    private final DeviceConnection printerConnection;

    public EscPosPrinter(DeviceConnection printerConnection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) throws EscPosConnectionException {
        super(printerDpi, printerWidthMM, printerNbrCharactersPerLine);
        if (printerConnection == null) throw new EscPosConnectionException("No printer connection.");
        this.printerConnection = printerConnection;
        if (!printerConnection.isConnected()) printerConnection.connect();
    }

    /**
     * Each line may start with [L], [C] or [R] (sent as ESC a n); text goes as ISO-8859-1 bytes,
     * each &lt;img&gt;HEX&lt;/img&gt; as the bytes its hex spells. Then line feeds, a cut, and send.
     */
    public EscPosPrinter printFormattedTextAndCut(String text) throws EscPosConnectionException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String[] lines = text.split("\n", -1);
        int count = text.endsWith("\n") ? lines.length - 1 : lines.length;
        for (int i = 0; i < count; i++) {
            String line = lines[i];
            int align = line.startsWith("[L]") ? 0 : line.startsWith("[C]") ? 1 : line.startsWith("[R]") ? 2 : -1;
            if (align >= 0) {
                out.write(0x1B);
                out.write(0x61);
                out.write(align);
                line = line.substring(3);
            }
            int start;
            while ((start = line.indexOf("<img>")) >= 0) {
                int end = line.indexOf("</img>", start);
                if (end < 0) break;
                writeText(out, line.substring(0, start));
                String hex = line.substring(start + 5, end);
                for (int k = 0; k + 1 < hex.length(); k += 2) out.write(Integer.parseInt(hex.substring(k, k + 2), 16));
                line = line.substring(end + 6);
            }
            writeText(out, line);
            out.write('\n');
        }
        out.write(FEED_AND_CUT, 0, FEED_AND_CUT.length);
        printerConnection.write(out.toByteArray());
        printerConnection.send();
        return this;
    }

    private static void writeText(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }

    public void disconnectPrinter() {
        printerConnection.disconnect();
    }
}
