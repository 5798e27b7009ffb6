package telrario.lang.coverage;

import telrario.util.IntSet;
import telrario.util.IntToObjectMap;

/**
 * The disjuncts of an operation by their ids.
 */
public class DisjunctsMap extends IntToObjectMap {
	/**
	 * A value of another type stored under the id makes the cast throw ClassCastException.
	 */
	public DisjunctInfo get(int id) {
		return (DisjunctInfo) super.get(id);
	}

	public IntSet keys() {
		return keySet();
	}
}
