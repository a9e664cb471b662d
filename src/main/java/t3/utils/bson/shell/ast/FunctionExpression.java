package t3.utils.bson.shell.ast;

/**
 * A function expression; its child is the FunctionNode.
 */
public class FunctionExpression extends FunctionExpr {
}
