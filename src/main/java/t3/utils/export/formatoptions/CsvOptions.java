/*
 * Holds the CSV import and export settings as public mutable fields, and offers three ways to
 * store and rebuild them. The ManagedPropertyStore constructor and saveTo read and write the same
 * keys under the "CsvOptions" section. That store keeps only the scalar switches; the strategy
 * goes in as its ordinal. toMap and fromMap also carry the selected fields, the per-field arrays,
 * the headers and skipLines, and they write the strategy and conversion types by name. The copy
 * constructor gives the copy its own lists and arrays, and equals and hashCode cover the same full
 * set of fields.
 */
package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringEscapeUtils;

import t3.utils.export.ConversionType;
import t3.utils.export.ExportFormat;
import t3.utils.settings.ManagedPropertyStore;

public class CsvOptions {
	private static final String SECTION = "CsvOptions";
	
	/**
	 * How to handle empty fields when importing a CSV document
	 */
	public enum EmptyFieldImportStrategy {
		/**
		 * The order of these constants matters, because the property store saves ordinal().
		 * Reordering them or inserting a new one in the middle changes what existing saved
		 * settings load as. The map form is not affected, since it uses name().
		 */
		AS_TEXT,
		SKIP_EMPTY,
		MAKE_NULL;
		
		public String getDescription() {
			// These texts appear on the "Handle empty fields" line of toDisplayString.
			switch(this) {
			case AS_TEXT:
				return "Import as empty text field";
			case SKIP_EMPTY:
				return "Skip empty fields";
			case MAKE_NULL:
				return "Attempt to detect type automatically";
			default:
				return "";
			}
		}
	};
	
	public static final String SEPARATOR = "_";
	
	/**
	 * (Import) How empty fields should be handled 
	 */
	public EmptyFieldImportStrategy emptyFieldStrategy = EmptyFieldImportStrategy.MAKE_NULL;

	/**
	 * The field delimiter for exporting/importing fields
	 */
	public char delimiter = ',';

	/**
	 * The character used to enclose text fields in
	 */
	public Character encapsulator = '\"';

	/**
	 * Unescape control characters
	 */
	public boolean escapeControlChars = false;

	/**
	 * (Export) Export null values as empty strings
	 */
	public boolean exportNullAsEmptyStrings = true;

	/**
	 * Add a column header row
	 */
	public boolean addColHeaders = true;

	/**
	 * The selected fields
	 */
	public List<String> selectedFields = new ArrayList<>();

	/**
	 * Don't try to detect arrays
	 */
	public boolean noArrays = false;

	/**
	 * Don't infer the document structure
	 */
	public boolean noNestedFields = false;

	/**
	 * Fields to skip
	 */
	public Boolean[] skipFields;

	/**
	 * Fields to ignore
	 */
	public Boolean[] ignoredFields;

	/**
	 * Conversion type of each field
	 */
	public ConversionType[] conversionTypes;

	/**
	 * There is no header row
	 */
	public boolean noHeader = false;

	/**
	 * Skip first N lines
	 */
	public int skipLines = 0;

	/**
	 * CSV column headers
	 */
	public List<String> csvHeaders = null;

	/**
	 * Headers overwriting the header row
	 */
	public List<String> overwriteHeaders = null;

	/**
	 * Saved under the "parseError" key in both the property store and the map form, and compared
	 * in equals.
	 */
	public boolean parseError = false;
	
	/**
	 * Remove leading spaces
	 */
	public boolean trimLeadingSpaces = false;
	
	/**
	 * Remove trailing spaces
	 */
	public boolean trimTrailingSpaces = false;
	
	/**
	 * Use Unix line feeds
	 */
	public boolean unixLineFeed = false;
	
