/*
 * Checks MailToParser: query values are decoded and kept under lower-case keys, a to parameter is
 * appended to the address, and any scheme other than mailto throws.
 */
package app.collect;

import static org.junit.Assert.*;

import com.lanvavik.theme.HttpClientTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HttpClientTestRunner.class)
public class MailToParserTest {

    @Test
    public void readsDecodedQueryParametersUnderLowerCaseKeys() {
        MailToParser mail = MailToParser.parse("mailto:a@x.example?Subject=Hi%20there&body=line%0Atwo&cc");
        assertEquals("a@x.example", mail.getTo());
        assertEquals("Hi there", mail.params.get("subject"));
        assertEquals("line\ntwo", mail.params.get("body"));
        // A key with no = is still kept, mapped to null, so both containsKey and get are checked.
        assertTrue(mail.params.containsKey("cc"));
        assertNull(mail.params.get("cc"));
    }

    @Test
    public void repeatedToIsAppendedToTheAddress() {
        assertEquals("a@x.example, b@y.example", MailToParser.parse("mailto:a@x.example?to=b@y.example").getTo());
    }

    @Test(expected = RuntimeException.class)
    public void rejectsOtherSchemes() {
        MailToParser.parse("http://x.example/?to=a@x.example");
    }
}
