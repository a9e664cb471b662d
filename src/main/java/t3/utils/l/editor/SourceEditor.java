/*
 * Wraps a JFace SourceViewer in an SWT composite and adds an optional find-and-replace bar,
 * line-number and annotation rulers, current-line and matching-bracket highlighting, undo, a
 * context menu and keyboard shortcuts. The int style flags given to the constructor switch these
 * features on or off. The constructor wires the parts in a fixed order: layout, find bar, ruler,
 * document, viewer and its configuration, separator-line painter, then listeners. The document
 * partitioner and the viewer configuration are both built from the current EditorLanguage mode.
 * Search keeps its state in the find bar widgets and in the searchFromStart flag that findMatch
 * consumes. Bracket and line highlighting each keep a little state so that each caret move can
 * undo the previous highlight.
 */
package t3.utils.l.editor;

import com.google.common.collect.Streams;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.AnnotationPainter;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.LineNumberChangeRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.Platform;
import app.utils.EditorOptions;
import app.utils.StringUtils2;
import t3.utils.bson.DbObjectConverter;
import app.utils.docsview.ActionRegistry;
import app.utils.docsview.KeyBinding;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.ColorUtils;
import t3.utils.gui.DialogFactory;
import t3.utils.gui.FontKey;
import t3.utils.gui.FontRegistry;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.syntax.EditorLanguage;
import t3.utils.syntax.PartitionTypes;
import t3.utils.syntax.SeparatorLineDrawingStrategy;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;
import t3.utils.widgets.TextUtils;

public class SourceEditor extends Composite {

	/**
	 * Annotation type key that links separator annotations from setSeparatorLines to the
	 * SeparatorLineDrawingStrategy registered in the constructor; setSeparatorLines also uses it
	 * to pick out which annotations to replace.
	 */
	private static final String SEPARATOR_ANNOTATION_TYPE = "t3.annotation.separator.line";
	/**
	 * In MEGASHELL mode the arrow keys step over this character, and cut or copy remove it from
	 * the clipboard text.
	 */
	private static final String ZERO_WIDTH_SPACE = "\u200B";
	/**
	 * Bits for styleFlags, tested by hasFlag. SEARCH_FLAG and UNDO_FLAG turn a feature on, while
	 * READ_ONLY_FLAG, RULER_FLAG, LINE_HIGHLIGHT_FLAG and BRACKET_HIGHLIGHT_FLAG turn one off. For
	 * example, styleFlags 0x12 (SEARCH_FLAG | RULER_FLAG) gives a find bar, no ruler and no undo,
	 * with line and bracket highlighting on.
	 */
	public static final int SEARCH_FLAG = 0x2;
	public static final int UNDO_FLAG = 0x4;
	public static final int READ_ONLY_FLAG = 0x8;
	public static final int RULER_FLAG = 0x10;
	public static final int LINE_HIGHLIGHT_FLAG = 0x20;
	public static final int BRACKET_HIGHLIGHT_FLAG = 0x40;

	/**
	 * Each entry is {opening, closing}; highlightMatchingBrackets checks every pair against the
	 * characters around the caret.
	 */
	private static final char[][] BRACKET_PAIRS = { {'{', '}'}, {'(', ')'}, {'[', ']'} };

