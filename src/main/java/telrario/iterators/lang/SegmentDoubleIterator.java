/*
 * Enumerates doubles in bit-adjacent order from start toward end. The range is cut into divisor
 * equal parts, and around each of the divisor+1 grid points the walk yields up to offset
 * neighbouring doubles on each side, clipped at both endpoints. Infinite or NaN endpoints are
 * stored as ±Double.MAX_VALUE and flagged in exAttribute, so the walk can still reach the
 * infinities and a NaN pattern beyond them. Callers read value(), advance with shift() and test
 * stop(). shift() consults checkCurrentRightLimit, checkLeftLimit and checkNextIntersection to
 * decide whether to step one double, move to the next neighbourhood, or enumerate a detached
 * neighbourhood in JUMPING mode.
 */
package telrario.iterators.lang;

public class SegmentDoubleIterator extends AbstractDoubleIterator implements IDoubleIterator {
	
	protected double start = 0;
	protected double end = 0;
	protected int offset = 0;
	protected int divisor = 1;
	/**
	 * Grid point number, from 0 to divisor; moving past divisor ends the walk.
	 */
	protected int index = 0;
	/**
	 * Outside JUMPING this holds the bit pattern of the current double, ordered through
	 * geLongsAsDoubles; while JUMPING it is a counter from 0 to 2*offset.
	 */
	protected long subindex = 0;
	/**
	 * OR of the FROM_ and TO_ flags set by the constructor, plus JUMPING while a detached
	 * neighbourhood is being counted.
	 */
	protected int exAttribute = 0;
	
	/**
	 * Both endpoints finite.
	 */
	protected static final int NORMAL = 0;
	
	protected static final int FROM_POSITIVE_INFINITY = 1; //start = Double.POSITIVE_INFINITY;
	protected static final int FROM_NEGATIVE_INFINITY = 2; //start = Double.NEGATIVE_INFINITY;
	protected static final int FROM_NAN = 		 4; 	   //start = Double.NaN;
	protected static final int TO_POSITIVE_INFINITY = 8; //end = Double.POSITIVE_INFINITY
	protected static final int TO_NEGATIVE_INFINITY = 16; //end = Double.NEGATIVE_INFINITY
	protected static final int TO_NAN =				32;   //end = Double.NaN

	/**
	 * Combined values are sums of one FROM_ flag and one TO_ flag, e.g. 9 = 1 + 8; the constructor
	 * and checkCurrentRightLimit switch on these exact sums.
	 */
	protected static final int POSITIVE_INFINITY = 9;	  //start = Double.POSITIVE_INFINITY and end = Double.POSITIVE_INFINITY
	protected static final int FROM_NEGATIVE_TO_POSITIVE_INFINITY = 10;	  //start = Double.NEGATIVE_INFINITY and end = Double.POSITIVE_INFINITY
	protected static final int FROM_NAN_TO_POSITIVE_INFINITY = 12;	  //start = Double.NaN and end = Double.POSITIVE_INFINITY
	protected static final int FROM_POSITIVE_TO_NEGATIVE_INFINITY = 17;	  //start = Double.POSITIVE_INFINITY and end = Double.NEGATIVE_INFINITY
	protected static final int NEGATIVE_INFINITY = 18;	  //start = Double.NEGATIVE_INFINITY and end = Double.NEGATIVE_INFINITY
	protected static final int FROM_NAN_TO_NEGATIVE_INFINITY = 20;	  //start = Double.NaN and end = Double.NEGATIVE_INFINITY
	protected static final int FROM_POSITIVE_INFINITY_TO_NAN = 33;	  //start = Double.POSITIVE_INFINITY and end = Double.NaN
	protected static final int FROM_NEGATIVE_INFINITY_TO_NAN = 34;	  //start = Double.NEGATIVE_INFINITY and end = Double.NaN
	protected static final int NAN = 36;							  //start = Double.NaN and end = Double.NaN
	/**
	 * Non-zero when end was infinite or NaN, meaning the stored end is not the true last value.
	 */
	protected static final int TO_EXTENSION = TO_POSITIVE_INFINITY | TO_NEGATIVE_INFINITY | TO_NAN;
	/**
	 * Lies above every endpoint flag, so setting or clearing it leaves them intact.
	 */
	protected static final int JUMPING = 64;

	
	
