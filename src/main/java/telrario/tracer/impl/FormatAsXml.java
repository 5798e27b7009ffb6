/*
 * Turns test-run tracing callbacks into XML text fragments, each returned in a StringBuffer for a
 * caller to place between getTraceHeader and getTraceFooter. The public format methods are built
 * from small private helpers: addPrefix writes indentation, addTagStart and addTagStartWithTraceId
 * open a tag, addAttr and addText write escaped attributes or text, and the format, formatValue
 * and formatInfo overloads assemble whole elements. Start and end markers are mostly separate
 * self-closing elements, so nesting shows only through the indent field, which persists across
 * calls. Start methods such as formatTransitionStart raise it and their matching end methods lower
 * it, so output indents correctly only when they are called in pairs.
 */
package telrario.tracer.impl;

import telrario.iterators.lang.IIntegerIterator;
import telrario.lang.ModelClass;
import telrario.lang.ModelEvent;
import telrario.lang.ModelObject;
import telrario.lang.ModelReaction;
import telrario.lang.TestingModel;
import telrario.lang.coverage.DisjunctInfo;
import telrario.lang.coverage.DisjunctsMap;
import telrario.lang.coverage.OperationInfo;
import telrario.lang.synchronization.TestManager;
import telrario.tracer.ValueKind;
import telrario.util.IntToStringMap;
import telrario.util.Utils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Properties;

import static telrario.tracer.TraceConstants.*;

/**
 * This is an XML formatter for testing events.
 * 
 * An item value can be present in two ways. If the value of an item contains
 * a new line character, it is written as the text of the tag (in a CDATA section);
 * otherwise it is written as the attribute <code>value</code> of the tag.
 * 
 * Therefore, a trace interpreter should be able to interpret both cases.
 */
public class FormatAsXml extends AbstractFormatter {
	/**
	 * Number of spaces written per nesting level. It is static and not final, so changing it
	 * affects every instance at once.
	 */
	public static int INDENT_SIZE = 2; 
	
	/**
	 * Current nesting level, kept across calls on this instance. It starts at 1, so elements
	 * inside the root trace element are indented one level; addPrefix and formatModelEvent change
	 * it.
	 */
	private int indent = 1;

	/**
	 * Ignores the given properties; this formatter has no settings.
	 */
	@Override
	public void configure(Properties formatterProperties) {
	}

	/**
	 * Emits nothing for this event; the empty buffer lets callers append the result
	 * unconditionally. The other methods here that return a new empty buffer work the same way.
	 */
	@Override
	public StringBuffer formatTestThreadStart(TestManager manager) {
		return new StringBuffer();
	}
	
	/**
	 * Writes one self-closing environment element per map entry, at the current indent and in the
	 * map's iteration order; an empty map yields an empty buffer.
	 */
	@Override
	public StringBuffer formatEnvironmentProperties(TestManager manager, Map<String, String> props) {
		StringBuffer res = new StringBuffer();
		for (Map.Entry<String, String> e : props.entrySet()) {
			addPrefix(res, 0);
			addTagStartWithTraceId(res, TRACE_ENVIRONMENT);
			addAttr(res, ENV_NAME_ATTR, e.getKey());
			addAttr(res, ENV_VALUE_ATTR, e.getValue());
			res.append("/>");
			res.append(Utils.endl);
		}
		return res;		
	}	

	/**
	 * Raises the indent after the start element, pairing with the -1 in formatScenarioEnd. A null
	 * scenario is recorded under NO_SCENARIO. The extra scenario_value line is a fixed literal
	 * written without an indent prefix, and it carries testId in its trace attribute.
	 */
	@Override
	public StringBuffer formatScenarioStart(TestManager manager, TestingModel scenario) {
		StringBuffer res = new StringBuffer();
		addPrefix(res, 1);
		addTagStartWithTraceId(res, SCENARIO_START);
		addAttr(res, SCENARIO_NAME_ATTR, scenario == null ? NO_SCENARIO : scenario.getClass().getName());
		addAttr(res, SCENARIO_START_TIME_ATTR, System.currentTimeMillis());
		res.append("/>");
		res.append(Utils.endl);
		// reporting the test engine properties
		res.append(
				"<scenario_value trace=\"" + testId + "\" kind=\"test engine property\" name=\"Deferred Reactions Enabled\" value=\"true\"/>");
		res.append(Utils.endl);

		return res;
	}