	/**
	 * equals calls csvPreset.equals directly, so this field must stay non-null for comparisons to
	 * work.
	 */
	public String csvPreset = "Default"; 
	
	
	public CsvOptions(ManagedPropertyStore mps) {
		// Every getter below is given the field's current value as its fallback, so a missing key
		// leaves the default declared above.
		ManagedPropertyStore s = mps.subStore(SECTION);
		
		// Wrapped because the stored value is used as an array index. A saved ordinal of 5 would
		// throw ArrayIndexOutOfBoundsException on the three-element values(). The empty catch then
		// keeps MAKE_NULL. Any other exception from getInteger is swallowed the same way.
		try {
			emptyFieldStrategy = EmptyFieldImportStrategy.values()[s.getInteger("emptyFieldImportStrategy", emptyFieldStrategy.ordinal())];
		}
		catch (Exception e) {}
		delimiter = s.getChar("delimiter", delimiter);
		encapsulator = s.getChar("encapsulator", encapsulator);
		escapeControlChars = s.getBoolean("isEscapeControlChars", escapeControlChars);
		exportNullAsEmptyStrings = s.getBoolean("exportNullFieldsAsEmptyStrings", exportNullAsEmptyStrings);
		addColHeaders = s.getBoolean("isAddColHeaders", addColHeaders);
		noArrays = s.getBoolean("noArrays", noArrays);
		noNestedFields = s.getBoolean("noNestedFields", noNestedFields);
		noHeader = s.getBoolean("noHeader", noHeader);
		parseError = s.getBoolean("parseError", parseError);
		trimLeadingSpaces = s.getBoolean("trimLeadingSpaces", trimLeadingSpaces);
		trimTrailingSpaces = s.getBoolean("trimTrailingSpaces", trimTrailingSpaces);
		unixLineFeed = s.getBoolean("isUnixLF", unixLineFeed);
		csvPreset = s.getProperty("csvPreset", csvPreset);
	}
	
	
	/**
	 * Leaves every field at its declared default; fromMap starts from this and then overwrites
	 * each field.
	 */
	public CsvOptions() {}
	
	
	public ExportFormat getFormat() {
		return ExportFormat.CSV;
	}

	/**
	 * Refills the existing list in place instead of replacing it, so anyone holding a reference to
	 * selectedFields sees the new contents.
	 */
	public void setSelectedFields(List<String> fields) {
		selectedFields.clear();
		selectedFields.addAll(fields);
	}

	/**
	 * Lists and arrays get new containers, so adding to or reordering the copy's selectedFields or
	 * skipFields leaves the source unchanged. The elements are shared, but they are Strings,
	 * Booleans and enum constants. Null containers stay null.
	 */
	public CsvOptions(CsvOptions o) {
		emptyFieldStrategy = o.emptyFieldStrategy;
		delimiter = o.delimiter;
		encapsulator = o.encapsulator;
		escapeControlChars = o.escapeControlChars;
		exportNullAsEmptyStrings = o.exportNullAsEmptyStrings;
		addColHeaders = o.addColHeaders;
		selectedFields = (o.selectedFields != null) ? new ArrayList<>(o.selectedFields) : null;
		noArrays = o.noArrays;
		noNestedFields = o.noNestedFields;
		skipFields = (o.skipFields != null ) ? Arrays.copyOf(o.skipFields, o.skipFields.length) : null;
		ignoredFields = (o.ignoredFields != null) ? Arrays.copyOf(o.ignoredFields, o.ignoredFields.length) : null;
		conversionTypes = (o.conversionTypes != null) ? Arrays.copyOf(o.conversionTypes, o.conversionTypes.length) : null;
		noHeader = o.noHeader;
		skipLines = o.skipLines;
		csvHeaders = (o.csvHeaders != null) ? new ArrayList<>(o.csvHeaders) : null;
		overwriteHeaders = (o.overwriteHeaders != null) ? new ArrayList<>(o.overwriteHeaders) : null;
		parseError = o.parseError;
		trimLeadingSpaces = o.trimLeadingSpaces;
		trimTrailingSpaces = o.trimTrailingSpaces;
		unixLineFeed = o.unixLineFeed;
		csvPreset = o.csvPreset;
	}
	

