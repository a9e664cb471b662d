package t3.dataman.ui.querycode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import t3.utils.codegen.BaseCodeGenerator;
import t3.utils.codegen.CodeGeneratorFactory;
import t3.utils.l.editor.SourceEditor;
import t3.utils.query.model.CollectionSource;
import t3.utils.syntax.EditorLanguage;

/**
 * The Query Code tab of the query tabs: the query shown as code of the language chosen in its
 * combo (mongo shell, Python, Ruby), in a read-only editor. The code of each language is made when
 * it is first shown, and made again after the query changes or is cleared.
 */
public class QueryCodePanel extends Composite {
	private final SelectionAdapter refreshAdapter;
	private final List<BaseCodeGenerator> generators = CodeGeneratorFactory.getGenerators();
	private final Map<String, String> codeByLanguage = new HashMap<>();

	private Combo languageCombo;
	private Label modifiedLabel;
	private SourceEditor editor;
	private GridData editorLayoutData;
	private CollectionSource source;
	private boolean modified;

	public QueryCodePanel(Composite parent, int style) {
		this(parent, style, null);
	}

	/**
	 * @param refreshAdapter run by the panel's Refresh button, which runs the query again; null for
	 *            no button
	 */
	public QueryCodePanel(Composite parent, int style, SelectionAdapter refreshAdapter) {
		super(parent, style);
		this.refreshAdapter = refreshAdapter;
	}

	/** Builds the bar with the language combo and the code editor. */
	public void createContents() {
		initialize();
		setupEditors();
	}

	/** Builds the bar with the language combo (and the Refresh button, if the panel has one). */
	public void initialize() {
		Composite bar = new Composite(this, SWT.NONE);
		GridLayout layout = new GridLayout(refreshAdapter != null ? 4 : 3, false);
		layout.marginHeight = 2;
		bar.setLayout(layout);
		bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		new Label(bar, SWT.NONE).setText("Language:");
		languageCombo = new Combo(bar, SWT.DROP_DOWN | SWT.READ_ONLY);
		for (BaseCodeGenerator generator : generators) {
			languageCombo.add(generator.getName());
		}
		languageCombo.select(0);
		languageCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> refreshCode()));

		modifiedLabel = new Label(bar, SWT.NONE);
		modifiedLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		if (refreshAdapter != null) {
			Button refresh = new Button(bar, SWT.PUSH);
			refresh.setText("Refresh");
			refresh.setToolTipText("Run the query again");
			refresh.addSelectionListener(refreshAdapter);
		}
	}

	/** Builds the read-only editor that shows the code. */
	public void setupEditors() {
		editor = new SourceEditor(this, SWT.BORDER, EditorLanguage.NO_LANGUAGE, SourceEditor.READ_ONLY_FLAG);
		editor.setEditable(false);
		editor.setLayoutData(editorLayoutData != null ? editorLayoutData : new GridData(SWT.FILL, SWT.FILL, true, true));
		editor.addEditorFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				onFocusGained();
			}
		});
	}

	/** Called when the code editor gains the focus. */
	public void onFocusGained() {
	}

	public void setEditorLayoutData(GridData layoutData) {
		editorLayoutData = layoutData;
		if (editor != null) {
			editor.setLayoutData(layoutData);
		}
	}

	public void setContentLayoutData(GridData layoutData) {
		setEditorLayoutData(layoutData);
	}

	/** The query to show as code; the code is made again for it. */
	public void setQuery(CollectionSource source) {
		this.source = source;
		clearCode();
	}

	public void setSource(CollectionSource source) {
		setQuery(source);
		refreshCode();
	}

	/**
	 * Marks whether the query shown differs from the one last run, as while a pipeline is being
	 * edited.
	 */
	public void setModified(boolean modified) {
		this.modified = modified;
		if (modifiedLabel != null && !modifiedLabel.isDisposed()) {
			modifiedLabel.setText(modified ? "(the query has not been run yet)" : "");
			modifiedLabel.getParent().layout();
		}
	}

	/** Forgets the code made so far, so that it is made again when next shown. */
	public void clearCode() {
		codeByLanguage.clear();
	}

	/** Shows the code of the query in the chosen language, making it if need be. */
	public void refreshCode() {
		if (editor == null || editor.isDisposed()) {
			return;
		}
		BaseCodeGenerator generator = generators.get(Math.max(0, languageCombo.getSelectionIndex()));
		String code = codeByLanguage.computeIfAbsent(generator.getName(), name -> generate(generator));
		editor.setText(code);
	}

	private String generate(BaseCodeGenerator generator) {
		try {
			return generator.generate(source);
		} catch (RuntimeException e) {
			Logger.warn(e, "Generating {0} code failed", generator.getName());
			return "Unable to generate the " + generator.getName() + " code: " + e.getMessage();
		}
	}
}
