/*
 * Passes every call on to its writers in the order they were added: test id, header, footer,
 * prepare, messages and finish. clone() clones each writer into a new list, so a copy's writers
 * keep their own state apart from the prototype's.
 */
package telrario.tracer.impl;

import telrario.tracer.TraceWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the trace on to several writers.
 */
public class WriteToMultiple extends AbstractWriter {

    private List<TraceWriter> writers = new ArrayList<TraceWriter>();

    public void addTraceWriter(TraceWriter writer) {
        writers.add(writer);
    }

    @Override
    public WriteToMultiple clone() {
        WriteToMultiple newObj = (WriteToMultiple)super.clone();
        // A new list keeps addTraceWriter on a copy from changing the prototype's writers.
        newObj.writers = new ArrayList<TraceWriter>();
        for (TraceWriter writer : writers) {
            newObj.writers.add(writer.clone());
        }
        return newObj;
    }

    @Override
    public void setTestId(int id) {
        super.setTestId(id);
        for (TraceWriter writer : writers) {
            writer.setTestId(id);
        }
    }

    @Override
    public void setTraceHeader(StringBuffer header) {
        super.setTraceHeader(header);
        for (TraceWriter writer : writers) {
            writer.setTraceHeader(header);
        }
    }

    @Override
    public void setTraceFooter(StringBuffer footer) {
        super.setTraceFooter(footer);
        for (TraceWriter writer : writers) {
            writer.setTraceFooter(footer);
        }
    }

    @Override
    public synchronized void prepare() {
        // Sets the flag itself instead of calling super.prepare(); each writer's own prepare()
        // does its work, such as emptying a file.
        setTracingInProgress(true);
        for (TraceWriter writer : writers) {
            writer.prepare();
        }
    }

    @Override
    public void sendMessage(StringBuffer message) {
        for (TraceWriter writer : writers) {
            writer.sendMessage(message);
        }
    }

    @Override
    public void finish() {
        setTracingInProgress(false);
        for (TraceWriter writer : writers) {
            writer.finish();
        }
    }

}
