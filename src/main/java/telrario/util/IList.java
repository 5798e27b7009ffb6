package telrario.util;

/**
 * A list of objects.
 */
public interface IList {
    int size();
    Object get(int i);
    void addLast(Object o);
    void clear();
}
