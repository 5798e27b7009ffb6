/*
 * Reports an incorrect method identifier, recording the class and identifier as tagged values.
 */
package telrario.lang;

public class IllegalMethodIdentifierException extends RuntimeTestException
{

	public IllegalMethodIdentifierException(String p_class, String p_id)
	{
		super("Incorrect method identifier used",new String[]{"class","identifier"},new String[]{p_class,p_id});
	}

}
