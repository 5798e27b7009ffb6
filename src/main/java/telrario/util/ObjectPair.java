package telrario.util;

/**
 * This class is used for storing a pair of element (Object and Object).
 */
public class ObjectPair {
    /**
     * Immutable holder; either part may be null.
     */
    private Object _o1 = null;
    private Object _o2 = null;

    /**
     * Construct an object pair
     * @param o1 the first object
     * @param o2 the second object
     */
    public ObjectPair(Object o1, Object o2) {
        this._o1 = o1;
        this._o2 = o2;
    }

    /**
     * Get the first Object
     * @return the first Object
     */
    public Object o1() { return _o1; }
    /**
     * Get the second Object
     * @return the second
     */
    public Object o2() { return _o2; }
}
