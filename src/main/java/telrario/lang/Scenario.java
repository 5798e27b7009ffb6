/*
 * Abstract Thread subclass whose methods each either return null or have an empty body, so getters
 * yield null and verify, fail and setTestEngine have no effect.
 */
package telrario.lang;

/**
 * Superclass for Scenario class, which is a subject of generation.
 */
public abstract class Scenario extends Thread {

  public final GraphExplorer testEngine() {
    return null;
  }

  public final void setTestEngine(GraphExplorer p_testEngine) {
  }

  public Object getGenState() {
    return null;
  }

  protected String translateCoverageName(String name) {
    return null;
  }

  public String getScenarioName() {
    return null;
  }

  /**
   * A false condition is not reported, since the body is empty.
   */
  protected void verify(boolean condition) {
  }

  protected void verify(boolean condition, String message) {
  }

  protected void fail() {
  }

  protected void fail(String message) {
  }

  protected void fail(Throwable cause) {
  }

  protected void fail(String message, Throwable cause) {
  }

}
