/*
 * A collapsible search bar that searches its content through a FindBarOwner callback interface.
 * Typing, Enter, the arrow tool items, the match-case box and the MOD1+G shortcuts all lead to
 * performSearch. It asks the owner for a match count and moves a wrapping currentMatch index over
 * it. The needsSearch flag ties these paths together: edits and option changes set it so the next
 * search recounts from the first match, while plain next and previous steps reuse the stored
 * count. Hiding the bar collapses its layout height to zero and turns off the owner's highlights.
 */
package t3.utils.gui;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.gui.theming.ThemeUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;

public class FindBar extends Composite {

	Button matchCaseButton;
	private FindBarOwner owner;
	private Label matchStatusLabel;
	protected ToolBar navigationBar;

	/**
	 * Also installed as this bar's layout data; its heightHint is 0 while hidden and -1 while
	 * shown, which collapses or restores the bar's row in the parent grid.
	 */
	private GridData barLayoutData;

	/**
	 * search text widget
	 */
	Text searchText;

	/**
	 * Set by resetSearchState; while true, the next performSearch recounts matches instead of
	 * stepping, then clears it.
	 */
	private boolean needsSearch = true;
	/**
	 * Zero-based index into the owner's matches, shown to the user as one-based.
	 */
	private int currentMatch = 0;
	/**
	 * Last count returned by the owner; while it is 0, next and previous steps do nothing.
	 */
	private int matchCount = 0;
	/**
	 * Search field colors captured at creation so that applyColors can undo the error background.
	 */
	private Color defaultBackground;
	private Color defaultForeground;
	
	protected Composite searchRow;
	protected Composite optionsRow;
	protected ToolBar nextBar;
	protected Label separator;
	protected ToolBar closeBar;

	public FindBar(Composite container, int style, FindBarOwner owner) {
		super(container, style);
		this.owner = owner;
		// Width keeps the default hint and height starts at 0, so the bar takes no space until
		// setBarVisible(true).
		barLayoutData = GridDataBuilder
							.builder()
							.grab(true, false)
							.align(SWT.FILL, SWT.CENTER)
							.hint(-1, 0)
							.create();
		setLayoutData(barLayoutData);
		// Three columns: searchRow spans two of them and optionsRow takes the last.
		setLayout(
					LayoutBuilder
							.builder()
							.columns(3)
							.equalWidth(false)
							.spacing(5, 0)
							.margins(0, 0)
							.extendedMargins(5, 2, 2, 10)
							.create()
				);
		setVisible(false);

		registerColors();
		createControls();
	}

	private void registerColors() {

		// Puts the match colors into the process-wide JFace registry under fixed keys; each new
		// FindBar writes the same values again.
		ColorRegistry colors = JFaceResources.getColorRegistry();
		colors.put("match-foreground-color", new RGB(0, 0, 0));
		colors.put("match-background-color", new RGB(0xFF, 0xF3, 0x4D));
	}

	@Override
	public void setBackground(Color color){

		super.setBackground(color);

		// Passes the color on to each row and bar so the whole find bar shares one background.
		TabFolderUtils.applyBackground(searchRow, color);
		TabFolderUtils.applyBackground(matchStatusLabel, color);
		TabFolderUtils.applyBackground(optionsRow, color);
		TabFolderUtils.applyBackground(navigationBar, color);
		TabFolderUtils.applyBackground(nextBar, color);
		TabFolderUtils.applyBackground(separator, color);
		TabFolderUtils.applyBackground(closeBar, color);
	}

