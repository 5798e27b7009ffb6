/*
 * Carries only the registrar and takes its text from the tracer's test-frame-exit formatter.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class TestFrameExitMessage extends TracerMessage {
	public TestFrameExitMessage(TestManager registrar) {
		super(registrar);
		}
	
    protected StringBuffer format() {
    	return tracer.formatTestFrameExit(registrar);
    	}
	}
