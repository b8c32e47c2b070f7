// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean;

import java.util.regex.Pattern;

/**
 * "item LIKE pattern", where % matches any run of characters and _ any single character.
 */
public class Like extends Condition {

    private static final long serialVersionUID = 1L;

    private final AttributeItem item;
    private final LiteralItem pattern;

    /**
     * @param item the tested attribute
     * @param pattern a STRING literal with % / _ wildcards
     */
    public Like(AttributeItem item, LiteralItem pattern) {
        this.item = item;
        this.pattern = pattern;
    }

    /** @return the tested attribute. */
    public AttributeItem getItem() {
        return item;
    }

    /**
     * @param value a row's value of the attribute
     * @return whether its text matches the pattern, ignoring case; null never matches
     */
    public boolean matches(Object value) {
        if (value == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        for (char c : String.valueOf(pattern.getLiteral()).toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL)
                .matcher(value.toString()).matches();
    }

    /** @return e.g. "OBSERVATION.TARGET_NAME LIKE '%M31%'". */
    @Override
    public String toString() {
        return item + " LIKE " + quote(pattern);
    }

    /** Literal text for condition printing: strings and dates in quotes, numbers bare. */
    static String quote(LiteralItem literal) {
        if (literal == null) {
            return "null";
        }
        Object value = literal.getLiteral();
        return (value instanceof Number || value instanceof Boolean) ? literal.toString() : "'" + literal + "'";
    }
}
