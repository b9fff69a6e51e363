/*
 * Combines the size settings of EscPosPrinterSize with a device connection and an array of texts.
 * AsyncBluetoothEscPosPrint reads both and may rebuild the object around a new connection.
 */
package com.talralio.calculatorbon.pos;

import com.dantsu.escposprinter.EscPosPrinterSize;
import com.dantsu.escposprinter.connection.DeviceConnection;

public class AsyncEscPosPrinter extends EscPosPrinterSize {
    private DeviceConnection printerConnection;
    private String[] textsToPrint;


    public AsyncEscPosPrinter(DeviceConnection printerConnection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) {
        super(printerDpi, printerWidthMM, printerNbrCharactersPerLine);
        this.printerConnection = printerConnection;
        // It starts as an empty array, so addTextToPrint and getTextsToPrint work before
        // setTextsToPrint is called.
        this.textsToPrint = new String[0];
    }

    /**
     * Get printer connection
     * @return DeviceConnection
     */
    public DeviceConnection getPrinterConnection() {
        return printerConnection;
    }

    public AsyncEscPosPrinter setTextsToPrint(String[] textsToPrint) {
        // Keeps the given array itself. If it is null, the next addTextToPrint throws when it
        // reads length.
        this.textsToPrint = textsToPrint;

        return this;
    }

    /**
     * Each call copies everything into an array one slot longer, so two texts become a new
     * three-slot array. It returns this, so calls can be chained.
     */
    public AsyncEscPosPrinter addTextToPrint(String textToPrint) {
        int length = this.textsToPrint.length;

        String[] textsToPrint = new String[length + 1];

        System.arraycopy(this.textsToPrint, 0, textsToPrint, 0, length);
        textsToPrint[length] = textToPrint;
        this.textsToPrint = textsToPrint;

        return this;
    }

    /**
     * Get texts to print
     * @return String[]
     */
    public String[] getTextsToPrint() {
        return textsToPrint;
    }


}
