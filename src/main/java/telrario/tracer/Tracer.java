package telrario.tracer;

import telrario.lang.ModelEvent;
import telrario.lang.ModelObject;
import telrario.lang.TestingModel;
import telrario.lang.coverage.OperationInfo;
import telrario.lang.synchronization.TestManager;
import telrario.tracer.impl.FormatAsText;
import telrario.tracer.impl.FormatAsXml;
import telrario.tracer.impl.WriteToConsole;
import telrario.tracer.impl.WriteToDirectory;
import telrario.tracer.impl.WriteToFile;
import telrario.tracer.impl.WriteToMonitor;
import telrario.tracer.impl.WriteToMultiple;
import telrario.tracer.impl.WriteToNull;
import telrario.tracer.impl.WriteToWriter;
import telrario.tracer.messages.TracerMessage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Oversees whole the tracing process.
 * 
 * Formatting of trace information is delegated to a <tt>TraceFormatter</tt>
 * object, whereas writing the results to a file, a directory, a socket &e
 * is performed by a separate <tt>TraceWriter</tt> object. The tracer itself
 * applies the filtering rules before calling the formatter.
 *
 * The class implements the <tt>TraceFormatter</tt> interface for the
 * convenience.
 *
 **************************************************************************/
final public class Tracer implements TraceFormatter, Cloneable {

  /**
   * Name of the host in environment properties.
   */
  public static final String ENV_HOST = "Host";

  /**
   * Name of the operating system in environment properties.
   */
  public static final String ENV_OS = "Operating System";

  /**
   * Name of the virtual machine in environment properties.
   */
  public static final String ENV_JVM = "Java VM";

  /**
   * Name of the product name in environment properties.
   */
  public static final String ENV_PRODUCT_NAME = "Product Name";

  /**
   * Name of the product version in environment properties.
   */
  public static final String ENV_PRODUCT_VERSION = "Product Version";

  /**
   * Name of the product build time in environment properties.
   */
  public static final String ENV_PRODUCT_BUILD = "Product Build";

  private static final String P_PRODUCT_VERSION = "product.version";
  private static final String P_PRODUCT_BUILD = "product.build";

  public static final String PRODUCT_NAME = "JavaTESK";
  public static final String PRODUCT_VERSION;
  public static final String PRODUCT_BUILD;

  /**
   * One tracer prototype created on demand.
   */
  private static volatile Tracer tracerPrototype = null;

  /**
   * Gets Tracer prototype created on demand. If there is no prototype
   * of Tracer existed, then prototype is created and configured by
   * <tt>TracerConfiguration</tt>.
   *
   * @return current Tracer prototype.
   */
  public static Tracer getPrototype() {
    // The prototype is created and configured by TracerConfiguration only once, under the class
    // lock, and published only once configured: after a failure the next call tries again. The
    // field is volatile, so a thread that sees it set also sees the configuration. Every later
    // call returns the same object.
    if (tracerPrototype == null) {
      synchronized (Tracer.class) {
        if (tracerPrototype == null) {
          Tracer prototype = new Tracer();
          TracerConfiguration.instantiate().configure(prototype);
          tracerPrototype = prototype;
        }
      }
    }
    return tracerPrototype;
  }

  /**
   * Creates personal tracer object for exclusive use by one test
   * thread. Tracer prototype is cloned.
   *
   * @return a new Tracer object.
   */

  public static Tracer createTracerObject() {
    // clone the prototype under the class lock
    synchronized (Tracer.class) {
      // getPrototype() takes the same class lock again. That is allowed because the lock is
      // reentrant, so the prototype cannot be created while it is being cloned.
      return getPrototype().clone();
    }

  }

  protected Tracer() {
  }

  /**
   * Formatter that abstracts the form of tracing information.
   */
  private TraceFormatter formatter = new FormatAsXml();

  /**
   * Writer applied to write information in needed place.
   */
  private TraceWriter writer = new WriteToConsole();

  /**
   * Stores test Id after {@link #setTestId(int)} was invoked.
   */
  private int testId;

  /**
   * Says whether tracer was already used for trace, and hence could
   * not be reconfigured further.
   */
  private boolean tracingStarted = false;

  /**
   * Properties of the execution environment such as operating system,
   * version of java virtual machine.
   */
  private static Map<String, String> environment;

  /**
   * Number of traced exceptions.
   */
  private int numberOfExceptions = 0;

