/*
 * Critical exception thrown for a class that does not implement mapQuiescentStateUp(), tagged with
 * the class name.
 */
package telrario.lang;

public class MapQuiescentStateUpNotSupportedException extends CriticalRuntimeTestException
{
	public MapQuiescentStateUpNotSupportedException(String p_class)
	{
		super("This class does not implement mapQuiescentStateUp() method",
			new String[]{"class"},
			new String[]{p_class});
	}
}
