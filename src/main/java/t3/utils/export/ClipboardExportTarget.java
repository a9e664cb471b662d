package t3.utils.export;

import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

import t3.utils.data.exporter.collectionexport.sink.ExportSink;

/**
 * The system clipboard as the target of an export, or as the source of a query to export: the text
 * is collected and put on the clipboard when the export closes.
 */
public class ClipboardExportTarget extends ContainerTarget {

    static final String TYPE = "CLIPBOARD";

    private static final ClipboardExportTarget INSTANCE = new ClipboardExportTarget();

    private ClipboardExportTarget() {
    }

    public static ClipboardExportTarget getInstance() {
        return INSTANCE;
    }

    /**
     * The clipboard of the given display; there is one clipboard, whichever display asks.
     */
    public static ClipboardExportTarget of(Display display) {
        return INSTANCE;
    }

    private static Display display() {
        Display display = Display.getCurrent();
        return display != null ? display : Display.getDefault();
    }

    /**
     * The text on the clipboard, or null when it holds none.
     */
    public String getContents() {
        String[] result = new String[1];
        display().syncExec(() -> {
            Clipboard clipboard = new Clipboard(display());
            try {
                result[0] = (String) clipboard.getContents(TextTransfer.getInstance());
            } finally {
                clipboard.dispose();
            }
        });
        return result[0];
    }

    /**
     * Replaces the text on the clipboard; empty text clears it.
     */
    public void setContents(String text) {
        display().syncExec(() -> {
            Clipboard clipboard = new Clipboard(display());
            try {
                if (text.isEmpty()) {
                    clipboard.clearContents();
                } else {
                    clipboard.setContents(new Object[] {text}, new Transfer[] {TextTransfer.getInstance()});
                }
            } finally {
                clipboard.dispose();
            }
        });
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public ExportSink getWriter() {
        return new ExportSink() {
            private StringWriter writer;

            @Override
            public void open() {
                writer = new StringWriter();
            }

            @Override
            public Writer getWriter() {
                return writer;
            }

            @Override
            public String getDisplayString() {
                return "Clipboard";
            }

            @Override
            public void close() {
                if (writer != null) {
                    setContents(writer.toString());
                    writer = null;
                }
            }
        };
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put(TYPE_KEY, TYPE);
        return map;
    }

    @Override
    public String toString() {
        return "Clipboard";
    }
}
