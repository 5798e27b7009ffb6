/*
 * Offers the model-object API with no behaviour: every method is empty except isValidModel, which
 * always returns true.
 */
package telrario.lang;

public class FormalModelObject{

  public final void attachOracle  (boolean checkReadOnlyAccess){}
  public final void attachOracle  (){}
  public final void removeOracle  (){}
  
  public final static void attachClassOracle (boolean checkReadOnlyAccess){}
  public final static void attachClassOracle (){}
  public final static void removeClassOracle (){}

  public void mapStateDown(){}
  public static void mapClassStateDown(){}

  public static void initClassState(){}

  /**
   * Being final, no subclass can make a model report itself invalid.
   */
  public final boolean isValidModel(){
    return true;
  }
  
  public void invalidateModel(){}
}
