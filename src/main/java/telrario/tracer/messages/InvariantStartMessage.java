/*
 * Abstract base holding the invariant name and message shared by the instance and static
 * invariant-start messages.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public abstract class InvariantStartMessage extends TracerMessage {
    protected String name;
    protected String msg;

    public InvariantStartMessage(TestManager registrar, String name, String msg) {
        super(registrar);
        this.name = name;
        this.msg = msg;
    }
}
