/*
 * Carries only the registrar; formatting asks the tracer's oracle-exit formatter for the text.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class OracleExitMessage extends TracerMessage {
    public OracleExitMessage(TestManager registrar) {
        super(registrar);
    }

    protected StringBuffer format() {
      return tracer.formatOracleExit(registrar);
    }
  }
