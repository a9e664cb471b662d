package t3.utils.stats;

/**
 * The statistics that the query service keeps for its connections; the service hands it out, the
 * program asks nothing of it yet.
 */
public class StatsCache {
}
