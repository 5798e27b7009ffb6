/*
 * Static helpers that turn objects into debug text, compare and hash values that may be null, box
 * and unbox primitives, and find reflective methods and constructors by matching text against
 * their toString() signatures. getFieldsString chooses a formatter by runtime type, and the
 * private append helpers all write into one shared StringBuffer, rendering elements with
 * getSimpleString. The signature parsers expect the layout Method.toString prints: optional
 * modifiers, result type, qualified name, then a parenthesized parameter list with no spaces. The
 * only shared state is endl and the set of primitive type names filled once by the static
 * initializer.
 */
package telrario.util;

import telrario.lang.InsufficientAccessibilityError;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A collection of various stateless functional static methods.
*/

public class Utils{
    /**
     * Read once when the class loads; it is public and not final, so any caller can reassign it.
     */
    public static String endl = System.getProperty("line.separator");
    
    /**
     * Mimics Object.toString but ignores overrides and names an array by its element type, e.g. an
     * int[][] gives "int[][]@" plus the identity hash in hex.
     */
    public static String getSimpleString(Object o) {
        if(o == null) {
            return "null";
        } else {
            StringBuffer buf = new StringBuffer();
        
            Class t = o.getClass();
            while(t.isArray()) {
                buf.append("[]");
                t = t.getComponentType();
            }
            // The element type name is known only after the loop has unwrapped every array level,
            // so it is inserted in front of the "[]" pairs already appended.
            buf.insert(0, t.getName());
            buf.append('@');
            buf.append(Integer.toHexString(System.identityHashCode(o)));
            return buf.toString();
        }
    }
    
    /**
     * Primitive overloads keep a primitive argument from being boxed into the Object version,
     * which would print the wrapper class and an identity hash instead of the value.
     */
    public static String getSimpleString(boolean o) { return Boolean.toString(o); }
    public static String getSimpleString(char    o) { return Character.toString(o); }
    public static String getSimpleString(byte    o) { return Byte.toString(o); }
    public static String getSimpleString(short   o) { return Short.toString(o); }
    public static String getSimpleString(int     o) { return Integer.toString(o); }
    public static String getSimpleString(long    o) { return Long.toString(o); }
    public static String getSimpleString(float   o) { return Float.toString(o); }
    public static String getSimpleString(double  o) { return Double.toString(o); }
    
    /**
     * Elements use the identity form, so a String element appears as java.lang.String@hash rather
     * than its text; {null, x} gives "[null, " plus x's identity form and "]".
     */
    public static String getArraySimpleString(Object[] o) {
        if(o == null) {
            return "null";
        } else {
            StringBuffer s = new StringBuffer("[");
            for(int i=0; i<o.length; i++) {
                if(i>0) s.append(", ");
                s.append(getSimpleString(o[i]));
            }
            s.append(']');
            return s.toString();
        }
    }

    /**
     * o must not be null: getSimpleString accepts null, but o.getClass() then throws
     * NullPointerException. The result is the identity form, a colon, then contents chosen by
     * type; List is tested before Collection so lists keep index order.
     */
    public static String getFieldsString(Object o) {
        StringBuffer buf = new StringBuffer(getSimpleString(o));
        
        Class c = o.getClass();
        if(c.isArray()) {
            buf.append(":");
            appendFieldsStringWithArray(o, c, buf);
        } else if(o instanceof List) {
            buf.append(":");
            appendFieldsStringWithList((List)o, buf);
        } else if(o instanceof java.util.Map) {
            buf.append(":");
            appendFieldsStringWithMap((java.util.Map)o, buf);
        } else if(o instanceof Collection) {
            buf.append(":");
            appendFieldsStringWithCollection((Collection)o, buf);
        } else if(o instanceof Class) {
            buf.append(":");
            appendFieldsStringWithClass((Class)o, buf);
        } else {
            Class[] cls = new Class[0];
            Method mth1=null; Method mth2=null;
            
            try {
                // getMethod returns the public toString that c inherits or declares; if it equals
                // Object's own, the class has no custom text and its fields are dumped instead.
                mth1 = c.getMethod("toString", cls);
                mth2 = Class.forName("java.lang.Object").getMethod("toString", cls);
            } catch(Throwable t) {
            }
                
            if(mth2.equals(mth1)) {
                buf.append(':');
                appendFieldsStringWithFields(o, c, buf);
            } else {
                buf.append(':');
                buf.append(o.toString());
            }
        }
        
        return buf.toString();
    }

