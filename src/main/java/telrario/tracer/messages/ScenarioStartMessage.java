/*
 * Holds the testing model for a scenario and passes it with the registrar to the tracer's
 * scenario-start formatter when its text is built.
 */
package telrario.tracer.messages;

import telrario.lang.TestingModel;
import telrario.lang.synchronization.TestManager;

public class ScenarioStartMessage extends TracerMessage {
    private TestingModel scenario;

    public ScenarioStartMessage(TestManager registrar, TestingModel scenario) {
        super(registrar);
        this.scenario = scenario;
    }

    protected StringBuffer format() {
      return tracer.formatScenarioStart(registrar, scenario);
    }
  }