	/**
	 * Lowers the indent before writing, closing the level opened by formatScenarioStart; a
	 * non-null msg becomes the element's text, otherwise the element is self-closing.
	 */
	@Override
	public StringBuffer formatScenarioEnd(TestManager manager, String msg) {
		return format(-1, SCENARIO_END, SCENARIO_END_TIME_ATTR, Long.toString(System.currentTimeMillis()), msg);
	}

	@Override
	public StringBuffer formatException(TestManager manager, boolean isInterim,
			Throwable cause, String info, String[] tags, String[] values) {
		return formatException(manager, isInterim, cause, info, tags, values, false);
	}
	
	@Override
	public StringBuffer formatValidException(TestManager manager, Throwable ex) {
		return new StringBuffer();
	}

	/**
	 * Delegates with internal=true and isInterim=false, so the exception element is marked
	 * internal and has no interim attribute.
	 */
	@Override
	public StringBuffer formatInternalError(TestManager manager, Throwable cause, String info, String[] tags, String[] values) {
		return formatException(manager, false, cause, info, tags, values, true);
	}

	/**
	 * Writes the state marker at the current level, then a GENSTATE value. A null state omits the
	 * type attribute (addAttr skips nulls), and its value is the string "null" produced by the
	 * concatenation.
	 */
	@Override
	public StringBuffer formatState(TestManager manager, int stateId, Object state) {
		StringBuffer res = format(0, STATE, STATE_ID_ATTR, Integer.toString(stateId));
		formatValue(res, SCENARIO_VALUE, ValueKind.GENSTATE.toString(),
				state == null ? null : state.getClass().getName(), null, "" + state);
		return res;
	}

	/**
	 * Raises the indent, which formatTransitionEnd lowers again; the jump, serialization, oracle
	 * and invariant start/end methods pair the same way.
	 */
	@Override
	public StringBuffer formatTransitionStart(TestManager manager, int transitionId) {
		return format(1, TRANSITION_START, TRANSITION_ID_ATTR, Integer.toString(transitionId));
	}

	@Override
	public StringBuffer formatTransitionEnd(TestManager manager) {
		return format(-1, TRANSITION_END);
	}

	@Override
	public StringBuffer formatJumpStart(TestManager manager, String jumpKind) {
		return format(1, JUMP_START, JUMP_KIND_ATTR, jumpKind);
	}

	@Override
	public StringBuffer formatJumpEnd(TestManager manager) {
		return format(-1, JUMP_END);
	}

	@Override
	public StringBuffer formatTestFrameStart(TestManager manager) {
		return new StringBuffer();
	}

	@Override
	public StringBuffer formatTestFrameEnter(TestManager manager) {
		return new StringBuffer();
	}

	@Override
	public StringBuffer formatTestFrameExit(TestManager manager) {
		return new StringBuffer();
	}

	@Override
	public StringBuffer formatTestFrameEnd(TestManager manager) {
		return new StringBuffer();
	}

	@Override
	public StringBuffer formatSerializationStart(TestManager manager) {
		return format(1, SERIALIZATION_START);
	}

	@Override
	public StringBuffer formatSerializationEnd(TestManager manager) {
		return format(-1, SERIALIZATION_END);
	}

	@Override
	public StringBuffer formatScenarioMethod(TestManager manager, TestingModel obj, String mth) {
		return formatValue(SCENARIO_VALUE, ValueKind.SCENARIO_METHOD.toString(),
				null, null, obj.getClass().getName() + "." + mth);
	}

	@Override
	public StringBuffer formatScenarioValue(TestManager manager, String kind, String type, String name,
			boolean isPrimitive, Object value) {
		return formatValue(SCENARIO_VALUE, kind, type, name,
				printObjectValue(isPrimitive, true, value));
	}

	@Override
	public StringBuffer formatScenarioMessage(TestManager manager, String info) {
		return formatInfo(INFO, info);
	}

	@Override
	public StringBuffer formatTestMessage(TestManager manager, String info) {
		return formatInfo(INFO, info);
	}

