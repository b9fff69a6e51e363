// Stand-in for the ESC/POS printer library (com.dantsu.escposprinter), which no registry here serves: a link to a printer that collects bytes and sends them in one go.
package com.dantsu.escposprinter.connection;

import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class DeviceConnection {
    /** Set by connect(), cleared by disconnect(). */
    protected OutputStream outputStream;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public abstract DeviceConnection connect() throws EscPosConnectionException;

    public abstract DeviceConnection disconnect();

    public boolean isConnected() {
        return outputStream != null;
    }

    /** Queues bytes until send(). */
    public void write(byte[] bytes) {
        data.write(bytes, 0, bytes.length);
    }

    public void send() throws EscPosConnectionException {
        if (!isConnected()) throw new EscPosConnectionException("Printer is not connected");
        try {
            outputStream.write(data.toByteArray());
            outputStream.flush();
            data.reset();
        } catch (IOException e) {
            throw new EscPosConnectionException("Unable to send data to the printer: " + e.getMessage());
        }
    }

    protected static void close(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }
}
