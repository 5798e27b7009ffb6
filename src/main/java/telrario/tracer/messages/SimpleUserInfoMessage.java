/*
 * Info-text message whose string goes to the tracer's user-info formatter, the single-string
 * overload beside the tag-and-value one.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class SimpleUserInfoMessage extends SimpleInfoMessage {
    public SimpleUserInfoMessage(TestManager registrar, String info) {
        super(registrar, info);
    }

    protected StringBuffer format() {
      return tracer.formatUserInfo(registrar, info);
    }
  }
