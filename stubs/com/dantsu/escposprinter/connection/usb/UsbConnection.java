// Stand-in for the ESC/POS printer library (com.dantsu.escposprinter), which no registry here serves: a USB printer written to by bulk transfer.
package com.dantsu.escposprinter.connection.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.IOException;
import java.io.OutputStream;

public class UsbConnection extends DeviceConnection {
    private static final int TIMEOUT_MS = 5000, CHUNK = 16384;
    private final UsbManager usbManager;
    private final UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;

    public UsbConnection(UsbManager usbManager, UsbDevice device) {
        this.usbManager = usbManager;
        this.device = device;
    }

    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public UsbConnection connect() throws EscPosConnectionException {
        if (isConnected()) return this;
        UsbEndpoint out = null;
        for (int i = 0; out == null && device != null && i < device.getInterfaceCount(); i++) {
            UsbInterface iface = device.getInterface(i);
            for (int j = 0; j < iface.getEndpointCount(); j++) {
                UsbEndpoint ep = iface.getEndpoint(j);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                    usbInterface = iface;
                    out = ep;
                    break;
                }
            }
        }
        if (out == null) throw new EscPosConnectionException("No bulk OUT endpoint on the USB device.");
        connection = usbManager.openDevice(device);
        if (connection == null || !connection.claimInterface(usbInterface, true)) {
            disconnect();
            throw new EscPosConnectionException("Unable to open the USB device.");
        }
        final UsbEndpoint endpoint = out;
        final UsbDeviceConnection c = connection;
        outputStream = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                while (len > 0) {
                    int n = c.bulkTransfer(endpoint, b, off, Math.min(len, CHUNK), TIMEOUT_MS);
                    if (n <= 0) throw new IOException("USB bulk transfer failed");
                    off += n;
                    len -= n;
                }
            }
        };
        return this;
    }

    @Override
    public UsbConnection disconnect() {
        if (connection != null) {
            if (usbInterface != null) connection.releaseInterface(usbInterface);
            connection.close();
        }
        connection = null;
        outputStream = null;
        return this;
    }
}