	/**
	 * The target is written as a class element for a ModelClass, or otherwise as an object element
	 * holding its identity hash in hexadecimal (e.g. 255 becomes "ff") and its printed value. The
	 * call-start marker is self-closing, so the manual indent++ is the only sign of nesting;
	 * formatModelEventEnd lowers it with a -1 shift, so the two calls must pair.
	 */
	@Override
	public StringBuffer formatModelEvent(TestManager manager, ModelEvent event) {
		StringBuffer res = new StringBuffer();
		addPrefix(res, 0);
		if (event.getObject() instanceof ModelClass) {
			addTagStartWithTraceId(res, MODEL_CLASS);
			addAttr(res, MODEL_CLASS_NAME_ATTR, event.getOperation().getClassName());
			res.append("/>");
		} else {
			addTagStartWithTraceId(res, MODEL_OBJECT);
			addAttr(res, MODEL_OBJECT_ID_ATTR, Integer.toString(Utils.identityHash(event.getObject()), 16));
			res.append(">");
			addText(res, printObjectValue(true, event.getObject()));
			addTagEnd(res, MODEL_OBJECT);
		}
		res.append(Utils.endl);
		addPrefix(res, 0);
		addTagStartWithTraceId(res, MODEL_CALL_START);
		addAttr(res, MODEL_KIND_ATTR, event instanceof ModelReaction ? "reaction" : "stimulus");
		addAttr(res, MODEL_SIGNATURE_ATTR, event.getOperation().getSignature());
		addAttr(res, MODEL_REFID_ATTR, event.getId());
		res.append("/>");
		res.append(Utils.endl);
		indent++; // for printing arguments
		// argNames.length drives the loop, so argTypes and argStrings are expected to have at
		// least that many entries.
		String[] argNames = event.getOperation().getParameterNames();
		String[] argTypes = Utils.getParameterTypes(argNames.length, event.getOperation().getSignature());
		String[] argStrings = printArgsValues(true, argTypes, event.getArguments());
		for (int i = 0; i < argNames.length; i++) {
			formatValue(res, MODEL_VALUE, ValueKind.ARGUMENT.toString(),
					argTypes[i], argNames[i], argStrings[i]);
		}
		return res;
	}

	/**
	 * A non-null result takes precedence over the exception; a result whose signature type is void
	 * writes nothing. The end marker is always written and lowers the indent raised in
	 * formatModelEvent.
	 */
	@Override
	public StringBuffer formatModelEventEnd(TestManager manager, ModelEvent event) {
		StringBuffer res = new StringBuffer();
		if (event.getResult() != null) {
			String resultType = Utils.getResultType(event.getOperation().getSignature());
			if (!Utils.isVoidType(resultType)) {
				formatValue(res, MODEL_VALUE, ValueKind.RESULT.toString(),
						resultType, null, printObjectValue(
								Utils.isPrimitiveType(resultType), true, event
										.getResult()));
			}
		} else if (event.getException() != null) {
			formatValue(res, MODEL_VALUE, ValueKind.EXCEPTION.toString(),
					null, null, printObjectValue(true, event.getException()));
		}
		format(res, -1, MODEL_CALL_END);
		return res;
	}

	@Override
	public StringBuffer formatModelValue(TestManager manager, String kind, String type, String name, Object value) {
		return formatValue(MODEL_VALUE, kind, type, name, printObjectValue(true, value));
	}

	@Override
	public StringBuffer formatModelMessage(TestManager manager, String info) {
		return formatInfo(INFO, info);
	}

	/**
	 * Raises the indent, which formatOracleExit lowers; formatOraclePostconditionEnter writes
	 * nothing and leaves the indent unchanged.
	 */
	@Override
	public StringBuffer formatOraclePreconditionEnter(TestManager manager, String signature, int id) {
		return format(1, ORACLE_START, ORACLE_SIGNATURE_ATTR, signature, ORACLE_REF_ATTR, ""+id);
	}

	@Override
	public StringBuffer formatOraclePostconditionEnter(TestManager manager, String signature) {
		return new StringBuffer();
	}

	@Override
	public StringBuffer formatOracleExit(TestManager manager) {
		return format(-1, ORACLE_END);
	}

	@Override
	public StringBuffer formatPreconditionExit(TestManager manager) {
		return format(0, PRECONDITION_END);
	}

