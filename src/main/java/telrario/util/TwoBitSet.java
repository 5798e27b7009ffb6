/*
 * Stores a growable array of two-bit cells packed 32 to a long: cell i lives in bits 2*(i%32) and
 * 2*(i%32)+1 of word i/32. The higher bit of each pair is called left (value 2) and the lower
 * right (value 1), and every setter and getter uses this layout. Writes past the array grow it and
 * move _size to one past the index written, while reads past it give 0 or false.
 */
package telrario.util;

public class TwoBitSet
{
	private static final int CHUNCK_SIZE = 32;
	private static final byte MASK = 3;
	/**
	 * Packed cells; at least one word, and cells never written stay 0.
	 */
	private long _items[] = new long[1];
	/**
	 * One past the highest cell index written or given to the constructor; clear resets it, but
	 * isEmpty and find look only at the bits.
	 */
	private int _size = 0;

	public TwoBitSet()
	{
	}

	public TwoBitSet(int size)
	{
		_size = size;
		// Enough words for size cells, at least one: size 32 gives 31/32+1 = 1 word, size 33 gives
		// 2.
		_items = new long[size == 0 ? 1 : ( size - 1 ) / CHUNCK_SIZE + 1];
	}

	@Override
	public String toString()
	{
		StringBuffer st = new StringBuffer("{ ");
		
		int s = _size;
		for(int i = 0; i < _items.length; i++)
		{
			for(int j = 0; j < CHUNCK_SIZE; j++)
			{
				if(j >= s)
				{
					st.append("}");
					return st.toString();
				}
				// Each cell prints its right (low) bit first, then its left bit, so a cell holding
				// 2 shows as "01"; output stops after _size cells, with s counting down by 32 per
				// word.
				st.append((_items[i] >> (2 * j)) & 0x1);
				st.append((_items[i] >> (2 * j + 1)) & 0x1);
				st.append(' ');
			}
			s -= CHUNCK_SIZE;
		}
		st.append("}");
		return st.toString();
	}

	/**
	 * Stores the low two bits of val in cell i and returns the cell's previous value. For i = 35,
	 * d = 1 and r = 3, so the cell is bits 6 and 7 of word 1. i must be non-negative, or the word
	 * index is negative.
	 */
	public byte set(int i, byte val)
	{
		int d = i / CHUNCK_SIZE;
		int r = i % CHUNCK_SIZE;

		if(d >= _items.length)
		{
			// The grown word is zero except for this cell, so there is no old value and 0 is
			// returned.
			long items[] = new long[d + 1];
			System.arraycopy(_items, 0, items, 0, _items.length);
			_items = items;
			_items[d] = (long) (val & MASK) << (2 * r);
			_size = i + 1;
			return 0;
		}

		byte res = (byte) ((_items[d] >> (2 * r)) & MASK);
		// The cell is cleared before the new value is OR-ed in, so no bit of the old value
		// survives.
		_items[d] &= ~((long) MASK << (2 * r));
		_items[d] |= ((long) (val & MASK) << (2 * r));
		if(_size <= i)
			_size = i + 1;

		return res;
	}

	/**
	 * Sets or clears only the higher bit of cell i (2 shifted to the cell) and returns its
	 * previous state; the lower bit is untouched, and growth works as in set.
	 */
	public boolean setLeftBit(int i, boolean value)
	{
		int d = i / CHUNCK_SIZE;
		int r = i % CHUNCK_SIZE;

		if(d >= _items.length)
		{
			long items[] = new long[d + 1];
			System.arraycopy(_items, 0, items, 0, _items.length);
			_items = items;
			_items[d] = (value ? (2L << (2 * r)) : 0L);

			_size = i + 1;
			return false;
		}

		boolean res = ((_items[d] >> (2 * r)) & 0x2) != 0L;
		if(value)
			_items[d] |= (2L << (2 * r));
		else
			_items[d] &= ~(2L << (2 * r));

		if(_size <= i)
			_size = i + 1;
		return res;
	}

	/**
	 * Same as setLeftBit for the lower bit (1 shifted to the cell).
	 */
	public boolean setRightBit(int i, boolean value)
	{
		int d = i / CHUNCK_SIZE;
		int r = i % CHUNCK_SIZE;

		if(d >= _items.length)
		{
			long items[] = new long[d + 1];
			System.arraycopy(_items, 0, items, 0, _items.length);
			_items = items;
			_items[d] = (value ? (1L << (2 * r)) : 0L);
			_size = i + 1;
			return false;
		}

		boolean res = ((_items[d] >> (2 * r)) & 0x1) != 0L;
		if(value)
			_items[d] |= (1L << (2 * r));
		else
			_items[d] &= ~(1L << (2 * r));

		if(_size <= i)
			_size = i + 1;
		return res;
	}

