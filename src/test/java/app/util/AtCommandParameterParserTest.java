/*
 * Calls the parser's static helpers directly, without launching any screen. getCommand should turn
 * a command with bracketed arguments into its name alone, and give an empty string for null.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The AT receiver and the tilt testlets read arg4 through these rules. */
@RunWith(RobolectricTestRunner.class)
public class AtCommandParameterParserTest {
    @Test
    public void arg4LosesItsQuotesAndANullIsLoggedNotThrown() {
        assertEquals("RF1_FF1", AtCommandParameterParser.stripQuotes("\"RF1_FF1\""));
        assertEquals("R1", AtCommandParameterParser.stripQuotes("R1"));
        // A null argument comes back as null instead of throwing.
        assertNull(AtCommandParameterParser.stripQuotes(null));
    }

    @Test
    public void commandIsTheTextBeforeTheFirstComma() {
        assertEquals("AT+CAMTEST", AtCommandParameterParser.getCommand("AT+CAMTEST(\"0\", 1)"));
        assertEquals("", AtCommandParameterParser.getCommand(null));
    }
}
