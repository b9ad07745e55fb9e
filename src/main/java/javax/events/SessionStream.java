package javax.events;

/**
 * The input side of a {@link ProtocolSession}, as its getReader returns it.
 */
public interface SessionStream
{
}
