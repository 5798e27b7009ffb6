/*
 * Holds one operation's coverage info and, when formatted, passes it with the registrar to the
 * tracer's coverage-structure formatter.
 */
package telrario.tracer.messages;

import telrario.lang.coverage.OperationInfo;
import telrario.lang.synchronization.TestManager;

public class CoverageStructureMessage extends TracerMessage {
    private OperationInfo op;

    public CoverageStructureMessage(TestManager registrar, OperationInfo op) {
        super(registrar);
        this.op = op;
    }

    protected StringBuffer format() {
      return tracer.formatCoverageStructure(registrar, op);
    }
  }
