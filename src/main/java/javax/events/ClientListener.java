package javax.events;

import java.util.EventListener;

/**
 * Listener notified with {@link ClientEvent}s.
 */
public interface ClientListener
        extends EventListener
{

    /**
     * Both callbacks are abstract, so every listener must implement each one.
     */
    public void onStart ( ClientEvent event );

    public void onStop ( ClientEvent event );
}
