/*
 * Reports an invariant that was violated or threw, naming the invariant and identifying its owner
 * by class name or by model object.
 */
package telrario.lang;

import telrario.util.Utils;

public class InvariantException extends StateSynchronizationException
{
	/**
	 * Constructors taking a cause use the message "Exception in invariant"; those without one use
	 * "Invariant violation".
	 */
	public InvariantException(String p_class, String invariant, Throwable cause)
	{
		super("Exception in invariant",cause,
			new String[]{"class","invariant"},new String[]{p_class,invariant});
	}

	public InvariantException(String p_class, String invariant)
	{
		super("Invariant violation",
			new String[]{"class","invariant"},new String[]{p_class,invariant});
	}

	/**
	 * The model object is shown through Utils.getSimpleString under the tag "object".
	 */
	public InvariantException(ModelObject p_object, String invariant)
	{
		super("Invariant violation",
			new String[]{"object","invariant"},new String[]{Utils.getSimpleString(p_object),invariant});
	}

	public InvariantException(ModelObject p_object, String invariant,Throwable cause)
	{
		super(	"Exception in invariant",cause,
				new String[]{"object", "invariant"},new String[]{Utils.getSimpleString(p_object),invariant});
	}
}
