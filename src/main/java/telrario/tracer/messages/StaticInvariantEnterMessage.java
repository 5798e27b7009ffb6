/*
 * Invariant-start message for a class rather than an instance: the class name string goes with the
 * inherited name and message to the tracer's invariant-start overload.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class StaticInvariantEnterMessage extends InvariantStartMessage {
    private String className;

    public StaticInvariantEnterMessage(TestManager registrar, String className,
                                     String name, String msg) {
        super(registrar, name, msg);
        this.className = className;
    }

    protected StringBuffer format() {
      return tracer.formatInvariantStart(registrar, className, name, msg);
    }
}
