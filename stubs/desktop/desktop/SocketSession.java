/*
 * Stand-in for the desktop program at the other end of the app's sync, used so the app's sync can
 * be run and tested here. It is not the real desktop program.
 */
package desktop;

import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One sync over one socket, desktop side: each message is UTF-8 text "CODE|Name|Value|...|" ended
 * by an ETX byte, with its text values escaped. It answers the phone's messages from the data set
 * until GOODBYE, CANCEL or a closed socket.
 */
final class SocketSession {

    private static final int ETX = 3;
    private static final int MAX_MSG_SIZE = 5000;
    private static final int READ_TIMEOUT_MS = 30000;
    private static final int MAX_MESSAGES = 100000;
    private static final String LOOKUP = "ID Title";

    /** Request, list, reply and the reply's fields in order; in the order the phone asks. */
    static final String[][] NEXT = {
        {"NEXTTOPIC", "Topics", "TOPIC", LOOKUP},
        {"NEXTCONTEXT", "Contexts", "CONTEXT", LOOKUP},
        {"NEXTTIME", "Times", "TIME", LOOKUP},
        {"NEXTENERGY", "Energies", "ENERGY", LOOKUP},
        {"NEXTPRIORITY", "Priorities", "PRIORITY", LOOKUP},
        {"NEXTACTION", "Actions", "ACTION", "ID Title Notes Date Path TopicID ContextID TimeID"
            + " EnergyID PriorityID State StartHr StartMn LengthHrs LengthMns Delegate ParentID"
            + " Ordinal"},
        {"NEXTPROJECT", "Projects", "PROJECT", "ID Title Notes Purpose Vision Brainstorm Organise"
            + " Path Depth Due ParentID TopicID PriorityID Ordinal"},
        {"NEXTREFERENCE", "References", "REFERENCE", "ID Title Notes TopicID"},
    };

    private final DesktopData mData;
    private final String mVersion;

    SocketSession(DesktopData data, String version) {
        mData = data;
        mVersion = version;
    }

    /**
     * Runs the exchange on the socket and closes it. The data is read at the start and saved at
     * GOODBYE.
     * @return How it ended: "GOODBYE", "CANCEL", "CLOSED" or "FAILED: " and the reason.
     */
    String run(Socket socket) throws Exception {
        try {
            socket.setSoTimeout(READ_TIMEOUT_MS);
            final InputStream in = new BufferedInputStream(socket.getInputStream());
            final OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            mData.load();
            final Map<String, Integer> asked = new HashMap<String, Integer>();
            for (int n = 0; n < MAX_MESSAGES; n++) {
                final String text = recv(in);
                if (text == null) {
                    return "CLOSED";
                }
                final String code = text.substring(0, Math.max(0, text.indexOf('|')));
                final Map<String, String> f = fields(text);
                if ("HANDSHAKE".equals(code)) {
                    send(out, "HANDSHAKE|Version|" + mVersion + "|");
                } else if ("SUMMARY".equals(code)) {
                    send(out, message("SUMMARY", "DataID Topics Contexts Times Energies Priorities"
                            + " Actions Projects References", summary(f)));
                } else if (apply(code, f)) {
                    send(out, "OK|");
                } else if ("GOODBYE".equals(code)) {
                    mData.save();
                    send(out, "GOODBYE|");
                    return "GOODBYE";
                } else if ("CANCEL".equals(code)) {
                    return "CANCEL";
                } else if (!next(out, code, asked)) {
                    send(out, "FAILED|");
                    return "FAILED: unexpected message " + text;
                }
            }
            return "FAILED: too many messages";
        } finally {
            socket.close();
        }
    }

    /**
     * @return The counts to announce. Actions only drop out (done) before they are asked for, and
     *         each reference change may add one, so extra requests get END.
     */
    private JSONObject summary(Map<String, String> phone) throws Exception {
        final JSONObject summary = new JSONObject().put("DataID", mData.getDataID());
        for (String[] next : NEXT) {
            summary.put(next[1], mData.items(next[1]).size());
        }
        final Long refs = lng(phone.get("References"));
        return summary.put("References", summary.getInt("References") + (refs == null ? 0 : refs));
    }

