/*
 * Exercises the chain iterators of the primitive and String types, which read their items (arrays
 * or nested iterators) one after another. The tests check that null and empty items are passed
 * over and that removeItem treats items before and after the current one differently. They also
 * check that addIterator leaves the added iterator where it was, that null arguments raise
 * IllegalArgumentException, and that clones equal their originals in value and hash while each
 * advances on its own. checkClone is shared with the boxed-iterator tests.
 */
package telrario.iterators.lang;

import static org.junit.Assert.*;
import static telrario.iterators.lang.IteratorsJobTest.drain;

import java.util.Arrays;
import org.junit.Test;
import telrario.iterators.Iterator;

/** The chain iterators: skipping, removeItem, addIterator, null items, clones, equals/hashCode. */
public class ChainIteratorTest {

    @Test
    public void chainSkipsNullAndSpentItemsAndReadsPastEndThrow() {
        // The items are null, a one-element array, null, an empty array and another one-element
        // array, yet only the values 1 and 2 come out.
        IntegerIterator it = new IntegerIterator(new IIntegerIterator[]{null, new ArrayIntegerIterator(new int[]{1}),
            null, new ArrayIntegerIterator(new int[0]), new ArrayIntegerIterator(new int[]{2})});
        assertEquals(Arrays.<Object>asList(1, 2), drain(it));
        // Once drained, stop() is true, and value() reads past the end, which surfaces as
        // ArrayIndexOutOfBoundsException.
        assertTrue(it.stop());
        try {
            it.value();
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void removeItemOnlyAtOrAfterCurrent() {
        // The constructor array [1, 2] is item 0, and the added arrays [3] and [4] are items 1 and
        // 2.
        LongIterator it = new LongIterator(new long[]{1, 2});
        it.addArray(new long[]{3});
        it.addArray(new long[]{4});
        it.next();
        it.next();
        // After two next() calls the current item is 1 ([3]). Removing item 0, already passed, and
        // item 3, which does not exist, leaves the sequence unchanged, as the next assertion
        // shows.
        it.removeItem(0);
        it.removeItem(3);
        assertEquals(3L, it.value());
        // Removing the current item drops its unread value 3, so the drain goes on with item 2 and
        // gives only 4.
        it.removeItem(1);
        assertEquals(Arrays.<Object>asList(4L), drain(it));
    }

    @Test
    public void addIteratorClonesAndNullArgumentsAreRefused() {
        ArrayShortIterator a = new ArrayShortIterator(new short[]{7, 8});
        ShortIterator it = new ShortIterator(new short[0]);
        it.addIterator(a);
        assertEquals(Arrays.<Object>asList((short) 7, (short) 8), drain(it));
        // The chain yielded a's values, yet a still reads 7, so draining the chain did not advance
        // a itself.
        assertEquals(7, a.value());
        // Each call passes a null array or null iterator, to a constructor or to an add method,
        // and must raise IllegalArgumentException.
        for (Runnable r : new Runnable[]{() -> new IntegerIterator((int[]) null),
                () -> new CharacterIterator().addIterator(null), () -> new ByteIterator().addArray(null),
                () -> new DoubleIterator((IDoubleIterator[]) null), () -> new FloatIterator().addIterator(null)}) {
            try {
                r.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void hashCodeSkipsNullItems() {
        // Every chain below starts with a null item, so clone, equals and hashCode must all cope
        // with it for each element type.
        Iterator[] its = {
            new IntegerIterator(new IIntegerIterator[]{null, new ArrayIntegerIterator(new int[]{1})}),
            new LongIterator(new ILongIterator[]{null, new ArrayLongIterator(new long[]{1})}),
            new ShortIterator(new IShortIterator[]{null, new ArrayShortIterator(new short[]{1})}),
            new CharacterIterator(new ICharacterIterator[]{null, new ArrayCharacterIterator(new char[]{'a'})}),
            new DoubleIterator(new IDoubleIterator[]{null, new ArrayDoubleIterator(new double[]{1})}),
            new FloatIterator(new IFloatIterator[]{null, new ArrayFloatIterator(new float[]{1})}),
            new StringIterator(new IStringIterator[]{null, new ArrayStringIterator(new String[]{"a"})}),
        };
        for (Iterator it : its) {
            Object c = it.clone();
            assertEquals(it.getClass().getName(), it, c);
            assertEquals(it.getClass().getName(), it.hashCode(), c.hashCode());
        }
    }

    /** A clone equals its original, advances on its own, and equal iterators hash alike. */
    static void checkClone(Iterator it) {
        String name = it.getClass().getName();
        Iterator c = (Iterator) it.clone();
        assertEquals(name, it, c);
        assertEquals(name, it.hashCode(), c.hashCode());
        // Advancing only the clone must make the two unequal, and advancing the original once then
        // brings them back into step with the same first value.
        Object first = c.next();
        assertNotEquals(name, it, c);
        assertEquals(name, first, it.next());
        assertEquals(name, it, c);
        assertEquals(name, it.hashCode(), c.hashCode());
        // The remaining values of both must also match one for one.
        assertEquals(name, drain(c), drain(it));
    }

    @Test
    public void clonesAdvanceIndependentlyAndAgreeOnEqualsAndHash() {
        // The arguments mix arrays, segments (start, end, offset, divisor), neighbourhood points
        // (value, offset) and edge values such as NaN, -0.0, the infinities and extreme longs, so
        // equals and hashCode are checked on each kind of item.
        IntegerIterator i = new IntegerIterator(new int[]{1, 2});
        i.addSegment(0, 10, 1, 2);
        i.addPoint(3, 1);
        LongIterator l = new LongIterator(-6000000000000000000L, 6000000000000000000L, 1, 4);
        l.addPoint(Long.MIN_VALUE, 1);
        ShortIterator s = new ShortIterator((short) 1, 2);
        s.addSegment((short) 0, (short) 9, 1, 3);
        CharacterIterator c = new CharacterIterator('a', 'z', 1, 2);
        c.addPoint('q', 1);
        ByteIterator b = new ByteIterator();
        b.addSegment((byte) -5, (byte) 5, 1, 2);
        FloatIterator f = new FloatIterator(new float[]{Float.NaN, 1f});
        f.addSegment(0f, 1f, 1, 2);
        f.addPoint(Float.NaN, 1);
        DoubleIterator d = new DoubleIterator(new double[]{Double.NaN, -0.0});
        d.addSegment(Double.NEGATIVE_INFINITY, 0.0, 1, 2);
        d.addPoint(2.0, 1);
        // The default-constructed iterators at the end cover the default value lists.
        for (Iterator it : new Iterator[]{i, l, s, c, b, f, d, new IntegerIterator(), new FloatIterator(),
                new DoubleIterator(), new LongIterator()}) {
            checkClone(it);
        }
    }
}
