package javax.events;

/**
 * Base of the information types, such as protocol.ClientInfo.
 */
public interface BaseInfo
{
}
