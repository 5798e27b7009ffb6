/*
 * Exercises each trace destination: a file, a directory, a Writer, a monitor socket, the console,
 * the null writer, and arrays of several writers. Every test sets a destination on the shared
 * prototype Tracer. It then runs one or more tests through TracerTest.run and compares the text
 * that arrives at each destination.
 */
package telrario.tracer.impl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import telrario.lang.synchronization.TestManager;
import telrario.tracer.TraceWriter;
import telrario.tracer.Tracer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static telrario.tracer.TracerTest.run;

/**
 * Each run is a new test that traces through its own clone of the prototype's writer.
 */
public class WritersTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The destination set on the prototype stays after the test ends, so each test sets its own
   * destination before running anything.
   */
  private final Tracer prototype = Tracer.getPrototype();

  /**
   * Every finished trace ends with this closing tag, so endsWith(FOOTER) shows that the writer was
   * finished and not cut off.
   */
  private static final String FOOTER = "</trace>\n";

  private static String read(File file) throws Exception {
    // Reads the whole file as UTF-8, the charset the test also uses to decode the console and
    // socket output.
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  /** Runs a test that traces msg and returns its id. */
  private static int runTracing(String msg) throws Throwable {
    // One-element array because the lambda can only capture effectively final locals. It carries
    // the test id out of the run.
    int[] id = new int[1];
    run(() -> {
      TestManager m = TestManager.getRegistrar();
      m.traceScenarioMessage(msg);
      id[0] = m.getTestId();
    });
    return id[0];
  }

  @Test
  public void sendsTraceToSeveralDestinationsAtOnce() throws Throwable {
    File file = tmp.newFile();
    File dir = tmp.newFolder();
    StringWriter writer = new StringWriter();
    // Three destinations at once. The assertions below expect all three to receive byte-for-byte
    // the same trace.
    prototype.setTraceTo(new TraceWriter[] {new WriteToFile(file), new WriteToDirectory(dir), new WriteToWriter(writer)});
    int id = runTracing("hello");
    String trace = writer.toString();
    assertTrue(trace, trace.startsWith("<trace") && trace.contains(">hello</info>") && trace.endsWith(FOOTER));
    assertEquals(trace, read(file));
    // The directory writer names each file trace<id>.log after the test id.
    assertEquals(trace, read(new File(dir, "trace" + id + ".log")));
  }

  @Test
  public void fileKeepsTheTracesOfEveryTest() throws Throwable {
    File file = tmp.newFile();
    prototype.setTraceToFile(file);
    int first = runTracing("first");
    int second = runTracing("second");
    String trace = read(file);
    // (?s) lets . match line breaks. The pattern requires the first trace to be closed before the
    // second begins, so the file is appended to, not overwritten.
    assertTrue(trace, trace.matches("(?s)<trace.*\"" + first + "\">first</info>\\n" + FOOTER
        + "<trace.*\"" + second + "\">second</info>\\n" + FOOTER));
  }

  @Test
  public void directoryHoldsOneFilePerTest() throws Throwable {
    File dir = tmp.newFolder();
    prototype.setTraceToDirectory(dir);
    int first = runTracing("first");
    int second = runTracing("second");
    String firstTrace = read(new File(dir, "trace" + first + ".log"));
    String secondTrace = read(new File(dir, "trace" + second + ".log"));
    assertTrue(firstTrace, firstTrace.contains(">first<") && !firstTrace.contains("second") && firstTrace.endsWith(FOOTER));
    assertTrue(secondTrace, secondTrace.contains(">second<") && !secondTrace.contains("first") && secondTrace.endsWith(FOOTER));
  }

  @Test
  public void multipleGivesEachTestItsOwnWriters() throws Throwable {
    File dir = tmp.newFolder();
    prototype.setTraceTo(new TraceWriter[] {new WriteToDirectory(dir), new WriteToNull()});
    // Both calls to run pass this group. The test expects the second call to reach the tracer of
    // the test whose id the first call read, while another test runs in between.
    ThreadGroup longer = new ThreadGroup("longer");
    int[] id = new int[1];
    // the longer test is still tracing while the other runs from start to finish
    run(longer, () -> id[0] = TestManager.getRegistrar().getTestId());
    int other = runTracing("other");
    // This call writes the closing tag. The assertion below expects FOOTER in that test's file
    // only after it.
    run(longer, () -> TestManager.getRegistrar().getTracer().finishWriter());
    String longerTrace = read(new File(dir, "trace" + id[0] + ".log"));
    assertTrue(longerTrace, longerTrace.startsWith("<trace") && longerTrace.endsWith(FOOTER));
    assertFalse(longerTrace, longerTrace.contains("other"));
    assertTrue(read(new File(dir, "trace" + other + ".log")).contains(">other<"));
  }

  @Test
  public void monitorGetsEachTestOverItsOwnConnection() throws Throwable {
    InetAddress loopback = InetAddress.getByName("127.0.0.1");
    // Port 0 lets the system pick a free port. A backlog of 2 holds both connections, which are
    // made before any accept.
    try (ServerSocket monitor = new ServerSocket(0, 2, loopback)) {
      prototype.setTraceToMonitor(loopback, monitor.getLocalPort());
      // Both runs finish before the loop accepts, so their connections wait in the backlog and are
      // expected to be accepted in the order they were made.
      runTracing("first");
      runTracing("second");
      for (String msg : new String[] {"first", "second"}) {
        try (Socket connection = monitor.accept()) {
          // readAllBytes returns only when the writer closes its end, so the whole trace has been
          // received.
          String trace = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
          assertTrue(trace, trace.startsWith("<trace") && trace.contains(">" + msg + "</info>") && trace.endsWith(FOOTER));
        }
      }
    }
  }

  @Test
  public void consoleGetsTraceAndNullNothing() throws Throwable {
    PrintStream stdout = System.out;
    ByteArrayOutputStream console = new ByteArrayOutputStream();
    // System.out is swapped for an autoflushing capture stream. The finally block restores it so
    // later tests print to the real console.
    System.setOut(new PrintStream(console, true));
    try {
      prototype.setTraceToConsole();
      runTracing("shown");
      prototype.setTraceToNull();
      runTracing("hidden");
    } finally {
      System.setOut(stdout);
    }
    String out = console.toString();
    assertTrue(out, out.contains(">shown</info>") && out.endsWith(FOOTER));
    // After switching to the null writer, the second run must leave no output at all.
    assertFalse(out, out.contains("hidden"));
  }
}
