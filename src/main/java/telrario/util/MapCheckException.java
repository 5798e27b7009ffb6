/*
 * Checked Throwable whose constructor prints, to standard output, that paths from the given int
 * have unequal black lengths.
 */
package telrario.util;

class MapCheckException extends Throwable {
	MapCheckException(int value) {
		System.out.println("CHECK: not all the paths from "+ value + " have the same black length");
	}
}
