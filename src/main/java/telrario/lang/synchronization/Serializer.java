package telrario.lang.synchronization;

import telrario.lang.ModelEvent;
import telrario.lang.MultipleCorrectStatesException;
import telrario.lang.NoCorrectSeriesException;
import telrario.lang.services.DeepOperationManager;
import telrario.util.IdentityMap;
import telrario.util.IntList;
import telrario.util.Utils;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Serializer class checks the consistency of an observed finite sequence of
 * interactions of actors with the actor under test by searching for a correct
 * serialization of the events stored per channel&#046;
 *
 */
public class Serializer {
  private boolean seekAll = true;
  private boolean printAll = false;

  private ModelEvent[] sequence = null;
  private int seq_length = 0;
  private EventPool events = null;
  private IntList stack = new IntList();
  private int[] used = null;

  private IdentityMap storedState = null;
  private IdentityMap endState = null;

  public void setSeekAllSeries(boolean s) {
    seekAll = s;
  }

  public boolean performAnalysis(EventPool p, IdentityMap s) {
    /*
        Performs consistency check of the actor test frame reflected in
        the event pool p. The value returned by the function
        depends on the framework settings for errors processing and
        the only or multiple correct series search.

        p - pointer to the object containing all events
            sent by the tester for the test frame.

        s - pointer to the main identity map of type IdentityMap
        reflecting the current state of the tested actor
        just before the serializability check of this test frame.
    */

    events = p;

    // One slot per event, the most a full series can hold.
    sequence = new ModelEvent[events.size()];
    Arrays.fill(sequence, null);
    seq_length = 0;
    // used[c] is the index of the last event of channel c placed on the stack, or -1 if none.
    used = new int[events.channels()];

    TestManager man = TestManager.getRegistrar();
    int num = 0;

    man.traceModelMessage("serializer: events: " + Utils.endl + events.toString());

    // The pre-frame state is saved so every candidate series replays from the same start.
    storeState(s);

    // First-match mode: any one correct series is enough.
    if (seekAll == false) {
      if (makeNextSequence(s) == true) {
	man.traceModelMessage(printStackWithPrefix("serializer: found series:"));
        this.previous = null;
        stack.clear();
        return true; // return value: correct only or the first correct series only is found
      }
      else {
	man.traceModelMessage("serializer: no correct series found");
        this.previous = null;
        stack.clear();
        throw new NoCorrectSeriesException();
      }
    }

    if (makeNextSequence(s) == true) {
      man.traceModelMessage(printStackWithPrefix("serializer: found " + ++num + " series:"));
      // The first series' end state becomes the reference every later series must reproduce.
      storeEndState(s);
      previous = null;
      restoreState(s);
      while (makeNextSequence(s) == true) {
	man.traceModelMessage(printStackWithPrefix("serializer: found " + ++num + " series:"));
	// Different correct orders that leave different states make the frame ambiguous, so it is
	// rejected.
	if (compareStates(s) != true) {
	  man.traceModelMessage("serializer: found several correct series with different end states");
	  stack.clear();
	  throw new MultipleCorrectStatesException();
	}
        restoreState(s);
        previous = null;
      }

      // On success the actors are left in the end state agreed by all series.
      restoreEndState(s);
      man.traceModelMessage("serializer: no more series");
      previous = null;
      return true;
    }
    else {
      man.traceModelMessage("serializer: no correct series found");
      previous = null;
      throw new NoCorrectSeriesException();
    }
  }

  public void storeState(IdentityMap s) {
    /*
        Preserves the current state of all actors participating in the current test
        frame before the serializability check.
    */
    storedState = new IdentityMap();  // the IdentityMap storedState must store the same identity objects as map s

    // Keys of s are deep-cloned into a fresh map so the live objects can later be rolled back.
    for (Iterator i = s.keys().iterator(); i.hasNext();)
      DeepOperationManager.getDeepClone(i.next(), storedState);
  }

  public void restoreState(IdentityMap s) {
    /*
        Restores the state of all tested actors preserved before the current test frame check.
        The restore operation is assumed to be done in depth deep manner.
    */
    for (Iterator i = s.keys().iterator(); i.hasNext();)
      DeepOperationManager.restoreFromClone(i.next(), storedState);
  }

  public void storeEndState(IdentityMap s) {
    /*
        Stores the final state of all actors at the end of the story
        reconstructed for the current test frame by serializer.
    */
    endState = new IdentityMap();  // the IdentityMap endState must store the same identity objects as map s
    for (Iterator i = s.keys().iterator(); i.hasNext();)
      DeepOperationManager.getDeepClone(i.next(), endState);
  }

  public void restoreEndState(IdentityMap s) {
    /*
        Restores the end state of all tested actors preserved by storeEndState.
        The restore operation is assumed to be done in depth deep manner.
    */
    for (Iterator i = s.keys().iterator(); i.hasNext();)
      DeepOperationManager.restoreFromClone(i.next(), endState);
  }

