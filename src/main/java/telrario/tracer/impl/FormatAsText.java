/*
 * Turns trace events from a test run into plain-text records, each returned as a StringBuffer for
 * the caller to write out. Record lines begin with prefix, which indents by a column fixed per
 * thread id and by the current nesting depth, then names the source as channel.index plus the
 * formatting thread's name. Paired calls open and close nested blocks by changing the instance's
 * indent: formatTransitionStart/End, formatModelEvent/EventEnd and
 * formatOraclePreconditionEnter/formatOracleExit must be called in matching order or every later
 * line shifts. The instance also remembers seen state and transition ids to label them new or old,
 * while thread columns come from a static counter shared by all instances. Free text is wrapped in
 * "[<[ " and " ]>]" markers so values spanning several lines stay delimited.
 */
package telrario.tracer.impl;

import telrario.lang.ModelCall;
import telrario.lang.ModelClass;
import telrario.lang.ModelEvent;
import telrario.lang.ModelObject;
import telrario.lang.TestingModel;
import telrario.lang.coverage.OperationInfo;
import telrario.lang.synchronization.Serializer;
import telrario.lang.synchronization.TestManager;
import telrario.tracer.TraceConstants;
import telrario.util.IntSet;
import telrario.util.IntToIntMap;
import telrario.util.Utils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Map;
import java.util.Properties;

import static telrario.util.Utils.endl;

/**
 * Formats trace events as plain text.
 */
public class FormatAsText extends AbstractFormatter {
	
	/**
	 * Next indent level to assign to a newly seen thread.
	 */
	private static int threadIndentCounter = 0;

	/**
	 * Used twice by prefix: a thread column is worth 2 * INDENT_SIZE spaces and each nesting level
	 * INDENT_SIZE spaces; being public, static and non-final, a change affects every instance at
	 * once.
	 */
	public static int INDENT_SIZE = 2; 
	/**
	 * Current indent.
	 */
	private int indent = 0;
	
	/**
	 * The copy gets its own empty id sets, its own thread map and zero depth, so its new/old
	 * labels and nesting start fresh. The static column counter is not reset, so ids first seen by
	 * the copy get columns after those already handed out.
	 */
	@Override
	public FormatAsText clone() {

		FormatAsText newObj = (FormatAsText) super.clone();
		newObj.visitedStates = new IntSet();
		newObj.visitedTransitions = new IntSet();
		newObj.threadIndents = new IntToIntMap(); 
		newObj.indent = 0;
		return newObj;
	}
	
	/**
	 * No formatter properties are read; the layout depends only on INDENT_SIZE and the call
	 * sequence.
	 */
	@Override
	public void configure(Properties formatterProperties) {
	}
	
	/**
	 * Builds the start of every record line from two indents. For example, an id that was the
	 * third distinct id seen gets column 2, giving 2 * 2 * 2 = 8 leading spaces with INDENT_SIZE
	 * 2; then come "channel.index(threadName): " and, at depth 1, 2 more spaces.
	 */
	private StringBuffer prefix(int threadId) {
		
		// The first id seen gets the next column from a static counter shared by all instances.
		// Columns are never reused; the counter is taken under the class lock.
		if (!this.threadIndents.containsKey(threadId))
			synchronized (FormatAsText.class) {
				this.threadIndents.put(threadId, threadIndentCounter++);
			}

		int threadIndent = this.threadIndents.get(threadId);
		
		// The column indent comes before the source name, so lines from different ids form
		// separate columns.
		int m = threadIndent * INDENT_SIZE * 2;
		StringBuffer buf = new StringBuffer(m);
		for(int i=0; i < m; ++i) buf.append(' ');
		// The source is shown as Serializer.channel(id) '.' Serializer.index(id), followed by the
		// name of the Java thread doing the formatting.
		buf.append(Serializer.channel(threadId)).append('.').append(Serializer.index(threadId));
		buf.append('(').append(Thread.currentThread().getName()).append(')');
		buf.append(": ");

		// The nesting indent goes after the colon, so it shifts only the message text within the
		// thread's column.
		m = this.indent * INDENT_SIZE;
		for(int i=0; i < m; ++i) buf.append(' ');
		
		return buf;
	}
	/**
	 * A helper function to replace all occurences of a substring
	 * @param str	A line of symbols.
	 * @param target	A substring to search for (matched literally).
	 * @param replacement	A string to replace the substring occurences.
	 * @return	The string with all found occurences replaced by the new string.
	 */
	private static String replaceAll(String str, String target, String replacement) {
		
		// Null input gives null.
		if (str == null) return null;
	    
		StringBuffer buffer = new StringBuffer(str.length());
		int start = 0;
		int end = 0;
	    // Scans left to right and skips past each match, so matches never overlap. For example,
	    // "aaa" with target "aa" and replacement "b" gives "ba".
	    while ((end = str.indexOf(target, start)) != -1) {
	        buffer.append(str.substring(start, end)).append(replacement);
	        start = end + target.length();
	    }      
	    // Appends the text after the last match; with no match at all this is the whole string.
	    buffer.append(str.substring(start));
	    return buffer.toString();
	}
	
