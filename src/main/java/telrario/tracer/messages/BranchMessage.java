/*
 * Carries a branch label and a message string, and hands both with the registrar to the tracer's
 * branch formatter when its text is built.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class BranchMessage extends TracerMessage {
    private String branch;
    private String msg;

    public BranchMessage(TestManager registrar, String branch, String msg) {
        super(registrar);
        this.branch = branch;
        this.msg = msg;
    }

    protected StringBuffer format() {
      return tracer.formatBranch(registrar, branch, msg);
    }
  }
