package telrario.tracer.impl;

import telrario.tracer.TracerInternalError;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes the trace into one file. The file is emptied when the writer is made; the clones that the
 * tests use append to it, one whole message at a time.
 */
public class WriteToFile extends AbstractWriter {

    private final File file;

    public WriteToFile(File file) {
        this.file = file;
        try {
            // Opening without append creates the file or truncates it; the writer is closed at
            // once.
            new FileWriter(file).close();
        } catch (IOException e) {
            throw new TracerInternalError("Cannot create trace file " + file, e);
        }
    }

    @Override
    public void sendMessage(StringBuffer message) {
        if (message != null) {
            append(file, message);
        }
    }

    /**
     * Appends the message to the file; the lock on the class keeps messages from interleaving.
     */
    static void append(File file, StringBuffer message) {
        // One lock for all files and all instances, so clones and directory writers never
        // interleave their messages.
        synchronized (WriteToFile.class) {
            // A new append-mode writer for each message; try-with-resources closes it even when
            // write fails.
            try (FileWriter out = new FileWriter(file, true)) {
                out.write(message.toString());
            } catch (IOException e) {
                throw new TracerInternalError("Cannot write trace file " + file, e);
            }
        }
    }

}