	/**
	 * Normalises the arguments and may collapse divisor and offset to 0 when the neighbourhoods
	 * would cover every double in range. It then points subindex at the first value.
	 */
	public SegmentDoubleIterator(double start, double end, int offset, int divisor) {
		// A NaN or infinite endpoint is stored as the nearest finite extreme, and its flag lets
		// the walk add the values beyond that extreme.
		if (Double.isNaN(start)) {
			start = -Double.MAX_VALUE;
			exAttribute = exAttribute | FROM_NAN;
		}
		else if (start == Double.NEGATIVE_INFINITY) {
			start = -Double.MAX_VALUE;
			exAttribute = exAttribute | FROM_NEGATIVE_INFINITY;
		}
		else if (start == Double.POSITIVE_INFINITY) {
			start = Double.MAX_VALUE;
			exAttribute = exAttribute | FROM_POSITIVE_INFINITY;
		}
		if (Double.isNaN(end)) {
			end = Double.MAX_VALUE;
			exAttribute = exAttribute | TO_NAN;
		}
		else if (end == Double.NEGATIVE_INFINITY) {
			end = -Double.MAX_VALUE;
			exAttribute = exAttribute | TO_NEGATIVE_INFINITY;
		}
		else if (end == Double.POSITIVE_INFINITY) {
			end = Double.MAX_VALUE;
			exAttribute = exAttribute | TO_POSITIVE_INFINITY;
		}
		// A non-positive divisor becomes 1, giving two grid points, start and end. Offset is kept
		// between 0 and half of Integer.MAX_VALUE so that 2*offset+1 fits an int.
		if (divisor <= 0) divisor = 1;
		if (offset < 0) offset = 0;
		if (offset > Integer.MAX_VALUE / 2) offset = Integer.MAX_VALUE / 2;
		
		// scale offset and/or divisor down so that (2*offset+1)*divisor fits into an int
		if ((2L*offset+1L)*divisor > Integer.MAX_VALUE) {
			// Here only offset shrinks, by the factor (2*offset+1)*divisor/Integer.MAX_VALUE.
			// Example: offset 1,000,000 and divisor 2000 give 4,000,002,000, a factor of about
			// 1.8626, so offset becomes 536,870, and (2*536870+1)*2000 = 2,147,482,000 fits.
			if (divisor < 16383) offset = (int) (offset / ((2.0*offset+1)*divisor / Integer.MAX_VALUE));
			else if (offset < 16383) divisor = (int) (divisor / ((2.0*offset+1)*divisor / Integer.MAX_VALUE));
			else {
				// When both are large, one factor x divides both. It is the positive root of
				// Integer.MAX_VALUE*x*x - divisor*x - 2*offset*divisor = 0, so
				// (2*offset/x+1)*(divisor/x) comes to Integer.MAX_VALUE.
				double x = (divisor + Math.sqrt(divisor*(double) divisor + 8.0 * Integer.MAX_VALUE * offset * (double) divisor)) / 2 / Integer.MAX_VALUE;
				offset = (int) (offset / x);
				divisor = (int) (divisor / x);
			}
		}
		// When the neighbourhoods together reach the numberOfDoubles count, plus one for the
		// single infinite endpoint, divisor and offset become 0. With divisor 0,
		// checkCurrentRightLimit never returns 1, so shift() steps through every double to the
		// end.
		if (end != start && (exAttribute == FROM_POSITIVE_INFINITY || exAttribute == TO_POSITIVE_INFINITY || exAttribute  == FROM_NEGATIVE_INFINITY || exAttribute == TO_NEGATIVE_INFINITY) &&
			 DoubleIterator.numberOfDoubles(end, start) >= 0 && DoubleIterator.numberOfDoubles(end, start) <= Integer.MAX_VALUE &&
				(2L*offset+1L)*divisor >= DoubleIterator.numberOfDoubles(end, start) + 1) {
			divisor = 0;
			offset = 0;
		}
		else if (end != start && (exAttribute == FROM_NAN || exAttribute == TO_NAN || exAttribute == FROM_NEGATIVE_TO_POSITIVE_INFINITY || exAttribute  == FROM_POSITIVE_TO_NEGATIVE_INFINITY) &&
				DoubleIterator.numberOfDoubles(end, start) >= 0 && DoubleIterator.numberOfDoubles(end, start) <= Integer.MAX_VALUE &&
					(2L*offset+1L)*divisor >= DoubleIterator.numberOfDoubles(end, start) + 2) {
			// Two extra values lie beyond the finite extremes here (a NaN pattern and an infinity,
			// or both infinities), hence the +2.
			divisor = 0;
			offset = 0;
		}
		else if (exAttribute == NORMAL && (end != start && DoubleIterator.numberOfDoubles(end, start) >= 0 && DoubleIterator.numberOfDoubles(end, start) <= Integer.MAX_VALUE &&
					(2L*offset+1L)*divisor >= DoubleIterator.numberOfDoubles(end, start) || end == start)) {
			// Equal finite endpoints also collapse, leaving start as the only value.
			divisor = 0;
			offset = 0;
		}
		else if (end == start || exAttribute == NAN) {
			switch (exAttribute) {
			case FROM_NAN:
			case TO_NAN:
				// A single NaN endpoint whose other end equals the stored extreme collapses once
				// the neighbourhood capacity reaches 2.
				if ((2*offset+1)*divisor >= 2) {
					divisor = 0;
					offset = 0;
				}
				break;
			// Both endpoints are the same infinity, so there is one value; checkCurrentRightLimit
			// returns -1 for these at once.
			case POSITIVE_INFINITY:
			case NEGATIVE_INFINITY:
				divisor = 0;
				offset = 0;
				break;
			case NAN:
				// Both NaN: start and end both become Double.MAX_VALUE, yet subindex still starts
				// at the NaN pattern through the FROM_NAN flag. Only that one value is produced.
				start = end;
				divisor = 0;
				offset = 0;
				break;
			default:
				// Any other equal-endpoint case keeps two grid points with no neighbourhood.
				divisor = 1;
				offset = 0;
				break;
			}
		}
		this.start = start;
		this.end = end;
		this.offset = offset;
		this.divisor = divisor;
		
		// For FROM_NAN, subindex starts at a NaN pattern one step below negative infinity:
		// shiftLongAsDouble with i = 1 turns it into -0x10000000000000, negative infinity's bits.
		// The other branches use negative infinity's bits, positive infinity's bits
		// 0x7ff0000000000000L, or start itself.
		if ((exAttribute & FROM_NAN) != 0) {
			subindex = -0x000fffffffffffffL;
		}
		else if ((exAttribute & FROM_NEGATIVE_INFINITY) != 0) {
			subindex = -0xfffffffffffffL-1;
		}
		else if ((exAttribute & FROM_POSITIVE_INFINITY) != 0) {
			subindex = 0x7ff0000000000000L;
		}
		else {
			subindex = Double.doubleToLongBits(start);
		}
	}
	
