package t3.utils.export.source;

import java.nio.file.Path;
import java.util.Map;

    /**
     * Defines source from which documents can be exported.
     */
    public interface ExportSource {

        /**
         * True when the source yields one result set; sources covering several collections return
         * false.
         */
        boolean isSingleSource();

        /**
         * Whether this is an aggregation query
         */
        default boolean isAggregationQuery() {
            return false;
        }

        /**
         * Null means the source has no query text.
         */
        default String getQueryString() {
            return null;
        }

        /**
         * Null by default; implementations that build the text may throw.
         */
        default String getRawQueryString() throws Exception {
            return null;
        }

        String getDisplayName();

        String getSourceString();

        String getTypeString();

        String getDescription();

        /**
         * @return the path within the export directory where the document output should be written
         */
        Path getExportPath(String exportSeparator);

        boolean isExportable();

        Map toMap();
    }