    /**
     * c must be the class of o, not its element class. One-level arrays print each element; nested
     * arrays recurse one bracket pair per level, e.g. int[][] {{1,2},{3}} traces to "[ [ 1, 2 ], [
     * 3 ] ]".
     */
    private static void appendFieldsStringWithArray(Object o, Class c, StringBuffer s) {
        if(o == null) {
            s.append("null");
            return;
        }
        int l = Array.getLength(o);
        
        int k=0;
        s.append("[ ");
        // Primitive element types need the typed Array getters, since Array.get would box each
        // value.
        if(!c.getComponentType().isArray()) {
            c = c.getComponentType();
            
            if(c.isPrimitive()) {
                if( c.equals(boolean.class)
                ) { for(; k<l; k++) { if(k != 0) s.append(", "); s.append(Array.getBoolean(o, k)); } } else
                if( c.equals(char.class)
                ) { for(; k<l; k++) { if(k != 0) s.append(", "); s.append(Array.getChar(o, k)); } } else
                if( c.equals(byte.class)
                ) { for(; k<l; k++) { if(k != 0) s.append(", "); s.append(Array.getByte(o, k)); } } else
                if( c.equals(short.class)
                ) { for(; k<l; k++) { if(k != 0) s.append(", "); s.append(Array.getShort(o, k)); } } else
                if( c.equals(int.class)
                ) { for(; k<l; k++) { if(k != 0) s.append(", "); s.append(Array.getInt(o, k)); } } else
                if( c.equals(long.class)
                ) { for(; k<l; k++) { if(k != 0) s.append(", "); s.append(Array.getLong(o, k)); } } else
                if( c.equals(float.class)
                ) { for(; k<l; k++) { if(k != 0) s.append(", "); s.append(Array.getFloat(o, k)); } } else
                if( c.equals(double.class)
                ) { for(; k<l; k++) { if(k != 0) s.append(", "); s.append(Array.getDouble(o, k)); } } else
                {  for(; k<l; k++) { if(k != 0) s.append(','); } }
            } else {
                // Reference elements get only the identity form, not a field dump, so the output
                // never follows object references.
                for(; k<l; k++) { if(k != 0) s.append(", "); s.append(getSimpleString(Array.get(o, k))); }
            }
        } else {
            // The recursion is given the declared component class, not each element's runtime
            // class; a null inner array prints "null".
            for(; k<l; k++) { if(k != 0) s.append(", "); appendFieldsStringWithArray(Array.get(o, k), c.getComponentType(), s); }
        }
        
        s.append(" ]");
    }
    
    /**
     * An empty list prints "[  ]" because the opening and closing pieces each carry a space.
     */
    private static void appendFieldsStringWithList(List l, StringBuffer s) {
        s.append("[ ");
        for(int i=0; i<l.size(); i++) {
            if(i>0) s.append(", ");
            s.append(getSimpleString(l.get(i)));
        }
        s.append(" ]");
    }
    
    /**
     * Produces "{ ( key : value ), ... } " in key set iteration order, looking each value up with
     * m.get; this helper alone ends with a trailing space.
     */
    private static void appendFieldsStringWithMap(java.util.Map m, StringBuffer s) {
        s.append("{ ");
        boolean first = true;
        Iterator i = m.keySet().iterator();
        while(i.hasNext()) {
            Object k = i.next();
            if(!first) s.append(", ");
            first = false;
            s.append("( ");
            s.append(getSimpleString(k));
            s.append(" : ");
            s.append(getSimpleString(m.get(k)));
            s.append(" )");
        }
        s.append(" } ");
    }
    
