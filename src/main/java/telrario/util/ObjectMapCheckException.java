/*
 * Checked Throwable whose constructor prints, to standard output, that paths from the given object
 * have unequal black lengths.
 */
package telrario.util;

class ObjectMapCheckException extends Throwable {
	ObjectMapCheckException(Object value) {
		System.out.println("CHECK: not all the paths from "+ value + " have the same black length");
	}
}