	public SegmentDoubleIterator(double start, double end, int offset) {
		this(start, end, offset, 1);
	}
	
	public SegmentDoubleIterator(double start, double end) {
		this(start, end, 0, 1);
	}
	
	/**
	 * Copies the position as well, so the copy resumes the walk where r stands.
	 */
	public SegmentDoubleIterator(SegmentDoubleIterator r) {
		start = r.start;
		end = r.end;
		offset = r.offset;
		divisor = r.divisor;
		index = r.index;
		subindex = r.subindex;
		exAttribute = r.exAttribute;
	}
	
	public Object clone() {
		return new SegmentDoubleIterator(this);
	}
	
	/**
	 * Equal only when position, range, neighbourhood size and mode all match; NaN endpoints
	 * compare equal to each other.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof SegmentDoubleIterator)) return false;
		SegmentDoubleIterator obj = (SegmentDoubleIterator) o;
		return index == obj.index &&
			   subindex == obj.subindex &&
			   (start == obj.start || Double.isNaN(start) && Double.isNaN(obj.start)) &&
			   (end == obj.end || Double.isNaN(end) && Double.isNaN(obj.end)) &&
			   offset == obj.offset &&
			   divisor == obj.divisor &&
			   exAttribute == obj.exAttribute;
	}

	/**
	 * Outside JUMPING the current double is decoded straight from subindex. In JUMPING it is the
	 * grid point at index shifted by k steps, where counter values 0, 1, 2, 3, 4 map to k = 0, -1,
	 * 1, -2, 2, so a detached neighbourhood is yielded from its centre outward.
	 */
	public double value() {
		if ((exAttribute & JUMPING) == 0) return Double.longBitsToDouble(subindex);
		// Grid point index*(end-start)/divisor. While the span times divisor stays below
		// Double.MAX_VALUE the direct formula cannot overflow. Otherwise halves of start and end
		// are used, counting from start in the first half and back from end in the second.
		if (Math.abs(end / 2 - start / 2) < Double.MAX_VALUE / divisor / 2) {
			return DoubleIterator.shiftDouble(start + (end - start) * index/ (double) divisor, (subindex % 2 == 0? subindex / 2 : -(subindex + 1) / 2));
		}
		else if (index < divisor / 2.0 || index == divisor / 2.0 && start != -end) {
			return DoubleIterator.shiftDouble(start +  (end / 2 - start / 2) / divisor * index * 2, (subindex % 2 == 0? subindex / 2 : -(subindex + 1) / 2));
		}
		else if (index > divisor / 2.0) {
			return DoubleIterator.shiftDouble(end - (end / 2 - start / 2) / divisor * (divisor - index) * 2, (subindex % 2 == 0? subindex / 2 : -(subindex + 1) / 2));
		}
		// The exact midpoint of a range symmetric about zero (start == -end) is taken as 0.
		return DoubleIterator.shiftDouble(0, (subindex % 2 == 0? subindex / 2 : -(subindex + 1) / 2));
	}

