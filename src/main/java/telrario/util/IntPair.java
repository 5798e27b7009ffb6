package telrario.util;

/** Representation of a pair of integers.
  * Its elements are returned boxed as Objects.
  */
public class IntPair {
    /** 
      * First element of the pair.
      */
    private int _i1 = 0;
    /** 
      * Second element of the pair.
      */
    private int _i2 = 0;

    /** Constructs a pair of integers.
      * @param i1 First element of the pair.
      * @param i2 Second element of the pair. 
      */
    public IntPair(int i1, int i2) {
        this._i1 = i1;
        this._i2 = i2;
    }

    /** 
      * @return The first element of the pair.
      */
    public Object i1() {
        // The int is autoboxed to Integer on each call.
        return _i1;
    }

    /** 
      * @return The second element of the pair.
      */
    public Object i2() {
        return _i2;
    }
}
