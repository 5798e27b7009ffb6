/*
 * Accepts every message and drops it, so nothing is written.
 */
package telrario.tracer.impl;

/**
 * Discards the trace.
 */
public class WriteToNull extends AbstractWriter {

    @Override
    public void sendMessage(StringBuffer message) {
    }

}
