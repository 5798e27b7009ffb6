/*
 * Fixes the exact values produced by the segment and neighbourhood iterators of each numeric type.
 * A segment from start to end visits its evenly spaced points, each with the neighbours within
 * offset that stay inside the segment. A neighbourhood yields its centre and then the steps below
 * and above. Many cases sit at the type limits, to show that spacing, stepping and spans wider
 * than the type neither overflow nor repeat values.
 */
package telrario.iterators.lang;

import static org.junit.Assert.*;
import static telrario.iterators.lang.IteratorsJobTest.drain;

import java.util.Arrays;
import org.junit.Test;

/** Segment spacing (divisor+1 points with one-sided ends) and neighbourhood order and edges. */
public class SegmentNeighbourhoodTest {

    @Test
    public void intSegmentDirectionCollapseAndSinglePoint() {
        // A segment from 100 down to 0 keeps that direction: the start is followed only by its
        // inward neighbour 99, inner points by one below and one above, and the end 0 only by 1.
        assertEquals(Arrays.<Object>asList(100, 99, 75, 74, 76, 50, 49, 51, 25, 24, 26, 0, 1),
                drain(new SegmentIntegerIterator(100, 0, 1, 4)));
        // neighbourhoods covering the span: every value once
        assertEquals(Arrays.<Object>asList(0, 1, 2, 3, 4, 5, 6), drain(new SegmentIntegerIterator(0, 6, 1, 2)));
        // When start equals end, the single point comes once with no neighbours, whatever the
        // offset and divisor.
        assertEquals(Arrays.<Object>asList(5), drain(new SegmentIntegerIterator(5, 5, 3, 7)));
        // With offset 0 and divisor 2 over the whole int range, the midpoint is -1: the span
        // 2^32-1 is odd, and MIN_VALUE plus half of it, rounded down, is -1.
        assertEquals(Arrays.<Object>asList(Integer.MIN_VALUE, -1, Integer.MAX_VALUE),
                drain(new SegmentIntegerIterator(Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 2)));
    }

    @Test
    public void shortAndCharSegmentPointsDoNotOverflow() {
        // With divisor 65000 over the whole short and char ranges, point i must equal start +
        // 65535*i/65000 computed in long, so each loop step checks one point, and i = 65000 gives
        // the end itself.
        SegmentShortIterator s = new SegmentShortIterator(Short.MIN_VALUE, Short.MAX_VALUE, 0, 65000);
        SegmentCharacterIterator c = new SegmentCharacterIterator((char) 0, (char) 65535, 0, 65000);
        for (int i = 0; i <= 65000; i++) {
            assertEquals("short point " + i, (short) (Short.MIN_VALUE + 65535L * i / 65000), s.value());
            assertEquals("char point " + i, (char) (65535L * i / 65000), c.value());
            s.shift();
            c.shift();
        }
        assertTrue(s.stop() && c.stop());
        // neighbourhoods covering the span, though (2 * offset + 1) * divisor passes the int range
        s = new SegmentShortIterator((short) 0, (short) 2, 32767, 40000);
        c = new SegmentCharacterIterator('a', 'c', 32767, 40000);
        // With offset 32767 on a span of 2, the neighbourhoods cover every value, so 0, 1, 2 and
        // a, b, c each come once before both iterators stop.
        assertEquals("0 1 2 a b c", s.next() + " " + s.next() + " " + s.next() + " " + c.next() + " " + c.next() + " " + c.next());
        assertTrue(s.stop() && c.stop());
    }

    @Test
    public void longSegmentBranches() {
        // start-end wraps: halves are used
        assertEquals(Arrays.<Object>asList(-6000000000000000000L, -3000000000000000000L, 0L,
                3000000000000000000L, 6000000000000000000L),
                drain(new SegmentLongIterator(-6000000000000000000L, 6000000000000000000L, 0, 4)));
        // span beyond int: divide before multiplying
        assertEquals(Arrays.<Object>asList(0L, 333333333333333333L, 666666666666666666L, 1000000000000000000L),
                drain(new SegmentLongIterator(0, 1000000000000000000L, 0, 3)));
        // With offset 1 and divisor 2 on -3..17, the points are -3, 7 and 17. The start gets only
        // its upward neighbour -2, the middle gets 6 and 8, and the end gets only its downward
        // neighbour 16.
        assertEquals(Arrays.<Object>asList(-3L, -2L, 7L, 6L, 8L, 17L, 16L),
                drain(new SegmentLongIterator(-3, 17, 1, 2)));
    }