  @Override
  synchronized public Tracer clone() {
    Tracer newObj;
    try {
      // super.clone() is a shallow copy, so the clone also takes over testId, numberOfExceptions
      // and tracingStarted. If the source tracer has already started tracing, the setFormatter()
      // and setTraceTo() calls below only print a warning, and the clone keeps the same formatter
      // and writer as its source.
      newObj = (Tracer) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new TracerInternalError(getClass().getName() +
                                    ".clone() " +
                                    "Could not clone tracer object",
                                    e);
    }

    // clone formatter, writer, and filter objects
    newObj.setFormatter(formatter.clone());
    // The writer is cloned after the formatter has been replaced, because setWriter() takes the
    // trace header and footer from the current formatter. Swapping these two lines would give the
    // new writer the header and footer of the shared formatter.
    newObj.setTraceTo(writer.clone());
    // The filter holds only boolean flags, so a shallow clone is enough to give each tracer filter
    // settings it can change on its own.
    newObj.filter = (Filter) filter.clone();

    return newObj;
  }

  /**
   * Return formatter used by tracer.
   *
   * @return tracer formatter.
   */
  private TraceFormatter getFormatter() {
    return formatter;
  }

  /*-------------
   * BASIC SETUP
   *-------------*/

  /**
   * Sets custom formatter of the tracer.
   *
   * @param formatter user defined class implementing TraceFormatter for
   * tracing test data; if <tt>null</tt>, XML formatting is used.
   */
  synchronized public void setFormatter(TraceFormatter formatter) {
    // Once prepare() has run, the formatter cannot be replaced. The call prints a warning and
    // leaves the current formatter as it was.
    if (tracingStarted) {
      System.err.println("WARNING: tracer configuration cannot be changed - tracing already started");
    } else {
      // A null formatter falls back to XML formatting, so the formatter field is never null.
      this.formatter = (formatter != null) ? (formatter) : new FormatAsXml();
    }
  }

  /**
   * Sets formatting of trace into simple text format.
   */
  public void setTextFormat() {
    setFormatter(new FormatAsText());
  }

  /**
   * Sets formatting of the trace into XML format.
   */
  public void setXmlFormat() {
    setFormatter(new FormatAsXml());
  }

  /**
   * Sets depth of the model object formatting.
   *
   * @param level depth of the object formatting tree.
   */
  @Override
  public void setModelObjectsFormatDepth(int level) {
    // The depth goes straight to the current formatter and is not blocked once tracing has
    // started. A later setFormatter() replaces that formatter, and the depth set here is lost.
    formatter.setModelObjectsFormatDepth(level);
  }

  /**
   * Sets depth of the implementation object formatting.
   *
   * @param level depth of the object formatting tree.
   */
  @Override
  public void setImplementationObjectsFormatDepth(int level) {
    // The same rule applies here: the depth belongs to the current formatter and is lost when the
    // formatter is replaced.
    formatter.setImplementationObjectsFormatDepth(level);
  }

  /**
   * Finishes the current TraceWriter after tracing information is
   * written.
   */
  public void finishWriter() {
    writer.finish();
  }

  /*--------------
   * FILE TRACING
   *--------------*/

  /**
   * Sets the test identifier and passes it to the writer and the
   * formatter.
   *
   * @param testId the test identifier.
   */
  @Override
  public void setTestId(int testId) {
    // Unlike the setters for the formatter and the writer, this call is not blocked once tracing
    // has started. The id is stored so that a writer installed later still receives it.
    this.testId = testId;
    writer.setTestId(testId);
    formatter.setTestId(testId);
  }

  /*--------
   * WRITER
   *--------*/

  /**
   * Passes tracing information to user defined writer, which may be
   * file, network destination, etc.
   *
   * @param writer tracing information destination; if <tt>null</tt>,
   * formatted trace goes nowhere.
   */
  synchronized private void setWriter(TraceWriter writer) {
    if (tracingStarted) {
      System.err.println("WARNING: tracer configuration cannot be changed - tracing already started");
    } else {
      // A null writer becomes WriteToNull, so the writer field is never null and trace output is
      // simply discarded.
      this.writer = (writer != null) ? writer : new WriteToNull();
      // The header and footer are read from the formatter only here. A formatter set after the
      // destination leaves the writer with the old formatter's header and footer, so the formatter
      // has to be chosen first.
      this.writer.setTraceHeader(formatter.getTraceHeader());
      this.writer.setTraceFooter(formatter.getTraceFooter());
      // This hands over the id stored by an earlier setTestId(), so a writer installed after the
      // id was set still gets it.
      this.writer.setTestId(testId);
    }
  }

  /**
   * Passes tracing information to a user defined writer.
   *
   * @param traceWriter destination of trace. if <tt>null</tt> is passed,
   * then formatted trace goes nowhere.
   */
  synchronized public void setTraceTo(TraceWriter traceWriter) {
    setWriter(traceWriter);
  }

