/*
 * Declares how each kind of trace event is turned into text: every format method takes the
 * TestManager on whose behalf the event is traced and returns a StringBuffer fragment. The methods
 * cover scenario and frame bounds, states, transitions and jumps, serialization, model events and
 * values, oracles, coverage marks and formulas, invariants, implementation calls and user info,
 * several of them in start and end pairs. getTraceHeader and getTraceFooter return the same
 * StringBuffer type that TraceWriter.setTraceHeader and setTraceFooter accept, and the setters fix
 * the test id and how deep model and implementation objects are formatted.
 */
package telrario.tracer;

import telrario.lang.ModelEvent;
import telrario.lang.ModelObject;
import telrario.lang.TestingModel;
import telrario.lang.coverage.OperationInfo;
import telrario.lang.synchronization.TestManager;

import java.util.Map;
import java.util.Properties;

public 
interface TraceFormatter extends
    Cloneable
{
    /**
     * Redeclared from Object with a TraceFormatter return type and no checked exception, so
     * callers get a typed copy without a cast or a CloneNotSupportedException handler; as an
     * interface member it is public too.
     */
    TraceFormatter
    clone();
    
    
    /**
     * Properties come as plain string key-value pairs; which keys are read is up to each
     * implementation.
     */
    public
    void
    configure(Properties props);
    
    
    StringBuffer
    formatTestThreadStart(TestManager manager);
    
    
    StringBuffer
    formatScenarioStart(TestManager manager, TestingModel model);
    
    
    StringBuffer
    formatScenarioEnd(TestManager manager, String finishReason);
    
    
    StringBuffer
    formatEnvironmentProperties(TestManager manager, Map<String, String> envProperties);

    
    /**
     * The general exception form takes an interim flag plus cause, info, tags and values. The two
     * methods that follow are narrower forms for valid exceptions and internal errors.
     */
    StringBuffer
    formatException(TestManager manager, boolean isInterim,
            Throwable cause, String info, String[] tags,
            String[] values);
    
    
    /**
     * Unlike formatException, this takes only the throwable, with no info, tags, values or interim
     * flag.
     */
    StringBuffer
    formatValidException(TestManager manager, Throwable exception);
    
    
    StringBuffer
    formatInternalError(TestManager manager, Throwable cause,
            String info, String[] tags, String[] values);
    
    
    StringBuffer
    formatState(TestManager manager, int stateId,
            Object state);
    
    
    StringBuffer
    formatTransitionStart(TestManager manager, int transitionId);
    
    
    StringBuffer
    formatTransitionEnd(TestManager manager);
    
    
    StringBuffer
    formatJumpStart(TestManager manager, String kind);
    
    
    StringBuffer
    formatJumpEnd(TestManager manager);
    
    
    StringBuffer
    formatTestFrameStart(TestManager manager);

    
    StringBuffer
    formatTestFrameEnter(TestManager manager);
    
    
    StringBuffer
    formatTestFrameExit(TestManager manager);

    
    public StringBuffer
    formatSerializationStart(TestManager manager);
    
    
    StringBuffer
    formatSerializationEnd(TestManager manager);

    
    StringBuffer
    formatTestFrameEnd(TestManager manager);

    
    public StringBuffer
    formatScenarioMethod(TestManager manager, TestingModel model, String name);
    
    
    StringBuffer
    formatScenarioValue(TestManager manager, String kind, 
            String type, String name, boolean isPrimitive, 
            Object value);
    
    
    StringBuffer
    formatScenarioMessage(TestManager manager, String msgValue);
    
    
    StringBuffer
    formatTestMessage(TestManager manager, String msgValue);
    
    
    /**
     * Model events have their own start and end forms, both taking the same ModelEvent.
     */
    StringBuffer
    formatModelEvent(TestManager manager, ModelEvent e);
    
    
    StringBuffer
    formatModelEventEnd(TestManager manager, ModelEvent e);
    
    
    public StringBuffer
    formatModelValue(TestManager manager, String kind, 
            String type, String name, Object value);
    
    
    /**
     * Only the precondition form receives an event id; the postcondition form takes just the
     * signature.
     */
    StringBuffer
    formatOraclePreconditionEnter(TestManager manager, String signature, int eventId);
    
    
    StringBuffer
    formatOraclePostconditionEnter(TestManager manager, String signature);
    
    
    StringBuffer
    formatOracleExit(TestManager manager);
    
    
    StringBuffer
    formatPreconditionExit(TestManager manager);

    
    public StringBuffer
    formatCoverageStructure(TestManager manager, OperationInfo opInfo);

    
    StringBuffer
    formatBranch(TestManager manager, String branch, String msg);

    
    StringBuffer
    formatDeferredBranch(TestManager manager, String branch, String msg);

    
    StringBuffer
    formatMark(TestManager manager, String markKey);

    
    /**
     * Two overloads: one names the formula by numeric id, the other by a string.
     */
    StringBuffer
    formatPrimeFormula(TestManager manager, int formulaId, boolean value);

    
    StringBuffer
    formatPrimeFormula(TestManager manager, String formula, boolean value);
    
    
    StringBuffer
    formatCoverageElement(TestManager manager, String coverage, int elementId);
    
    
    /**
     * Two overloads: one takes a ModelObject, the other a class name string, both with a signature
     * and a message.
     */
    StringBuffer
    formatInvariantStart(TestManager manager, ModelObject obj, String signature, String msg);
    
    
    StringBuffer
    formatInvariantStart(TestManager manager, String className, String signature, String msg);
    
    
    StringBuffer
    formatInvariantEnd(TestManager manager);
    
    
    StringBuffer
    formatModelMessage(TestManager manager, String msgValue);
    
    
    /**
     * Receives the target object and argument array of an implementation call;
     * formatImplementationOperationEnd and formatImplementationTimeInterval both take start and
     * end longs.
     */
    StringBuffer
    formatImplementationOperationStart(TestManager manager, String signature, Object obj, Object[] args);
    

    StringBuffer
    formatImplementationOperationEnd(TestManager manager, long start, long end);
    

    StringBuffer
    formatImplementationResult(TestManager manager, String type, Object result);
    
    
    StringBuffer
    formatImplementationException(TestManager manager, Throwable exception);
    
    
    StringBuffer
    formatImplementationTimeInterval(TestManager manager, long start, long end);
    
    
    StringBuffer
    formatImplementationValue(TestManager manager, String kind, 
            String type, String name, Object value);
    
    
    StringBuffer
    formatImplementationMessage(TestManager manager, String msgValue);
    
    
    /**
     * Two user-info forms: a single string, or keys and contents as two arrays.
     */
    public StringBuffer
    formatUserInfo(TestManager manager, String info);

    
    public StringBuffer
    formatUserInfo(TestManager manager, String[] keys, String[] contents);

    
    StringBuffer
    getTraceHeader();
    
    
    StringBuffer 
    getTraceFooter();
    
    
    public void
    setTestId(int testId);
    
    
    public void 
    setModelObjectsFormatDepth(int depth);
    
    
    public void 
    setImplementationObjectsFormatDepth(int depth);
}
