package telrario.tracer;

import telrario.lang.TestSystemInternalError;

/**
 * Internal errors in the tracing mechanism are reported using this
 *
 */
public class TracerInternalError extends TestSystemInternalError {

    /**
     * Creates a new TracerInternalError instance with the provided message and cause
     * 
     * @param info message describing the source of the problem
     * @param error the Throwable object causing this TracerInternalError
     */
    public TracerInternalError(String info, Throwable error) {
        super(info, error, true, false, null, null);
        // The report goes to System.err as soon as the error is constructed, so it shows even if a
        // caller catches the error.
        System.err.println("Internal error in tracing mechanism");
        System.err.println(info);
        System.err.println("Cause :");
        error.printStackTrace(System.err);
    }

    /**
     * Creates a new TracerInternalError instance with the provided message and no cause
     * 
     * @param info message describing the source of the problem
     */
    public TracerInternalError(String info) {
        // This is the same report as above, without the cause's stack trace.
        super(info, null, true, false, null, null);
        System.err.println("Internal error in tracing mechanism");
        System.err.println(info);
    }

}