    /**
     * Applies one of the phone's changes, given its fields (dates yyyyMMdd, null when empty).
     * @return false when the code is not a change.
     */
    boolean apply(String code, Map<String, String> f) throws Exception {
        final Long id = lng(f.get("ID"));
        final long done = f.get("Done") == null ? 0L : lng(f.get("Done"));
        if ("NEWTHOUGHT".equals(code)) {
            mData.addThought(f.get("Title"), f.get("Notes"), lng(f.get("TopicID")));
        } else if ("UPDACTION".equals(code) && id != null) {
            mData.updateAction(id, f.get("Date"), done, num(f.get("StartHr")),
                    num(f.get("StartMn")), num(f.get("LengthHrs")), num(f.get("LengthMns")),
                    f.get("Notes"));
        } else if ("UPDPROJECT".equals(code) && id != null) {
            mData.updateProject(id, f.get("Due"), f.get("Purpose"), f.get("Vision"),
                    f.get("Brainstorm"), f.get("Organise"), f.get("Notes"));
        } else if ("REFERENCE".equals(code) && id != null) {
            mData.changeReference(id, lng(f.get("TopicID")), f.get("Title"), f.get("Notes"),
                    f.get("Change"));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Sends the next item of the list a NEXT* request asks for, or END when it is out.
     * @return false when the code is not a NEXT* request.
     */
    private boolean next(OutputStream out, String code, Map<String, Integer> asked)
            throws Exception {
        for (String[] next : NEXT) {
            if (next[0].equals(code)) {
                final List<JSONObject> items = mData.items(next[1]);
                final int i = asked.containsKey(code) ? asked.get(code) : 0;
                asked.put(code, i + 1);
                send(out, i < items.size() ? message(next[2], next[3], items.get(i)) : "END|");
                return true;
            }
        }
        return false;
    }

    /**
     * @return "CODE|Name|Value|...|" of the item's fields, dates as yyyyMMdd. Version and DataID
     *         go raw, as the phone does not un-escape them; the rest escaped.
     */
    private String message(String code, String names, JSONObject item) {
        final StringBuilder sb = new StringBuilder(code).append('|');
        for (String name : names.split(" ")) {
            final Object value = name.equals("Date") || name.equals("Due")
                    ? mData.date(item, name) : item.opt(name);
            final String text = value == null ? "" : value.toString();
            sb.append(name).append('|').append(name.equals("DataID") ? text : escape(text)).append('|');
        }
        return sb.toString();
    }

    /** @return The fields of "CODE|Name|Value|...|" by name, values un-escaped; empty ones null. */
    private static Map<String, String> fields(String text) {
        final String[] parts = text.split("\\|", -1);
        final Map<String, String> fields = new HashMap<String, String>();
        for (int i = 1; i + 1 < parts.length; i += 2) {
            fields.put(parts[i], parts[i + 1].isEmpty() ? null : unEscape(parts[i + 1]));
        }
        return fields;
    }

    /** @return The next message's text; null when the socket closed before one began. */
    private static String recv(InputStream in) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = in.read(); b != ETX; b = in.read()) {
            if (b < 0 && bytes.size() == 0) {
                return null;
            } else if (b < 0 || bytes.size() >= MAX_MSG_SIZE) {
                throw new IOException("Closed inside a message, or one over 5000 bytes.");
            }
            bytes.write(b);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.write(ETX);
        out.flush();
    }

    static String escape(String s) {
        return s.replace("\\", "\\\\").replace("|", "\\p").replace("\u0003", "\\e");
    }

    /** Reverses escape; a backslash before any other character stays as it is. */
    static String unEscape(String s) {
        final StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            final int k = s.charAt(i) == '\\' && i + 1 < s.length()
                    ? "\\pe".indexOf(s.charAt(i + 1)) : -1;
            sb.append(k < 0 ? s.charAt(i) : "\\|\u0003".charAt(k));
            i += k < 0 ? 0 : 1;
        }
        return sb.toString();
    }

    /** A number the phone sent; null for an empty field. */
    private static Integer num(String s) {
        return s == null ? null : Integer.valueOf(s);
    }

    private static Long lng(String s) {
        return s == null ? null : Long.valueOf(s);
    }
}
