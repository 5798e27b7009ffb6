package telrario.lang;

import telrario.lang.synchronization.TestManager;

/**
* This class shows possible transitions from the given initial state
* for the given model.
*/
public class GraphExplorer
{
// Constants
	protected static final int defaultNumberOfNoncriticalErrorsToIgnore = 20;
	/**
	 * A negative limit turns its check off, because every check first tests the limit with >= 0. A
	 * limit of zero stops the run before any action is performed.
	 */
	protected static final int defaultMaximumPathLength = 15000;
	protected static final int defaultMaximumNumberOfStates = 300;
	protected static final int defaultMaximumNumberOfTransitions = 3000;
	/**
	 * This is also the starting value of finishReason, so a run that is never started reports it.
	 */
	protected static final String allTestedReason = "Test is complete. All available transitions are tested";
	protected static final String tooLongPathReason = "Test is stopped because the constructed path's length exceeds the maximum allowed";
	protected static final String criticalErrorReason = "Test is stopped after a critical error";
	protected static final String tooManyErrorsReason = "Test is stopped because the number of errors detected exceeds the maximum allowed";
	protected static final String tooManyStatesReason = "Test is stopped because the number of different states found exceeds the maximum allowed";
	protected static final String tooManyTransitionsReason = "Test is stopped because the number of different transitions found exceeds the maximum allowed";
	protected static final String stateCalculationErrorReason = "Test is stoped because of an exception during state calculation";
	protected static final String reductionErrorReason = "Test is stopped because of an exception in reduction method";
	protected static final String emptyScenarioReason = "Test is stopped because the scenario used has no scenario methods";
	
// Parameters

	/** The maximal number of errors allowed for the test run to continue */
	protected int numberOfNoncriticalErrorsToIgnore = defaultNumberOfNoncriticalErrorsToIgnore;
	/** The path length to explore */
	protected int maximumPathLength = defaultMaximumPathLength;
	/** The number of different model states to reach  */
	protected int maximumNumberOfStates = defaultMaximumNumberOfStates;
	/** The number of transitions to reach */
	protected int maximumNumberOfTransitions = defaultMaximumNumberOfTransitions;
	/** If this flag is set, the test run performs reduction after each performed transition */
	protected boolean useReduction = false;

// Possible reasons for test finish and status
	/** The number of non-critical errors already found */
	protected int numberOfNoncriticalErrors = 0;
	/** The current path's length */
	protected int currentPathLength = 0;
	/** The number of different states reached */
	protected int numberOfStates = 0;
	/** The number of transitions that were already performed */
	protected int numberOfTransitions = 0;
	
	/** Has test started? */
	protected boolean hasStarted = false;	
	/** The reason why the test was stopped */
	protected String finishReason = allTestedReason;	
	
// Constructors
	/**
	* Creates an initializes a GraphExplorer instance with default properties.
	*/
	public GraphExplorer()
	{
	}

	/**
	* Creates an initializes a GraphExplorer instance with given properties.
	*
	* @param p_numberOfNoncriticalErrorsToIgnore The maximal number of errors allowed
	*        for the test run to continue.
	*/
	public GraphExplorer(int p_numberOfNoncriticalErrorsToIgnore)
	{
		numberOfNoncriticalErrorsToIgnore = p_numberOfNoncriticalErrorsToIgnore;
	}
	
	/**
	* Creates an initializes a GraphExplorer instance with given properties.
	*
	* @param p_numberOfNoncriticalErrorsToIgnore The maximal number of errors allowed
	*        for the test run to continue.
	* @param p_maximumPathLength The maximal length of path that should be explored.
	*/
	public GraphExplorer(int p_numberOfNoncriticalErrorsToIgnore, int p_maximumPathLength)
	{
		numberOfNoncriticalErrorsToIgnore = p_numberOfNoncriticalErrorsToIgnore;
		maximumPathLength = p_maximumPathLength;
	}
	
