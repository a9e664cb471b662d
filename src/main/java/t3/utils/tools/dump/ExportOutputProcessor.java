/*
 * Sends each output line of an export run to OutputParser, and ExportParserCallback turns the
 * parsed events into tab updates through ExportTabController. The constructor records whether the
 * run writes an archive and whether output is plain (no gzip), and sets the total count to the
 * number of tabs.
 */
package t3.utils.tools.dump;

import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.mongo.shell.ExportOption;
import t3.shell.OutputListener;
import t3.shell.OutputParser;
import t3.mongo.shell.ShellArgsBuilder;
import t3.utils.console.OutputTab;

public class ExportOutputProcessor extends ExportTabController {
    public ExportOutputProcessor(final ShellArgsBuilder argsBuilder, final OutputTab defaultTab, final Map<String, OutputTab> tabs) {
        super(argsBuilder, defaultTab, tabs);
        this.archive = argsBuilder.has(ExportOption.ARCHIVE);
        this.plainText = !argsBuilder.has(ExportOption.GZIP);
        this.totalCount.set(tabs.size());
    }

    private final OutputListener parserCallback = new ExportParserCallback(this);
    private final boolean archive;
    final boolean plainText;

    @Override
    protected void parseLine(String line) {
        Logger.debug("Parsing new line: {0}", line);
        try {
            OutputParser.parse(line, this.parserCallback);
        } catch (final Throwable t) {
            Logger.warn(t, "Parsing output {0}", line);
        }
    }
}