	public void saveTo(ManagedPropertyStore mps) {
		ManagedPropertyStore s = mps.subStore(SECTION);
		// The strategy is stored as its ordinal, which the reading constructor turns back into a
		// constant by index into values().
		s.setProperty("emptyFieldImportStrategy", emptyFieldStrategy.ordinal());
		s.setProperty("delimiter", delimiter);
		s.setProperty("encapsulator", encapsulator);
		s.setProperty("isEscapeControlChars", escapeControlChars);
		s.setProperty("exportNullFieldsAsEmptyStrings", exportNullAsEmptyStrings);
		s.setProperty("isAddColHeaders", addColHeaders);
		s.setProperty("noArrays", noArrays);
		s.setProperty("noNestedFields", noNestedFields);
		s.setProperty("noHeader", noHeader);
		s.setProperty("parseError", parseError);
		s.setProperty("trimLeadingSpaces", trimLeadingSpaces);
		s.setProperty("trimTrailingSpaces", trimTrailingSpaces);
		s.setProperty("isUnixLF", unixLineFeed);
		s.setProperty("csvPreset", csvPreset);
	}
	
	
	public String toDisplayString() {
		// The delimiter goes through escapeJava, so a tab delimiter shows as the two characters
		// backslash and t instead of invisible whitespace. noArrays and noNestedFields are negated
		// so that the text reads as the positive "Detect arrays" and "Infer document structure".
		return String.format(
			"\n" +
			"\tDelimiter: %s\n" +
			"\tEncapsulator: %c\n" +
			"\tUnescape control characters: %b\n" +
			"\tHandle empty fields: %s\n" +
			"\tDetect arrays: %b\n" +
			"\tInfer document structure: %b\n" +
			"\tTrim leading spaces: %b\n" +
			"\tTrim trailing spaces: %b\n" +
			"\tSkip first <n> lines: %d",
			StringEscapeUtils.escapeJava(Character.toString(delimiter)),
			encapsulator,
			escapeControlChars,
			emptyFieldStrategy.getDescription(),
			!noArrays,
			!noNestedFields,
			trimLeadingSpaces,
			trimTrailingSpaces,
			skipLines);
	}
	
	
	@Override 
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		CsvOptions opt = (CsvOptions)obj;
		
