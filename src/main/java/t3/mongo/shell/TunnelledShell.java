/*
 * Puts the host argument from ConnectionOptions.hostArgs, covering every configured host and
 * opening SSH tunnels when enabled, ahead of the caller's arguments. The tunnels stay open as long
 * as the process.
 */
package t3.mongo.shell;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;

import app.utils.CliArgument;
import t3.utils.connman.Connection2;

/**
 * A shell executable whose host argument is created with SSH tunnels if needed
 */
public abstract class TunnelledShell extends ShellExecutable {

    protected TunnelledShell(String executablePathString, String version) throws ShellException {
        super(executablePathString, version);
    }

    @Override
    public ShellProcess executeWith(final Connection2 connectionInfo, final List<CliArgument> arguments) throws ShellException {

        final List<CliArgument> allArguments = new ArrayList<>(arguments.size() + 2);

        final Pair<Runnable, List<CliArgument>> hostPair = ConnectionOptions.hostArgs(this, connectionInfo, false);
        allArguments.addAll(hostPair.getSecond());
        allArguments.addAll(arguments);
        boolean success = false;
        try {
            // The base class then puts the connection arguments from connectionArgs ahead of
            // these, giving connection, then host, then caller arguments.
            final ShellProcess shellProcess = super.executeWith(connectionInfo, allArguments);
            shellProcess.addExitHandler(hostPair.getFirst());
            success = true;
            return shellProcess;
        } finally {
            // If creating the process throws, the tunnels are closed at once; on success they are
            // closed by the exit handler instead.
            if (!success) {
                hostPair.getFirst().run();
            }
        }
    }
}
