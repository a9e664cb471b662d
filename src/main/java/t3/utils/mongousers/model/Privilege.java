package t3.utils.mongousers.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A privilege of a role: the actions it allows on a resource.
 */
public class Privilege {

    private Resource resource;
    private final List<Action2> actions = new ArrayList<>();

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public List<Action2> getActions() {
        return actions;
    }
}
