/*
 * Turns parser events into updates on the owning ExportOutputProcessor. Events about one
 * collection go to the tab keyed by tabKey(database, collection), general messages go to all tabs,
 * and notices and failures go to the owner itself.
 */
package t3.utils.tools.dump;

import t3.shell.OutputListener;
import app.utils.StringUtils3;
import app.utils.docsview.MessageType;

class ExportParserCallback implements OutputListener {


    final ExportOutputProcessor owner;

    ExportParserCallback(ExportOutputProcessor owner) {
        this.owner = owner;
    }

    @Override
    public void onDocument(final String database, final String collection, final String content, final MessageType type) {
        this.owner.updateTab(ExportTabController.tabKey(database, collection),
            tab -> tab.appendOutput(content, type));
    }

    @Override
    public void onMessage(final String content, final MessageType type) {
        this.owner.updateAllTabs(tab -> tab.appendOutput(content, type));
    }

    @Override
    public void onProgress(final String database, final String collection, final long written, final long expected) {
        if (this.owner.plainText) {
            this.owner.updateTab(ExportTabController.tabKey(database, collection),
                tab -> tab.updateProgress(written, expected));
        } else {
            this.owner.updateTab(ExportTabController.tabKey(database, collection),
                tab -> tab.setStatus("Imported " + StringUtils3.format(written)));
        }
    }

    @Override
    public void fail(final String reason) {
        this.owner.showError("Error", reason);
    }

    @Override
    public void onImportComplete(String database, String collection, String line, long totals) {
        owner.completedCount.incrementAndGet();
        this.owner.updateTab(ExportTabController.tabKey(database, collection),
                tab -> {
                    tab.appendOutput(line, MessageType.NORMAL);
                    tab.markDone();
                });
    }

    @Override
    public void onNotice(String line, MessageType type) {
        this.owner.appendOutput(line, type);
    }
}
