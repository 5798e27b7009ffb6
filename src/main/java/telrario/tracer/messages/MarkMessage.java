/*
 * Holds one mark string, which formatting forwards with the registrar to the tracer's mark
 * formatter.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class MarkMessage extends TracerMessage {
    private String mark;

    public MarkMessage(TestManager registrar, String mark) {
        super(registrar);
        this.mark = mark;
    }

    protected StringBuffer format() {
      return tracer.formatMark(registrar, mark);
    }
  }
