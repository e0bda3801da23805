/*
 * Holds the search text for actions and turns it into a where clause that matches the text as a
 * substring of the title, notes or delegate. Empty or null text gives 0 = 1, which matches no row.
 */
package au.com.valretor.tr.search;

import android.text.TextUtils;

import java.text.MessageFormat;

public final class SearchFilterActions {

    private String search;

    public void setSearch(String search) {
        this.search = search;
    }

    public String getSearch() {
        return search;
    }

    public String getWhere() {
        return TextUtils.isEmpty(search) ? "0 = 1" : Search.getWhereCondition(search);
    }

    private static final class Search {

        static final String FMT = "({0} LIKE {1} OR {2} LIKE {3} OR {4} LIKE {5})";

        static final String getWhereCondition(String text) {

            // Quoted LIKE pattern; embedded double quotes are doubled so the text stays a literal
            String likeArg = "\"%" + text.replace("\"", "\"\"") + "%\"";

            Object[] args = new String[]{
                "title", likeArg,
                "notes", likeArg, "delegate", likeArg
            };

            // For example, the text ab gives (title LIKE "%ab%" OR notes LIKE "%ab%" OR delegate
            // LIKE "%ab%").
            return MessageFormat.format(FMT, args);

        }

    }

}
