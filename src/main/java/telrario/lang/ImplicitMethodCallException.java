/*
 * Reports a call to a method defined only implicitly, identified either by class name or by a
 * model object.
 */
package telrario.lang;

import telrario.util.Utils;

public class ImplicitMethodCallException extends RuntimeTestException
{
	public ImplicitMethodCallException(String p_class, String p_method)
	{
		super("The method called is defined only implicitly",new String[]{"class","method"},new String[]{p_class,p_method});
	}

	/**
	 * The object is recorded through Utils.getSimpleString under the tag "object" instead of a
	 * class name.
	 */
	public ImplicitMethodCallException(ModelObject p_object, String p_method)
	{
		super("The method called is defined only implicitly",new String[]{"object","method"},new String[]{Utils.getSimpleString(p_object),p_method});
	}

}
