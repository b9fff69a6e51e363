package com.talralio.calculatorbon.pos;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.lang.ref.WeakReference;

/**
 * Prints the texts of an AsyncEscPosPrinter in the background, shows the progress and the outcome,
 * and tells the callback.
 */
public abstract class AsyncEscPosPrint extends AsyncTask<AsyncEscPosPrinter, Integer, AsyncEscPosPrint.PrinterStatus> {
    public static final int FINISH_SUCCESS = 1;
    public static final int FINISH_NO_PRINTER = 2;
    public static final int FINISH_PRINTER_DISCONNECTED = 3;

    private static final String[] PROGRESS = {"", "Menghubungkan printer...", "Mencetak...", "Selesai mencetak"};

    protected ProgressDialog dialog;
    protected WeakReference<Context> weakContext;
    protected OnPrintFinished onPrintFinished;

    public AsyncEscPosPrint(Context context) {
        this(context, null);
    }

    public AsyncEscPosPrint(Context context, OnPrintFinished onPrintFinished) {
        this.weakContext = new WeakReference<>(context);
        this.onPrintFinished = onPrintFinished;
    }

    /**
     * Connects to the job's printer and sends each of its texts; the status code tells how it ended.
     */
    @Override
    protected PrinterStatus doInBackground(AsyncEscPosPrinter... printersData) {
        if (printersData.length == 0) {
            return new PrinterStatus(null, FINISH_NO_PRINTER);
        }
        AsyncEscPosPrinter printerData = printersData[0];
        DeviceConnection deviceConnection = printerData.getPrinterConnection();
        if (deviceConnection == null) {
            return new PrinterStatus(printerData, FINISH_NO_PRINTER);
        }
        publishProgress(1);
        try {
            EscPosPrinter printer = new EscPosPrinter(deviceConnection, printerData.getPrinterDpi(),
                    printerData.getPrinterWidthMM(), printerData.getPrinterNbrCharactersPerLine());
            publishProgress(2);
            for (String textToPrint : printerData.getTextsToPrint()) {
                printer.printFormattedTextAndCut(textToPrint);
            }
            printer.disconnectPrinter();
            publishProgress(3);
        } catch (EscPosConnectionException e) {
            e.printStackTrace();
            return new PrinterStatus(printerData, FINISH_PRINTER_DISCONNECTED);
        }
        return new PrinterStatus(printerData, FINISH_SUCCESS);
    }

    @Override
    protected void onPreExecute() {
        Context context = weakContext.get();
        if (context != null) {
            dialog = new ProgressDialog(context);
            dialog.setTitle("Print");
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (dialog != null) {
            dialog.setMessage(PROGRESS[progress[0]]);
        }
    }

    @Override
    protected void onPostExecute(PrinterStatus result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        int status = result.getPrinterStatus();
        Context context = weakContext.get();
        if (context != null) {
            new AlertDialog.Builder(context)
                    .setTitle("Print")
                    .setMessage(status == FINISH_SUCCESS ? "Struk berhasil dicetak."
                            : status == FINISH_NO_PRINTER ? "Printer tidak ditemukan."
                            : "Printer tidak dapat terhubung.")
                    .setPositiveButton("OK", null)
                    .show();
        }
        if (onPrintFinished != null) {
            if (status == FINISH_SUCCESS) {
                onPrintFinished.onSuccess(result.getAsyncEscPosPrinter());
            } else {
                onPrintFinished.onError(result.getAsyncEscPosPrinter(), status);
            }
        }
    }

    public static class PrinterStatus {
        private final AsyncEscPosPrinter asyncEscPosPrinter;
        private final int printerStatus;

        public PrinterStatus(AsyncEscPosPrinter asyncEscPosPrinter, int printerStatus) {
            this.asyncEscPosPrinter = asyncEscPosPrinter;
            this.printerStatus = printerStatus;
        }

        public AsyncEscPosPrinter getAsyncEscPosPrinter() {
            return asyncEscPosPrinter;
        }

        public int getPrinterStatus() {
            return printerStatus;
        }
    }

    public interface OnPrintFinished {
        void onError(AsyncEscPosPrinter asyncEscPosPrinter, int codeException);

        void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter);
    }
}
