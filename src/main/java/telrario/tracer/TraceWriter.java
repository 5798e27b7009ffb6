/*
 * Declares the sink for formatted trace text: it is configured from Properties and given a test
 * id, header and footer, then driven through prepare, sendMessage and finish.
 */
package telrario.tracer;

import java.util.Properties;

public 
interface TraceWriter extends
    Cloneable
{
    // test id representing the default test thread
    static final int DEFAULT_TEST_ID = 0;
    
    
    public
    void
    configure(Properties props);
    
    
    public
    void
    setTestId(int testId);
    
    
    public
    void
    setTraceHeader(StringBuffer header);
    

    public
    void
    setTraceFooter(StringBuffer footer);
    
    
    public 
    void
    prepare();
    
    
    public
    void
    sendMessage(StringBuffer msg); 
    
    
    public
    void
    finish();
    
    public
    TraceWriter
    clone();
}