  public boolean compareStates(IdentityMap s) {
    /*
        Compares the current state of the actors under check with the end state
        stored by storeEndState in deep manner.
    */
    return DeepOperationManager.areStatesDeeplyEqual(s, endState);
  }

  public boolean constructSequence(IdentityMap st) {
    boolean res = false;
    IntList stack = new IntList();
    int t, i, num, position;
    boolean consistent = false;

    num = t = i = position = 0;

    // Reset marks every channel as having no event placed yet.
    for (i = 0; i < events.channels(); i ++) used[i] = -1;

    if (seekAll != true) {
      while (position < events.size()) {
        // t packs a channel and index; see composite.
        ModelEvent e = events.getChannel(channel(t)).get(index(t));

        // Begin execution
        sequence[seq_length++] = e;

        // Check if no contradiction has been reached
        consistent = checkSequence(st) < 0;

        if (!consistent) { // Contradiction found, cancel last step
          // seq_length is decremented after the store, so the null lands one slot past the event
          // just tried.
          sequence[seq_length--] = null;

          // Choose next sibling of the last step
          for (i = getNext(t, events.channels(), events, used); i < 0 && position > 0;
               i = getNext(t, events.channels(), events, used)) {
            sequence[seq_length--] = null;
            stack.removeLast();
            position--;
            used[channel(t)] --;


            t = stack.last();
          }

          if (position <= 0) {
            // Search space exhausted
            break;
            
          }

          t = i;
          continue;
        }

        stack.addLast(t);
        position++;
        used[channel(t)] ++;

        // Jump to the children of t
        i = getNext(-1, events.channels(), events, used);

        // No event can be added and all events are placed, so a full series is built.
        if (i < 0 && position == events.size()) {
          // Complete sequence constructed!
          break;
        }
        // "Leaf" checking
        while (i < 0 && position > 0) {
          sequence[seq_length--] = null;
          stack.removeLast();
          position--;
          used[channel(t)] --;

          i = getNext(t, events.channels(), events, used);
          if (i >= 0) break;

          t = stack.last();
        }

        if (position <= 0)
          // Search space exhausted
          break;

        t = i;
      }
      return res;
    } else {

      while (true) {
        if (position < events.size()) {
          ModelEvent e = events.getChannel(channel(t)).get(index(t));

          // Begin execution
          sequence[seq_length++] = e;

          // Check if no contradiction has been reached
          consistent = checkSequence(st) < 0;

          if (!consistent) { // Contradiction found, cancel last step
            sequence[seq_length--] = null;

            // Choose next sibling of the last step
            i = getNext(t, events.channels(), events, used);
            for (; i < 0 && position > 0;
                 i = getNext(t, events.channels(), events, used)) {
              t = stack.last();

              sequence[seq_length--] = null;

              stack.removeLast();
              position--;
              used[channel(t)] --;
            }

            if (position <= 0 && i < 0) {
              // Search space exhausted
              break;
              
            }

            t = i;
            continue;
          }

          stack.addLast(t);
          position++;
          used[channel(t)] ++;

          // Jump to the children of t
          i = getNext(-1, events.channels(), events, used);

          if (i >= 0 || position != events.size()) {
            // Sequence is not complete yet: "leaf" checking
            while (i < 0 && position > 0) {
              sequence[seq_length--] = null;
              stack.removeLast();
              position--;
              used[channel(t)] --;

              i = getNext(t, events.channels(), events, used);
              if (i >= 0) break;

              t = stack.last();
            }

            if (position <= 0 && i < 0) {
              // Search space exhausted
              break;
              
            }

            t = i;
            continue;
          }
          // Complete sequence constructed!
        }

        // Prints the array reference, not its contents.
        System.out.println("" + ++num + " sequence: " + sequence);

        // Step back from the complete sequence
        i = -1;
        for (; i < 0 && position > 0;
             i = getNext(t, events.channels(), events, used)) {
          t = stack.last();

          sequence[seq_length--] = null;

          stack.removeLast();
          position--;
          used[channel(t)] --;
        }

        if (position <= 0 && i < 0) {
          // Search space exhausted
          break;
          
        }

        t = i;
      }
    }
    return false;
  }