	/**
	 * A constant that renders the begin of a multiline text block
	 */
	private static final String multilineTextBlockStart = "[<[ ";
	
	/**
	 * A constant that renders the end of a multiline text block
	 */
	private static final String multilineTextBlockEnd = " ]>]";
	
	/**
	 * Wraps a source string in text block markers
	 */
	private static StringBuffer normalizeString(String source) {
		// For example, "abc" becomes "[<[ abc ]>]". A null source makes the StringBuffer
		// constructor throw NullPointerException, so callers passing null text fail here.
		StringBuffer s = new StringBuffer(source);
		return s.insert(0, multilineTextBlockStart).append(multilineTextBlockEnd);
	}
	
	/**
	 * Joins source strings into one text block, one per line
	 */
	private static StringBuffer normalizeStrings(String[] ss) {

		StringBuffer s = new StringBuffer();
		
		// A null array gives an empty buffer with no markers, whereas an empty array gives the two
		// markers with nothing between them.
		if (ss == null) return s;
		
		s.append(multilineTextBlockStart);
		for(int i = 0; i < ss.length; ++i) {
			s.append(ss[i]);
			// The separator goes only between elements, so {"a", "b"} yields "[<[ a", a line
			// break, then "b ]>]".
			if (i != ss.length - 1) s.append(endl);
		}
		s.append(multilineTextBlockEnd);
		return s;
	}

	/**
	 * State ids already printed by this instance; formatState uses this set to choose between
	 * new_state and old_state.
	 */
	private IntSet visitedStates = new IntSet();
	/**
	 * Transition ids already printed, used by formatTransitionStart in the same way.
	 */
	private IntSet visitedTransitions = new IntSet();

