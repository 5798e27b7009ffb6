/*
 * Keeps, per test, weak registries of model objects, mediators and inverse objects, and walks them
 * on demand. Each static entry point resolves the manager of the test found through TestManager's
 * registrar, so calls from different tests land in different registries; Test creates one manager
 * in its constructor. register puts every model object in the model set and mediators in both
 * sets. update bumps a counter and asks each mediator to map its state up, while check and
 * checkPrime run the invariant checks of every registered model.
 */
package telrario.lang.synchronization;

import telrario.iterators.lang.IObjectIterator;
import telrario.lang.MediatorInterface;
import telrario.lang.ModelObject;
import telrario.util.IdentityList;
import telrario.util.WeakIdentitySet;

public class SynchronizationManager 
{
    public static SynchronizationManager getManager() {
    return TestManager.getRegistrar().getTest().getSynchronizationManager();
    }

    
    // Because of weak sets the list of objects in
    // _mediators, _inverse, _models may eliminate some elements
    // of old tests.
    private WeakIdentitySet _mediators 	= new WeakIdentitySet();
    private WeakIdentitySet _inverse 	= new WeakIdentitySet();
    private WeakIdentitySet _models	= new WeakIdentitySet();
    

    public static void register(ModelObject o) 
    { 
    SynchronizationManager m = getManager();
        m._models.add(o);
        if (o instanceof MediatorInterface)
            m._mediators.add(o); 
    }

    public static void unregister(ModelObject o) 
    { 
    SynchronizationManager m = getManager();
        m._models.remove(o);
        // Mediators are removed from both sets, mirroring register.
        if (o instanceof MediatorInterface)
            m._mediators.remove(o); 
    }
        
            
    public static void registerInverse(Object o) 
    { 
    SynchronizationManager m = getManager();
        m._inverse.add(o); 
    }
    
    public static void unregisterInverse(Object o) 
    { 
    SynchronizationManager m = getManager();
        m._inverse.remove(o); 
    }
    
    public static int getUpdateNumber()
    {
    return getManager()._updateNumber;
    }
    
    protected int _updateNumber = 0;

    private IdentityList _objectsToClean =  
        new IdentityList();
    
    public static void registerForCleaning(ModelObject obj)
    {
    SynchronizationManager m = getManager();
        m._objectsToClean.addLast(obj);
    }
    
    public static void updateInverse()
    {
    }
    
    public void update()
    {
        // The counter rises before the mediators are walked, so getUpdateNumber read during
        // _ts_mapStateUp already reports the new round; starting from 0, the first update makes it
        // 1.
        _updateNumber++;
        
        {
            IObjectIterator i = _mediators.iterator();
            while (!i.stop())
            {
                ModelObject c = (ModelObject) i.value();
                c._ts_mapStateUp();
                i.shift();
            }
        }
    }
    

    public void check()
    {
	    IObjectIterator i = _models.iterator();
	    while (!i.stop())
	    {
	        ((ModelObject)i.value())._ts_checkAllInvariants();
	        i.shift();
	    }
    }
    
    public void checkPrime()
    {
	    IObjectIterator i = _models.iterator();
	    while (!i.stop())
	    {
	        ((ModelObject)i.value())._ts_checkPrimeInvariants();
	        i.shift();
	    }
    }
}