	private void createControls() {

		// Two columns: the search field, which grabs the spare width, and the match status label.
		searchRow = new Composite(this, SWT.NONE);
		searchRow.setLayout(DialogFactory.gridLayout(2));
		searchRow.setLayoutData(
				GridDataBuilder
						.builder()
						.align(SWT.FILL, SWT.CENTER)
						.span(2, 1)
						.grab(true, false)
						.create()
		);

		this.searchText = new Text(searchRow, SWT.SEARCH | SWT.ICON_SEARCH);
		this.searchText.setLayoutData(
				GridDataBuilder
						.builder()
						.align(SWT.FILL, SWT.CENTER)
						.grab(true, false)
						.create()
		);
		searchText.addKeyListener(new FindBarKeyListener(this));
		// Any edit marks the count stale, so this search recounts and lands on the first match;
		// the direction passed has no effect on a recount.
		searchText.addModifyListener(e -> {
			resetSearchState();
			search(searchText.getText(), SWT.DOWN, matchCaseButton.getSelection());
		});
		// Escape hides the bar and cancels the traversal so it does not go on to the enclosing
		// shell; Return is cancelled too, so Enter stays a key event that handleKey turns into a
		// search.
		searchText.addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_ESCAPE) {
				dismiss();
				resetSearchState();
				e.doit = false;
			} else if (e.detail == SWT.TRAVERSE_RETURN) {
				e.doit = false;
			}
		});

		// save colors
		defaultBackground = searchText.getBackground();
		defaultForeground = searchText.getForeground();

		// columns:

		// 1. shows number of matches
		this.matchStatusLabel = new Label(searchRow, SWT.NONE);

		// Five columns: navigation bar, next bar, match-case box, separator and close bar.
		optionsRow = new Composite(this, SWT.NONE);
		optionsRow.setLayout(DialogFactory.gridLayout(5));
		optionsRow.setLayoutData(
				GridDataBuilder
						.builder()
						.align(SWT.FILL, SWT.CENTER)
						.grab(false, false)
						.create()
		);

		this.navigationBar = new ToolBar(optionsRow, SWT.FLAT);
		this.navigationBar
				.setLayoutData(
					GridDataBuilder
							.builder()
							.align(SWT.LEFT, SWT.CENTER)
							.grab(false, false)
							.create()
		);
		ToolItem prevTool = new ToolItem(
								navigationBar,
								SWT.PUSH
		);
		prevTool.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/arrow_up_shorter_3t.png"));
		// The tooltip accelerator uses the same modifier sum that handleKey checks for find
		// previous.
		prevTool.setToolTipText(
				"Find previous " + TabFolderUtils.formatAccelerator(131072 + SWT.MOD1 +  'G')
		);
		prevTool.addSelectionListener(new FindPreviousAction(this));

		this.nextBar = new ToolBar(this.optionsRow, SWT.FLAT);
		this.nextBar
				.setLayoutData(
					GridDataBuilder
							.builder()
							.align(SWT.LEFT, SWT.CENTER)
							.grab(false, false)
							.create()
		);
		ToolItem nextTool = new ToolItem(
								navigationBar,
								SWT.PUSH
		);
		nextTool.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/arrow_down_shorter_3t.png"));
		nextTool.setToolTipText(
				"Find next " + TabFolderUtils.formatAccelerator( SWT.MOD1 + 'G')
		);
		nextTool.addSelectionListener(new FindNextAction(this));

		this.matchCaseButton = new Button(optionsRow, SWT.CHECK);

		this.matchCaseButton.setText("Match &Case");
		// Matching starts out case-insensitive.
		this.matchCaseButton.setSelection(false);
		this.matchCaseButton.addSelectionListener(new MatchCaseAction(this));

		// The separator grabs the spare width, pushing the close bar to the right edge of the row.
		separator = new Label(this.optionsRow, SWT.NONE);
		separator
				.setLayoutData(
					GridDataBuilder.builder()
							.align(SWT.FILL, SWT.CENTER)
							.grab(true, false)
							.create()
		);

		this.closeBar = new ToolBar(optionsRow, SWT.FLAT);
		ToolItem closeTool = new ToolItem(closeBar, SWT.PUSH);
		closeTool.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/cross_close.png"));
		closeTool.addSelectionListener(new CloseFindAction(this));
	}

	protected void dismiss() {
		this.setBarVisible(false);
	}

	public void focusSearchText() {
		// Only a visible bar takes focus; selecting all lets typing replace the old query.
		if (isVisible()) {
			searchText.setFocus();
			searchText.selectAll();
		}
	}

	public void setBarVisible(boolean visible) {
		if (visible) {
			// -1 lets the grid compute the natural height again; the search that follows lays out
			// the parent.
			barLayoutData.heightHint = -1;
			setVisible(true);
			String selection = "";
			if (!selection.isEmpty())
				searchText.setText(selection);
			owner.setHighlightVisible(true);
			// Resetting first and then searching with direction 0 gives a fresh count that starts
			// at the first match.
			resetSearchState();
			this.search(getSearchText(), 0, matchCaseButton.getSelection());
		} else {
			barLayoutData.heightHint = 0;
			setVisible(false);
			owner.setHighlightVisible(false);
			// Relayout with the 0 hint so that the content reclaims the bar's space.
			getParent().layout(true, true);
		}
	}

	public void refreshSearch() {
		// forceResearch recounts and returns to the first match; the owner's scan flag is whatever
		// needsSearch holds, and the invalid-match check is skipped.
		performSearch(searchText.getText(), 0, matchCaseButton.getSelection(), true);
	}

	/**
	 * Only marks the count stale; nothing is recomputed until the next performSearch.
	 */
	protected void resetSearchState() {
		needsSearch = true;
	}

	protected void search(String query, int direction, boolean matchCase) {
		performSearch(query, direction, matchCase, false);
	}

	protected void performSearch(
			String query,
			int direction,
			boolean matchCase,
			boolean forceResearch
	) {
		Composite container = getParent();
		// An empty query clears the status and restores the colors without asking the owner and
		// without touching needsSearch.
		if (query.isEmpty()) {
			matchStatusLabel.setText("");
			owner.setStatusVisible(false);
			applyColors();
			container.layout(true, true);
			return;
		}

		try {
			// Redraw stays off while labels, colors and layout change, and the finally block turns
			// it back on at every exit, including the no-match return.
			container.setRedraw(false);
			do {
				if (needsSearch || forceResearch) {
					currentMatch = 0;
					// A recount always restarts at index 0; the owner's scan argument is
					// needsSearch, so a forced refresh on its own passes false.
					matchCount = owner.countMatches(query, matchCase, needsSearch);
					needsSearch = false;
				} else if (matchCount > 0) {
					if (SWT.UP == direction) {
						// Steps wrap both ways: with 3 matches, UP from 0 gives floorMod(-1, 3) =
						// 2 and DOWN from 2 gives 0. Any other direction, such as 0, keeps the
						// index.
						currentMatch = Math.floorMod(currentMatch - 1, matchCount);
					} else if (SWT.DOWN == direction) {
						currentMatch = Math.floorMod(currentMatch + 1, matchCount);
					}
				}

				// With zero matches, the status is shown, the error background is painted, the
				// owner's selection is cleared and the loop is left.
				if (matchCount == 0) {
					String statusText = "No matches";
					matchStatusLabel.setText(statusText);

					searchText.setBackground(ColorUtils.errorBackground());

					// Only on Windows is the foreground also forced to system black.
					if (Platform.isWindows()) {
						searchText.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
					}

					owner.deselect();

					container.layout(true, true);
					return;
				}

				applyColors();
				// The displayed index is one-based: currentMatch 0 with 4 matches reads "Match 1
				// of 4".
				String matchOfTotal = "Match " + (currentMatch + 1) +
						" of " + matchCount;

				matchStatusLabel.setText(matchOfTotal);

				// an invalid match triggers a fresh search on the next pass
				if (!forceResearch && !owner.isValidMatch(currentMatch)) {
					// Setting needsSearch keeps the do-while going for a recount at index 0; the
					// loop ends once a pass leaves needsSearch false or finds no matches.
					resetSearchState();
				}
			}
			while (needsSearch);

			container
					.layout(true, true);
		} finally {
			container.setRedraw(true);
		}
	}

	/**
	 * Picks the normal field colors: custom search colors under the mac dark appearance, the
	 * captured defaults under the system-default theme, and otherwise theme colors with the
	 * captured defaults as fallback.
	 */
	private void applyColors() {
		if (Platform.isMac() && ThemeSettings.INSTANCE.isDarkAppearance()) {
			// custom search text widget background on mac
			searchText.setBackground(ThemeUtils.searchBackground());
			searchText.setForeground(ThemeUtils.searchForeground());
		} else if (ThemeSettings.INSTANCE.isSystemDefault()) {
			searchText.setBackground(defaultBackground);
			searchText.setForeground(defaultForeground);
		} else {
			searchText.setBackground(
					Theme.colorOrDefault("secondary-background", defaultBackground)
			);
			searchText.setForeground(
					Theme.colorOrDefault("text", defaultForeground)
			);
		}
	}

	public String getSearchText() {
		return searchText.getText();
	}

	public boolean isCaseSensitive() {
		return matchCaseButton.getSelection();
	}

	public boolean isBarVisible() {
		return isVisible();
	}

	public boolean isSearchActive() {
		// Active means a non-empty query in a visible bar.
		return !searchText.getText().isEmpty() && isBarVisible();
	}

	public boolean handleKey(int keyCode, int stateMask) {
		// The three checks are independent, so handled becomes true if any of them consumes the
		// key.
		boolean handled = false;
		// MOD1+F works even while the bar is hidden; it shows the bar and focuses the field.
		if (stateMask == SWT.MOD1 && keyCode == 'f') {
			setBarVisible(true);
			focusSearchText();
			handled = true;
		}
		// The next and previous shortcuts act only while the bar is visible, and stateMask must
		// match exactly, so extra modifiers fall through.
		if (isBarVisible() && keyCode == 'g') {
			// MOD+G
			if (stateMask == SWT.MOD1) {
				findNext();
				handled = true;
			}
			// Shift+MOD+G
			else if (stateMask == 131072 + SWT.MOD1) {
				findPrevious();
				handled = true;
			}
		}
		if (searchText.isFocusControl()) {
			// Enter steps UP only when stateMask is exactly 131072; every other modifier mix steps
			// DOWN.
			if (keyCode == SWT.CR || keyCode == SWT.KEYPAD_CR) {
				search(
						searchText.getText(),
						// shift held
						131072 != stateMask ? SWT.DOWN : SWT.UP,
						matchCaseButton.getSelection()
				);
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Steps forward from the stored index, or recounts from the first match if the count is stale.
	 */
	public void findNext() {
		this.search(searchText.getText(), SWT.DOWN, matchCaseButton.getSelection());
	}

	public void findPrevious() {
		this.search(searchText.getText(), SWT.UP, matchCaseButton.getSelection());
	}

}
