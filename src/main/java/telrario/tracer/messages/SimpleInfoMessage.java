/*
 * Abstract base holding one info string for the several messages that format plain text.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public abstract class SimpleInfoMessage extends TracerMessage {
    protected String info;

    public SimpleInfoMessage(TestManager registrar, String info) {
        super(registrar);
        this.info = info;
    }
}
