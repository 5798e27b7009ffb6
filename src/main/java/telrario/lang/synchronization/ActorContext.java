package telrario.lang.synchronization;

import telrario.util.IdentityMap;
import telrario.util.IdentityToIntMap;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;

import java.util.Iterator;

public class ActorContext {
  /**
   * A negative marker, so it can never collide with an event count, which starts at 0 and only
   * grows.
   */
  public static final int ACTOR_FINISHED = -1; // the constant stored in the actorPositions IdentityToIntMap for all finished actors

  private IdentityToIntMap actorPositions = new IdentityToIntMap(); // map for the current actors positions
  // (the number of the last finished event or ACTOR_FINISHED)

  private IdentityToIntMap snapshot; // the map for snapshot of actorPositions

  private IdentityMap queues = new IdentityMap(); // map for the actors message queues

  private int newActors = 0; // the number of registered actors

  private int actorsInLatch = 0; // the number of actors waiting in startup latch

  private Object counterLatch; // the latch to wake ActorContext.startActors() method
  // by counting actors in startup latch.


  // CONSTRUCTORS ---------------------------------------------------------------------------
  public ActorContext(ActorContext previous) {
    // The first frame creates the startup latch; later frames share it so all frames count against
    // one monitor.
    if (previous == null)
      counterLatch = new Object();
    else {
      // A frame may only begin once the previous frame's positions stopped changing since the last
      // snapshot.
      if (!previous.actorPositions.equals(previous.snapshot))
        throw new Error("ACTORS ARE NOT QUIESCENT IN THE PREVIOUS FRAME");

      for (Iterator i = previous.actorPositions.keySet().iterator(); i.hasNext(); ) {
        Object o = i.next();
        int k = previous.actorPositions.get(o);
        // Finished actors are dropped; live actors keep their position and their message queue
        // into the new frame.
        if (k != ACTOR_FINISHED) {
          actorPositions.put(o, k);
          queues.put(o, previous.queues.get(o));
        }
      }

      counterLatch = previous.counterLatch;
    }
  }

  // REGISTRATION ---------------------------------------------------------------------------
  // Called from ActorThread constructor
  public void registerActor(ActorThread actor) {
    actorPositions.put(actor, 0);
    queues.put(actor, new LinkedQueue());
    newActors++;
  }

  // SYNCHRONIZATION ------------------------------------------------------------------------

  // There are 3 synchronization points:
  // 1) startActors - the point where the main test thread waits in the latch
  //    until all actors are started
  // 2) reachCommonStart - the point where all actor threads are waiting in the latch
  //    until startActors releases them
  // 3) waitForFrameEnd - the point where the main test thread waits quiescent state during next frame

  public void _ts_startActors() {
    // Actors carried over from the previous frame are running already; only new ones start.
    for (Iterator i = actorPositions.keySet().iterator(); i.hasNext(); ) {
      ActorThread a = (ActorThread) i.next();
      if (a.getState() == Thread.State.NEW) a.start();
    }

    synchronized (counterLatch) {
      // Loops rather than waits once, so spurious wakeups and early notifies from reachCommonStart
      // are tolerated.
      while (actorsInLatch != newActors) {
        try {
          counterLatch.wait();
        } catch (InterruptedException e) {
          throw new Error("MAIN TEST THREAD IS INTERRUPTED WHILE WAITING FOR ACTORS START-UP");
        }
      }
    }

    // Taking the snapshot and waking the actors under one lock means no actor can shift before the
    // baseline exists.
    synchronized (this) {
      snapshot = (IdentityToIntMap) actorPositions.clone();
      notifyAll();
    }
  }

  // Called from ActorThread.run()
  public synchronized void reachCommonStart() {
    // Counter is bumped while this object's monitor is already held, so startActors cannot
    // notifyAll before this actor reaches wait().
    synchronized (counterLatch) {
      actorsInLatch++;
      counterLatch.notify();
    }

    try {
      wait();
    } catch (InterruptedException e) {
      throw new Error("ACTOR THREAD IS INTERRUPTED WHILE WAITING IN START-UP LATCH");
    }
  }

  public void _ts_waitForFrameEnd(int timeout) {
    do {
      try {
        Thread.sleep(timeout);
      } catch (InterruptedException e) {
        throw new Error("MAIN TEST THREAD IS INTERRUPTED WHILE WAITING FOR QUIESCENCE");
      }

      synchronized (this) {
        // Quiescence means no position changed during a whole sleep interval; otherwise the
        // baseline is refreshed and it sleeps again.
        if (actorPositions.equals(snapshot))
          break;
        else
          snapshot = (IdentityToIntMap) actorPositions.clone();
      }
    } while (true);
  }

  // ACTOR MEDIUM ---------------------------------------------------------------------------
  // Advances the position of the current actor thread by one event
  public void _ts_shift() {
    Thread t = Thread.currentThread();
    synchronized (this) {
      // A thread not registered here would read the map's default for a missing key before being
      // incremented.
      actorPositions.put(t, actorPositions.get(t) + 1);
    }
  }

  // Called from ActorThread.run()
  public void finish() {
    synchronized (this) {
      actorPositions.put(Thread.currentThread(), ACTOR_FINISHED);
    }
  }

  // Called from ActorThread._ts_send
  public void send(Object dest, Object o) {
    LinkedQueue q = (LinkedQueue) queues.get(dest);

    try {
      q.put(o);
    } catch (InterruptedException e) {
      throw new Error("ACTOR THREAD INTERRUPTED WHILE SENDING AN EVENT");
    }
  }

  // Called from ActorThread._ts_sendAll
  public void sendAll(Object source, Object o) {
    // Broadcast goes to every queue except the sender's own.
    for (Iterator i = queues.keys().iterator(); i.hasNext(); ) {
      Object t = i.next();

      if (t == source) continue;

      try {
        ((LinkedQueue) queues.get(t)).put(o);
      } catch (InterruptedException e) {
        throw new Error("ACTOR THREAD INTERRUPTED WHILE SENDING AN EVENT");
      }
    }
  }

  // Called from ActorThread._ts_receive
  public Object receive(Object recipient) {
    LinkedQueue q = (LinkedQueue) queues.get(recipient);

    try {
      // Blocks until a message arrives.
      return q.take();
    } catch (InterruptedException e) {
      throw new Error("ACTOR THREAD INTERRUPTED WHILE RECEIVING AN EVENT");
    }
  }
}
