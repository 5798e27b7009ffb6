/*
 * Sends each non-null message over a socket. The socket is opened on the first send and kept until
 * finish(). clone() clears the socket and stream, so a copy never uses its prototype's connection.
 * sendMessage() and finish() lock the same instance, so a message cannot be cut off by a close.
 */
package telrario.tracer.impl;

import telrario.tracer.TracerInternalError;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Sends the trace over TCP to a trace monitor. Each clone, that is each test, opens its own
 * connection on its first message and closes it when its trace is finished.
 */
public class WriteToMonitor extends AbstractWriter {

    private final InetAddress address;
    private final int port;
    private Socket socket;
    private Writer out;

    public WriteToMonitor(InetAddress address, int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    public WriteToMonitor clone() {
        WriteToMonitor newObj = (WriteToMonitor)super.clone();
        // With these cleared, the copy opens its own connection on its first message.
        newObj.socket = null;
        newObj.out = null;
        return newObj;
    }

    @Override
    public synchronized void sendMessage(StringBuffer message) {
        if (message == null) {
            return;
        }
        try {
            if (socket == null) {
                socket = new Socket(address, port);
                out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            }
            out.write(message.toString());
            // Flushing after each write sends the message at once instead of leaving it in the
            // writer's buffer.
            out.flush();
        } catch (IOException e) {
            throw new TracerInternalError("Cannot send the trace to the monitor at " + address + ":" + port, e);
        }
    }

    @Override
    public synchronized void finish() {
        super.finish();
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                throw new TracerInternalError("Cannot close the connection to the monitor", e);
            } finally {
                // These are cleared in finally even when close fails, so a later message opens a
                // new connection.
                socket = null;
                out = null;
            }
        }
    }

}
