package telrario.lang;

import telrario.lang.coverage.OperationInfo;

/**
* A call of a model operation.
*/
public class ModelCall extends ModelEvent
{
	public ModelCall(ModelObject p_object, OperationInfo p_operation, 
		Object ... p_arguments)
	{
		// This only forwards to ModelEvent; the varargs arrive as one Object array.
		super(p_object,p_operation,p_arguments);
	}
}