	/**
	 * Writes one structure element that opens and closes in the same call, so its +1 and -1 shifts
	 * cancel. The formulae and branches sections are always written, even when empty; marked
	 * paths, predicates and disjuncts appear only when non-empty. Entries inside each section go
	 * on the same line as the section tag, with no prefix or line break of their own.
	 */
	@Override
	public StringBuffer formatCoverageStructure(TestManager manager, OperationInfo operation) {
		StringBuffer res = new StringBuffer();
		addPrefix(res, 1);
		addTagStartWithTraceId(res, COVERAGE_STRUCTURE);
		res.append(">");
		res.append(Utils.endl);
		
		IntToStringMap formulae = operation.getFormulasMap();
		addPrefix(res, 0);
		addTagStart(res, COVERAGE_FORMULAE);
		res.append(">");
		// The iterator protocol used below: value() reads the current key and shift() advances, so
		// forgetting shift() would loop forever.
		IIntegerIterator formulaIt = formulae.keys().iterator();
		while(formulaIt.hasNext()) {
			addTagStart(res, COVERAGE_FORMULA);
			addAttr(res, COVERAGE_FORMULA_ID_ATTR, formulaIt.value());
			res.append(">");
			addText(res, formulae.get(formulaIt.value()));
			addTagEnd(res, COVERAGE_FORMULA);
			formulaIt.shift();
		}
		addTagEnd(res, COVERAGE_FORMULAE);
		res.append(Utils.endl);
				
		IntToStringMap branches = operation.getBranchesMap();
		addPrefix(res, 0);
		addTagStart(res, COVERAGE_BRANCHES);
		res.append(">");
		IIntegerIterator branchIt = branches.keys().iterator();
		while(branchIt.hasNext()) {
			addTagStart(res, COVERAGE_BRANCH);
			addAttr(res, COVERAGE_BRANCH_ID_ATTR, branchIt.value());
			res.append(">");
			addText(res, branches.get(branchIt.value()));
			addTagEnd(res, COVERAGE_BRANCH);
			branchIt.shift();
		}
		addTagEnd(res, COVERAGE_BRANCHES);
		res.append(Utils.endl);
		
		IntToStringMap markedPaths = operation.getMarkedPathsMap();
		if (markedPaths.size() > 0) {
			addPrefix(res, 0);
			addTagStart(res, COVERAGE_MPATHS);
			res.append(">");
			IIntegerIterator markedPathIt = markedPaths.keys().iterator();
			while(markedPathIt.hasNext()) {
				addTagStart(res, COVERAGE_MPATH);
				addAttr(res, COVERAGE_MPATH_ID_ATTR, markedPathIt.value());
				res.append(">");
				addText(res, markedPaths.get(markedPathIt.value()));
				addTagEnd(res, COVERAGE_MPATH);
				markedPathIt.shift();
			}
			addTagEnd(res, COVERAGE_MPATHS);
			res.append(Utils.endl);
			
		}
		
		IntToStringMap predicates = operation.getPredicatesMap();
		if (predicates.size() > 0) {
			addPrefix(res, 0);
			addTagStart(res, COVERAGE_PREDICATES);
			res.append(">");
			IIntegerIterator predicateIt = predicates.keys().iterator();
			while(predicateIt.hasNext()) {
				addTagStart(res, COVERAGE_PREDICATE);
				addAttr(res, COVERAGE_PREDICATE_ID_ATTR, predicateIt.value());
				res.append(">");
				addText(res, predicates.get(predicateIt.value()));
				addTagEnd(res, COVERAGE_PREDICATE);
				predicateIt.shift();
			}
			addTagEnd(res, COVERAGE_PREDICATES);
			res.append(Utils.endl);
			
		}
		
		// Each disjunct is a single self-closing element whose attributes refer to entries listed
		// in the sections above; any attribute whose value is null or empty is omitted by addAttr.
		DisjunctsMap disjuncts = operation.getDisjunctsMap();
		if (disjuncts.size() > 0) {
			addPrefix(res, 0);
			addTagStart(res, COVERAGE_DISJUNCTS);
			res.append(">");
			IIntegerIterator disjunctIt = disjuncts.keys().iterator();
			while(disjunctIt.hasNext()) {
				addTagStart(res, COVERAGE_DISJUNCT);
				addAttr(res, COVERAGE_DISJUNCT_ID_ATTR, disjunctIt.value());
				DisjunctInfo disjunct = disjuncts.get(disjunctIt.value());
				addAttr(res, "formulae", disjunct.getFormulasValues());
				addAttr(res, "branch", disjunct.getBranchId());
				addAttr(res, "marked_path", disjunct.getMarkedPathId());
				addAttr(res, "predicate", disjunct.getPredicateId());
				res.append("/>");			
				disjunctIt.shift();
			}
			addTagEnd(res, COVERAGE_DISJUNCTS);
			res.append(Utils.endl);
		}
		// Lowers the indent back to where it was before this call, so the closing tag lines up
		// with the opening one.
		addPrefix(res, -1);
		addTagEnd(res, COVERAGE_STRUCTURE);
		res.append(Utils.endl);
		
		return res;
	}

	@Override
	public StringBuffer formatBranch(TestManager manager, String branch, String msg) {
		return format(0, BRANCH, BRANCH_NAME_ATTR, branch, msg);
	}

