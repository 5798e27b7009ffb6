/*
 * Value message that adds a primitive flag; formatting sends the flag, placed between the name and
 * the value, to the tracer's scenario-value formatter beside the inherited fields.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class ScenarioValueMessage extends ValueMessage {
    private boolean isPrimitive;
    public ScenarioValueMessage(TestManager registrar, String kind, String type,
                          String name, boolean isPrimitive, Object value) {
        super(registrar, kind, type, name, value);
        this.isPrimitive = isPrimitive;
    }

    protected StringBuffer format() {
      return tracer.formatScenarioValue(registrar, kind, type, name, isPrimitive, value);
    }
  }
