package telrario.tracer.impl;

import telrario.tracer.TraceWriter;
import telrario.tracer.TracerInternalError;

import java.util.Properties;

/**
 * Abstract superclass for all trace writers
 *
 * Subclasses can omit implementation of all methods but 'sendMessage'.
 */
public abstract class AbstractWriter implements TraceWriter {

    /**
     * Creates a clone of the upcalling instance
     */
    @Override
    public AbstractWriter clone() {
        try {
            // super.clone already copies these fields. The clone shares the header and footer
            // buffers with the original, so edits through one show in the other.
            final AbstractWriter newObj = (AbstractWriter)super.clone();
            newObj.footer = footer;
            newObj.header = header;
            // A clone taken during tracing is itself marked as in progress, so calling prepare on
            // it trips the assertion when assertions are enabled.
            newObj.tracingInProgress = tracingInProgress;
            newObj.testId = testId;
            return newObj;
        } catch (CloneNotSupportedException e) {
            throw new TracerInternalError("Class " + getClass().getName() + " cannot clone writer", e);
        }
    }

    /**
     * Configures this writer; does nothing by default.
     */
    @Override
    public void configure(Properties writerProperties) {
        // Empty implementation by default
    }


    
    /**
     * Test trace header
     */
    protected StringBuffer header;

    /**
     * Test trace footer
     */
    protected StringBuffer footer;

    /**
     * Whether currently in tracing process
     */
    protected boolean tracingInProgress = false;

    /**
     * Test ID associated with the trace
     */
    protected int testId = DEFAULT_TEST_ID;


    /**
     * Sets the trace prepared state
     *
     * @param tracingInProgress whether tracing is now in progress
     */
    protected final synchronized void setTracingInProgress(boolean tracingInProgress) {
        // This is synchronized so that a flag set by one thread is seen by the others.
        this.tracingInProgress = tracingInProgress;
    }

    /**
     * Returns the trace prepared state
     *
     * @return whether tracing is now in progress
     */
    protected final synchronized boolean isTracingInProgress() {
        return tracingInProgress;
    }

    /**
     * Checks whether configuration change is allowed in the current
     * trace process state
     *
     * @return whether a configuration change is allwed
     */
    protected final boolean isConfigurationChangeAllowed() {
        // This returns false between prepare and finish.
        return !isTracingInProgress();
    }

    /**
     * Sets the ID of the test
     *
     * @param id test ID to be set
     */
    @Override
    public void setTestId(int id) {
        this.testId = id;
    }

    /**
     * Returns the test ID
     *
     * @return current test ID
     */
    protected final int getTestId() {
        return testId;
    }

    /**
     * Sets the trace header message
     *
     * @param header the trace header message
     */
    @Override
    public void setTraceHeader(StringBuffer header) {
        this.header = header;
    }

    /**
     * Gets the current trace header
     *
     * @return the current trace header message
     */
    protected final StringBuffer getTraceHeader() {
        return header;
    }

    /**
     * Sets the trace footer message
     *
     * @param footer the trace footer message
     */
    @Override
    public void setTraceFooter(StringBuffer footer) {
        this.footer = footer;
    }

    /**
     * Gets the current trace footer
     *
     * @return the current trace footer message
     */
    protected final StringBuffer getTraceFooter() {
        return footer;
    }

    /**
     * Prepares the writing process
     */
    @Override
    public synchronized void prepare() {
        // This is checked only with assertions enabled. Otherwise a second prepare sends the
        // header again.
        assert(!isTracingInProgress());
        // The flag is set before the header goes out, so sendMessage already sees the prepared
        // state. The header is null unless setTraceHeader was called.
        setTracingInProgress(true);
        sendMessage(getTraceHeader());
    }

    /**
     * Sends the given message to the target
     *
     * Note that the implementation of this method should behave properly
     * (i.e., reentrant) also in a non-prepared state.
     *
     * @param message message to be sent to the target
     */
    @Override
    public abstract void sendMessage(StringBuffer message);

    /**
     * Finishes the writing process
     */
    @Override
    public synchronized void finish() {
        // Without a prior prepare this does nothing, so a repeated finish sends the footer only
        // once.
        if (isTracingInProgress()) {
            // The footer is sent while the writer is still marked as in progress.
            sendMessage(getTraceFooter());
            setTracingInProgress(false);
        }
    }
}
