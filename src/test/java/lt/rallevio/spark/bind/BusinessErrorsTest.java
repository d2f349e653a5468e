/*
 * Checks SparkBusinessException and SparkMessageType. An exception made from a null collection, an
 * empty list or a null message still holds exactly one message, of error severity, whose code
 * begins with an illegal-creation text. A message that is given is kept as it is. Message types
 * are looked up by their severity letter, with null for an unknown letter.
 */
package lt.rallevio.spark.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.junit.Test;

import lt.rallevio.spark.bind.executor.plsql.errors.SparkBusinessException;
import lt.rallevio.spark.bind.executor.plsql.errors.SparkMessageType;
import lt.rallevio.spark.bind.executor.plsql.errors.SparkUserMessage;
import lt.rallevio.spark.bind.executor.plsql.errors.Spr_user_message_ot;

public class BusinessErrorsTest {

    @Test
    public void businessExceptionWithoutMessagesCarriesAPlaceholderError() {
        SparkBusinessException[] empty = { new SparkBusinessException((Collection<SparkUserMessage>) null),
                new SparkBusinessException(new ArrayList<SparkUserMessage>()),
                new SparkBusinessException((SparkUserMessage) null) };
        for (SparkBusinessException e : empty) {
            assertEquals(1, e.getMessages().size());
            SparkUserMessage message = e.getMessages().iterator().next();
            assertEquals(SparkMessageType.ERROR, SparkMessageType.getType(message.getSeverity()));
            // The placeholder means getMessages is never empty for these three constructions.
            assertTrue(message.getCode().startsWith("Illegal creation"));
        }
        SparkUserMessage warning = new Spr_user_message_ot("W", "LATE", "Paid late");
        // The array constructor keeps the single warning; it is compared by equals after copying
        // into a list.
        assertEquals(Collections.singletonList(warning),
                new ArrayList<SparkUserMessage>(new SparkBusinessException(new SparkUserMessage[] { warning }).getMessages()));
    }

    @Test
    public void messageTypeIsFoundBySeverityAndKnowsWhetherItIsAnError() {
        assertEquals(SparkMessageType.WARNING, SparkMessageType.getType("W"));
        // An unknown severity gives null, not an exception, so callers must check for null.
        assertNull(SparkMessageType.getType("X"));
        assertTrue(SparkMessageType.FATAL.isError());
        assertTrue(SparkMessageType.ERROR.isError());
        assertFalse(SparkMessageType.CONFIRM.isError());
    }
}
