// Stand-in for the ESC/POS printer library (com.dantsu.escposprinter), which no registry here serves: a Bluetooth printer reached through an RFCOMM (serial port profile) socket.
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.IOException;
import java.util.UUID;

/**
 * Opens an RFCOMM socket to the device on the serial port profile UUID and keeps its output
 * stream; a failed connect closes both and throws.
 */
public class BluetoothConnection extends DeviceConnection {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final BluetoothDevice device;
    private BluetoothSocket socket;

    public BluetoothConnection(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public BluetoothConnection connect() throws EscPosConnectionException {
        if (isConnected()) return this;
        if (device == null) throw new EscPosConnectionException("Bluetooth device is not connected.");
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            outputStream = socket.getOutputStream();
        } catch (IOException | SecurityException e) {
            disconnect();
            throw new EscPosConnectionException("Unable to connect to bluetooth device: " + e.getMessage());
        }
        return this;
    }

    @Override
    public BluetoothConnection disconnect() {
        close(outputStream);
        close(socket);
        outputStream = null;
        socket = null;
        return this;
    }
}