	@Override
	public StringBuffer formatDeferredBranch(TestManager manager, String branch, String msg) {
		return format(0, DEFERRED_BRANCH, BRANCH_NAME_ATTR, branch, msg);
	}

	@Override
	public StringBuffer formatMark(TestManager manager, String mark) {
		return format(0, MARK, MARK_NAME_ATTR, mark);
	}

	@Override
	public StringBuffer formatPrimeFormula(TestManager manager, int formulaId, boolean value) {
		return format(0, PRIME_FORMULA, FORMULA_ID_ATTR, Integer.toString(formulaId), FORMULA_VALUE_ATTR, Boolean.toString(value));
	}

	@Override
	public StringBuffer formatPrimeFormula(TestManager manager, String formula, boolean value) {
		return format(0, PRIME_FORMULA, FORMULA_ID_ATTR, formula, FORMULA_VALUE_ATTR, Boolean.toString(value));
	}

	@Override
	public StringBuffer formatCoverageElement(TestManager manager, String coverage, int elementId) {
		return format(0, COVERAGE_ELEMENT, COVERAGE_NAME_ATTR, coverage, COVERAGE_EL_ID_ATTR, Integer.toString(elementId));
	}

	@Override
	public StringBuffer formatInvariantStart(TestManager manager, ModelObject o, String signature,
			String msg) {
		return format(1, INVARIANT_START, INVARIANT_SIGNATURE_ATTR, signature, msg);
	}

	@Override
	public StringBuffer formatInvariantStart(TestManager manager, String className, String signature,
			String msg) {
		return format(1, INVARIANT_START, INVARIANT_SIGNATURE_ATTR, signature, msg);
	}

	@Override
	public StringBuffer formatInvariantEnd(TestManager manager) {
		return format(-1, INVARIANT_END);
	}

	/**
	 * With a target object, writes its identity hash in hexadecimal and its printed value; without
	 * one, it writes the class name taken from the signature. The call start raises the indent,
	 * and formatImplementationOperationEnd lowers it. Arguments have no parameter names here, so
	 * their name attributes are omitted and args.length drives the loop.
	 */
	@Override
	public StringBuffer formatImplementationOperationStart(TestManager manager, String signature, Object obj, Object[] args) {
		StringBuffer res = new StringBuffer();
		if (obj != null) {
			String objAsText = printObjectValue(false, obj);
			format(res, 0, IMPL_OBJECT, IMPL_OBJECT_ID_ATTR,
					Integer.toString(Utils.identityHash(obj), 16), objAsText);
		} else {
			format(res, 0, IMPL_CLASS, IMPL_CLASS_NAME_ATTR, Utils.getClassName(signature));
		}
		format(res, 1, IMPL_CALL_START, IMPL_SIGNATURE_ATTR, signature);

		String[] argTypes = Utils.getParameterTypes(args.length, signature);
		String[] argStrings = printArgsValues(false, argTypes, args);
		for (int i = 0; i < args.length; i++) {
			formatValue(res, IMPL_VALUE, ValueKind.ARGUMENT.toString(),
					argTypes[i], null, argStrings[i]);
		}
		return res;
	}

	/**
	 * Writes the timing element at the inner level before the end marker lowers the indent, so the
	 * timing stays inside the call.
	 */
	@Override
	public StringBuffer formatImplementationOperationEnd(TestManager manager, long startTime, long endTime) {
		StringBuffer res = format(0, IMPL_WORKING_TIME, IMPL_START_TIME_ATTR,
				Long.toString(startTime), IMPL_END_TIME_ATTR, Long.toString(endTime));
		format(res, -1, IMPL_CALL_END);
		return res;
	}

	@Override
	public StringBuffer formatImplementationResult(TestManager manager, String resultType, Object result) {
		if (Utils.isVoidType(resultType)) {
			return new StringBuffer();
		}
		return formatValue(IMPL_VALUE, ValueKind.RESULT.toString(), resultType, null,
				printObjectValue(Utils.isPrimitiveType(resultType), false, result));
	}

	/**
	 * The full stack trace is captured into memory through a PrintWriter; since it contains line
	 * breaks, formatValue puts it in a CDATA text section rather than an attribute.
	 */
	@Override
	public StringBuffer formatImplementationException(TestManager manager, Throwable error) {
		CharArrayWriter buf = new CharArrayWriter();
		error.printStackTrace(new PrintWriter(buf));
		return formatValue(IMPL_VALUE, ValueKind.EXCEPTION.toString(), error.getClass().getName(), null, buf.toString());
	}

