/*
 * Extends BaseInfo with name, description and version strings.
 */
package javax.events.protocol;

import javax.events.BaseInfo;

public interface ClientInfo
        extends BaseInfo
{
    public String getName ( );

    public String getDescription ( );

    public String getVersion ( );

}
