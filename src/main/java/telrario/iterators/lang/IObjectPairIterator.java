/*
 * Iterator over object pairs, where either part can be read or replaced separately.
 */
package telrario.iterators.lang;

import telrario.iterators.Iterator;

public interface IObjectPairIterator extends Iterator {
 Object value1();
 Object value2();
 void replaceObject1(Object o);
 void replaceObject2(Object o);
}
