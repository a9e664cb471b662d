/*
 * Supplies a JFace source viewer with the settings that depend on the language: partition types,
 * colours for each partition, tab width, auto-indent, optional content assist, and a formatter for
 * JAVA_JSON only. The content types listed here match the tokens of EditorLanguage's partition
 * scanner, and the presentation reconciler registers a damager-repairer for each of them. Code
 * partitions get a scanner for words and numbers built from the language's keywords, while each
 * string and comment partition is painted in one colour. The dark or light colours are chosen each
 * time the reconciler is requested.
 */
package t3.utils.syntax;

import org.eclipse.jface.text.DefaultIndentLineAutoEditStrategy;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.formatter.IFormattingStrategy;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.theming.ThemeSettings;
import t3.utils.l.editor.SourceEditor;

/**
 * Configuration of a code editor for one language: syntax colours (keywords, numbers, strings,
 * comments), tab width, keeping the indentation of the previous line, content assist when a
 * processor is given, and (for JSON) formatting.
 */
final class SyntaxViewerConfiguration extends SourceViewerConfiguration {

	private final EditorLanguage language;
	private final IContentAssistProcessor processor;
	private final int tabWidth;

	SyntaxViewerConfiguration(EditorLanguage language, IContentAssistProcessor processor, SourceEditor editor,
			int tabWidth) {
		this.language = language;
		this.processor = processor;
		this.tabWidth = tabWidth;
	}

	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return new String[] { IDocument.DEFAULT_CONTENT_TYPE, PartitionTypes.STRING, PartitionTypes.COMMENT };
	}

	@Override
	public int getTabWidth(ISourceViewer sourceViewer) {
		return tabWidth;
	}

	/** No undo manager: the editor installs its own when it has undo. */
	@Override
	public IUndoManager getUndoManager(ISourceViewer sourceViewer) {
		return null;
	}

	@Override
	public IAutoEditStrategy[] getAutoEditStrategies(ISourceViewer sourceViewer, String contentType) {
		// Every content type gets the same strategy, which copies the previous line's indentation
		// on a new line.
		return new IAutoEditStrategy[] { new DefaultIndentLineAutoEditStrategy() };
	}

	@Override
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		// Without a processor the viewer has no content assist.
		if (processor == null) {
			return null;
		}
		ContentAssistant assistant = new ContentAssistant();
		// Registered only for the default content type, so no proposals appear inside strings or
		// comments.
		assistant.setContentAssistProcessor(processor, IDocument.DEFAULT_CONTENT_TYPE);
		assistant.enableAutoActivation(true);
		// Proposals open 300 ms after one of the processor's auto-activation characters is typed.
		assistant.setAutoActivationDelay(300);
		// When only one proposal matches, it is inserted without showing the list.
		assistant.enableAutoInsert(true);
		return assistant;
	}

	@Override
	public IContentFormatter getContentFormatter(ISourceViewer sourceViewer) {
		if (language != EditorLanguage.JAVA_JSON) {
			return null;
		}
		return new IContentFormatter() {
			@Override
			public void format(IDocument document, IRegion region) {
				// Reformats the whole document whatever region is given; the indent unit is
				// tabWidth spaces, at least one, so tabWidth 0 gives " " and 4 gives "    ".
				String formatted = CodeReflow.format(document.get(), " ".repeat(Math.max(1, tabWidth)));
				// Text that is already formatted is not set again, so no document change is fired
				// for it.
				if (!formatted.equals(document.get())) {
					document.set(formatted);
				}
			}

			@Override
			public IFormattingStrategy getFormattingStrategy(String contentType) {
				// No strategies are given, since format above handles every content type itself.
				return null;
			}
		};
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		// The theme is read once per call, so a reconciler built earlier keeps its colours after
		// the theme changes.
		boolean dark = ThemeSettings.current.isDarkModeActive();
		PresentationReconciler reconciler = new PresentationReconciler();

		RuleBasedScanner codeScanner = new RuleBasedScanner();
		// A TextAttribute with a null foreground paints plain code in the widget's default colour.
		IToken defaultToken = new Token(new TextAttribute(null));
		IToken keywordToken = new Token(new TextAttribute(color(dark ? new RGB(204, 120, 50) : new RGB(127, 0, 85)),
				null, SWT.BOLD));
		IToken numberToken = new Token(new TextAttribute(color(dark ? new RGB(104, 151, 187) : new RGB(0, 0, 192))));
		// SQL keywords match regardless of case, so SELECT and select are both coloured; the other
		// languages are case-sensitive, so True is not a JSON keyword.
		WordRule words = new WordRule(new WordDetector(), defaultToken, language == EditorLanguage.SQL);
		for (String keyword : language.keywords()) {
			words.addWord(keyword, keywordToken);
		}
		// Words come first: a token such as a1 is consumed whole by the word rule, so its digit is
		// not coloured as a number. Tokens that start with a digit fall through to NumberRule.
		codeScanner.setRules(new IRule[] { words, new NumberRule(numberToken) });
		// Characters that no rule matches, such as braces and operators, get the plain default
		// token.
		codeScanner.setDefaultReturnToken(defaultToken);
		add(reconciler, codeScanner, IDocument.DEFAULT_CONTENT_TYPE);

		add(reconciler, single(color(dark ? new RGB(106, 135, 89) : new RGB(42, 0, 255))), PartitionTypes.STRING);
		add(reconciler, single(color(dark ? new RGB(128, 128, 128) : new RGB(63, 127, 95))), PartitionTypes.COMMENT);
		return reconciler;
	}

	private static RuleBasedScanner single(Color color) {
		RuleBasedScanner scanner = new RuleBasedScanner();
		// With no rules, every character of the partition gets this single colour.
		scanner.setDefaultReturnToken(new Token(new TextAttribute(color)));
		return scanner;
	}

	private static void add(PresentationReconciler reconciler, RuleBasedScanner scanner, String contentType) {
		// The same object acts as damager and repairer for the content type.
		DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(scanner);
		reconciler.setDamager(repairer, contentType);
		reconciler.setRepairer(repairer, contentType);
	}

	private static Color color(RGB rgb) {
		return new Color(rgb);
	}

	private static final class WordDetector implements IWordDetector {
		@Override
		public boolean isWordStart(char c) {
			// Digits cannot start a word, which leaves leading digits to NumberRule.
			return Character.isLetter(c) || c == '_' || c == '$';
		}

		@Override
		public boolean isWordPart(char c) {
			return Character.isLetterOrDigit(c) || c == '_' || c == '$';
		}
	}
}
