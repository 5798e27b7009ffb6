/*
 * Reports an illegal result from an implementation operation; the four constructors differ in
 * whether the result object, extra info text and a causing throwable are recorded.
 */
package telrario.lang;

public class IllegalImplementationResultException extends SpecificationViolationException
{
	public IllegalImplementationResultException(String p_class, String p_method, String info)
	{
		super("Illegal result of implementation operation: " +info,new String[]{"class","method"},new String[]{p_class,p_method});
	}

	/**
	 * The result is turned to text by string concatenation, so a null result is recorded as
	 * "null".
	 */
	public IllegalImplementationResultException(String p_class, String p_method, Object obj)
	{
		super(	"Illegal result of implementation operation",
				new String[]{"class","method","result"},
				new String[]{p_class,p_method,""+obj});
	}
	
	public IllegalImplementationResultException(String p_class, String p_method, Object obj, String info)
	{
		super(	"Illegal result of implementation operation: " +info,
				new String[]{"class","method","result"},
				new String[]{p_class,p_method,""+obj});
	}

	/**
	 * Passes the causing throwable on to the superclass along with the message and tags.
	 */
	public IllegalImplementationResultException(String p_class, String p_method, String info, Throwable thrown)
	{
		super("Illegal result of implementation operation: " +info,thrown,new String[]{"class","method"},new String[]{p_class,p_method});
	}

}