	/**
	 * Assigned only after the constructor's first resetDocument call, so resetDocument sees null
	 * here during construction.
	 */
	final SourceViewer viewer;
	private final AnnotationModel annotationModel;
	private IContentAssistProcessor contentAssistProcessor;
	private IDocument document;
	/**
	 * findBar starts collapsed (heightHint 0) and hidden until setFindBarVisible(true, ...) runs;
	 * these find and replace widgets stay null unless SEARCH_FLAG is set.
	 */
	private Composite findBar;
	private Composite findOptionsBar;
	Text findText;
	private Label matchCountLabel;
	private GridData findBarLayoutData;
	Button matchCaseButton;
	private Composite replaceRow;
	Text replaceText;
	private Composite replaceButtonsRow;
	private Button replaceButton;
	private Button replaceAllButton;
	private GridData replaceButtonsLayoutData;
	Menu contextMenu;
	private final int styleFlags;
	private EditorLanguage mode;
	private final boolean isMac;
	/**
	 * Stays true until the next findMatch call, so the first search after resetSearchStart begins
	 * at offset 0 rather than at the current selection.
	 */
	private boolean searchFromStart = true;
	Runnable selectAllCallback;
	private Color normalBackground;
	private Color disabledBackground;
	/**
	 * clearBracketHighlights recognises bracket highlights only by these two background colours.
	 */
	private final Color bracketHighlight = Theme.rgbColor("editor.bracket-highlight", new RGB(153, 204, 255));
	private final Color unmatchedBracketHighlight = Theme.rgbColor("editor.unmatched-bracket-highlight", new RGB(255, 220, 220));
	/**
	 * Set by highlightBracketPair and cleared by clearBracketHighlights, which does nothing while
	 * this is false.
	 */
	private boolean bracketHighlighted;
	private final Color lineHighlight = Theme.rgbColor("editor.line-highlight", new RGB(255, 250, 227));
	/**
	 * Index of the line that last got the highlight background, or -1 before the first caret
	 * event.
	 */
	private int highlightedLine = -1;
	/**
	 * Shown by F1 through showPendingMessage, which then clears it.
	 */
	private String pendingMessage;
	private Color rulerForeground = Theme.color("editor.ruler-foreground", Display.getDefault().getSystemColor(SWT.COLOR_DARK_RED));
	private Color rulerBackground = Theme.color("editor.ruler-background", Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
	/**
	 * Non-null only when the ruler is enabled; the ruler colour setters check isRulerEnabled
	 * before touching it.
	 */
	private LineNumberChangeRulerColumn lineNumberRuler = null;
	protected ToolBar findToolBar;
	EditorOptions options = new DbObjectConverter();
	Map properties = null;
	Shell hoverShell;

	/**
	 * Builds an editor with no content assist processor and no select-all callback.
	 */
	public SourceEditor(Composite parent, int style, EditorLanguage mode,
						int styleFlags) {
		this(parent, style, mode, styleFlags, null, null);
	}

	public SourceEditor(Composite parent, int style, EditorLanguage mode,
						int styleFlags, IContentAssistProcessor contentAssistProcessor) {
		this(parent, style, mode, styleFlags, contentAssistProcessor, null);
	}

	/**
	 * Full constructor; selectAllKeyCallback, when non-null, runs after MOD1+A selects all text.
	 */
	public SourceEditor(Composite parent, int style, EditorLanguage mode,
						int styleFlags, IContentAssistProcessor contentAssistProcessor, Runnable selectAllKeyCallback) {
		super(parent, style);
		this.mode = mode;
		this.styleFlags = styleFlags;
		this.selectAllCallback = selectAllKeyCallback;

		this.contentAssistProcessor = contentAssistProcessor;

		this.isMac = Platform.isMac();

		this.setLayout(LayoutBuilder.standard()
				.numColumns(1)
				.equalWidth(false)
				.spacing(5, 0)
				.margins(0, 0)
				.create());

		// The find bar starts collapsed: heightHint 0 stops the grid layout from reserving space
		// for it, and setVisible(false) hides its children. setFindBarVisible reverses both.
		if (isSearchEnabled()) {
			findBar = new Composite(this, SWT.NONE);
			findBarLayoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			findBarLayoutData.heightHint = 0;
			findBar.setLayoutData(findBarLayoutData);
			int vMargin = Platform.isWindows() ? 0 : 5;
			findBar.setLayout(LayoutBuilder.standard()
					.numColumns(3)
					.equalWidth(false)
					.spacing(5, 0)
					.margins(0, 0)
					.extendedMargins(vMargin, 0, 2, 0)
					.create());
			findBar.setVisible(false);
			buildFindBar();
			buildReplaceBar();
		}

		final Font font = FontRegistry.getFont(FontKey.EDITOR_FONT, getDisplay());

		CompositeRuler ruler = null;
		// RULER_FLAG disables rather than enables, so the ruler is built unless that bit is set.
		// Column 0 shows line numbers and column 1 shows annotations.
		if (isRulerEnabled()) {
			ruler = new CompositeRuler();
			lineNumberRuler = new LineNumberChangeRulerColumn(new LineNumberHoverProvider(this));
			lineNumberRuler.setFont(font);
			ruler.addDecorator(0, lineNumberRuler);
			ruler.addDecorator(1, new AnnotationRulerColumn(3));
			// Must come after lineNumberRuler is assigned, because both setters write to it when
			// the ruler is enabled.
			setRulerForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_RED));
			setRulerBackground(ThemeSettings.INSTANCE.isActive()
					? ColorUtils.fromRgb(233, 233, 233)
					: Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		}

		final Composite sourceViewerComposite = new Composite(this, SWT.NONE);
		sourceViewerComposite.setLayoutData(GridDataBuilder.filling().grab(true, true).create());
		sourceViewerComposite.setLayout(LayoutBuilder.compact().create());

		// Creates the document before the viewer exists. viewer is still null here, so
		// resetDocument only builds and partitions the document, and setDocument attaches it
		// further down.
		resetDocument("");

		viewer = new SourceViewer(sourceViewerComposite, ruler, SWT.V_SCROLL
				| SWT.H_SCROLL);
		viewer.getControl().setLayoutData(
				GridDataBuilder.filling().grab(true, true).create());
		final AppSettings appSettings = AppSettings.getInstance();
		// The configuration comes from the mode and depends on contentAssistProcessor and on the
		// tab width from settings; a later tab-width change rebuilds it through
		// reconfigureWithTabWidth.
		SourceViewerConfiguration viewerConfiguration = createViewerConfiguration(appSettings.getEditorTabWidth());
		viewer.configure(viewerConfiguration);
		viewer.setEditable(isEditable());

		// Separator lines are drawn by the annotation painter: annotations of
		// SEPARATOR_ANNOTATION_TYPE map to the id, the id maps to the drawing strategy, and the
		// colour comes from the theme.
		annotationModel = new AnnotationModel();
		AnnotationPainter annotationPainter = new AnnotationPainter(viewer, new MenuShowListener(this));
		Object id = new Object();
		Color color = Theme.color("editor.separator-line", ColorUtils.getColor(SeparatorLineDrawingStrategy.DEFAULT_COLOR));
		annotationPainter.addDrawingStrategy(id, new SeparatorLineDrawingStrategy());
		annotationPainter.addAnnotationType(SEPARATOR_ANNOTATION_TYPE, id);
		annotationPainter.setAnnotationTypeColor(SEPARATOR_ANNOTATION_TYPE, color);
		viewer.addPainter(annotationPainter);

		// Attaches the document together with the annotation model, so setSeparatorLines can add
		// annotations later.
		viewer.setDocument(document, annotationModel);

		final StyledText textWidget = viewer.getTextWidget();
		textWidget.setData("@@_3T_COMPONENT_ID_@@", "INTELLISHELL_INPUT_CANVAS");

		textWidget.setFont(font);
		textWidget.addKeyListener(new AllocationTreeNode(this));

		TextUtils.installDefaults(textWidget);

		// Escape in the editor closes an open find bar; doit=false cancels the traversal that the
		// key would otherwise perform.
		if (isSearchEnabled())
			textWidget.addTraverseListener(event -> {
				if (event.detail == SWT.TRAVERSE_ESCAPE && findBar.isVisible()) {
					hideFindBar();
					event.doit = false;
				}
			});

		// Makes the undo manager match UNDO_FLAG. With the flag set and no manager supplied by the
		// configuration, a TextViewerUndoManager with 256 undo levels is installed and connected.
		// Without the flag, any existing manager is disconnected and removed.
		IUndoManager manager = getViewer().getUndoManager();
		if (isUndoEnabled()) {
			if (manager == null) {
				manager = new TextViewerUndoManager(256);
				getViewer().setUndoManager(manager);
				manager.connect(getViewer());
			}
		} else {
			if (manager != null) {
				manager.disconnect();
				getViewer().setUndoManager(null);
			}
		}

		// The menu listener added here is a ResourceMonitor. The item builders below compute
		// enabled states from the editor state at the moment they run.
		contextMenu = new Menu(this);

		contextMenu.addMenuListener(new ResourceMonitor(this));

		textWidget.setMenu(contextMenu);

		// Both highlighting features are on unless their disabling flags are set.
		if (isBracketHighlightEnabled()) {
			installCaretAndFocusListeners();
		}

		if (isLineHighlightEnabled()) {
			installLineHighlighter();
		}

		textWidget.setWordWrap(false);
		// Hover support exists only in JAVA_JSON mode; any mouse move or wheel event hides the
		// hover shell again.
		if (mode == EditorLanguage.JAVA_JSON) {
			viewer.getTextWidget().addMouseTrackListener(new EditorMouseTrackListener(this));
			viewer.getTextWidget().addMouseMoveListener(e -> hideHoverShell());
			viewer.getTextWidget().addMouseWheelListener(e -> hideHoverShell());
		}

		// Rebuilds the viewer configuration when the editorTabWidth setting changes. The listener
		// is removed on dispose, so the settings singleton stops calling into a disposed editor.
		final PropertyChangeListener tabWidthListener = e -> {
			if ("editorTabWidth".equals(e.getPropertyName())) {
				reconfigureWithTabWidth(appSettings.getEditorTabWidth());
			}
		};
		appSettings.addPropertyChangeListener(tabWidthListener);
		addDisposeListener(e -> appSettings.removePropertyChangeListener(tabWidthListener));

		// Captured after configuration, so setEnabled can switch between the widget's own
		// background and a copy shaded by -15.
		this.normalBackground = viewer.getTextWidget().getBackground();
		this.disabledBackground = ColorUtils.shade(this.normalBackground, -15);
	}

	/**
	 * Only hides the shell; it is not disposed here.
	 */
	final void hideHoverShell() {
		if (!TabFolderUtils.isNullOrDisposed(hoverShell)) {
			hoverShell.setVisible(false);
		}
	}

	public Map getProperties()
	{
		return this.properties;
	}
	
	public void setProperties(Map properties)
	{
		this.properties = properties;
	}

