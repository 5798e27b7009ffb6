/*
 * Enumerates floats between two ends, which may be infinite or NaN, by walking raw int bit
 * patterns in float order. It visits only neighbourhoods of offset steps around divisor+1 evenly
 * spaced anchors, unless those neighbourhoods cover the whole range. The constructor folds
 * non-finite ends into ±MAX_VALUE, records them as flags in exAttribute and sets subindex to the
 * first pattern. shift() either steps subindex one pattern at a time, using the three check
 * methods to end, merge or leave a neighbourhood, or, with JUMPING set, counts subindex as a
 * zigzag around the anchor; value() decodes whichever form is current.
 */
package telrario.iterators.lang;

/**
 * iterator over a float segment; NaN and infinities are accepted as its ends
 */
public class SegmentFloatIterator
    extends AbstractFloatIterator
    implements IFloatIterator
{
    /** left-hand side (fill from, unfilled by default) */
    protected float start = 0f;
    /** right-hand side (fill before, unfilled by default) */
    protected float  end  = 0f;
    /** width */
    protected int offset = 0;
    /** (2*offset+1)*divisor is interval length */
    protected int divisor = 1;
    /** iterator index */
    protected int index = 0;
    /** shift from last index */
    protected int subindex = 0;
    /** extra attributes */
    protected int exAttribute = 0;

    /** extra attributes */
    protected static final int NORMAL = 0x00;
    /**
     * Flag bits OR-ed into exAttribute by the constructor to remember which end was infinite or
     * NaN before it was replaced by ±MAX_VALUE; the combined constants below let switch statements
     * match exact flag sets.
     */
    protected static final int FROM_POSITIVE_INFINITY = 0x01;
    protected static final int FROM_NEGATIVE_INFINITY = 0x02;
    protected static final int FROM_NAN               = 0x04;
    protected static final int TO_POSITIVE_INFINITY   = 0x08;
    protected static final int TO_NEGATIVE_INFINITY   = 0x10;
    protected static final int TO_NAN                 = 0x20;
    protected static final int POSITIVE_INFINITY
        = TO_POSITIVE_INFINITY | FROM_POSITIVE_INFINITY;
    protected static final int FROM_NEGATIVE_TO_POSITIVE_INFINITY
        = FROM_NEGATIVE_INFINITY | TO_POSITIVE_INFINITY;
    protected static final int FROM_NAN_TO_POSITIVE_INFINITY
        = FROM_NAN | TO_POSITIVE_INFINITY;
    protected static final int FROM_POSITIVE_TO_NEGATIVE_INFINITY
        = FROM_POSITIVE_INFINITY | TO_NEGATIVE_INFINITY;
    protected static final int NEGATIVE_INFINITY
        = TO_NEGATIVE_INFINITY | FROM_NEGATIVE_INFINITY;
    protected static final int FROM_NAN_TO_NEGATIVE_INFINITY
        = FROM_NAN | TO_NEGATIVE_INFINITY;
    protected static final int FROM_POSITIVE_INFINITY_TO_NAN
        = FROM_POSITIVE_INFINITY | TO_NAN;
    protected static final int FROM_NEGATIVE_INFINITY_TO_NAN
        = FROM_NEGATIVE_INFINITY | TO_NAN;
    protected static final int NAN = FROM_NAN | TO_NAN;
    /**
     * Mask of every end flag; when none is set, the walk finishes on the bit pattern of end
     * itself.
     */
    protected static final int TO_EXTENSION = TO_POSITIVE_INFINITY | TO_NEGATIVE_INFINITY | TO_NAN;
    /**
     * Set while a neighbourhood is visited by counting instead of by bit walking; it shares
     * exAttribute with the end flags, and shift() reaches the exact-value switches only while it
     * is clear.
     */
    protected static final int JUMPING = 0x40;



    /** segment iterator */
    public SegmentFloatIterator(float start, float end, int offset, int divisor) {
        // A non-finite end cannot be used in the anchor arithmetic, so it is stored as ±MAX_VALUE
        // and its flag keeps the real starting pattern and end test.
        if (Float.isNaN(start)) {
            start = -Float.MAX_VALUE;
            exAttribute |= FROM_NAN;
        } else if (start == Float.NEGATIVE_INFINITY) {
            start = -Float.MAX_VALUE;
            exAttribute |= FROM_NEGATIVE_INFINITY;
        } else if (start == Float.POSITIVE_INFINITY) {
            start = Float.MAX_VALUE;
            exAttribute |= FROM_POSITIVE_INFINITY;
        }
        if (Float.isNaN(end)) {
            end = Float.MAX_VALUE;
            exAttribute |= TO_NAN;
        } else if (end == Float.NEGATIVE_INFINITY) {
            end = -Float.MAX_VALUE;
            exAttribute |= TO_NEGATIVE_INFINITY;
        } else if (end == Float.POSITIVE_INFINITY) {
            end = Float.MAX_VALUE;
            exAttribute |= TO_POSITIVE_INFINITY;
        }
        // Clamps divisor to at least 1 and offset to 0..1073741823, so 2*offset+1 still fits in an
        // int (2147483647 at most).
        if (divisor <= 0) {
            divisor = 1;
        }
        if (offset < 0) {
            offset = 0;
        }
        if (offset > 1073741823) {
            offset = 1073741823;
        }
        // Keeps the total width (2*offset+1)*divisor within Integer.MAX_VALUE by shrinking offset,
        // divisor or both by the overflow factor; example: offset 1073741823 and divisor 2 give
        // 4294967294, a factor of 2, so offset becomes 536870911 and the width 2147483646.
        if ((2L*offset+1L)*divisor > Integer.MAX_VALUE) {
            if (divisor < 16383) {
                offset = (int)(offset/((2.0*offset+1.)*
                                       divisor/Integer.MAX_VALUE));
            } else if (offset < 16383) {
                divisor= (int)(divisor/((2.0*offset+1.)*
                                        divisor/Integer.MAX_VALUE));
            } else {
                // Divides both by the same x, the positive root of MAX*x*x - divisor*x -
                // 2*offset*divisor = 0, which makes (2*offset/x+1)*(divisor/x) equal
                // Integer.MAX_VALUE.
                double x = (divisor +
                            Math.sqrt((double)divisor*divisor
                                      +(double)Integer.MAX_VALUE*8*offset*divisor))
                    /2./Integer.MAX_VALUE;
                offset = (int)(offset/x);
                divisor= (int)(divisor/x);
            }
        }


        // When the neighbourhoods are at least as wide as the range, divisor 0 and offset 0 make
        // shift() step through every pattern until the end test; the count from numberOfFloats is
        // raised by 1 for a single infinite end and by 2 for a NaN end or two opposite infinities.
        if (end != start
            && (exAttribute == FROM_POSITIVE_INFINITY
                || exAttribute == TO_POSITIVE_INFINITY
                || exAttribute == FROM_NEGATIVE_INFINITY
                || exAttribute == TO_NEGATIVE_INFINITY)
            && (2L*offset+1L)*divisor >= FloatIterator.numberOfFloats(end,start)+1L) {
            // full set in one interval
            divisor = 0;
            offset = 0;
        } else if (end != start
                   && (exAttribute == FROM_NAN
                       || exAttribute == TO_NAN
                       || exAttribute == FROM_NEGATIVE_TO_POSITIVE_INFINITY
                       || exAttribute == FROM_POSITIVE_TO_NEGATIVE_INFINITY)
                   && (2L*offset+1L)*divisor >= FloatIterator.numberOfFloats(end,start)+2L) {
            // full set in one interval
            divisor = 0;
            offset = 0;
        } else if (exAttribute == NORMAL
                   && ((end != start
                        && (2L*offset+1L)*divisor >= FloatIterator.numberOfFloats(end,start))
                       || end == start)) {
            // full set in one interval
            divisor = 0;
            offset= 0;
        } else if (end == start
                   || exAttribute == NAN) {
            // Leftover cases with equal stored ends or NaN at both ends: two ends on the same
            // infinity always get the full walk, while a one-sided NaN needs a total width of at
            // least 2.
            switch (exAttribute) {
            case FROM_NAN:
            case TO_NAN:
                if ((2*offset+1)*divisor>=2) {
                    // full set
                    divisor = 0;
                    offset = 0;
                }
                break;
            case POSITIVE_INFINITY:
            case NEGATIVE_INFINITY:
                // full set
                divisor = 0;
                offset = 0;
                break;
            case NAN:
                // empty set
                start = end;
                divisor = 0;
                offset = 0;
                break;
            default:
                // full set
                divisor = 1;
                offset  = 0;
                break;
            }
        }

        this.start = start;
        this.end = end;
        this.offset = offset;
        this.divisor = divisor;
        // The walk starts on the real first pattern rather than the stored ±MAX_VALUE: the
        // infinity's bit pattern for an infinite start, the fixed FROM_NAN pattern for a NaN
        // start, otherwise the bits of start.
        if ((exAttribute & FROM_NAN) != 0) {
            subindex =  0xff800001;
        } else if ((exAttribute & FROM_NEGATIVE_INFINITY) != 0) {
            subindex =  0xff800000;
        } else if ((exAttribute & FROM_POSITIVE_INFINITY) != 0) {
            subindex =  0x7f800000;
        } else {
            subindex = Float.floatToIntBits(start);
        }
    }

    /** segment iterator */
    public SegmentFloatIterator(float start, float end, int offset) {
        this(start, end, offset, 1);
    }

    public SegmentFloatIterator(float start, float end) {
        this(start, end, 0, 1);
    }

    public SegmentFloatIterator(SegmentFloatIterator source) {
        this.start = source.start;
        this.end = source.end;
        this.offset = source.offset;
        this.divisor = source.divisor;
        this.index = source.index;
        this.subindex = source.subindex;
        this.exAttribute = source.exAttribute;
    }

    @Override
    public Object clone() {
        return new SegmentFloatIterator(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SegmentFloatIterator)) {
            return false;
        }
        SegmentFloatIterator obj = (SegmentFloatIterator)o;
        // Compares every field, including exAttribute, so iterators at the same position but in
        // different modes differ.
        return index == obj.index && subindex == obj.subindex
            && (start == obj.start || (Float.isNaN(start) && Float.isNaN(obj.start)))
            && (end == obj.end || (Float.isNaN(end) && Float.isNaN(obj.end)))
            && offset == obj.offset && divisor == obj.divisor
            && exAttribute == obj.exAttribute;
    }

    @Override
    public float value() {
        // Without JUMPING, subindex already holds the pattern to return. With it, subindex
        // 0,1,2,3,4 maps to shifts 0,-1,1,-2,2 around the anchor, which is computed in double so
        // that end-start cannot overflow float, as MAX_VALUE - (-MAX_VALUE) would.
        if ((exAttribute & JUMPING) == 0) {
            return Float.intBitsToFloat(subindex);
        } else {
            return
                FloatIterator.shiftFloat((float)(start+((double)end-start)*index/divisor),
                           subindex % 2 == 0 ? subindex/2 : -(subindex+1)/2);
        }
    }

    @Override
    public boolean stop() {
        // With divisor 0 (the full walk) this stops once index reaches 1; the walk reaches
        // divisor+1 when a check sets index to divisor and shift() adds one.
        return index > divisor || index < 0;
    }


    // see shiftIntAsFloat()
    private int checkCurrentRightLimit() { // -1 - no, 1 - yes, 0 - nan
        // Tells shift() what to do: -1 closes the current index, 1 means subindex is this
        // neighbourhood's right limit (anchor plus offset steps in walk direction), and 0 means
        // keep stepping. Hitting the end sets index to divisor so the next increment stops the
        // iterator.
        switch (exAttribute) {
        case NORMAL:
            // Equal finite ends leave divisor 0, so the first pattern is the only value.
            if (start==end) {
                return -1;
            }
            int iend = Float.floatToIntBits(end);
            if (subindex == iend) { // easy end: later points could only repeat it
                index = divisor;
                return -1;
            }
            // With divisor 0 there are no anchors, so only the end test above ends the full walk.
            if (divisor != 0) {
                int rl =
                    shiftIntAsFloat
                    (Float.floatToIntBits((float)(start+((double)end-start)*index/divisor)),
                     offset*(start<=end ? 1 : -1));
                if (subindex == rl) {
                    return 1;
                }
            }
            return 0;
        // Both ends on the same infinity, or NaN at both ends, always have divisor 0, so they
        // yield just their first pattern.
        case POSITIVE_INFINITY:
        case NEGATIVE_INFINITY:
        case NAN:
            return -1;
        default:
            // Tested before index 0, so with divisor 0 the walk runs until a terminal pattern: the
            // flagged infinity, any pattern beyond an infinity for TO_NAN, or the bits of end when
            // no end flag is set.
            if (index == divisor) {
                if (((exAttribute & TO_POSITIVE_INFINITY) != 0
                     && subindex == 0x7f800000)
                    || ((exAttribute & TO_NEGATIVE_INFINITY) != 0
                        && subindex == 0xff800000)
                    || ((exAttribute & TO_NAN) != 0
                        && (subindex > 0x7f800000 ||
                            (subindex < 0 && subindex > 0xff800000)))
                    || ((exAttribute & TO_EXTENSION) == 0
                        && subindex == Float.floatToIntBits(end))) {
                    return -1;
                } else {
                    return 0;
                }
            } else if (index == 0) {
                // The first neighbourhood reaches offset steps inward from the real starting
                // pattern: downward from positive infinity, upward in float order from negative
                // infinity or the NaN pattern, otherwise toward end.
                int rl;
                if ((exAttribute & FROM_POSITIVE_INFINITY) != 0) {
                    rl = shiftIntAsFloat(0x7f800000,-offset);
                } else if ((exAttribute & FROM_NEGATIVE_INFINITY) != 0) {
                    rl = shiftIntAsFloat(0xff800000,offset);
                } else if ((exAttribute & FROM_NAN) != 0) {
                    rl = shiftIntAsFloat(0xff800001,offset);
                } else {
                    rl = shiftIntAsFloat(Float.floatToIntBits(start),
                                         offset*(start<=end ? 1 : -1));
                }
                if (subindex == rl) {
                    return 1;
                } else {
                    return 0;
                }

            } else {
                // With index at divisor, the increment in shift() ends the walk, as later points
                // could only repeat end.
                if ((exAttribute & TO_EXTENSION) == 0
                    && subindex == Float.floatToIntBits(end)) {
                    // easy end
                    index = divisor;
                    return -1;
                }
                int rl =
                    shiftIntAsFloat
                    (Float.floatToIntBits((float)(start+((double)end-start)*index/divisor)),
                     offset*(start<=end ? 1 : -1));
                if (subindex == rl) {
                    return 1;
                }
                return 0;
            }
        }
    }


    // compares two float bit patterns by the order of the floats they encode
    protected static boolean geIntsAsFloats(int x, int y) {
        // Non-negative patterns order like ints, negative ones in reverse, and every non-negative
        // pattern ranks above every negative one, so -0.0 sorts below +0.0.
        if (x >= 0 && y >= 0) {
            return x >= y;
        } else if (x < 0 && y < 0) {
            return x <= y;
        } else if (x < 0 && y >= 0) {
            return false;
        } else { // x >= 0 && y < 0
            return true;
        }
    }


    // see shiftIntAsFloat()
    private boolean checkLeftLimit() {
        // Called by shift() right after index has advanced: true when the previous right limit in
        // subindex already reaches one step before the new neighbourhood's left limit, so single
        // steps continue without a gap. At the last index the reach shrinks by 1 for an infinite
        // end and by 2 for a NaN end.
        int ll;
        int shift = 1;
        if (index == divisor) {
            if ((exAttribute & (TO_POSITIVE_INFINITY|TO_NEGATIVE_INFINITY))!=0) {
                shift = 0;
            } else if ((exAttribute & TO_NAN)!=0) {
                shift = -1;
            }
        }
        // The left limit minus one step, measured against the walk direction.
        ll = shiftIntAsFloat
            (Float.floatToIntBits((float)(start+((double)end-start)*index/divisor)),
             (offset+shift)*(start<=end ? -1 : 1));
        return
            (start<=end
             ? geIntsAsFloats(subindex, ll)
             : geIntsAsFloats(ll, subindex));
    }

    /**
     * True when the right limit of neighbourhood index reaches one step before the left limit of
     * index+1, so the two touch or overlap; shift() then keeps bit walking, otherwise it counts
     * through the current neighbourhood in JUMPING mode.
     */
    private boolean checkNextIntersection() {
        int ll, rl;
        int shift = 1;
        if (index+1 == divisor) {
            if ((exAttribute & (TO_POSITIVE_INFINITY|TO_NEGATIVE_INFINITY))!=0) {
                shift = 0;
            } else if ((exAttribute & TO_NAN)!=0) {
                shift = -1;
            }
        }
        rl = shiftIntAsFloat
            (Float.floatToIntBits((float)(start+((double)end-start)*index/divisor)),
             offset*(start<=end ? 1 : -1));

        ll = shiftIntAsFloat
            (Float.floatToIntBits((float)(start+((double)end-start)*(index+1)/divisor)),
             (offset+shift)*(start<=end ? -1 : 1));
        return
            (start<=end
             ? geIntsAsFloats(rl, ll)
             : geIntsAsFloats(ll, rl));
    }

    /**
     * Moves a float bit pattern by i steps in float order, positive i toward larger floats,
     * treating -0.0 and +0.0 as neighbours; example: shiftIntAsFloat(0, -1) gives
     * Integer.MIN_VALUE, and shiftIntAsFloat(Integer.MIN_VALUE, 1) gives 0.
     */
    protected static int shiftIntAsFloat(int x, int i) {
        if (x<0) {
            if (i>0 && x-i > 0) {
                return Integer.MAX_VALUE - (x-i);
            } else {
                return x-i;
            }
        } else { // x >= 0
            if (i<0 && x+i < 0) {
                return Integer.MIN_VALUE - (x+i) - 1;
            } else {
                return x+i;
            }
        }

    }

    @Override
    public void shift() {
        // In bit-walking mode the result of checkCurrentRightLimit decides between stepping,
        // closing the index, or entering the next neighbourhood.
        if ((exAttribute&JUMPING) == 0) {
            switch (checkCurrentRightLimit()) { //  -1 - no, 1 - yes, 0 - nan
            case -1:
                // append empty segment
                index++;
                break;
            case 1:
                // concat piece
                index++;
                // If the new neighbourhood touches the old one, one more step continues into it.
                if (checkLeftLimit()) {
                    switch (exAttribute) {
                    // An infinite start alone always steps downward, even when end is MAX_VALUE
                    // and start<=end would point upward.
                    case FROM_POSITIVE_INFINITY:
                        subindex = shiftIntAsFloat(subindex, -1);
                        break;
                    case FROM_NEGATIVE_INFINITY:
                    case FROM_NAN:
                    default:
                        subindex = shiftIntAsFloat(subindex, start<=end ? 1 : -1);
                        break;
                    }
                } else {
                    // The last neighbourhood begins offset steps before end; for infinite or NaN
                    // ends the shift is reduced by 1 or 2, the same adjustment checkLeftLimit
                    // makes.
                    if (index == divisor) {
                        if ((exAttribute & TO_POSITIVE_INFINITY) != 0) {
                            subindex = Float.floatToIntBits(FloatIterator.shiftFloat(end, -offset+1));
                        } else if ((exAttribute & TO_NEGATIVE_INFINITY) != 0) {
                            subindex = Float.floatToIntBits(FloatIterator.shiftFloat(end,  offset-1));
                        } else if ((exAttribute & TO_NAN) != 0) {
                            subindex = Float.floatToIntBits(FloatIterator.shiftFloat(end, -offset+2));
                        } else {
                            subindex = Float.floatToIntBits(FloatIterator.shiftFloat(end, offset*(start<=end ? -1 : 1)));
                        }
                    } else {
                        // jump
                        if (checkNextIntersection()) {
                            subindex = Float.floatToIntBits
                                (FloatIterator.shiftFloat((float)(start+((double)end-start)*index/divisor),
                                            offset*(start<=end ? -1 : 1)));
                        } else {
                            exAttribute |= JUMPING;
                            subindex = 0;
                        }
                    }
                }
                break;
            case 0:
            default:
                // Ordinary step to the next pattern in the walk direction.
                subindex = shiftIntAsFloat(subindex, start<=end ? 1 : -1);
                break;
            }
        } else {
            // jump
            subindex++;
            // jump buffer = jump over gap - interval length if jump over
            if (subindex > 2*offset) {
                // After 2*offset+1 counted values the next anchor is taken; the last one returns
                // to bit walking because its neighbourhood ends on the possibly infinite or NaN
                // end.
                index++;
                if (index==divisor) {
                    exAttribute &= ~JUMPING;
                    if ((exAttribute & TO_POSITIVE_INFINITY) != 0) {
                        subindex = Float.floatToIntBits(FloatIterator.shiftFloat(end, -offset+1));
                    } else if ((exAttribute & TO_NEGATIVE_INFINITY) != 0) {
                        subindex = Float.floatToIntBits(FloatIterator.shiftFloat(end,  offset-1));
                    } else if ((exAttribute & TO_NAN) != 0) {
                        subindex = Float.floatToIntBits(FloatIterator.shiftFloat(end, -offset+2));
                    } else {
                        subindex = Float.floatToIntBits(FloatIterator.shiftFloat(end, offset*(start<=end ? -1 : 1)));
                    }
                    return;
                }
                // Resumes bit walking when this neighbourhood overlaps the next, as on the
                // non-jumping path.
                if (checkNextIntersection()) {
                    exAttribute &= ~JUMPING;
                    subindex = Float.floatToIntBits
                        (FloatIterator.shiftFloat((float)(start+((double)end-start)*index/divisor),
                                    offset*(start<=end ? -1 : 1)));
                } else {
                    subindex = 0;
                }
            }

        }
    }

    @Override
    public int hashCode() {
        // Uses the fields equals compares except exAttribute, so equal iterators still hash alike.
        return index + 3 * subindex + 5 * Float.floatToIntBits(start) +
            7 * Float.floatToIntBits(end) + 11 * offset + 13 * divisor;
    }
}
