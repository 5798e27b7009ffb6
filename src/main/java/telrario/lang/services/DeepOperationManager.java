/*
 * Copies, prints, compares and restores whole object graphs: arrays, the standard lists, maps and
 * collections, the telrario.util containers, DeepSubject objects (which supply their own hooks),
 * and other objects through reflection. Each deep walk carries an IdentityMap from each object
 * already visited to its result, so shared references and cycles are handled. For cloning that
 * result is the copy, for printing a marker string, and for comparison the paired object. The
 * top-level entry points keep this map in a per-thread slot and clear it when they finish, so that
 * nested secondary calls and DeepSubject hooks reach the same map. getDeepClone fills a caller's
 * map from originals to saved copies, and restoreFromClone later writes those copies back into the
 * original objects.
 */
package telrario.lang.services;

import telrario.iterators.lang.IObjectIntPairIterator;
import telrario.lang.InsufficientAccessibilityError;
import telrario.util.IList;
import telrario.util.IMap;
import telrario.util.ISet;
import telrario.util.IdentityList;
import telrario.util.IdentityMap;
import telrario.util.IdentitySet;
import telrario.util.IdentityToIntMap;
import telrario.util.IntList;
import telrario.util.IntSet;
import telrario.util.IntToIntMap;
import telrario.util.IntToObjectMap;
import telrario.util.IntToStringMap;
import telrario.util.StringToObjectMap;
import telrario.util.StringToObjectMap.StringToObjectMapEnumerator;
import telrario.util.Utils;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeepOperationManager {
    /**
     * Clone map of the clone running on this thread, from originals to copies; set back to null
     * when a top-level clone finishes.
     */
    private static final ThreadLocal tclones = new ThreadLocal();
    /**
     * Pairing map of the deep comparison running on this thread, from objects of the first graph
     * to their partners in the second.
     */
    private static final ThreadLocal tequals = new ThreadLocal();
    /**
     * Marker map of the deep print running on this thread, from each object already printed to the
     * short text printed on a repeat.
     */
    private static final ThreadLocal tstrings = new ThreadLocal();
    
    /**
     * Dropping the map makes the next top-level clone start empty; a map left behind would hand
     * back copies made by an earlier, unrelated call.
     */
    private static final void finishCloning() {
        if (tclones.get() != null) tclones.set(null);
    }
    
    /**
     * Same role as finishCloning, for the print map.
     */
    private static final void finishToString() {
        if (tstrings.get() != null) tstrings.set(null);
    }
    
    /**
     * Same role as finishCloning, for the pairing map.
     */
    private static final void finishEquals() {
        if (tequals.get() != null) tequals.set(null);
    }
    
    /**
     * Clones each element of the array into a new array of the same length; null gives null.
     */
    public static Object[] deepCloneIndependent(Object[] o) {
        if (o != null) {
            switch (o.length) {
              case 0:
                return new Object[0];
              case 1:
                // A single element goes through the public entry, which sets up and clears the
                // thread's map on its own.
                return new Object[] { getDeepCloneIndependent(o[0]) };
              default:
                // One map serves all elements, so an object found at several positions is cloned
                // once: for o = {x, x}, res[0] == res[1].
                IdentityMap map = null;
                Object t = tclones.get();
                if (t != null) {
                    map = (IdentityMap)t;
                }
                else {
                    map = new IdentityMap();
                    tclones.set(map);
                }
                Object[] res = new Object[o.length];
                for (int i = 0; i < o.length; ++i) {
                    res[i] = getDeepCloneIndependent(o[i], map);
                }
                // Clears the map only after the last element, since clearing earlier would break
                // the sharing between elements.
                finishCloning();
                return res;
            }
        }
        else {
            return null;
        }
    }

    public static Object deepCloneIndependent(Object o, IdentityMap m) {
        return o;
    }
    
    /**
     * Makes a shallow copy of a DeepSubject and records it as that object's copy. Needs the
     * thread's clone map to be set, which holds only while a top-level clone is running.
     */
    static DeepSubject getCloneIndependent(DeepSubject o) {
        DeepSubject res = o._ts_shallowClone();
        IdentityMap map = (IdentityMap)tclones.get();
        map.put(o, res);
        return res;
    }
    
    /**
     * Top-level clone of one object: reuses the thread's map if one is set, otherwise installs a
     * new one, and clears it after the walk.
     */
    public static Object getDeepCloneIndependent(Object o) {
        IdentityMap map = null;
        Object t = tclones.get();
        if (t != null) {
            map = (IdentityMap)t;
        }
        else {
            map = new IdentityMap();
            tclones.set(map);
        }
        t = getDeepCloneIndependent(o, map);
        // The clone is kept in t before clearing, because the map is gone once finishCloning has
        // run.
        finishCloning();
        return t;
    }
    
    /**
     * Clones through the thread's current map without creating or clearing it, so a call made
     * during a running clone shares its copies.
     */
    public static Object getSecondaryObjectDeepCloneIndependent(Object o) {
        IdentityMap map = (IdentityMap)tclones.get();
        return getDeepCloneIndependent(o, map);
    }
    
    /**
     * Returns the copy recorded for o, or makes one according to its kind. Results that are new
     * objects are recorded in map, including a null for an object that could not be copied, so
     * later references to it get the same answer.
     */
    private static Object getDeepCloneIndependent(Object o, IdentityMap map) {
        if (o == null) {
            return null;
        }
        // A recorded object returns its copy, which ends cycles and keeps objects that are shared
        // still shared among the copies.
        if (map.containsKey(o)) {
            return map.get(o);
        }
        // A DeepSubject clones itself; map is not passed, so it must reach the copies through the
        // thread's map.
        if (o instanceof DeepSubject) {
            return ((DeepSubject)o)._ts_implDeepClone();
        }
        Class cl = o.getClass();
        if (cl.isArray()) {
           return getArrayDeepCloneIndependent(o, map, cl);
        }
        else if (o instanceof List) {
            return getListDeepCloneIndependent((List)o, map, cl);
        }
        else if (o instanceof Map) {
            return getMapDeepCloneIndependent((Map)o, map, cl);
        }
        else if (o instanceof Collection) {
            return getCollectionDeepCloneIndependent((Collection)o, map, cl);
        }
        else if (o instanceof Number) {
            return o;
        }
        else if (o instanceof String) {
            return o;
        }
        else if (cl.getName().equals("java.lang.Object")) {
            return o;
        }
        else if (o instanceof StringBuffer) {
            Object res = new StringBuffer(o.toString());
            map.put(o, res);
            return res;
        }
        else {
            try {
                Method mth;
                // Class.getMethod finds only public methods and throws NoSuchMethodException when
                // there is none, which takes the catch below and records null.
                if ((mth = cl.getMethod("clone")) == null) {
                    if (!(o instanceof Cloneable)) {
                        map.put(o, null);
                        return null; // It is supposed that clone() is not a public method
                    }
                    else {
                        mth = cl.getDeclaredMethod("clone");
                    }
                }
                // The object's own clone result is used as the copy; its fields are not walked
                // here.
                Object res = mth.invoke(o);
                map.put(o, res);
                return res;
            }
            catch (Exception e) {
                // Any failure, including an exception thrown inside clone, records null, so each
                // later reference to o also yields null.
                map.put(o, null);
                return null;
            }
        }
    }
    
    /**
     * Arrays with one dimension get a copy of the same element type. For reference elements the
     * copy is recorded before it is filled, so an element that refers back to the array receives
     * the new array.
     */
    private static Object getArrayDeepCloneIndependent(Object a, IdentityMap map, Class cl) {
        if (a == null) {
            return null;
        }
        int l = Array.getLength(a);
        // Branches on whether the elements are themselves arrays, which decides between element
        // copying and row recursion.
        if (!cl.getComponentType().isArray()) {
            cl = cl.getComponentType();
            if (cl.isPrimitive()) {
                if (cl.equals(boolean.class)) {
                    boolean[] res = new boolean[l];
                    map.put(a, res);
                    System.arraycopy(a, 0, res, 0, l);
                    return res;
                }
                else if (cl.equals(char.class)) {
                    char[] res = new char[l];
                    map.put(a, res);
                    System.arraycopy(a, 0, res, 0, l);
                    return res;
                }
                else if (cl.equals(byte.class)) {
                    byte[] res = new byte[l];
                    map.put(a, res);
                    System.arraycopy(a, 0, res, 0, l);
                    return res;
                }
                else if (cl.equals(short.class)) {
                    short[] res = new short[l];
                    map.put(a, res);
                    System.arraycopy(a, 0, res, 0, l);
                    return res;
                }
                else if (cl.equals(int.class)) {
                    int[] res = new int[l];
                    map.put(a, res);
                    System.arraycopy(a, 0, res, 0, l);
                    return res;
                }
                else if (cl.equals(long.class)) {
                    long[] res = new long[l];
                    map.put(a, res);
                    System.arraycopy(a, 0, res, 0, l);
                    return res;
                }
                else if (cl.equals(float.class)) {
                    float[] res = new float[l];
                    map.put(a, res);
                    System.arraycopy(a, 0, res, 0, l);
                    return res;
                }
                else if (cl.equals(double.class)) {
                    double[] res = new double[l];
                    map.put(a, res);
                    System.arraycopy(a, 0, res, 0, l);
                    return res;
                }
                else {
                    map.put(a, null);
                    return null;
                }
            }
            else {
                // Recorded before the loop, so an element that refers back to a while it is being
                // cloned finds res in map.
                Object res = Array.newInstance(cl, l);
                map.put(a, res);
                for (int j = 0; j < l; ++j) {
                    Array.set(res, j, getDeepCloneIndependent(Array.get(a, j), map));
                }
                return res;
            }
        }
        else {
            // Nested arrays recurse row by row with the row type: for int[][] {{1,2},{3}}, res is
            // a new int[2][] whose rows are new int[] copies.
            cl = cl.getComponentType();
            Object res = Array.newInstance(cl, l);
            map.put(a, res);
            for (int j = 0; j < l; ++ j) {
                Array.set(res, j, getArrayDeepCloneIndependent(Array.get(a, j), map, cl));
            }
            return res;
        }
    }
    
    /**
     * Returns a new boxed object of the same type and value, or null for null and for Number types
     * not listed here.
     */
    public static Number getNumberClone(Number n) {
        if (n == null) {
            return null;
        }
        else if (n instanceof Byte) {
            return new Byte(n.byteValue());
        }
        else if (n instanceof Short) {
            return new Short(n.shortValue());
        }
        else if (n instanceof Integer) {
            return new Integer(n.intValue());
        }
        else if (n instanceof Long) {
            return new Long(n.longValue());
        }
        else if (n instanceof Float) {
            return new Float(n.floatValue());
        }
        else if (n instanceof Double) {
            return new Double(n.doubleValue());
        }
        else if (n instanceof BigInteger) { 
            // toByteArray gives the two's-complement bytes, which the constructor reads back to
            // the same value and sign.
            return new BigInteger(((BigInteger)n).toByteArray());
        }
        else if (n instanceof BigDecimal) { 
            final BigDecimal d = (BigDecimal)n;
            // Keeps the scale as well as the value: 12.30 becomes unscaled 1230 with scale 2, so
            // the copy equals the original under BigDecimal.equals, which compares scale.
            return new BigDecimal(d.unscaledValue(), d.scale());
        }
        else {
            // Other Number subclasses have no copy here and yield null.
            return null;
        }
    }
    
    /**
     * Copies a List into a new instance of its own runtime class, cloning each element with the
     * shared map.
     */
    private static Object getListDeepCloneIndependent(final List l, final IdentityMap map, final Class cl) {
        List res;
        try {
            // newInstance needs an accessible no-argument constructor; a list class without one
            // records null and gives null.
            res = (List)cl.newInstance();
        }
        catch (Throwable e) {
            map.put(l, null);
            return null;
        }
        // Recorded before the elements, so a list that contains itself gets the new list as its
        // element.
        map.put(l, res);
        for (int i = 0; i < l.size(); ++i) {
            res.add(getDeepCloneIndependent(l.get(i), map));
        }
        return res;
    }

    /**
     * Copies a Map into a new instance of its runtime class, cloning keys and values with the same
     * map.
     */
    private static Object getMapDeepCloneIndependent(final Map m, final IdentityMap map, final Class cl) {
        Map res;
        try {
            res = (Map)cl.newInstance();
        }
        catch (Throwable e) {
            map.put(m, null);
            return null;
        }
        map.put(m, res);
        Iterator i = m.keySet().iterator();
        while (i.hasNext()) {
            Object o1 = i.next();
            // Keys and values share one map, so an object used both as a key and as a value gets a
            // single copy in both places.
            res.put(getDeepCloneIndependent(o1, map), getDeepCloneIndependent(m.get(o1), map));
        }
        return res;
    }

    /**
     * Copies any other Collection into a new instance of its runtime class; elements are added in
     * the source's iteration order.
     */
    private static Object getCollectionDeepCloneIndependent(final Collection c, final IdentityMap map, final Class cl) {
        Collection res;
        try {
            res = (Collection)cl.newInstance();
        }
        catch (Throwable e) {
            map.put(c, null);
            return null;
        }
        map.put(c, res);
        Iterator i = c.iterator();
        while (i.hasNext()) {
            Object o = i.next();
            res.add(getDeepCloneIndependent(o, map));
        }
        return res;
    }

    /**
     * Prints each element deeply into its own string; null gives null.
     */
    public static String[] deepToString(Object[] o) {
        if (o != null) {
            switch (o.length) {
              case 0:
                return new String[0];
              case 1:
                return new String[] { getDeepString(o[0]) };
              default:
                // One marker map covers all elements, so an object printed in an earlier element
                // appears only as its marker in later ones.
                IdentityMap map = null;
                Object t = tstrings.get();
                if (t != null) {
                    map = (IdentityMap)t;
                }
                else {
                    map = new IdentityMap();
                    tstrings.set(map);
                }
                String[] res = new String[o.length];
                StringBuffer buf = new StringBuffer();
                for (int i = 0; i < o.length; ++i) {
                    // The buffer is reused, so it is emptied before each element.
                    buf.delete(0, buf.length());
                    appendDeepString(o[i], map, buf);
                    res[i] = buf.toString();
                }
                finishToString();
                return res;
            }
        }
        else {
            return null;
        }
    }
    
    /**
     * Top-level deep print of one object, with the same map set-up and clearing as getDeepString's
     * clone counterpart.
     */
    public static String getDeepString(Object o) {
        IdentityMap map = null;
        Object t = tstrings.get();
        if (t != null) {
            map = (IdentityMap)t;
        }
        else {
            map = new IdentityMap();
            tstrings.set(map);
        }
        StringBuffer buf = new StringBuffer();
        appendDeepString(o, map, buf);
        // Clears the thread's marker map so the next top-level print starts without markers.
        finishToString();
        return buf.toString();
    }
    
    /**
     * Appends the simple form of o, then ':' and a deep body chosen by its kind. An object met
     * again in the same print gets only its marker, so a list that contains itself prints as S:[
     * S! ], where S stands for its simple form.
     */
    public static void appendDeepString(Object o, IdentityMap map, StringBuffer buf) {
        if (o == null) {
            buf.append("null");
        }
        else {
            // The stored marker is appended in place of the body, which ends cycles and shortens
            // repeated references.
            if (map.containsKey(o)) {
                buf.append(map.get(o));
                return;
            }
            else {
                Class cl = o.getClass();
                String simpleForm = Utils.getSimpleString(o);
                buf.append(simpleForm);
                // The marker is recorded before the body is printed, so references back to o from
                // inside its own body already find it.
                map.put(o, simpleForm + '!');
                // A DeepSubject prints its own body using the same marker map.
                if (o instanceof DeepSubject) {
                    buf.append(':');
                    ((DeepSubject)o)._ts_implDeepAppend(buf, map);
                    return;
                }
                // The first matching kind wins, so a class implementing several of these
                // interfaces is printed by the earliest branch.
                if (cl.isArray()) {
                    buf.append(':');
                    appendArrayDeepString(o, map, cl, buf);
                }
                else if (o instanceof List) {
                    buf.append(':');
                    appendListDeepString((List)o, map, buf);
                }
                else if (o instanceof IList) {
                    buf.append(':');
                    appendIListDeepString((IList)o, map, buf);
                }
                else if (o instanceof IdentityList) {
                    buf.append(':');
                    appendIdListDeepString((IdentityList)o, map, buf);
                }
                else if (o instanceof Map) {
                    buf.append(':');
                    appendMapDeepString((Map)o, map, buf);
                }
                else if (o instanceof IMap) {
                    buf.append(':');
                    appendIMapDeepString((IMap)o, map, buf);
                }
                else if (o instanceof IdentityToIntMap) {
                    buf.append(':');
                    appendIdIntMapDeepString((IdentityToIntMap)o, map, buf);
                }
                else if (o instanceof IntToObjectMap) {
                    buf.append(':');
                    appendIntObjMapDeepString((IntToObjectMap)o, map, buf);
                }
                else if (o instanceof StringToObjectMap) {
                    buf.append(':');
                    appendStrObjMapDeepString((StringToObjectMap)o, map, buf);
                }
                else if (o instanceof ISet) {
                    buf.append(':');
                    appendISetDeepString((ISet)o, map, buf);
                }
                else if (o instanceof Collection) {
                    buf.append(':');
                    appendCollectionDeepString((Collection)o, map, buf);
                }
                else if (o instanceof Class) {
                    // A Class object prints as its type name, with [] added for each array
                    // dimension.
                    buf.append(':');
                    appendTypeString((Class)o, buf);
                }
                else {
                    // Looks up the public toString of the class and Object's own toString, to find
                    // out whether the class replaces it.
                    Class[] cls = new Class[0];
                    Method mth1 = null, mth2 = null;
                    try {
                        mth1 = cl.getMethod("toString", cls);
                        mth2 = Class.forName("java.lang.Object").getMethod("toString", cls);
                        
                    }
                    catch (Throwable e) {}
                    // When both methods are the same, the class keeps Object's toString, and its
                    // fields are printed instead. Otherwise the class's own text is used, which is
                    // how Strings and Numbers are printed.
                    if (mth2.equals(mth1)) {
                        buf.append(':');
                        appendCommonDeepString(o, map, cl, buf);
                    }
                    else {
                        buf.append(':');
                        buf.append(o.toString());
                    }
                }
            }
        }
    }
    
    /**
     * Prints every instance field as name = value between braces, walking from the object's class
     * up through its superclasses; for class P with int x = 1 and a null String s, the result is {
     * x = 1, s = null }.
     */
    private static void appendCommonDeepString(Object o, IdentityMap map, Class cl, StringBuffer buf) {
        buf.append("{ ");
        boolean afterFirst = false;
        try {
            // Fields of the subclass come first, then those of each superclass in turn, up to
            // Object, which declares none.
            while (cl != null) {
                Field[] ff = cl.getDeclaredFields();
                for (int i = 0; i < ff.length; ++i) {
                    if (!Modifier.isStatic(ff[i].getModifiers())) {
                        // setAccessible lets the walk read private fields as well.
                        ff[i].setAccessible(true);
                        // afterFirst is set after the first field, so the separator goes between fields,
                        // never before the first.
                        if (afterFirst) {
                            buf.append(", ");
                        }
                        afterFirst = true;
                        buf.append(ff[i].getName()).append(" = ");
                        if (ff[i].getType().isPrimitive()) {
                            // Field.get boxes a primitive value, and its text is appended
                            // directly, with no marker.
                            buf.append(ff[i].get(o));
                        }
                        else {
                            appendDeepString(ff[i].get(o), map, buf);
                        }
                    }
                }
                cl = cl.getSuperclass();
            }
        }
        catch (Throwable e) {}
        // Any failure in the walk is swallowed, so the braces still close around the fields
        // printed so far.
        buf.append(" }");
    }
    
    /**
     * Appends the element type name followed by one [] for each dimension: int[][] gives int[][],
     * and String[] gives java.lang.String[].
     */
    private static void appendTypeString(Class t, StringBuffer b) {
        int l = b.length();
        while (t.isArray()) {
            b.append("[]");
            t = t.getComponentType();
        }
        // The name is inserted at the position saved before the brackets, so it comes before them.
        b.insert(l, t.getName());
    }
    
    /**
     * Prints an array as [ e0, e1 ], and an empty array as [  ], with two spaces. Primitive values
     * are printed directly and reference elements deeply.
     */
    private static void appendArrayDeepString(Object o, IdentityMap map, Class cl, StringBuffer buf) {
        if (o == null) {
            buf.append("null");
            return;
        }
        final int l = Array.getLength(o);
        int j = 0;
        buf.append("[ ");
        if (!cl.getComponentType().isArray()) {
            cl = cl.getComponentType();
            if (cl.isPrimitive()) {
                if (cl.equals(boolean.class)) {
                    while (j < l) {
                        if (j != 0) { buf.append(", "); }
                        buf.append(Array.getBoolean(o, j));
                        ++j;
                    }
                }
                else if (cl.equals(char.class)) {
                    while (j < l) {
                        if (j != 0) { buf.append(", "); }
                        buf.append(Array.getChar(o, j));
                        ++j;
                    }
                }
                else if (cl.equals(byte.class)) {
                    while (j < l) {
                        if (j != 0) { buf.append(", "); }
                        buf.append(Array.getByte(o, j));
                        ++j;
                    }
                }
                else if (cl.equals(short.class)) {
                    while (j < l) {
                        if (j != 0) { buf.append(", "); }
                        buf.append(Array.getShort(o, j));
                        ++j;
                    }
                }
                else if (cl.equals(int.class)) {
                    while (j < l) {
                        if (j != 0) { buf.append(", "); }
                        buf.append(Array.getInt(o, j));
                        ++j;
                    }
               }
                else if (cl.equals(long.class)) {
                    while (j < l) {
                        if (j != 0) { buf.append(", "); }
                        buf.append(Array.getLong(o, j));
                        ++j;
                    }
                }
                else if (cl.equals(float.class)) {
                    while (j < l) {
                        if (j != 0) { buf.append(", "); }
                        buf.append(Array.getFloat(o, j));
                        ++j;
                    }
                }
                else if (cl.equals(double.class)) {
                    while (j < l) {
                        if (j != 0) { buf.append(", "); }
                        buf.append(Array.getDouble(o, j));
                        ++j;
                    }
                }
                else {
                    while (j < l) {
                        if (j != 0) { buf.append(','); }
                        ++j;
                    }
                }
            }
            else {
                // Reference elements go through appendDeepString, so each of them can be marked
                // and shortened on repeats.
                while (j < l) {
                    if (j != 0) { buf.append(", "); }
                    appendDeepString(Array.get(o, j), map, buf);
                    ++j;
                }
            }
        }
        else {
            // Rows of a nested array are printed directly, without markers, so a row shared twice
            // is printed in full each time.
            while (j < l) {
                if (j != 0) { buf.append(", "); }
                appendArrayDeepString(Array.get(o, j), map, cl.getComponentType(), buf);
                ++j;
            }
        }
        buf.append(" ]");
    }
    
    /**
     * Prints elements in index order as [ a, b ], each one deeply.
     */
    private static void appendListDeepString(List l, IdentityMap map, StringBuffer buf) {
        buf.append("[ ");
        for (int i = 0; i < l.size(); ++i) {
            if (i > 0) { buf.append(", "); }
            appendDeepString(l.get(i), map, buf);
        }
        buf.append(" ]");
    }
    
    /**
     * Same form as appendListDeepString, for an IList.
     */
    private static void appendIListDeepString(IList l, IdentityMap map, StringBuffer buf) {
        buf.append("[ ");
        for (int i = 0; i < l.size(); ++i) {
            if (i > 0) { buf.append(", "); }
            appendDeepString(l.get(i), map, buf);
        }
        buf.append(" ]");
    }
    
    /**
     * Same form as appendListDeepString, for an IdentityList.
     */
    private static void appendIdListDeepString(IdentityList l, IdentityMap map, StringBuffer buf) {
        buf.append("[ ");
        for (int i = 0; i < l.size(); ++i) {
            if (i > 0) { buf.append(", "); }
            appendDeepString(l.get(i), map, buf);
        }
        buf.append(" ]");
    }
    
    /**
     * Prints entries as { ( k : v ), ( k2 : v2 ) }, with keys and values both printed deeply.
     * Unlike the collection forms, the closing brace is followed by a space.
     */
    private static void appendMapDeepString(Map m, IdentityMap map, StringBuffer buf) {
        buf.append("{ ");
        boolean first = true;
        final Iterator i = m.keySet().iterator();
        while (i.hasNext()) {
            Object k = i.next();
            if (!first) { buf.append(", "); }
            first = false;
            buf.append("( ");
            appendDeepString(k, map, buf);
            buf.append(" : ");
            appendDeepString(m.get(k), map, buf);
            buf.append(" )");
        }
        // The trailing space after the brace is part of the map form and appears in nested output
        // too.
        buf.append(" } ");
    }
    
    private static void appendIMapDeepString(IMap m, IdentityMap map, StringBuffer buf) {
        buf.append("{ ");
        boolean first = true;
        final Iterator i = m.keys().iterator();
        while (i.hasNext()) {
            Object k = i.next();
            if (!first) { buf.append(", "); }
            first = false;
            buf.append("( ");
            appendDeepString(k, map, buf);
            buf.append(" : ");
            appendDeepString(m.get(k), map, buf);
            buf.append(" )");
        }
        buf.append(" } ");
    }
    
    /**
     * Prints an identity-to-int map; each key is printed deeply and its int value as plain digits.
     */
    private static void appendIdIntMapDeepString(IdentityToIntMap m, IdentityMap map, StringBuffer buf) {
        buf.append("{ ");
        boolean first = true;
        final IObjectIntPairIterator i = m.iterator();
        // The pair iterator is driven by stop and shift, and value1 and value2 are read before
        // each shift.
        while (!i.stop()) {
            if (!first) { buf.append(", "); }
            first = false;
            buf.append("( ");
            appendDeepString(i.value1(), map, buf);
            buf.append(" : " + i.value2() + " )");
            i.shift();
        }
        buf.append(" } ");
    }
    
    /**
     * Prints the iterator's int, value2, before its object, value1, which is the reverse of the
     * identity-to-int form.
     */
    private static void appendIntObjMapDeepString(IntToObjectMap m, IdentityMap map, StringBuffer buf) {
        buf.append("{ ");
        boolean first = true;
        final IObjectIntPairIterator i = m.iterator();
        while (!i.stop()) {
            if (!first) { buf.append(", "); }
            first = false;
            // The int key is appended as plain digits; only the value is printed deeply.
            buf.append("( " + i.value2() + " : ");
            appendDeepString(i.value1(), map, buf);
            buf.append(" )");
            i.shift();
        }
        buf.append(" } ");
    }
    
    /**
     * String keys are appended as they are, without markers; only values are printed deeply.
     */
    private static void appendStrObjMapDeepString(StringToObjectMap m, IdentityMap map, StringBuffer buf) {
        buf.append("{ ");
        boolean first = true;
        final StringToObjectMapEnumerator i = m.getEnumerator();
        while (i.moveNext()) {
            if (!first) { buf.append(", "); }
            first = false;
            // current() is read once for the key and once for the value of the same entry, before
            // the next moveNext.
            buf.append("( " + i.current().key + " : ");
            appendDeepString(i.current().value, map, buf);
            buf.append(" )");
        }
        buf.append(" } ");
    }
    
    /**
     * Prints elements in iteration order as { a, b }, with no space after the closing brace.
     */
    private static void appendCollectionDeepString(Collection c, IdentityMap map, StringBuffer buf) {
        buf.append("{ ");
        boolean first = true;
        final Iterator i = c.iterator();
        while (i.hasNext()) {
            if (!first) { buf.append(", "); }
            first = false;
            appendDeepString(i.next(), map, buf);
        }
        buf.append(" }");
    }
    
    /**
     * Same form as appendCollectionDeepString, for an ISet.
     */
    private static void appendISetDeepString(ISet c, IdentityMap map, StringBuffer buf) {
        buf.append("{ ");
        boolean first = true;
        final Iterator i = c.iterator();
        while (i.hasNext()) {
            if (!first) { buf.append(", "); }
            first = false;
            appendDeepString(i.next(), map, buf);
        }
        buf.append(" }");
    }
    
    // Equals
    
    public static boolean deepEquals(Object[] o1, Object[] o2) {
        // Two null arrays count as equal, and a null array never equals a non-null one. Otherwise
        // the arrays must have the same length and elements that are deeply equal at each
        // position.
        if (o1 != null) {
            if (o2 != null) {
                if (o1.length != o2.length) {
                    return false;
                }
                else {
                    switch (o1.length) {
                      case 0:
                        return true;
                      case 1:
                        return areEqual(o1[0], o2[0]);
                      default:
                        // One pairing map for all positions keeps the pairing one-to-one across
                        // elements. For o1 = {x, x} and o2 = {y, z} with y != z, x pairs with y at
                        // position 0, and position 1 fails because x is already paired with y.
                        IdentityMap map = null;
                        Object t = tequals.get();
                        if (t != null) {
                            map = (IdentityMap)t;
                        }
                        else {
                            map = new IdentityMap();
                            tequals.set(map);
                        }
                        boolean res = true;
                        for (int i = 0; i < o1.length; ++i) {
                            if (!areDeeplyEqual(o1[i], o2[i], map)) {
                               res = false;
                               break;
                            }
                        }
                        finishEquals();
                        return res;
                    }
                }
            }
            else {
                return false;
            }
        }
        else {
            return (o2 == null);
        }
    }
    
    /**
     * Compares two snapshots that map the same key objects to their values. Keys must match by
     * identity and in iteration order, and each key's values are compared deeply.
     */
    public static boolean areStatesDeeplyEqual(IdentityMap s1, IdentityMap s2) {
        if (s1 == null) {
            return (s2 == null);
        }
        if (s2 == null) {
            return false;
        }
        if (s1.size() != s2.size()) {
            return false;
        }
        // A local pairing map is used rather than the thread's, and it is shared across all
        // entries so that pairings stay consistent from one entry to the next.
        IdentityMap m = new IdentityMap();
        Iterator i = s1.keys().iterator();
        Iterator j = s2.keys().iterator();
        // Walks both key sequences in step, so the result depends on both maps listing the same
        // keys in the same order. Equal sizes keep j from running out before i.
        while (i.hasNext()) {
            Object o1 = i.next();
            Object o2 = j.next();
            if (o1 != o2) {
                return false;
            }
            if (!areDeeplyEqual(o1, s2.get(o2), m)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Top-level deep comparison, with map set-up and clearing like getDeepCloneIndependent's.
     */
    public static boolean areEqual(Object o1, Object o2) {
        IdentityMap map;
        Object t = tequals.get();
        if (t != null) {
            map = (IdentityMap)t;
        }
        else {
            map = new IdentityMap();
            tequals.set(map);
        }
        boolean res = areDeeplyEqual(o1, o2, map);
        // The result is saved before clearing, because clearing ends the pairing map.
        finishEquals();
        return res;
    }
    
    /**
     * Compares through the thread's current pairing map without creating or clearing it, for calls
     * made during a running comparison.
     */
    public static boolean areSecondaryEqual(Object o1, Object o2) {
        final IdentityMap map = (IdentityMap)tequals.get();
        return areDeeplyEqual(o1, o2, map);
    }
    
    /**
     * Decides deep equality while keeping map a one-to-one pairing between the two graphs. An
     * object of the first graph always matches the same object of the second, which also compares
     * the two graphs' shapes of sharing.
     */
    public static boolean areDeeplyEqual(Object o1, Object o2, IdentityMap map) {
        if (o1 == null) {
            return (o2 == null);
        }
        if (o2 == null) {
            return false;
        }
        // Already paired. The pairing stands for the whole comparison, which also ends cycles. The
        // hash containers try their candidates on a scratch copy, so a failed try leaves no pairing.
        if (map.containsKey(o1)) {
            return (map.get(o1) == o2);
        }
        // o2 already stands for some other object, so a second partner would break the one-to-one
        // pairing: with a != b in the first graph and c used twice in the second, a pairs with c,
        // and then b fails against c.
        if (map.containsValue(o2)) {
            return false;
        }
        // A DeepSubject is paired before its fields are compared, so cycles back to it end at the
        // check above. The class match below is skipped for it when o2 is a DeepSubject too; any
        // other o2 differs in class and is found unequal there.
        if (o1 instanceof DeepSubject && o2 instanceof DeepSubject) {
            map.put(o1, o2);
            return ((DeepSubject)o1)._ts_fieldsDeepEquals((DeepSubject)o2, map);
        }
        // Runtime classes must be identical, so a subclass instance never equals a superclass
        // instance here.
        Class cl = o1.getClass();
        if (!cl.equals(o2.getClass())) {
            return false;
        }
        // The pair is recorded before the contents are compared, so a reference back to o1 inside
        // its contents closes against o2.
        map.put(o1, o2);
        if (cl.isArray()) {
            return areArraysDeeplyEqual(o1, o2, map, cl);
        }
        else if (o1 instanceof List) {
            return areListsDeeplyEqual((List)o1, (List)o2, map);
        }
        else if (o1 instanceof IList) {
            return areIListsDeeplyEqual((IList)o1, (IList)o2, map);
        }
        else if (o1 instanceof IdentityList) {
            return areIdListsDeeplyEqual((IdentityList)o1, (IdentityList)o2, map);
        }
        else if (o1 instanceof Map) {
            return areMapsDeeplyEqual((Map)o1, (Map)o2, map);
        }
        else if (o1 instanceof IMap) {
            return areIMapsDeeplyEqual((IMap)o1, (IMap)o2, map);
        }
        else if (o1 instanceof IdentityToIntMap) {
            return areIdIntMapsDeeplyEqual((IdentityToIntMap)o1, (IdentityToIntMap)o2, map);
        }
        else if (o1 instanceof IntToObjectMap) {
            return areIntObjMapsDeeplyEqual((IntToObjectMap)o1, (IntToObjectMap)o2, map);
        }
        else if (o1 instanceof StringToObjectMap) {
            return areStrObjMapsDeeplyEqual((StringToObjectMap)o1, (StringToObjectMap)o2, map);
        }
        else if (o1 instanceof ISet) {
            return areISetsDeeplyEqual((ISet)o1, (ISet)o2, map);
        }
        else if (o1 instanceof Collection) {
            return areCollectionsDeeplyEqual((Collection)o1, (Collection)o2, map);
        }
        else {
            // Looks up the public equals(Object) of the class and that of Object, to find out
            // whether the class replaces it.
            Method mth1 = null, mth2 = null;
            try {
                Class obc = Class.forName("java.lang.Object");
                Class[] cls = { obc };
                mth1 = cl.getMethod("equals", cls);
                mth2 = obc.getMethod("equals", cls);
            }
            catch (Throwable e) {}
            // A class that keeps Object.equals counts as equal once the classes match; its fields
            // are not compared.
            if (mth2.equals(mth1)) {
                map.put(o1, o2);
                return true;
            }
            // Otherwise the class's own equals decides.
            if (o1.equals(o2)) {
               map.put(o1, o2);
               return true;
            }
            return false;
        }
    }
    
    /**
     * Compares arrays of the same type element by element, after their lengths. Primitive elements
     * are compared with the language's == and reference elements deeply.
     */
    private static boolean areArraysDeeplyEqual(final Object a1, final Object a2, final IdentityMap map, Class cl) {
        if (a1 == null) {
            return (a2 == null);
        }
        if (a2 == null) {
            return false;
        }
        final int l = Array.getLength(a1);
        int i = 0;
        if (l != Array.getLength(a2)) {
            return false;
        }
        if (!cl.getComponentType().isArray()) {
            cl = cl.getComponentType();
            if (cl.isPrimitive()) {
                if (cl.equals(boolean.class)) {
                    while (i < l) {
                        if (Array.getBoolean(a1, i) != Array.getBoolean(a2, i)) {
                            return false;
                        }
                        ++i;
                    }
                    return true;
                }
                else if (cl.equals(char.class)) {
                    while (i < l) {
                        if (Array.getChar(a1, i) != Array.getChar(a2, i)) {
                            return false;
                        }
                        ++i;
                    }
                    return true;
                }
                else if (cl.equals(byte.class)) {
                    while (i < l) {
                        if (Array.getByte(a1, i) != Array.getByte(a2, i)) {
                            return false;
                        }
                        ++i;
                    }
                    return true;
                }
                else if (cl.equals(short.class)) {
                    while (i < l) {
                        if (Array.getShort(a1, i) != Array.getShort(a2, i)) {
                            return false;
                        }
                        ++i;
                    }
                    return true;
                }
                else if (cl.equals(int.class)) {
                    while (i < l) {
                        if (Array.getInt(a1, i) != Array.getInt(a2, i)) {
                            return false;
                        }
                        ++i;
                    }
                    return true;
                }
                else if (cl.equals(long.class)) {
                    while (i < l) {
                        if (Array.getLong(a1, i) != Array.getLong(a2, i)) {
                            return false;
                        }
                        ++i;
                    }
                    return true;
                }
                else if (cl.equals(float.class)) {
                    // Floats and doubles use !=, so an element that is NaN makes the arrays
                    // unequal, while 0.0 and -0.0 match.
                    while (i < l) {
                        if (Array.getFloat(a1, i) != Array.getFloat(a2, i)) {
                            return false;
                        }
                        ++i;
                    }
                    return true;
                }
                else if (cl.equals(double.class)) {
                    while (i < l) {
                        if (Array.getDouble(a1, i) != Array.getDouble(a2, i)) {
                            return false;
                        }
                        ++i;
                    }
                    return true;
                }
                else {
                    return true;
                }
            }
            else {
                while (i < l) {
                    if (!areDeeplyEqual(Array.get(a1, i), Array.get(a2, i), map)) {
                        return false;
                    }
                    ++i;
                }
                return true;
            }
        }
        else {
            // Rows are compared directly, without entering the pairing map.
            cl = cl.getComponentType();
            while (i < l) {
                if (!areArraysDeeplyEqual(Array.get(a1, i), Array.get(a2, i), map, cl)) {
                    return false;
                }
                ++i;
            }
            return true;
        }
    }
    
    /**
     * Compares sizes first, then each index deeply with the shared pairing map.
     */
    private static boolean areListsDeeplyEqual(List l1, List l2, IdentityMap map) {
        int s = l1.size();
        if (s != l2.size()) {
            return false;
        }
        for (int i = 0; i < s; ++i) {
            if (!areDeeplyEqual(l1.get(i), l2.get(i), map)) {
                return false;
            }
        }
        return true;
    }
    
    private static boolean areIListsDeeplyEqual(IList l1, IList l2, IdentityMap map) {
        int s = l1.size();
        if (s != l2.size()) {
            return false;
        }
        for (int i = 0; i < s; ++i) {
            if (!areDeeplyEqual(l1.get(i), l2.get(i), map)) {
                return false;
            }
        }
        return true;
    }
    
    private static boolean areIdListsDeeplyEqual(IdentityList l1, IdentityList l2, IdentityMap map) {
        int s = l1.size();
        if (s != l2.size()) {
            return false;
        }
        for (int i = 0; i < s; ++i) {
            if (!areDeeplyEqual(l1.get(i), l2.get(i), map)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Two passes. First, each key of m1 needs at least one key in m2 whose entry matches by
     * areCommonEqual on key and value; otherwise the maps differ. Second, each m1 key is compared
     * deeply, with its value, against its candidates one by one until one matches.
     */
    private static boolean areMapsDeeplyEqual(Map m1, Map m2, IdentityMap map) {
        if (m1.size() != m2.size()) {
            return false;
        }
        // Maps each key of m1 to the set of m2 keys that pass the surface check on key and value.
        IdentityMap keys = new IdentityMap();
        boolean shallow = true;
        Iterator i = m1.keySet().iterator();
        while (i.hasNext()) {
            Object o = i.next();
            IdentitySet set;
            // Reset for each key, so a key that ends up with no candidate makes the maps unequal
            // at once.
            shallow = false;
            Iterator j = m2.keySet().iterator();
            while (j.hasNext()) {
                Object p = j.next();
                // Only nulls and runtime classes are checked here, so the deep and costly
                // comparison is tried only on plausible candidates.
                if (areCommonEqual(o, p) && areCommonEqual(m1.get(o), m2.get(p))) {
                    shallow = true;
                    if (keys.containsKey(o)) {
                        set = (IdentitySet)keys.get(o);
                        set.add(p);
                    }
                    else {
                        set = new IdentitySet();
                        keys.put(o, set);
                        set.add(p);
                    }
                }
            }
            if (!shallow) {
                return false;
            }
        }
        // In the second pass each m1 key takes the first candidate that matches deeply, in the
        // set's iteration order.
        i = keys.keys().iterator();
        while (i.hasNext()) {
            Object o = i.next();
            IdentitySet set = (IdentitySet)keys.get(o);
            Iterator j = set.iterator();
            boolean paired = false;
            while (!paired && j.hasNext()) {
                Object p = j.next();
                // A committed pairing leaves p as a value in map, so a later m1 key that tries the
                // same p fails at containsValue. For m1 = {"x"=1, "y"=2} and m2 holding distinct
                // but equal strings as keys, "x" takes its partner and "y" has to take the other
                // key.
                paired = areDeeplyEqualOnTrial(o, p, m1.get(o), m2.get(p), map);
            }
            if (!paired) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Same two passes as areMapsDeeplyEqual, with keys() as the source of keys.
     */
    private static boolean areIMapsDeeplyEqual(IMap m1, IMap m2, IdentityMap map) {
        if (m1.size() != m2.size()) {
            return false;
        }
        IdentityMap keys = new IdentityMap();
        boolean shallow = true;
        Iterator i = m1.keys().iterator();
        while (i.hasNext()) {
            Object o = i.next();
            IdentitySet set;
            shallow = false;
            Iterator j = m2.keys().iterator();
            while (j.hasNext()) {
                Object p = j.next();
                if (areCommonEqual(o, p) && areCommonEqual(m1.get(o), m2.get(p))) {
                    shallow = true;
                    if (keys.containsKey(o)) {
                        set = (IdentitySet)keys.get(o);
                        set.add(p);
                    }
                    else {
                        set = new IdentitySet();
                        keys.put(o, set);
                        set.add(p);
                    }
                }
            }
            if (!shallow) {
                return false;
            }
        }
        i = keys.keys().iterator();
        while (i.hasNext()) {
            Object o = i.next();
            IdentitySet set = (IdentitySet)keys.get(o);
            Iterator j = set.iterator();
            boolean paired = false;
            while (!paired && j.hasNext()) {
                Object p = j.next();
                paired = areDeeplyEqualOnTrial(o, p, m1.get(o), m2.get(p), map);
            }
            if (!paired) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Same two passes as areMapsDeeplyEqual, for int values.
     */
    private static boolean areIdIntMapsDeeplyEqual(IdentityToIntMap m1, IdentityToIntMap m2, IdentityMap map) {
        if (m1.size() != m2.size()) {
            return false;
        }
        IdentityMap keys = new IdentityMap();
        boolean shallow = true;
        Iterator i = m1.keySet().iterator();
        while (i.hasNext()) {
            Object o = i.next();
            IdentitySet set;
            shallow = false;
            Iterator j = m2.keySet().iterator();
            while (j.hasNext()) {
                Object p = j.next();
                // Int values must be identical at the surface, so the deep pass only needs the
                // keys.
                if (areCommonEqual(o, p) && (m1.get(o) == m2.get(p))) {
                    shallow = true;
                    if (keys.containsKey(o)) {
                        set = (IdentitySet)keys.get(o);
                        set.add(p);
                    }
                    else {
                        set = new IdentitySet();
                        keys.put(o, set);
                        set.add(p);
                    }
                }
            }
            if (!shallow) {
                return false;
            }
        }
        i = keys.keys().iterator();
        while (i.hasNext()) {
            Object o = i.next();
            IdentitySet set = (IdentitySet)keys.get(o);
            Iterator j = set.iterator();
            boolean paired = false;
            while (!paired && j.hasNext()) {
                // Passing null for both values makes the value half of the trial succeed, so only
                // the keys decide it.
                paired = areDeeplyEqualOnTrial(o, j.next(), null, null, map);
            }
            if (!paired) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Int keys must match exactly, so each key of m1 has at most one candidate: the value m2 holds
     * under the same key.
     */
    private static boolean areIntObjMapsDeeplyEqual(IntToObjectMap m1, IntToObjectMap m2, IdentityMap map) {
        if (m1.size() != m2.size()) {
            return false;
        }
        IntToObjectMap keys = new IntToObjectMap();
        boolean shallow = true;
        Iterator i = m1.keySet().iterator();
        while (i.hasNext()) {
            int o = ((Integer)i.next()).intValue();
            IdentitySet set;
            shallow = false;
            Iterator j = m2.keySet().iterator();
            while (j.hasNext()) {
                int p = ((Integer)j.next()).intValue();
                // Since keys are unique, o == p picks m2's entry for the same key; for key 7 the
                // set holds m2.get(7).
                if ((o == p) &&
                     areCommonEqual(m1.get(o), m2.get(p))) {
                    shallow = true;
                    if (keys.containsKey(o)) {
                        set = (IdentitySet)keys.get(o);
                        set.add(m2.get(p));
                    }
                    else {
                        set = new IdentitySet();
                        keys.put(o, set);
                        set.add(m2.get(p));
                    }
                }
            }
            if (!shallow) {
                return false;
            }
        }
        i = keys.keySet().iterator();
        while (i.hasNext()) {
            int o = ((Integer)i.next()).intValue();
            IdentitySet set = (IdentitySet)keys.get(o);
            Iterator j = set.iterator();
            // Takes the single recorded value and compares it deeply with m1's value for the same
            // key.
            if (!areDeeplyEqual(m1.get(o), j.next(), map)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Same plan as areIntObjMapsDeeplyEqual, with keys matched by String.equals.
     */
    private static boolean areStrObjMapsDeeplyEqual(StringToObjectMap m1, StringToObjectMap m2, IdentityMap map) {
        if (m1.size() != m2.size()) {
            return false;
        }
        StringToObjectMap keys = new StringToObjectMap();
        boolean shallow = true;
        StringToObjectMapEnumerator i = m1.getEnumerator();
        while (i.moveNext()) {
            String o = i.current().key;
            IdentitySet set;
            shallow = false;
            StringToObjectMapEnumerator j = m2.getEnumerator();
            while (j.moveNext()) {
                String p = j.current().key;
                // Each String key matches at most one key of m2, so each set holds a single value.
                if (o.equals(p) && areCommonEqual(m1.get(o), m2.get(p))) {
                    shallow = true;
                    if (keys.containsKey(o)) {
                        set = (IdentitySet)keys.get(o);
                        set.add(m2.get(p));
                    }
                    else {
                        set = new IdentitySet();
                        keys.put(o, set);
                        set.add(m2.get(p));
                    }
                }
            }
            if (!shallow) {
                return false;
            }
        }
        i = keys.getEnumerator();
        while (i.moveNext()) {
            String o = i.current().key;
            IdentitySet set = (IdentitySet)keys.get(o);
            // Compares m1's value with the one value recorded for the same key.
            if (!areDeeplyEqual(m1.get(o), set.iterator().next(), map)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Each element of c1 needs a surface match in c2, then is compared deeply against its
     * candidates one by one until one matches. Duplicates are not counted; an element of c2 can
     * serve several elements of c1 in the surface pass.
     */
    private static boolean areCollectionsDeeplyEqual(Collection c1, Collection c2, IdentityMap map) {
        if (c1.size() != c2.size()) {
            return false;
        }
        IdentityMap keys = new IdentityMap();
        boolean shallow = true;
        Iterator i = c1.iterator();
        while (i.hasNext()) {
            final Object o = i.next();
            IdentitySet set;
            shallow = false;
            Iterator j = c2.iterator();
            while (j.hasNext()) {
                Object p = j.next();
                if (areCommonEqual(o, p)) {
                    shallow = true;
                    if (keys.containsKey(o)) {
                        set = (IdentitySet)keys.get(o);
                        set.add(p);
                    }
                    else {
                        set = new IdentitySet();
                        keys.put(o, set);
                        set.add(p);
                    }
                }
            }
            if (!shallow) {
                return false;
            }
        }
        i = keys.keys().iterator();
        while (i.hasNext()) {
            Object o = i.next();
            IdentitySet set = (IdentitySet)keys.get(o);
            Iterator j = set.iterator();
            boolean paired = false;
            while (!paired && j.hasNext()) {
                // Passing null values leaves only the elements themselves to be compared in each
                // trial.
                paired = areDeeplyEqualOnTrial(o, j.next(), null, null, map);
            }
            if (!paired) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Same plan as areCollectionsDeeplyEqual, for an ISet.
     */
    private static boolean areISetsDeeplyEqual(ISet c1, ISet c2, IdentityMap map) {
        if (c1.size() != c2.size()) {
            return false;
        }
        IdentityMap keys = new IdentityMap();
        boolean shallow = true;
        Iterator i = c1.iterator();
        while (i.hasNext()) {
            final Object o = i.next();
            IdentitySet set;
            shallow = false;
            Iterator j = c2.iterator();
            while (j.hasNext()) {
                Object p = j.next();
                if (areCommonEqual(o, p)) {
                    shallow = true;
                    if (keys.containsKey(o)) {
                        set = (IdentitySet)keys.get(o);
                        set.add(p);
                    }
                    else {
                        set = new IdentitySet();
                        keys.put(o, set);
                        set.add(p);
                    }
                }
            }
            if (!shallow) {
                return false;
            }
        }
        i = keys.keys().iterator();
        while (i.hasNext()) {
            Object o = i.next();
            IdentitySet set = (IdentitySet)keys.get(o);
            Iterator j = set.iterator();
            boolean paired = false;
            while (!paired && j.hasNext()) {
                paired = areDeeplyEqualOnTrial(o, j.next(), null, null, map);
            }
            if (!paired) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Surface check: null equals only null, and the runtime classes must be identical. Fields are
     * not compared: bookkeeping fields (a list's modCount, a model object's flags) may differ
     * between objects that the deep comparison finds equal.
     */
    private static boolean areCommonEqual(Object o1, Object o2) {
        if (o1 == null) {
            return (o2 == null);
        }
        if (o2 == null) {
            return false;
        }
        Class c = o1.getClass();
        if (c != o2.getClass()) {
            return false;
        }
        return true;
    }
    
    /**
     * Compares o1 with o2 and v1 with v2 deeply on a scratch copy of map, and commits the pairings
     * to map only when both match, so that a failed candidate leaves no pairing behind.
     */
    private static boolean areDeeplyEqualOnTrial(Object o1, Object o2, Object v1, Object v2, IdentityMap map) {
        IdentityMap trial = new IdentityMap(map);
        if (areDeeplyEqual(o1, o2, trial) && areDeeplyEqual(v1, v2, trial)) {
            map.putAll(trial);
            return true;
        }
        return false;
    }
    
    // Equals with temporary map
    
    public static boolean areDeeplyEqual(Object o1, Object o2, IdentityMap map, IdentityMap tmp) {
        // Deep equality with a second map, tmp, which holds tentative pairings that the caller can
        // drop on failure. Pairings in map are treated as settled, and new ones go into tmp when
        // it is given, otherwise into map.
        if (o1 == null) {
            return (o2 == null);
        }
        if (o2 == null) {
            return false;
        }
        if (map.containsKey(o1)) {
            return (map.get(o1) == o2);
        }
        if (map.containsValue(o2)) {
            return false;
        }
        // Both maps take part in the one-to-one check, so a tentative pairing blocks a conflicting
        // one in the same way as a settled pairing does.
        if (tmp != null) {
            if (tmp.containsKey(o1)) {
                return (tmp.get(o1) == o2);
            }
            if (tmp.containsValue(o2)) {
                return false;
            }
        }
        Class cl = o1.getClass();
        if (!cl.equals(o2.getClass())) {
            return false;
        }
        // Putting the new pair only in tmp keeps map free of pairings from a comparison that may
        // still fail.
        if (tmp != null) {
            tmp.put(o1, o2);
        }
        else {
            map.put(o1, o2);
        }
        // This overload tests for DeepSubject after the class match, so a DeepSubject of another
        // class is already unequal at that point.
        if (o1 instanceof DeepSubject) {
            return ((DeepSubject)o1)._ts_fieldsDeepEquals((DeepSubject)o2, map, tmp);
        }
        if (cl.isArray()) {
            return areArraysDeeplyEqual(o1, o2, map, tmp, cl);
        }
        else if (o1 instanceof List) {
            return areListsDeeplyEqual((List)o1, (List)o2, map, tmp);
        }
        else if (o1 instanceof Map) {
            return areMapsDeeplyEqual((Map)o1, (Map)o2, map, tmp);
        }
        else if (o1 instanceof Collection) {
            return areCollectionsDeeplyEqual((Collection)o1, (Collection)o2, map, tmp);
        }
        else {
            // All remaining objects, Strings and boxed numbers included, are compared field by
            // field instead of through their equals methods.
            return areCommonsDeeplyEqual(o1, o2, map, tmp, cl);
        }
    }
 
    /**
     * Compares every instance field of o1 and o2, walking from cl up through its superclasses.
     * Reference fields are compared deeply with both maps, and any failure during the walk counts
     * as unequal.
     */
    private static boolean areCommonsDeeplyEqual(Object o1, Object o2, IdentityMap map, IdentityMap tmp, Class cl) {
        try {
            while (cl != null) {
                final Field[] ff = cl.getDeclaredFields();
                for (int i = 0; i < ff.length; ++i) {
                    if (!Modifier.isStatic(ff[i].getModifiers())) {
                        ff[i].setAccessible(true);
                        if (ff[i].getType().isPrimitive()) {
                           // Field.get boxes primitive values and the wrappers' equals compares
                           // them, so here NaN equals NaN but 0.0 differs from -0.0, which is the
                           // reverse of the array comparison with ==.
                           if (!(ff[i].get(o1).equals(ff[i].get(o2))))
                           { return false; }
                        }
                        else {
                             if (!areDeeplyEqual(ff[i].get(o1), ff[i].get(o2), map, tmp)) {
                                 return false;
                             }
                        }
                    }
                }
                cl = cl.getSuperclass();
            }
            return true;
        }
        catch (Throwable e) {
            // An unreadable field, or any other exception, makes the objects unequal rather than
            // propagating.
            return false;
        }
    }
    
    /**
     * Same as areArraysDeeplyEqual, with tmp carried into the reference elements and rows.
     */
    private static boolean areArraysDeeplyEqual(final Object a1, final Object a2, final IdentityMap map, final IdentityMap tmp, Class cl) {
        if (a1 == null) {
            return (a2 == null);
        }
        if (a2 == null) {
            return false;
        }
        final int l = Array.getLength(a1);
        int i = 0;
        if (l != Array.getLength(a2)) {
            return false;
        }
        if (!cl.getComponentType().isArray()) {
            cl = cl.getComponentType();
            if (cl.isPrimitive()) {
                if (cl.equals(boolean.class)) {
                    while (i < l) {
                        if (Array.getBoolean(a1, i) != Array.getBoolean(a2, i)) {
                            return false;
                        }
                        ++i;
                    }
                    return true;
                }
                else if (cl.equals(char.class)) {
                    while (i < l) {
                        if (Array.getChar(a1, i) != Array.getChar(a2, i)) {
                            return false;
                        }
                        ++i;
                    }
                    return true;
                }
                else if (cl.equals(byte.class)) {
                    while (i < l) {
                        if (Array.getByte(a1, i) != Array.getByte(a2, i)) {
                            return false;
                        }
                        ++i;
                    }
                    return true;
                }
                else if (cl.equals(short.class)) {
                    while (i < l) {
                        if (Array.getShort(a1, i) != Array.getShort(a2, i)) {
                            return false;
                        }
                        ++i;
                    }
                    return true;
                }
                else if (cl.equals(int.class)) {
                    while (i < l) {
                        if (Array.getInt(a1, i) != Array.getInt(a2, i)) {
                            return false;
                        }
                        ++i;
                    }
                    return true;
                }
                else if (cl.equals(long.class)) {
                    while (i < l) {
                        if (Array.getLong(a1, i) != Array.getLong(a2, i)) {
                            return false;
                        }
                        ++i;
                    }
                    return true;
                }
                else if (cl.equals(float.class)) {
                    while (i < l) {
                        if (Array.getFloat(a1, i) != Array.getFloat(a2, i)) {
                            return false;
                        }
                        ++i;
                    }
                    return true;
                }
                else if (cl.equals(double.class)) {
                    while (i < l) {
                        if (Array.getDouble(a1, i) != Array.getDouble(a2, i)) {
                            return false;
                        }
                        ++i;
                    }
                    return true;
                }
                else {
                    return true;
                }
            }
            else {
                while (i < l) {
                    if (!areDeeplyEqual(Array.get(a1, i), Array.get(a2, i), map, tmp)) {
                        return false;
                    }
                    ++i;
                }
                return true;
            }
        }
        else {
            cl = cl.getComponentType();
            while (i < l) {
                if (!areArraysDeeplyEqual(Array.get(a1, i), Array.get(a2, i), map, tmp, cl)) {
                    return false;
                }
                ++i;
            }
            return true;
        }
    }
    
    /**
     * Compares sizes, then each index deeply, with both maps.
     */
    private static boolean areListsDeeplyEqual(final List l1, final List l2, final IdentityMap map, final IdentityMap tmp) {
        final int s = l1.size();
        if (s != l2.size()) {
            return false;
        }
        for (int i = 0; i < s; ++i) {
            if (!areDeeplyEqual(l1.get(i), l2.get(i), map, tmp)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * For each key of m1, searches m2's keys for one whose key and value both match deeply. Trial
     * pairings go into a scratch map, which is committed on success and reset on failure.
     */
    private static boolean areMapsDeeplyEqual(final Map m1, final Map m2, IdentityMap map, IdentityMap tmp) {
        final int s = m1.size();
        if (s != m2.size()) {
            return false;
        }
        boolean matched;
        // The scratch map starts as a copy of tmp, so a trial sees the existing tentative pairings
        // and adds its own on top.
        final IdentityMap tmpMap = new IdentityMap();
        if (tmp != null) {
            tmpMap.putAll(tmp);
        }
        final Iterator i = m1.keySet().iterator();
        while (i.hasNext()) {
            Object o = i.next();
            matched = false;
            Iterator j = m2.keySet().iterator();
            while (j.hasNext()) {
                Object p = j.next();
                // This branch handles the case where contains does not report o already paired
                // with p in map or tmp, so the key itself still needs comparing.
                if (!(map.contains(o, p) || (tmp != null && tmp.contains(o, p)))) {
                    // p is already the partner of another object, so pairing it with o would break
                    // the one-to-one rule.
                    if (map.containsValue(p) || (tmp != null && tmp.containsValue(p))) {
                        continue;
                    }
                    // Key and value are compared into the scratch map; a failed trial is undone by
                    // resetting the scratch map.
                    if ((areDeeplyEqual(o, p, map, tmpMap) &&
                        areDeeplyEqual(m1.get(o), m2.get(p), map, tmpMap))) {
                        matched = true;
                        // On success the trial pairings move into tmp when one was given,
                        // otherwise straight into map.
                        if (tmp != null) {
                            tmp.putAll(tmpMap);
                        }
                        else {
                            map.putAll(tmpMap);
                        }
                        tmpMap.clear();
                        break;
                    }
                    else {
                        tmpMap.clear();
                        // With tmp null, putAll(null) adds nothing, so tmpMap starts empty again.
                        tmpMap.putAll(tmp);
                    }
                }
                else {
                    // The keys are already paired, so only their values are compared.
                    if (areDeeplyEqual(m1.get(o), m2.get(p), map, tmpMap)) {
                        matched = true;
                        if (tmp != null) {
                            tmp.putAll(tmpMap);
                        }
                        else {
                            map.putAll(tmpMap);
                        }
                        tmpMap.clear();
                        break;
                    }
                    else {
                        tmpMap.clear();
                        tmpMap.putAll(tmp);
                    }
                }
            }
            if (!matched) {
               return false;
            }
        }
        return true;
     }
 
    /**
     * For each element of c1, searches c2 for one that is already paired with it or that matches
     * deeply in a trial. The trial uses the same scratch-map scheme as the map overload.
     */
    private static boolean areCollectionsDeeplyEqual(final Collection c1, final Collection c2, final IdentityMap map, final IdentityMap tmp) {
         final int s = c1.size();
         if (s != c2.size()) {
             return false;
         }
         boolean matched;
         final IdentityMap tmpMap = new IdentityMap();
         if (tmp != null) {
             tmpMap.putAll(tmp);
         }
         final Iterator i = c1.iterator();
         while (i.hasNext()) {
             Object o = i.next();
             matched = false;
             Iterator j = c2.iterator();
             while (j.hasNext()) {
                 Object p = j.next();
                 // A pair that is already recorded, settled or tentative, counts as a match with
                 // no further comparison.
                 if (map.contains(o, p)) {
                     matched = true;
                     break;
                 }
                 if (tmp != null && tmp.contains(o, p)) {
                     matched = true;
                     break;
                 }
                 if (map.containsValue(p) || (tmp != null && tmp.containsValue(p))) {
                     continue;
                 }
                 // A deep match into the scratch map, committed in the same way as in the map
                 // overload.
                 if (areDeeplyEqual(o, p, map, tmpMap)) {
                     matched = true;
                     if (tmp != null) {
                         tmp.putAll(tmpMap);
                     }
                     else {
                         map.putAll(tmpMap);
                     }
                     tmpMap.clear();
                     break;
                 }
                 else {
                     tmpMap.clear();
                     tmpMap.putAll(tmp);
                 }
             }
             if (!matched) {
                return false;
             }
         }
         return true;
     }
     
    /**
     * Decides equality by _ts_shallowEquals alone, and on success records the pair in the thread's
     * pairing map. Needs that map to be set, so it must run inside a top-level comparison.
     */
    static boolean areEqual(DeepSubject o1, DeepSubject o2) {
        if (!o1._ts_shallowEquals(o2)) {
           return false;
        }
        // Recording the pair makes later references to o1 in the same comparison demand o2.
        IdentityMap map = (IdentityMap)tequals.get();
        map.put(o1, o2);
        return true;
     }
     
     // Cloning
     
     public static <T> T getDeepClone(T o, IdentityMap m) {
         // Clones o into m, the caller's map from originals to copies, which later serves
         // restoreFromClone. Unlike the independent variant, it records immutable values too and
         // falls back to a field-by-field copy.
         if (o == null) { return null; }
         else if (m.containsKey(o)) { return (T)m.get(o); }
         else if (o instanceof DeepSubject) {
             // A DeepSubject is copied shallowly and then has its fields deep-cloned by its own
             // hook.
             final DeepSubject s = (DeepSubject)o;
             final DeepSubject res = s._ts_shallowClone();
             m.put(o, res);
             // The copy is already recorded in m at this point, so fields that refer back to s
             // receive res.
             s._ts_fieldsDeepClone(res, m);
             return (T)res;
         }
         else {
             Class cl = o.getClass();
             if (cl.isArray()) {
                return (T)getDeepArrayClone(o, m, cl);
             }
             else if (o instanceof List) {
               return (T)getDeepListClone((List)o, m, cl);
             }
             else if (o instanceof IList) {
               return (T)getDeepIListClone((IList)o, m, cl);
             }
             else if (o instanceof IdentityList) {
               return (T)getDeepIdListClone((IdentityList)o, m);
             }
             else if (o instanceof Map) {
               return (T)getDeepMapClone((Map)o, m, cl);
             }
             else if (o instanceof IMap) {
               return (T)getDeepIMapClone((IMap)o, m, cl);
             }
             else if (o instanceof IdentityToIntMap) {
               return (T)getDeepIdIntMapClone((IdentityToIntMap)o, m);
             }
             else if (o instanceof IntToObjectMap) {
               return (T)getDeepIntObjMapClone((IntToObjectMap)o, m);
             }
             else if (o instanceof StringToObjectMap) {
               return (T)getDeepStrObjMapClone((StringToObjectMap)o, m);
             }
             else if (o instanceof ISet) {
               return (T)getDeepISetClone((ISet)o, m, cl);
             }
             else if (o instanceof Collection) {
               return (T)getDeepCollectionClone((Collection)o, m, cl);
             }
             else if (o instanceof Number) {
               // Numbers, Strings and plain Object instances are recorded as their own copies, so
               // m covers every object the walk has met.
               m.put(o, o);
               return o;
             }
             else if (o instanceof String) {
               m.put(o, o);
               return o;
             }
             else if (cl.getName().equals("java.lang.Object")) {
               m.put(o, o);
               return o;
            }
             else if (o instanceof StringBuffer) {
               Object res = new StringBuffer(o.toString());
               m.put(o, res);
               return (T)res;
             }
            else {
              // Class.getMethod throws NoSuchMethodException when there is no public clone, for
              // example when clone is protected, and the catch then builds the copy field by
              // field.
              try {
                 Method mth;
                 if ((mth = cl.getMethod("clone")) == null) {
                     if (!(o instanceof Cloneable)) {
                        return (T)getDeepCommonClone(o, m, cl);
                     }
                     else {
                        mth = cl.getDeclaredMethod("clone");
                     }
                }
                // A public clone is invoked and its result recorded as the copy without walking
                // its fields.
                Object res = mth.invoke(o);
                m.put(o, res);
                return (T)res;
              }
              catch (Exception e) {
                  return (T)getDeepCommonClone(o, m, cl);
              }
            }
        }    
    }
    
    /**
     * Same layout as getArrayDeepCloneIndependent, with reference elements cloned through
     * getDeepClone and m.
     */
    private static Object getDeepArrayClone(final Object a, final IdentityMap map, Class cl) {
        if (a == null) {
            return null;
        }
        int l = Array.getLength(a);
        if (!cl.getComponentType().isArray()) {
            cl = cl.getComponentType();
            if (cl.isPrimitive()) {
                if (cl.equals(boolean.class)) {
                    boolean[] res = new boolean[l];
                    map.put(a, res);
                    System.arraycopy(a, 0, res, 0, l);
                    return res;
                }
                else if (cl.equals(char.class)) {
                    char[] res = new char[l];
                    map.put(a, res);
                    System.arraycopy(a, 0, res, 0, l);
                    return res;
                }
                else if (cl.equals(byte.class)) {
                    byte[] res = new byte[l];
                    map.put(a, res);
                    System.arraycopy(a, 0, res, 0, l);
                    return res;
                }
                else if (cl.equals(short.class)) {
                    short[] res = new short[l];
                    map.put(a, res);
                    System.arraycopy(a, 0, res, 0, l);
                    return res;
                }
                else if (cl.equals(int.class)) {
                    int[] res = new int[l];
                    map.put(a, res);
                    System.arraycopy(a, 0, res, 0, l);
                    return res;
                }
                else if (cl.equals(long.class)) {
                    long[] res = new long[l];
                    map.put(a, res);
                    System.arraycopy(a, 0, res, 0, l);
                    return res;
                }
                else if (cl.equals(float.class)) {
                    float[] res = new float[l];
                    map.put(a, res);
                    System.arraycopy(a, 0, res, 0, l);
                    return res;
                }
                else if (cl.equals(double.class)) {
                    double[] res = new double[l];
                    map.put(a, res);
                    System.arraycopy(a, 0, res, 0, l);
                    return res;
                }
                else {
                    map.put(a, null);
                    return null;
                }
            }
            else {
                Object res = Array.newInstance(cl, l);
                map.put(a, res);
                for (int j = 0; j < l; j++) {
                    Array.set(res, j, getDeepClone(Array.get(a, j), map));
                }
                return res;
            }
        }
        else {
            cl = cl.getComponentType();
            Object res = Array.newInstance(cl, l);
            map.put(a, res);
            for (int j = 0; j < l; ++j) {
                Array.set(res, j, getDeepArrayClone(Array.get(a, j), map, cl));
            }
            return res;
        }
    }
    
     /**
      * Like getListDeepCloneIndependent, cloning elements with getDeepClone into a new instance of
      * the runtime class.
      */
     private static List getDeepListClone(final List l, final IdentityMap map, Class cl) {
         List res;
         try {
             res = (List)cl.newInstance();
         }
         catch (Throwable e) {
             map.put(l, null);
             return null;
         }
         map.put(l, res);
         for (int i = 0; i < l.size(); ++i) {
             res.add(getDeepClone(l.get(i), map));
         }
         return res;
     }
 
     /**
      * Builds a new instance of the IList's runtime class and appends the element clones in index
      * order with addLast.
      */
     private static IList getDeepIListClone(final IList l, final IdentityMap map, Class cl) {
         IList res;
         try {
             res = (IList)cl.newInstance();
         }
         catch (Throwable e) {
             map.put(l, null);
             return null;
         }
         map.put(l, res);
         for (int i = 0; i < l.size(); ++i) {
             res.addLast(getDeepClone(l.get(i), map));
         }
         return res;
     }
     
     /**
      * Always builds a plain IdentityList, whatever the runtime class, and registers it before the
      * elements are added.
      */
     private static IdentityList getDeepIdListClone(final IdentityList l, final IdentityMap map) {
         IdentityList res = new IdentityList();
         map.put(l, res);
         for (int i = 0; i < l.size(); ++i) {
             res.addLast(getDeepClone(l.get(i), map));
         }
         return res;
     }
         
     /**
      * New instance of the runtime class, with keys and values cloned through the same map.
      */
     private static Map getDeepMapClone(final Map m, final IdentityMap map, Class cl) {
         Map res;
         try {
             res = (Map)cl.newInstance();
         }
         catch (Throwable e) {
             map.put(m, null);
             return null;
         }
         map.put(m, res);
         Iterator i = m.keySet().iterator();
         while (i.hasNext()) {
             Object o1 = i.next();
             res.put(getDeepClone(o1, map), getDeepClone(m.get(o1), map));
         }
         return res;
     }
     
     /**
      * Same as getDeepMapClone, reading keys through keys().
      */
     private static IMap getDeepIMapClone(final IMap m, final IdentityMap map, Class cl) {
         IMap res;
         try {
             res = (IMap)cl.newInstance();
         }
         catch (Throwable e) {
             map.put(m, null);
             return null;
         }
         map.put(m, res);
         Iterator i = m.keys().iterator();
         while (i.hasNext()) {
             Object o1 = i.next();
             res.put(getDeepClone(o1, map), getDeepClone(m.get(o1), map));
         }
         return res;
     }
     
     /**
      * Keys are deep-cloned and int values copied as they are, into a plain IdentityToIntMap.
      */
     private static IdentityToIntMap getDeepIdIntMapClone(final IdentityToIntMap m, final IdentityMap map) {
         IdentityToIntMap res = new IdentityToIntMap();
         map.put(m, res);
         Iterator i = m.keySet().iterator();
         while (i.hasNext()) {
             Object o1 = i.next();
             res.put(getDeepClone(o1, map), m.get(o1));
         }
         return res;
     }
     
     /**
      * Int keys are kept and values deep-cloned, into a plain IntToObjectMap.
      */
     private static IntToObjectMap getDeepIntObjMapClone(final IntToObjectMap m, final IdentityMap map) {
         IntToObjectMap res = new IntToObjectMap();
         map.put(m, res);
         Iterator i = m.keySet().iterator();
         while (i.hasNext()) {
             int o1 = ((Integer)i.next()).intValue();
             res.put(o1, getDeepClone(m.get(o1), map));
         }
         return res;
     }
    
     /**
      * String keys are kept and values deep-cloned, into a plain StringToObjectMap.
      */
     private static StringToObjectMap getDeepStrObjMapClone(final StringToObjectMap m, final IdentityMap map) {
         StringToObjectMap res = new StringToObjectMap();
         map.put(m, res);
         StringToObjectMapEnumerator i = m.getEnumerator();
         while (i.moveNext()) {
             String s = i.current().key;
             res.put(s, getDeepClone(m.get(s), map));
         }
         return res;
     }
    
     /**
      * New instance of the runtime class, with elements cloned and added in iteration order.
      */
     private static Collection getDeepCollectionClone(final Collection c, final IdentityMap map, Class cl) {
         Collection res;
         try {
             res = (Collection)cl.newInstance();
         }
         catch (Throwable e) {
             map.put(c, null);
             return null;
         }
         map.put(c, res);
         Iterator i = c.iterator();
         while (i.hasNext()) {
             Object o = i.next();
             res.add(getDeepClone(o, map));
         }
         return res;
     }
     
     /**
      * Same as getDeepCollectionClone, for an ISet.
      */
     private static ISet getDeepISetClone(final ISet c, final IdentityMap map, Class cl) {
         ISet res;
         try {
             res = (ISet)cl.newInstance();
         }
         catch (Throwable e) {
             map.put(c, null);
             return null;
         }
         map.put(c, res);
         Iterator i = c.iterator();
         while (i.hasNext()) {
             Object o = i.next();
             res.add(getDeepClone(o, map));
         }
         return res;
     }
    
    /**
     * Builds a copy without clone: creates an instance through a constructor it can call,
     * registers it, and then overwrites every instance field from o, so the constructor's
     * arguments leave no trace in the fields. Gives null, recorded in map, when no constructor
     * fits or any step fails.
     */
    public static Object getDeepCommonClone(final Object o, final IdentityMap map, Class cl) {
        Object res = null;
        Constructor[] ctrs = cl.getDeclaredConstructors();
        Constructor ctr = null;
        Class[] pars = null;
        Object[] args = null;
        // Stops at the first declared constructor, in reflection order, that takes no argument or
        // a single argument of a kind listed below; ctr keeps that constructor.
        for (int i = 0; i < ctrs.length; ++i) {
            ctr = ctrs[i];
            pars = ctrs[i].getParameterTypes();
            if (pars.length == 0) {
               args = new Object[0];
               break;
            }
            // A constructor that takes the class itself is given o as its argument.
            if (pars.length == 1 && pars[0].equals(cl)) {
               args = new Object[]{ o };
               break;
            }
            else if (pars.length == 1 && pars[0].isPrimitive()) {
               if (pars[0].equals(boolean.class)) {
                  args = new Object[]{ new Boolean(true) };
               }
               else if (pars[0].equals(char.class)) {
                  args = new Object[]{ new Character(' ') };
               }
               else if (pars[0].equals(byte.class)) {
                  args = new Object[]{ new Byte((byte)1) };
               }
               else if (pars[0].equals(short.class)) {
                  args = new Object[]{ new Short((short)1) };
               }
               else if (pars[0].equals(int.class)) {
                  args = new Object[]{ new Integer(1) };
               }
               else if (pars[0].equals(long.class)) {
                  args = new Object[]{ new Long(1) };
               }
               else if (pars[0].equals(float.class)) {
                  args = new Object[]{ new Float(1) };
               }
               else if (pars[0].equals(double.class)) {
                  args = new Object[]{ new Double(1) };
               }
               break;
            }
            else if (pars.length == 1 && pars[0].equals(new Object().getClass())) {
               args = new Object[]{ new Object() };
               break;
            }
            else if (pars.length == 1 && pars[0].equals("".getClass())) {
               args = new Object[]{ "a" };
               break;
            }
        }
        // args stays null when no declared constructor fits, which leads to the null result in the
        // else branch.
        if (args != null) {
            try {
               ctr.setAccessible(true);
               res = ctr.newInstance(args);
               // Registered before the fields are copied, so fields that refer back to o receive
               // res.
               map.put(o, res);
             }
            catch (Throwable e) {
               map.put(o, null);
               return null;
            }
            try {
               // Walks the class and its superclasses, copying each instance field; primitives are
               // copied by value with their typed accessors.
               while (cl != null) {
                   final Field[] ff = cl.getDeclaredFields();
                   for (int i = 0; i < ff.length; ++i) {
                       if (!Modifier.isStatic(ff[i].getModifiers())) {
                           ff[i].setAccessible(true);
                           Class cf;
                           if ((cf = ff[i].getType()).isPrimitive()) {
                              if (cf.equals(boolean.class)) {
                                 ff[i].setBoolean(res, ff[i].getBoolean(o));
                              }
                              else if (cf.equals(byte.class)) {
                                 ff[i].setByte(res, ff[i].getByte(o));
                              }
                              else if (cf.equals(char.class)) {
                                 ff[i].setChar(res, ff[i].getChar(o));
                              }
                              else if (cf.equals(short.class)) {
                                 ff[i].setShort(res, ff[i].getShort(o));
                              }
                              else if (cf.equals(int.class)) {
                                 ff[i].setInt(res, ff[i].getInt(o));
                              }
                              else if (cf.equals(long.class)) {
                                 ff[i].setLong(res, ff[i].getLong(o));
                              }
                              else if (cf.equals(float.class)) {
                                 ff[i].setFloat(res, ff[i].getFloat(o));
                              }
                              else if (cf.equals(double.class)) {
                                 ff[i].setDouble(res, ff[i].getDouble(o));
                              }
                           }
                           else {
                                // Reference fields are deep-cloned through the same map, so
                                // sharing and cycles inside o carry over to res.
                                ff[i].set(res, getDeepClone(ff[i].get(o), map));
                          }
                       }
                   }
                   cl = cl.getSuperclass();
               }
               return res;
            }
            catch (Throwable e) {
               // A failure while copying fields replaces the registered copy with null, so later
               // references to o also get null.
               map.put(o, null);
               return null;
            }
        }
        else {
            // No usable constructor was found, so o maps to null.
            map.put(o, null);
            return null;
        }
    }
    
    /**
     * Captures the static fields that the named class declares into a ClassData, each value
     * deep-cloned into m. Gives null for a null or empty name or for a class that cannot be found.
     */
    public static ClassData getClassDeepClone(String name, final IdentityMap m) {
        if ((name == null) || name.equals("")) { return null; }
        Class cl;
        try {
            // Class.forName(String) also initializes the class if that has not happened yet, which
            // runs its static initializers.
            cl = Class.forName(name);
        }
        catch (ClassNotFoundException e) { return null; }
        ClassData cd = new ClassData(name);
        // The ClassData is recorded as its own copy in m.
        m.put(cd, cd);
        Field[] ff = cl.getDeclaredFields();
        // Only static fields declared by this class are read; inherited statics and instance
        // fields are skipped.
        for (int i = 0; i < ff.length; ++i) {
            if (Modifier.isStatic(ff[i].getModifiers())) {
                ff[i].setAccessible(true);
                try {
                    final Object o1 = ff[i].get(null);
                    cd.setField(ff[i].getName(), getDeepClone(o1, m));
                }
                catch (Throwable e) {
                    // A field that cannot be read or cloned is stored as null under its name, and
                    // the loop goes on.
                    cd.setField(ff[i].getName(), null);
                }
            }
        }
        return cd;
    }
    
    // Cloning with assignment    
    
	public static Object restoreFromClone(Object o, IdentityMap m) {
		// Writes the saved copy that m holds for o back into o, keeping o's identity so that
		// existing references see the restored contents. An object that is null or absent from m
		// is returned unchanged.
		if ((o == null) || !m.containsKey(o)) { return o; }
        else if (o instanceof DeepSubject) {
            // The saved copy is looked up by the live object, which is the direction getDeepClone
            // records it in.
            final DeepSubject saved = (DeepSubject)m.get(o);
            ((DeepSubject)o)._ts_fieldsDeepAssign(saved, m);
            return o;
        }
        else {
            // Containers have their contents replaced in place by new deep copies of the saved
            // contents.
            Class cl = o.getClass();
            if (cl.isArray()) {
               return restoreArrayClone(o, m, cl);
            }
            else if (o instanceof List) {
               return restoreListClone((List)o, m);
            }
            else if (o instanceof IList) {
              return restoreIListClone((IList)o, m);
            }
            else if (o instanceof IdentityList) {
              return restoreIdListClone((IdentityList)o, m);
            }
            else if (o instanceof IntList) {
              return restoreIntListClone((IntList)o, m);
            }
            else if (o instanceof Map) {
              return restoreMapClone((Map)o, m);
            }
            else if (o instanceof IMap) {
              return restoreIMapClone((IMap)o, m);
            }
            else if (o instanceof IdentityToIntMap) {
              return restoreIdIntMapClone((IdentityToIntMap)o, m);
            }
            else if (o instanceof IntToIntMap) {
              return restoreIntIntMapClone((IntToIntMap)o, m);
            }
            else if (o instanceof IntToObjectMap) {
              return restoreIntObjMapClone((IntToObjectMap)o, m);
            }
            else if (o instanceof IntToStringMap) {
              return restoreIntStrMapClone((IntToStringMap)o, m);
            }
            else if (o instanceof StringToObjectMap) {
              return restoreStrObjMapClone((StringToObjectMap)o, m);
            }
            else if (o instanceof ISet) {
              return restoreISetClone((ISet)o, m);
            }
            else if (o instanceof IntSet) {
              return restoreIntSetClone((IntSet)o, m);
            }
            else if (o instanceof Collection) {
              return restoreCollectionClone((Collection)o, m);
            }
            else if (o instanceof Number) {
              // Numbers and Strings are returned as they are.
              return o;
            }
            else if (o instanceof String) {
              return o;
            }
            else if (cl.getName().equals("java.lang.Object")) {
              return o;
            }
            else if (o instanceof StringBuffer) {
                ((StringBuffer)o).delete(0, ((StringBuffer)o).length());
                ((StringBuffer)o).append((StringBuffer)m.get(o));
                // The buffer keeps its identity and now holds the saved buffer's text.
                return o;
            }
            else { 
               // Other objects are returned unchanged and their fields are not restored.
               return o;
            }
        }
    }
    
    /**
     * Restores array contents in place. The elements of a reference array, and the rows of a
     * nested one, are set to new deep copies of the saved copy's, so the array shares nothing with
     * the snapshot and can be restored from it again.
     */
    private static Object restoreArrayClone(Object a, IdentityMap map, Class cl) {
        if (a == null) {
            return null;
        }
        int l = Array.getLength(a);
        if (!cl.getComponentType().isArray()) {
            cl = cl.getComponentType();
            if (cl.isPrimitive()) {
                if (cl.equals(boolean.class) || 
                    cl.equals(char.class)    || cl.equals(byte.class)   || 
                    cl.equals(short.class)   || cl.equals(int.class)    || 
                    cl.equals(long.class)    || cl.equals(float.class)  ||
                    cl.equals(double.class)) {
                    // Primitive contents are copied back directly; m must map a to an array at
                    // least as long as a.
                    final Object saved = map.get(a);
                    System.arraycopy(saved, 0, a, 0, l);
                    return a;
                }
                else { return null; }
            }
            else {
                // Each element is replaced by a new deep copy of the saved element, made with a
                // map local to this array.
                final Object saved = map.get(a);
                final IdentityMap copies = new IdentityMap();
                for (int j = 0; j < l; j++) {
                    Array.set(a, j, getDeepClone(Array.get(saved, j), copies));
                }
                return a;
            }
        }
        else {
            cl = cl.getComponentType();
            final Object saved = map.get(a);
            final IdentityMap copies = new IdentityMap();
            for (int j = 0; j < l; ++j) {
                Array.set(a, j, getDeepClone(Array.get(saved, j), copies));
            }
            return a;
        }
    } 
    
     /**
      * Clears the original list and refills it with new deep copies of the saved copy's elements.
      * The contents and order become those of the copy.
      */
     private static List restoreListClone(final List l, final IdentityMap map) {
        final List saved = (List)map.get(l);
        // The copies map is local to this call, so objects shared between two different restored
        // containers become separate copies.
        final IdentityMap copies = new IdentityMap();
        l.clear();
        for (int i = 0; i < saved.size(); ++i) {
            l.add(getDeepClone(saved.get(i), copies));
        }
        return l;
    }

    /**
     * Clears the IList and appends new deep copies of the saved elements in index order.
     */
    private static IList restoreIListClone(final IList l, final IdentityMap map) {
        final IList saved = (IList)map.get(l);
        final IdentityMap copies = new IdentityMap();
        l.clear();
        for (int i = 0; i < saved.size(); ++i) {
            l.addLast(getDeepClone(saved.get(i), copies));
        }
        return l;
    }
     
    /**
     * Clears the IdentityList and appends new deep copies of the saved elements in index order.
     */
    private static IdentityList restoreIdListClone(final IdentityList l, final IdentityMap map) {
        final IdentityList saved = (IdentityList)map.get(l);
        final IdentityMap copies = new IdentityMap();
        l.clear();
        for (int i = 0; i < saved.size(); ++i) {
            l.addLast(getDeepClone(saved.get(i), copies));
        }
        return l;
    }
     
    /**
     * Int values need no cloning, so the saved values are appended as they are.
     */
    private static IntList restoreIntListClone(final IntList l, final IdentityMap map) {
        final IntList saved = (IntList)map.get(l);
        l.clear();
        for (int i = 0; i < saved.size(); ++i) {
            l.addLast(saved.get(i));
        }
        return l;
    }
         
    /**
     * Keys and values of the saved copy go back in as new deep copies, made with one map so that
     * objects shared among them stay shared.
     */
    private static Map restoreMapClone(final Map m, final IdentityMap map) {
        final Map saved = (Map)map.get(m);
        final IdentityMap copies = new IdentityMap();
        m.clear();
        Iterator i = saved.keySet().iterator();
        while (i.hasNext()) {
            Object o = i.next();
            m.put(getDeepClone(o, copies), getDeepClone(saved.get(o), copies));
        }
        return m;
    }
    
    /**
     * Same as restoreMapClone, reading the saved keys through keys().
     */
    private static IMap restoreIMapClone(final IMap m, final IdentityMap map) {
        final IMap saved = (IMap)map.get(m);
        final IdentityMap copies = new IdentityMap();
        m.clear();
        Iterator i = saved.keys().iterator();
        while (i.hasNext()) {
            final Object o = i.next();
            m.put(getDeepClone(o, copies), getDeepClone(saved.get(o), copies));
        }
        return m;
    }
     
    /**
     * Keys are re-cloned from the saved copy, and the int values are copied as they are.
     */
    private static IdentityToIntMap restoreIdIntMapClone(final IdentityToIntMap m, final IdentityMap map) {
        final IdentityToIntMap saved = (IdentityToIntMap)map.get(m);
        final IdentityMap copies = new IdentityMap();
        m.clear();
        Iterator i = saved.keySet().iterator();
        while (i.hasNext()) {
            final Object o = i.next();
            m.put(getDeepClone(o, copies), saved.get(o));
        }
        return m;
    }
      
    /**
     * Ints on both sides, so the entries are copied straight from the saved map.
     */
    private static IntToIntMap restoreIntIntMapClone(final IntToIntMap m, final IdentityMap map) {
        final IntToIntMap saved = (IntToIntMap)map.get(m);
        m.clear();
        Iterator i = saved.keySet().iterator();
        while (i.hasNext()) {
            final int o = ((Integer)i.next()).intValue();
            m.put(o, saved.get(o));
        }
        return m;
    }
    
    /**
     * Int keys are kept, and each saved value goes back as a new deep copy.
     */
    private static IntToObjectMap restoreIntObjMapClone(final IntToObjectMap m, final IdentityMap map) {
        final IntToObjectMap saved = (IntToObjectMap)map.get(m);
        final IdentityMap copies = new IdentityMap();
        m.clear();
        Iterator i = saved.keySet().iterator();
        while (i.hasNext()) {
            final int o = ((Integer)i.next()).intValue();
            m.put(o, getDeepClone(saved.get(o), copies));
        }
        return m;
    }
    
    /**
     * Keys and String values are put back from the saved map as they are.
     */
    private static IntToStringMap restoreIntStrMapClone(final IntToStringMap m, final IdentityMap map) {
        final IntToStringMap saved = (IntToStringMap)map.get(m);
        m.clear();
        Iterator i = saved.keys().iterator();
        while (i.hasNext()) {
            final int o = ((Integer)i.next()).intValue();
            m.put(o, saved.get(o));
        }
        return m;
    }
     
    /**
     * String keys are kept, and each saved value goes back as a new deep copy.
     */
    private static StringToObjectMap restoreStrObjMapClone(final StringToObjectMap m, final IdentityMap map) {
        final StringToObjectMap saved = (StringToObjectMap)map.get(m);
        final IdentityMap copies = new IdentityMap();
        m.clear();
        StringToObjectMapEnumerator i = saved.getEnumerator();
        while (i.moveNext()) {
            final String o = i.current().key;
            m.put(o, getDeepClone(saved.get(o), copies));
        }
        return m;
    }
         
     /**
      * Clears the collection and adds new deep copies of the saved elements in the saved copy's
      * iteration order.
      */
     private static Collection restoreCollectionClone(final Collection c, final IdentityMap map) {
         final Collection saved = (Collection)map.get(c);
         final IdentityMap copies = new IdentityMap();
         c.clear();
         Iterator i = saved.iterator();
         while (i.hasNext()) {
             Object o = i.next();
             c.add(getDeepClone(o, copies));
         }
         return c;
     }
     
     /**
      * Same as restoreCollectionClone, for an ISet.
      */
     private static ISet restoreISetClone(final ISet c, final IdentityMap map) {
         final ISet saved = (ISet)map.get(c);
         final IdentityMap copies = new IdentityMap();
         c.clear();
         Iterator i = saved.iterator();
         while (i.hasNext()) {
             Object o = i.next();
             c.add(getDeepClone(o, copies));
         }
         return c;
     }
     
     /**
      * Clears the IntSet and adds the saved ints back as they are.
      */
     private static IntSet restoreIntSetClone(final IntSet c, final IdentityMap map) {
         final IntSet saved = (IntSet)map.get(c);
         c.clear();
         Iterator i = saved.iterator();
         while (i.hasNext()) {
             int o = ((Integer)i.next()).intValue();
             c.add(o);
         }
         return c;
     }
     
     /**
      * Restores a DeepSubject through restoreFromClone; one that has no entry in m is left as it
      * is.
      */
     public static void restore(DeepSubject o, IdentityMap m) {
        restoreFromClone(o, m);
     }
     
     public static boolean compare(DeepSubject subject, IdentityMap m) {
         return true;
     }
}