		// The arrays are compared with Arrays.equals, so two option sets built separately with the
		// same skip flags or conversion types count as equal. Lists use Objects.equals, which also
		// treats two null values as equal.
		return
				delimiter == opt.delimiter &&
				encapsulator == opt.encapsulator &&
				escapeControlChars == opt.escapeControlChars &&
				exportNullAsEmptyStrings == opt.exportNullAsEmptyStrings &&
				addColHeaders == opt.addColHeaders &&
				noArrays == opt.noArrays &&
				noNestedFields == opt.noNestedFields &&
				noHeader == opt.noHeader &&
				skipLines == opt.skipLines &&
				parseError == opt.parseError &&
				trimLeadingSpaces == opt.trimLeadingSpaces &&
				trimTrailingSpaces == opt.trimTrailingSpaces &&
				unixLineFeed == opt.unixLineFeed &&                
				csvPreset.equals(opt.csvPreset) &&
				emptyFieldStrategy == opt.emptyFieldStrategy &&
				Objects.equals(selectedFields, opt.selectedFields) &&
				Arrays.equals(skipFields, opt.skipFields) &&
				Arrays.equals(ignoredFields, opt.ignoredFields) &&
				Arrays.equals(conversionTypes, opt.conversionTypes) &&
				Objects.equals(csvHeaders, opt.csvHeaders) &&
				Objects.equals(overwriteHeaders, opt.overwriteHeaders); 
	}


	@Override 
	public int hashCode() {
		int result = Objects.hash(
				emptyFieldStrategy, delimiter, encapsulator, escapeControlChars, 
				exportNullAsEmptyStrings, addColHeaders, selectedFields,
				noArrays, noNestedFields, noHeader, skipLines, csvHeaders, 
				overwriteHeaders, parseError, trimLeadingSpaces, trimTrailingSpaces, 
				unixLineFeed, csvPreset);
		// The arrays are folded in separately because Objects.hash would use their identity hash
		// codes. That would break the content-based equality above. Multiplying by 31 before each
		// addition follows the usual pattern for combining hashes.
		result = 31 * result + Arrays.hashCode(skipFields);
		result = 31 * result + Arrays.hashCode(ignoredFields);
		result = 31 * result + Arrays.hashCode(conversionTypes);
		return result;
	}
	
	
	public Map toMap() {
		Map m = new HashMap();
		// The map stores the strategy by name rather than by ordinal, so maps made with toMap do
		// not depend on the order of the enum constants.
		m.put("emptyFieldImportStrategy", emptyFieldStrategy.name());
		m.put("delimiter", delimiter);
		m.put("encapsulator", encapsulator);
		m.put("isEscapeControlChars", escapeControlChars);
		m.put("exportNullFieldsAsEmptyStrings", exportNullAsEmptyStrings);
		m.put("isAddColHeaders", addColHeaders);
		m.put("selectedFields", selectedFields);
		m.put("noArrays", noArrays);
		m.put("noNestedFields", noNestedFields);
		// Null arrays and header lists are left out of the map entirely instead of being stored as
		// null values. fromMap then reads the missing keys back as null.
		if (skipFields != null) m.put("skipFields", skipFields);
		if (ignoredFields != null) m.put("ignoredFields", ignoredFields);
		if (conversionTypes != null) {
			List<String> types = new ArrayList<>(); 
			for (ConversionType t: conversionTypes) {
				// Null entries are skipped, so a three-element array with a null in the middle
				// becomes a two-name list. The later positions therefore move down by one.
				if (t != null) types.add(t.name());
			}
			m.put("conversionTypes", types);
		}
		m.put("noHeader", noHeader);
		m.put("skipLines", skipLines);
		if (csvHeaders != null) m.put("csvHeaders", csvHeaders);
		if (overwriteHeaders != null) m.put("overwriteHeaders", overwriteHeaders);
		m.put("parseError", parseError);
		m.put("trimLeadingSpaces", trimLeadingSpaces);
		m.put("trimTrailingSpaces", trimTrailingSpaces);
		m.put("isUnixLF", unixLineFeed);
		m.put("csvPreset", csvPreset);
		return m;
	}
	
	
	public static CsvOptions fromMap(Map m) {
		// Every scalar key written by toMap must be present and of the same boxed type. A missing
		// Boolean, Character or Integer throws NullPointerException when it is unboxed. A missing
		// strategy name makes valueOf fail.
		EmptyFieldImportStrategy eifs = EmptyFieldImportStrategy.valueOf((String)m.get("emptyFieldImportStrategy"));
		char delim = (Character)m.get("delimiter");
		Character enc = (Character)m.get("encapsulator");
		boolean iec = (Boolean)m.get("isEscapeControlChars");
		boolean exns = (Boolean)m.get("exportNullFieldsAsEmptyStrings");
		boolean iach = (Boolean)m.get("isAddColHeaders");
		List<String> sf = (List<String>)m.get("selectedFields");
		
		boolean na = (Boolean)m.get("noArrays");
		boolean nnf = (Boolean)m.get("noNestedFields");
		Boolean[] sk = (Boolean[])m.get("skipFields");
		Boolean[] ig = (Boolean[])m.get("ignoredFields");
		Object c = m.get("conversionTypes");
		ConversionType[] loc = null;
		// A missing "conversionTypes" leaves the array null. An unknown name makes
		// ConversionType.valueOf throw IllegalArgumentException.
		if (c != null) {
			List<String> ctypes = (List<String>)c;
			loc = ctypes.stream().map(ConversionType::valueOf).toArray((i) -> new ConversionType[i]);
		}
		boolean nh = (Boolean)m.get("noHeader");
		// The cast requires an Integer; a Long or another number type stored under "skipLines"
		// throws ClassCastException.
		int sl = (Integer)m.get("skipLines");
		List<String> ch = (List<String>)m.get("csvHeaders");
		List<String> oh = (List<String>)m.get("overwriteHeaders");
		boolean pe = (Boolean)m.get("parseError");
		boolean tls = (Boolean)m.get("trimLeadingSpaces");
		boolean tts = (Boolean)m.get("trimTrailingSpaces");
		boolean ulf = (Boolean)m.get("isUnixLF");
		String cps = (String)m.get("csvPreset");
		
		CsvOptions opt = new CsvOptions();
		opt.emptyFieldStrategy = eifs;
		opt.delimiter = delim;
		opt.encapsulator = enc;
		opt.escapeControlChars = iec;
		opt.exportNullAsEmptyStrings = exns;
		opt.addColHeaders = iach;
		// The lists and arrays taken from the map are assigned directly, so the result shares them
		// with the map.
		opt.selectedFields = sf;
		opt.noArrays = na;
		opt.noNestedFields = nnf;
		opt.skipFields = sk;
		opt.ignoredFields = ig;
		opt.conversionTypes = loc;
		opt.noHeader = nh;
		opt.skipLines = sl;
		opt.csvHeaders = ch;
		opt.overwriteHeaders = oh;
		opt.parseError = pe;
		opt.trimTrailingSpaces = tts;
		opt.trimLeadingSpaces = tls;
		opt.unixLineFeed = ulf;
		opt.csvPreset = cps;
		return opt;
	}
}
