/*
 * Collects tracer messages and either traces each one at once or holds them in insertion order
 * until they are flushed. Test starts each buffer in immediate mode and, in registerEvent, flushes
 * it back to immediate mode once a transition counts as performed. switchToBufferredTracing
 * requires an empty buffer, and extractBufferedMessages hands the held messages out and empties
 * the buffer.
 */
package telrario.lang.synchronization;

import telrario.tracer.messages.SimpleUserInfoMessage;
import telrario.tracer.messages.TaggedUserInfoMessage;
import telrario.tracer.messages.TracerMessage;
import telrario.util.IdentityWrapper;

import java.util.LinkedList;

public
class TraceMessagesBuffer
{
    private LinkedList<IdentityWrapper<TracerMessage>> buffer;
        
    
    public
    TraceMessagesBuffer()
    {
        buffer = new LinkedList<IdentityWrapper<TracerMessage>>();
    }
    
    
    public LinkedList<IdentityWrapper<TracerMessage>>
    getBuffer()
    {
        return buffer;
    }
    
    
    private boolean suppressUserInfo = false;
    public
    void setSuppressUserInfo(boolean suppressUserInfo)
    {
        this.suppressUserInfo = suppressUserInfo;
    }
    
    
    private boolean traceImmediately = true;
    
    
    public
    void addNew(TracerMessage tm)
    {
        // When suppression is on, both kinds of user-info message are dropped before a string form
        // is built, so they are neither traced nor buffered.
        if (suppressUserInfo && (tm instanceof SimpleUserInfoMessage || tm instanceof  TaggedUserInfoMessage))
        {
            return;
        }
        tm.makeStringForm();
        if (traceImmediately)
            tm.trace();
        else
            buffer.addLast(new IdentityWrapper<TracerMessage>(tm));
    }
    
    
    public
    void addAll(LinkedList<TracerMessage> list)
    {
        // Unlike addNew, this always buffers, even in immediate mode, and skips both the user-info
        // filter and makeStringForm.
        for (TracerMessage tm: list)
            buffer.addLast(new IdentityWrapper<TracerMessage>(tm));
    }
    
    
    public
    void switchToBufferredTracing()
    {
        assert buffer.size() == 0;
        traceImmediately = false;
    }
    
    
    public
    void switchToImmediateTracing()
    {
        for (IdentityWrapper<TracerMessage> iw: buffer)
            iw.value().trace();
        buffer.clear();
        traceImmediately = true;
    }
    
    
    public
    void clear()
    {
        buffer.clear();
    }
    
    
    public
    boolean isEmpty()
    {
        return buffer.isEmpty();
    }
    
    
    public synchronized LinkedList<TracerMessage>
    extractBufferedMessages()
    {
        LinkedList<TracerMessage> res = new LinkedList<TracerMessage>();
        for (IdentityWrapper<TracerMessage> iw: buffer)
            res.addLast(iw.value());
        buffer.clear();
        return res;
    }
}
