/*
 * Provides SLF4J-backed loggers as a LogFactory. The flagged constructor probes SLF4J while stderr
 * is redirected into a buffer. If SLF4J falls back to its no-op factory, it throws
 * NoClassDefFoundError carrying the buffered text; otherwise it echoes that text to the real
 * stderr. createLogger wraps the SLF4J logger named by the caller string.
 */
package logging.redirect;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import org.slf4j.LoggerFactory;
import org.slf4j.helpers.NOPLoggerFactory;

public class StderrLoggerBridge extends LogFactory {
    
    public StderrLoggerBridge() {
    }
    
    StderrLoggerBridge(boolean bridgeActive) {
        assert bridgeActive;
        final StringBuffer sb = new StringBuffer();
        final PrintStream oldErr = System.err;
        try {
            // capture whatever SLF4J prints to stderr while it initializes
            System.setErr(new PrintStream(new CapturingOutputStream(StderrLoggerBridge.this, sb), true, "US-ASCII"));
        } catch (UnsupportedEncodingException x) {
            throw new Error(x); // should never happen
        }
        try {
            // The first getILoggerFactory call makes SLF4J bind. A NOPLoggerFactory result means
            // no working binding was found, so the captured messages become the error text.
            if (LoggerFactory.getILoggerFactory() instanceof NOPLoggerFactory) {
                throw new NoClassDefFoundError(sb.toString());
            } else {
                oldErr.print(sb);
                oldErr.flush();
            }
        } finally {
            // Runs on both paths, so the thrown error also leaves the original stderr in place.
            System.setErr(oldErr);
        }
        
    }
    
    @Override
    public Log createLogger(String caller) {
        return new Slf4jLogAdapter(LoggerFactory.getLogger(caller));
    }
    
}