	/**
	* Creates an initializes a GraphExplorer instance with given properties.
	*
	* @param p_numberOfNoncriticalErrorsToIgnore The maximal number of errors allowed
	*        for the test run to continue.
	* @param p_maximumPathLength The maximal length of path that should be explored.
	* @param p_useReduction If set, the test run will perform reduction after each
	*        performed transition.
	*/
	public GraphExplorer(int p_numberOfNoncriticalErrorsToIgnore, int p_maximumPathLength, boolean p_useReduction)
	{
		numberOfNoncriticalErrorsToIgnore = p_numberOfNoncriticalErrorsToIgnore;
		maximumPathLength = p_maximumPathLength;
		useReduction = p_useReduction;
	}
	
// Testing methods
	/**
	* Starts traversal using the given model instance.
	*/
	public void run(TestingModel p_model)
	{
		// The manager is fetched before the try, so the finally block can always trace the finish
		// reason.
		TestManager  tm = TestManager.getRegistrar();
		try {
		
			// Initialize, start TestManager
			tm.scenarioStart(p_model);
			tm.stateEnter(0,"Single");
			// If initialization refuses to start, the finally block still traces the reason it
			// set.
			if (!initializeTestPrivate())   
				return;
			
			// Perform the first action
			AbstractAction nextAction = p_model._ts_initialize();
			// A null first action means the scenario has no methods to try.
			if (nextAction == null)
			{
				finishReason = emptyScenarioReason;
				return;
			}
			
			// The first action comes from _ts_initialize; each later one comes from _ts_next given
			// the previous action.
			do {
				// This returns false only when the path length limit is reached. Critical or
				// excess errors are thrown instead and leave through the finally block.
				if (!performActionPrivate(tm,p_model,nextAction))
				{
					return;
				}
				
				// The transition was not performed: step back and try the next action
				if (!tm.transitionPerformed()) 
				{
					// The length was increased before execution, so it is taken back here.
					// Otherwise a step that did not happen would count toward the limit. The
					// continue jumps to the while condition, so the next action is still fetched.
					currentPathLength--;
					continue;
				}
						
				// Perform reduction if necessary
				if (useReduction)
				{
					// A failure here sets reductionErrorReason and propagates, ending the run.
					performReduction(tm,p_model);
				}
				
				// Enter single state
				tm.stateEnter(0,"Single");
			} 
			while((nextAction = p_model._ts_next(nextAction)) != null);
			// This is reached only when _ts_next returns null.
			finishReason = allTestedReason;
		}
		catch(Throwable error)
		{
			// Test exceptions keep the reason set by checkException, the reduction or the state
			// calculation; any other error aborts the run, so the trace must not report it complete.
			if (!(error instanceof TestException))
				finishReason = criticalErrorReason;
			throw error;
		}
		finally {
			// This runs on every exit, including thrown exceptions, so the trace always records
			// why the run stopped.
			tm.scenarioEnd(finishReason);
		}
	}


	/**
	* Performs the actions entitled by the setting of this object.
	* Comes here before the execution of any action.
	*
	* @return Returns false if the test should be stopped.
	*/
	private boolean initializeTestPrivate()
	{
		// Once this is set, the setters stop changing the limits for the rest of this object's
		// life.
		hasStarted = true;

		if (maximumPathLength == 0) // no methods to try in idle state?
		{
			finishReason = tooLongPathReason + " (" + 0 + ")";			
			return false;
		}
		
		return true;
	}
	
	/**
	* Performs the actions entitled by the setting of this object.
	* Comes here to execute the next action of the scenario.
	*
	* @return Returns false if the test should be stopped.
	*/
	private boolean performActionPrivate(TestManager p_manager, TestingModel p_model, AbstractAction p_action)
	{
		// Test its restriction over the path length
		if (maximumPathLength >= 0
			&& currentPathLength >= maximumPathLength)
		{
			finishReason = tooLongPathReason + " (" + maximumPathLength + ")";			
			return false;
		}		
		
		// The post-increment gives the transition the current length as its id. For example, the
		// first transition gets id 0 and leaves the length at 1.
		p_manager.transitionStart(currentPathLength++,p_model,p_action);
		
		try 
		{
			p_model._ts_execute(p_action);
			return true;
		}
		catch(TestException error)
		{
			// checkException throws for critical errors or once the error budget is used up. Any
			// other error counts as a performed step.
			checkException(p_manager,error);
			return true;
		}
		finally 
		{
			// This runs even when checkException throws, so every transitionStart is paired with a
			// transitionEnd.
			p_manager.transitionEnd();
		}
	}
	
