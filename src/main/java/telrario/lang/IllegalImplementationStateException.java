/*
 * Reports an implementation state that is not accepted, prefixing the given info and passing the
 * class name, optionally with a cause.
 */
package telrario.lang;

public class IllegalImplementationStateException extends StateSynchronizationException
{
	public IllegalImplementationStateException(String p_class, String info)
	{
		super(p_class,"Illegal implementation state: "+info);
	}
	
	public IllegalImplementationStateException(String p_class, String info, Throwable thrown)
	{
		super(p_class,"Illegal implementation state: "+info,thrown);
	}
}
