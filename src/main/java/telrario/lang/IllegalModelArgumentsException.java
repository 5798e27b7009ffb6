/*
 * Reports illegal arguments passed to a model method; every constructor records class and method,
 * and the others add info text, a named argument value or a cause.
 */
package telrario.lang;

public class IllegalModelArgumentsException extends RuntimeTestException
{
	public IllegalModelArgumentsException(String p_class, String p_method)
	{
		super("Illegal arguments",new String[]{"class","method"},new String[]{p_class,p_method});
	}
	
	public IllegalModelArgumentsException(String p_class, String p_method, String info)
	{
		super("Illegal arguments: " + info,new String[]{"class","method"},new String[]{p_class,p_method});
	}	

	/**
	 * The argument value is made a string by concatenation, so a null value arrives as "null".
	 */
	public IllegalModelArgumentsException(String p_class, String p_method, String info, String argName, Object argValue)
	{
		super("Illegal arguments: " + info,
			new String[]{"class","method","argument name","argument value"},
			new String[]{p_class,p_method,argName, "" + argValue});
	}	

	public IllegalModelArgumentsException(String p_class, String p_method, String info, Throwable thrown)
	{
		super("Illegal arguments: " + info,thrown,new String[]{"class","method"},new String[]{p_class,p_method});
	}
}
