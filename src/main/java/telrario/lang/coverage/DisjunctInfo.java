package telrario.lang.coverage;

/**
 * One disjunct of an operation's specification: the values of its formulas, and the ids of the
 * branch, marked path and predicate it belongs to.
 */
public class DisjunctInfo {
	private final String formulasValues;
	private final int branchId;
	private final int markedPathId;
	private final int predicateId;

	/**
	 * All fields are final and set only here; the ids are stored as given.
	 */
	public DisjunctInfo(String formulasValues, int branchId, int markedPathId, int predicateId) {
		this.formulasValues = formulasValues;
		this.branchId = branchId;
		this.markedPathId = markedPathId;
		this.predicateId = predicateId;
	}

	public String getFormulasValues() {
		return formulasValues;
	}

	public int getBranchId() {
		return branchId;
	}

	public int getMarkedPathId() {
		return markedPathId;
	}

	public int getPredicateId() {
		return predicateId;
	}
}
