package au.com.valretor.tr.sync;

/**
 * Escaping of text fields in sync messages. A field value may hold no raw DELIM ("|") and no
 * ETX, so each is written as a two-character escape that starts with ESC ("\"), and ESC itself is
 * doubled: "\\" for "\", "\p" for "|" and "\e" for ETX. unEscape reverses escape exactly.
 */
public final class SyncUtils {

    private static final char ESC = '\\';
    private static final char ESC_DELIM = 'p';
    private static final char ESC_ETX = 'e';

    private SyncUtils() {
    }

    /**
     * Escapes a text field for sending. Null in gives null out; "a|b\c" gives "a\pb\\c".
     */
    public static String escape(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(str.length() + 8);
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == ESC) {
                sb.append(ESC).append(ESC);
            } else if (c == SyncConstants.DELIM.charAt(0)) {
                sb.append(ESC).append(ESC_DELIM);
            } else if (c == SyncConstants.ETX.charAt(0)) {
                sb.append(ESC).append(ESC_ETX);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Reverses escape. Null in gives null out. An ESC before any other character, or at the end,
     * is kept as it stands.
     */
    public static String unEscape(String str) {
        if (str == null || str.indexOf(ESC) < 0) {
            return str;
        }
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == ESC && i + 1 < str.length()) {
                char next = str.charAt(i + 1);
                if (next == ESC) {
                    c = ESC;
                    i++;
                } else if (next == ESC_DELIM) {
                    c = SyncConstants.DELIM.charAt(0);
                    i++;
                } else if (next == ESC_ETX) {
                    c = SyncConstants.ETX.charAt(0);
                    i++;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

}
