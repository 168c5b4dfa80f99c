package elmevan.system.db;

/**
 * SQL text helpers.
 */
public class DatabaseUtil {

    /**
     * Makes key words safe inside a quoted LIKE pattern that declares ESCAPE '/': the escape
     * character and the wildcards % and _ are escaped with '/', and a single quote is doubled.
     * For example, "50%_o'k" becomes "50/%/_o''k".
     */
    public static String keyWordsFormat(String keyWords) {
        if (keyWords == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(keyWords.length());
        for (int i = 0; i < keyWords.length(); i++) {
            char c = keyWords.charAt(i);
            switch (c) {
                case '/':
                case '%':
                case '_':
                    builder.append('/').append(c);
                    break;
                case '\'':
                    builder.append("''");
                    break;
                default:
                    builder.append(c);
            }
        }
        return builder.toString();
    }
}
