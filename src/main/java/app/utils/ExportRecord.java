package app.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One value written as text, with where its parts are: items holds the spans that were recorded,
 * objectIndices maps each field to the index in items of its value's span and keyIndices to the
 * index of its name's span; startOffsets and endOffsets give each field's value range directly.
 */
public class ExportRecord {
	public String text;
	public ArrayList<Span> items = new ArrayList<>();
	@SuppressWarnings("rawtypes")
	public Map objectIndices = new HashMap();
	@SuppressWarnings("rawtypes")
	public Map keyIndices = new HashMap();
	@SuppressWarnings("rawtypes")
	public Map startOffsets = new HashMap();
	@SuppressWarnings("rawtypes")
	public Map endOffsets = new HashMap();
}
