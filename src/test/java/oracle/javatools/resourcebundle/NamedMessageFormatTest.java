/*
 * Checks that NamedMessageFormat replaces {NAME} tokens with values from a map, converting
 * non-string values to text.
 */
package oracle.javatools.resourcebundle;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class NamedMessageFormatTest
{
    @Test
    void namedParametersAreSubstituted()
    {
        Map<String, String> values = new HashMap<String, String>();
        values.put("NAME", "Bob");
        // A null value is written as empty text, leaving the trailing "the " seen below.
        values.put("THING", null);
        assertEquals("Bob, don't forget the ", new NamedMessageFormat("{NAME}, don't forget the {THING}").format(values));
        assertEquals("no tokens", NamedMessageFormat.formatMsg("no tokens", Map.of()));
        assertEquals("It's 5", NamedMessageFormat.formatMsgPlain("It's {A}", Map.of("A", 5)));
        // The two maps are combined: COUNT comes from the first and USER from the second.
        assertEquals("Ann's 3", NamedMessageFormat.formatMsgMixed("{USER}'s {COUNT}", Map.of("COUNT", 3), Map.of("USER", "Ann")));
        // A token with no value in the map is an error rather than being left in the text.
        assertThrows(IllegalArgumentException.class, () -> NamedMessageFormat.formatMsg("{A} and {B}", Map.of("A", 1)));
    }
}
