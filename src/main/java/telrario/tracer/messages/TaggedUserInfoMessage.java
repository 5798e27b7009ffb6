/*
 * Carries tag and value arrays and formats them through the tracer's user-info overload that takes
 * arrays rather than one string.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class TaggedUserInfoMessage extends TracerMessage {
    private String[] tags;
    private String[] values;

    public TaggedUserInfoMessage(TestManager registrar, String[] tags, String[] values) {
        super(registrar);
        this.tags = tags;
        this.values = values;
    }

    protected StringBuffer format() {
      return tracer.formatUserInfo(registrar, tags, values);
    }
  }