  /**
   * Passes tracing information to one or several user defined
   * writers, which may be file, network destination, etc.
   *
   * @param traceWriters one or more destination of trace. if <tt>null
   * </tt> or <tt> zero length array </tt> is passed, then formatted trace goes nowhere.
   */
  synchronized public void setTraceTo(TraceWriter[] traceWriters) {

    if (traceWriters != null) {
      // Several writers are wrapped in one WriteToMultiple, so the rest of the tracer always deals
      // with a single writer.
      if (traceWriters.length > 1) {
        // combine different Writers in one if more than one are passed
        WriteToMultiple multiWriter = new WriteToMultiple();
        for (int i = 0; i < traceWriters.length; i++) {
          multiWriter.addTraceWriter(traceWriters[i]);
        }
        setTraceTo(multiWriter);
      } else if (traceWriters.length == 1) {
        // use a single given trace writer
        setTraceTo(traceWriters[0]);
      } else {
        // input array is zero length, make it like a null trace write
        setTraceTo(new WriteToNull());
      }
    } else {
      // if array is null then set null trace writer
      setTraceTo(new WriteToNull());
    }
  }

  /**
   * Sets tracer destination to standard output.
   */
  public void setTraceToConsole() {
    setTraceTo(new WriteToConsole());
  }

  /**
   * Sets tracer destination to a file.
   *
   * @param file path to the file containing tracing information.
   */
  public void setTraceToFile(File file) {
    setTraceTo(new WriteToFile(file));
  }

  /**
   * Sets tracer destination to a directory.
   *
   * @param directory path to the directory to store separate trace
   * files.
   */
  public void setTraceToDirectory(File directory) {
    setTraceTo(new WriteToDirectory(directory));
  }

  /**
   * Sets tracer destination to GUI monitor.
   *
   * @param address IP address of the host where tracing information is send.
   * @param port number of the network port to connect to.
   */
  public void setTraceToMonitor(InetAddress address, int port) {
    setTraceTo(new WriteToMonitor(address, port));
  }

  /**
   * Sets tracer destination to a character stream.
   *
   * @param writer writer receiving the tracing information.
   */
  public void setTraceToWriter(Writer writer) {
    setTraceTo(new WriteToWriter(writer));
  }

  /**
   * Switches tracing off.
   */
  public void setTraceToNull() {
    setTraceTo(new WriteToNull());
  }

  /**
   * Returns number of traced exceptions.
   *
   * @return number of traced exceptions.
   */
  public int getNumberOfTracedExceptions() {
    return numberOfExceptions;
  }

  /*-----------------------
   * PRIVATE API FOR TRACE
   *-----------------------*/

  /**
   * On the first call prepares the writer and sends the environment
   * properties to it; later calls do nothing.
   */
  synchronized private void prepare(TestManager manager) {

    if (tracingStarted) {
      return;
    }
    // The flag is set before writer.prepare(). If preparing or sending the environment throws,
    // later calls do not try again, and the configuration stays locked anyway.
    tracingStarted = true;

    writer.prepare();

    // Because prepare() runs before the first message is sent, the environment properties are
    // always the first message a writer receives. They go through formatEnvironmentProperties(),
    // which no filter flag can suppress. The environment map is read only at this point, so
    // properties changed after tracing has started never reach this writer.
    writer.sendMessage(formatEnvironmentProperties(manager, environment));
  }

  /**
   * Sets value of the environment property.
   */
  public static void setEnvironmentProperty(String propName,
                                            String propValue) {

    // The map is static and shared by all tracers. A change only reaches tracers whose prepare()
    // has not run yet.
    environment.put(propName, propValue);
  }

  /**
   * Gets value of the environment property.
   */
  public static String getEnvironmentProperty(String propName) {
    return environment.get(propName);
  }

  /**
   * Removes a one environment property by key name.
   */
  public static void removeEnvironmentProperty(String propName) {
    environment.remove(propName);
  }

  /**
   * Gets Operating System information to be traced.
   */
  public static String getOSInfo() {
    return System.getProperty("os.name") + " " +
        System.getProperty("os.arch") + " " +
        System.getProperty("os.version");
  }

  /**
   * Gets Java Virtual Machine information to be traced.
   */
  public static String getJVMInfo() {
    return System.getProperty("java.vm.vendor") + " " +
        System.getProperty("java.vm.name") + " " +
        System.getProperty("java.vm.version");
  }

  /**
   * Gets host name and IP to be traced.
   */
  public static String getHostInfo() {
    try {
      // Any failure while resolving the local host, not only UnknownHostException, gives a
      // placeholder, so class initialization does not fail on network problems.
      return InetAddress.getLocalHost().toString();
    } catch (Throwable e) {
      return TraceConstants.UNKNOWN_HOST;
    }
  }

  /***************
   * FORMAT TRACE
   ***************/
  @Override
  public StringBuffer formatTestThreadStart(TestManager manager) {
    try {
      return formatter.formatTestThreadStart(manager);
    } catch (Throwable err) {
      // Every failure of the formatter, including Errors, is rethrown as TracerInternalError with
      // the cause attached, so callers see one error type.
      throw new TracerInternalError("Exception in formatThreadStart()", err);
    }
  }

  @Override
  public StringBuffer formatScenarioStart(TestManager manager, TestingModel scenario) {
    try {
      return formatter.formatScenarioStart(manager, scenario);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatScenarioStart()", err);
    }
  }

