package javax.events;

/**
 * An object that {@link ClientEvent}s are fired from.
 */
public interface EventSource
{
}
