/*
 * Checks where the tracer prototype gets its configuration: a serialized file named by a system
 * property, which must fail to load while missing and work once written. It also checks that a
 * configuration rejects writer properties without a usable class and that a formatter class that
 * cannot be found fails when the configuration is applied to a Tracer.
 */
package telrario.tracer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import telrario.lang.synchronization.TestManager;
import telrario.tracer.impl.FormatAsText;

import java.io.File;
import java.io.StringWriter;
import java.util.Properties;

import static org.junit.Assert.*;

/**
 * The prototype reads its configuration when it is first made, so only the first test here may
 * make it.
 */
public class TracerConfigurationTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Properties naming only the class to load.
   */
  private static Properties ofClass(String className) {
    Properties p = new Properties();
    p.setProperty(TracerConfiguration.CLASS_NAME_PROPERTY, className);
    return p;
  }

  @Test
  public void prototypeReadsSerializedConfigurationAndRetriesAfterFailure() throws Throwable {
    File file = new File(tmp.getRoot(), "tracer.ser");
    // The property must be set before the first call to getPrototype, since that call reads the
    // file at this path.
    System.setProperty(TracerConfiguration.CONFIGURATION_FILE_PROPERTY, file.getPath());
    try {
      Tracer.getPrototype();
      // The file does not exist yet, so making the prototype has to fail.
      fail();
    } catch (TracerInternalError expected) {
    }
    TracerConfiguration c = new TracerConfiguration();
    c.setFormatterProperties(ofClass(FormatAsText.class.getName()));
    c.setTraceLevel(TracerConfiguration.TRACE_SCENARIO);
    c.setTraceUserInfo(false);
    // The next call to getPrototype must read this configuration from the file and succeed.
    c.serialize();

    StringWriter out = new StringWriter();
    Tracer.getPrototype().setTraceToWriter(out);
    TracerTest.run(() -> {
      TestManager m = TestManager.getRegistrar();
      m.traceScenarioMessage("scenario");
      m.traceModelMessage("model");
      m.traceUserInfo("user");
    });
    assertTrue(out.toString(), out.toString().contains(" info: scenario: [<[ scenario ]>]"));
    // At scenario level, model messages are dropped, and user info is off, so neither appears.
    assertFalse(out.toString(), out.toString().contains("model ]>]") || out.toString().contains("user ]>]"));
  }

  @Test
  public void rejectsConfigurationWithoutUsableClass() {
    TracerConfiguration c = new TracerConfiguration();
    try {
      c.setWriterProperties(new Properties[] {ofClass("telrario.tracer.impl.WriteToNull"), new Properties()});
      fail();
    } catch (TracerInternalError expected) {
      // A rejected array is not kept: the writer properties stay unset.
      assertNull(c.getWriterProperties());
    }
    // The setter accepts the name; the missing class shows only when configure applies it.
    c.setFormatterProperties(ofClass("telrario.tracer.impl.NoSuchFormatter"));
    try {
      c.configure(new Tracer());
      fail();
    } catch (TracerException expected) {
    }
  }
}
