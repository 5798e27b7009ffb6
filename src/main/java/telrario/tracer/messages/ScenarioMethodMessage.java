/*
 * Pairs a testing model with a method name string, and on formatting passes both with the
 * registrar to the tracer's scenario-method formatter.
 */
package telrario.tracer.messages;

import telrario.lang.TestingModel;
import telrario.lang.synchronization.TestManager;

public class ScenarioMethodMessage extends TracerMessage {
    private TestingModel model;
    private String method;

    public ScenarioMethodMessage(TestManager registrar, TestingModel model, String method) {
        super(registrar);
        this.model = model;
        this.method = method;
    }

    protected StringBuffer format() {
      return tracer.formatScenarioMethod(registrar, model, method);
    }
}
