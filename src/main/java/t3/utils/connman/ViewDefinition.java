package t3.utils.connman;

import com.mongodb.BasicDBList;

/**
 * A MongoDB view: its name, the collection or view it reads and its aggregation pipeline.
 */
public class ViewDefinition
{
	public String name;
	public String viewOn;
	public BasicDBList pipeline;
}