	/* Performs reduction in the corresponding action is called during test run.  
	*/
	protected void performReduction(TestManager p_manager, TestingModel p_model)
	{
		p_manager.traceScenarioMessage("Performing reduction");
		try {
			p_model.reduce();
		}
		catch(TestException error) 
		{
			// A TestException is rethrown unchanged; any other throwable is wrapped in a
			// ReductionException.
			finishReason = reductionErrorReason;
			throw error;
		}
		catch(Throwable error) 
		{
			finishReason = reductionErrorReason;
			throw new ReductionException(p_model,error);
		}	
		finally {
			p_manager.traceScenarioMessage("Reduction complete");
		}
		
		
	}
	
	/**
	* Performs the actions entitled by the setting of this object.
	*
	* @return Returns false if the test should be stopped.
	*/
	protected boolean initializeTest()
	{
		// Unlike initializeTestPrivate, this also refuses to start when the transition limit is
		// zero.
		hasStarted = true;

		// Test its restriction over the path length
		if (maximumPathLength == 0) // no methods to try in idle state?
		{
			finishReason = tooLongPathReason + " (" + 0 + ")";			
			return false;
		}
		
		// Test its restriction over the max number of transitions
		if (maximumNumberOfTransitions == 0) // no methods to try in idle state?
		{
			finishReason = tooManyTransitionsReason + " (" + 0 + ")";			
			return false;
		}
		
		return true;
	}
	
	/**
	* Calculates the single possible state value for test.
	*/
	public Object getInitialState()
	{
		// The state is always the constant "Single", which matches the stateEnter calls in run.
		return "Single";
	}

	/**
	* Performs an action moving in test depth.
	* Comes here to execute an action which is regarded as a new one.
	*
	* @return Returns false if the test should be stopped.
	*/
	protected boolean performNewAction(TestManager p_manager, TestingModel p_model, AbstractAction p_action)
	{
		// Test its restriction over the path length
		if (maximumPathLength >= 0
			&& currentPathLength++ >= maximumPathLength)
		{
			// The condition has already increased currentPathLength, so a refused step is counted
			// too. With a limit of 3, the fourth call compares 3, stops, and leaves the length at
			// 4.
			finishReason = tooLongPathReason + " (" + maximumPathLength + ")";			
			p_manager.traceScenarioMessage(finishReason);
			return false;
		}
			
		// Test its restriction over the max number of transitions
		if (maximumNumberOfTransitions >= 0
			&& numberOfTransitions >= maximumNumberOfTransitions)
		{
			// This is checked only after the path length check has passed.
			finishReason = tooManyTransitionsReason + " (" + maximumNumberOfTransitions + ")";			
			p_manager.traceScenarioMessage(finishReason);
			return false;
		}
		
		// The post-increment gives the new transition the current count as its depth id, starting
		// from 0.
		return performAction(p_manager,p_model,p_action,numberOfTransitions++);
	}
		
