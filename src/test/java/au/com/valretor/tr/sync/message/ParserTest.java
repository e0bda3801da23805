package au.com.valretor.tr.sync.message;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentValues;

import au.com.valretor.tr.sync.SyncUtils;
import au.com.valretor.tr.sync.exception.ParserException;
import au.com.valretor.tr.sync.exception.ReceiveException;
import au.com.valretor.tr.sync.message.parse.Parser;
import au.com.valretor.tr.sync.message.receive.Receiver;
import au.com.valretor.tr.sync.message.receive.RecvMsg;
import au.com.valretor.tr.sync.message.receive.RecvMsgAction;
import au.com.valretor.tr.sync.message.receive.RecvMsgContext;
import au.com.valretor.tr.sync.message.receive.RecvMsgEnergy;
import au.com.valretor.tr.sync.message.receive.RecvMsgHandshake;
import au.com.valretor.tr.sync.message.receive.RecvMsgPriority;
import au.com.valretor.tr.sync.message.receive.RecvMsgProject;
import au.com.valretor.tr.sync.message.receive.RecvMsgReference;
import au.com.valretor.tr.sync.message.receive.RecvMsgSummary;
import au.com.valretor.tr.sync.message.receive.RecvMsgTime;
import au.com.valretor.tr.sync.message.receive.RecvMsgTopic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;
import java.util.Iterator;

