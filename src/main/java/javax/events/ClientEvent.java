package javax.events;

import java.util.EventObject;

/**
 * Event carrying the object it was fired from.
 */
public class ClientEvent
        extends EventObject
{

    /**
     * EventObject rejects a null source with IllegalArgumentException.
     */
    public ClientEvent ( EventSource source )
    {
        super ( source );
    }
}
