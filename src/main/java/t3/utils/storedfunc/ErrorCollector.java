/*
 * Records the source line of each parse-tree error node as a string, keeping at most MAX_ERRORS
 * distinct lines.
 */
package t3.utils.storedfunc;

import java.util.Set;

import org.antlr.v4.runtime.tree.ErrorNode;

import t3.utils.bson.shell.ast.StatementListener;

class ErrorCollector extends StatementListener  {
	
	final FunctionRepository owner;
	final Set<String> errorLines;
	
	ErrorCollector(FunctionRepository owner, Set<String> errorLines) {
		this.owner = owner;
		this.errorLines = errorLines;
	}
	    	
	@Override
	public void visitErrorNode(ErrorNode node) {
		if (errorLines.size() < FunctionRepository.MAX_ERRORS) {
			errorLines.add("" + node.getSymbol().getLine());
		}
	}
}
