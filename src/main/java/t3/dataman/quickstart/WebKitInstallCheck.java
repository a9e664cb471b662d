package t3.dataman.quickstart;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.pmw.tinylog.Logger;

import app.utils.Platform;

/**
 * Check whether we are running on Linux using GTK2, was the {@link #WEBKIT_PACKAGE_NAME webkitgtk} package installed.
 * Needed for the {@link QuickstartTabBase quick-start web page}.
 *
 */
public class WebKitInstallCheck
{
    private static final String WEBKIT_PACKAGE_NAME = "libwebkitgtk-1.0-0";

    public static String getWebKitPackageName()
    {
        return WEBKIT_PACKAGE_NAME;
    }

    /**
     * Returns true everywhere except on Linux with GTK2. There it lists the installed apt packages
     * and accepts any output line that contains the package name as a substring.
     */
    public static boolean isWebKitInstalled()
    {
        if( ! Platform.isLinux() )
            return true;

        // we work fine on Linux+GTK3
        if( ! Platform.isLinuxGTK2() )
            return true;

        // check that webkitgtk is installed
        String[] unix_command = new String[]{"apt", "list", "--installed"};
        ProcessBuilder pb = new ProcessBuilder( unix_command );
        try
        {
            Process process = pb.start();
            BufferedReader br = new BufferedReader(new InputStreamReader( process.getInputStream() ) );

            String line;
            boolean webKitIsInstalled = false;
            while (( line = br.readLine()) != null)
            {
                if( line.contains( WEBKIT_PACKAGE_NAME ) )
                {
                    webKitIsInstalled = true;
                    break;
                }
            }

            // read the rest of the listing so the command can finish normally
            while( br.readLine() != null )
            {
            }

            br.close();

            // a failed command counts as not installed
            if( process.waitFor() != 0 )
                return false;

            return webKitIsInstalled;
        }
        catch( IOException | InterruptedException e )
        {
            // A command that cannot start, fails to read, or is interrupted while waiting is
            // treated the same as the package not being installed.
            Logger.warn( e, "Cannot run run command to get installed packages" );
            return false;
        }
    }
}
