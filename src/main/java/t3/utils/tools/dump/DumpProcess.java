package t3.utils.tools.dump;

import java.util.Map;

import t3.mongo.shell.ShellArgsBuilder;
import t3.utils.console.OutputTab;

/**
 * A mongodump run, with its output shown in the tabs of the databases and collections it dumps.
 */
public class DumpProcess extends ExportOutputProcessor {

    public DumpProcess(ShellArgsBuilder args, Map<String, OutputTab> tabs, OutputTab defaultTab) {
        super(args, defaultTab, tabs);
    }

    /**
     * The key of the oplog's output.
     */
    public static String oplogName() {
        return "oplog";
    }

    /**
     * The key of the users and roles that mongodump writes for a database.
     */
    public static String usersAndRolesName(String database) {
        return tabKey(database, "$admin.system.users");
    }
}