	/**
	 * Turns true once index passes divisor, which shift() causes after the last value; a negative
	 * index also counts as stopped.
	 */
	public boolean stop() {
		return index > divisor || index < 0;
	}
	
	/**
	 * Returns -1 when the last value is reached, sometimes forcing index to divisor so the
	 * caller's increment ends the walk. Returns 1 when subindex is the right edge of the
	 * neighbourhood at index, that is the grid point moved offset steps along the walk. Otherwise
	 * returns 0, meaning keep stepping.
	 */
	private int checkCurrentRightLimit() {
		long rl;
		switch (exAttribute) {
		case POSITIVE_INFINITY:
		case NEGATIVE_INFINITY:
		case NAN:
			return -1;
		case NORMAL:
			// Equal finite endpoints: the first value is also the last.
			if (start == end) return -1;
			long iend = Double.doubleToLongBits(end);
			// Reaching end finishes the walk at once, whatever index is, since nothing lies beyond
			// end.
			if (subindex == iend) { index = divisor; return -1; }
			// With divisor 0 there is no neighbourhood edge, so only reaching end stops the walk.
			if (divisor != 0) {
				if (Math.abs(end / 2 - start / 2) < Double.MAX_VALUE / divisor / 2) {
					rl =  shiftLongAsDouble(Double.doubleToLongBits(start + (end - start) * index/ (double) divisor), offset * (start <= end ? 1 : -1));
				}
				else if (index < divisor / 2.0 || index == divisor / 2.0 && start != -end) {
					rl =  shiftLongAsDouble(Double.doubleToLongBits(start +  (end / 2 - start / 2) / divisor * index * 2), offset * (start <= end ? 1 : -1));
				}
				else if (index > divisor / 2.0) {
					rl =  shiftLongAsDouble(Double.doubleToLongBits(end - (end / 2 - start / 2) / divisor * (divisor - index) * 2), offset * (start <= end ? 1 : -1));
				}
				else { 
					rl = shiftLongAsDouble(0, offset * (start <= end ? 1 : -1));
				}
				if (subindex == rl) return  1;
			}
			return 0;
		default:
			// At the last grid point the walk ends on the true end. That is positive or negative
			// infinity's bits, any NaN pattern above positive infinity or any negative long above
			// negative infinity's bits, or end itself when finite.
			if (index == divisor) {
				if (  (exAttribute & TO_POSITIVE_INFINITY) != 0 && subindex == 0x7ff0000000000000L ||
					  (exAttribute & TO_NEGATIVE_INFINITY) != 0 && subindex == -0xfffffffffffffL-1 ||
					  (exAttribute & TO_NAN) != 0 && (subindex > 0x7ff0000000000000L || subindex < 0 && subindex > -0xfffffffffffffL-1) )
					return -1;
				else if ((exAttribute & TO_EXTENSION) == 0 && subindex == Double.doubleToLongBits(end))
					return -1;
				else
					return 0;
			}
			else if (index == 0) {
				// First grid point: its right edge lies offset steps from the true first value,
				// downward from positive infinity and upward from negative infinity or the NaN
				// pattern.
				if ((exAttribute & FROM_POSITIVE_INFINITY) != 0) rl = shiftLongAsDouble(0x7ff0000000000000L, -offset);
				else if ((exAttribute & FROM_NEGATIVE_INFINITY) != 0) rl = shiftLongAsDouble(-0xfffffffffffffL-1, offset);
				else if ((exAttribute & FROM_NAN) != 0) rl = shiftLongAsDouble(-0x000fffffffffffffL, offset);
				else rl = shiftLongAsDouble(Double.doubleToLongBits(start), offset * (start <= end ? 1 : -1));
				if (subindex == rl) return  1;
				return 0;
			}
			else if ((exAttribute & TO_EXTENSION) == 0 && subindex == Double.doubleToLongBits(end)) {
				// Reaching a finite end before index equals divisor sets index to divisor here, as
				// later points could only repeat end. The caller then increments it, so that stop()
				// becomes true.
				index = divisor; 
				return -1;
			}
			// Interior grid points use the same three-way grid formula as value().
			if (Math.abs(end / 2 - start / 2) < Double.MAX_VALUE / divisor / 2) {
				rl =  shiftLongAsDouble(Double.doubleToLongBits(start + (end - start) * index/ (double) divisor), offset * (start <= end ? 1 : -1));
			}
			else if (index < divisor / 2.0 || index == divisor / 2.0 && start != -end) {
				rl =  shiftLongAsDouble(Double.doubleToLongBits(start +  (end / 2 - start / 2) / divisor * index * 2), offset * (start <= end ? 1 : -1));
			}
			else if (index > divisor / 2.0) {
				rl =  shiftLongAsDouble(Double.doubleToLongBits(end - (end / 2 - start / 2) / divisor * (divisor - index) * 2), offset * (start <= end ? 1 : -1));
			}
			else { 
				rl = shiftLongAsDouble(0, offset * (start <= end ? 1 : -1));
			}
			if (subindex == rl) return  1;
			return 0;
		}
	}
	
