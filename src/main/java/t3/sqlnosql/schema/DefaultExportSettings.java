/*
 * Holds the export options as a mutable ExportContext: array strategy, bad-field strategy,
 * null-field strategy and whether sub-documents are allowed. Settings can be copied from any other
 * ExportContext, and can round-trip through a plain map whose entries are written by toMap and
 * read back by fromMap.
 */
package t3.sqlnosql.schema;

import java.util.HashMap;
import java.util.Map;

import db.sqlnosql.ExportContext;
import t3.utils.document.CountLabelProvider;
import t3.utils.export.strategy.AppState;
import t3.utils.export.strategy.NullSqlFieldStrategy;

public class DefaultExportSettings implements ExportContext {

    /**
     * Written into every map by toMap; fromMap accepts only maps carrying this same value.
     */
    private static final int VERSION = 1;

    private CountLabelProvider arrayStrategy = CountLabelProvider.EXACT;
    private AppState badFieldStrategy = AppState.NULL;
    private NullSqlFieldStrategy nullFieldStrategy = NullSqlFieldStrategy.NULL;
    private boolean allowSubDocuments = true;

    public DefaultExportSettings() {
    }

    /**
     * Copies all four options, so the result can be changed through its setters without touching
     * ctx.
     */
    public DefaultExportSettings(ExportContext ctx) {
        arrayStrategy = ctx.getArrayStrategy();
        badFieldStrategy = ctx.getErrorHandler();
        nullFieldStrategy = ctx.getProcessor();
        allowSubDocuments = ctx.isAllowSubDocuments();
    }

    public static DefaultExportSettings copyOf(ExportContext ctx) {
        return new DefaultExportSettings(ctx);
    }

    @Override
    public CountLabelProvider getArrayStrategy() {
        return arrayStrategy;
    }

    @Override
    public boolean isAllowSubDocuments() {
        return allowSubDocuments;
    }

    @Override
    public AppState getErrorHandler() {
        return badFieldStrategy;
    }

    @Override
    public NullSqlFieldStrategy getProcessor() {
        return nullFieldStrategy;
    }

    public void setArrayStrategy(CountLabelProvider arrayStrategy) {
        this.arrayStrategy = arrayStrategy;
    }

    public void setBadFieldStrategy(AppState badFieldStrategy) {
        this.badFieldStrategy = badFieldStrategy;
    }

    public void setAllowSubDocuments(boolean allowSubDocuments) {
        this.allowSubDocuments = allowSubDocuments;
    }

    public void setNullFieldStrategy(NullSqlFieldStrategy nullFieldStrategy) {
        this.nullFieldStrategy = nullFieldStrategy;
    }

    /**
     * Enum options are stored by constant name, and the boolean and version are stored as boxed
     * values.
     */
    public Map toMap() {

        Map map = new HashMap();

        map.put("version", VERSION);
        map.put("arrayStrategy", arrayStrategy.name());
        map.put("badFieldStrategy", badFieldStrategy.name());
        map.put("nullSqlFieldStrategy", nullFieldStrategy.name());
        map.put("isAllowSubDocuments", allowSubDocuments);

        return map;
    }

    public static DefaultExportSettings fromMap(Map map) {

        // The key must be present and hold an Integer: a missing key fails on unboxing, and any
        // other numeric type fails the cast.
        int version = (int)map.get("version");
        DefaultExportSettings settings = new DefaultExportSettings();

        if (version == VERSION) {

            // valueOf throws if a stored name no longer matches a constant of that enum.
            settings.setArrayStrategy(CountLabelProvider.valueOf((String)map.get("arrayStrategy")));
            settings.setBadFieldStrategy(AppState.valueOf((String) map.get("badFieldStrategy")));
            settings.setNullFieldStrategy(NullSqlFieldStrategy.valueOf((String) map.get("nullSqlFieldStrategy")));
            settings.allowSubDocuments = (boolean)map.get("isAllowSubDocuments");

        } else {
            // Any other version is rejected outright rather than read partly.
            throw new UnsupportedOperationException();
        }

        return settings;
    }
}
