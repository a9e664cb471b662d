package t3.utils.mongousers.model;

/**
 * A privilege action (such as "find" or "insert") with a short description of what it allows.
 */
public class Action2 {

    private final String name;
    private String description = "";

    public Action2(String name) {
        this.name = name;
    }

    public Action2(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return name;
    }
}
