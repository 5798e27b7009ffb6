/*
 * Holds the model event being finished and passes it with the registrar to the tracer's
 * model-event-end formatter when its text is built.
 */
package telrario.tracer.messages;

import telrario.lang.ModelEvent;
import telrario.lang.synchronization.TestManager;

public class ModelEventEndMessage extends TracerMessage {
    private ModelEvent event;

    public ModelEventEndMessage(TestManager registrar, ModelEvent event) {
        super(registrar);
        this.event = event;
    }

    protected StringBuffer format() {
      return tracer.formatModelEventEnd(registrar, event);
    }
}
