/*
 * Checks the iterators that yield objects. These are the boxed forms of the primitive iterators,
 * which read an array of boxed values and then a primitive iterator, and the Boolean, Number,
 * Object, Class, String and StringBuffer iterators. The tests cover default and explicit sources,
 * null sources and null elements, and whether stored values are copied or shared with the caller.
 * They also cover clones through checkClone and the place where addString inserts its value.
 */
package telrario.iterators.lang;

import static org.junit.Assert.*;
import static telrario.iterators.lang.ChainIteratorTest.checkClone;
import static telrario.iterators.lang.IteratorsJobTest.drain;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import telrario.iterators.Iterator;

/** The boxed *ObjectIterator forms and the Boolean, Number, Object, Class, String and StringBuffer iterators. */
public class ObjectIteratorsTest {

    @Test
    public void boxedFormsReadArrayThenIterator() {
        List<Object> f = drain(new FloatObjectIterator());
        // The default boxed float sequence begins with four boxed values (null, 1, 0, 1), after
        // which the whole default float list follows, starting with 0 and MIN_VALUE.
        assertEquals(Arrays.<Object>asList(null, 1f, 0f, 1f, 0f, Float.MIN_VALUE), f.subList(0, 6));
        assertEquals(4 + FloatIterator.defaultValues.length, f.size());
        // one source given as null: only the other one is read
        assertEquals(Arrays.<Object>asList(5L), drain(new LongObjectIterator(new Long[]{5L}, null)));
        assertEquals(Arrays.<Object>asList('a'), drain(new CharacterObjectIterator(new Character[]{'a'}, null)));
        assertEquals(Arrays.<Object>asList('b'), drain(new CharacterObjectIterator(null, new CharacterIterator(new char[]{'b'}))));
        assertEquals(Arrays.<Object>asList(2.0), drain(new DoubleObjectIterator(null, new DoubleIterator(new double[]{2}))));
        assertEquals(Arrays.<Object>asList(2f), drain(new FloatObjectIterator(null, new FloatIterator(new float[]{2}))));
        assertEquals(Arrays.<Object>asList((short) 2), drain(new ShortObjectIterator(null, new ShortIterator(new short[]{2}))));
        assertEquals("[b]", drain(new StringBufferIterator(null, new StringIterator(new String[]{"b"}))).toString());
        // With only an array given, just the array is read, and its null element comes out as
        // null.
        assertEquals(Arrays.<Object>asList((short) 1, null), drain(new ShortObjectIterator(new Short[]{1, null})));
        // Built on a neighbourhood of 'a' with offset 1, the boxed form yields the centre, then
        // the char below, then the char above.
        assertEquals(Arrays.<Object>asList('a', '`', 'b'), drain(new CharacterObjectIterator(new CharacterIterator('a', 1))));
        // The array is changed after construction, yet the drain still gives 1.0, so the
        // constructor keeps its own copy of the values.
        Double[] arr = {1.0};
        DoubleObjectIterator d = new DoubleObjectIterator(arr);
        arr[0] = 2.0;
        assertEquals(Arrays.<Object>asList(1.0), drain(d));
        // Both sources null, or a null iterator given alone, are refused with
        // IllegalArgumentException.
        for (Runnable r : new Runnable[]{() -> new IntegerObjectIterator(null, null),
                () -> new ByteObjectIterator(null, null), () -> new DoubleObjectIterator((IDoubleIterator) null)}) {
            try {
                r.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void clonesOfObjectIterators() {
        for (Iterator it : new Iterator[]{
                new IntegerObjectIterator(new Integer[]{3, null}, new IntegerIterator(0, 9, 1, 2)),
                new FloatObjectIterator(new Float[]{Float.NaN}, new FloatIterator(new float[]{Float.NaN, 2f})),
                new DoubleObjectIterator(), new ByteObjectIterator(), new ShortObjectIterator(new Short[]{1, 2}),
                new CharacterObjectIterator(), new LongObjectIterator(), new BooleanIterator(),
                new BooleanObjectIterator(), new NumberIterator(), new ObjectIterator(), new ClassIterator(),
                new StringIterator()}) {
            checkClone(it);
        }
    }

    @Test
    public void booleanAndClassSequences() {
        BooleanIterator b = new BooleanIterator();
        // The default Boolean sequence is just true and then false, and an exhausted iterator
        // prints as <exhausted>.
        assertEquals(Arrays.<Object>asList(true, false), drain(b));
        assertEquals("<exhausted>", b.toString());
        assertEquals(Arrays.<Object>asList(null, true, false, true, true), drain(new BooleanObjectIterator()));
        ClassIterator c = new ClassIterator();
        // addClass appends after the default class list, which itself holds nulls and repeated
        // classes.
        c.addClass(Integer.class);
        assertEquals(Arrays.<Object>asList(null, Object.class, String.class, Object.class, Vector.class,
                String.class, Class.class, null, Integer.class), drain(c));
    }

    @Test
    public void numbersAreCopiedObjectsAreShared() {
        // new Integer gives an object distinct from any other 1000, so assertNotSame can show that
        // the iterator yields a copy and not big itself.
        Integer big = new Integer(1000);
        NumberIterator n = new NumberIterator(new Number[]{big, new BigDecimal("1.50"), new AtomicInteger(1), null});
        NumberIterator copy = (NumberIterator) n.clone();
        copy.addNumber(7);
        List<Object> v = drain(n);
        // The Integer and BigDecimal come back equal to their inputs, while the AtomicInteger and
        // the null element both come back as null.
        assertEquals(Arrays.<Object>asList(1000, new BigDecimal("1.50"), null, null), v);
        assertNotSame(big, v.get(0));
        // addNumber on the clone grows only the clone, which yields the four numbers plus 7.
        assertEquals(5, drain(copy).size());

        Object[] arr = {"a", "b"};
        ObjectIterator o = new ObjectIterator(arr);
        ObjectIterator oc = (ObjectIterator) o.clone();
        // The clone gets c while the original does not.
        oc.addObject("c");
        // The original sees this change made after construction, so it reads the caller's array,
        // while the clone made earlier still yields b.
        arr[1] = "x";
        assertEquals(Arrays.<Object>asList("a", "x"), drain(o));
        assertEquals(Arrays.<Object>asList("a", "b", "c"), drain(oc));
    }

    @Test
    public void addStringGoesToTheFirstArrayItemNotPassed() {
        StringIterator s = new StringIterator(new String[]{"a"});
        s.addArray(new String[]{"c"});
        s.addString("b");
        // addString puts its value at the end of the first array item not yet passed, here [a], so
        // b comes before the later array [c].
        assertEquals(Arrays.<Object>asList("a", "b", "c"), drain(s));
        // an array item already passed gets nothing
        s = new StringIterator(new String[]{"a"});
        s.addArray(new String[]{"c"});
        s.next();
        // [a] was spent by next(), so b goes to the end of [c] instead.
        s.addString("b");
        assertEquals(Arrays.<Object>asList("c", "b"), drain(s));
        s = new StringIterator(new IStringIterator[]{new StringIterator(new String[]{"a"})});
        // When the only item is an iterator, the added string still comes after that iterator's
        // values.
        s.addString("b");
        assertEquals(Arrays.<Object>asList("a", "b"), drain(s));
        s = new StringIterator(new IStringIterator[0]);
        // With no items at all, addString(null) yields a single null, after which the iterator is
        // exhausted.
        s.addString(null);
        assertEquals(Arrays.<Object>asList((Object) null), drain(s));
        assertEquals("<exhausted>", s.toString());
        // A null String array gives an iterator that is stopped from the start.
        assertTrue(new StringIterator((String[]) null).stop());
    }

    @Test
    public void stringBuffersAreCopiedAndNullStringsGiveNull() {
        StringBuffer sb = new StringBuffer("a");
        StringBufferIterator it = new StringBufferIterator(new StringBuffer[]{sb, null},
                new StringIterator(new String[]{"x", null, "y"}));
        // The buffers are copied when the iterator is built, so this append is not seen, and a
        // null String from the iterator becomes a null buffer.
        sb.append("z");
        assertEquals("[a, null, x, null, y]", drain(it).toString());
        List<Object> d = drain(new StringBufferIterator());
        // The default sequence has four buffers and then one value per String default, and index
        // 4, the first String-derived value, is null.
        assertEquals(4 + StringIterator.defaultValues.length, d.size());
        assertNull(d.get(4));
        // buffers compare by their contents, so a clone equals its original
        it = new StringBufferIterator(new StringBuffer[]{new StringBuffer("a")}, new StringIterator(new String[]{"b"}));
        StringBufferIterator c = (StringBufferIterator) it.clone();
        assertEquals(it, c);
        assertEquals(it.hashCode(), c.hashCode());
        // Advancing only the clone makes them unequal, while the original still reads a.
        c.next();
        assertNotEquals(it, c);
        assertEquals("a", it.value().toString());
    }
}
