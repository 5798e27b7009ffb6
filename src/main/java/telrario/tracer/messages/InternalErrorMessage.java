/*
 * Exception message whose shared throwable, info, tags and values are formatted through the
 * tracer's internal-error formatter rather than the one used by test exceptions.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class InternalErrorMessage extends ExceptionMessage {
    public InternalErrorMessage(TestManager registrar, Throwable cause, String info,
                          String[] tags, String[] values) {
        super(registrar, cause, info, tags, values);
    }

    protected StringBuffer format() {
    	return tracer.formatInternalError(registrar, cause, info, tags, values);
    }
  }
