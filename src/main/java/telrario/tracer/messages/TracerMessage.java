/*
 * Base for the trace messages: the constructor takes the tracer from the registrar, subclasses
 * build text in format, makeStringForm caches it, and trace hands the message to the tracer.
 */
package telrario.tracer.messages;

import telrario.lang.synchronization.TestManager;
import telrario.tracer.Tracer;

public abstract class TracerMessage {
	protected Tracer tracer;
	protected TestManager registrar;
	protected StringBuffer stringForm;
	
	public final TestManager getRegistrar() {
		return registrar;
		}
	
    public TracerMessage(TestManager registrar) {
		this.registrar = registrar;
		this.tracer = registrar.getTracer();
    	}

	public void makeStringForm() {
		stringForm = format();
		}
	
    protected abstract StringBuffer format();
    
    public final void trace() {
    	tracer.traceMessage(this);
    	}
    
	/**
	 * Holds null until makeStringForm has run at least once.
	 */
	public StringBuffer getStringForm() {
		return stringForm;
		}
	}
