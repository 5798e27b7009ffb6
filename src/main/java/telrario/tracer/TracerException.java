package telrario.tracer;

import telrario.lang.TestException;

/**
 * Exception thrown by the tracing mechanism.
 *
 */

public class TracerException extends TestException {

    /**
     * Creates a new TracerException instance with the provided message and cause
     * 
     * @param info message describing the source of the problem
     * @param error the Throwable object causing this TracerException
     */
    public TracerException(String info, Throwable error) {
        // Both constructors pass the same remaining flags to TestException and differ only in the
        // cause.
        super(info, error, true, false, false, null, null);
    }

    /**
     * Creates a new TracerException instance with the provided message and no cause
     * 
     * @param info message describing the source of the problem
     */
    public TracerException(String info) {
        super(info, null, true, false, false, null, null);
    }    


}
