/*
 * Stage template whose isRequired check is true only while the aggregation composite targets the
 * system.sessions collection of the config database.
 */
package t3.dataman.aggregation;

import app.utils.StringUtils3;

class SystemSessionsFilter extends StageTemplate {
    final AggregationComposite host;

    SystemSessionsFilter(AggregationComposite host, String name, String template, int minParameters, int maxParameters, int stageType) {
        super(name, template, minParameters, maxParameters, stageType);
        this.host = host;
    }

    @Override
    public boolean isRequired() {
        // A null collection name counts as empty and surrounding spaces are trimmed, so "
        // system.sessions " matches; a null database never matches.
        return "config".equals(host.database) && "system.sessions".equals(StringUtils3.nullToEmpty(host.collectionName).trim());
    }
}
