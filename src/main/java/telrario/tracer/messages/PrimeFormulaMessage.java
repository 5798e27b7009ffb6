/*
 * Pairs an integer formula id with a boolean value and forwards both, with the registrar, to the
 * tracer's prime-formula formatter when its text is built.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class PrimeFormulaMessage extends TracerMessage {
    private int id;
    private boolean value;

    public PrimeFormulaMessage(TestManager registrar, int id, boolean value) {
        super(registrar);
        this.id = id;
        this.value = value;
    }

    protected StringBuffer format() {
      return tracer.formatPrimeFormula(registrar, id, value);
    }
  }
