/*
 * Maps integer type codes to named SQL type constants. A constant may carry several codes, as
 * TIMESTAMP_WITH_TIMEZONE and REF_CURSOR do, and each of its codes maps back to it.
 */
package t3.sqlnosql.data;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

public enum SqlType2 {


    INTERVAL_YEAR_TO_MONTH(-103), INTERVAL_DAY_TO_SECOND(-104),
    TIMESTAMP_WITH_LOCAL_TIMEZONE(-102),
    BINARY_DOUBLE(101), BINARY_FLOAT(100), BFILE(-13),

    BIGINT(-5), INTEGER(4), TINYINT(-6), SMALLINT(5), DOUBLE(8), 
    DECIMAL(3), FLOAT(6), NUMERIC(2), REAL(7),

    CHAR(1), NCHAR(-15), NVARCHAR(-9),
    VARCHAR(12), LONGNVARCHAR(-16), LONGVARCHAR(-1),
    CLOB(2005), NCLOB(2011), ROWID(-8), SQLXML(2009),
    STRUCT(2002),

    ARRAY(2003), DATE(91), TIME(92), TIME_WITH_TIMEZONE(2013),
    TIMESTAMP(93), TIMESTAMP_WITH_TIMEZONE(2014, -101),
    BOOLEAN(16),
    BIT(-7), BINARY(-2), BLOB(2004), VARBINARY(-3), LONGVARBINARY(-4),

    REF(2006), REF_CURSOR(2012, -10),
    NULL(0), DATALINK(70), JAVA_OBJECT(2000),
    OTHER(1111, 2007);


    private static final Map lookup = new HashMap();

    static {

        // Filled once at class load from every code of every constant. If two constants shared a
        // code, the one declared later would overwrite the earlier.
        Stream.of(SqlType2.values()).forEach(e ->
                IntStream.of(e.typesCodes).forEach(i -> lookup.put(i, e)));
    }

    private final int[] typesCodes;

    SqlType2(int ... typesCodes) {
        this.typesCodes = typesCodes;
    }

    /**
     * For example, byCode(-101) returns TIMESTAMP_WITH_TIMEZONE. A code not in the table logs a
     * warning and returns OTHER rather than null.
     */
    public static SqlType2 byCode(int i) {
        SqlType2 e = (SqlType2) lookup.get(i);
        if (e == null) {
            e = OTHER;
            Logger.warn("Code {0} not found. Return {1}", i, e);
        }
        return e;
    }


}
