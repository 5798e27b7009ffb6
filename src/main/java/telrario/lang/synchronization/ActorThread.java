/*
 * Base for actor threads: construction registers the thread with its ActorContext; run waits at
 * the shared start latch, runs the subclass body, then marks itself finished; messages travel
 * through the context's per-actor queues.
 */
package telrario.lang.synchronization;

/**
 * Superclass for all actor threads.
 *
 */


public abstract class ActorThread extends Thread  {
  protected ActorContext actorMedium;

  public ActorThread(ActorContext actorMedium_) {
    actorMedium = actorMedium_;
    actorMedium.registerActor(this);
  }

  public void run () {

    TestManager _lv_registrar = TestManager.getRegistrar();
    _lv_registrar.testFrameEnter();

    //////// common start

    actorMedium.reachCommonStart();

    _ts_execute();

    // A finished actor is dropped when the next frame's context is built.
    actorMedium.finish();
    _lv_registrar.testFrameExit();
  }

  public abstract void _ts_execute();

  protected void _ts_send(ActorThread dest, Object o) {
    actorMedium.send(dest, o);
  }

  protected void _ts_sendAll(Object o) {
    actorMedium.sendAll(this, o);
  }

  protected Object _ts_receive() {
    return actorMedium.receive(this);
  }
}
