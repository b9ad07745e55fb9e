/*
 * Adds a mode setting, coded responses, single-line output and named string properties to
 * ProtocolSession's stream and writer access.
 */
package javax.events.protocol;

import java.io.IOException;

import javax.events.ProtocolSession;

/**
 * Session with additional status, response and property operations.
 */
public interface ProtocolCommands
        extends ProtocolSession
{

    public void setMode ( int value );

    /**
     * Declared to throw IOException, unlike setMode and setProperty.
     */
    public void sendResponse ( int code, String response ) throws IOException;

    public void sendLine ( String command ) throws IOException;

    public void setProperty ( String property, String defaultValue );

    public String getProperty ( String property );
}
