/*
 * Operation message that adds an integer event id, passed with the inherited signature to the
 * tracer's oracle-precondition-enter formatter when formatted.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class OraclePrecodnitionEnterMessage extends OperationMessage {
    private int eventId;

    public OraclePrecodnitionEnterMessage(TestManager registrar, String signature, int eventId) {
        super(registrar, signature);
        this.eventId = eventId;
    }

    protected StringBuffer format() {
      return tracer.formatOraclePreconditionEnter(registrar, signature, eventId);
    }
  }
