package telrario.lang.coverage;

import java.lang.reflect.Method;

import telrario.util.IntToStringMap;
import telrario.util.Utils;

/**
 * An operation of a model class: its implementation and oracle methods, its parameter names, the
 * level of the class that declares it and the operation that it refines there, and its coverage
 * structure (branches, formulas, marked paths, predicates and disjuncts by id).
 */
public class OperationInfo {
	private final Method implementationMethod;
	private final Method oracleMethod;
	private final String[] parameterNames;
	private final int classLevel;
	private final OperationInfo refinedOperation;

	/**
	 * The coverage maps start empty and the getters return them by reference, so changes made
	 * through a getter show here.
	 */
	private final IntToStringMap branchesMap = new IntToStringMap();
	private final IntToStringMap formulasMap = new IntToStringMap();
	private final IntToStringMap markedPathsMap = new IntToStringMap();
	private final IntToStringMap predicatesMap = new IntToStringMap();
	private final DisjunctsMap disjunctsMap = new DisjunctsMap();

	/**
	 * @param refinedOperation the same operation in the class one level up, or null at level 0.
	 */
	public OperationInfo(Method implementationMethod, Method oracleMethod, String[] parameterNames,
			int classLevel, OperationInfo refinedOperation) {
		this.implementationMethod = implementationMethod;
		this.oracleMethod = oracleMethod;
		// The array is stored as passed and getParameterNames returns that same array.
		this.parameterNames = parameterNames;
		this.classLevel = classLevel;
		this.refinedOperation = refinedOperation;
	}

	public Method getImplementationMethod() {
		return implementationMethod;
	}

	public Method getOracleMethod() {
		return oracleMethod;
	}

	public String[] getParameterNames() {
		return parameterNames;
	}

	public int getClassLevel() {
		return classLevel;
	}

	/**
	 * The operation as the class at the given level declares it: this one at its own level or
	 * below it, else the one it refines.
	 */
	public OperationInfo getRefinedOperation(int level) {
		// At or below its own class, or with nothing refined, the answer is this one. A level-2
		// operation refining a level-0 one, asked for level 1, recurses to the level-0 one, which
		// returns itself because 1 >= 0.
		if (level >= classLevel || refinedOperation == null) {
			return this;
		}
		return refinedOperation.getRefinedOperation(level);
	}

	/**
	 * The implementation method's signature in Method.toString() form.
	 */
	public String getSignature() {
		// Throws NullPointerException when no implementation method was given.
		return implementationMethod.toString();
	}

	public String getClassName() {
		return Utils.getClassName(getSignature());
	}

	public IntToStringMap getBranchesMap() {
		return branchesMap;
	}

	public IntToStringMap getFormulasMap() {
		return formulasMap;
	}

	public IntToStringMap getMarkedPathsMap() {
		return markedPathsMap;
	}

	public IntToStringMap getPredicatesMap() {
		return predicatesMap;
	}

	public DisjunctsMap getDisjunctsMap() {
		return disjunctsMap;
	}

	public String toString() {
		return getSignature();
	}
}
