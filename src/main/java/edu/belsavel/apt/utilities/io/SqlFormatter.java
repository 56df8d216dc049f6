package edu.belsavel.apt.utilities.io;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for creating
 * language-specific SQL code fragments.
 */
public abstract class SqlFormatter {
    /** The supported database types. */
    /*-----------------------------------------------------------------------------
     * Inner Classes
     */
    public enum DBType {SYBASE, SQLSERVER};

    /*-----------------------------------------------------------------------------
     * Static Fields
     */
    private static Map<DBType, SqlFormatter> sFormatters = new HashMap<DBType, SqlFormatter>();

    /*-----------------------------------------------------------------------------
     * Abstract Public Methods
     */
    /** Formats a string as a SQL string literal for the target database. */
    public abstract String formatString(String iString, boolean iAllowUnicode);

    /** Quotes and escapes a string as a SQL string literal. */
    public abstract String sqlString(String iString);

    /** The Emacs editor hint at the top of the file. */
    public abstract String getEditorHint();

    /** The text of "raise an error" command. */
    public abstract String getRaiseErrorCommand();

    /*-----------------------------------------------------------------------------
     * Public Methods
     */
    /** Returns the appropriate formatter for the database of interest. */
    public static SqlFormatter get(DBType iDBType) {
        // Each type's formatter is created on first request and reused after that.
        return sFormatters.computeIfAbsent(iDBType, t -> makeFormatter(t));
    }

    private static SqlFormatter makeFormatter(DBType iDBType) {
        switch (iDBType) {
            case SYBASE:
                return new SybaseFormatter();
            case SQLSERVER:
                return new SQLServerFormatter();
            default:
                // No formatter is cached for this case, because computeIfAbsent stores nothing
                // when the result is null.
                return null;
        }
    }

    /*-----------------------------------------------------------------------------
     * Inner Classes
     */
    /**
     * Translate Strings fully to Microsoft SQL Server syntax.
     */
    private static class SQLServerFormatter extends SqlFormatter {
        /*-----------------------------------------------------------------------------
         * Abstract Method Implementations
         */
        public String getEditorHint() {
            return "-- -*- mode:sql; eval: (sql-highlight-ms-keywords) -*-\n--\n";
        }

        public String getRaiseErrorCommand() {
            return "   raiserror('>>> There were SQL Errors...The transaction has been rolled back.', 10, 1)\n";
        }

        /**
         * Example: a'b<LF>c becomes 'a''b' + char(10) + 'c'. A trailing newline leaves a final +
         * '', which is stripped, so ab<LF> gives 'ab' + char(10).
         */
        @Override
        public String formatString(String iString, boolean iAllowUnicode) {
            // Null yields the empty literal '' rather than an empty string.
            if (iString == null) return quoteString("");

            // Escape single quotes before anything else.
            iString = escapeQuotes(iString);

            // Break strings containing newline characters into multiple string concatenations.
            iString = iString.replaceAll("([\n\r]+)", "'$1 + " + (iAllowUnicode ? "N" : "") + "'").replaceAll("\n", " + char(10)").replaceAll("\r", " + char(13)");

            // Optional 'N' prefix for Unicode; a trailing empty concatenation is dropped.
            return (iAllowUnicode ? "N" : "") + quoteString(iString).replaceAll(iAllowUnicode ? " \\+ N''$" : " \\+ ''$", "");
        }

        private static String quoteString(String iString) {
            return "'" + iString + "'";
        }

        private static String escapeQuotes(String iString) {
            return iString.replace("'", "''");
        }

        @Override
        public String sqlString(String iString) {
            // Never adds the N prefix.
            return formatString(iString, false);
        }
    }

    /**
     * Translate Strings fully to Sybase syntax.
     */
    private static class SybaseFormatter extends SqlFormatter {
        /*-----------------------------------------------------------------------------
         * Abstract Method Implementations
         */
        public String getEditorHint() {
            return "-- -*- mode:sql; eval: (sql-highlight-sybase-keywords) -*-\n--\n";
        }

        public String getRaiseErrorCommand() {
            return "   raiserror 20001 '>>> There were SQL Errors...The transaction has been rolled back.'\n";
        }

        public String formatString(String iString, boolean iAllowUnicode) {
            if (iString == null) {
                // Null yields an empty string with no quotes, unlike the SQL Server formatter,
                // which returns ''.
                return "";
            }
            if (!iString.isEmpty()) {
                // Merge string into a single line and normalize spacing.
                iString = iString.replaceAll("\n", " "); // newline ==> space
                iString = iString.replaceAll(",", ", "); // "," ==> ", "
                // Runs after the comma step, so a comma already followed by whitespace ends with
                // one space, e.g. "a,b,<LF> c" becomes "a, b, c".
                iString = iString.replaceAll("\\s+", " "); // squash multiple spaces into one
                // All exclamation points are removed here, so the escaping in sqlString only
                // affects strings passed to it directly.
                iString = iString.replaceAll("!", ""); // remove exclamation points
                iString = iString.trim();
            }
            return sqlString(iString);
        }

        public String sqlString(String iString) {
            if (iString == null) {
                return "";
            }
            if (!iString.isEmpty()) {
                // Backquotes are converted first. Single quotes need no escaping because Sybase
                // literals are delimited by double quotes.
                iString = iString.replaceAll("`", "'"); // backquotes become single quotes
                iString = escapeQuotes(iString);
                // The replacement "\\\\!" produces a literal backslash followed by "!".
                iString = iString.replaceAll("!", "\\\\!"); // escape exclamation points as "\!"
            }
            return quoteString(iString);
        }

        private static String quoteString(String iString) {
            // Double quotes delimit the literal, which is why escapeQuotes doubles only the
            // double-quote character.
            return "\"" + iString + "\"";
        }

        private static String escapeQuotes(String iString) {
            return iString.replaceAll("\"", "\"\"");
        }
    }
}
