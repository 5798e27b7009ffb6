/*
 * Stores a result value together with a type string for it, and passes both with the registrar to
 * the tracer's implementation-result formatter on formatting.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class ImplementationResultMessage extends TracerMessage {
    private String resultType;
    private Object result;

    public ImplementationResultMessage(TestManager registrar,
                                     String resultType, Object result) {
        super(registrar);
        this.resultType = resultType;
        this.result = result;
    }

    protected StringBuffer format() {
      return tracer.formatImplementationResult(registrar, resultType, result);
    }
  }
