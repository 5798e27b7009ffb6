/*
 * Holds static no-op methods; dummyObject always returns null.
 */
package telrario.lang;

public final class DummyClass {

  public static final DummyClass dummyObject(){
    return null;
  }

  public static final void dummy(){}
  
  public static final <T> void dummy(T v){}
}
