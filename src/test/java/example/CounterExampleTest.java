/*
 * Runs the counter example's main method with a temporary file path as its only argument, then
 * parses that file as XML. It checks that the root element is trace and that the first
 * scenario_end element holds the finish text.
 */
package example;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class CounterExampleTest {

  @Test public void writesAWellFormedTraceEndingWithTheFinishReason() throws Exception {
    File trace = File.createTempFile("trace", ".xml");
    trace.deleteOnExit();
    CounterExample.main(new String[] { trace.getPath() });
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(trace).getDocumentElement();
    assertEquals("trace", root.getTagName());
    assertEquals("Test is complete. All available transitions are tested",
        root.getElementsByTagName("scenario_end").item(0).getTextContent());
  }
}
