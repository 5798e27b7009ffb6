/*
 * Exception message that adds an interim flag, passed ahead of the shared throwable, info, tags
 * and values to the tracer's exception formatter when the text is built.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class TestExceptionMessage extends ExceptionMessage {
	private boolean isInterim;

    public TestExceptionMessage(TestManager registrar, boolean isInterim,
    							Throwable cause, String info,
                          String[] tags, String[] values) {
        super(registrar, cause, info, tags, values);
        this.isInterim = isInterim;
    }

    protected StringBuffer format() {
    	return tracer.formatException(registrar, isInterim, cause, info, tags, values);
    }
  }
