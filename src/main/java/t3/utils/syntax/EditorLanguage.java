/*
 * Lists the editor languages, each constant holding the keywords that the code colouring marks.
 * newPartitionScannerInstance builds rules that cut a document into string and comment partitions.
 * newViewerConfigurationInstance passes the constant to SyntaxViewerConfiguration, whose scanners
 * colour the partition types those rules produce. NO_LANGUAGE has no keywords and no rules, so all
 * of its text stays in the default partition.
 */
package t3.utils.syntax;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

import t3.utils.l.editor.SourceEditor;

/**
 * The languages of the code editors: MongoDB (extended) JSON, the mongo shell's JavaScript
 * (MEGASHELL), SQL, and plain text. Each gives the editor its partitioning (strings, comments)
 * and its viewer configuration (colours, indentation, content assist, formatting).
 */
public enum EditorLanguage {
	JAVA_JSON("true", "false", "null", "ObjectId", "ISODate", "Date", "NumberLong", "NumberInt", "NumberDecimal",
			"Timestamp", "BinData", "UUID", "MinKey", "MaxKey", "DBRef", "RegExp", "new", "undefined"),
	MEGASHELL("function", "var", "let", "const", "if", "else", "for", "while", "do", "return", "new", "this", "null",
			"true", "false", "undefined", "typeof", "instanceof", "in", "of", "break", "continue", "switch", "case",
			"default", "try", "catch", "finally", "throw", "delete", "void", "db", "use", "show", "ObjectId",
			"ISODate", "NumberLong", "NumberInt", "NumberDecimal"),
	SQL("select", "from", "where", "and", "or", "not", "in", "like", "is", "null", "order", "by", "group", "having",
			"limit", "offset", "as", "join", "left", "right", "inner", "outer", "on", "distinct", "count", "sum",
			"avg", "min", "max", "asc", "desc", "between", "union", "all", "case", "when", "then", "else", "end",
			"exists", "true", "false"),
	NO_LANGUAGE();

	private final String[] keywords;

	EditorLanguage(String... keywords) {
		this.keywords = keywords;
	}

	/**
	 * Returns the array itself; SyntaxViewerConfiguration adds each entry as a keyword word.
	 */
	String[] keywords() {
		return keywords;
	}

	/** A scanner that splits a document into code, string and comment partitions. */
	public IPartitionTokenScanner newPartitionScannerInstance() {
		RuleBasedPartitionScanner scanner = new RuleBasedPartitionScanner();
		Token string = new Token(PartitionTypes.STRING);
		Token comment = new Token(PartitionTypes.COMMENT);
		List<IPredicateRule> rules = new ArrayList<>();
		// The scanner tries rules in list order at each position, so comment openers are checked
		// before quotes.
		switch (this) {
		case SQL:
			// SQL has "--" line comments and single-quoted strings with no escape character;
			// double quotes remain code.
			rules.add(new EndOfLineRule("--", comment));
			// The final true makes an unclosed comment or string run to the end of the document
			// instead of staying unmatched.
			rules.add(new MultiLineRule("/*", "*/", comment, (char) 0, true));
			rules.add(new MultiLineRule("'", "'", string, (char) 0, true));
			break;
		case JAVA_JSON:
		case MEGASHELL:
			rules.add(new EndOfLineRule("//", comment));
			rules.add(new MultiLineRule("/*", "*/", comment, (char) 0, true));
			// The backslash escape keeps \" from closing the string.
			rules.add(new MultiLineRule("\"", "\"", string, '\\', true));
			rules.add(new MultiLineRule("'", "'", string, '\\', true));
			break;
		default:
			break;
		}
		// For NO_LANGUAGE the array is empty.
		scanner.setPredicateRules(rules.toArray(new IPredicateRule[0]));
		return scanner;
	}

	/** The configuration of an editor of this language. */
	public SourceViewerConfiguration newViewerConfigurationInstance(IContentAssistProcessor processor,
			SourceEditor editor, int tabWidth) {
		// Each call builds a new configuration bound to this language.
		return new SyntaxViewerConfiguration(this, processor, editor, tabWidth);
	}
}
