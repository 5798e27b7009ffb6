/*
 * Reports a coverage identifier that is not accepted, recording the class, method and identifier
 * as tagged values.
 */
package telrario.lang;

public class IllegalCoverageIdentifierException extends RuntimeTestException
{
	public IllegalCoverageIdentifierException(String p_class,String p_method, String p_id)
	{
		super("Incorrect coverage identifier used",new String[]{"class","methdo","identifier"},new String[]{p_class,p_method,p_id});
	}
}