	/**
	* Performs an action moving in test depth.
	* Comes here to execute an action which is regarded as an old one (that was performed earlier in other part of test).	
	*
	* @return Returns false if the test should be stopped.
	*/
	protected boolean performOldAction(TestManager p_manager, TestingModel p_model, AbstractAction p_action, int p_depthId)
	{
		// Test its restriction over the path length
		if (maximumPathLength >= 0
			&& currentPathLength++ >= maximumPathLength)
		{
			finishReason = tooLongPathReason + " (" + maximumPathLength + ")";			
			p_manager.traceScenarioMessage(finishReason);
			return false;
		}		
		
		// An old action reuses the depth id it was given and does not increase
		// numberOfTransitions.
		return performAction(p_manager,p_model,p_action,p_depthId);
	}

	
	/**
	* Performs an action moving in test depth.
	*/
	protected boolean performAction(TestManager p_manager, TestingModel p_model, AbstractAction p_action, int p_depthId)
	{
		p_manager.transitionStart(p_depthId,p_model,p_action);
		
		try 
		{
			p_model._ts_execute(p_action);
			return true;
		}
		catch(TestException error)
		{
			checkException(p_manager,error);
			return true;
		}
		finally 
		{
			p_manager.transitionEnd();
		}
	}

	/**
	* Checks that next state can be reached.
	*
	* @return Returns false if the test should be stopped.
	*/
	protected boolean checkStates(TestManager p_manager)
	{
		// Test its restriction over the max number of states
		if (maximumNumberOfStates >= 0
			&& numberOfStates >= maximumNumberOfStates)
		{
			// This only compares; numberOfStates is never increased in this class.
			finishReason = tooManyStatesReason + " (" + maximumNumberOfStates + ")";
			return false;
		}		

		return true;
	}

	
	/**
	* Checks that the given exception is not among prohibited cases.
	*/
	protected void checkException(TestManager p_manager, TestException p_e)
	{
		// A critical error aborts the run whatever the error budget is.
		if (p_e.isCritical()) // any critical error immediately leads to the test abort
		{ 
			finishReason = criticalErrorReason;
			throw p_e;
		}
		
		// Test its restriction over number of errors
		if (numberOfNoncriticalErrorsToIgnore >= 0
			&& ++numberOfNoncriticalErrors > numberOfNoncriticalErrorsToIgnore)
		{
			// The counter is pre-incremented and compared with >. With a budget of 20, twenty
			// errors are tolerated and the 21st throws. A negative budget short-circuits the test,
			// so the error is never counted or thrown.
			finishReason = tooManyErrorsReason;
			throw p_e;
		}
		else
			return;	
	}
	
	/**
	* Calculates the current state of the model.
	*/
	protected Object retrieveState(TestingModel p_model)
	{
		try {
			return p_model._ts_state();
		}
		catch(TestException error) 
		{
			// A TestException is rethrown unchanged; any other throwable is wrapped.
			finishReason = stateCalculationErrorReason;
			throw error;
		}
		catch(Throwable error) 
		{
			finishReason = stateCalculationErrorReason;
			throw new GenStateCalculationException(p_model,error);
		}			
	}
	
	
	
// Set parameters
	/**
	* Sets the entitled parameter.
	*/
	public void setMaximumNumberOfStates(int p_maximumNumberOfStates)
	{
		// The change is silently ignored after the run has started.
		if (!hasStarted)
			maximumNumberOfStates = p_maximumNumberOfStates;
	}

	/**
	* Sets the entitled parameter.
	*/
	public void setMaximumNumberOfTransitions(int p_maximumNumberOfTransitions)
	{
		if (!hasStarted)
			maximumNumberOfTransitions = p_maximumNumberOfTransitions;
	}

	/**
	* Sets the entitled parameter.
	*/
	public void setMaximumPathLength(int p_maximumPathLength)
	{
		if (!hasStarted)
			maximumPathLength = p_maximumPathLength;
	}

	/**
	* Sets the entitled parameter.
	*/
	public void setNumberOfNoncriticalErrorsToIgnore(int p_numberOfNoncriticalErrorsToIgnore)
	{
		if (!hasStarted)
			numberOfNoncriticalErrorsToIgnore = p_numberOfNoncriticalErrorsToIgnore;
	}

	/**
	* Sets the entitled parameter.
	*/
	public void setUseReduction(boolean p_useReduction)
	{
		if (!hasStarted)
			useReduction = p_useReduction;
	}

// Accessors
	/**
	* Returns the reason why the test run was stopped.
	*/
	public String getFinishReason()
	{
		return finishReason;
	}
	
}
