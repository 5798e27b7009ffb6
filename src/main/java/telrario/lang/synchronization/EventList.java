package telrario.lang.synchronization;

import telrario.lang.ModelEvent;

/**
 * EventList is a dynamic array for storing a structure of Event objects.
 * Constructor EventList allocates a vector of objects with a small starting size&#046;
 * Later on when this vector
 * will be overflown by putting new objects into it, it is automatically resized with the step extent&#046;<br>
 * The copy constructor is used for cloning&#046;<br>
 *
 */

public class EventList {
  private static final int startingSize = 5; // "small" starting size for this structure
  private static final int extent = 5;  // "small" resizing step

  public EventList() {
    items = new ModelEvent[startingSize];
    size = 0;
  }

  public ModelEvent get(int i) {
    // Out of range gives null rather than an exception.
    if (i < 0 || i >= size) return null;
    return items[i];
  }

  public void add(int i, ModelEvent e) {
    // Index equal to size appends; any other out-of-range index is silently ignored.
    if (i < 0 || i > size) return;

    if (items.length > size) {
      if (i < size)
        System.arraycopy(items, i, items, i + 1, size - i);
      items[i] = e;
    } else {
      // Grows by a fixed step of 5, e.g. a full array of 5 becomes 10 slots.
      ModelEvent newItems[] = new ModelEvent[size + extent];
      if (i > 0) System.arraycopy(items, 0, newItems, 0, i);
      // Elements from i onward shift one slot right in the new array to leave room for e.
      if (i < size) System.arraycopy(items, i, newItems, i + 1, size - i);
      newItems[i] = e;
      items = newItems;
    }

    size++;
  }

  public void addLast(ModelEvent e) {
    if (items.length > size) {
      items[size] = e;
    } else {
      ModelEvent newItems[] = new ModelEvent[size + extent];
      System.arraycopy(items, 0, newItems, 0, size);
      newItems[size] = e;
      items = newItems;
    }

    size++;
  }

  public ModelEvent remove(int i) {
    if (i < 0 || i >= size) return null;

    ModelEvent res = items[i];
    if (i < size - 1)
      System.arraycopy(items, i + 1, items, i, size - i - 1);
    size--;

    return res;
  }

  public ModelEvent removeLast() {
    // No bounds check: calling this on an empty list throws.
    ModelEvent res = items[size - 1];
    size--;
    return res;
  }

  public ModelEvent set(int i, ModelEvent e) {
    if (i < 0 || i >= size) return null;

    ModelEvent res = items[i];
    items[i] = e;

    return res;
  }

  public int size() {
    return size;
  }

  public void clear() {
    // Only resets the count; old references stay in the array.
    size = 0;
  }

  public EventList(EventList r) {
    size = r.size;
    items = new ModelEvent[r.items.length];
    // Only the used prefix is copied; capacity matches the source.
    System.arraycopy(r.items, 0, items, 0, size);
  }

  public String toString() {
    StringBuffer r = new StringBuffer("" + size + "[");

    for (int i = 0; i < size; i++) {
      if (i != 0) r.append(", ");
      r.append(items[i].toString());
    }

    r.append("]");

    return r.toString();
  }

  public Object clone() {
    return new EventList(this);
  }

  private ModelEvent items[]; // the storage for events
  private int size; // the number of stored events
}
