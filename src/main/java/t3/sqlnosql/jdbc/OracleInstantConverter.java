/*
 * Parses a value's string form as a UTC timestamp with exactly three fraction digits. Null or
 * unparseable input gives empty.
 */
package t3.sqlnosql.jdbc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Optional;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import t3.sqlnosql.data.ColumnValue;

class OracleInstantConverter implements InstantConverter {
    /**
     * Matches text with one dot and only digits after it, capturing those digits as the fraction.
     */
    private Pattern fractionPattern = Pattern.compile("^[^.]+[.]([0-9]*)$");

    @Override
    public Optional<Instant> convert(ColumnValue value) {
        Object objectValue = value.getValue();

        if (objectValue == null) {
            return Optional.empty();
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            String stringValue = objectValue.toString();

            // Pad or cut the fractional seconds to exactly three digits
            Matcher matcher = fractionPattern.matcher(stringValue);
            if (matcher.find()) {
                int fractionLength = matcher.group(1).length();
                if (fractionLength < 3) {
                    // SSS reads the digits as a millisecond count, so ".5" would mean 5 ms.
                    // Padding makes it ".500", which is 500 ms.
                    stringValue = stringValue + StringUtils.repeat("0", 3 - fractionLength);
                } else if (fractionLength > 3) {
                    // Cutting a nine-digit fraction such as ".123456789" by six characters leaves
                    // ".123". Unless trimmed, the extra digits would be read as a much larger
                    // millisecond count.
                    stringValue = stringValue.substring(0, stringValue.length() - fractionLength + 3);
                }
            }

            // A string without a match goes to the parser unchanged.
            return Optional.of(format.parse(stringValue).toInstant());
        } catch (ParseException e) {
            return Optional.empty();
        }
    }
}
