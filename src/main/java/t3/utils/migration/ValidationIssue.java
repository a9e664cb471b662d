/*
 * Pairs a short issue title with a longer description text.
 */
package t3.utils.migration;

/**
 * An issue found by validation
 */
public class ValidationIssue {

    public final String title;
    public final String description;

    public ValidationIssue(String title, String description) {
        this.title = title;
        this.description = description;
    }

}
