// Stand-in for the ESC/POS printer library (com.dantsu.escposprinter), which no registry here serves: the paired Bluetooth devices as printer connections.
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.util.Set;

public class BluetoothPrintersConnections {
    /** One connection per paired device, or null without a Bluetooth adapter. */
    public BluetoothConnection[] getList() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return null;
        Set<BluetoothDevice> paired = adapter.getBondedDevices();
        if (paired == null) return null;
        BluetoothConnection[] list = new BluetoothConnection[paired.size()];
        int i = 0;
        for (BluetoothDevice device : paired) list[i++] = new BluetoothConnection(device);
        return list;
    }

    /** The first paired device that accepts a connection (left connected), or null. */
    public static BluetoothConnection selectFirstPaired() {
        BluetoothConnection[] list = new BluetoothPrintersConnections().getList();
        if (list == null) return null;
        for (BluetoothConnection connection : list) {
            try {
                return connection.connect();
            } catch (EscPosConnectionException e) {
                // not a reachable printer: try the next one
            }
        }
        return null;
    }
}
