/*
 * Carries only the registrar and takes its text from the tracer's test-thread-start formatter.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class TestThreadStartMessage extends TracerMessage {
	public TestThreadStartMessage(TestManager registrar) {
		super(registrar);
		}

    protected StringBuffer format() {
    	return tracer.formatTestThreadStart(registrar);
    	}
	}
