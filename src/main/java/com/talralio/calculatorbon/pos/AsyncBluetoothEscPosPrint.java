/*
 * Prepares a Bluetooth connection and then hands the print job to the AsyncEscPosPrint base task.
 * With no printer object it returns early. Otherwise it reports progress 1 and then either builds
 * a printer on the first paired Bluetooth device or opens the connection already set.
 */
package com.talralio.calculatorbon.pos;

import android.content.Context;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

public class AsyncBluetoothEscPosPrint extends AsyncEscPosPrint {
    public AsyncBluetoothEscPosPrint(Context context) {
        super(context);
    }

    public AsyncBluetoothEscPosPrint(Context context, OnPrintFinished callback) {
        super(context, callback);
    }

    @Override
    protected PrinterStatus doInBackground(AsyncEscPosPrinter... printerData) {
        // Check if printer data empty
        if (printerData.length == 0) {
            // With no printer object it returns status code 2 with no printer and never calls the
            // base class.
            return new PrinterStatus(null, 2);
        }

        // Save the current configuration for binary print
        AsyncEscPosPrinter printer = printerData[0];
        DeviceConnection printerConnection = printer.getPrinterConnection();

        publishProgress(1);

        // Check if printer connection null
        if(printerConnection == null) {
            // A replacement printer on the first paired Bluetooth device keeps the dpi, width,
            // characters per line and texts. It is written back into printerData[0] so the base
            // class receives it.
            printerData[0] = new AsyncEscPosPrinter(
                    BluetoothPrintersConnections.selectFirstPaired(),
                    printer.getPrinterDpi(),
                    printer.getPrinterWidthMM(),
                    printer.getPrinterNbrCharactersPerLine()
            );
            printerData[0] .setTextsToPrint(printer.getTextsToPrint());

        } else {
            try {
                printerConnection.connect();
            } catch (EscPosConnectionException e) {
                // A failed connect is only logged, and the job still goes on to the base class.
                e.printStackTrace();
            }
        }

        return super.doInBackground(printerData);
    }

}
