package telrario.lang.synchronization;

import telrario.iterators.lang.IObjectPairIterator;
import telrario.lang.ModelEvent;
import telrario.lang.coverage.OperationInfo;
import telrario.lang.services.DeepOperationManager;
import telrario.tracer.Tracer;
import telrario.util.IdentityMap;
import telrario.util.IdentitySet;
import telrario.util.IdentityToIntMap;
import telrario.util.WeakIdentityMap;

/**
 * One Test per thread group, held in a static weak map keyed by the group. The private constructor
 * is reached only through getInitTest.
 */
public 
class Test
{
    private static
    WeakIdentityMap map = new
	WeakIdentityMap();
	
	/**
	 * Ids start at 1, so no Test ever gets TraceWriter.DEFAULT_TEST_ID, which is 0.
	 */
	private static int counter = 1;
    
    
    public static final int SYNCHRONOUS 	= 0;
    public static final int WEAK_SYNCHRONOUS= 1;
    public static final int ASYNCHRONOUS 	= 2;
    public static final int CONCURRENT 	= 3;
    
    public static final int EXECUTING = 0;
    public static final int CHECKING = 1;
    
    public static final long DEFAULT_FRAME_TIMEOUT = 100;
    
    private int mode = SYNCHRONOUS; 
    private int frameExecutionMode = SYNCHRONOUS; 
    private int status = EXECUTING;
    private long frameTimeout = DEFAULT_FRAME_TIMEOUT;
    
    private int id;
    private Serializer serializer = new Serializer();
    private EventPool eventPool = new EventPool();
    private IdentityMap state = new IdentityMap();
    private IdentityToIntMap managers = new IdentityToIntMap();

    // Thread manager in the main thread group (if there is main)
    private TestManager mainThreadManager;

    private Tracer tracer;
      
    private int manCounter = 1;
    private IdentitySet objects = new IdentitySet();
    
    // Synchronization
    // shift and inverse of events are 
    // managed separately per test
    private SynchronizationManager smanager;
    
    // certainty
    private IdentitySet calledOperations = new IdentitySet();
    
    public static final int CERTAINTY_BASED_ON_MODEL_CALLS = 1;
    public static final int CERTAINTY_BASED_ON_FRAME_STARTS = 2;
    
    boolean transitionPerformed = true;
    /**
     * Both certainty sources are on by default (1 | 2 = 3). Each setter below replaces the whole
     * mode with one bit rather than toggling it.
     */
    private int certaintyMode = CERTAINTY_BASED_ON_MODEL_CALLS | CERTAINTY_BASED_ON_FRAME_STARTS;
        
    private TraceMessagesBuffer traceMessageBuffer = new TraceMessagesBuffer();
    
    private Test()
    {
        id = counter++;
        smanager = new SynchronizationManager();
        // Each new test adds its own shutdown hook, so its tracer's writer is finished at JVM
        // exit.
        Runtime.getRuntime().addShutdownHook(new TracerFinalizer());
        tracer = Tracer.createTracerObject();
        tracer.setTestId(id);
        // Starts in immediate mode, so messages sent before any frame are traced at once.
        traceMessageBuffer.switchToImmediateTracing();
    }
    
    
    public synchronized boolean isTransitionPerformed()
    {
        return transitionPerformed;
    }
    
    
    public synchronized void setTransitionPerformed(boolean isCertain)
    {
        transitionPerformed = isCertain;
    }
    
    
    
    // certainty
    public void setCertaintyBasedOnModelCalls()
    {
        certaintyMode = CERTAINTY_BASED_ON_MODEL_CALLS;
    }


    public void setCertaintyBasedOnFrameStarts()
    {
        certaintyMode = CERTAINTY_BASED_ON_FRAME_STARTS;
    }


    public synchronized int getCertaintyMode()
    {
        return certaintyMode;
    }
    
    
    public Tracer getTracer()
    {
        return tracer;
    }
    
    
    /**
     * Situation:
     * The same operation is used at different places in the test.
     * We need this method to distinguish its different invocations to
     * determine which one is NOT certain.
     * This method should be used only when the transition is not certain.
     * <p>
     * Example:
     * 1: aList.size();<br>
     * 2: aList.size();<br>
     * 3: aList.size();<br>
     * In this example, if a transition is report as NOT certained,
     * the call to aList.size() at the second or third plase will provide
     * us with a proper certainty information.
     */
    public synchronized boolean isCalledOperation(OperationInfo op)
    {
        // Returns false the first time op is seen and records it. Every later call with the same
        // op returns true.
        if (calledOperations.contains(op))
            return true;
        calledOperations.add(op);
        return false;
    }
    

    /**
     * Called right after the test has been created.
     * @return a test object associated with the group if it exists,
     * otherwise, creates a test object and associate it with the thread group.
     */
     static Test getInitTest(TestManager m) {
	ThreadGroup g = Thread.currentThread().getThreadGroup();
	Test res;
	// Lookup and creation happen under the class lock, so two threads of one group cannot create
	// two tests. The first manager to arrive becomes the main one.
	synchronized (Test.class) {
	    res = (Test) map.get(g);
	    if (res == null) {
		res = new Test();
		res.mainThreadManager = m;
		map.cput(g, res);
	    }
	}
	// Local manager numbers run 1, 2, 3 in order of arrival and are given outside the class lock.
	res.managers.put(m, res.manCounter++);
	return res;
    }
    

    
    /**
     * @return a test associated with the current thread group.
     */
    public static Test getTest() {
	ThreadGroup g = Thread.currentThread().getThreadGroup();
	Test test;
	synchronized (Test.class) {
	    test = (Test) map.get(g);
	}
	return test;
    }

