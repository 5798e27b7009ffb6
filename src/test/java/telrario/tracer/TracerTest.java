/*
 * Runs test bodies in new thread groups as the program runs a test, each getting its own
 * TestManager state and its own clone of the tracer prototype, and reads the trace they write.
 * Each test sets the shared prototype's format and filters first, because every run clones the
 * prototype as it stands. Other tests check, through the format methods of a clone, what each
 * switch and trace level drops: a null result means nothing is written. run also serves
 * TracerConfigurationTest.
 */
package telrario.tracer;

import org.junit.Before;
import org.junit.Test;
import telrario.lang.TestException;
import telrario.lang.synchronization.TestManager;

import java.io.StringWriter;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;

/**
 * Runs tests through the prototype as the program does: each run is a new thread group, so it gets
 * its own Test and its own clone of Tracer.getPrototype().
 */
public class TracerTest {

  /**
   * One prototype serves every test here, so reset puts its format back to XML and turns all
   * tracing on before each test.
   */
  private final Tracer prototype = Tracer.getPrototype();

  @Before
  public void reset() {
    prototype.setXmlFormat();
    prototype.setTraceAll(true);
  }

  /** Runs body in a thread of group g, which joins or starts that group's Test, and rethrows what it throws. */
  public static void run(ThreadGroup g, Runnable body) throws Throwable {
    // Carries anything the thread throws back to the calling thread.
    AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
    Thread t = new Thread(g, () -> {
      try {
        body.run();
      } catch (Throwable e) {
        thrown.set(e);
      }
    });
    t.start();
    // Joining before the check makes sure the body has finished and any throwable is set.
    t.join();
    if (thrown.get() != null) {
      throw thrown.get();
    }
  }

  /** Runs body as a new test and finishes its trace, as the shutdown hook would at exit. */
  public static void run(Runnable body) throws Throwable {
    run(new ThreadGroup("test"), () -> {
      body.run();
      // Finishing the writer writes the trace's end, such as the closing "</trace>" the XML test
      // expects.
      TestManager.getRegistrar().getTracer().finishWriter();
    });
  }

  private String trace(Runnable body) throws Throwable {
    StringWriter out = new StringWriter();
    // The run's clone of the prototype takes this writer.
    prototype.setTraceToWriter(out);
    run(body);
    return out.toString();
  }

  @Test
  public void tracesRunAsXmlByDefault() throws Throwable {
    String xml = trace(() -> {
      TestManager m = TestManager.getRegistrar();
      m.traceScenarioMessage("hello");
      m.scenarioEnd("done");
    });
    assertTrue(xml, xml.startsWith("<trace version=\"2.3\">"));
    // The scenario message is nested two spaces in, and the trace ends with the scenario end and
    // the closing tag.
    assertTrue(xml, xml.matches("(?s).*\\n  <info trace=\"\\d+\">hello</info>\\n<scenario_end trace=\"\\d+\" time=\"\\d+\">done</scenario_end>\\n</trace>\\n"));
  }

  @Test
  public void tracesRunAsText() throws Throwable {
    prototype.setTextFormat();
    String text = trace(() -> {
      TestManager m = TestManager.getRegistrar();
      m.traceScenarioMessage("hello");
      m.scenarioEnd("done");
    });
    assertFalse(text, text.contains("<trace"));
    assertTrue(text, text.matches("(?s).*: +info: scenario: \\[<\\[ hello \\]>\\]\\n.*: +scenario_end: .*: +reason: done\\n"));
  }

  @Test
  public void filtersWhatRunTraces() throws Throwable {
    // Turning off the scenario group drops scenario messages but keeps model and implementation
    // messages.
    prototype.setTraceScenarioGroup(false);
    prototype.setTraceUserInfo(false);
    String xml = trace(() -> {
      TestManager m = TestManager.getRegistrar();
      m.traceScenarioMessage("scenario");
      m.traceModelMessage("model");
      m.traceImplementationMessage("implementation");
      m.traceUserInfo("user");
    });
    assertFalse(xml, xml.contains("scenario<"));
    assertTrue(xml, xml.contains(">model<") && xml.contains(">implementation<"));
    assertFalse(xml, xml.contains("user"));
  }

