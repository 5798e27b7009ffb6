/*
 * Checks AbstractAction's record of initialized state variables and its nested IterationFlags.
 * IterationFlags carries usage, last and independence bits for the iteration variables into an
 * action through retrieveFlags. The tests show that an initialized state variable stays set across
 * next(), and that flags built from an action take only its last bits. They also show that empty
 * and cleared flag sets compare, hash and copy as expected.
 */
package telrario.lang;

import static org.junit.Assert.*;

import org.junit.Test;

public class AbstractActionTest {

  @Test
  public void stateVariableDoesNotEndTheIteration() {
    // As in the iterating scenario of the explorer test, (0, 2, 1) gives two iteration variables
    // and one state variable.
    AbstractAction action = new AbstractAction(0, 2, 1);
    action.setStateVariableInitialized(0);
    assertTrue(action.isStateVariableInitialized(0));
    // Before any flags are retrieved, next() still reports a further step.
    assertTrue(action.next());

    AbstractAction.IterationFlags flags = new AbstractAction.IterationFlags(action);
    flags.setUsage(0);
    flags.setUsage(1);
    action.retrieveFlags(flags);
    // Once both iteration variables are marked used, with last left as taken from the action,
    // next() reports no further combination, while state variable 0 keeps its initialization.
    assertFalse(action.next());
    assertTrue(action.isStateVariableInitialized(0));
    assertFalse(new AbstractAction(0, 2, 1).isStateVariableInitialized(0));
  }

  @Test
  public void iterationFlagsTakeOnlyTheLastBits() {
    AbstractAction action = new AbstractAction(0, 3, 2);
    action.setStateVariableInitialized(0);
    action.setStateVariableInitialized(1);
    // Clearing last for variable 1 on the action shows up in flags built from it, while variable 0
    // keeps last set. Independence and usage are not taken over and read false.
    action.setIterationLast(1, false);
    AbstractAction.IterationFlags flags = new AbstractAction.IterationFlags(action);
    assertFalse(flags.getIndependence(1, 0));
    assertFalse(flags.getIndependence(2, 0));
    assertFalse(flags.getIndependence(2, 1));
    assertFalse(flags.getLast(1));
    assertTrue(flags.getLast(0));
    assertFalse(flags.getUsage(1));
  }

  @Test
  public void iterationFlagsOfSizeZeroAndClearedFlagsKeepTheirLayout() {
    AbstractAction.IterationFlags none = new AbstractAction.IterationFlags();
    AbstractAction.IterationFlags empty = new AbstractAction.IterationFlags(new AbstractAction(0, 0, 1));
    assertTrue(none.isEmpty());
    // A default-constructed flag set starts empty, and after fill() it equals, with the same hash,
    // the flags of an action that has no iteration variables.
    none.fill();
    assertEquals(empty, none);
    assertEquals(empty.hashCode(), none.hashCode());

    AbstractAction.IterationFlags flags = new AbstractAction.IterationFlags(new AbstractAction(0, 2, 0));
    flags.setUsage(1);
    // clear() empties the flags but keeps their size, so the independence bit (1, 0) can still be
    // set afterwards and survives the copy constructor.
    flags.clear();
    assertTrue(flags.isEmpty());
    flags.setIndependence(1, 0, true);
    assertFalse(flags.getUsage(0));
    assertTrue(new AbstractAction.IterationFlags(flags).getIndependence(1, 0));
  }
}