	/**
	 * Every odd bit set, the left bit of all 32 cells; _TS_RIGHT_BITS has every even bit.
	 */
	private static final long _TS_LEFT_BITS = 0xaaaaaaaaaaaaaaaaL;
	private static final long _TS_RIGHT_BITS = 0x5555555555555555L;

	// clearing one side keeps only the bits of the other side
	public void clearLeftBits()
	{
		for(int i = 0; i < _items.length; i++)
		{
			_items[i] &= _TS_RIGHT_BITS;
		}
	}

	public void clearRightBits()
	{
		for(int i = 0; i < _items.length; i++)
		{
			_items[i] &= _TS_LEFT_BITS;
		}
	}

	/**
	 * Reads cell i; a word past the array counts as 0 and the array is not grown.
	 */
	public byte get(int i)
	{
		int d = i / CHUNCK_SIZE;
		int r = i % CHUNCK_SIZE;

		if(d >= _items.length)
			return 0;
		return (byte) ((_items[d] >> (2 * r)) & MASK);
	}

	public boolean getLeftBit(int i)
	{
		int d = i / CHUNCK_SIZE;
		int r = i % CHUNCK_SIZE;

		if(d >= _items.length)
			return false;
		return ((_items[d] >> (2 * r)) & 0x2) != 0L;
	}

	public boolean getRightBit(int i)
	{
		int d = i / CHUNCK_SIZE;
		int r = i % CHUNCK_SIZE;

		if(d >= _items.length)
			return false;
		return ((_items[d] >> (2 * r)) & 0x1) != 0L;
	}

	/**
	 * Zeroes the words but keeps the array's length.
	 */
	public void clear()
	{
		for(int i = 0; i < _items.length; i++)
			_items[i] = 0;
		_size = 0;
	}

	/**
	 * True when every stored bit is 0, whatever _size says.
	 */
	public boolean isEmpty()
	{
		for(int i = 0; i < _items.length; i++)
		{
			if(_items[i] != 0L)
				return false;
		}
		return true;
	}

	/**
	 * Returns the first cell index holding val, scanning every word including cells past _size,
	 * which are 0; so find(0) on a fresh set returns 0, and a val outside 0..3 never matches and
	 * gives -1.
	 */
	public int find(byte val)
	{
		for(int i = 0; i < _items.length; i++)
		{
			for(int j = 0; j < CHUNCK_SIZE; j++)
			{
				if(((_items[i] >> (2 * j)) & MASK) == val)
					return i * CHUNCK_SIZE + j;
			}
		}
		return -1;
	}

	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof TwoBitSet))
			return false;
		TwoBitSet r = (TwoBitSet) o;
		// Sizes are equal here, but the word arrays can still differ in length (clear keeps the
		// words); words past the shorter array hold only cells past size, which are 0, so the loop
		// stops at the shorter length.
		if(_size != r._size)
			return false;
		if(r == this)
			return true;
		for(int i = 0; i < _items.length && i < r._items.length; i++)
		{
			if(_items[i] != r._items[i])
				return false;
		}

		return true;
	}

	/**
	 * Adds the high and low 32-bit halves of each word; the (int) cast keeps the low 32 bits.
	 */
	@Override
	public int hashCode()
	{
		int res = 0;

		for(int i = 0; i < _items.length; i++)
			res += (int) (_items[i] >> 32) + (int) (_items[i] & 0xffffffffffffffffL);
		return res;
	}

	public int size()
	{
		return this._size;
	}

	/**
	 * A copy of the packed words in the layout above, so changes to it do not reach this set.
	 */
	public long[] toArray()
	{
		return _items.clone();
	}

	/**
	 * Copies the size and all words into a new array, so later changes to either set do not affect
	 * the other.
	 */
	public TwoBitSet(TwoBitSet r)
	{
		_size = r._size;
		_items = new long[r._items.length];
		System.arraycopy(r._items, 0, _items, 0, _items.length);
	}

	@Override
	public Object clone()
	{
		return new TwoBitSet(this);
	}

	public TwoBitSetEnumerator GetEnumerator()
	{
		return new TwoBitSetEnumerator(this);
	}

	/**
	 * Counts cell indexes upward from 0; _current starts at -1 so the first MoveNext gives 0, and
	 * it returns false when the index reaches _size, which is read at each call.
	 */
	public class TwoBitSetEnumerator
	{
		TwoBitSet _base = null;
		int _current = -1;

		public TwoBitSetEnumerator(TwoBitSet s)
		{
			_base = s;
		}

		public boolean MoveNext()
		{
			if(++_current == this._base._size)
				return false;
			return true;
		}

	}

}
