package telrario.lang;

import java.util.Objects;

import telrario.lang.services.DeepSubject;

/**
* The superclass for any CLASS (not INSTANCE) class of the testing model.
*/
public class ModelClass extends ModelObject
{
	/**
	* The name of the class the instance of which is modelled by this _mediator class.
	*/
	protected String _ts_name = null;
	
	/**
	* The name of the class fields updater for the class being modelled.
	*/
	protected String _ts_staticUpdateManager = null;

	/**
	 * Name and manager stay null, so mapStateDown would throw with a null class name.
	 */
	public ModelClass()
	{
	}
	
	public ModelClass(String p_name,String p_staticUpdateManager)
	{
		_ts_name = p_name;
		_ts_staticUpdateManager = p_staticUpdateManager;
	}
	
	/**
	 * This copy constructor serves _ts_shallowClone and clone, and copies only the two name
	 * fields.
	 */
	public ModelClass(ModelClass p_source)
	{
		_ts_name = p_source._ts_name;
		_ts_staticUpdateManager = p_source._ts_staticUpdateManager;
	}

	/**
	* Sets the name of the _mediator for static fields of the class
	* that is modelled by this _mediator class.
	*/
	public void _ts_setStaticUpdateManager(String p_managerName)
	{
		_ts_staticUpdateManager = p_managerName;
	}
	
	/**
	* Returns the name of the _mediator for static fields of the class
	* that is modelled by this _mediator class.
	*/
	public String _ts_getStaticUpdateManager()
	{
		return _ts_staticUpdateManager;
	}
	
	@Override
	public DeepSubject _ts_shallowClone() 
	{
		// This returns a plain ModelClass even when called on a subclass, unless that subclass
		// overrides it.
		return new ModelClass(this);
	}

	/**
	* Compares the top-level fields of <b>this</b> model object
	* and of its argument.
	*/
	@Override
	public boolean _ts_shallowEquals(Object p_arg)
	{
		// Subclass instances are accepted as arguments; anything else is unequal.
		if (!(p_arg instanceof ModelClass))
			return false;

		ModelClass modelClassArg = (ModelClass)p_arg;
		return Objects.equals(_ts_name, modelClassArg._ts_name)
			&& Objects.equals(_ts_staticUpdateManager, modelClassArg._ts_staticUpdateManager);
	}
	
	/** 
	* Assigns the top-level fields of the given argument to the correspondent
	* fields of <b>this</b> object.
	*/
	@Override
	public void _ts_shallowAssign(Object p_arg)
	{
		// An argument that is not a ModelClass leaves this object unchanged.
		if (!(p_arg instanceof ModelClass))
			return;

		ModelClass modelClassArg = (ModelClass)p_arg;
		_ts_name = modelClassArg._ts_name;
		_ts_staticUpdateManager = modelClassArg._ts_staticUpdateManager;
	}

	public void _ts_updateClassFields()
	{
	}
	
	@Override
	public void mapStateDown()
	{
		// This always throws, tagged with this class's _ts_name.
		throw new MapStateDownNotSupportedException(_ts_name);
	}

	@Override
	public Object clone()
	{
		// This makes the same copy as _ts_shallowClone and does not call Object.clone.
		return new ModelClass(this);
	}
}