	/**
	 * Half-open range test. For offset 5 and length 3, positions 5 to 7 are inside and 8 is not; a
	 * zero-length region contains nothing.
	 */
	private boolean isInRegion(IRegion ir, int position)
	{
		int rangeStart = ir.getOffset();
		int rangeEnd = rangeStart + ir.getLength();
		if (position >= rangeStart && position < rangeEnd)
		{
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Replaces the document object, not just its text. A new partitioner built from the current
	 * mode is connected before it is set on the document, and the viewer is switched over only
	 * once it exists.
	 */
	public void resetDocument(String content) {
		document = new Document(content);

		IDocumentPartitioner partitioner = createPartitioner();
		if (partitioner != null) {
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
		}

		if (viewer != null)
			viewer.setDocument(document, annotationModel);
	}

	/**
	 * Use after setMode. The old partitioner is disconnected and detached first, then a new one
	 * built for the current mode is connected to the same document.
	 */
	public void reconnectPartitioner() {
		if (document != null) {
			IDocumentPartitioner partitioner = document.getDocumentPartitioner();
			if (partitioner != null) {
				partitioner.disconnect();
				document.setDocumentPartitioner(null);
			}
			partitioner = createPartitioner();
			if (partitioner != null) {
				partitioner.connect(document);
				document.setDocumentPartitioner(partitioner);
			}
		}
	}

	public IContentAssistProcessor getContentAssistProcessor() {
		return contentAssistProcessor;
	}

	public void setContentAssistProcessor(IContentAssistProcessor contentAssistProcessor) {
		this.contentAssistProcessor = contentAssistProcessor;
	}

	/**
	 * unconfigure must come before configure, because a SourceViewer can only be configured again
	 * after it is unconfigured. The new configuration also picks up the current mode and
	 * contentAssistProcessor.
	 */
	public void reconfigureWithTabWidth(int tabWidth) {
		SourceViewerConfiguration newConfiguration = createViewerConfiguration(tabWidth);
		viewer.unconfigure();
		viewer.configure(newConfiguration);
	}

	/**
	 * The colour is stored even when the ruler is disabled, so getRulerForeground returns it
	 * either way.
	 */
	public void setRulerForeground(Color color) {
		this.rulerForeground = color;
		if (isRulerEnabled()) {
			lineNumberRuler.setForeground(color);
		}
	}

	public void setRulerBackground(Color color) {
		this.rulerBackground = color;
		if (isRulerEnabled()) {
			lineNumberRuler.setBackground(color);
		}
	}

	public void addEditorFocusListener(FocusListener listener) {
		getViewer().getTextWidget().addFocusListener(listener);
	}

	public void addEditorModifyListener(ModifyListener listener) {
		getViewer().getTextWidget().addModifyListener(listener);
	}

	/**
	 * Adds a listener to the editor's text for each listener type it implements (modify, key,
	 * focus, mouse, verify, selection, caret); a menu listener goes to the context menu.
	 */
	public void addEditorListener(EventListener listener) {
		// A listener that implements several of these interfaces is registered once for each; one
		// that implements none of them is ignored.
		final StyledText text = getViewer().getTextWidget();
		if (listener instanceof ModifyListener) {
			text.addModifyListener((ModifyListener) listener);
		}
		if (listener instanceof KeyListener) {
			text.addKeyListener((KeyListener) listener);
		}
		if (listener instanceof FocusListener) {
			text.addFocusListener((FocusListener) listener);
		}
		if (listener instanceof MouseListener) {
			text.addMouseListener((MouseListener) listener);
		}
		if (listener instanceof VerifyListener) {
			text.addVerifyListener((VerifyListener) listener);
		}
		if (listener instanceof SelectionListener) {
			text.addSelectionListener((SelectionListener) listener);
		}
		if (listener instanceof CaretListener) {
			text.addCaretListener((CaretListener) listener);
		}
		if (listener instanceof MenuListener) {
			contextMenu.addMenuListener((MenuListener) listener);
		}
	}

	/**
	 * Caret moves trigger bracket highlighting and any selection change removes it, so brackets
	 * are marked only while nothing is selected.
	 */
	private void installCaretAndFocusListeners() {
		viewer.getTextWidget().addCaretListener(event -> highlightMatchingBrackets(event.caretOffset));
		viewer.addSelectionChangedListener(e -> clearBracketHighlights());
		viewer.getTextWidget().addFocusListener(new EditorFocusListener(this));
	}

	private void installLineHighlighter() {
		viewer.getTextWidget().addCaretListener(event -> highlightCurrentLine(event.caretOffset));
	}

	private void highlightCurrentLine(final int offset) {
		final StyledText text = viewer.getTextWidget();
		int line = text.getLineAtOffset(offset);
		if (line != highlightedLine) {
			if (highlightedLine >= 0) {
				try {
					text.setLineBackground(highlightedLine, 1, text.getBackground());
				} catch (RuntimeException e) {
					// Do nothing!
				}
			}
			try {
				text.setLineBackground(line, 1, lineHighlight);
			} catch (RuntimeException e) {
				// Do nothing!
			}
		}
		if (line == 0) {
			try {
				text.setLineBackground(line, 1, lineHighlight);
			} catch (RuntimeException e) {
				// Do nothing!
			}
		}
		highlightedLine = line;
	}

	/**
	 * Deferred with asyncExec, so the text, selection and style ranges are read after the current
	 * event finishes, and the widget is checked for disposal at that point. An offset equal to
	 * charCount is valid; in that case only the character before it is checked.
	 */
	public void highlightMatchingBrackets(final int offset) {
		Display.getDefault().asyncExec(() -> {
			final StyledText text = viewer.getTextWidget();
			if (text == null || text.isDisposed()) {
				return;
			}

			if (text.getSelectionCount() > 0) {
				return;
			}

			int charCount = text.getCharCount();
			if (offset < 0 || offset > charCount) {
				return;
			}

			if (bracketHighlighted) {
				clearBracketHighlights();
			}
			String textContent = text.getText();
			for (final char[] brackets : BRACKET_PAIRS) {
				final char opBr = brackets[0];
				final char clBr = brackets[1];

				// Opening bracket right at the caret: in "a(b)" with the caret at 1, '(' sits at
				// offset 1 and its match is searched from there. A result of -2 highlights
				// nothing; any other negative value reaches highlightBracketPair, which marks the
				// bracket as unmatched.
				boolean checkPrev = offset < charCount && (textContent.charAt(offset) == opBr);
				if (checkPrev) {
					int match = StringUtils2.findMatchingBracket(offset, textContent);
					if (match != -2) {
						highlightBracketPair(offset, match);
					}
				}
				// Closing bracket just before the caret: with the caret at 4 in "a(b)", ')' at
				// offset 3 is the starting point.
				boolean checkNext = offset > 0 && (textContent.charAt(offset - 1) == clBr);
				if (checkNext) {
					int firstOffset = offset - 1;
					int match = StringUtils2.findMatchingBracket(firstOffset, textContent);
					if (match != -2) {
						highlightBracketPair(firstOffset, match);
					}
				}
			}
		});
	}

	/**
	 * Highlight (or mark as unmatched, if secondOffset &lt; 0) the pair of bracket at the given
	 * offsets.
	 *
	 * @param firstOffset   first bracket offset to highlight
	 * @param secondOffset  second bracket offset to highlight (if &lt; 0 then mark as unmatched)
	 */
	private void highlightBracketPair(int firstOffset, int secondOffset) {
		final StyledText text = viewer.getTextWidget();
		if (text == null || text.isDisposed()) {
			return;
		}

		// If both offsets are valid the matched colour is used; a negative second offset gives the
		// unmatched colour, and only the first bracket is painted. Only offsets that already have
		// a StyleRange are recoloured. Unstyled characters are skipped, but the flag is still set.
		final Color bgColour = firstOffset >= 0 && secondOffset >= 0
				? bracketHighlight
				: unmatchedBracketHighlight;
		int[] offsets = { firstOffset, secondOffset };

		for (int offset : offsets) {
			if (offset >= 0) {
				StyleRange styleRangeAtOffset = text.getStyleRangeAtOffset(offset);
				if (styleRangeAtOffset != null) {
					styleRangeAtOffset.background = bgColour;
					text.replaceStyleRanges(offset, 1, new StyleRange[] { styleRangeAtOffset });
				}
			}
		}

		bracketHighlighted = true;
	}

	/**
	 * Finds highlights by colour: every style range whose background equals either bracket colour
	 * has its background reset to null.
	 */
	final void clearBracketHighlights() {
		if (bracketHighlighted) {
			final StyledText text = viewer.getTextWidget();
			if (text == null || text.isDisposed()) {
				return;
			}

			StyleRange[] styleRanges = text.getStyleRanges();
			for (StyleRange sr : styleRanges) {
				if (sr != null) {
					if (bracketHighlight.equals(sr.background)
							|| unmatchedBracketHighlight.equals(sr.background)) {
						sr.background = null;
						text.replaceStyleRanges(sr.start, sr.length,
								new StyleRange[] { sr });
					}
				}
			}
			bracketHighlighted = false;
		}
	}

	public void setEditable(boolean editable) {
		viewer.setEditable(editable);
	}

	/**
	 * Builds a new ActionRegistry on each key event, so the bindings follow the current flags. A
	 * handled shortcut sets doit=false, which stops the widget's default handling of that key.
	 */
	final void handleKey(final KeyEvent event) {
		final ActionRegistry keys = createEditorKeys();
		if (keys.handle(event.keyCode, event.stateMask)) {
			event.doit = false;
		}
		// In MEGASHELL mode, if the character at the caret is a zero-width space, Left moves one
		// more step back (never below 0) and Right one more step forward, capped at the last
		// index. Right is checked only while the caret is before the last character.
		if (isMegaShellMode()) {
			// Step the caret over zero-width spaces
			final StyledText text = viewer.getTextWidget();
			if (event.keyCode == SWT.ARROW_LEFT) {
				int offset = text.getCaretOffset();
				if (offset >= 0 && offset < text.getCharCount())
					if (ZERO_WIDTH_SPACE.equals(text.getTextRange(offset, 1))) {
						text.setCaretOffset(Math.max(offset - 1, 0));
					}
			}

			if (event.keyCode == SWT.ARROW_RIGHT) {
				int offset = text.getCaretOffset();
				if (offset < text.getCharCount() - 1)
					if (ZERO_WIDTH_SPACE.equals(text.getTextRange(offset, 1))) {
						text.setCaretOffset(Math.min(offset + 1,
								text.getCharCount() == 0 ? 0 : text.getCharCount() - 1));
					}
			}
		}
	}

	/**
	 * Adds items in this order: Select All, Cut, Copy, Paste, then Undo/Redo when UNDO_FLAG is
	 * set, then the find items when SEARCH_FLAG is set, then auto-completion when the viewer
	 * supports content assist. Enabled states reflect the selection, editability and undo stack at
	 * the moment this runs.
	 */
	protected Menu fillContextMenu(final Menu contextMenu) {

		addSelectAllItem(contextMenu);

		ActionMenuItem miCut = new ActionMenuItem(contextMenu, SWT.PUSH);
		miCut.addSelectionListener(new CutSelectionListener(this));
		miCut.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/cut.png"));
		miCut.setText("C&ut");
		miCut.setAccelerator(SWT.MOD1 + 'X');
		miCut.setEnabled(isTextSelected() && viewer.getTextWidget().getEditable());

		addCopyItem(contextMenu, "&Copy");

		ActionMenuItem miPaste = new ActionMenuItem(contextMenu, SWT.PUSH);
		miPaste.addSelectionListener(new PasteSelectionListener(this));
		miPaste.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/paste.png"));
		miPaste.setText("&Paste");
		miPaste.setAccelerator(SWT.MOD1 + 'V');
		miPaste.setEnabled(viewer.getTextWidget().getEditable());

		if (isUndoEnabled()) {
			new MenuItem(contextMenu, SWT.SEPARATOR);
			final ActionMenuItem miUndo = new ActionMenuItem(contextMenu, SWT.PUSH);
			miUndo.setText("Un&do");
			miUndo.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/undo.png"));
			miUndo.setAccelerator(SWT.MOD1 + 'Z');
			if (getViewer().getUndoManager() == null) {
				miUndo.setEnabled(false);
			} else {
				miUndo.setEnabled(getViewer().getUndoManager().undoable());
			}
			miUndo.addSelectionListener(new UndoSelectionListener(this));

			ActionMenuItem miRedo = new ActionMenuItem(contextMenu, SWT.PUSH);
			miRedo.setText("&Redo");
			miRedo.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/redo.png"));
			miRedo.setAccelerator(SWT.SHIFT + SWT.MOD1 + 'Z');
			if (getViewer().getUndoManager() == null) {
				miRedo.setEnabled(false);
			} else {
				miRedo.setEnabled(getViewer().getUndoManager().redoable());
			}
			miRedo.addSelectionListener(new RedoSelectionListener(this));
		}

		addFindItems(contextMenu);

		if (getViewer().canDoOperation(SourceViewer.CONTENTASSIST_PROPOSALS)) {
			new MenuItem(contextMenu, SWT.SEPARATOR);

			ActionMenuItem mi = new ActionMenuItem(contextMenu, SWT.PUSH);
			mi.applyDefaultStyle();
			mi.setText("Open Au&to-Completion");
			mi.setAccelerator(SWT.CTRL + ' ');
			mi.addSelectionListener(new AutoCompleteSelectionListener(this));

		}

		return contextMenu;
	}

	/**
	 * Always enabled, unlike Copy and Cut.
	 */
	public final void addSelectAllItem(final Menu contextMenu) {
		ActionMenuItem miSelectAll = new ActionMenuItem(contextMenu, SWT.PUSH);
		miSelectAll.addSelectionListener(new SelectAllSelectionListener(this));
		miSelectAll.applyDefaultStyle();
		miSelectAll.setText("Select &All");
		miSelectAll.setAccelerator(SWT.MOD1 + 'A');
	}

	/**
	 * Enabled only while text is selected; the caller chooses the label.
	 */
	public final void addCopyItem(final Menu contextMenu, String name) {
		MenuItem miCopy = new ActionMenuItem(contextMenu, SWT.PUSH);
		miCopy.addSelectionListener(new CopySelectionListener(this));
		miCopy.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/copy.png"));
		miCopy.setText(name);
		miCopy.setAccelerator(SWT.MOD1 + 'C');
		miCopy.setEnabled(isTextSelected());
	}

	/**
	 * Replace is offered only when the editor is editable, using the same platform keys as
	 * getFindKeyStroke. Find Next and Find Previous are enabled only while the bar is visible and
	 * holds search text.
	 */
	public final void addFindItems(final Menu contextMenu) {
		if (isSearchEnabled()) {
			new MenuItem(contextMenu, SWT.SEPARATOR);

			MenuItem miFind = new ActionMenuItem(contextMenu, SWT.PUSH);
			miFind.setText("&Find");
			miFind.setAccelerator(SWT.MOD1 + 'F');
			miFind.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/page_white_find.png"));
			miFind.addSelectionListener(new FindSelectionListener(this));

			if (isEditable()) {
				MenuItem miReplace = new ActionMenuItem(contextMenu, SWT.PUSH);
				miReplace.setText("&Replace");
				if (isMac) {
					miReplace.setAccelerator(SWT.SHIFT + SWT.MOD1 + 'F');
				} else {
					miReplace.setAccelerator(SWT.MOD1 + 'H');
				}

				miReplace.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/replace.png"));

				miReplace.addSelectionListener(new ReplaceSelectionListener(this));
			}

			ActionMenuItem miFindNext = new ActionMenuItem(contextMenu, SWT.PUSH);
			miFindNext.setText("Find Next");
			miFindNext.setAccelerator(SWT.MOD1 + 'G');
			miFindNext.applyDefaultStyle();
			miFindNext.addSelectionListener(new FindNextSelectionListener(this));
			miFindNext.setEnabled(!findText.getText().isEmpty()
					&& findBar.isVisible());

			ActionMenuItem miFindPrevious = new ActionMenuItem(contextMenu, SWT.PUSH);
			miFindPrevious.setText("Find Previous");
			miFindPrevious.setAccelerator(SWT.MOD1 + SWT.SHIFT + 'G');
			miFindPrevious.applyDefaultStyle();
			miFindPrevious
					.addSelectionListener(new FindPreviousSelectionListener(this));
			miFindPrevious.setEnabled(!findText.getText().isEmpty()
					&& findBar.isVisible());
		}
	}

	/**
	 * Counts the find field and the Match Case box as part of the editor, so moving focus into the
	 * find bar still reports true.
	 */
	public boolean isEditorFocused() {
		boolean output = getViewer().getTextWidget().isFocusControl();
		if (!output && findText != null) {
			output = findText.isFocusControl();
			if (output) {
				return true;
			}
		}
		if (!output && matchCaseButton != null) {
			output = matchCaseButton.isFocusControl();
			if (output) {
				return true;
			}
		}
		return output;
	}

	private boolean isSearchEnabled() {
		return hasFlag(SEARCH_FLAG);
	}

	private boolean isUndoEnabled() {
		return hasFlag(UNDO_FLAG);
	}

	/**
	 * Reads the current mode, so a setMode call changes zero-width-space handling immediately.
	 */
	private boolean isMegaShellMode() {
		return mode.equals(EditorLanguage.MEGASHELL);
	}

	private boolean isRulerEnabled() {
		return !hasFlag(RULER_FLAG);
	}

	private boolean isLineHighlightEnabled() {
		return !hasFlag(LINE_HIGHLIGHT_FLAG);
	}

	private boolean isBracketHighlightEnabled() {
		return !hasFlag(BRACKET_HIGHLIGHT_FLAG);
	}
	
	/**
	 * Does nothing when there is no undo manager, when UNDO_FLAG is not set, or when there is
	 * nothing to undo.
	 */
	public void undo() {
		if (getViewer().getUndoManager() == null) {
			return;
		} else {
			if (!this.isUndoEnabled()) {
				return;
			}
		}
		if (getViewer().getUndoManager().undoable()) {
			getViewer().getUndoManager().undo();
		}
	}

	/**
	 * Same guards as undo, applied to redo.
	 */
	public void redo() {
		if (getViewer().getUndoManager() == null) {
			return;
		} else {
			if (!this.isUndoEnabled()) {
				return;
			}
		}
		if (getViewer().getUndoManager().redoable()) {
			getViewer().getUndoManager().redo();
		}
	}

	/**
	 * Has no null check. Call it only when an undo manager is installed; otherwise getUndoManager
	 * returns null and this throws NullPointerException.
	 */
	public void resetUndoHistory() {
		getViewer().getUndoManager().reset();
	}

	/**
	 * First row: the search field and its match-count label, spanning both columns. Second row:
	 * previous and next arrows, Match Case, a filler label that takes the spare width, and a close
	 * button. The field's key listener gets its bindings from createFindKeys.
	 */
	private void buildFindBar() {
		final Composite row1Composite = new Composite(findBar, SWT.NONE);
		row1Composite.setLayout(DialogFactory.gridLayout(2));
		row1Composite.setLayoutData(GridDataBuilder.standard().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false).create());

		findText = (Text) ControlFactory.FLAT_TABLE.createWidget(row1Composite);
		findText.setLayoutData(GridDataBuilder.standard().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		final ActionRegistry keys = createFindKeys();
		findText.addKeyListener(new FindKeyListener(this, keys));
		findText.addModifyListener(new FindModifyListener(this));
		findText.addTraverseListener(new FindTraverseListener(this));

		matchCountLabel = new Label(row1Composite, SWT.NONE);

		// SECOND ROW
		findOptionsBar = new Composite(findBar, SWT.NONE);
		findOptionsBar.setLayout(DialogFactory.gridLayout(5));
		findOptionsBar.setLayoutData(GridDataBuilder.standard().align(SWT.FILL, SWT.CENTER).grab(false, false).create());

		final GridData appearance = GridDataBuilder.standard()
				.align(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.create();

		// find previous
		findToolBar = new ToolBar(findOptionsBar, SWT.FLAT);
		findToolBar.setLayoutData(GridDataBuilder.standard()
				.align(SWT.LEFT, SWT.CENTER)
				.grab(false, false)
				.create());
		final ToolItem leftArrow = new ToolItem(findToolBar, 8);
		leftArrow.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/arrow_up_shorter_3t.png"));
		leftArrow.setToolTipText("Find previous " + TabFolderUtils.acceleratorText(SWT.SHIFT + SWT.MOD1 + 'G'));
		leftArrow.addSelectionListener(new FindPreviousToolListener(this));

		final ToolBar findToolBarLeft = new ToolBar(findOptionsBar, SWT.FLAT);
		findToolBarLeft
				.setLayoutData(GridDataBuilder.standard()
						.align(SWT.LEFT, SWT.CENTER)
						.grab(false, false)
						.create());
		final ToolItem rightArrow = new ToolItem(findToolBar, 8);
		rightArrow.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/arrow_down_shorter_3t.png"));
		rightArrow.setToolTipText("Find next " + TabFolderUtils.acceleratorText(SWT.MOD1 + 'G'));
		rightArrow.addSelectionListener(new FindNextToolListener(this));

		// Match Case
		matchCaseButton = new Button(findOptionsBar, SWT.CHECK);
		matchCaseButton.setText("Match &Case");
		matchCaseButton.setSelection(false);
		matchCaseButton.addSelectionListener(new AllocationContentProvider(this));

		final Label spacingLabel = new Label(findOptionsBar, SWT.NONE);
		spacingLabel.setLayoutData(GridDataBuilder.standard()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.create());

		// Close toolbar button
		ToolBar closeButtonToolBar = new ToolBar(findOptionsBar, SWT.FLAT);
		final ToolItem closeButton = new ToolItem(closeButtonToolBar, 8);
		closeButton.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/cross_close.png"));
		closeButton.addSelectionListener(new NameColumnSelectionListener(this));
	}


	/**
	 * The replace field and its buttons start hidden with heightHint 0, and setReplaceRowVisible
	 * shows them. Both rows are children of findBar, whose grid spacing that method also adjusts.
	 */
	private void buildReplaceBar() {
		replaceRow = new Composite(findBar, SWT.NONE);
		replaceRow.setLayout(DialogFactory.gridLayout(2));
		replaceRow.setLayoutData(GridDataBuilder.standard().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false).create());
		replaceRow.setVisible(false);

		replaceText = (Text) ControlFactory.FLAT_TABLE.createWidget(replaceRow);
		replaceText.setLayoutData(GridDataBuilder.standard().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		final ActionRegistry keys = createReplaceKeys();
		replaceText.addKeyListener(new CountLabelProvider(this, keys));
		replaceText.addModifyListener(new CountColumnSelectionListener(this));
		replaceText.addTraverseListener(new AllocationComparator(this));

		final Label spacingLabel = new Label(replaceRow, SWT.NONE);

		replaceButtonsRow = new Composite(findBar, SWT.NONE);
		replaceButtonsRow.setLayout(LayoutBuilder.standard().margins(0, 0).extendedMargins(0, 0, 0, 0).spacing(0, 5).numColumns(2).create());
		replaceButtonsLayoutData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		replaceButtonsLayoutData.heightHint = 0;
		replaceButtonsRow.setVisible(false);
		replaceButtonsRow.setLayoutData(replaceButtonsLayoutData);

		replaceButton = new Button(replaceButtonsRow, SWT.PUSH);
		replaceButton.setText("Replace");
		replaceButton.setLayoutData(GridDataBuilder.standard().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		replaceButton.addSelectionListener(new ShortcutKeyListener(this));

		replaceAllButton = new Button(replaceButtonsRow, SWT.PUSH);
		replaceAllButton.setText("Replace all");
		replaceAllButton.setLayoutData(GridDataBuilder.standard().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		replaceAllButton.addSelectionListener(new AllocationLabelProvider(this));
	}

	/**
	 * MOD1 is Command on macOS and Ctrl elsewhere. Search shortcuts apply only with SEARCH_FLAG
	 * and undo keys only with UNDO_FLAG. F3 and Shift+F3 step through matches on every platform,
	 * and macOS adds MOD1+G and MOD1+Shift+G. The replace keystroke from getFindKeyStroke also
	 * needs an editable editor.
	 */
	private ActionRegistry createEditorKeys() {
		final ActionRegistry keys = new ActionRegistry();

		keys.on(SWT.CTRL, ' ')
				.then(() -> {
					if (viewer.canDoOperation(SourceViewer.CONTENTASSIST_PROPOSALS))
						viewer.doOperation(SourceViewer.CONTENTASSIST_PROPOSALS);
				});

		keys.onKey(SWT.F1).then(this::showPendingMessage);

		keys.on(SWT.MOD1, 'a').then(() -> {
			viewer.getTextWidget().selectAll();
			if (selectAllCallback != null)
				selectAllCallback.run();
		});

		keys.on(SWT.MOD1, 'x').then(() -> {
			final StyledText t = viewer.getTextWidget();
			if (!t.getSelectionText().isEmpty() && t.getEditable())
				cutText(t);
		});

		keys.on(SWT.MOD1, 'c').then(() -> {
			final StyledText t = viewer.getTextWidget();
			if (!t.getSelectionText().isEmpty())
				copyText(t);
		});

		keys.on(SWT.MOD1, 'f').when(v -> isSearchEnabled()).then(() -> setFindBarVisible(true, false));

		keys.onKey(SWT.F3).when(v -> isSearchEnabled()).then(this::findNext);
		keys.on(SWT.SHIFT, SWT.F3).when(v -> isSearchEnabled()).then(this::findPrevious);

		if (Platform.isMac()) {
			keys.on(SWT.MOD1, 'g').when(v -> isSearchEnabled()).then(this::findNext);
			keys.on(SWT.MOD1 | SWT.SHIFT, 'g').when(v -> isSearchEnabled()).then(this::findPrevious);
		}

		keys.onBinding(getFindKeyStroke()).when(v -> isSearchEnabled() && isEditable()).then(() -> setFindBarVisible(true, true));

		keys.on(SWT.MOD1, 'z').when(v -> isUndoEnabled()).then(this::undo);
		keys.on(SWT.MOD1 | SWT.SHIFT, 'z').when(v -> isUndoEnabled()).then(this::redo);
		keys.on(SWT.MOD1, 'y').when(v -> isUndoEnabled()).then(this::redo);

		return keys;
	}

	/**
	 * Bindings while the find field has focus: Enter or F3 moves to the next match, Shift with
	 * either moves back, MOD1+F reselects the search text, and the replace keystroke opens the
	 * replace row when the editor is editable.
	 */
	private ActionRegistry createFindKeys() {
		final ActionRegistry keys = new ActionRegistry();

		keys.on(SWT.MOD1, 'f').then(() -> findText.selectAll());

		keys.onKey(SWT.CR).then(this::findNext);
		keys.onKey(SWT.KEYPAD_CR).then(this::findNext);
		keys.onKey(SWT.F3).then(this::findNext);

		keys.on(SWT.SHIFT, SWT.CR).then(this::findPrevious);
		keys.on(SWT.SHIFT, SWT.KEYPAD_CR).then(this::findPrevious);
		keys.on(SWT.SHIFT, SWT.F3).then(this::findPrevious);

		if (Platform.isMac()) {
			keys.on(SWT.MOD1, 'g').then(this::findNext);
			keys.on(SWT.MOD1 | SWT.SHIFT, 'g').then(this::findPrevious);
		}

		keys.onBinding(getFindKeyStroke()).when(v -> isEditable()).then(() -> setFindBarVisible(true, true));

		return keys;
	}

	/**
	 * In the replace field, Enter replaces the current match instead of moving on; F3 and Shift+F3
	 * still move between matches.
	 */
	private ActionRegistry createReplaceKeys() {
		final ActionRegistry keys = new ActionRegistry();

		keys.on(SWT.MOD1, 'f').then(() -> findText.selectAll());

		keys.onKey(SWT.CR).then(this::replaceCurrentMatch);
		keys.onKey(SWT.KEYPAD_CR).then(this::replaceCurrentMatch);
		keys.onKey(SWT.F3).then(this::findNext);

		keys.on(SWT.SHIFT, SWT.F3).then(this::findPrevious);

		if (Platform.isMac()) {
			keys.on(SWT.MOD1, 'g').then(this::findNext);
			keys.on(SWT.MOD1 | SWT.SHIFT, 'g').then(this::findPrevious);
		}

		return keys;
	}

	/**
	 * Cmd+Shift+F on macOS and MOD1+H elsewhere; addFindItems shows the same accelerators.
	 */
	private KeyBinding getFindKeyStroke() {
		if (Platform.isMac()) {
			return KeyBinding.of(SWT.MOD1 | SWT.SHIFT, 'f');
		} else {
			return KeyBinding.of(SWT.MOD1, 'h');
		}
	}

	/**
	 * Replaces only when the selection starts exactly at the match that findMatch returns with
	 * direction 0, which searches forward from the selection start. Otherwise nothing is replaced,
	 * although that call may already have selected a match. Example: text "foo foo", find "foo",
	 * replace "bar", selection at 0 after an earlier search. The match is 0, the text becomes "bar
	 * foo", the caret moves to 3, and the second findMatch selects the match at 4. If no match is
	 * left, the caret is put back after the replacement.
	 */
	protected void replaceCurrentMatch() {
		final int match = viewer.getTextWidget().getSelection().x;

		final int currentMatch = findMatch(findText.getText(), 0,
				matchCaseButton.getSelection());

		final String replaceText = this.replaceText.getText();

		if (currentMatch < 0) {
			return;
		}

		if (match != currentMatch) {
			return;
		}

		viewer.getFindReplaceTarget().replaceSelection(replaceText);
		viewer.getTextWidget().setSelection(currentMatch + replaceText.length());

		final int newMatch = findMatch(findText.getText(), 0,
				matchCaseButton.getSelection());

		if (newMatch < 0) {
			viewer.getTextWidget().setSelection(currentMatch + replaceText.length());
		}
	}

	/**
	 * The widget cuts or copies first; in MEGASHELL mode the clipboard text is then rewritten
	 * without zero-width spaces.
	 */
	public void cutText(final StyledText text) {
		text.cut();
		if (isMegaShellMode()) {
			stripClipboardZeroWidthSpaces();
		}
	}

	/**
	 * Acts on the find field when it has focus, and on the editor text otherwise.
	 */
	public void copy() {
		if (findText != null && findText.isFocusControl())
			findText.copy();
		else
			copyText(viewer.getTextWidget());
	}

	public void copyText(final StyledText text) {
		text.copy();
		if (isMegaShellMode()) {
			stripClipboardZeroWidthSpaces();
		}
	}

	public void paste() {
		if (findText != null && findText.isFocusControl())
			findText.paste();
		else
			pasteText(viewer.getTextWidget());
	}

	/**
	 * Pastes only when READ_ONLY_FLAG is not set.
	 */
	public void pasteText(final StyledText text) {
		if (isEditable()) {
			text.paste();
		}
	}

	/**
	 * Opens its own Clipboard, rewrites only String text content, and disposes the clipboard in
	 * finally even when reading or writing fails. Failures are logged, not thrown.
	 */
	public void stripClipboardZeroWidthSpaces() {
		Clipboard clipboard = null;
		try {
			clipboard = new Clipboard(getDisplay());
			final TextTransfer textTransfer = TextTransfer.getInstance();
			final Object o = clipboard.getContents(textTransfer);
			if (o instanceof String) {
				final String originalText = (String) o;
				final String modifiedText = originalText.replaceAll(ZERO_WIDTH_SPACE, "");
				clipboard.setContents(new Object[] { modifiedText },
						new Transfer[] { textTransfer });
			}
		} catch (final Throwable t) {
			Logger.error(t, "Can't remove 0-width spaces from clipboard");
		} finally {
			if (clipboard != null) {
				clipboard.dispose();
			}
		}
	}

	/**
	 * Makes the next findMatch start at offset 0 whatever the selection is.
	 */
	protected void resetSearchStart() {
		searchFromStart = true;
	}

	/**
	 * Picks the start offset: 0 on the first search after resetSearchStart, one before the
	 * selection start for SWT.UP, one after it for SWT.DOWN, and the selection start itself for 0.
	 * Any direction other than SWT.UP searches forward. If nothing is found it wraps once, from
	 * the end of the text for UP and from 0 otherwise. Returns the match offset, or a negative
	 * value when there is no match.
	 */
	protected int findMatch(final String toFind, final int direction,
							final boolean matchCase) {

		final boolean forward = direction != SWT.UP;
		int offset = 0;

		if (searchFromStart) {
			offset = 0;
		} else if (SWT.UP == direction) {
			offset = viewer.getTextWidget().getSelection().x - 1;
		} else if (SWT.DOWN == direction) {
			offset = viewer.getTextWidget().getSelection().x + 1;
		} else if (0 == direction) {
			offset = viewer.getTextWidget().getSelection().x;
		}

		searchFromStart = false;

		int firstMatch = viewer.getFindReplaceTarget().findAndSelect(offset,
				toFind, forward, matchCase, false);

		if (firstMatch < 0) {
			int start;
			if (direction == SWT.UP) {
				start = viewer.getTextWidget().getText().length();
			} else {
				start = 0;
			}

			firstMatch = viewer.getFindReplaceTarget().findAndSelect(start,
					toFind, forward, matchCase, false);
		}

		// For non-empty text with no match, the label shows "No matches". Otherwise, while the
		// label is visible, all matches are counted to show where firstMatch falls among them. An
		// empty search clears the label.
		if (firstMatch < 0 && toFind.length() > 0) {
			matchCountLabel.setText("No matches");
			findBar.layout(true, true);
		} else if (matchCountLabel.isVisible()) {
			if (toFind.length() > 0) {
				List<Integer> matchList = new ArrayList<>();
				IDocument doc = viewer.getDocument();
				FindReplaceDocumentAdapter finder = new FindReplaceDocumentAdapter(doc);
				// Counts overlapping matches: after each hit the search resumes one character past
				// its start. So "aa" in "aaa" is found at 0 and 1, and a selected match at 1 gives
				// "Match 2 out of 2".
				int index = 0;
				try {
					while (index > -1) {
						IRegion localizedRegion = finder.find(index, toFind, true, matchCase, false, false);
						if (localizedRegion == null) {
							break;
						}
						index = localizedRegion.getOffset();
						matchList.add(localizedRegion.getOffset());
						index++;
					}
				} catch (BadLocationException e) {
					Logger.error(e, "Problem finding document");
				}
				matchCountLabel.setText("Match " + (matchList.indexOf(firstMatch) + 1) + " out of " + matchList.size());
				findBar.layout(true, true);
			} else {
				matchCountLabel.setText("");
			}
		}
		return firstMatch;
	}

	/**
	 * Both use the find field text and the Match Case box, which exist only with SEARCH_FLAG.
	 */
	final int findNext() {
		return findMatch(findText.getText(), SWT.DOWN, matchCaseButton.getSelection());
	}

	final int findPrevious() {
		return findMatch(findText.getText(), SWT.UP, matchCaseButton.getSelection());
	}

	/**
	 * Depends only on READ_ONLY_FLAG; setEditable and setEnabled change the viewer but not this
	 * result.
	 */
	public boolean isEditable() {
		return !hasFlag(READ_ONLY_FLAG);
	}

	public void focusFindText() {
		if (findBar.isVisible()) {
			findText.setFocus();
			findText.selectAll();
		}
	}

	protected void hideFindBar() {
		setFindBarVisible(false, false);
	}

	/**
	 * Showing sets heightHint back to SWT.DEFAULT, relays out the whole editor, copies any
	 * selected text into the find field, and focuses the field with its text selected. Hiding
	 * collapses the bar to height 0 again. Needs SEARCH_FLAG, since findBar is null otherwise.
	 */
	public void setFindBarVisible(final boolean visible, boolean withReplace) {
		if (visible) {
			findBarLayoutData.heightHint = SWT.DEFAULT;
			findBar.setVisible(true);
			setReplaceRowVisible(withReplace);
			this.layout(true, true);
			final String selection = viewer.getTextWidget().getSelectionText();

			if (!selection.isEmpty()) {
				findText.setText(selection);
			}
			focusFindText();
		} else {
			findBarLayoutData.heightHint = 0;
			findBar.setVisible(false);
			this.layout(true, true);
		}
	}

	/**
	 * Changes findBar's vertical spacing and bottom margin along with the rows, so the spacing
	 * between rows is 0 while the replace row is hidden. setFindBarVisible lays out afterwards.
	 */
	protected void setReplaceRowVisible(boolean visible) {
		if (visible) {
			((GridLayout) replaceRow.getParent().getLayout()).verticalSpacing = TabFolderUtils.scalePixels(2);
			((GridLayout) replaceRow.getParent().getLayout()).marginBottom = (isMac) ? 0 : TabFolderUtils.scalePixels(2);

			replaceRow.setVisible(true);
			((GridData) replaceRow.getLayoutData()).heightHint = SWT.DEFAULT;
			replaceButtonsRow.setVisible(true);
			replaceButtonsLayoutData.heightHint = SWT.DEFAULT;
		} else {
			((GridLayout) replaceRow.getParent().getLayout()).verticalSpacing = 0;
			((GridLayout) replaceRow.getParent().getLayout()).marginBottom = TabFolderUtils.scalePixels(2);

			replaceRow.setVisible(false);
			((GridData) replaceRow.getLayoutData()).heightHint = 0;
			replaceButtonsRow.setVisible(false);
			replaceButtonsLayoutData.heightHint = 0;
		}
	}

	/**
	 * Returns false without SEARCH_FLAG instead of reading the null findBar.
	 */
	public boolean isFindBarVisible() {
		if (isSearchEnabled())
			return findBar.isVisible();
		else
			return false;
	}

	public IDocument getDocument() {
		return document;
	}

	public void setTopIndex(int topIndex) {
		viewer.setTopIndex(topIndex);
	}

	public void format() {
		viewer.doOperation(SourceViewer.FORMAT);
	}

	/**
	 * Formats the text again, keeping the scrolled position and/or the caret where they were.
	 */
	public void reformat(boolean keepScrollPosition, boolean keepCaret) {
		// Example: with the caret at 120 and formatted text of 100 characters, the caret ends at
		// 100, because the offset is clamped to the new length.
		final int topIndex = viewer.getTopIndex();
		final int caret = viewer.getTextWidget().getCaretOffset();
		format();
		if (keepScrollPosition) {
			viewer.setTopIndex(topIndex);
		}
		if (keepCaret) {
			viewer.getTextWidget().setCaretOffset(Math.min(caret, viewer.getTextWidget().getCharCount()));
		}
	}

	public SourceViewer getViewer() {
		return viewer;
	}

	public int getLineHeight() {
		return viewer.getTextWidget().getLineHeight();
	}

	public boolean isTextSelected() {
		return viewer.getTextWidget().isTextSelected();
	}

	/**
	 * After adjusting the range, scrolls the viewer so the selection is visible.
	 */
	public void setSelection(int fIdx, int eIdx) {
		selectRangeSafely(fIdx, eIdx);

		viewer.getTextWidget().showSelection();
	}

	/**
	 * An index that falls between \r and \n is moved back one, so a selection never splits a CRLF;
	 * for example, index 2 in "a\r\nb" becomes 1. If the widget rejects the offsets with
	 * IllegalArgumentException, the selection is reset to 0,0.
	 */
	private void selectRangeSafely(int fIdx, int eIdx) {
		final String originalText = viewer.getTextWidget().getText();
		if (isInsideCrLf(originalText, fIdx)) {
			--fIdx;
		}
		if (isInsideCrLf(originalText, eIdx)) {
			--eIdx;
		}
		try {
			viewer.getTextWidget().setSelection(fIdx, eIdx);
		} catch (IllegalArgumentException e) {
			viewer.getTextWidget().setSelection(0, 0);
		}
	}

	/**
	 * True only when the index lies strictly inside the text, holds '\n', and is preceded by '\r'.
	 */
	private boolean isInsideCrLf(String originalText, int eIdx) {
		if (eIdx <= 0 || eIdx >= originalText.length()) {
			return false;
		}
		if (originalText.charAt(eIdx) == '\n') {
			return originalText.charAt(eIdx - 1) == '\r';
		}
		return false;
	}

	public Menu getContextMenu() {
		return contextMenu;
	}

	/**
	 * Besides the SWT enabled state, this toggles editing and paints the widget background and
	 * every line background with the normal or the shaded colour, which replaces any line
	 * highlight.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		getViewer().setEditable(enabled);
		getViewer().getTextWidget().setBackground(enabled ? this.normalBackground : this.disabledBackground);
		getViewer()
				.getTextWidget()
				.setLineBackground(0,
						getViewer().getTextWidget().getLineCount(),
						enabled ? this.normalBackground : this.disabledBackground);
	}

	public void setPendingMessage(String pendingMessage) {
		this.pendingMessage = pendingMessage;
	}

	/**
	 * Clears the message after passing it on.
	 */
	public void showPendingMessage() {
		ShellMessages.show(getShell(), pendingMessage);
		pendingMessage = null;
	}


	/**
	 * Stand-alone demo: a JAVA_JSON editor with only SEARCH_FLAG, so search, the ruler and both
	 * highlights are on and undo is off. It runs its own SWT event loop until the shell closes.
	 */
	public static void main(String[] args) {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(LayoutBuilder.standard().numColumns(1).equalWidth(false).create());
		final SourceEditor editor = new SourceEditor(shell, SWT.BORDER,
				EditorLanguage.JAVA_JSON, SourceEditor.SEARCH_FLAG);
		editor.setLayoutData(GridDataBuilder.standard().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		editor.getDocument().set("function() () ()");
		Button button = new Button(shell, SWT.NONE);
		button.setText("doSth");
		button.addSelectionListener(new AllocationNode(editor));
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

	public Color getRulerBackground() {
		return rulerBackground;
	}

	public Color getRulerForeground() {
		return rulerForeground;
	}

	/**
	 * Reads from the document, whereas setText writes through the widget.
	 */
	public String getText() {
		return getDocument().get();
	}

	/**
	 * Disconnects the undo manager around the change, so the replacement is not recorded as an
	 * undoable edit, then reconnects it.
	 */
	public void setText(String text) {
		final IUndoManager manager = viewer.getUndoManager();

		if (manager != null) {
			manager.disconnect();
		}

		viewer.getTextWidget().setText(text);

		if (manager != null) {
			manager.connect(viewer);
		}
	}

	/**
	 * Same as setText, but sets the document directly instead of going through the widget.
	 */
	public void setDocumentContent(String text) {
		IUndoManager manager = viewer.getUndoManager();

		if (manager != null) {
			manager.disconnect();
		}

		getDocument().set(text);

		if (manager != null) {
			manager.connect(viewer);
		}
	}

	/**
	 * Only stores the mode. Call reconnectPartitioner and reconfigureWithTabWidth to rebuild the
	 * partitioner and the configuration for it.
	 */
	public void setMode(EditorLanguage mode) {
		this.mode = mode;
	}

	/**
	 * Replaces only annotations of SEPARATOR_ANNOTATION_TYPE and leaves the others in the model.
	 * Each element must be an Integer; null or any other type throws on the cast or the unboxing.
	 * Each value becomes the offset of a zero-length Position, since Position(int) takes an
	 * offset.
	 */
	public void setSeparatorLines(Collection separatorLines) {
		final Annotation[] existingAnnotations = Streams.stream(annotationModel.getAnnotationIterator())
				.filter(a -> a.getType().equals(SEPARATOR_ANNOTATION_TYPE))
				.toArray(Annotation[]::new);
		final Map newAnnotations = new HashMap();

		for (Iterator iterator = separatorLines.iterator(); iterator.hasNext(); ) {
			final int lineNumber = (Integer) iterator.next();
			newAnnotations.put(new Annotation(SEPARATOR_ANNOTATION_TYPE, false, null),
					new Position(lineNumber));
		}

		annotationModel.replaceAnnotations(existingAnnotations, newAnnotations);
	}

	/**
	 * PartitionTypes.LEGAL_CONTENT_TYPES lists the partition types that the mode's scanner may
	 * produce.
	 */
	public IDocumentPartitioner createPartitioner() {
		final IPartitionTokenScanner scanner = mode.newPartitionScannerInstance();
		return new FastPartitioner(scanner, PartitionTypes.LEGAL_CONTENT_TYPES);
	}

	/**
	 * Passes this editor and the current contentAssistProcessor, so a processor set later takes
	 * effect only after the configuration is rebuilt.
	 */
	public SourceViewerConfiguration createViewerConfiguration(int tabWidth) {
		return mode.newViewerConfigurationInstance(contentAssistProcessor, this, tabWidth);
	}


	/**
	 * True when any bit of flag is set in styleFlags.
	 */
	private boolean hasFlag(final int flag) {
		return (styleFlags & flag) != 0;
	}
}
