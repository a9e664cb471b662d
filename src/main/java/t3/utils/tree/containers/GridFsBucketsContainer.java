/*
 * Lists a database's GridFS buckets as child nodes: each plain, non-system collection whose name
 * Connection3.gridFsBucketOf maps to a bucket adds that bucket name, and each distinct name
 * becomes one GridFsBucketNode.
 */
package t3.utils.tree.containers;

import java.util.LinkedHashSet;
import java.util.Set;

import t3.utils.connman.Connection3;
import t3.utils.connman.collections.CollectionInfo;
import t3.utils.connman.collections.CollectionType;
import t3.utils.tree.DatabaseNode;

/**
 * The folder of a database's GridFS buckets, one for each "name.files" or "name.chunks"
 * collection pair.
 */
public class GridFsBucketsContainer extends ContainerNode
{
	public GridFsBucketsContainer(DatabaseNode database)
	{
		super("GridFS Buckets", database);
	}

	@Override
	protected void loadChildren()
	{
		// The LinkedHashSet drops repeats in first-seen order, so two collections that both map to
		// "fs" give a single "fs" node.
		Set<String> buckets = new LinkedHashSet<>();
		for (CollectionInfo info : listCollections())
		{
			String bucket = Connection3.gridFsBucketOf(info.name);
			// Views, system collections and names with no bucket (null) are skipped.
			if (info.type == CollectionType.COLLECTION && bucket != null && !Connection3.isSystemCollection(getDatabaseName(), info.name))
				buckets.add(bucket);
		}
		for (String bucket : buckets)
			new GridFsBucketNode(bucket, this);
	}
}
