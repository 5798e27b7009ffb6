package telrario.tracer.impl;

import telrario.tracer.TracerInternalError;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes the trace of each test into its own file, trace&lt;test id&gt;.log, in one directory.
 * The file is emptied when the test's trace is prepared.
 */
public class WriteToDirectory extends AbstractWriter {

    private final File directory;

    public WriteToDirectory(File directory) {
        this.directory = directory;
        // An existing directory is kept; mkdirs also makes missing parents, and if it cannot,
        // construction fails.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new TracerInternalError("Cannot create trace directory " + directory);
        }
    }

    private File getFile() {
        // Built anew on each call from the current test id, so the file follows setTestId.
        return new File(directory, "trace" + getTestId() + ".log");
    }

    @Override
    public synchronized void prepare() {
        try {
            // Opening without append creates the file or truncates it to zero length; the writer
            // is closed at once.
            new FileWriter(getFile()).close();
        } catch (IOException e) {
            throw new TracerInternalError("Cannot create trace file " + getFile(), e);
        }
        super.prepare();
    }

    @Override
    public void sendMessage(StringBuffer message) {
        // Not locked here; append takes the class-wide lock.
        if (message != null) {
            WriteToFile.append(getFile(), message);
        }
    }

}
