package telrario.tracer.impl;

import telrario.tracer.TracerInternalError;

import java.io.IOException;
import java.io.Writer;

/**
 * Sends the trace to a character stream. Clones share the stream, and each message is written
 * whole under its lock.
 */
public class WriteToWriter extends AbstractWriter {

    private final Writer writer;

    public WriteToWriter(Writer writer) {
        this.writer = writer;
    }

    @Override
    public void sendMessage(StringBuffer message) {
        // A writer that was given no header or footer receives null for them.
        if (message == null) {
            return;
        }
        // Locks on the stream itself, so whatever else shares the stream and locks it cannot split
        // a message.
        synchronized (writer) {
            try {
                writer.write(message.toString());
                // Flushed before the lock is released, so a message is not held in a buffer while
                // others write.
                writer.flush();
            } catch (IOException e) {
                throw new TracerInternalError("Cannot write the trace", e);
            }
        }
    }

}
