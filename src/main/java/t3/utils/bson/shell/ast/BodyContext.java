package t3.utils.bson.shell.ast;

/**
 * The statement that a loop, branch or label governs.
 */
public class BodyContext extends ShellNode {
    /** The block, when the body is one. */
    public FileBlockContext getBlock() {
        return getRuleContext(FileBlockContext.class, 0);
    }
}
