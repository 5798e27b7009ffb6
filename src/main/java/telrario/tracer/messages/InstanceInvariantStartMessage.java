/*
 * Invariant-start message tied to a model object; the object goes with the inherited name and
 * message to the tracer's invariant-start overload that takes a ModelObject.
 */
package telrario.tracer.messages;

import telrario.lang.ModelObject;
import telrario.lang.synchronization.TestManager;

public class InstanceInvariantStartMessage extends InvariantStartMessage {
    private ModelObject model;

    public InstanceInvariantStartMessage(TestManager registrar, ModelObject model,
                                     String name, String msg) {
        super(registrar, name, msg);
        this.model = model;
    }

    protected StringBuffer format() {
      return tracer.formatInvariantStart(registrar, model, name, msg);
    }
  }