    /**
     * Order follows the collection's iterator, so unordered sets may print differently from run to
     * run.
     */
    private static void appendFieldsStringWithCollection(Collection c, StringBuffer s) {
        s.append("{ ");
        boolean first = true;
        Iterator i = c.iterator();
        while(i.hasNext()) {
            if(!first) s.append(", ");
            first = false;
            s.append(getSimpleString(i.next()));
        }
        s.append(" }");
    }
    
    /**
     * The name is inserted at the length the buffer had on entry, ahead of the "[]" pairs, so
     * String[].class appends "java.lang.String[]".
     */
    private static void appendFieldsStringWithClass(Class t, StringBuffer s) {
        int l = s.length();
        while(t.isArray()) {
            s.append("[]");
            t = t.getComponentType();
        }
        s.insert(l, t.getName());
    }
    
    /**
     * Walks from c up through every superclass, listing instance fields of the subclass before
     * inherited ones; static fields are skipped. Any exception, such as a refused setAccessible,
     * silently ends the walk, but the closing brace is still appended.
     */
    private static void appendFieldsStringWithFields(Object o, Class c, StringBuffer s) {
        s.append("{ ");
        boolean needComma = false;
        
        try {
            while(c != null) {
                Field[] ff = c.getDeclaredFields();
                for(int i=0; i<ff.length; i++) {
                    if(Modifier.isStatic(ff[i].getModifiers())) continue;
                    // Needed so private and protected fields can be read by get.
                    ff[i].setAccessible(true);
                    
                    if(needComma) s.append(", ");
                    needComma = true;
                    
                    s.append(ff[i].getName()).append(" = ");
                    
                    Class t = ff[i].getType();
                    Object fv = ff[i].get(o);
                    // Field.get boxes primitive values, so appending fv prints the plain value.
                    if(t.isPrimitive())
                        s.append(fv);
                    else {
                        s.append(getSimpleString(fv));
                        // Arrays, lists, maps and other collections get their contents after the
                        // identity form; other objects show only the identity form.
                        if(t.isArray()) {
                            s.append(":");
                            appendFieldsStringWithArray(fv, t, s);
                        } else
                        if(fv instanceof List) {
                            s.append(":");
                            appendFieldsStringWithList((List)fv, s);
                        } else
                        if(fv instanceof java.util.Map) {
                            s.append(":");
                            appendFieldsStringWithMap((java.util.Map)fv, s);
                        } else
                        if(fv instanceof Collection) {
                            s.append(":");
                            appendFieldsStringWithCollection((Collection)fv, s);
                        }
                    }
                }
                
                // The loop ends once getSuperclass returns null above Object.
                c = c.getSuperclass();
            }
        } catch(Throwable t) {
        }
        
        s.append(" }");
    }
    
    /**
     * Primitive overloads mirror getSimpleString's, since primitives have no fields to list.
     */
    public static String getFieldsString(boolean o) { return Boolean.toString(o); }
    public static String getFieldsString(char    o) { return Character.toString(o); }
    public static String getFieldsString(byte    o) { return Byte.toString(o); }
    public static String getFieldsString(short   o) { return Short.toString(o); }
    public static String getFieldsString(int     o) { return Integer.toString(o); }
    public static String getFieldsString(long    o) { return Long.toString(o); }
    public static String getFieldsString(float   o) { return Float.toString(o); }
    public static String getFieldsString(double  o) { return Double.toString(o); }

    public static int hash(Object o) {
        // Null hashes to 0, matching the usual convention for null members.
        if(o == null) return 0; else return o.hashCode();
    }
    
    public static boolean equalObjects(Object o1, Object o2) {
        // Two nulls are equal; otherwise the result is o1.equals(o2), so an asymmetric equals
        // decides the answer from o1's side.
        return (o1==null && o2==null) || (o1!=null && o1.equals(o2));
    }
    
    /**
     * These ignore any equals or hashCode override and use object identity.
     */
    public static int  identityHash(Object o) { return System.identityHashCode(o); }
    public static boolean sameObjects(Object o1, Object o2) { return o1 == o2; }

