/*
 * Shows a connection's extra options as editable name=value lines and turns the edited text back
 * into an ordered map. setOptions copies the map and writes one line per entry. save must be
 * called to parse the edited text; until then getOptions returns the map last set or saved.
 */
package t3.utils.options;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

/**
 * Edits the extra options of a connection, one "name=value" line each.
 */
public class CustomOptionsPanel extends Composite
{
	private final Text text;
	private Map<String, String> options = new LinkedHashMap<>();

	public CustomOptionsPanel(Composite parent)
	{
		super(parent, SWT.NONE);
		setLayout(LayoutBuilder.newLayout().margins(10, 10).create());
		new Label(this, SWT.NONE).setText("One option a line, as name=value:");
		text = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		text.setLayoutData(GridDataBuilder.fillGrid().grab(true, true).hint(300, 120).create());
	}

	public void setOptions(Map<String, String> newOptions)
	{
		// Copied, so later changes to the caller's map do not reach this panel; null gives an
		// empty map.
		options = newOptions == null ? new LinkedHashMap<>() : new LinkedHashMap<>(newOptions);
		StringBuilder sb = new StringBuilder();
		options.forEach((k, v) -> sb.append(k).append('=').append(v).append('\n'));
		text.setText(sb.toString());
	}

	/** Reads the lines of the editor into the options; lines without a name are skipped. */
	public void save()
	{
		options = parse(text.getText());
	}

	static Map<String, String> parse(String lines)
	{
		Map<String, String> result = new LinkedHashMap<>();
		// \R matches any line break, so both Windows and Unix line endings split correctly.
		for (String line : lines.split("\\R"))
		{
			int eq = line.indexOf('=');
			// Splits at the first '=' only, so "a=b=c" gives name a and value b=c; a line without
			// '=' gets an empty value, and a repeated name replaces the earlier value.
			String name = (eq < 0 ? line : line.substring(0, eq)).trim();
			if (!name.isEmpty())
				result.put(name, eq < 0 ? "" : line.substring(eq + 1).trim());
		}
		return result;
	}

	public Map<String, String> getOptions()
	{
		return options;
	}
}
