/*
 * Passes the build result string from the index manager to the editor's showCreated, reaching the
 * editor through the listener that started the build.
 */
package t3.dataman.index;

import java.util.function.Function;

class BuildIndexCallback implements Function<String,Void> {

    final BuildIndexListener listener;

    BuildIndexCallback(BuildIndexListener listener) {

        this.listener = listener;
    }

    @Override
    public Void apply(String result) {

        listener.owner.showCreated(result);

        return null;
    }
}
