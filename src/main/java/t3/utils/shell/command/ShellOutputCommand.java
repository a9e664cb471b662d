package t3.utils.shell.command;

import t3.utils.query.model.CollectionSource;
import t3.utils.shell.session.ShellContext;

/**
 * The result of a find chain: its query, which the result view runs and pages through.
 */
public class ShellOutputCommand extends CommandBase
{
	private final CollectionSource collectionSource;

	public ShellOutputCommand(CollectionSource collectionSource, ShellCommand source, boolean strict, ShellContext output)
	{
		super(titleFor(collectionSource.getCollectionName() == null ? "Find" : collectionSource.getCollectionName(), source), source, strict, output);
		this.collectionSource = collectionSource;
	}

	public CollectionSource getCollectionSource()
	{
		return collectionSource;
	}
}
