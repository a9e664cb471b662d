/*
 * Sets up the SWT display, the main window and the background services, then runs the event loop
 * on the calling thread until the main shell is disposed. After the loop it runs the exit hooks
 * and disposes the display. run must be called on the thread that will own the display, and that
 * thread is recorded for runOnUiThread. Services started in run register their stop actions
 * through AppInfo.onExit. The static fields are null until run assigns them, so getMainShell and
 * getMainWindow return null before that.
 */
package t3.dataman.mongodb.app;

import com.google.common.base.Strings;

import java.security.Security;
import java.util.Collections;
import java.util.concurrent.Semaphore;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.error.handler.FatalExceptionHandler;
import t3.dataman.ui.AppContext;
import t3.dataman.ui.startup.StartupDialog;
import t3.dataman.ui.startup.StartupDialogType;
import t3.service.api.ConnectionService;
import t3.service.impl.DefaultConnectionService;
import app.task.TaskManager;
import app.task.TaskScheduler;
import app.utils.AppInfo;
import app.utils.AppPaths;
import app.utils.NamedThread;
import app.utils.Platform;
import t3.utils.connman.ConnectionManager2;
import t3.utils.gui.FontRegistry;
import t3.utils.settings.AppSettings;
import t3.utils.state.StateManager;
import t3.utils.state.UiDispatcher;
import t3.utils.typescript.TypeScriptEngine;
import t3.utils.usage.UsageReporter;
import t3.utils.widgets.TabFolderUtils;
import t3.utils.nativeresmon.ResourceMonitor;

/**
 * Initializes the resources needed by the application and then enters SWT's
 * message loop, which terminates when the main shell is disposed.
 */
public class AppLauncher {

    /**
     * We should always call SWT functions from the thread where
     * "display" was created, or there may be unpredictable
     * results.
     */
    private static Display display;
    static AppContext mainWindow;
    private static ConnectionTreeContext mainController;
    private static Thread mainThread;
    private static Shell mainShell;