	/**
	 * Compares bit patterns by the order of the doubles they encode. Non-negative longs rise with
	 * the value and negative longs fall, and any sign-clear pattern ranks above any sign-set one,
	 * so 0 (+0.0) is greater than Long.MIN_VALUE (-0.0). Equal patterns return true.
	 */
	protected static boolean geLongsAsDoubles(long x, long y) {
		if (x >= 0 && y >= 0)
			return x >= y;
		else if (x < 0 && y < 0) 
			return x <= y;
		else if (x < 0 && y >= 0) 
			return false;
		return true;
		
	}
	
	/**
	 * Called after index has moved on. Tells whether subindex has reached the step just before the
	 * new neighbourhood's left edge, its grid point moved offset+1 steps against the walk; if so
	 * the two neighbourhoods touch or overlap and plain stepping continues.
	 */
	private boolean checkLeftLimit() {
		int shift = 1;
		// At the last grid point the true end lies one step (infinity) or two steps (NaN pattern)
		// beyond the stored extreme, so shift drops to 0 or -1 to move the edge outward.
		if (index == divisor) {
			if ((exAttribute & TO_POSITIVE_INFINITY) != 0 || (exAttribute & TO_NEGATIVE_INFINITY) != 0) {
				shift = 0;
			}
			else if ((exAttribute & TO_NAN) != 0) {
				shift = -1;
			}
		}
		long ll;
		if (Math.abs(end / 2 - start / 2) < Double.MAX_VALUE / divisor / 2) {
			ll = shiftLongAsDouble(Double.doubleToLongBits(start + (end - start) * index/ (double) divisor), (offset + shift) * (start <= end ? -1 : 1));
		}
		else if (index < divisor / 2.0 || index == divisor / 2.0 && start != -end) {
			ll = shiftLongAsDouble(Double.doubleToLongBits(start +  (end / 2 - start / 2) / divisor * index * 2), (offset + shift) * (start <= end ? -1 : 1));
		}
		else if (index > divisor / 2.0) { 
			ll = shiftLongAsDouble(Double.doubleToLongBits(end - (end / 2 - start / 2) / divisor * (divisor - index) * 2), (offset + shift) * (start <= end ? -1 : 1));
		}
		else {
			ll = shiftLongAsDouble(0, (offset + shift) * (start <= end ? -1 : 1));
		}
		return start <= end? geLongsAsDoubles(subindex, ll) : geLongsAsDoubles(ll, subindex); 
		
	}
	
