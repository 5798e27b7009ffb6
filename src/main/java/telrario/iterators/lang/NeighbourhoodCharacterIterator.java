/*
 * Visits the chars around point, alternating below and above it: point, point-1, point+1, point-2
 * and so on, up to offset away. Step numbers past 2*offset end the run. shift() jumps over any
 * step whose char would fall outside 0 to Character.MAX_VALUE, so value() never wraps.
 */
package telrario.iterators.lang;

public class NeighbourhoodCharacterIterator extends AbstractCharacterIterator implements ICharacterIterator {

    protected char point = 0;

    protected int offset = 0;

    protected int index = 0;

    public NeighbourhoodCharacterIterator(char point, int offset) {
        // Subtracting Character.MIN_VALUE leaves point itself, so max is the larger of the room
        // above and below point; clamping to it keeps the opposite side in range whenever one side
        // is skipped.
        int max = Math.max(Character.MAX_VALUE - point, point - Character.MIN_VALUE);
        if (offset > max) {
            offset = max;
        }
        if (offset < 0) {
            offset = 0;
        }

        this.point = point;
        this.offset = offset;
    }

    public NeighbourhoodCharacterIterator(char point) {
        this(point, 0);
    }

    public NeighbourhoodCharacterIterator(NeighbourhoodCharacterIterator other) {
        point = other.point;
        offset = other.offset;
        index = other.index;
    }

    public Object clone() {
        return new NeighbourhoodCharacterIterator(this);
    }

    public boolean equals(Object o) {
        if (!(o instanceof NeighbourhoodCharacterIterator)) {
            return false;
        }

        NeighbourhoodCharacterIterator obj = (NeighbourhoodCharacterIterator) o;
        return index == obj.index && point == obj.point && offset == obj.offset;
    }

    public char value() {
        return (char) (point + ((index % 2) == 0 ? (index / 2) : (-((index + 1) / 2))));
    }

    public boolean stop() {
        return index > 2 * offset;
    }

    public void shift() {
        index++;
        // Example: point 0, offset 2. Every odd step would go below zero and is skipped, so the
        // run is 0, 1, 2, after which step 6 exceeds 4.
        if ((index % 2) == 0 && point > Character.MAX_VALUE - (index / 2) || (index % 2) == 1 && point < Character.MIN_VALUE + ((index + 1) / 2)) {
            index++;
        }
    }

    public int hashCode() {
        return index + 3 * point + 11 * offset;
    }

}
