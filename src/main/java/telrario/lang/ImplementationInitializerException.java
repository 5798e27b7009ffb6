/*
 * Critical test exception wrapping a throwable raised in an implementation initializer, tagged
 * with the class name.
 */
package telrario.lang;

public class ImplementationInitializerException extends CriticalRuntimeTestException
{
	public ImplementationInitializerException(String p_class,Throwable thrown)
	{
		super(	"Exception in implementation initializer",
				thrown,
				new String[]{"class"},
				new String[]{p_class});
	}
}