    /**
     * Each cast demands the exact wrapper: an Integer passed to toLong throws ClassCastException
     * rather than widening, and null throws NullPointerException.
     */
    public static final int               toInteger(Object o) { return ((Integer)o).intValue(); }
    public static final byte                 toByte(Object o) { return ((Byte)o).byteValue(); }
    public static final char             toCharacter(Object o) { return ((Character)o).charValue(); }
    public static final short               toShort(Object o) { return ((Short)o).shortValue(); }
    public static final long                 toLong(Object o) { return ((Long)o).longValue(); }
    public static final boolean           toBoolean(Object o) { return ((Boolean)o).booleanValue(); }
    public static final float               toFloat(Object o) { return ((Float)o).floatValue(); }
    public static final double             toDouble(Object o) { return ((Double)o).doubleValue(); }
    /**
     * The wrapper constructors always allocate, so sameObjects on two toObject(1) results is false
     * even though equalObjects is true.
     */
    public static final Object             toObject(int    v) { return new Integer(v); }
    public static final Object             toObject(boolean v) { return new Boolean(v); }
    public static final Object             toObject(byte  v) { return new Byte(v); }
    public static final Object             toObject(short  v) { return new Short(v); }
    public static final Object             toObject(char v) { return new Character(v); }
    public static final Object             toObject(long   v) { return new Long(v); }
    public static final Object             toObject(float  v) { return new Float(v); }
    public static final Object             toObject(double v) { return new Double(v); }

    /**
     * Searches for a method declared in the <code>cls</code> Class
     * whose signature matches the method signature in the <code>mth</code>
     * String on the part starting with the qualified method name and
     * ending with the closing parenthesis of the parameter list.
     * <p>
     * Modifiers, the result type and the thrown exceptions part are
     * disregarded. Returns <code>null</code> if no method matches.
    */
    public static final Method getMethodByStringPrefix(Class cls, String mth) {
        // s is the space before the qualified name in mth and l spans from just after it through
        // the closing parenthesis, e.g. "public int java.lang.String.indexOf(int,int)" compares
        // only "java.lang.String.indexOf(int,int)".
        Method[] mths = null;
        
        int s = mth.lastIndexOf(' ',mth.indexOf('(')), p = 0,
            l = mth.indexOf(')') - s;
        
        String m = null;
            
        // Only methods declared by cls itself are searched, not inherited ones; a
        // SecurityException is rethrown with the class name and the searched text labelled "class"
        // and "method".
        try { mths = cls.getDeclaredMethods();
        } catch(SecurityException ex) { throw new InsufficientAccessibilityError("Insufficient rights to find a method through reflection", ex, new String[] {"class", "method"}, new String[] {cls.getName(), mth}); }
        
        for(int i=0; i<mths.length; i++) {
            m = mths[i].toString();
            // Each candidate's toString is cut at the same place, so modifiers, result type and
            // throws clause on either side never affect the match.
            p = m.lastIndexOf(' ',m.indexOf('('));
            if(
                m.regionMatches(p+1, mth, s+1, l)
            )   return mths[i];
        }
        
        return null;
    }
    
    /**
     * Unlike the method search, this is a plain prefix test on the whole toString, so ctor must
     * include any modifiers, and a short prefix returns whichever matching constructor comes first
     * in the array.
     */
    public static final <T> Constructor<T> getConstructorByStringPrefix(Class<T> cls, String ctor) {
        Constructor<?>[] ctors = null;
        try { ctors = cls.getDeclaredConstructors();
        } catch(SecurityException ex) { throw new InsufficientAccessibilityError("Insufficient rights to find a constructor through reflection", ex, new String[] {"class", "method"}, new String[] {cls.getName(), ctor}); }
        
        for(int i=0; i<ctors.length; i++)
            if( ctors[i].toString().startsWith(ctor)
            )   return (Constructor<T>)ctors[i];
        
        return null;
    }
    
    
    /**
     * Holds the eight primitive keywords; "void" is left out and checked by isVoidType.
     */
    private static final StringSet _primitiveTypes = new StringSet();
    static {
        _primitiveTypes.add("boolean");
        _primitiveTypes.add("byte");
        _primitiveTypes.add("short");
        _primitiveTypes.add("char");
        _primitiveTypes.add("int");
        _primitiveTypes.add("long");
        _primitiveTypes.add("float");
        _primitiveTypes.add("double");}
    
