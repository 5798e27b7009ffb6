/*
 * Critical exception for a class without mapStateDown(); ModelClass.mapStateDown throws it with
 * its own _ts_name.
 */
package telrario.lang;

public class MapStateDownNotSupportedException extends CriticalRuntimeTestException
{
	public MapStateDownNotSupportedException(String p_class)
	{
		super("This class does not implement mapStateDown() method",
			new String[]{"class"},
			new String[]{p_class});
	}
}
