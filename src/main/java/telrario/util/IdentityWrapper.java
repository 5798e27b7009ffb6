package telrario.util;

/** A class that represents an object, but is used as a wrapper when comparing objects by identity.
  */
public final class IdentityWrapper<T> {

    /** The wrapped object.
      */
    private T t;

    /** Constructs a new wrapper for an object t.
      * @param t Object to wrap in an identity test.
      */
    public IdentityWrapper(T t) {
        this.t = t;
    }

    /** 
      * @return The wrapped object.
      */
    public T value() {
        return t;
    }

    /** Compares the circumscribed object to another, using identity.
      * @param obj An object to compare the circumscribed object to by identity.
      */
    @Override
    public boolean equals(Object obj) {
        // Compares the wrapped object itself to obj, not to another wrapper's content; two
        // wrappers of the same object are therefore not equal.
        return (this.t == obj);
    }
}