	@Override
	public StringBuffer formatImplementationTimeInterval(TestManager manager, long startTime, long endTime) {
		return format(0, IMPL_WORKING_TIME, IMPL_START_TIME_ATTR, Long.toString(startTime),
				IMPL_END_TIME_ATTR, Long.toString(endTime));
	}

	@Override
	public StringBuffer formatImplementationValue(TestManager manager, String kind, String type, String name, Object value) {
		return formatValue(IMPL_VALUE, kind, type, name, printObjectValue(false, value));
	}

	@Override
	public StringBuffer formatImplementationMessage(TestManager manager, String info) {
		return formatInfo(INFO, info);
	}

	@Override
	public StringBuffer formatUserInfo(TestManager manager, String info) {
		return formatInfo(USER_INFO, info);
	}
	
	/**
	 * A null tags array produces an empty map element. Otherwise values is indexed in step with
	 * tags, so it must be at least as long.
	 */
	@Override
	public StringBuffer formatUserInfo(TestManager manager, String[] tags, String[] values) {
		StringBuffer res = new StringBuffer();
		addPrefix(res, 0);
		addTagStartWithTraceId(res, USER_INFO_MAP);
		res.append(">");
		if (tags != null) {
			for (int i = 0; i < tags.length; i++) {
				formatProperty(res, tags[i], values[i]);
			}		
		}
		addTagEnd(res, USER_INFO_MAP);
		res.append(Utils.endl);
		return res;
	}

	/**
	 * The root element is opened without a trace id, and every fragment returned by this class is
	 * meant to sit between this header and getTraceFooter.
	 */
	@Override
	public StringBuffer getTraceHeader() {
		StringBuffer res = new StringBuffer();
		addTagStart(res, TRACE);
		addAttr(res, "version", "2.3");
		res.append(">");
		res.append(Utils.endl);
		return res;
	}

	@Override
	public StringBuffer getTraceFooter() {
		StringBuffer res = new StringBuffer();
		addTagEnd(res, TRACE);
		res.append(Utils.endl);
		return res;
	}

	// ========================================= AUXILIARY FUNCTIONS =============================
	
	private StringBuffer formatException(TestManager manager, boolean isInterim,
			Throwable cause, String info, String[] tags, String[] values, boolean internal) {
		StringBuffer res = new StringBuffer();
		addPrefix(res, 1);
		addTagStartWithTraceId(res, EXCEPTION);
		if (isInterim) {
			addAttr(res, EXCEPTION_INTERIM_ATTR, "true");
		}
		addAttr(res, EXCEPTION_INTERNAL_ATTR, Boolean.toString(internal));
		res.append(">");
		res.append(Utils.endl);
		addPrefix(res, 0);
		addTagStart(res, EXCEPTION_INFO);
		res.append(">");
		addText(res, info);
		addTagEnd(res, EXCEPTION_INFO);
		res.append(Utils.endl);
		if (cause != null) {
			CharArrayWriter buf = new CharArrayWriter();
			cause.printStackTrace(new PrintWriter(buf));
			addPrefix(res, 0);
			addTagStart(res, EXCEPTION_BACKTRACE);
			res.append(">");
			addText(res, buf.toString());
			addTagEnd(res, EXCEPTION_BACKTRACE);
			res.append(Utils.endl);
		}
		if (tags != null) {
			for (int i = 0; i < tags.length; i++) {
				formatProperty(res, tags[i], values[i]);
			}
		}
		addPrefix(res, -1);
		addTagEnd(res, EXCEPTION);
		res.append(Utils.endl);
		return res;
	}

	/**
	 * Writes an element with the text as its content; through addText, multi-line text becomes a
	 * CDATA section and single-line text is entity-escaped.
	 */
	private StringBuffer formatInfo(String tag, String info) {
		StringBuffer res = new StringBuffer();
		addPrefix(res, 0);
		addTagStartWithTraceId(res, tag);
		res.append(">");
		addText(res, info);
		addTagEnd(res, tag);
		res.append(Utils.endl);
		return res;
	}

	/**
	 * Chooses the layout from the value: text with CR or LF becomes element content, anything else
	 * becomes a value attribute. A null value gives a property element with only its name
	 * attribute.
	 */
	private StringBuffer formatProperty(StringBuffer acc, String name, String value) {
		addPrefix(acc, 0);
		addTagStart(acc, PROPERTY);
		addAttr(acc, NAME_ATTR, name);
		if (value != null && (value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0)) {
			acc.append(">");
			addText(acc, value);
			addTagEnd(acc, PROPERTY);			
		} else {
			addAttr(acc, VALUE_ATTR, value);
			acc.append("/>");			
		}
		acc.append(Utils.endl);
		return acc;
	}

