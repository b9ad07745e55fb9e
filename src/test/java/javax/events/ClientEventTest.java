/*
 * Checks that a ClientEvent returns the exact source object it was built with.
 */
package javax.events;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ClientEventTest {

    @Test
    public void eventCarriesItsSource() {
        EventSource source = new EventSource() {
        };
        assertSame(source, new ClientEvent(source).getSource());
    }
}
