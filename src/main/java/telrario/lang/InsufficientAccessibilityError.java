package telrario.lang;

import telrario.util.Utils;

/**
* Test system cannot operate in the accessibility rules set - they are too strict,
* so that test run cannot be properly constructed.
*/
public class InsufficientAccessibilityError extends TestSystemInternalError
{
	public InsufficientAccessibilityError(String info, String[] tags, String[] values)
	{
		// No cause is available here, so null fills the throwable slot. The two flags are the same
		// as in the other constructor.
		super(
			"Test system cannot operate in the accessibility rules set - they are too strict" + Utils.endl + info,
			null,
			true,
			true,
			tags, values
			);
	}
	
	/**
	* Accepts the Exception that caused the problem.
	*/
	public InsufficientAccessibilityError(String info, Throwable thrown, String[] tags, String[] values)
	{
		// This has the same message and flags as above, but keeps the causing throwable.
		super(
			"Test system cannot operate in the accessibility rules set - they are too strict" + Utils.endl + info,
			thrown,
			true,
			true,
			tags, values
			);
	}
	
}
