package telrario.util;

/**
 * This class is used for storing a pair of element (Object and int).
 */
public class ObjectIntPair {
    /**
     * Both parts are fixed at construction; there are no setters.
     */
    private Object _o = null;
    private int _i = 0;

    /**
     * Create an object/integer pair
     * @param o the object
     * @param i the integer
     */
    public ObjectIntPair(Object o, int i) {
        this._o = o;
        this._i = i;
    }

    /**
     * The object part
     * @return the object
     */
    public Object object() { return _o; }
    /**
     * The integer part
     * @return the integer
     */
    public int integer() { return _i; }
}
