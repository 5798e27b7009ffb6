/*
 * Critical exception for a wrong mediator object found for implementation references; the two
 * helpers prepend the mediator class and the found object to the caller's field tags and values.
 */
package telrario.lang;

import telrario.util.Utils;

public class IncorrectMediatorObjectException extends CriticalRuntimeTestException
{
	public IncorrectMediatorObjectException(String p_class, ModelObject obj, String[] fieldsTags, Object[] fieldsValues)
	{
		super(	"Incorrect mediator object found for the implementation references",
				prepareTags(fieldsTags),
				prepareValues(p_class,obj,fieldsValues));
	}
	
	private static String[] prepareTags(String[] tags)
	{
		// Two slots are reserved at the front, so a field at index i lands at i+2; for example,
		// two field tags give an array of four.
		String[] res = new String[tags.length+2];
		res[0] = "mediator class";
		res[1] = "object found";
		for (int i=0;i<tags.length;i++)
			res[i+2] = tags[i];
			
		return res;
	}
	
	private static String[] prepareValues(String p_class,ModelObject o,Object[] values)
	{
		// Each value, like the found object, is turned to text by Utils.getSimpleString so it
		// pairs with the tag at the same index.
		String[] res = new String[values.length+2];
		res[0] = p_class;
		res[1] = Utils.getSimpleString(o);
		for (int i=0;i<values.length;i++)
			res[i+2] = Utils.getSimpleString(values[i]);
			
		return res;
	}
}
