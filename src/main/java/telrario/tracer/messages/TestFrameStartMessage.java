/*
 * Carries only the registrar and takes its text from the tracer's test-frame-start formatter.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class TestFrameStartMessage extends TracerMessage {
	public TestFrameStartMessage(TestManager registrar) {
		super(registrar);
		}
	
    protected StringBuffer format() {
    	return tracer.formatTestFrameStart(registrar);
    	}
	}