  @Override
  public StringBuffer formatEnvironmentProperties(TestManager manager,
                                                  Map<String, String> props) {
    try {
      return formatter.formatEnvironmentProperties(manager, props);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatEnvironmentProperties()", err);
    }
  }

  @Override
  public StringBuffer formatScenarioEnd(TestManager manager, String msg) {
    try {
      return formatter.formatScenarioEnd(manager, msg);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatScenarioEnd()", err);
    }
  }

  /**
   * Fetches formatted trace string for the given exception thrown
   * during test runs and counts it.
   */
  @Override
  public StringBuffer formatException(TestManager manager,
                                      boolean isInterim,
                                      Throwable error,
                                      String violationKind,
                                      String[] parameterNames,
                                      String[] parameterValues) {
    // The counter is increased before formatting, so an exception is counted even when formatting
    // it fails. Exceptions are not filtered, so they are always formatted and counted, whatever
    // the filter flags say.
    numberOfExceptions++;
    try {
      return formatter.formatException(manager,
                                       isInterim,
                                       error,
                                       violationKind,
                                       parameterNames,
                                       parameterValues);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatException()", err);
    }
  }

  @Override
  public StringBuffer formatValidException(TestManager manager, Throwable ex) {
    // As with formatException(), this is counted before formatting, and no filter flag applies.
    numberOfExceptions++;
    try {
      return formatter.formatValidException(manager, ex);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatValidException()", err);
    }
  }

  /**
   * Fetches formatted trace string for the given internal error thrown
   * during test runs and counts it.
   */
  @Override
  public StringBuffer formatInternalError(TestManager manager,
                                          Throwable error,
                                          String violationKind,
                                          String[] parameterNames,
                                          String[] parameterValues) {
    // As with formatException(), this is counted before formatting, and no filter flag applies.
    numberOfExceptions++;
    try {
      return formatter.formatInternalError(manager,
                                           error,
                                           violationKind,
                                           parameterNames,
                                           parameterValues);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatInternalError()", err);
    }
  }

