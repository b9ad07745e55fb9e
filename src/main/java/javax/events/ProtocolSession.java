package javax.events;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Output side of a session: stream and writer access plus simple settings.
 */
public interface ProtocolSession
{

    public SessionStream getReader ( ) throws IOException;

    public PrintWriter getWriter ( ) throws IOException;

    public void setTimeout ( int timeout );

    /**
     * Unlike getWriter and flush, this declares no IOException, so implementations cannot throw
     * checked I/O errors from it.
     */
    public void sendCommand ( String command );

    public void flush ( ) throws IOException;
}
