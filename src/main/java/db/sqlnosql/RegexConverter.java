package db.sqlnosql;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

class RegexConverter extends TypeConverter {

    /**
     * A syntax error comes out as JsonConversionException. The PatternSyntaxException is not
     * attached to it.
     */
    @Override
    public Object fromString(String value) {
        try {
            return Pattern.compile(value);
        } catch (PatternSyntaxException e) {
            throw new JsonConversionException();
        }
    }
}
