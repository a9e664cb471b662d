package t3.utils.export.restore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import com.mongodb.DBObject;

import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.units2.ImportExecutor;

/**
 * The options page of a CSV import: trimming of spaces, unescaping of control characters,
 * detection of arrays and of nested fields, the columns to import, and a preview of the first
 * documents as the file is read with these options.
 */
public class CountLabelProvider extends Composite {

	/** The number of documents the preview shows. */
	private static final int PREVIEW_DOCUMENTS = 10;

	/** The switches of the page, copied into the CSV options by {@link #updatePreview(Text)}. */
	static final class Options {
		boolean leadingEnabled;
		boolean trailingEnabled;
		/** Unescape control characters. */
		boolean flag;
		/** Detect arrays ("a[0]"). */
		boolean hint;
		/** Infer the document structure from dotted names ("a.b"). */
		boolean extra;
	}

	/** The columns of the file; the checked ones are imported. */
	final class ColumnPanel {
		final Table table;

		ColumnPanel(Composite parent) {
			table = new Table(parent, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
			table.addMouseListener(new MouseDownHandler(CountLabelProvider.this));
		}

		/** Lists the columns of the file's header, checked unless skipped. */
		void refreshSelection() {
			table.removeAll();
			List<String> names = readHeader();
			for (int i = 0; i < names.size(); i++) {
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(names.get(i));
				item.setChecked(csvOptions.skipFields == null || i >= csvOptions.skipFields.length
						|| !Boolean.TRUE.equals(csvOptions.skipFields[i]));
			}
		}
	}

	final Options options = new Options();
	final CsvOptions csvOptions;
	final Path file;
	final Combo compressionCombo;
	final Button flagButton;
	final Button hintButton;
	final Button extraButton;
	final Text view;
	final ColumnPanel panel;
	private final Runnable onChange;

	/**
	 * @param onChange runs after every change of an option
	 */
	public CountLabelProvider(Composite parent, Path file, CsvOptions csvOptions, Runnable onChange) {
		super(parent, SWT.NONE);
		this.file = file;
		this.csvOptions = csvOptions;
		this.onChange = onChange;
		options.leadingEnabled = csvOptions.trimLeadingSpaces;
		options.trailingEnabled = csvOptions.trimTrailingSpaces;
		options.flag = csvOptions.escapeControlChars;
		options.hint = !csvOptions.noArrays;
		options.extra = !csvOptions.noNestedFields;
		setLayout(new GridLayout(2, false));

		new Label(this, SWT.NONE).setText("Trim spaces:");
		compressionCombo = new Combo(this, SWT.READ_ONLY);
		compressionCombo.setItems("None", "Leading", "Trailing", "Both");
		compressionCombo.select(options.leadingEnabled ? (options.trailingEnabled ? 3 : 1) : (options.trailingEnabled ? 2 : 0));
		compressionCombo.addSelectionListener(new CompressionModeListener(this));

		flagButton = check("Unescape control characters", options.flag);
		flagButton.addSelectionListener(new OptionSelectionListener(this));
		hintButton = check("Detect arrays", options.hint);
		hintButton.addSelectionListener(new OptionSelectionListener2(this));
		extraButton = check("Infer document structure", options.extra);
		extraButton.addSelectionListener(new OptionSelectionListener3(this));

		CTabFolder folder = new CTabFolder(this, SWT.BORDER);
		folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		CTabItem previewItem = new CTabItem(folder, SWT.NONE);
		previewItem.setText("Preview");
		view = new Text(folder, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		previewItem.setControl(view);
		CTabItem columnsItem = new CTabItem(folder, SWT.NONE);
		columnsItem.setText("Columns");
		panel = new ColumnPanel(folder);
		columnsItem.setControl(panel.table);
		folder.addSelectionListener(new TabSelectionListener(this, folder, columnsItem));
		folder.setSelection(previewItem);
		updatePreview(view);
	}

	private Button check(String text, boolean selected) {
		Button button = new Button(this, SWT.CHECK);
		button.setText(text);
		button.setSelection(selected);
		button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		return button;
	}

	/** Takes the check marks of the column list as the columns to import. */
	void handleClick() {
		getDisplay().asyncExec(() -> {
			if (panel.table.isDisposed()) {
				return;
			}
			TableItem[] items = panel.table.getItems();
			Boolean[] skip = new Boolean[items.length];
			for (int i = 0; i < items.length; i++) {
				skip[i] = !items[i].getChecked();
			}
			csvOptions.skipFields = skip;
			updatePreview(view);
		});
	}

	/** Copies the switches into the CSV options and shows the first documents of the file. */
	void updatePreview(Text target) {
		csvOptions.trimLeadingSpaces = options.leadingEnabled;
		csvOptions.trimTrailingSpaces = options.trailingEnabled;
		csvOptions.escapeControlChars = options.flag;
		csvOptions.noArrays = !options.hint;
		csvOptions.noNestedFields = !options.extra;
		if (target == null || target.isDisposed()) {
			return;
		}
		try {
			target.setText(preview(file, csvOptions));
		} catch (Exception e) {
			target.setText("Cannot read " + file + ": " + e.getMessage());
		}
	}

	/** The first documents of the file as JSON text. */
	static String preview(Path file, CsvOptions csvOptions) throws IOException {
		List<DBObject> documents = new ArrayList<>();
		String firstLines;
		try (Stream<String> lines = Files.lines(file, StandardCharsets.UTF_8)) {
			firstLines = lines.limit(csvOptions.skipLines + PREVIEW_DOCUMENTS + 1L).collect(Collectors.joining("\n"));
		}
		ImportExecutor.readCsv(new StringReader(firstLines), csvOptions, documents::add);
		return documents.stream().map(Object::toString).collect(Collectors.joining("\n"));
	}

	private List<String> readHeader() {
		List<String> names = new ArrayList<>();
		try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			for (int i = 0; i < csvOptions.skipLines; i++) {
				reader.readLine();
			}
			String header = reader.readLine();
			if (header != null) {
				for (String name : header.split(java.util.regex.Pattern.quote(String.valueOf(csvOptions.delimiter)), -1)) {
					names.add(name);
				}
			}
		} catch (IOException e) {
			// an unreadable file lists no columns; the preview shows the error
		}
		return names;
	}

	void markDirty() {
		if (onChange != null) {
			onChange.run();
		}
	}
}
