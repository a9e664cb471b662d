package app.utils;

import t3.utils.gui.StatefulTab;

/**
 * A tab whose script is read from and written to a file, and the kind of script it holds.
 */
public interface ScriptDocument extends StatefulTab {
	CollectionKind getKind();
}
