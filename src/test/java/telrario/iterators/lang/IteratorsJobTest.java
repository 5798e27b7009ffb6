/*
 * Drains iterators into lists to check whole sequences end to end. It covers the default values of
 * the int, short and char iterators, a segment chained with added points, arrays and segments, a
 * neighbourhood on its own, and a boxed iterator that reads an array and then a primitive
 * iterator. drain is shared with the other iterator tests.
 */
package telrario.iterators.lang;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** The job: int test values from defaults, a segment, a neighbourhood and a chain, and boxed. */
public class IteratorsJobTest {

    /**
     * Collects every remaining value through hasNext and next, so the iterator is exhausted
     * afterwards.
     */
    static List<Object> drain(java.util.Iterator it) {
        List<Object> l = new ArrayList<>();
        while (it.hasNext()) l.add(it.next());
        return l;
    }

    @Test
    public void intTestValuesEndToEnd() {
        List<Object> d = drain(new IntegerIterator());
        // The default int list has 15 values, and the first seven are the int limits and the
        // values around zero.
        assertEquals(15, d.size());
        assertEquals(Arrays.<Object>asList(Integer.MIN_VALUE, Integer.MAX_VALUE, -Integer.MAX_VALUE,
                Integer.MAX_VALUE - 1, 0, 1, -1), d.subList(0, 7));
        assertEquals(Arrays.<Object>asList(Short.MIN_VALUE, Short.MAX_VALUE), drain(new ShortIterator()).subList(0, 2));
        assertEquals(Arrays.<Object>asList(Character.MIN_VALUE, Character.MAX_VALUE), drain(new CharacterIterator()).subList(0, 2));

        IntegerIterator it = new IntegerIterator(0, 100, 1, 4);
        it.addPoint(10, 1);
        it.addArray(new int[]{7, 8});
        it.addSegment(0, 3);
        // Item 1 is the point 10 added above, so its values 10, 9 and 11 are missing from the
        // expected list, while the segment, the array and the second segment remain in order.
        it.removeItem(1);
        assertEquals(Arrays.<Object>asList(0, 1, 25, 24, 26, 50, 49, 51, 75, 74, 76, 100, 99, 7, 8, 0, 3),
                drain(it));
        // A neighbourhood of 10 with offset 2 yields the centre, then for each step the value
        // below before the one above: 9, 11, 8, 12.
        assertEquals(Arrays.<Object>asList(10, 9, 11, 8, 12), drain(new IntegerIterator(10, 2)));

        IntegerObjectIterator o = new IntegerObjectIterator(new Integer[]{5, null}, new IntegerIterator(new int[]{1, 2}));
        assertEquals(Arrays.<Object>asList(5, null, 1, 2), drain(o));
        assertFalse(o.hasNext());
        assertEquals("<exhausted>", o.toString());
    }
}
