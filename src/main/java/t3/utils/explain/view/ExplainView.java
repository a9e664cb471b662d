package t3.utils.explain.view;

import com.mongodb.ExplainVerbosity;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import t3.utils.bson.tasks.ActionTask;
import t3.utils.bson.tasks.CallbackTask;
import t3.utils.bson.tasks.TaskRunner;
import t3.utils.explain.ExplainResult;
import t3.utils.l.editor.SourceEditor;
import t3.utils.query.model.CollectionSource;
import t3.utils.syntax.EditorLanguage;

/**
 * Shows the query plan the server gives for a query, as indented JSON, or why it gave none.
 */
public class ExplainView extends Composite {
	private final SourceEditor editor;

	public ExplainView(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		editor = new SourceEditor(this, SWT.BORDER, EditorLanguage.JAVA_JSON, SourceEditor.READ_ONLY_FLAG | SourceEditor.SEARCH_FLAG);
	}

	/** Asks the server for the plan of the query in the background and shows it. */
	public void explain(CollectionSource source, ExplainVerbosity verbosity) {
		editor.setText("Explaining the query...");
		ExplainResult[] result = new ExplainResult[1];
		TaskRunner.run(new ActionTask() {
			@Override
			public void execute() {
				result[0] = source.explain(verbosity);
			}
		}, null, new CallbackTask() {
			@Override
			public void run() {
				if (isDisposed()) {
					return;
				}
				editor.setText(hasError() ? "The query could not be explained:\n\n" + getException().getMessage() : result[0].getText());
			}
		});
	}

	public void showPlan(CollectionSource source, ExplainVerbosity verbosity) {
		explain(source, verbosity);
	}

	/** The text shown: the plan, or the reason there is none. */
	public String getText() {
		return editor.getText();
	}
}
