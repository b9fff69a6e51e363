// Stand-in for the ESC/POS printer library (com.dantsu.escposprinter), which no registry here serves: finds an attached USB printer.
package com.dantsu.escposprinter.connection.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class UsbPrintersConnections {
    /** The first attached device with a printer-class interface, or null. */
    public static UsbConnection selectFirstConnected(Context context) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) return null;
        for (UsbDevice device : manager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                    return new UsbConnection(manager, device);
                }
            }
        }
        return null;
    }
}
