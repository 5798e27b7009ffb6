package telrario.tracer;

/**
 * Enumerator classifying variable values.
 */
public final class ValueKind {

    /**
     * Instance name
     */
    private String name;

    /**
     * Private constructor.
     */
    private ValueKind(String name) {
        // Instances exist only as the constants below. There is no equals override, so compare
        // them by identity.
        this.name = name;
    }

    /**
     * The four iteration kinds share the text "iteration variable", so the string alone cannot
     * tell them apart.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Generating state values
     */
    public static ValueKind GENSTATE = new ValueKind("state");

    /**
     * Generating scenario values
     */
    public static ValueKind SCENARIO_METHOD = new ValueKind("scenario method");

    /**
     * Iteration values
     */
    public static ValueKind ITERATION_VARIABLE = new ValueKind("iteration variable");

    /**
     * Iteration values
     */
    public static ValueKind COLLECTION_ITERATION_VARIABLE = new ValueKind("iteration variable");

    /**
     * Iteration values
     */
    public static ValueKind CHOICE_ITERATION_VARIABLE = new ValueKind("iteration variable");

    /**
     * Iteration values
     */
    public static ValueKind COVERAGE_ITERATION_VARIABLE = new ValueKind("iteration variable");

    /**
     * Argument values
     */
    public static ValueKind ARGUMENT = new ValueKind("argument");

    /**
     * Result value returned from the iut
     */
    public static ValueKind RESULT = new ValueKind("result");

    public static ValueKind EXCEPTION = new ValueKind("exception");

}
