/*
 * Checks the XML text FormatAsXml produces for scenario events. It covers null arguments, the
 * leading indentation each element gets, and when a text value is escaped in place and when it is
 * wrapped in CDATA sections instead.
 */
package telrario.tracer.impl;

import org.junit.Test;

import static org.junit.Assert.*;

public class FormatAsXmlTest {

  /**
   * JUnit builds a new instance for each test method, so each test starts with a fresh formatter
   * and its own indentation state.
   */
  private final FormatAsXml xml = new FormatAsXml();

  @Test
  public void formatsNullFinishReasonAndNullState() {
    // The regex accepts any leading spaces and any run of digits for the time attribute, because
    // the time is read from the clock.
    assertTrue(xml.formatScenarioEnd(null, null).toString().matches(" *<scenario_end trace=\"0\" time=\"\\d+\"/>\\n"));
    // scenario_end closed the level a scenario start opens, so the state sits at the margin
    assertEquals("<state trace=\"0\" id=\"3\"/>\n<scenario_value trace=\"0\" kind=\"state\" value=\"null\"/>\n",
        xml.formatState(null, 3, null).toString());
  }

  @Test
  public void writesMultilineTextAsCdataAndOtherTextEscaped() {
    // Text without a line break stays inline, with <, > and & escaped, while the double quote is
    // left literal in element content.
    assertEquals("  <info trace=\"0\">a &lt;b&gt; &amp; \"c\"</info>\n",
        xml.formatScenarioMessage(null, "a <b> & \"c\"").toString());
    // A line break switches to CDATA. The "]]>" inside the text is split across two CDATA
    // sections, "\nx]]" and then ">", so the terminator never appears inside one section.
    assertEquals("  <info trace=\"0\"><![CDATA[\nx]]]]><![CDATA[>]]></info>\n",
        xml.formatScenarioMessage(null, "\nx]]>").toString());
    // In an attribute value, quotes and apostrophes are escaped as well as <.
    assertEquals("  <scenario_value trace=\"0\" kind=\"k\" name=\"n\" value=\"&quot;&apos;&lt;\"/>\n",
        xml.formatScenarioValue(null, "k", null, "n", true, "\"'<").toString());
    // A lone carriage return also counts as multiline, so the value moves from the attribute into
    // the element body.
    assertEquals("  <scenario_value trace=\"0\" kind=\"k\" name=\"n\"><![CDATA[\rv]]></scenario_value>\n",
        xml.formatScenarioValue(null, "k", null, "n", true, "\rv").toString());
    assertEquals("  <user_info_map trace=\"0\">  <property name=\"k\"><![CDATA[\nv]]></property>\n</user_info_map>\n",
        xml.formatUserInfo(null, new String[] {"k"}, new String[] {"\nv"}).toString());
  }
}