  @Test
  public void tracesAndCountsExceptionsWithEverythingElseOff() throws Throwable {
    // With everything off, the exception is still traced and counted once, while the model message
    // is dropped.
    prototype.setTraceAll(false);
    AtomicReference<Tracer> tracer = new AtomicReference<Tracer>();
    String xml = trace(() -> {
      TestManager.getRegistrar().traceModelMessage("model");
      new TestException("broken", null, false, false, true, null, null);
      tracer.set(TestManager.getRegistrar().getTracer());
    });
    assertFalse(xml, xml.contains("model"));
    assertTrue(xml, xml.contains("<info>broken</info>"));
    assertEquals(1, tracer.get().getNumberOfTracedExceptions());
    // A clone made now inherits the switches that are off, so every format method returns null.
    Tracer t = prototype.clone();
    assertNull(t.formatState(null, 1, "s"));
    assertNull(t.formatModelValue(null, "k", "int", "n", 1));
    assertNull(t.formatMark(null, "m"));
    assertNull(t.formatImplementationValue(null, "k", "int", "n", 1));
    assertNull(t.formatUserInfo(null, "u"));
  }

  @Test
  public void groupsKeepValuesAndCoverageUnlessRecursive() {
    Tracer t = prototype.clone();
    // Turning off a group without the recursive flag drops only its messages; values and marks
    // still come out.
    t.setTraceModelGroup(false);
    t.setTraceImplementationGroup(false);
    assertNull(t.formatModelMessage(null, "m"));
    assertNull(t.formatImplementationMessage(null, "i"));
    assertNotNull(t.formatModelValue(null, "k", "int", "n", 1));
    assertNotNull(t.formatMark(null, "m"));
    assertNotNull(t.formatImplementationValue(null, "k", "int", "n", 1));
    // With the recursive flag set, values and marks are dropped too.
    t.setTraceModelGroup(false, true);
    t.setTraceImplementationGroup(false, true);
    assertNull(t.formatModelValue(null, "k", "int", "n", 1));
    assertNull(t.formatMark(null, "m"));
    assertNull(t.formatImplementationValue(null, "k", "int", "n", 1));
  }

  @Test
  public void traceValuesSwitchesOnlyValues() {
    Tracer t = prototype.clone();
    t.setTraceValues(false);
    assertNull(t.formatModelValue(null, "k", "int", "n", 1));
    assertNull(t.formatImplementationValue(null, "k", "int", "n", 1));
    assertNotNull(t.formatModelMessage(null, "m"));
    assertNotNull(t.formatImplementationMessage(null, "i"));
    assertNotNull(t.formatMark(null, "m"));
  }

  @Test
  public void userInfoStoppedOnTheFlyResumesOnlyWhenSwitchedOn() {
    Tracer t = prototype.clone();
    // Stopping user info on the fly outlasts setTraceUserInfo(true); only set_user_info_on resumes
    // it.
    t.set_user_info_off();
    t.setTraceUserInfo(true);
    assertNull(t.formatUserInfo(null, new String[] {"k"}, new String[] {"v"}));
    t.set_user_info_on();
    assertNotNull(t.formatUserInfo(null, "u"));
    // Once switched off through the setter, user info stays off even after set_user_info_on.
    t.setTraceUserInfo(false);
    assertNull(t.formatUserInfo(null, "u"));
  }

  @Test
  public void traceLevelsDropGroupsCumulatively() {
    Tracer t = prototype.clone();
    TracerConfiguration c = new TracerConfiguration();
    // Levels drop groups cumulatively: model level drops implementation values, scenario level
    // also drops marks, and failures-only also drops test messages while exceptions are still
    // formatted.
    c.setTraceLevel(TracerConfiguration.TRACE_MODEL);
    c.configure(t);
    assertNull(t.formatImplementationValue(null, "k", "int", "n", 1));
    assertNotNull(t.formatModelMessage(null, "m"));
    c.setTraceLevel(TracerConfiguration.TRACE_SCENARIO);
    c.configure(t);
    assertNull(t.formatMark(null, "m"));
    assertNotNull(t.formatScenarioMessage(null, "s"));
    c.setTraceLevel(TracerConfiguration.TRACE_FAILURES_ONLY);
    c.setTraceUserInfo(false);
    c.configure(t);
    assertNull(t.formatTestMessage(null, "s"));
    assertNull(t.formatUserInfo(null, "u"));
    assertNotNull(t.formatException(null, false, null, "broken", null, null));
    c.setTraceLevel(TracerConfiguration.TRACE_ALL);
    c.configure(t);
    assertNotNull(t.formatImplementationValue(null, "k", "int", "n", 1));
    try {
      // An unknown level name throws and leaves the level as it was.
      c.setTraceLevel("none");
      fail();
    } catch (TracerException expected) {
      assertEquals(TracerConfiguration.TRACE_ALL, c.getTraceLevel());
    }
  }
}