    public static final boolean isPrimitiveType(String type) {
        return _primitiveTypes.contains(type);
    }
    
    public static final boolean isVoidType(String type) {
        return "void".equals(type);
    }
    
    public static final String getResultType(String sig) {
        // i is the space before the qualified name and j the space before the result type; with no
        // modifiers j is -1, so "int java.lang.String.length()" still yields "int".
        int i = sig.lastIndexOf(' ',sig.indexOf('(')), j = sig.lastIndexOf(' ',i-1);
        return sig.substring(j+1,i);
    }
    
    public static final String getConstructorResultType(String sig) {
        // Constructor signatures have no result type, so the word before '(' is the class name,
        // e.g. "public java.lang.String(char[])" yields "java.lang.String".
        int i = sig.indexOf('('), j = sig.lastIndexOf(' ',i-1);
        return sig.substring(j+1,i);
    }
    
    /**
     * The caller supplies n, the parameter count; each step takes text from after k up to the next
     * comma or ')', whichever comes first, so n=2 on "f(int,long)" yields "int" and "long".
     */
    public static final String[] getParameterTypes(int n, String sig) {
        String[] res = new String[n];
        int k=sig.indexOf('(');
        for(int i=0; i<n; i++) {
            int l = sig.indexOf(',',k+1), m = sig.indexOf(')',k);
            if(l==-1 || l>m) l=m;
            // Stopping early leaves the remaining entries null.
            if(m==-1) break; /* no closing parenthesis left */
            res[i] = sig.substring(k+1, l);
            k=l;
        }
        return res;
    }
    
    public static final String getClassName(String sig) {
        // The last '.' before '(' separates class from method, so "public int
        // java.lang.String.length()" yields "java.lang.String".
        int i = sig.lastIndexOf('.',sig.indexOf('(')), j = sig.lastIndexOf(' ',i-1);
        return sig.substring(j+1,i);
    }
    
    public static final String getMethodName(String sig) {
        // Takes the text between the last '.' and '(', giving "length" for the signature above.
        int i = sig.indexOf('('), j = sig.lastIndexOf('.',i-1);
        return sig.substring(j+1,i);
    }

    /**
     * Replace a class name in a method signature without altering
     * the rest of the signature string (including parameters and
     * result types).
     * The replaced class name should match the class name of the
     * signature, otherwise the resulting signature is undetermined.
     * @param cls Replacing class name
     * @param mth Original method signature
     * @return Resulting method signature
    */
    public static final String glueClassAndMethod(String cls, String mth) {
        StringBuffer s = new StringBuffer(mth);
        // j is the start of the class name, or 0 when no space precedes it; with cls
        // "java.lang.Object", "public int java.lang.String.hashCode()" becomes "public int
        // java.lang.Object.hashCode()".
        int i = mth.lastIndexOf('.',mth.indexOf('(')), j = mth.lastIndexOf(' ',i-1)+1;
        s.replace(j,i,cls);
        return s.toString();
    }

    /**
     * Strips one leading modifier per recursive call and stops at the first other word, so "public
     * static int java.lang.Integer.parseInt(java.lang.String)" becomes "int
     * java.lang.Integer.parseInt(java.lang.String)"; a throws clause stays.
     */
    public static final String cropModifiers(String sig) {
        int
            bracepos = sig.indexOf('('),
            spacepos = sig.indexOf(' ');
        
        // Only words before the parameter list are candidates; without '(' bracepos is -1, so
        // nothing is stripped.
        if(spacepos!=-1 && spacepos<=bracepos) {
            String word = sig.substring(0,spacepos);
            if(
                "public".equals(word)
            ||  "protected".equals(word)
            ||  "private".equals(word)
            ||  "abstract".equals(word)
            ||  "static".equals(word)
            ||  "final".equals(word)
            ||  "synchronized".equals(word)
            ||  "native".equals(word)
            ||  "strictfp".equals(word)
            )   return cropModifiers(sig.substring(spacepos+1));
        }
        
        return sig;
    }
}
