package t3.utils.shell.command;

import t3.utils.query.model.CollectionSource;

/**
 * Builds the query of a parsed find or aggregate chain when it is asked for, so that its arguments
 * are evaluated only then.
 */
@FunctionalInterface
public interface QuerySource
{
	CollectionSource create();
}
