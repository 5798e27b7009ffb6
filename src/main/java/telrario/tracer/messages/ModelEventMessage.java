/*
 * Holds a model event and forwards it with the registrar to the tracer's model-event formatter
 * when formatted.
 */
package telrario.tracer.messages;

import telrario.lang.ModelEvent;
import telrario.lang.synchronization.TestManager;

public class ModelEventMessage extends TracerMessage {
    private ModelEvent e;

    public ModelEventMessage(TestManager registrar, ModelEvent e) {
        super(registrar);
        this.e = e;
    }

    protected StringBuffer format() {
      return tracer.formatModelEvent(registrar, e);
    }
  }
