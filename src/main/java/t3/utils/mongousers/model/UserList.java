/*
 * Collects users in the order they are added; getUsers returns the live list, not a copy.
 */
package t3.utils.mongousers.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The users read from a database.
 */
public class UserList {

    private final List<DbUser> users = new ArrayList<>();

    public void add(DbUser user) {
        users.add(user);
    }

    public List<DbUser> getUsers() {
        return users;
    }
}
