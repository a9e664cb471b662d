package t3.utils.mongousers.model;

/**
 * Whether a MongoDB role is one of the server's built-in roles or one defined by a user.
 */
public enum RoleType {
    BUILTIN,
    USER
}
