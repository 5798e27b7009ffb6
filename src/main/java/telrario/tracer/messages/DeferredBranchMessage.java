/*
 * Like the branch message, keeps a branch label and message, but formats through the tracer's
 * deferred-branch formatter instead of the ordinary one.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class DeferredBranchMessage extends TracerMessage {
    private String branch;
    private String msg;

    public DeferredBranchMessage(TestManager registrar, String branch, String msg) {
        super(registrar);
        this.branch = branch;
        this.msg = msg;
    }

    protected StringBuffer format() {
      return tracer.formatDeferredBranch(registrar, branch, msg);
    }
  }
