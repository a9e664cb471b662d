package t3.utils.widgets.tabs;

import java.util.function.Function;

/**
 * Declares a raw Function sub-interface that adds no members of its own.
 */
public interface ValueMapperA extends Function {

}
