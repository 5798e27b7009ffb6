/*
 * Holds the fixed String names used for trace elements and their attributes, grouped by what is
 * traced: scenario bounds, states, transitions, jumps, serialization, model and implementation
 * calls and values, oracles, invariants and coverage. The class is final and its constructor
 * private, so it serves only as a holder of constants. Each one is a compile-time constant, so its
 * value is copied into every class that reads it, and changing a value needs those classes
 * recompiled.
 */
package telrario.tracer;

public final class 
TraceConstants
{
    private
    TraceConstants()
    {
    }
    
    
    // error in scnario name
    public static final String NO_SCENARIO = "<empty>";    
    public static final String UNKNOWN_HOST = "[unknown host]";    
    
    // trace attributes
    public static final String TRACE = "trace";

    // trace id
    public static final String THREAD_ID_ATTR = "trace";

    // exception
    public static final String EXCEPTION = "exception";
    /**
     * The exception attribute constants are short words; EXCEPTION_INFO has the same value as
     * INFO, so the two cannot be told apart by their string alone.
     */
    public static final String EXCEPTION_INTERIM_ATTR = "interim";
    public static final String EXCEPTION_INTERNAL_ATTR = "internal";
    public static final String EXCEPTION_WHERE = "where";
    public static final String EXCEPTION_INFO = "info";
    public static final String EXCEPTION_BACKTRACE = "backtrace";
    
    // info
    public static final String INFO = "info";
    
    // user info
    public static final String USER_INFO = "user_info";
    public static final String USER_INFO_MAP = "user_info_map";
    
    // property
    public static final String PROPERTY = "property";
    
    // property type
    public static final String KIND_ATTR = "kind"; 
    /**
     * KIND_ATTR, TYPE_ATTR, NAME_ATTR and VALUE_ATTR are generic attribute names; several
     * group-specific constants below repeat the same strings, so renaming one here leaves those
     * unchanged.
     */
    public static final String TYPE_ATTR = "type"; 
    public static final String NAME_ATTR = "name"; 
    public static final String VALUE_ATTR = "value";

    // signature
    public static final String SIGNATURE_ATTR = "signature"; 
    
    // scenario
    public static final String SCENARIO_START = "scenario_start";
    /**
     * The scenario start attributes reuse "name", "id" and "time"; SCENARIO_END_TIME_ATTR carries
     * the same "time" value as its own separate constant.
     */
    public static final String SCENARIO_NAME_ATTR = "name";
    public static final String SCENARIO_START_TIME_ATTR = "time";
    public static final String SCENARIO_ID_ATTR = "id";
    public static final String HOST_ATTR = "host";
    public static final String OS_ATTR = "os";
    public static final String JVM_ATTR = "jvm";

    // environment
    public static final String TRACE_ENVIRONMENT = "environment";
    public static final String ENV_NAME_ATTR = "name";
    public static final String ENV_VALUE_ATTR = "value";

    public static final String SCENARIO_END = "scenario_end"; 
    public static final String SCENARIO_END_TIME_ATTR = "time"; 


    public static final String SCENARIO_VALUE = "scenario_value"; 
    
    // test state
    public static final String STATE = "state";
    public static final String STATE_ID_ATTR = "id";
    
    /**
     * Transition and jump names come in pairs whose values differ only in the "_start" or "_end"
     * suffix.
     */
    public static final String TRANSITION_START = "transition_start";
    public static final String TRANSITION_ID_ATTR = "id";
    public static final String TRANSITION_END = "transition_end";
    public static final String TRANSITION_CERTAIN_ATTR = "certain";
    
    public static final String JUMP_START = "jump_start";
    public static final String JUMP_KIND_ATTR = "kind";
    public static final String JUMP_END = "jump_end";

    /**
     * Serialization start and end are bare names with no attributes declared for them.
     */
    public static final String SERIALIZATION_START = "serialization_start";
    public static final String SERIALIZATION_END = "serialization_end";
    
    
    // model object
    public static final String MODEL_OBJECT = "model_object";
    public static final String MODEL_OBJECT_ID_ATTR = "id";
    
    // model class
    public static final String MODEL_CLASS = "model_class";
    public static final String MODEL_CLASS_NAME_ATTR = "name";

    // model call
    public static final String MODEL_CALL_START = "model_operation_start";
    /**
     * The model call names say operation, not call: MODEL_CALL_START is "model_operation_start"
     * and MODEL_CALL_END is "model_operation_end", so a search of trace output must use those
     * words.
     */
    public static final String MODEL_KIND_ATTR = "kind";
    public static final String MODEL_SIGNATURE_ATTR = "signature";
    public static final String MODEL_REFID_ATTR = "refid";
    public static final String MODEL_TEST_AGENT_ID_ATTR = "test_agent_id";
    public static final String MODEL_TEST_AGENT_EVENT_ID_ATTR = "test_agent_event_id";
    public static final String MODEL_CHANNEL_ID_ATTR = "channel_id";
    
    public static final String MODEL_CALL_END = "model_operation_end";
    
    // arguments or result for model object
    public static final String MODEL_VALUE = "model_value";

    // oracle class name and signature
    public static final String ORACLE_START = "oracle_start"; 
    /**
     * ORACLE_CLASS_ATTR is "class_name", unlike MODEL_CLASS_NAME_ATTR and IMPL_CLASS_NAME_ATTR,
     * which are plain "name".
     */
    public static final String ORACLE_CLASS_ATTR = "class_name"; 
    public static final String ORACLE_SIGNATURE_ATTR = "signature"; 
    public static final String ORACLE_REF_ATTR = "ref"; 
    public static final String ORACLE_END = "oracle_end"; 

    public static final String PRECONDITION_END = "precondition_end"; 
    public static final String POSTCONDITION_START = "postcondition_start"; 
    public static final String INVARIANT_START = "invariant_start"; 
    public static final String INVARIANT_SIGNATURE_ATTR = "signature"; 
    public static final String INVARIANT_END = "invariant_end"; 

    // coverage structure
    public static final String COVERAGE_STRUCTURE = "coverage_structure";
    /**
     * Coverage structure names come as a plural container and a singular item with an id
     * attribute, for formulae, branches, marked paths, predicates and disjuncts; COVERAGE_MPATHS
     * and COVERAGE_MPATH spell out "marked_paths" and "marked_path".
     */
    public static final String COVERAGE_FORMULAE = "formulae";
    public static final String COVERAGE_FORMULA = "formula";
    public static final String COVERAGE_FORMULA_ID_ATTR = "id";
    public static final String COVERAGE_BRANCHES = "branches";
    public static final String COVERAGE_BRANCH = "branch";
    public static final String COVERAGE_BRANCH_ID_ATTR = "id";
    public static final String COVERAGE_MPATHS = "marked_paths";
    public static final String COVERAGE_MPATH = "marked_path";
    public static final String COVERAGE_MPATH_ID_ATTR = "id";
    public static final String COVERAGE_PREDICATES = "predicates";
    public static final String COVERAGE_PREDICATE = "predicate";
    public static final String COVERAGE_PREDICATE_ID_ATTR = "id";
    public static final String COVERAGE_DISJUNCTS = "disjuncts";
    public static final String COVERAGE_DISJUNCT = "disjunct";
    public static final String COVERAGE_DISJUNCT_ID_ATTR = "id";
    /**
     * COVERAGE_USER is "coverage", the same string as COVERAGE_NAME_ATTR below, and
     * COVERAGE_BRANCH is the same "branch" as BRANCH.
     */
    public static final String COVERAGE_USER = "coverage";
    public static final String COVERAGE_USER_ID_ATTR = "id";
    public static final String COVERAGE_USER_EL = "element";
    public static final String COVERAGE_USER_EL_ID_ATTR = "id";
    public static final String COVERAGE_USER_EL_NAME_ATTR = "name";

    public static final String BRANCH = "branch";
    public static final String DEFERRED_BRANCH = "deferred_branch";
    public static final String BRANCH_NAME_ATTR = "name";
    public static final String MARK = "mark";
    public static final String MARK_NAME_ATTR = "name";
    public static final String PRIME_FORMULA = "prime_formula";
    public static final String FORMULA_ID_ATTR = "id";
    public static final String FORMULA_VALUE_ATTR = "value";
    public static final String COVERAGE_ELEMENT = "coverage_element";
    public static final String COVERAGE_NAME_ATTR = "coverage";
    public static final String COVERAGE_EL_ID_ATTR = "id";

    // implementation object
    public static final String IMPL_OBJECT = "implementation_object";
    public static final String IMPL_OBJECT_ID_ATTR = "id";
    
    // implementation class
    public static final String IMPL_CLASS = "implementation_class";
    public static final String IMPL_CLASS_NAME_ATTR = "name";

    // implementation call
    public static final String IMPL_CALL_START = "implementation_operation_start";
    /**
     * Implementation calls likewise use "operation" in their values; IMPL_WORKING_TIME is grouped
     * with its own start and end time attributes, IMPL_START_TIME_ATTR and IMPL_END_TIME_ATTR.
     */
    public static final String IMPL_SIGNATURE_ATTR = "signature";
    public static final String IMPL_CALL_END = "implementation_operation_end";
    public static final String IMPL_WORKING_TIME = "implementation_working_time";
    public static final String IMPL_START_TIME_ATTR = "start";
    public static final String IMPL_END_TIME_ATTR = "end";

    // arguments or result for impl object
    public static final String IMPL_VALUE = "implementation_value";
}
