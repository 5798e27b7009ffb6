/*
 * Records a start time and an end time for an implementation call and passes both longs unchanged
 * to the tracer's operation-end formatter.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;

public class ImplementationCallExitMessage extends TracerMessage {
    private long stime;
    private long etime;

    public ImplementationCallExitMessage(TestManager registrar, long stime, long etime) {
        super(registrar);
        this.stime = stime;
        this.etime = etime;
    }

    protected StringBuffer format() {
      return tracer.formatImplementationOperationEnd(registrar, stime, etime);
    }
  }
