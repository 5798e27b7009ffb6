/*
 * Abstract base holding the operation signature shared by the oracle precondition and
 * postcondition entry messages.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public abstract class OperationMessage extends TracerMessage {
    protected String signature;

    public OperationMessage(TestManager registrar, String signature) {
        super(registrar);
        this.signature = signature;
    }
}
