package t3.utils.mapreduce;

import java.util.Collections;
import java.util.List;

/**
 * What the script builder and the script reader of map-reduce jobs share: the prefix of the
 * variables that a job script declares for its options.
 */
public interface MapReduceContext {
   List<String> OPTION_PREFIXES = Collections.singletonList("__acmedevtools_");
}