  public boolean makeNextSequence(IdentityMap st) {
    int i, j = 0; // channel of the last removed element
    int e = -1;

    // Starts with all channels concatenated in order, channel 0 first, each in arrival order.
    if (stack.isEmpty()) { // make the first sequence
      for (i = 0, j = 0; i < events.channels(); j = 0, i ++) {
        // Every channel starts fully used; backtracking then decrements these counters.
        used[i] = events.getChannel(i).size() - 1;
        while (j < events.getChannel(i).size()) stack.addLast((i << 16) + (j ++)); // set events to the stack
      }

      // checkSequence returns the index of the first failing event, or -1 on success.
      if ((e = checkSequence(st)) < 0) return true; // the first correct series has been found

      // The failing prefix is kept up to that event so only later positions are changed.
      e ++; // return 1 step back
    } else
      e = events.size();

    for (; ; ) {

      // Pops entries down to position e, returning their events to their channels.
      for (e --, i = (stack.size() - 1); i >= e; i --) {
        // remove events from the stack
        j = (stack.last() >> 16);
        used[j] --;
        stack.removeLast();
      }
      // The next candidate must come from a later channel than the one just popped, which yields
      // the sibling order.
      i = j + 1;

      // find next not empty channel
      for (; i < events.channels() && (used[i] + 1) >= events.getChannel(i).size(); i ++);
      if (e == -1 || i < events.channels()) {
        // Popping past the bottom of the stack means every order was tried.
        if (e == -1) return false; // no series has been found

        for (; ; ) {
          // Places the next unused event of channel i; events in one channel keep their order.
          stack.addLast((i << 16) + (++ used[i]));
          e ++;

          if (e >= events.size()) {
            if ((e = checkSequence(st)) < 0)
              return true; // correct series is found
            else {
              e ++; // return one step back

              break;
            }
          }

          // find next not empty channel
          for (i = 0; i < events.channels() && (used[i] + 1) >= events.getChannel(i).size(); i ++);
          if (i == events.channels()) {
            e --;
            break;
          }
        }
      }
    }
  }


  /**
   * Upper 16 bits hold the channel, lower 16 the index within it.
   */
  public static final int channel(int t) {
    return (t >> 16);
  }

  public static final int index(int t) {
    return (t & 0x0000FFFF);
  }

  public static final int composite(int t, int m) {
    // E.g. channel 2, index 3 gives 2*65536+3 = 131075; indexes of 65536 or more spill into the
    // channel bits.
    return ((t << 16) + m);
  }

  private final int getNext(int t, int channels, EventPool events, int[] used) {
    // t < 0 starts from channel 0; otherwise only channels after t's are tried, skipping siblings
    // already explored.
    for (int i = t < 0 ? 0 : (channel(t) + 1); i < channels; i ++)
      if ((used[i] + 1) < events.getChannel(i).size())
        return ((i << 16) + (used[i] + 1));

    return -1;
  }

  public int checkSequence(IdentityMap s) {
    /*
        Returns the number of the bad element in the group if
        the current suggested series is not consistent,
        and returns -1 if the series was executed correctly.

        s - pointer to the main identity map of type IdentityMap
        reflecting the current state of the tested actor
        just before the serializability check of this test frame.
    */
    TestManager mgr = TestManager.getRegistrar();
    int i, t;
    ModelEvent e;

    mgr.serializationStart();

    mgr.traceModelMessage(printStackWithPrefix("serializer: checking sequence:"));

    for (i = 0; i < stack.size(); i ++) {
      t = stack.get(i);
      e = events.getChannel(channel(t)).get(index(t));

      // Lets the manager know the final event of a complete series is being replayed.
      if ((stack.size() == events.size()) &&
        (i == stack.size() - 1))
        mgr.eventIsTheLastInSequence();

      mgr.setCurrentEvent(e);

      // An event marked by markImmediateResult must be followed directly by an event with the same
      // manager.
      if (previous != null &&
        checkImmediateResult(e)  == false) {

        previous = null;
        // Rolls back to the pre-frame state so the next candidate replays from the start.
        restoreState(s);

        mgr.removeCurrentEvent();
        mgr.serializationEnd();
	return i;
      }

      // An event consumed as an immediate result is not checked again itself.
      if (previous != null) {
        previous = null;
      }
      else
      if (e.check() != true) {
        previous = null;
	restoreState(s);

        mgr.removeCurrentEvent();
        mgr.serializationEnd();
	return i;
      }

      mgr.removeCurrentEvent();
    }

    // A series that ends while a result is still pending fails at its last event.
    if (previous != null) {
      previous = null;
      restoreState(s);
      mgr.serializationEnd();
      return stack.size() - 1;
    }

    mgr.serializationEnd();
    return -1;
  }

  private ModelEvent previous = null;

  public void markImmediateResult(ModelEvent e) {
  	previous = e;
  }
  
  private boolean checkImmediateResult(ModelEvent e) {
  	// Managers are compared by identity.
  	if (e.getManager() != previous.getManager()) {
		TestManager.getRegistrar().traceModelMessage(
			"NO!!! Next event is not the resulting event of the previous call");

        return false;
  	}
	
	TestManager.getRegistrar().traceModelMessage(
		"YES!!! Next event is the resulting event of the previous call");
	
	return true;
  }
  
  private String printStackWithPrefix(String prefix) {
    int i, t;
    StringBuffer s = new StringBuffer(30);

    s.append(prefix);
    s.append(Utils.endl);

    s.append("{");

    for (i = 0; i < stack.size(); i ++) {
      t = stack.get(i);

      s.append(Utils.endl);

      s.append("[");
      s.append(channel(t));
      s.append(", ");
      s.append(index(t));
      s.append("] :");

      s.append(Utils.endl);

      s.append("    ");
      s.append(events.getChannel(channel(t)).get(index(t)).toString(true));
    }

    s.append(Utils.endl);

    s.append("}");

    return s.toString();
  }
}
