/*
 * Critical error raised when the thrown exception cannot be extracted by reflection, keeping the
 * cause.
 */
package telrario.lang;

public class LostExceptionError extends CriticalRuntimeTestException
{
	public LostExceptionError(Throwable cause, String[] tags, String[] values)
	{
		super("Original exception object cannot be extracted by reflection",
			cause,
			tags,values);
	}
}
