/*
 * Gathers tree objects by kind into package-visible fields and turns them into a one-line label
 * naming the first kind that has content.
 */
package t3.dataman.ui;

import java.util.ArrayList;
import java.util.List;

import app.utils.StringUtils3;
import t3.utils.tree.DatabaseNode;

/**
 * Holds objects grouped by kind (database node, collections, buckets, views,
 * system collections) and describes them as text.
 */
public class ObjectTreeSummary
{
	DatabaseNode rootNode = null;
	/**
	 * Raw Lists accept any element; the shown methods use only their emptiness and size.
	 */
	List collections = new ArrayList<>();
	List buckets = new ArrayList<>();
	List views = new ArrayList<>();
	List systemCollections = new ArrayList<>();
	
	/**
	 * True only when no root is set and all four lists are empty.
	 */
	boolean isEmpty()
	{
		return
			rootNode == null &&
			collections.isEmpty() &&
			buckets.isEmpty() &&
			views.isEmpty() &&
			systemCollections.isEmpty();
	}
	
	boolean hasRootNode()
	{
		return rootNode != null;
	}
	
	boolean hasCollections()
	{
		return !collections.isEmpty();
	}

	boolean hasBuckets()
	{
		return !buckets.isEmpty();
	}

	boolean hasViews()
	{
		return !views.isEmpty();
	}
	
	boolean hasSystemCollections()
	{
		return !systemCollections.isEmpty();
	}
	
	@Override
	public String toString()
	{
		// Only the first kind with content is described, in the order root, collections, buckets,
		// views, system collections. Example: no root, one collection and four views gives
		// pluralize("Collection", true) and the views are not mentioned. With nothing held the
		// label is empty.
		if (hasRootNode())
			return "Collections/Views/Buckets";
		if (hasCollections())
			return StringUtils3.pluralize("Collection", collections.size() == 1);
		if (hasBuckets())
			return StringUtils3.pluralize("Bucket", buckets.size() == 1);
		if (hasViews())
			return StringUtils3.pluralize("View", views.size() == 1);
		if (hasSystemCollections())
			return StringUtils3.pluralize("System Collection", systemCollections.size() == 1);

		return "";
	}
}
