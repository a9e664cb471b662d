/*
 * Reads parse-tree contexts for the listeners. It turns a node back into text, either by slicing
 * the original source with the node's token offsets or, when those offsets are unusable, by
 * joining its tokens. It also counts a node's depth from the root and pulls argument, parameter,
 * element and property lists out of call, function, array and object nodes. ValueCollector decides
 * what to bind by depth and converts literals from sliced source text.
 */
package t3.utils.bson.shell.ast;

import com.google.common.collect.Lists;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RuleContext;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.apache.commons.lang3.StringEscapeUtils;
import org.pmw.tinylog.Logger;

public class ContextUtil {
    
    /**
     * Walks the tree depth-first, using the deque as a stack. Children are pushed in order and
     * popped from the end, so parts fill in reverse and are flipped at the end. For children c1,
     * (d1 d2), c3 the pops give c3, d2, d1, c1, and the result reads c1 d1 d2 c3. Tokens are
     * joined by single spaces, so the original spacing is lost.
     */
    public static String contextToString2(ParserRuleContext ctx, boolean quoted) {
        Deque<ParseTree> queue = new ArrayDeque<>();
        for (ParseTree node : ctx.children) {
            queue.addLast(node);
        }
        List<String> parts = new ArrayList<>();
        
        while (!queue.isEmpty()) {
            ParseTree top = queue.removeLast();
            if (top == null) {
                continue;
            }
            if (top instanceof NegativeExpr) {
                ArgumentContext operand = ((NegativeExpr) top).getOperand();
                parts.add("-" + contextToString2(operand, false));
                continue;
            }
            if (top instanceof RawToken) {
                parts.add(top.getText());
                continue;
            }
            if (top instanceof TerminalNode) {
                parts.add(((TerminalNode) top).getSymbol().getText());
                continue;
            }
            if (top instanceof StringValue) {
                String content = contextToString2((StringValue) top, false);
                if (quoted) {
                    String escaped = StringEscapeUtils.escapeEcmaScript(content);
                    parts.add("\"" + escaped + "\"");
                } else {
                    parts.add(content);
                }
                continue;
            }
            if (top instanceof ParserRuleContext) {
                ParserRuleContext ruleCtx = (ParserRuleContext) top;
                // A rule node with no children adds nothing to the text; only a warning is logged.
                if (ruleCtx.children == null) {
                    Logger.warn(ruleCtx.getText());
                    continue;
                }
                for (ParseTree child : ruleCtx.children) {
                    queue.addLast(child);
                }
                continue;
            }
            Logger.warn(top.getText());
        }
        
        String result = String.join(" ", Lists.reverse(parts));
        Logger.debug(ctx.getText() + " --> " + result);
        return result;
    }
    
    /**
     * ANTLR stop indices are inclusive, so a context spanning characters 4 to 9 yields
     * substring(4, 10): six characters with the original spacing kept. Negative, reversed or
     * out-of-range offsets fall back to the token join, with strings re-quoted.
     */
    public static String subSourceText(ParserRuleContext ctx, String sourceCode) {
        int startIdx = ctx.getStart().getStartIndex();
        int endIdx = ctx.getStop().getStopIndex();
        if (startIdx >= 0 && endIdx >= 0 && endIdx >= startIdx && endIdx < sourceCode.length()) {
            return sourceCode.substring(startIdx, endIdx + 1);
        }
        Logger.warn("Subindexing failed. Using contextToString()");
        return contextToString2(ctx, true);
    }
    
    /**
     * Counts the context itself and every ancestor, so a root gives 1 and its child gives 2.
     */
    public static int depthOf(ParserRuleContext ctx) {
        int depth = 0;
        ParserRuleContext cur = ctx;
        while (cur != null) {
            depth++;
            cur = cur.getParent();
        }
        return depth;
    }
    
    public static List<ArgumentContext> argsOfCall(MemberExpression expr) {
        return expr.getArguments().getItems();
    }
    
    /**
     * Returns an empty list, not null, when the signature has no parameter list.
     */
    public static List paramsOf(FunctionNode fn) {
        ParamList params = fn.getSignature().getParamList();
        return params != null ? params.getItems() : Collections.emptyList();
    }
    
    public static List<ParserRuleContext> paramsOf(ArrayLiteralContext array) {
        return array.getElements();
    }
    
    /**
     * Entries that are not PropertyAssignment are dropped, and a body whose entry list is null
     * yields an empty list.
     */
    public static List accessorsOf(ObjectLiteralContext obj) {
        List entries = obj.getBody().getEntries();
        if (entries == null) {
            return Collections.emptyList();
        }
        return (List) ((List<PropertyItem>) entries).stream().map(PropertyItem::getRuleContext)
            .filter(PropertyAssignment.class::isInstance)
            .map(PropertyAssignment.class::cast)
            .collect(Collectors.toList());
    }
    
    /**
     * Each value's text runs from just after the token at child index 1 up to the start of the
     * next entry, or up to the object's closing token for the last entry, so it keeps the
     * separator and spacing. If that token is the colon, {a: 1, b: 2} gives " 1, " for a and " 2"
     * for b.
     */
    public static List<AccessorProperty> accessorProperties(ObjectLiteralContext obj, String sourceCode) {
        List entries = obj.getBody().getEntries();
        if (entries == null) {
            return Collections.emptyList();
        }
        List result = new ArrayList(entries.size());
        
        for (int i = 0; i < entries.size(); i++) {
            PropertyItem item = (PropertyItem) entries.get(i);
            RuleContext ctx = item.getRuleContext();
            if (!(ctx instanceof PropertyAssignment)) {
                Logger.warn("Getter / Setter properties ignored");
            } else {
                PropertyAssignment entry = (PropertyAssignment) ctx;
                boolean lastItem = i + 1 >= entries.size();
                int startOffset = ((TerminalNode) entry.getChild(1)).getSymbol().getStopIndex() + 1;
                int endOffset = lastItem ? obj.getStop().getStopIndex() : ((PropertyItem) entries.get(i + 1)).getStart().getStartIndex();
                String src = sourceCode.substring(startOffset, endOffset);
                result.add(new AccessorProperty(entry, src));
            }
        }
        return result;
    }
}
