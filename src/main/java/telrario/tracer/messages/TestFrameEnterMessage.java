/*
 * Carries only the registrar and takes its text from the tracer's test-frame-enter formatter.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class TestFrameEnterMessage extends TracerMessage {
	public TestFrameEnterMessage(TestManager registrar) {
		super(registrar);
		}
	
    protected StringBuffer format() {
    	return tracer.formatTestFrameEnter(registrar);
    	}
	}
