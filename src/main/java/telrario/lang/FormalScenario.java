/*
 * Provides the scenario API as stubs: testEngine always returns null, setTestEngine ignores its
 * argument, and every other method, run included, does nothing.
 */
package telrario.lang;

public class FormalScenario implements Runnable{

  public final GraphExplorer testEngine (){ return null; }
  public final void setTestEngine (GraphExplorer te){}

  public void run(){}
  public void reduce(){}
  public void reset(){}
  public void confirmTransition(){}

  public void setup(){}

  protected void verify (boolean condition){}
  protected void verify (boolean condition, String message){}
  protected void fail (){}
  protected void fail (String message){}
  protected void fail (Throwable cause){}
  protected void fail (String message, Throwable cause){}
  
}