  @Override
  public StringBuffer formatState(TestManager manager, int stateId, Object state) {
    try {
      // When the category is filtered out, the method returns null instead of an empty buffer, so
      // callers must check for null. The check is inside the try block, so a failure in the filter
      // is also wrapped.
      if (!isTraceScenarioGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatState(manager, stateId, state);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatState()", err);
    }
  }

  @Override
  public StringBuffer formatTransitionStart(TestManager manager, int transitionId) {
    try {
      if (!isTraceScenarioGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatTransitionStart(manager, transitionId);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatTransitionStart()", err);
    }
  }

  @Override
  public StringBuffer formatTransitionEnd(TestManager manager) {
    try {
      if (!isTraceScenarioGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatTransitionEnd(manager);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatTransitionEnd()", err);
    }
  }

  @Override
  public StringBuffer formatJumpStart(TestManager manager, String jumpKind) {
    try {
      if (!isTraceScenarioGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatJumpStart(manager, jumpKind);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatJumpStart()", err);
    }
  }

  @Override
  public StringBuffer formatJumpEnd(TestManager manager) {
    try {
      if (!isTraceScenarioGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatJumpEnd(manager);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatJumpEnd()", err);
    }
  }

  @Override
  public StringBuffer formatTestFrameStart(TestManager manager) {
    try {
      if (!isTraceScenarioGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatTestFrameStart(manager);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatTestFrameStart()", err);
    }
  }

  @Override
  public StringBuffer formatTestFrameEnter(TestManager manager) {
    try {
      if (!isTraceScenarioGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatTestFrameEnter(manager);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatTestFrameEnter()", err);
    }
  }

  @Override
  public StringBuffer formatTestFrameExit(TestManager manager) {
    try {
      if (!isTraceScenarioGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatTestFrameExit(manager);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatTestFrameExit()", err);
    }
  }

  @Override
  public StringBuffer formatSerializationStart(TestManager manager) {
    try {
      if (!isTraceScenarioGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatSerializationStart(manager);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatSerializationStart()", err);
    }
  }

  @Override
  public StringBuffer formatSerializationEnd(TestManager manager) {
    try {
      if (!isTraceScenarioGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatSerializationEnd(manager);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatSerializationEnd()", err);
    }
  }

  @Override
  public StringBuffer formatTestFrameEnd(TestManager manager) {
    try {
      if (!isTraceScenarioGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatTestFrameEnd(manager);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatTestFrameEnd()", err);
    }
  }

  @Override
  public StringBuffer formatScenarioMethod(TestManager manager, TestingModel model, String method) {
    try {
      if (!isTraceScenarioGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatScenarioMethod(manager, model, method);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatScenarioMethod()", err);
    }
  }

  @Override
  public StringBuffer formatScenarioValue(TestManager manager,
                                          String kind,
                                          String type,
                                          String name,
                                          boolean isPrimitive,
                                          Object value) {
    try {
      if (!isTraceScenarioGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatScenarioValue(manager,
                                           kind,
                                           type,
                                           name,
                                           isPrimitive,
                                           value);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatScenarioValue()", err);
    }
  }

  @Override
  public StringBuffer formatScenarioMessage(TestManager manager, String info) {
    try {
      if (!isTraceScenarioGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatScenarioMessage(manager, info);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatScenarioMessage()", err);
    }
  }

  @Override
  public StringBuffer formatTestMessage(TestManager manager, String message) {
    try {
      if (!isTraceScenarioGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatTestMessage(manager, message);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatTestMessage()", err);
    }
  }

  @Override
  public StringBuffer formatModelEvent(TestManager manager, ModelEvent event) {
    try {
      // A null return means the model group is filtered out.
      if (!isTraceModelGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatModelEvent(manager, event);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatModelEvent()", err);
    }
  }

  @Override
  public StringBuffer formatModelEventEnd(TestManager manager, ModelEvent event) {
    try {
      if (!isTraceModelGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatModelEventEnd(manager, event);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatModelEventEnd()", err);
    }
  }

  @Override
  public StringBuffer formatModelValue(TestManager manager,
                                       String kind,
                                       String type,
                                       String name,
                                       Object element) {
    try {
      // Only the values flag is checked here, not the model group flag. Model values are still
      // traced while the model group is off, unless the group was switched off recursively.
      if (!isTraceModelValues()) {
        // no trace needed
        return null;
      }
      return formatter.formatModelValue(manager, kind, type, name, element);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in format_model_value()", err);
    }
  }

  @Override
  public StringBuffer formatOraclePreconditionEnter(TestManager manager,
                                                    String legend,
                                                    int eventId) {
    try {
      if (!isTraceModelGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatOraclePreconditionEnter(manager, legend, eventId);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatOraclePreconditionEnter()", err);
    }
  }

  @Override
  public StringBuffer formatOraclePostconditionEnter(TestManager manager, String legend) {
    try {
      if (!isTraceModelGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatOraclePostconditionEnter(manager, legend);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatOraclePostconditionEnter()", err);
    }
  }

  @Override
  public StringBuffer formatCoverageStructure(TestManager manager,
                                              OperationInfo coverage) {
    try {
      if (!isTraceModelGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatCoverageStructure(manager, coverage);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatCoverageStructure()", err);
    }
  }

  @Override
  public StringBuffer formatOracleExit(TestManager manager) {
    try {
      if (!isTraceModelGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatOracleExit(manager);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatOracleExit()", err);
    }
  }

  @Override
  public StringBuffer formatPreconditionExit(TestManager manager) {
    try {
      if (!isTraceModelGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatPreconditionExit(manager);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatPreconditionExit()", err);
    }
  }

  @Override
  public StringBuffer formatBranch(TestManager manager, String id, String msg) {
    try {
      // Only the coverage flag is checked here. Coverage is still traced with the model group off,
      // unless that group was switched off recursively.
      if (!isTraceCoverageInfo()) {
        // no trace needed
        return null;
      }
      return formatter.formatBranch(manager, id, msg);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatBranch()", err);
    }
  }

  @Override
  public StringBuffer formatDeferredBranch(TestManager manager, String id, String msg) {
    try {
      if (!isTraceCoverageInfo()) {
        // no trace needed
        return null;
      }
      return formatter.formatDeferredBranch(manager, id, msg);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatDeferredBranch()", err);
    }
  }

  @Override
  public StringBuffer formatMark(TestManager manager, String id) {
    try {
      if (!isTraceCoverageInfo()) {
        // no trace needed
        return null;
      }
      return formatter.formatMark(manager, id);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatMark()", err);
    }
  }

  @Override
  public StringBuffer formatPrimeFormula(TestManager manager, int id, boolean trueOrFalse) {
    try {
      if (!isTraceCoverageInfo()) {
        // no trace needed
        return null;
      }
      return formatter.formatPrimeFormula(manager, id, trueOrFalse);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatFormula()", err);
    }
  }

  @Override
  public StringBuffer formatPrimeFormula(TestManager manager, String id, boolean trueOrFalse) {
    try {
      if (!isTraceCoverageInfo()) {
        // no trace needed
        return null;
      }
      return formatter.formatPrimeFormula(manager, id, trueOrFalse);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatFormula()", err);
    }
  }

  @Override
  public StringBuffer formatCoverageElement(TestManager manager, String kind, int id) {
    try {
      if (!isTraceCoverageInfo()) {
        // no trace needed
        return null;
      }
      return formatter.formatCoverageElement(manager, kind, id);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatCoverageElement()", err);
    }
  }

  @Override
  public StringBuffer formatInvariantStart(TestManager manager,
                                           ModelObject object,
                                           String legend,
                                           String msg) {
    try {
      if (!isTraceModelGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatInvariantStart(manager, object, legend, msg);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatInvariantEnter()", err);
    }
  }

  @Override
  public StringBuffer formatInvariantStart(TestManager manager,
                                           String context,
                                           String legend,
                                           String msg) {
    try {
      if (!isTraceModelGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatInvariantStart(manager, context, legend, msg);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatInvariantEnter()", err);
    }
  }

  @Override
  public StringBuffer formatInvariantEnd(TestManager manager) {
    try {
      if (!isTraceModelGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatInvariantEnd(manager);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatInvariantExit()", err);
    }
  }

  @Override
  public StringBuffer formatModelMessage(TestManager manager, String info) {
    try {
      if (!isTraceModelGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatModelMessage(manager, info);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatModelMessage()", err);
    }
  }

  @Override
  public StringBuffer formatImplementationOperationStart(TestManager manager,
                                                         String opName,
                                                         Object instance,
                                                         Object[] parameters) {
    try {
      // A null return means the implementation group is filtered out.
      if (!isTraceImplementationGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatImplementationOperationStart(manager,
                                                          opName,
                                                          instance,
                                                          parameters);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatImplementationOperationStart()", err);
    }
  }

  @Override
  public StringBuffer formatImplementationOperationEnd(TestManager manager,
                                                       long t1,
                                                       long t2) {
    try {
      if (!isTraceImplementationGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatImplementationOperationEnd(manager, t1, t2);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatImplementationOperationEnd()", err);
    }
  }

  @Override
  public StringBuffer formatImplementationResult(TestManager manager,
                                                 String name,
                                                 Object element) {
    try {
      if (!isTraceImplementationGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatImplementationResult(manager, name, element);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatImplementationResult()", err);
    }
  }

  @Override
  public StringBuffer formatImplementationException(TestManager manager,
                                                    Throwable error) {
    try {
      if (!isTraceImplementationGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatImplementationException(manager, error);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatImplementationException()", err);
    }
  }

  @Override
  public StringBuffer formatImplementationTimeInterval(TestManager manager,
                                                       long t1,
                                                       long t2) {
    try {
      if (!isTraceImplementationGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatImplementationTimeInterval(manager, t1, t2);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatImplementationTimeInterval()", err);
    }
  }

  @Override
  public StringBuffer formatImplementationValue(TestManager manager,
                                                String kind,
                                                String type,
                                                String name,
                                                Object element) {
    try {
      // Only the values flag is checked here. Implementation values are still traced with the
      // implementation group off, unless that group was switched off recursively.
      if (!isTraceImplementationValues()) {
        // no trace needed
        return null;
      }
      return formatter.formatImplementationValue(manager,
                                                 kind,
                                                 type,
                                                 name,
                                                 element);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatImplementationValue()", err);
    }
  }

  @Override
  public StringBuffer formatImplementationMessage(TestManager manager,
                                                  String message) {
    try {
      if (!isTraceImplementationGroup()) {
        // no trace needed
        return null;
      }
      return formatter.formatImplementationMessage(manager, message);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatImplementationMessage()", err);
    }
  }

  @Override
  public StringBuffer formatUserInfo(TestManager manager, String message) {
    try {
      // A null return means user info is switched off, either permanently or by
      // set_user_info_off().
      if (!isTraceUserInfo()) {
        // no trace needed
        return null;
      }
      return formatter.formatUserInfo(manager, message);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatUserInfo()", err);
    }
  }

  @Override
  public StringBuffer formatUserInfo(TestManager manager,
                                     String[] labels,
                                     String[] values) {
    try {
      if (!isTraceUserInfo()) {
        // no trace needed
        return null;
      }
      return formatter.formatUserInfo(manager, labels, values);
    } catch (Throwable err) {
      throw new TracerInternalError("Exception in formatUserInfo()", err);
    }
  }

  /*----------------------
   * FILTERING SUPPORT
   *----------------------*/

  /**
   * The tracing filter object.
   */
  private Filter filter = new Filter();

  /**
   * Return tracing filter used by tracer.
   *
   * @return tracer filter object.
   */
  private Filter getFilter() {
    return filter;
  }

  /***********************************
   * FILTER PRIVATE SETTINGS FOR TRACE
   ***********************************/
  /**
   * Filter for generated trace. Before formatting, the tracer asks the
   * filter whether the respective category of trace information is to
   * be traced.
   */
  private class Filter implements Cloneable {

    /**
     * Cloning method for tracer filter objects.
     *
     * @return cloned tracer filter object.
     */
    @Override
    public Object clone() {
      try {
        return super.clone();
      } catch (CloneNotSupportedException e) {
        throw new TracerInternalError("Class " + getClass().getName() +
                                      " cannot clone tracer filter object",
                                      e);
      }
    }

    /*
     * define different kinds of information that will be traced
     */
    private boolean traceScenarioGroup = true;      // generic scenario info
    private boolean traceModelGroup = true;         // model methods invocation
    private boolean traceModelValues = true;        // model objects and variables
    private boolean traceCoverageInfo = true;       // coverage info
    private boolean traceImplementationGroup = true;  // implementation methods invocation
    private boolean traceImplementationValues = true; // objects and variables
    private boolean traceUserInfo = true;           // user info

    // tracing user information can be temporarily suspended
    private boolean temporarilyStopTraceUserInfo = false;

    public Filter() {
    }

    // set filter for trace of generic scenario events
    public void setTraceScenarioGroup(boolean setTrace) {
      traceScenarioGroup = setTrace;
    }

    public boolean isTraceScenarioGroup() {
      return traceScenarioGroup;
    }

    // set filter for trace of model related events
    public void setTraceModelGroup(boolean setTrace, boolean recursive) {
      traceModelGroup = setTrace;
      // A recursive call also sets the values flag and the coverage flag. A non-recursive call
      // leaves both flags as they were.
      if (recursive) {
        setTraceModelValues(setTrace);
        setTraceCoverageInfo(setTrace);
      }
    }

    public boolean isTraceModelGroup() {
      return traceModelGroup;
    }

    // set filter for trace of values in model
    public void setTraceModelValues(boolean setTrace) {
      traceModelValues = setTrace;
    }

    public boolean isTraceModelValues() {
      return traceModelValues;
    }

    // set filter for trace of coverage info
    public void setTraceCoverageInfo(boolean setTrace) {
      traceCoverageInfo = setTrace;
    }

    public boolean isTraceCoverageInfo() {
      return traceCoverageInfo;
    }

    // set filter for trace executed code from an implementation
    public void setTraceImplementationGroup(boolean setTrace,
                                            boolean recursive) {
      traceImplementationGroup = setTrace;
      // A recursive call also sets the implementation values flag. A non-recursive call leaves it
      // as it was.
      if (recursive) {
        setTraceImplementationValues(setTrace);
      }
    }

    public boolean isTraceImplementationGroup() {
      return traceImplementationGroup;
    }

    // set filter for trace values in an implementation
    public void setTraceImplementationValues(boolean setTrace) {
      traceImplementationValues = setTrace;
    }

    public boolean isTraceImplementationValues() {
      return traceImplementationValues;
    }

    // set filter for trace of user info
    public void setTraceUserInfo(boolean setTrace) {
      traceUserInfo = setTrace;
    }
    
    public boolean isTraceUserInfo() {
      // The temporary stop is a separate flag. setTraceUserInfo(true) therefore does not resume
      // user info stopped by set_user_info_off(); only set_user_info_on() clears the stop.
      return traceUserInfo && !temporarilyStopTraceUserInfo;
    }

    // stop temporarily trace custom user messages 
    public void setTemporarilyStopTraceUserInfo(boolean setTrace) {
      temporarilyStopTraceUserInfo = setTrace;
    }

  } // class Tracer.Filter

  /************************************
   * FILTER TRACE INFORMATION PROCESSES
   ************************************/
  public void setTraceScenarioGroup(boolean setTrace) {
    getFilter().setTraceScenarioGroup(setTrace);
  }

  private boolean isTraceScenarioGroup() {
    return getFilter().isTraceScenarioGroup();
  }

  public void setTraceModelGroup(boolean setTrace) {
    // This call is non-recursive, so model values and coverage keep their current settings.
    setTraceModelGroup(setTrace, false);
  }

  public void setTraceModelGroup(boolean setTrace, boolean recursive) {
    getFilter().setTraceModelGroup(setTrace, recursive);
  }

  private boolean isTraceModelGroup() {
    return getFilter().isTraceModelGroup();
  }

  public void setTraceModelValues(boolean setTrace) {
    getFilter().setTraceModelValues(setTrace);
  }

  private boolean isTraceModelValues() {
    return getFilter().isTraceModelValues();
  }

  public void setTraceCoverageInfo(boolean setTrace) {
    getFilter().setTraceCoverageInfo(setTrace);
  }

  private boolean isTraceCoverageInfo() {
    return getFilter().isTraceCoverageInfo();
  }

  public void setTraceImplementationGroup(boolean setTrace) {
    // This call is non-recursive, so implementation values keep their current settings.
    setTraceImplementationGroup(setTrace, false);
  }

  public void setTraceImplementationGroup(boolean setTrace, boolean recursive) {
    getFilter().setTraceImplementationGroup(setTrace, recursive);
  }

  private boolean isTraceImplementationGroup() {
    return getFilter().isTraceImplementationGroup();
  }

  public void setTraceImplementationValues(boolean setTrace) {
    getFilter().setTraceImplementationValues(setTrace);
  }

  private boolean isTraceImplementationValues() {
    return getFilter().isTraceImplementationValues();
  }

  public void setTraceUserInfo(boolean setTrace) {
    getFilter().setTraceUserInfo(setTrace);
  }

  private boolean isTraceUserInfo() {
    return getFilter().isTraceUserInfo();
  }

  /**
   * Turns on/off trace for everything.
   *
   * @param setTrace true or false value to turn on/off trace of every group of
   * information (scenario, model, implementation, etc).
   */
  public void setTraceAll(boolean setTrace) {
    setTraceScenarioGroup(setTrace);
    // Both group calls are recursive, so together these four calls set all seven category flags.
    // The temporary user info stop is not changed.
    setTraceModelGroup(setTrace, true);
    setTraceImplementationGroup(setTrace, true);
    setTraceUserInfo(setTrace);
  }

  /**
   * Turns on/off trace of all values.
   *
   * @param setTrace true or false value to turn on/off value logging.
   */
  public void setTraceValues(boolean setTrace) {
    setTraceModelValues(setTrace);
    setTraceImplementationValues(setTrace);
  }

  /**
   * Temporarily switches trace of user info off at arbitrary points on the fly.
   */
  public void set_user_info_off() {
    // This only sets the temporary stop flag. The user info setting made by setTraceUserInfo()
    // stays as it was.
    getFilter().setTemporarilyStopTraceUserInfo(true);
  }

  /**
   * Sets trace on at arbitrary points on the fly, see set_user_info_off().
   */
  public void set_user_info_on() {
    getFilter().setTemporarilyStopTraceUserInfo(false);
  }

  /*--------------------------
   * MESSAGES FROM ADAPTOR CODE
   *---------------------------*/

  /**
   * Puts a message in the trace using a <tt>TracerMessage</tt> object.
   * The tracer is prepared on the first message.
   *
   * @param tracerMessage instance of the TracerMessage to be send.
   */
  public void traceMessage(TracerMessage tracerMessage) {
    // check that the message to be output was created
    if (tracerMessage.getStringForm() != null) {
      try {
        // prepare() has to run before sendMessage() so that the writer is ready and has received
        // the environment properties before any trace line.
        prepare(tracerMessage.getRegistrar());
        writer.sendMessage(tracerMessage.getStringForm());
      } catch (Throwable err) {
        throw new TracerInternalError("Exception in formatUserInfo()", err);
      }
    }
  }

  /*-----------------
   * COMPATIBILITY
   *-----------------*/

  // overridden from TraceFormatter
  @Override
  public void configure(Properties formatterProperties) {
    formatter.configure(formatterProperties);
  }

  @Override
  public StringBuffer getTraceFooter() {
    return formatter.getTraceFooter();
  }

  @Override
  public StringBuffer getTraceHeader() {
    return formatter.getTraceHeader();
  }

  /**
   * Traces user information through the current test registrar.
   */
  @Deprecated
  public void traceUserInfo(TestManager manager, String text) {
    // The manager argument is ignored. Text always goes to the registrar returned by
    // TestManager.getRegistrar().
    TestManager.getRegistrar().traceUserInfo(text);
  }

  @Deprecated
  public static void traceUserInfo(String text) {
    TestManager.getRegistrar().traceUserInfo(text);
  }

  /*----------------
   * STATIC INIT
   *----------------*/
  static {
    // These defaults are used when the version resource is missing. load() only overrides the keys
    // present in the resource, so a key that is absent keeps its default. The default build value
    // is the time this class was loaded.
    Properties versionProperties = new Properties();
    versionProperties.setProperty(P_PRODUCT_VERSION, "SNAPSHOT");
    versionProperties.setProperty(P_PRODUCT_BUILD, new Date().toString());
    InputStream versionResource = Tracer.class.getClassLoader()
        .getResourceAsStream("META-INF/tsbasis.version");
    if (versionResource != null) {
      // An IOException is ignored, so any keys loaded before the failure are kept and the rest
      // keep their defaults.
      try (versionResource) {
        versionProperties.load(versionResource);
      } catch (IOException e) {
      }
    }

    // These static finals are assigned exactly once, here, after the resource has had its chance
    // to override the defaults.
    PRODUCT_VERSION = versionProperties.getProperty(P_PRODUCT_VERSION);
    PRODUCT_BUILD = versionProperties.getProperty(P_PRODUCT_BUILD);

    // collect information about execution environment to emit as environment
    // properties
    environment = new HashMap<String, String>();
    setEnvironmentProperty(ENV_HOST, getHostInfo());
    setEnvironmentProperty(ENV_OS, getOSInfo());
    setEnvironmentProperty(ENV_JVM, getJVMInfo());
    setEnvironmentProperty(ENV_PRODUCT_NAME, PRODUCT_NAME);
    setEnvironmentProperty(ENV_PRODUCT_VERSION, PRODUCT_VERSION);
    setEnvironmentProperty(ENV_PRODUCT_BUILD, PRODUCT_BUILD);
  }

}
