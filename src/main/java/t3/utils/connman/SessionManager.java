package t3.utils.connman;

/**
 * The sessions that the program holds on its MongoDB connections, as the query service hands them
 * out ({@code QueryService.getSessionManager()}). No caller uses a member of it yet.
 */
public class SessionManager {
}