	/**
	 * Maps each id passed to prefix to its column number, filled on first sight from
	 * threadIndentCounter.
	 */
	private IntToIntMap threadIndents = new IntToIntMap();
	/**
	 * Formats a 'test start' sub-record
	 */
	@Override
	public StringBuffer formatTestThreadStart(TestManager manager) {
	
		// One Date feeds both the epoch milliseconds and the readable form, so the two values
		// always describe the same instant. The readable form uses a medium date and full time
		// style in the default locale.
		java.util.Date d = new java.util.Date();
		StringBuffer s = prefix(manager.getId());
		s.append(" start: ").append(d.getTime())
				.append(" - ").append(normalizeString(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL).format(d)))
				.append(endl);
		return s;
	}
	/**
	 * Formats a 'scenario start' sub-record
	 */
	@Override
	public StringBuffer formatScenarioStart(TestManager manager, TestingModel scenario) {

		StringBuffer s = prefix(manager.getId());
		java.util.Date d = new java.util.Date();
		// A null scenario prints TraceConstants.NO_SCENARIO instead of a class name.
		s.append(" scenario_start: ").append(scenario == null ? TraceConstants.NO_SCENARIO : scenario.getClass().getName()).append(" : ").append(d.getTime())
			.append(" - ").append(normalizeString(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL).format(d)))
			.append(endl);
		return s;
	}
	
	/**
	 * Formats environment properties
	 */
	@Override
	public StringBuffer formatEnvironmentProperties(TestManager manager, Map<String, String> props) {
		
		StringBuffer s = new StringBuffer();
		
		// Each entry gets its own prefixed line, so an empty map yields an empty buffer. Keys and
		// values are both wrapped in markers, so a null value makes normalizeString throw.
		for(Map.Entry<String, String> e : props.entrySet())
			s.append(prefix(manager.getId()))
					.append(" environment: ")
						.append(normalizeString(e.getKey()))
					.append(" = ")
						.append(normalizeString(e.getValue()))
					.append(endl);
		
		return s;
	}

	/**
	 * Formats a 'scenario finalize' sub-record
	 */
	@Override
	public StringBuffer formatScenarioEnd(TestManager manager, String msg) {

		StringBuffer s = prefix(manager.getId());
		java.util.Date d = new java.util.Date();
		s.append(" scenario_end: ").append(d.getTime())
			.append(" - ").append(normalizeString(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL).format(d)))
			.append(endl);
		// The reason goes on a second prefixed line and is printed without markers.
		s.append(prefix(manager.getId())).append(" reason: ").append(msg).append(endl);
		return s;
	}

	/**
	 * Formats an exception record
	 */
	@Override
	public StringBuffer formatException(TestManager manager, boolean isInterim, Throwable cause, String info, String[] tags, String[] values) {
		
		StringBuffer s = prefix(manager.getId());
		s.append(" exception: ").append(info).append(endl);

		// Tag lines appear only when both arrays are non-null and there is at least one tag. A tag
		// with no matching value prints "null": with 3 tags and 2 values, the third line reads
		// "tag = null".
		if (tags != null && values != null && tags.length > 0) {
			
			// The depth is raised by two levels for the detail lines and lowered again afterwards,
			// so the caller's nesting is unchanged.
			indent += 2;
			for (int i = 0; i < tags.length; ++i) {
				s.append(prefix(manager.getId()));
				s.append(tags[i]).append(" = ").append(i < values.length ? values[i] : "null").append(endl);
				}
			indent -= 2;
		}
		
		if (cause != null) {
			// The stack trace is written into memory and added after a single prefix, so only its
			// first line carries the prefix; the markers show where the multi-line text ends.
			CharArrayWriter buf = new CharArrayWriter();
			cause.printStackTrace(new PrintWriter(buf));
			indent += 2;
			s.append(prefix(manager.getId()));
			s.append(normalizeString(buf.toString())).append(endl);
			indent -= 2;
		}
		
		return s;
	}

	/**
	 * Formats the valid exception record
	 */
	@Override
	public StringBuffer formatValidException(TestManager manager, Throwable ex) {
		
		StringBuffer s = prefix(manager.getId());
		// The exception must be non-null, since its toString and stack trace are always printed;
		// unlike formatException, there is no null check here.
		s.append(" valid exception: ").append(Utils.getSimpleString(ex)).append(" : ").append(ex.toString()).append(endl);
		
			CharArrayWriter buf = new CharArrayWriter();
			ex.printStackTrace(new PrintWriter(buf));
			indent += 2;
			s.append(prefix(manager.getId()));
			s.append(normalizeString(buf.toString())).append(endl);
			indent -= 2;

		return s;
	}
	/**
	 * Formats an 'internal error' exception
	 */
	@Override
	public StringBuffer formatInternalError(TestManager manager, Throwable cause, String info, String[] tags, String[] values) {
		
		StringBuffer s = prefix(manager.getId());
		// Same layout as formatException (detail lines and a stack trace at two extra levels), but
		// labelled " BUG: ".
		s.append(" BUG: ").append(info).append(endl);

		if (tags != null && values != null && tags.length > 0) {
			
			indent += 2;
			for (int i = 0; i < tags.length; ++i) {
				s.append(prefix(manager.getId()));
				s.append(tags[i]).append(" = ").append(i < values.length ? values[i] : "null").append(endl);
				}
			indent -= 2;
		}
		
		if (cause != null) {
			CharArrayWriter buf = new CharArrayWriter();
			cause.printStackTrace(new PrintWriter(buf));
			indent += 2;
			s.append(prefix(manager.getId()));
			s.append(normalizeString(buf.toString())).append(endl);
			indent -= 2;
		}
		
		return s;
	}

	/**
	 * Formats a state record
	 */
	@Override
	public StringBuffer formatState(TestManager manager, int stateId, Object state) {
		
		StringBuffer s = prefix(manager.getId());
		// The first record for an id in this instance is labelled new_state and every later one
		// old_state. For example, id 5 printed twice gives "new_state: 5" then "old_state: 5".
		if (this.visitedStates.contains(stateId))			
			s.append(" old_state: ");
		else {
			this.visitedStates.add(stateId);
			s.append(" new_state: ");
		}
		
		// Concatenating with "" lets a null state print as "null" instead of failing.
		return s.append(stateId).append(" = ").append("" + state).append(endl);
	}
	/**
	 * Formats a transition start record
	 */
	@Override
	public StringBuffer formatTransitionStart(TestManager manager, int transitionId) {
		
		StringBuffer s = prefix(manager.getId());

		if (this.visitedTransitions.contains(transitionId))			
			s.append(" old_transition: ");
		else {
			this.visitedTransitions.add(transitionId);
			s.append(" new_transition: ");
		}
		
		// The id line is followed by a separate "[" line, and the depth is then raised so records
		// up to the matching formatTransitionEnd appear nested inside the brackets.
		s.append(transitionId)
			.append(endl)
			.append(prefix(manager.getId()))
			.append(" [").append(endl);
			
		this.indent++;
		
		return s;
	}
	/**
	 * Formats a transition end record
	 */
	@Override
	public StringBuffer formatTransitionEnd(TestManager manager) {
		
		// The depth is lowered before the prefix is built so "]" lines up with its "[".
		this.indent--;
		return prefix(manager.getId()).append(" ]").append(endl);
	}
	/**
	 * Formats a jump start record
	 */
	@Override
	public StringBuffer formatJumpStart(TestManager manager, String jumpKind) {
		return prefix(manager.getId()).append(" jump_start: ").append(jumpKind).append(endl);
		}
	/**
	 * Formats a jump finish record
	 */
	@Override
	public StringBuffer formatJumpEnd(TestManager manager) {
		return prefix(manager.getId()).append(" jump_end: ").append(endl);
		}
	/**
	 * Formats a frame start record
	 */
	@Override
	public StringBuffer formatTestFrameStart(TestManager manager) {
		
		// A frame opens with '[' followed by 80 '=' characters; formatTestFrameEnd draws the same
		// line starting with ']'.
		StringBuffer s = prefix(manager.getId()).append('[');
		for(int i = 0; i < 80; ++i) s.append('=');
		return s.append(endl);
	}

	/**
	 * Formats a frame enter record
	 */
	@Override
	public StringBuffer formatTestFrameEnter(TestManager manager) {
		return prefix(manager.getId()).append(" enter the frame").append(endl);
		}

	/**
	 * Formats a frame exit record
	 */
	@Override
	public StringBuffer formatTestFrameExit(TestManager manager) {
		return prefix(manager.getId()).append(" exit the frame").append(endl);
		}
	/**
	 * Formats a start of serialization frame record
	 */
	@Override
	public StringBuffer formatSerializationStart(TestManager manager) {
		
		// Start and end of serialization draw an identical line of 80 dashes, so the two can only
		// be told apart by their order.
		StringBuffer s = prefix(manager.getId());
		for(int i = 0; i < 80; ++i) s.append('-');
		
		return s.append(endl);
	}

	/**
	 * Formats a finish of serialization record
	 */
	@Override
	public StringBuffer formatSerializationEnd(TestManager manager) {
		
		StringBuffer s = prefix(manager.getId());
		for(int i = 0; i < 80; ++i) s.append('-');
		
		return s.append(endl);
	}
	
	/**
	 * Formats a end of frame record
	 */
	@Override
	public StringBuffer formatTestFrameEnd(TestManager manager) {
		
		StringBuffer s = prefix(manager.getId()).append(']');
		for(int i = 0; i < 80; ++i) s.append('=');
		return s.append(endl);
	}
	
	/**
	 * Formats a scenario method record
	 */
	@Override
	public StringBuffer formatScenarioMethod(TestManager manager, TestingModel obj, String mth) {
		
		// Prints the runtime class name of the scenario object, so obj must be non-null.
		return prefix(manager.getId()).append(" scenario: method ").append(obj.getClass().getName()).append(".").append(mth).append("()").append(endl);
	}
	
	/**
	 * Formats a test scenario variable value
	 */
	@Override
	public StringBuffer formatScenarioValue(TestManager manager, String kind, String type, String name, boolean isPrimitive, Object value) {
		
		// An empty or null type or name is left out with its trailing space. For example, kind
		// "var", type "int" and name "x" give " scenario: var int x = " followed by the value.
		return prefix(manager.getId())
				.append(" scenario: ").append(kind)
					.append(" ")
					.append(type == null || type.equals("") ? "" : type + " ")
					.append(name == null || name.equals("") ? "" : name + " ")
				.append("= ").append(printObjectValue(isPrimitive, true, value))
				.append(endl);
	}
	
	/**
	 * Formats a string message produced by a scenario
	 * @param info	A message.
	 */
	@Override
	public StringBuffer formatScenarioMessage(TestManager manager, String info) {
		
		return prefix(manager.getId()).append(" info: scenario: ").append(normalizeString(info)).append(endl);
	}

	/**
	 * Formats a 'general purpose' test message.
	 * @param info	A message.
	 */
	@Override
	public StringBuffer formatTestMessage(TestManager manager, String info) {
		
		return prefix(manager.getId()).append(" info: test: ").append(normalizeString(info)).append(endl);
	}
	
	/**
	 * Formats a generic 'invoke model' record
	 */
	@Override
	public StringBuffer formatModelEvent(TestManager manager, ModelEvent e) {
		
		// A ModelClass target is shown by the class name taken from the operation; any other
		// target is printed as a wrapped object value.
		StringBuffer s = prefix(manager.getId()).append(" model: ");
		
		if (e.getObject() instanceof ModelClass)
			s.append("class ").append(e.getOperation().getClassName());
		else
			s.append("object ").append(normalizeString(printObjectValue(true, e.getObject())));
		
		s.append(endl)
			.append(prefix(manager.getId())).append(e instanceof ModelCall ? "        operation " : "        reaction ").append(e.getOperation().getSignature())
			.append(endl)
			.append(prefix(manager.getId())).append("        arguments: ").append(endl);
		
		// There is one argument line per parameter name; the types are derived from the signature
		// for that many parameters, and the formatted values are indexed in step with the names.
		String[] argNames = e.getOperation().getParameterNames();
		String[] argTypes = Utils.getParameterTypes(argNames.length, e.getOperation().getSignature());
		String[] argStrings = printArgsValues(true, argTypes, e.getArguments());
		
		for(int i = 0; i < argNames.length; ++i) {
			s.append(prefix(manager.getId())).append("          ").append(argTypes[i]).append(" ").append(argNames[i]).append(" = ").append(argStrings[i]);
			s.append(endl);
		}
		
		// Opens a "{" block and raises the depth; formatModelEventEnd lowers it and closes the
		// block.
		s.append(prefix(manager.getId())).append(" {").append(endl);
		
		this.indent++;
		
		return s;
	}

	/**
	 * Formats a generic 'invoke model' result record
	 */
	@Override
	public StringBuffer formatModelEventEnd(TestManager manager, ModelEvent e) {
		
		// A non-null result takes precedence over an exception. A result whose declared type is
		// void prints nothing, and when both are null only the closing brace is written.
		StringBuffer s = new StringBuffer();
		
		if (e.getResult() != null) {
			String rt = Utils.getResultType(e.getOperation().getSignature());
			
			if (!Utils.isVoidType(rt))
				s.append(prefix(manager.getId())).append(" model: ")
					.append("result: ").append(rt).append(" ").append(normalizeString(printObjectValue(Utils.isPrimitiveType(rt), true, e.getResult())))
					.append(endl);
			}
		else if (e.getException() != null) {
			s.append(prefix(manager.getId())).append(" model: ")
						.append("exception: ").append(normalizeString(printObjectValue(true, e.getException())))
						.append(endl);
			}
		// Lowered before the prefix so "}" aligns with the "{" from formatModelEvent.
		this.indent--;
		s.append(prefix(manager.getId())).append(" }").append(endl);
		
		return s;
	}
	
	/**
	 * Formats a name-value pair record
	 */
	@Override
	public StringBuffer formatModelValue(TestManager manager, String kind, String type, String name, Object value) {

		// Only an exactly empty type or name is left out; any other value, including null, is
		// printed after a space.
		return prefix(manager.getId())
				.append(" model: ").append(kind).append("".equals(type) ? "" : " " + type).append("".equals(name) ? "" : " " + name).append(" = ").append(normalizeString(printObjectValue(true, value)))
				.append(endl);
	}

	/**
	 * Formats a string message produced by an oracle
	 * @param info	A message.
	 */
	@Override
	public StringBuffer formatModelMessage(TestManager manager, String info) {
		
		return prefix(manager.getId()).append(" info: model: ").append(normalizeString(info)).append(endl);
		}
	
	/**
	 * Formats a 'precondition enter' record 
	 */
	@Override
	public StringBuffer formatOraclePreconditionEnter(TestManager manager, String signature, int eventId) {
		
		// Opens a "{" block and raises the depth until formatOracleExit; the postcondition record
		// does not change the depth, so it stays inside this block.
		StringBuffer s = prefix(manager.getId());
		s.append(" oracle: ").append(signature).append(endl)
			.append(prefix(manager.getId())).append(" {").append(endl);
		indent++;
		return s;
	}
	/**
	 * Formats a 'postcondition enter' record 
	 */
	@Override
	public StringBuffer formatOraclePostconditionEnter(TestManager manager, String signature) {
		
		StringBuffer s = prefix(manager.getId());
		s.append(" postcondition: ").append(signature).append(endl);
		
		return s;
	}
	
	/**
	 * Formats an oracle exit record 
	 */
	@Override
	public StringBuffer formatOracleExit(TestManager manager) {
		
		// Lowered before the prefix so "}" aligns with the "{" written by
		// formatOraclePreconditionEnter.
		indent--;
		return prefix(manager.getId()).append(" }").append(endl);
	}
	
	/**
	 * Formats a precondition end record
	 */
	@Override
	public StringBuffer formatPreconditionExit(TestManager manager) {
		return prefix(manager.getId()).append(" model: precondition end").append(endl);
	}
	
	
	/**
	 * Formats a coverage structure record
	 */
	@Override
	public StringBuffer formatCoverageStructure(TestManager manager, OperationInfo op) {
		
		// With a null op only the header line is written.
		StringBuffer s = prefix(manager.getId());
		s.append(" model: coverage structure: ").append(endl);
		if (op != null) {
			s.append(prefix(manager.getId())).append("        branches: ").append(endl);
			int i;
			// Branches and formulas are always listed, even when empty, while marked paths,
			// predicates and disjuncts are listed only when they have entries; each entry is
			// looked up by position from 0 to size - 1 and printed after that number.
			for(i = 0; i < op.getBranchesMap().size(); ++i)
				s.append(prefix(manager.getId())).append("          ").append(i).append(" : ").append(op.getBranchesMap().get(i)).append(endl);
			s.append(prefix(manager.getId())).append("        formulas: ").append(endl);
			for(i = 0; i < op.getFormulasMap().size(); ++i)
				s.append(prefix(manager.getId())).append("          ").append(i).append(" : ").append(op.getFormulasMap().get(i)).append(endl);
			
			if (op.getMarkedPathsMap().size() > 0) {
				s.append(prefix(manager.getId())).append("        marked paths: ").append(endl);
				for(i = 0; i < op.getMarkedPathsMap().size(); ++i)
					s.append(prefix(manager.getId())).append("          ").append(i).append(" : ").append(op.getMarkedPathsMap().get(i)).append(endl);
			}
			
			if (op.getPredicatesMap().size() > 0) {
				s.append(prefix(manager.getId())).append("        predicates: ").append(endl);
				for(i = 0; i < op.getPredicatesMap().size(); ++i)
					s.append(prefix(manager.getId())).append("          ").append(i).append(" : ").append(op.getPredicatesMap().get(i)).append(endl);
			}

			if (op.getDisjunctsMap().size() > 0) {
				s.append(prefix(manager.getId())).append("        disjuncts: ").append(endl);
				for (i = 0; i < op.getDisjunctsMap().size(); ++i)
					s.append(prefix(manager.getId())).append("          ").append(i).append(" : ").append(op.getDisjunctsMap().get(i).getFormulasValues()).append(endl);
			}

		}
		
		return s;
	}
	
	/**
	 * Formats a branch record
	 */
	@Override
	public StringBuffer formatBranch(TestManager manager, String branch, String msg) {
		
		StringBuffer s = prefix(manager.getId()).append(" branch: ").append(branch).append(endl);

		if (msg != null)
			s.append(prefix(manager.getId())).append(" additional data: ").append(msg).append(endl);

		return s;
	}

	/**
	 * Formats a deferred branch record
	 */
	@Override
	public StringBuffer formatDeferredBranch(TestManager manager, String branch, String msg) {
		
		StringBuffer s = prefix(manager.getId()).append(" defferred branch: ").append(branch).append(endl);
		
		if (msg != null)
		s.append(prefix(manager.getId())).append(" additional data: ").append(msg).append(endl);

		return s;
	}
	/**
	 * Formats 'Mark' record
	 */
	@Override
	public StringBuffer formatMark(TestManager manager, String mark) {
		
		return prefix(manager.getId()).append(" mark: ").append(mark).append(endl);
	}
	
	/**
	 * Formats 'Formula prime' record
	 */
	@Override
	public StringBuffer formatPrimeFormula(TestManager manager, int formulaId, boolean value) {
		
		// A formula given by id prints "is"; the overload taking formula text below prints "="
		// instead.
		return prefix(manager.getId()).append(" formula: ").append(formulaId).append(" is ").append(value).append(endl);
	}
	
	/**
	 * Formats a formula value record
	 */
	@Override
	public StringBuffer formatPrimeFormula(TestManager manager, String formula, boolean value) {
		
		return prefix(manager.getId()).append(" formula: ").append(formula).append(" = ").append(value).append(endl);
	}
	
	/**
	 * Formats 'Coverage element cover ' record
	 */
	@Override
	public StringBuffer formatCoverageElement(TestManager manager, String coverage, int elementId) {
		
		return prefix(manager.getId()).append(" info: coverage: ").append(coverage).append(": ").append(elementId).append(endl);
	}
	
	/**
	 * Formats 'Invariant start' record
	 */
	@Override
	public StringBuffer formatInvariantStart(TestManager manager, ModelObject o, String signature, String msg) {
		
		// The invariant's owner is shown as a formatted object value; the overload below shows a
		// class name. A non-null msg is added after a space.
		return prefix(manager.getId()).append(" model: invariant start ").append(printObjectValue(true, o)).append('.').append(signature).append(msg == null ? "" : " " + msg).append(endl);
	}
	
	/**
	 * Formats 'Invariant start' record
	 */
	@Override
	public StringBuffer formatInvariantStart(TestManager manager, String className, String signature, String msg) {
		
		return prefix(manager.getId()).append(" model: invariant start ").append(className).append('.').append(signature).append(msg == null ? "" : " " + msg).append(endl);
	}
	
	/**
	 * Formats 'Invariant finish' record
	 */
	@Override
	public StringBuffer formatInvariantEnd(TestManager manager) {
		
		return prefix(manager.getId()).append(" model: invariant end").append(endl);
	}

	/**
	 * Formats 'Invoke implementation' record
	 */
	@Override
	public StringBuffer formatImplementationOperationStart(TestManager manager, String signature, Object obj, Object[] args) {
		
		// The target object line is skipped when obj is null, but args must be non-null because
		// its length drives the type lookup and the argument loop.
		StringBuffer s = prefix(manager.getId()).append(" implementation: operation ").append(signature).append(endl);
		
		if (obj != null) 
			s.append(prefix(manager.getId())).append(" implementation: object ").append(normalizeString(printObjectValue(false, obj)))
					.append(endl);
		
		s.append(prefix(manager.getId())).append(" implementation: arguments: ").append(endl);
		
		String[] argTypes = Utils.getParameterTypes(args.length, signature);
		String[] argStrings = printArgsValues(false, argTypes, args);
		
		for(int i = 0; i < args.length; ++i) {
			s.append(prefix(manager.getId())).append("          ").append(argTypes[i]).append(" ").append(argStrings[i]).append(endl);
		}
			
		return s;
	}
	@Override
	public StringBuffer formatImplementationOperationEnd(TestManager manager, long stime, long etime) {
		// Start and end times are printed exactly as given, followed by a separate
		// end-of-operation line.
		return prefix(manager.getId()).append(" implementation: working time: ").append(stime).append(" - ").append(etime).append(endl)
				.append(prefix(manager.getId())).append(" implementation: operation end").append(endl);
	}

	/**
	 * Formats an implementation result record
	 */
	@Override
	public StringBuffer formatImplementationResult(TestManager manager, String resultType, Object result) {
		
		StringBuffer s = new StringBuffer();
		
		// A void result type yields an empty buffer, so nothing is written for it.
		if (!Utils.isVoidType(resultType))
			s.append(prefix(manager.getId())).append(" implementation: result: ")
				.append(resultType).append(" ")
				.append(normalizeString(printObjectValue(Utils.isPrimitiveType(resultType), false, result)))
				.append(endl);
		
		return s;
		}
	
	/**
	 * Formats an implementation exception record
	 */
	@Override
	public StringBuffer formatImplementationException(TestManager manager, Throwable error) {
		return prefix(manager.getId()).append(" implementation: exception ").append(normalizeString(printObjectValue(false, error))).append(endl);
	}
	@Override
	public StringBuffer formatImplementationTimeInterval(TestManager manager, long startTime, long endTime) {
		return prefix(manager.getId()).append(" info: implementation: start - ").append(startTime).append(", end - ").append(endTime).append(endl);
	}
	@Override
	public StringBuffer formatImplementationValue(TestManager manager, String kind, String type, String name, Object value) {
		return prefix(manager.getId())
				.append(" implementation: ").append(kind).append("".equals(type) ? "" : " " + type).append("".equals(name) ? "" : " " + name).append(" = ").append(normalizeString(printObjectValue(false, value)))
				.append(endl);
	}
	/**
	 * Formats a string message produced by an implementation wrapper
	 * @param info	A message.
	 */
	@Override
	public StringBuffer formatImplementationMessage(TestManager manager, String info) {
		
		return prefix(manager.getId()).append(" info: implementation: ").append(normalizeString(info)).append(endl);
		}

	/**
	 * Formats a user message
	 * @param info	A message.
	 */
	@Override
	public StringBuffer formatUserInfo(TestManager manager, String info) {

		return prefix(manager.getId()).append(" user_info: ").append(normalizeString(info)).append(endl);
	}
	@Override
	public StringBuffer formatUserInfo(TestManager manager, String[] tags, String[] values) {
				
		// The tag/value form of user info produces no output.
		return new StringBuffer();
	}
	
	@Override
	public StringBuffer getTraceHeader() {
		// With an empty header and footer, a trace is simply the concatenation of its records.
		return new StringBuffer();
	}	
	@Override
	public StringBuffer getTraceFooter() {
		return new StringBuffer();
	}
}
