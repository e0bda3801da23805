/*
 * Holds the search text for projects and turns it into a where clause that matches it as a
 * substring of any of six columns: brainstorm, notes, organise, purpose, title and vision. Empty
 * or null text yields 0 = 1, so nothing matches.
 */
package au.com.valretor.tr.search;

import android.text.TextUtils;

import java.text.MessageFormat;

public final class SearchFilterProjects {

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

        /**
         * Unlike the action and reference formats, these ORs are not wrapped in parentheses. The
         * clause is used alone as the whole selection, so precedence does not change the result.
         */
        static final String FMT = "{0} LIKE {1} OR {2} LIKE {3} OR {4} LIKE {5} OR "
                + "{6} LIKE {7} OR {8} LIKE {9} OR {10} LIKE {11}";

        static final String getWhereCondition(String text) {

            // Quoted LIKE pattern; embedded double quotes are doubled so the text stays a literal
            String likeArg = "\"%" + text.replace("\"", "\"\"") + "%\"";

            Object[] args = new String[]{
                "brainstorm", likeArg,
                "notes", likeArg,
                "organise", likeArg,
                "purpose", likeArg,
                "title", likeArg,
                "vision", likeArg
            };

            return MessageFormat.format(FMT, args);

        }

    }

}
