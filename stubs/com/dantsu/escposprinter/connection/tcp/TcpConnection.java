// Stand-in for the ESC/POS printer library (com.dantsu.escposprinter), which no registry here serves: a LAN/Wi-Fi printer reached through a socket.
package com.dantsu.escposprinter.connection.tcp;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Connects a socket with a 30-second timeout for connect and reads, and keeps its output stream; a
 * failed connect closes it and throws.
 */
public class TcpConnection extends DeviceConnection {
    private static final int TIMEOUT_MS = 30000;
    private final String address;
    private final int port;
    private Socket socket;

    public TcpConnection(String address, int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    public TcpConnection connect() throws EscPosConnectionException {
        if (isConnected()) return this;
        socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(address, port), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            outputStream = socket.getOutputStream();
        } catch (IOException | IllegalArgumentException e) {
            disconnect();
            throw new EscPosConnectionException("Unable to connect to " + address + ":" + port + ": " + e.getMessage());
        }
        return this;
    }

    @Override
    public TcpConnection disconnect() {
        close(outputStream);
        close(socket);
        outputStream = null;
        socket = null;
        return this;
    }
}