    int getManagerId(TestManager m) {
	// The global manager id joins this test's id with the manager's local number.
	return Serializer.composite(id, managers.get(m));
    }

    int getLocalId(TestManager m) {
	return managers.get(m);
    }


    public int getId() 
    {
        return id;
    }


    public int getMode() 
    {
        return mode;
    }

        
    public void setMode(int mode) 
    {
        this.mode = mode;
    }

    
    public int getStatus() 
    {
        return status;
    }
    

    int getManagerDefaultChannel(TestManager m) {
    return managers.get(m);
    }

    SynchronizationManager getSynchronizationManager() {
    return smanager;
    }

    void registerEvent(ModelEvent e) {
        synchronized (this) {
            // The first model event after an uncertain transition makes it certain, but only when
            // model-call certainty is on and messages are buffered. In synchronous mode the buffer
            // is flushed at the same time.
            if (!transitionPerformed && 
                    (certaintyMode & CERTAINTY_BASED_ON_MODEL_CALLS) != 0 &&
                    !traceMessageBuffer.isEmpty()) {
                transitionPerformed = true;
                if (mode == SYNCHRONOUS)
                    traceMessageBuffer.switchToImmediateTracing();
            }
            // Events are pooled only in asynchronous mode, for the analysis run in closeFrame.
            if (mode == ASYNCHRONOUS) {
                eventPool.addEvent(e);
            } 
        }
    }

    
    void registerFrameStorage(Object r) {
        // Acts only when frames run asynchronously. It switches the test to asynchronous mode and
        // deep-clones r into the saved state used by the analysis.
        if (frameExecutionMode == ASYNCHRONOUS) {
            if ((certaintyMode & CERTAINTY_BASED_ON_FRAME_STARTS) != 0 && !transitionPerformed) 
                transitionPerformed = true;
            mode = ASYNCHRONOUS;
    	    DeepOperationManager.getDeepClone(r, state);
    	}
    }


    void closeFrame() 
    {
    if (mode == ASYNCHRONOUS) 
    	{
    	try {
                // Waits frameTimeout ms (100 by default) so other threads can finish. An interrupt
                // just ends the wait early.
                Thread.sleep(frameTimeout);
    	    } 
    	    catch (InterruptedException ex) {
    	    }
	    
    	    // wait others to terminate. 
	    mainThreadManager.prepareMessageBuffers();
    	    
    	    synchronized (this) 
        	{
        	// Status is CHECKING only while the analysis runs. Afterwards, failed or not, the pool is
        	// emptied and the test goes back to synchronous mode for the next frame.
        	status = CHECKING;
        	try {
            serializer.performAnalysis(eventPool, state);
        	} finally {
        	eventPool.clear();
        	status = EXECUTING;
        	mode = SYNCHRONOUS;
        	}
        	}
        }
    }
    

    /**
     * The result of the event can be immediately observed on
     * the implementation.
     */
    void markImmediateResult(ModelEvent e) 
    {
    serializer.markImmediateResult(e);
    }

    
    public long getFrameTimeout() {
        return frameTimeout;
    }

    public void setFrameTimeout(long millis) {
        frameTimeout = millis;
    }
    
    /**
     * Registers a live model object in the current test.
     * It is neen't to check till the end of the current frame if it is dead or alive.
     * @return two options:
     * <ul>
     * <li> "true" we need to create a state storage,
     * <li> "false" we need to create sharedState
     * </ul>
     * 
     */
    public boolean registerObject(Object o) 
    {
    // Scans every live test. If one already owns o, the result is true only when that test is this
    // one. Otherwise this test claims o and true is returned. The map and the tests' objects are
    // read and changed under the class lock, as getInitTest changes the map.
    synchronized (Test.class) {
    IObjectPairIterator i = map.iterator();
    while (!i.stop()) 
    	{
    	Test t = (Test) i.value2();
    	if (t.objects.contains(o)) 
    	    {
    	    return t == this;
    	    }
    	i.shift();
    	}
    objects.add(o);
    return true;
    }
    }


    public int getFrameExecutionMode() {
        return frameExecutionMode;
    }

    public void setFrameExecutionMode(int frameExecutionMode) {
        this.frameExecutionMode = frameExecutionMode;
    }

    public void setSeekAllSeries(boolean s) {
	serializer.setSeekAllSeries(s);
    }

    
    public TraceMessagesBuffer getTraceMessageBuffer()
    {
        return traceMessageBuffer;
    }


    /**
     * Shutdown-hook thread that finishes the writer of this test's tracer.
     */
    private class TracerFinalizer extends Thread
    {
        public
        TracerFinalizer()
        {
        }
        
        @Override
        public void
        run()
        {
            tracer.finishWriter();
        }
    }


    public boolean isManagerTheMain(TestManager tm)
    {
        return mainThreadManager == tm;
    }
    

    public TestManager getMainThreadManager()
    {
        return mainThreadManager;
    }

    public IdentityToIntMap getManagers() {
	return managers;
    }
}