	/**
	 * rl is the right edge of the neighbourhood at index and ll is one step before the left edge
	 * at index+1. True means stepping double by double from one to the next leaves no gap.
	 */
	private boolean checkNextIntersection() {
		int shift = 1;
		if (index + 1 == divisor) {
			if ((exAttribute & TO_POSITIVE_INFINITY) != 0 || (exAttribute & TO_NEGATIVE_INFINITY) != 0) {
				shift = 0;
			}
			else if ((exAttribute & TO_NAN) != 0) {
				shift = -1;
			}
		}
		long rl;
		long ll;
		if (Math.abs(end / 2 - start / 2) < Double.MAX_VALUE / divisor / 2) {
			rl = shiftLongAsDouble(Double.doubleToLongBits(start + (end - start) * index/ (double) divisor), offset * (start <= end? 1 : -1));
			ll = shiftLongAsDouble(Double.doubleToLongBits(start + (end - start) * (index + 1)/ (double) divisor), (offset + shift) * (start <= end? -1 : 1));
		}
		else if (index < divisor / 2.0 || index == divisor / 2.0 && start != -end) {
			rl = shiftLongAsDouble(Double.doubleToLongBits(start +  (end / 2 - start / 2) / divisor * index * 2), offset * (start <= end? 1 : -1));
			// index lies in the first half, but index+1 may cross the midpoint, so the next grid
			// point picks its own formula.
			if (index + 1 < divisor / 2.0 || index + 1 == divisor / 2.0 && start != -end) {
				ll = shiftLongAsDouble(Double.doubleToLongBits(start +  (end / 2 - start / 2) / divisor * (index + 1) * 2), (offset + shift) * (start <= end? -1 : 1));
			}
			else if (index + 1 > divisor / 2.0) { 
				ll = shiftLongAsDouble(Double.doubleToLongBits(end - (end / 2 - start / 2) / divisor * (divisor - index - 1) * 2), (offset + shift) * (start <= end? -1 : 1));
			}
			else {
				ll = shiftLongAsDouble(0, (offset + shift) * (start <= end? -1 : 1));
			}
		}
		else if (index > divisor / 2.0) {
			rl = shiftLongAsDouble(Double.doubleToLongBits(end - (end / 2 - start / 2) / divisor * (divisor - index) * 2), offset * (start <= end? 1 : -1));
			ll = shiftLongAsDouble(Double.doubleToLongBits(end - (end / 2 - start / 2) / divisor * (divisor - index - 1) * 2), (offset + shift) * (start <= end? -1 : 1));
		}
		else {
			rl = shiftLongAsDouble(0, offset * (start <= end? 1 : -1));
			// index sits at the exact symmetric midpoint, so the next grid point lies in the
			// second half.
			ll = shiftLongAsDouble(Double.doubleToLongBits(end - (end / 2 - start / 2) / divisor * (divisor - index - 1) * 2), (offset + shift) * (start <= end? -1 : 1));
		}
		return start <= end? geLongsAsDoubles(rl, ll) : geLongsAsDoubles(ll, rl);
	}
	
