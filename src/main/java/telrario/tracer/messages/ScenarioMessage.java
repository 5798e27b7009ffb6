/*
 * Info-text message whose inherited string is passed together with the registrar to the tracer's
 * scenario-message formatter.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class ScenarioMessage extends SimpleInfoMessage {
    public ScenarioMessage(TestManager registrar, String info) {
        super(registrar, info);
    }

    protected StringBuffer format() {
      return tracer.formatScenarioMessage(registrar, info);
    }
  }
