/*
 * Holds the search text for reference items and turns it into a where clause. A row matches only
 * if its deleted column is NULL and its title or notes contain the text. Empty or null text gives
 * 0 = 1, which matches nothing.
 */
package au.com.valretor.tr.search;

import android.text.TextUtils;

import java.text.MessageFormat;

public final class SearchFilterReferences {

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
         * The parentheses make the deleted check apply to both LIKE tests, because AND binds
         * tighter than OR.
         */
        static final String FMT = "{0} IS NULL AND ({1} LIKE {2} OR {3} LIKE {4})";

        static final String getWhereCondition(String text) {

            // Quoted LIKE pattern; embedded double quotes are doubled so the text stays a literal
            String likeArg = "\"%" + text.replace("\"", "\"\"") + "%\"";

            Object[] args = new String[]{
                "deleted",
                "title", likeArg,
                "notes", likeArg
            };

            return MessageFormat.format(FMT, args);

        }

    }

}