/**
 * The escaping of text fields, the parsers of the messages the desktop sends and the receiver's
 * check of the type it asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    private static RecvMsg parse(String text) throws Exception {
        return new Parser().parse(text);
    }

    @Test
    public void escapeAndUnEscapeAreExactInverses() {
        assertEquals("a\\pb\\\\c\\ed", SyncUtils.escape("a|b\\c\u0003d"));
        for (String text : new String[] {"a|b\\c\u0003d", "\\p no pipe", "end \\", "\\\\|"}) {
            assertEquals(text, SyncUtils.unEscape(SyncUtils.escape(text)));
        }
        assertEquals("C:\\x\\", SyncUtils.unEscape("C:\\x\\"));
        assertNull(SyncUtils.escape(null));
        assertNull(SyncUtils.unEscape(null));
    }

    @Test
    public void parsersReadWellFormedMessages() throws Exception {
        assertEquals("2.1.0", ((RecvMsgHandshake) parse("HANDSHAKE|Version|2.1.0|")).version);
        RecvMsgSummary sum = (RecvMsgSummary) parse("SUMMARY|DataID||Topics|1|Contexts|2|Times|3"
                + "|Energies|4|Priorities|5|Actions|6|Projects|7|References|8|");
        assertEquals("null 1 2 3 4 5 6 7 8", sum.dataID + " " + sum.nTopics + " " + sum.nContexts
                + " " + sum.nTimes + " " + sum.nEnergies + " " + sum.nPriorities + " "
                + sum.nActions + " " + sum.nProjects + " " + sum.nReferences);

        RecvMsgTopic topic = (RecvMsgTopic) parse("TOPIC|ID|9|Title|Home \\p Garden|");
        assertEquals("9 Home | Garden", topic.id + " " + topic.title);
        RecvMsgContext context = (RecvMsgContext) parse("CONTEXT|ID|10|Title|Phone\\\\Fax|");
        assertEquals("10 Phone\\Fax", context.id + " " + context.title);
        RecvMsgTime time = (RecvMsgTime) parse("TIME|ID|1|Title|5 \\p 10 minutes|");
        assertEquals("1 5 | 10 minutes", time.id + " " + time.title);
        RecvMsgEnergy energy = (RecvMsgEnergy) parse("ENERGY|ID|2|Title|High \\p fast|");
        assertEquals("2 High | fast", energy.id + " " + energy.title);
        RecvMsgPriority priority = (RecvMsgPriority) parse("PRIORITY|ID|3|Title|Low \\\\ later|");
        assertEquals("3 Low \\ later", priority.id + " " + priority.title);

        ContentValues action = ((RecvMsgAction) parse("ACTION|ID|101|Title|Call \\p plumber"
                + "|Notes|Tap\\esink|Date|20240301|Path||TopicID|9|ContextID|10|TimeID||EnergyID|1"
                + "|PriorityID|2|State|D|StartHr|9|StartMn|30|LengthHrs|1|LengthMns|0"
                + "|Delegate|Sam|ParentID|201|Ordinal|3|")).getContentValues();
        assertEquals("Call | plumber", action.getAsString("title"));
        assertEquals("Tap\u0003sink", action.getAsString("notes"));
        assertEquals(new GregorianCalendar(2024, 2, 1).getTimeInMillis(),
                (long) action.getAsLong("date"));
        assertNull(action.getAsLong("time_id"));
        assertEquals("9 10 1 2 D 9 30 1 0 Sam 201 3", action.getAsLong("topic_id") + " "
                + action.getAsLong("context_id") + " " + action.getAsLong("energy_id") + " "
                + action.getAsLong("priority_id") + " " + action.getAsString("status") + " "
                + action.getAsInteger("schd_beg_hrs") + " " + action.getAsInteger("schd_beg_mns")
                + " " + action.getAsInteger("schd_len_hrs") + " "
                + action.getAsInteger("schd_len_mns") + " " + action.getAsString("delegate") + " "
                + action.getAsLong("parent_id") + " " + action.getAsInteger("ordinal"));

        ContentValues project = ((RecvMsgProject) parse("PROJECT|ID|202|Title|Colours|Notes|"
                + "|Purpose|Pick \\p paint|Vision||Brainstorm||Organise||Path|Kitchen/Colours"
                + "|Depth|1|Due|20240315|ParentID|201|TopicID|9|PriorityID||Ordinal|1|"))
                .getContentValues();
        assertEquals("Pick | paint", project.getAsString("purpose"));
        assertEquals(new GregorianCalendar(2024, 2, 15).getTimeInMillis(),
                (long) project.getAsLong("due"));
        assertNull(project.getAsString("notes"));
        assertNull(project.getAsLong("priority_id"));
        assertEquals("Colours Kitchen/Colours 1 201 9 1", project.getAsString("title") + " "
                + project.getAsString("path") + " " + project.getAsInteger("depth") + " "
                + project.getAsLong("parent_id") + " " + project.getAsLong("topic_id") + " "
                + project.getAsInteger("ordinal"));

        RecvMsgReference ref = (RecvMsgReference) parse("REFERENCE|ID|301|Title|Wi-Fi \\p key"
                + "|Notes||TopicID||");
        assertEquals("301 Wi-Fi | key null 8", ref.reference.id + " " + ref.reference.title
                + " " + ref.reference.notes + " " + ref.reference.topicId);

        for (RecvMsg.Type type : asList(RecvMsg.Type.END, RecvMsg.Type.OK, RecvMsg.Type.FAILED,
                RecvMsg.Type.CANCEL, RecvMsg.Type.GOODBYE)) {
            assertEquals(type, parse(type.name() + "|").type);
        }
    }

    @Test
    public void parsersRejectMalformedMessages() throws Exception {
        String action = "ACTION|ID|1|Title|T|Notes||Date|20240301|Path||TopicID|9|ContextID|10"
                + "|TimeID||EnergyID||PriorityID||State|A|StartHr||StartMn||LengthHrs||LengthMns|"
                + "|Delegate||ParentID||Ordinal||";
        String project = "PROJECT|ID|2|Title|P|Notes||Purpose||Vision||Brainstorm||Organise||Path|"
                + "|Depth||Due|20240315|ParentID||TopicID|9|PriorityID||Ordinal||";
        parse(action);
        parse(project);
        String[] malformed = {
            "HANDSHAKE|Version||",
            "SUMMARY|DataID|D|Topics|1|Contexts|2|Times|3|Energies|4|Priorities|5|Actions|6"
                + "|Projects|7|",
            "SUMMARY|DataID|D|Topics|x|Contexts|2|Times|3|Energies|4|Priorities|5|Actions|6"
                + "|Projects|7|References|8|",
            "TOPIC|Id|9|Title|Home|",
            "CONTEXT|ID|10|Title||",
            "TIME|Title|5 minutes|ID|1|",
            "ENERGY|ID||Title|High|",
            "PRIORITY|ID|3|",
            "REFERENCE|ID|301|Notes|N|Title|T|TopicID||",
            "REFERENCE|ID|301|Title||Notes||TopicID||",
            action.replace("20240301", "2024-03-01"),
            action.replace("State|A", "State|X"),
            action.replace("ContextID|10", "ContextID|"),
            action.replace("StartHr|", "StartHr|123"),
            project.replace("20240315", "2024315"),
            project.replace("TopicID|9", "TopicID|"),
            project.replace("Vision", "Vison"),
        };
        for (String text : malformed) {
            assertThrows(text, ParserException.class, () -> parse(text));
        }
        assertThrows(IllegalArgumentException.class, () -> parse("HELLO|"));
        assertThrows(ReceiveException.class, () -> parse("|no code|"));
    }

    @Test
    public void receiverRejectsTypeNotAskedForAndReportsDesktopCancelAndFailure() throws Exception {
        Iterator<String> texts = asList("END|", "OK|", "CANCEL|", "FAILED|").iterator();
        Receiver receiver = new Receiver(texts::next);
        assertEquals(RecvMsg.Type.END, receiver.recv(RecvMsg.Type.ACTION, RecvMsg.Type.END).type);
        assertEquals("Unexpected message received: OK, expected: [TOPIC]", assertThrows(
                ReceiveException.class, () -> receiver.recv(RecvMsg.Type.TOPIC)).getMessage());
        assertEquals("The sync was cancelled on the desktop.", assertThrows(
                ReceiveException.class, () -> receiver.recv(RecvMsg.Type.OK)).getMessage());
        assertEquals("The sync failed on the desktop.", assertThrows(
                ReceiveException.class, () -> receiver.recv(RecvMsg.Type.OK)).getMessage());
    }
}
