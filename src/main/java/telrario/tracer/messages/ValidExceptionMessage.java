/*
 * Keeps a throwable and hands it with the registrar to the tracer's valid-exception formatter when
 * its text is built.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class ValidExceptionMessage extends TracerMessage {
    private Throwable ex;

    public ValidExceptionMessage(TestManager registrar, Throwable ex) {
        super(registrar);
        this.ex = ex;
    }

    protected StringBuffer format() {
      return tracer.formatValidException(registrar, ex);
    }
  }