	private StringBuffer formatValue(String tag, String kind, String type, String name, String value) {
		return formatValue(new StringBuffer(), tag, kind, type, name, value);
	}
	
	/**
	 * The trace id is added only when testId is non-negative. A null value always yields a
	 * self-closing element; e.g. kind ARGUMENT, type "int", value "5" gives a self-closing element
	 * with kind, type and value="5" attributes.
	 */
	private StringBuffer formatValue(StringBuffer acc, String tag, String kind, String type, String name, String value) {
		addPrefix(acc, 0);
		if (testId >= 0) {
			addTagStartWithTraceId(acc, tag);
		} else {
			addTagStart(acc, tag);
		}
		addAttr(acc, KIND_ATTR, kind);
		addAttr(acc, TYPE_ATTR, type);
		addAttr(acc, NAME_ATTR, name);
		if (value != null) {
			if (value != null && (value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0)) {
				acc.append(">");
				addText(acc, value);
				addTagEnd(acc, tag);			
			} else {
				addAttr(acc, VALUE_ATTR, value);
				acc.append("/>");			
			}
		} else {
			acc.append("/>");			
		}
		acc.append(Utils.endl);
		return acc;
	}

	private StringBuffer format(int shift, String tag) {
		return format(new StringBuffer(), shift, tag);
	}

	/**
	 * Self-closing marker with only the trace id; shift is applied through addPrefix before the
	 * tag is written.
	 */
	private StringBuffer format(StringBuffer acc, int shift, String tag) {
		addPrefix(acc, shift);
		addTagStartWithTraceId(acc, tag);
		acc.append("/>");
		acc.append(Utils.endl);
		return acc;
	}
	
	private StringBuffer format(int shift, String tag, String name1, String value1) {
		return format(new StringBuffer(), shift, tag, name1, value1);
	}

	private StringBuffer format(StringBuffer acc, int shift, String tag, String name1, String value1) {
		addPrefix(acc, shift);
		addTagStartWithTraceId(acc, tag);
		if (value1 != null) {
			addAttr(acc, name1, value1);
		}
		acc.append("/>");
		acc.append(Utils.endl);
		return acc;
	}
	
	private StringBuffer format(int shift, String tag, String name1, String value1, String msg) {
		return format(new StringBuffer(), shift, tag, name1, value1, msg);
	}

	/**
	 * A null value1 omits that attribute. A non-null msg turns the marker into an element with
	 * text content, otherwise it is self-closing.
	 */
	private StringBuffer format(StringBuffer acc, int shift, String tag, String name1, String value1, String msg) {
		addPrefix(acc, shift);
		addTagStartWithTraceId(acc, tag);
		if (value1 != null) {
			addAttr(acc, name1, value1);
		}
		if (msg != null) {
			acc.append(">");
			addText(acc, msg);
			addTagEnd(acc, tag);
		} else {
			acc.append("/>");			
		}
		acc.append(Utils.endl);
		return acc;
	}
	
	/**
	 * Unlike the other overloads, this one always starts a new buffer; each attribute is omitted
	 * when its value is null.
	 */
	private StringBuffer format(int shift, String tag, String name1, String value1, String name2, String value2) {
		StringBuffer res = new StringBuffer();
		addPrefix(res, shift);
		addTagStartWithTraceId(res, tag);
		if (value1 != null) {
			addAttr(res, name1, value1);
		}
		if (value2 != null) {
			addAttr(res, name2, value2);
		}
		res.append("/>");
		res.append(Utils.endl);
		return res;
	}

	/**
	 * Negative shifts apply before the spaces and positive shifts after, so an opening marker
	 * prints at the outer level and its closing marker at that same level. For example, with
	 * indent 1 and INDENT_SIZE 2, format(1, ...) writes 2 spaces and leaves indent at 2; the later
	 * format(-1, ...) drops it to 1 and also writes 2 spaces.
	 */
	private StringBuffer addPrefix(StringBuffer acc, int shift) {
		if (shift < 0) indent += shift;
		for (int i = 0; i < indent; i++) {
			for (int j = 0; j < INDENT_SIZE; j++) {
				acc.append(' ');
			}
		}
		if (shift > 0) indent +=shift;
		return acc;
	}

