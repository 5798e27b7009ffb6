/*
 * Operation message whose inherited signature goes to the tracer's oracle-postcondition-enter
 * formatter; unlike the precondition variant it carries no event id.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class OraclePostcodnitionEnterMessage extends OperationMessage {
    public OraclePostcodnitionEnterMessage(TestManager registrar, String signature) {
        super(registrar, signature);
    }

    protected StringBuffer format() {
      return tracer.formatOraclePostconditionEnter(registrar, signature);
    }
  }
