/*
 * Carries only the registrar; its text comes from the tracer's test-frame-end formatter.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class TestFrameEndMessage extends TracerMessage {
	public TestFrameEndMessage(TestManager registrar) {
		super(registrar);
		}
	
    protected StringBuffer format() {
    	return tracer.formatTestFrameEnd(registrar);
    	}
	}
