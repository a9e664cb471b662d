package t3.dataman.migration;

import java.util.Set;

/**
 * The names a new child may not take, and the name a name dialog starts with.
 */
final class ExistingNames {
    final Set<String> names;
    final String initialName;

    ExistingNames(Set<String> names, String initialName) {
        this.names = names;
        this.initialName = initialName;
    }
}