	/**
	 * Moves a bit pattern i steps up (i > 0) or down in double order, treating -0.0 and +0.0 as
	 * two distinct steps. If subtracting i from a negative pattern wraps past Long.MIN_VALUE, the
	 * rest carries into the positives: Long.MIN_VALUE with i = 1 gives 0. Likewise 0 with i = -2
	 * gives Long.MIN_VALUE + 1, the bits of -Double.MIN_VALUE.
	 */
	static protected long shiftLongAsDouble(long x, int i) {
		if (x < 0) {
			if (i > 0 && x - i > 0) {
				return Long.MAX_VALUE - (x - i);
			}
			return x - i;
		}
		else {
			if (i < 0 && x + i < 0) {
				return Long.MIN_VALUE  - (x + i) - 1;
			}
			return x + i;
		}
	}
	
	public void shift() {
		if ((exAttribute & JUMPING) == 0) {
			switch (checkCurrentRightLimit()) {
			case(-1):
					index++;
					return;
			case (1): 
					// At a right edge the walk moves to the next grid point and chooses how to
					// enter its neighbourhood. It keeps stepping if adjacent, goes to the left
					// edge of end's neighbourhood for the last point, goes to the left edge if
					// this neighbourhood chains into the next, and otherwise counts it alone in
					// JUMPING mode.
					index++;
					if (checkLeftLimit()) {
						switch(exAttribute) {
						case FROM_POSITIVE_INFINITY:
							// Walking down from positive infinity, the step is always -1.
							subindex = shiftLongAsDouble(subindex,-1);
							break;
						default:
							subindex = shiftLongAsDouble(subindex, (start <= end ? 1 : -1));
						}
					}
					else {
						if (index == divisor) {
							if ((exAttribute & TO_POSITIVE_INFINITY) != 0) {
								// The left edge is measured from the true end. Positive infinity
								// lies one step beyond Double.MAX_VALUE, so the shift is offset-1;
								// a NaN end lies two steps beyond, so the shift is offset-2.
								subindex = Double.doubleToLongBits(DoubleIterator.shiftDouble(end ,-offset + 1));
							}
							else if ((exAttribute & TO_NEGATIVE_INFINITY) != 0) {
								subindex = Double.doubleToLongBits(DoubleIterator.shiftDouble(end, offset - 1));
							}
							else if ((exAttribute & TO_NAN) != 0) {
								subindex = Double.doubleToLongBits(DoubleIterator.shiftDouble(end, -offset + 2));
							}
							else subindex = Double.doubleToLongBits(DoubleIterator.shiftDouble(end, offset  * (start <= end  ? -1 : 1)));
						}
						else if (checkNextIntersection()) {
							if (Math.abs(end / 2 - start / 2) < Double.MAX_VALUE / divisor / 2) {
								subindex = Double.doubleToLongBits(DoubleIterator.shiftDouble(start + (end - start) * index/ (double) divisor, offset * (start <= end ? -1 : 1)));
							}
							else if (index < divisor / 2.0 || index == divisor / 2.0 && start != -end) {
								subindex = Double.doubleToLongBits(DoubleIterator.shiftDouble(start +  (end / 2 - start / 2) / divisor * index * 2, offset * (start <= end? -1 : 1)));
							}
							else if (index > divisor / 2.0) {
								subindex = Double.doubleToLongBits(DoubleIterator.shiftDouble(end - (end / 2 - start / 2) / divisor * (divisor - index) * 2, offset * (start <= end? -1 : 1)));
							}
							else {
								subindex = Double.doubleToLongBits(DoubleIterator.shiftDouble(0, offset * (start <= end? -1 : 1)));
							}
						}
						else { // jump
							// Neither neighbour touches this neighbourhood, so subindex becomes a
							// counter starting at the grid point itself.
							exAttribute |= JUMPING;
							subindex = 0;
						}
					}
					return;
			}
			// Plain step of one double along the walk.
			subindex = shiftLongAsDouble(subindex, (start <= end ? 1 : -1));
		}
		else  {
			subindex++;
			// After 2*offset+1 counter values the neighbourhood is done, and index moves on with
			// the same choices as outside JUMPING.
			if (subindex > 2 * offset) {
				index++;
				if (index == divisor) {
					// JUMPING is cleared before subindex gets real bits, so value() decodes it as
					// a double.
					exAttribute &= ~JUMPING;
					if ((exAttribute & TO_POSITIVE_INFINITY) != 0) {
						subindex = Double.doubleToLongBits(DoubleIterator.shiftDouble(end ,-offset + 1));
					}
					else if ((exAttribute & TO_NEGATIVE_INFINITY) != 0) {
						subindex = Double.doubleToLongBits(DoubleIterator.shiftDouble(end, offset - 1));
					}
					else if ((exAttribute & TO_NAN) != 0) {
						subindex = Double.doubleToLongBits(DoubleIterator.shiftDouble(end, -offset + 2));
					}
					else subindex = Double.doubleToLongBits(DoubleIterator.shiftDouble(end, offset  * (start <= end ? -1 : 1)));
				}
				else if (checkNextIntersection()) {
					// Chaining into the next neighbourhood ends JUMPING and resumes bit stepping
					// at this one's left edge; otherwise the counter restarts at 0 for the next
					// grid point.
					exAttribute &= ~JUMPING;
					if (Math.abs(end / 2 - start / 2) < Double.MAX_VALUE / divisor / 2) {
						subindex = Double.doubleToLongBits(DoubleIterator.shiftDouble(start + (end - start) * index/ (double) divisor, offset * (start <= end ? -1 : 1)));
					}
					else if (index < divisor / 2.0 || index == divisor / 2.0 && start != -end) {
						subindex = Double.doubleToLongBits(DoubleIterator.shiftDouble(start +  (end / 2 - start / 2) / divisor * index * 2, offset * (start <= end ? -1 : 1)));
					}
					else if (index > divisor / 2.0) {
						subindex = Double.doubleToLongBits(DoubleIterator.shiftDouble(end - (end / 2 - start / 2) / divisor * (divisor - index) * 2, offset * (start <= end ? -1 : 1)));
					}
					else {
						subindex = Double.doubleToLongBits(DoubleIterator.shiftDouble(0, offset * (start <= end ? -1 : 1)));
					}
				}
				else subindex = 0;
			}
		}
	}
	
	/**
	 * Mixes fields with distinct odd multipliers; the int casts keep only the low 32 bits of each
	 * long.
	 */
	public int hashCode() {
		return index + 3 * (int) subindex + 5 * (int) Double.doubleToLongBits(start) + 7 * (int) Double.doubleToLongBits(end) + 11 * offset + 13 * divisor;
	}
}
