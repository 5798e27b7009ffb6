/*
 * Keeps a jump kind string and passes it with the registrar to the tracer's jump-start formatter
 * when formatted.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class JumpStartMessage extends TracerMessage {
    private String jumpKind;

    public JumpStartMessage(TestManager registrar, String jumpKind) {
        super(registrar);
        this.jumpKind = jumpKind;
    }

    protected StringBuffer format() {
      return tracer.formatJumpStart(registrar, jumpKind);
    }
  }
