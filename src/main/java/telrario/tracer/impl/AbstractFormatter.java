package telrario.tracer.impl;

import telrario.lang.services.DeepOperationManager;
import telrario.tracer.TraceFormatter;
import telrario.tracer.TraceWriter;
import telrario.tracer.TracerInternalError;
import telrario.util.Utils;

/**
 * Abstract superclass for all formatter factories.
 * 
 */
public abstract class AbstractFormatter implements TraceFormatter {

    /**
     * Creates a clone of the current formatter object.
     *
     * @return clone of the current formatter object
     */
    @Override
    public AbstractFormatter clone() {
        try {
            // This is a field-by-field copy: the depths and test ID are copied, and any object
            // fields of subclasses are shared with the original.
            return (AbstractFormatter)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new TracerInternalError("Class " + getClass().getName() + " cannot clone formatter", e);
        }
    }

    /**
     * Sets the tracing depth for model objects.
     * 
     * 2 means trace the object fields, 1 means a simple print,
     * any other value means a deep print.
     * 
     * @param modelObjectsFormatDepth depth of tracing
     */
    @Override
    public void setModelObjectsFormatDepth(int modelObjectsFormatDepth) {
        this.modelObjectsTracingDepth = modelObjectsFormatDepth;
    }

    /**
     * Sets the tracing depth for implementation objects.
     * 
     * 2 means trace the object fields, 1 means a simple print,
     * any other value means a deep print.
     * 
     * @param implementationObjectsFormatDepth depth of tracing for implementation objects
     */
    @Override
    public void setImplementationObjectsFormatDepth(int implementationObjectsFormatDepth) {
        this.implementationObjectsTracingDepth = implementationObjectsFormatDepth;
    }

    /**
     * Sets the test ID
     *
     * @param testId the new test ID
     */
    @Override
    public void setTestId(int testId) {
        this.testId = testId;
    }

    /**
     * Stores this formatter's behavior, regarding the depth of tracing for Model
     * objects.
     */
    protected int modelObjectsTracingDepth = 0;

    /**
     * Stores the depth of tracing for implementation objects
     */
    protected int implementationObjectsTracingDepth = 1;

    /**
     * Test ID
     */
    protected int testId = TraceWriter.DEFAULT_TEST_ID;

    /**
     * Returns a String representation of the specified Object, depending on its type,
     * and on whether it is a model object
     * 
     * @param isPrimitive whether the object is of a primitive type
     * @param isModelObject whether the object is a model object
     * @param value the given value
     * @return string representation of the specified value
     */
    protected String printObjectValue(boolean isPrimitive, boolean isModelObject, Object value) {
        if (isPrimitive) {
            // Primitive values ignore the depth setting, and a null value prints as "null".
            return "" + value;
        } else {
            return printObjectValue(isModelObject, value);
        }
    }

    /**
     * Returns a String representation of the specified Object, depending on its type,
     * and on whether it is a model object
     * 
     * @param isModelObject whether the object is a model object
     * @param value the given value
     * @return string representation of the specified value
     */
    protected String printObjectValue(boolean isModelObject, Object value) {
        // With the field defaults, model objects (depth 0) get a deep print and implementation
        // objects (depth 1) a simple print. Depths such as 0, 3 or -1 all fall through to the deep
        // print.
        int tracingDepth = (isModelObject) ? modelObjectsTracingDepth : implementationObjectsTracingDepth;
        if (tracingDepth == 2) {
            return Utils.getFieldsString(value);
        } else if (tracingDepth == 1) {
            return Utils.getSimpleString(value);
        } else { // any other depth
            return DeepOperationManager.getDeepString(value);
        }
    }

    /**
     * Returns a String representaion of the specified Object values of an array,
     * depending on their types, and on whethet they are model or implementation objects
     * 
     * @param areModelObjects whether each element of the iut is a model object
     * @param argTypes the types of the given argument values
     * @param args the argument values
     * @return string representaion of the specified Object values of an array
     */
    protected String[] printArgsValues(boolean areModelObjects, String[] argTypes, Object[] args) {
        final int tracingDepth = (areModelObjects) ? modelObjectsTracingDepth : implementationObjectsTracingDepth;
        String[] argsDeepStrings = null;
        // Deep strings are built once for the whole array, and only when the depth is outside
        // 1..2. In the loop below, those depths pick them by position.
        if ((tracingDepth > 2) || (tracingDepth < 1)) {
            argsDeepStrings = DeepOperationManager.deepToString(args);
        }
        // argTypes must line up with args and have at least as many entries. Primitive entries
        // ignore the depth setting.
        final String[] res = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            if (Utils.isPrimitiveType(argTypes[i])) {
                res[i] = args[i].toString();
            } else if (tracingDepth == 2) {
                res[i] = Utils.getFieldsString(args[i]);
            } else if (tracingDepth == 1) {
                res[i] = Utils.getSimpleString(args[i]);
            } else {
                res[i] = argsDeepStrings[i];
            }
        }
        return res;
    }
}
