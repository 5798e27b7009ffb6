/*
 * Abstract base sharing a throwable, an info string and tag and value arrays, so each subclass
 * picks which tracer exception formatter receives them.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public abstract class ExceptionMessage extends TracerMessage {
    protected Throwable cause;
    protected String info;
    protected String[] tags;
    protected String[]  values;

    public ExceptionMessage(TestManager registrar, Throwable cause, String info,
                          String[] tags, String[] values) {
        super(registrar);
        this.cause = cause;
        this.info = info;
        this.tags = tags;
        this.values = values;
    }
}