	/**
	 * Null or empty values are dropped entirely, which is how optional attributes such as type or
	 * name disappear from the output.
	 */
	private StringBuffer addAttr(StringBuffer acc, String name, String value) {
		if (value == null || "".equals(value)) return acc;
		acc.append(" ");
		acc.append(name);
		acc.append("=");
		acc.append("\"");
		addEscapeAttributeEntities(acc, value);
		acc.append("\"");
		return acc;
	}

	/**
	 * Numeric values need no escaping and are always written; the trace id goes through this
	 * overload, so it appears even when negative.
	 */
	private StringBuffer addAttr(StringBuffer acc, String name, long value) {
		acc.append(" ");
		acc.append(name);
		acc.append("=");
		acc.append("\"");
		acc.append(value);
		acc.append("\"");
		return acc;
	}

	private StringBuffer addTagStart(StringBuffer acc, String name) {
		acc.append("<");
		acc.append(name);
		return acc;
	}

	/**
	 * The tag is left open so that callers can add more attributes before closing it with ">" or
	 * "/>".
	 */
	private StringBuffer addTagStartWithTraceId(StringBuffer acc, String name) {
		acc.append("<");
		acc.append(name);
		addAttr(acc, THREAD_ID_ATTR, testId);
		return acc;
	}

	private StringBuffer addTagEnd(StringBuffer acc, String name) {
		acc.append("</");
		acc.append(name);
		acc.append(">");
		return acc;
	}

	/**
	 * Character 0 is replaced with a space in both branches, since it cannot appear in XML. Text
	 * with CR or LF goes into CDATA, where entities are not needed.
	 */
	private StringBuffer addText(StringBuffer acc, String text) {
		if (text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0) {
			acc.append("<![CDATA[");
			// a "]]>" inside the text would close the section early, so it is split
			acc.append(text.replace((char) 0, ' ').replace("]]>", "]]]]><![CDATA[>"));
			acc.append("]]>");
		} else {
			addEscapeElementEntities(acc, text);
		}
		return acc;
	}

	/**
	 * The loop copies lazily: the char array is made only at the first character that needs
	 * replacing, and each unchanged run from last to i is appended before the entity. For example,
	 * "a<b" appends "a", then "&lt;", and the tail "b" after the loop. Quotes are left alone
	 * because they need no escaping in element text.
	 */
	private StringBuffer addEscapeElementEntities(StringBuffer acc, String text) {
		char[] block = null;
		int i = 0, last = 0;
        int size = text.length();
        for (; i < size; ++i) {
            String entity = null;
			char c = text.charAt(i);
            switch (c) {
            case '&':
                entity = "&amp;";
                break;
            case '>':
                entity = "&gt;";
                break;
            case '<':
                entity = "&lt;";
                break;
			case 0:
				entity = " ";
				break;
            }
            if (entity != null) {
                if (block == null) {
                    block = text.toCharArray();
                }
                acc.append(block, last, i - last);
                acc.append(entity);
                last = i + 1;
            }
        }

        // last stays 0 only when no replacement happened, so the original string is appended
        // unchanged.
        if (last == 0) {
        	acc.append(text);
            return acc;
        }
        // Appends the unchanged tail after the last replaced character; at this point i equals
        // size.
        if (last < size) {
            if (block == null) {
                block = text.toCharArray();
            }
            acc.append(block, last, i - last);
        }
        return acc;
	}

    /**
     * Uses the same lazy copying as addEscapeElementEntities, but also escapes both quote
     * characters so that a value cannot end the double-quoted attribute early; character 0 is not
     * replaced here.
     */
    private StringBuffer addEscapeAttributeEntities(StringBuffer acc, String text) {
        char[] block = null;
        int i = 0, last = 0;
        int size = text.length();
        for (; i < size; ++i) {
            String entity = null;
			char c = text.charAt(i);
            switch (c) {
            case '>':
                entity = "&gt;";
                break;
            case '<':
                entity = "&lt;";
                break;
            case '&':
                entity = "&amp;";
                break;
            case '"':
                entity = "&quot;";
                break;
            case '\'':
                entity = "&apos;";
                break;
            }
            if (entity != null) {
                if (block == null) {
                    block = text.toCharArray();
                }
                acc.append(block, last, i - last);
                acc.append(entity);
                last = i + 1;
            }
        }

        if (last == 0) {
            acc.append(text);
            return acc;
        }
        if (last < size) {
            if (block == null) {
                block = text.toCharArray();
            }
            acc.append(block, last, i - last);
        }
        return acc;
    }
}
