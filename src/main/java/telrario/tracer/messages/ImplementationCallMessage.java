/*
 * Abstract base holding a method name and argument array shared by the static and instance
 * call-entry messages.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public abstract class ImplementationCallMessage extends TracerMessage {
    protected String method;
    protected Object[] args;

    public ImplementationCallMessage(TestManager registrar, String method,
    				Object[] args) {
        super(registrar);
        this.method = method;
        this.args = args;
    }
}