    @Test
    public void floatingSegmentsStepByRepresentableValues() {
        // Floating segments take neighbours as adjacent representable values and not by adding the
        // offset. The neighbours of 25.0 are nextDown and nextUp, the start 0.0 gets MIN_VALUE,
        // and the end 100.0 comes after its lower neighbour.
        assertEquals(Arrays.<Object>asList(0.0, Double.MIN_VALUE, 25.0, Math.nextDown(25.0), Math.nextUp(25.0),
                50.0, Math.nextDown(50.0), Math.nextUp(50.0), 75.0, Math.nextDown(75.0), Math.nextUp(75.0),
                Math.nextDown(100.0), 100.0), drain(new SegmentDoubleIterator(0.0, 100.0, 1, 4)));
        // The span from -MAX_VALUE to MAX_VALUE is wider than any finite double, yet the midpoint
        // comes out as exactly 0.0 with both ends unchanged.
        assertEquals(Arrays.<Object>asList(-Double.MAX_VALUE, 0.0, Double.MAX_VALUE),
                drain(new SegmentDoubleIterator(-Double.MAX_VALUE, Double.MAX_VALUE, 0, 2)));
        // An infinite end is yielded as it is, and divisor 1 gives just the two ends.
        assertEquals(Arrays.<Object>asList(Double.MAX_VALUE, Double.POSITIVE_INFINITY),
                drain(new SegmentDoubleIterator(Double.MAX_VALUE, Double.POSITIVE_INFINITY, 0, 1)));
        assertEquals(Arrays.<Object>asList(0f, Float.MIN_VALUE, 50f, Math.nextDown(50f), Math.nextUp(50f),
                Math.nextDown(100f), 100f), drain(new SegmentFloatIterator(0f, 100f, 1, 2)));
        // the last points round to end, which still comes once
        assertEquals(Arrays.<Object>asList(0.9999997f, 0.99999976f, 0.9999999f, 1f, 1.0000001f, 1.0000002f),
                drain(new SegmentFloatIterator(0.9999997f, 1.0000002f, 0, 6)));
        // The same holds for doubles just around 1.0.
        assertEquals(Arrays.<Object>asList(0.9999999999999994, 0.9999999999999996, 0.9999999999999998, 1.0,
                1.0000000000000002, 1.0000000000000004), drain(new SegmentDoubleIterator(0.9999999999999994, 1.0000000000000004, 0, 6)));
    }

    @Test
    public void neighbourhoodsSkipStepsPastTheRange() {
        // Steps that would leave the type's range are skipped, so at MAX_VALUE only the downward
        // steps remain, and at MIN_VALUE only the upward ones.
        assertEquals(Arrays.<Object>asList(Integer.MAX_VALUE, Integer.MAX_VALUE - 1, Integer.MAX_VALUE - 2),
                drain(new NeighbourhoodIntegerIterator(Integer.MAX_VALUE, 2)));
        assertEquals(Arrays.<Object>asList(Integer.MIN_VALUE, Integer.MIN_VALUE + 1, Integer.MIN_VALUE + 2),
                drain(new NeighbourhoodIntegerIterator(Integer.MIN_VALUE, 2)));
        assertEquals(Arrays.<Object>asList(Long.MAX_VALUE, Long.MAX_VALUE - 1),
                drain(new NeighbourhoodLongIterator(Long.MAX_VALUE, 1)));
        assertEquals(Arrays.<Object>asList((byte) 127, (byte) 126, (byte) 125),
                drain(new NeighbourhoodByteIterator((byte) 127, 2)));
        // For char, 0 is the lower limit, so only the upward steps 1 and 2 follow it.
        assertEquals(Arrays.<Object>asList('\0', '\1', '\2'), drain(new NeighbourhoodCharacterIterator('\0', 2)));
        // offset capped at the distance to the farther limit: the whole short range, once each
        assertEquals(65536, new java.util.HashSet<>(drain(new NeighbourhoodShortIterator((short) 0, 40000))).size());
    }

    @Test
    public void floatingNeighbourhoodsAndNaNPoint() {
        // The two-argument DoubleIterator and FloatIterator constructors yield the neighbourhood
        // alone: the value, then nextDown, then nextUp.
        assertEquals(Arrays.<Object>asList(1.0, Math.nextDown(1.0), Math.nextUp(1.0)), drain(new DoubleIterator(1.0, 1)));
        assertEquals(Arrays.<Object>asList(1f, Math.nextDown(1f), Math.nextUp(1f)), drain(new FloatIterator(1f, 1)));
        // Around a NaN centre, step 1 gives the two infinities and step 2 the largest finite
        // values, positive before negative.
        assertEquals(Arrays.<Object>asList(Double.NaN, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY,
                Double.MAX_VALUE, -Double.MAX_VALUE), drain(new NeighbourhoodDoubleIterator(Double.NaN, 2)));
        assertEquals(Arrays.<Object>asList(Float.NaN, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY,
                Float.MAX_VALUE, -Float.MAX_VALUE), drain(new NeighbourhoodFloatIterator(Float.NaN, 2)));
    }
}