    static {
        // Runs once, when the class loads, so the BouncyCastle algorithms are registered with the
        // JCA before run or licensing code can ask for them.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Prepares the display and the main window, then enters the SWT message
     * loop where mouse and keyboard events are processed.
     */
    public static void run() {
        // This must be the same thread that creates the display a few steps later, because
        // runOnUiThread compares against it.
        mainThread = Thread.currentThread();

        // install the handler for uncaught exceptions of all threads
        FatalExceptionHandler exceptionHandler = new FatalExceptionHandler();
        // The same handler instance is reused below for display errors and for anything that
        // escapes the event loop.
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

        AppInfo.preInit();

        if (Platform.isWindows())
            Display.setAppName("ExampleLabs.DataStudio");
        else
            Display.setAppName(AppInfo.getName());

        // In a development build the ResourceMonitor creates the display; otherwise a plain
        // Display is made. monitor stays null in other builds, and the cleanup after the loop
        // checks for that.
        ResourceMonitor monitor = null;
        if (isDevelopmentBuild()) {
            monitor = new ResourceMonitor();
            display = monitor.getDisplay();
        } else {
            display = new Display();
        }
        logDpi(display);

        // force a crash to manually test exception handling
        if (!StringUtils.isBlank(System.getProperty("3t.force-crash")) && System.getProperty("3t.force-crash").equals("true")) {
            throw new RuntimeException("Forced RuntimeException");
        }

        FontRegistry.initFonts();
        t3.utils.gui.theming.ThemeUtils.addDisplayListener(display);

        // Debug mode uses a separate state directory. prepare runs only when the state store
        // reports not enabled, while start runs in both cases.
        StateManager.init(AppPaths.getDataPath(AppInfo.isDebugMode() ? "state.debug" : "state"));
        if (!StateManager.isEnabled()) {
            StateManager.instance.prepare();
        }

        StateManager.instance.start();

        AppInfo.onExit(StateManager.instance::stop);

        // The event loop below watches this shell, so disposing it is what ends the application.
        mainShell = new Shell(display, SWT.SHELL_TRIM);
        mainWindow = AppContext.create(mainShell);
        initLicensing();

        startTypeScriptEngine();
        AppInfo.onExit(AppLauncher::stopTypeScriptEngine);

        // The controller must be initialized and started before its connection manager is taken.
        // The activation handler lets the connection service bring the main window forward.
        mainController = new ConnectionTreeContext(mainWindow);
        mainController.initialize();
        mainController.start();
        ConnectionManager2 connectionManager = mainController.getConnectionManager();
        ConnectionService connectionService = new DefaultConnectionService(connectionManager);
        connectionService.setActivationHandler(() -> mainWindow.activate(mainWindow.getShell()));
        mainWindow.setConnectionService(connectionService);
        Logger.info("DPI resolution:  " + Display.getDefault().getDPI().y);

        mainWindow.open();

        if (isDevelopmentBuild()) {
            ResourceMonitor finalMonitor = monitor;
            if (finalMonitor != null) {
                if (System.getProperty("showSwtNativeResourceMonitor") != null) {
                    // The monitor window is deferred with asyncExec, so it opens once the event
                    // loop is dispatching, and only when the property is set.
                    TabFolderUtils.asyncExec(() -> {
                        finalMonitor.show(mainWindow.getShell(), Collections.singleton("t3."));
                    });
                }
            }
        }


        // Errors and runtime exceptions raised during SWT dispatch are reported, and then the main
        // shell is disposed. This ends the loop and leads into normal shutdown.
        display.setErrorHandler(e -> {
            exceptionHandler.handleException(display.getThread(),e);
            mainWindow.getShell().dispose();
        });
        display.setRuntimeExceptionHandler(e -> {
            exceptionHandler.handleException(display.getThread(),e);
            mainWindow.getShell().dispose();
        });

        // A null dialog means this is not the first run, so startup is finished at once. Otherwise
        // a shell listener on the dialog takes over, and the license key is stored in the saved
        // settings.
        StartupDialog startupDialog = showStartupDialog(mainWindow.getShell());
        if (startupDialog == null) {
            mainWindow.onStartupFinished();
        } else {
            startupDialog.getShell().addShellListener(new StartupShellListener());
            AppSettings.getInstance().applyLicenseKey(AppInfo.getLicenseKey());
            AppSettings.getInstance().save();
        }

        // Tasks are loaded before the scheduler starts, and the scheduler's stop is queued as an
        // exit hook.
        TaskManager.getInstance().loadTasks();
        TaskScheduler.instance.start();
        AppInfo.onExit(TaskScheduler.instance::stop);

        UiDispatcher.INSTANCE.start();
        AppInfo.onExit(UiDispatcher.INSTANCE::stop);

        // The event loop on the main thread
        try {
            // Any Throwable that escapes dispatch ends the loop, but shutdown below still runs.
            while (!mainShell.isDisposed()) {
                handleEvent();
            }
        } catch (Throwable ex) {
            exceptionHandler.handleException(Thread.currentThread(), ex);
        }

        // Cleanup runs in order: monitor, exit hooks, controller, and the display last.
        if (isDevelopmentBuild()) {
            if (monitor != null) {
                monitor.stop();
                monitor.dispose();
            }
        }
        AppInfo.shutdown();
        mainController.dispose();
        display.dispose();
    }

    /**
     * A features dialog opens only on the first run; otherwise null is returned.
     */
    private static StartupDialog showStartupDialog(Shell shell) {
        if (AppSettings.getInstance().isFirstRun()) {
            StartupDialog dialog = new StartupDialog(shell, StartupDialogType.FEATURES, null);
            dialog.open();
            return dialog;
        }
        return null;
    }

    private static void handleEvent() {
        // readAndDispatch returns false when no event is queued, and sleep then blocks until one
        // arrives instead of spinning.
        if (!display.readAndDispatch()) {
            display.sleep();
        }
    }

    /**
     * Runs the given runnable directly when called from another thread. On the
     * main thread it is run on a separate thread while events keep being
     * processed until it has finished.
     */
    public static void runOnUiThread(Runnable runnable) {
        // Off the main thread, the runnable runs inline and blocks the caller.
        if (Thread.currentThread() != mainThread) {
            runnable.run();
            return;
        }

        // On the main thread, the runnable runs on an "offload" worker while this thread keeps
        // dispatching. The semaphore is released in finally, so the wait also ends when the
        // runnable throws; that exception reaches the worker's default uncaught handler. The
        // posted KeyUp with keyCode 0 wakes display.sleep so the loop checks the semaphore again.
        Semaphore semaphore = new Semaphore(0);
        Event event = new Event();
        event.type = SWT.KeyUp;
        event.keyCode = 0;
        new NamedThread(() -> {
            try {
                runnable.run();
            } finally {
                semaphore.release();
                // wake up the event loop
                TabFolderUtils.runAsync(display, () -> {
                    display.post(event);
                });
            }
        }, "offload")
                .start();

        // tryAcquire does not block, so events keep flowing between checks.
        while (!semaphore.tryAcquire()) {
            handleEvent();
        }
    }

    private static boolean isDevelopmentBuild() {
        // A development build is one whose version number equals this fixed string.
        return "100.0.0".equals(AppInfo.getVersion().getVersionNumber());
    }

    private static void initLicensing() {
        // The license type string goes to the usage reporter and decides whether the app is marked
        // non-commercial.
        String type = (String) AppInfo.getLicenseResult().accept(new LicenseTypeVisitor());

        UsageReporter.INSTANCE.setAppVersion(AppInfo.getVersion().getVersionNumber());
        UsageReporter.INSTANCE.setLicenseType(type);

        if ("NON_COMMERCIAL".equals(type))
            AppInfo.markNonCommercial();

        // A user id is created only when none is stored, as full app name, "$" and version. For
        // example, "App" and "2.0" give "App$2.0".
        if (Strings.nullToEmpty(AppSettings.getInstance().getUserId()).isEmpty()) {
            AppSettings.getInstance().setUserId(AppInfo.getLicenseResult().getProduct().getFullAppName() + "$" + AppInfo.getVersion().getVersionNumber());
            AppSettings.getInstance().save();
        }

        UsageReporter.INSTANCE.run();
    }

    private static void startTypeScriptEngine() {
        long start = System.currentTimeMillis();
        TypeScriptEngine engine = TypeScriptEngine.getInstance();
        // The callback reports success or failure with the elapsed milliseconds; failures also log
        // the engine's last error, at info level.
        engine.start(succeeded -> {
            long durationMillis = System.currentTimeMillis() - start;
            if (succeeded) {
                Logger.info("Startup of TypeScriptEngine succeeded after " + durationMillis + "ms");
            } else {
                Logger.info(engine.getLastError(), "Startup of TypeScriptEngine failed after " + durationMillis + "ms");
            }
        });
    }

    private static void stopTypeScriptEngine() {
        long start = System.currentTimeMillis();
        TypeScriptEngine engine = TypeScriptEngine.getInstance();
        // Registered as an exit hook, this logs the shutdown timing the same way as startup.
        engine.shutdown(succeeded -> {
            long durationMillis = System.currentTimeMillis() - start;
            if (succeeded) {
                Logger.info("Shutdown of TypeScriptEngine succeeded after " + durationMillis + "ms");
            } else {
                Logger.info(engine.getLastError(), "Shutdown of TypeScriptEngine failed after " + durationMillis + "ms");
            }
        });
    }

    private static void logDpi(Display display) {
        // The null guard returns without logging anything.
        if (display == null) {
            return;
        }

        Point dpi = display.getDPI();
        Logger.debug(String.format("DPI: %d %d", dpi.x, dpi.y));
    }

    public static Shell getMainShell() {
        return mainShell;
    }

    public static AppContext getMainWindow() {
        return mainWindow;
    }
}
