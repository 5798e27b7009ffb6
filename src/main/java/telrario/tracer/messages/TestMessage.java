/*
 * Info-text message whose inherited string is handed with the registrar to the tracer's
 * test-message formatter.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class TestMessage extends SimpleInfoMessage {
    public TestMessage(TestManager registrar, String info) {
        super(registrar, info);
    }

    protected StringBuffer format() {
      return tracer.formatTestMessage(registrar, info);
    }
  }
