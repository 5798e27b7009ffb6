/*
 * Abstract base holding the kind, type and name strings plus a value object, shared by the model
 * and scenario value messages, each of which picks its own tracer formatter.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public abstract class ValueMessage extends TracerMessage {
    protected String kind;
    protected String type;
    protected String name;
    protected Object value;

    public ValueMessage(TestManager registrar, String kind, String type,
                          String name, Object value) {
        super(registrar);
        this.kind = kind;
        this.type = type;
        this.name = name;
        this.value = value;
    }
}
