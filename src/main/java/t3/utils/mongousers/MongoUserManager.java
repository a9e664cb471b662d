/*
 * Manages MongoDB users and roles: it builds createUser, updateUser, dropUser, createRole and
 * updateRole command documents, runs them or the usersInfo and rolesInfo queries against the
 * primary, and turns replies into DbUser and MongoRole models. The background operations hand
 * TaskRunner.run a task object and a callback object, usually giving both the same freshly made
 * list and, for batch operations, a one-slot holder array, so what the task fills is what the
 * callback later reads. RolesLoadTask, for example, calls back into collectRoles here. The script
 * methods render the same command documents as shell text after a use line instead of running
 * them. Two static tables loaded from bundled CSV files supply action names and descriptions for
 * 2.6 and 3.0 servers.
 */
package t3.utils.mongousers;

import com.google.common.base.Charsets;
import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DB;
import com.mongodb.DBObject;
import com.mongodb.ReadPreference;
import com.mongodb.client.MongoDatabase;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.bson.BasicBSONObject;
import org.bson.Document;
import org.bson.types.BasicBSONList;
import org.pmw.tinylog.Logger;

import app.utils.ErrorConsumer;
import t3.utils.connman.Connection3;
import app.utils.docsview.ExportTabController;
import t3.utils.document.Document2;
import t3.utils.export.ExportFormat;
import t3.utils.results.CommandResults;
import t3.utils.json.JsonParseException;
import t3.utils.bson.DbObjectConverter;
import t3.utils.bson.DocumentConverter;
import t3.utils.bson.tasks.TaskRunner;
import t3.utils.bson2.JsonParser2;
import t3.utils.mongousers.model.Action2;
import t3.utils.mongousers.model.DbUser;
import t3.utils.mongousers.model.MongoRole;
import t3.utils.mongousers.model.Privilege;
import t3.utils.mongousers.model.Resource;
import t3.utils.mongousers.model.RoleType;
import t3.utils.mongousers.model.UserList;

public class MongoUserManager {
    
    /**
     * One parser instance is kept per manager and reused by every parseJsonDocument call.
     */
    private JsonParser2 jsonParser = new JsonParser2();
    
    /**
     * The fresh roles list goes to both RolesLoadTask, which fills it through collectRoles, and
     * ErrorApplyCallback, which receives it with the transformer and callback; no progress host is
     * passed here, unlike the user operations.
     */
    public void fetchRoles(final Connection3 conn, String dbName, boolean loadBuiltinRoles, boolean loadPrivileges, Function transformer, Consumer<List<MongoRole>> callback) {
        final ArrayList<MongoRole> roles = new ArrayList<>();
        TaskRunner.run(new RolesLoadTask(this, conn, dbName, loadBuiltinRoles, loadPrivileges, roles), null, new ErrorApplyCallback(this, transformer, roles, callback));
    }
    
    /**
     * Runs rolesInfo on dbName and appends one MongoRole per role document in the reply; entries
     * of unexpected shape are skipped rather than failing the whole load.
     */
    void collectRoles(Connection3 connection, String dbName, boolean loadBuiltinRoles, boolean loadPrivileges, ArrayList<MongoRole> roles){
        DB db = connection.getDB(dbName);
        
        BasicDBObject command = new BasicDBObject();
        // rolesInfo: 1 asks for the roles defined in this database, and the two flags widen the
        // reply to builtin roles and privilege lists; the command name is put first because
        // MongoDB reads the first key as the command.
        command.put("rolesInfo", 1);
        command.put("showBuiltinRoles", loadBuiltinRoles);
        command.put("showPrivileges", loadPrivileges);
        CommandResult result = db.command(command, ReadPreference.primary());
        // A failed reply throws before anything is appended, so the caller's list stays as it was
        // and the server's message becomes the exception text.
        if(false == result.ok()){
            throw new IllegalArgumentException(result.getErrorMessage());
        }
        
        // Take in all the roles.
        Object rolesObject = result.get("roles");
        // If the reply has no roles array, nothing is added and no error is raised.
        if(rolesObject instanceof BasicBSONList){
            BasicBSONList roleList = (BasicBSONList) rolesObject;
            // Iterate the list - each item should be a document detailing a role
            for(Object role : roleList){
                // Elements that are not documents are skipped silently.
                if(role instanceof BasicDBObject){
                    BasicDBObject roleObject = (BasicDBObject) role;
                    MongoRole mongoroleObject = new MongoRole();
                    
                    // getString without a default yields null when role or db is absent, unlike
                    // the member-role parsing below, which falls back to an empty string.
                    mongoroleObject.setName(roleObject.getString("role"));
                    mongoroleObject.setDatabase(roleObject.getString("db"));
                    // The type is only set when isBuiltin is present in the returned document.
                    if(true == roleObject.containsField("isBuiltin")){
                        if(true == roleObject.getBoolean("isBuiltin")){
                            mongoroleObject.setType(RoleType.BUILTIN);
                        }
                        else{
                            mongoroleObject.setType(RoleType.USER);
                        }
                    }
                    
                    // Now collect the role's privileges
                    Object privilegesObject = roleObject.get("privileges");
                    // When the reply carries no privileges array, for instance when showPrivileges
                    // is false, this block adds nothing.
                    if(privilegesObject instanceof BasicBSONList){
                        BasicBSONList privilegesList = (BasicBSONList) privilegesObject;
                        for(Object privilege : privilegesList){
                            if(privilege instanceof BasicBSONObject){
                                // Each privilege element contains a single document
                                BasicBSONObject privilegeObject = (BasicBSONObject)privilege;
                                Privilege mongoPrivilege = new Privilege();
                                
                                // The resource identifies where the permissions are applied.
                                Resource resource = null;
                                // A missing or non-document resource leaves resource null, and
                                // that null is stored on the privilege. The flags are checked in
                                // order, so cluster wins over anyResource, and only when both are
                                // false or absent is a database/collection resource built, with
                                // absent fields read as empty strings.
                                Object rObject = privilegeObject.get("resource");
                                if(rObject instanceof BasicBSONObject){
                                    BasicBSONObject resourceDoc = (BasicBSONObject)rObject;
                                    if(true == resourceDoc.getBoolean("cluster", false)){
                                        resource = Resource.clusterResource();
                                    }
                                    else if(true == resourceDoc.getBoolean("anyResource", false)){
                                        resource = Resource.anyResource();
                                    }
                                    else{
                                        resource = Resource.of(resourceDoc.getString("db", ""), resourceDoc.getString("collection", ""));
                                    }
                                }
                                mongoPrivilege.setResource(resource);
                                
                                // Now acquire the actions - these represent what rights the
                                // role has on the resource.
                                Object actionsObject = privilegeObject.get("actions");
                                // Only a BasicDBList is accepted as the actions array, and entries
                                // that are not strings are skipped.
                                if(actionsObject instanceof BasicDBList){
                                    for(Object action: (BasicBSONList)actionsObject){
                                        if(action instanceof String){
                                            Action2 mongoAction = new Action2((String)action);
                                            // The version argument is fixed, so the description
                                            // always comes from the 2.6 table; a name absent from
                                            // that table gets an empty description.
                                            mongoAction.setDescription(actionDescription(mongoAction.getName(), "2.6"));
                                            mongoPrivilege.getActions().add(mongoAction);
                                        }
                                    }
                                }
                                // Add the privilege to this role
                                mongoroleObject.getPrivileges().add(mongoPrivilege);
                            }
                        }
                    }
                    
                    // Now the Role's inherited privileges, if any
                    Object inheritedPrivilegesObject = roleObject.get("inheritedPrivileges");
                    // Inherited privileges are parsed exactly like the direct ones above but go
                    // into the separate inherited list, so the two stay distinguishable on the
                    // model.
                    if(inheritedPrivilegesObject instanceof BasicBSONList){
                        BasicBSONList inheritedPrivilegesList = (BasicBSONList) inheritedPrivilegesObject;
                        for(Object privilege : inheritedPrivilegesList){
                            if(privilege instanceof BasicBSONObject){
                                // Each privilege element contains a single document
                                BasicBSONObject privilegeObject = (BasicBSONObject)privilege;
                                Privilege mongoPrivilege = new Privilege();
                                
                                // The resource identifies where the permissions are applied.
                                Resource resource = null;
                                Object rObject = privilegeObject.get("resource");
                                if(rObject instanceof BasicBSONObject){
                                    BasicBSONObject resourceDoc = (BasicBSONObject)rObject;
                                    if(true == resourceDoc.getBoolean("cluster", false)){
                                        resource = Resource.clusterResource();
                                    }
                                    else if(true == resourceDoc.getBoolean("anyResource", false)){
                                        resource = Resource.anyResource();
                                    }
                                    else{
                                        resource = Resource.of(resourceDoc.getString("db", ""), resourceDoc.getString("collection", ""));
                                    }
                                }
                                mongoPrivilege.setResource(resource);
                                
                                // Now acquire the actions - these represent what rights the
                                // role has on the resource.
                                Object actionsObject = privilegeObject.get("actions");
                                if(actionsObject instanceof BasicDBList){
                                    for(Object action: (BasicBSONList)actionsObject){
                                        if(action instanceof String){
                                            Action2 mongoAction = new Action2((String)action);
                                            mongoAction.setDescription(actionDescription(mongoAction.getName(), "2.6"));
                                            mongoPrivilege.getActions().add(mongoAction);
                                        }
                                    }
                                }
                                // Add the privilege to this role
                                mongoroleObject.getInheritedPrivileges().add(mongoPrivilege);
                            }
                        }
                    }
                    
                    // Now the roles which this role has
                    Object rolesObject2 = roleObject.get("roles");
                    // Member roles carry only a name and a database, each defaulting to an empty
                    // string; no type or privileges are filled in for them.
                    if(rolesObject2 instanceof BasicBSONList){
                        BasicBSONList roleList2 = (BasicBSONList) rolesObject2;
                        for(Object sub : roleList2){
                            if(sub instanceof BasicBSONObject){
                                BasicBSONObject subRole = (BasicBSONObject) sub;
                                MongoRole roleSub = new MongoRole();
                                roleSub.setName(subRole.getString("role", ""));
                                roleSub.setDatabase(subRole.getString("db", ""));
                                // Add this role (either builtin or user) to this role 
                                mongoroleObject.getRoles().add(roleSub);
                            }
                        }
                    }
                    // The inherited roles this role has
                    Object inheritedrolesObject2 = roleObject.get("inheritedRoles");
                    // Inherited roles are read the same way into their own list.
                    if(inheritedrolesObject2 instanceof BasicBSONList){
                        BasicBSONList roleList2 = (BasicBSONList) inheritedrolesObject2;
                        for(Object sub : roleList2){
                            if(sub instanceof BasicBSONObject){
                                BasicBSONObject subRole = (BasicBSONObject) sub;
                                MongoRole roleSub = new MongoRole();
                                roleSub.setName(subRole.getString("role", ""));
                                roleSub.setDatabase(subRole.getString("db", ""));
                                // Add this role (either builtin or user) to this role 
                                mongoroleObject.getInheritedRoles().add(roleSub);
                            }
                        }
                    }
                    // Save this role to the list
                    roles.add(mongoroleObject);
                }
            }
        }
    }
    
    /**
     * Loads the users defined in the indicated database of {@code conn} in the background.
     *
     * @param conn a connection to a MongoDB database server
     * @param dbName the name of the database from which users are wanted
     */
    public void fetchUsers(Connection3 conn, String dbName, Function transformer, Consumer<UserList> callback, ExportTabController progressHost) {
        UserList users = new UserList();
        // The same users list goes to LoadUserRolesTask and to RoleListCallback, which gets it
        // along with the transformer and callback; progressHost is passed straight through to
        // TaskRunner.
        TaskRunner.run(new LoadUserRolesTask(this, conn, dbName, users), progressHost, new RoleListCallback(this, transformer, users, callback));
    }

    /**
     * Appends one DbUser per element of the reply's users array, tagging every user with dbName
     * rather than a database read from the user document. A null result returns with users
     * unchanged. Direct roles are set as a whole list, while inherited roles are added one by one
     * through addInheritedRole.
     */
    public static void parseUsers(Document result, String dbName, UserList users){
        if(null == result){
            return;
        }
        
        // Take in all the users.
        List<Document> userDocs = result.getList("users", Document.class);
        
        // Iterate the list - each item should be a document detailing a user
        for(Document user : userDocs){
            String name = user.getString("user");
            DbUser dbUser = new DbUser(name, dbName);

            // Also has custom data
            Document customData = user.get("customData", Document.class);
            Document2 converted = DocumentConverter.toFields(customData);
            dbUser.setCustomData(converted);

            // Roles
            List<Document> roles = user.getList("roles", Document.class);
            dbUser.setRoles(toRoleList(roles));

            // Inherited roles
            List<Document> inherited = user.getList("inheritedRoles", Document.class);
            toRoleList(inherited).forEach(role -> {dbUser.addInheritedRole(role);});
            
            users.add(dbUser);
        }
    }
    
    /**
     * Null or empty input yields a new empty list, so callers can iterate without checks; each
     * document becomes a MongoRole from its role and db strings, e.g. {role: "read", db: "sales"}
     * becomes a role named read in sales.
     */
    private static List<MongoRole> toRoleList(List<Document> roles){
        List<MongoRole> res = new ArrayList<>();
        if(null == roles || roles.isEmpty()) return res;
        for(Document doc : roles){
            String role = doc.getString("role");
            String db = doc.getString("db");
            res.add(new MongoRole(role, db));
        }
        return res;
    }
    
    /**
     * Runs a 'usersInfo' command on {@code dbUsers}, populating
     * {@code users} with the user details found.
     * @param dbUsers the database on which a 'usersInfo' command should be performed
     * @param users the list that will contain the users
     */
    void loadUsersInfo(MongoDatabase dbUsers, UserList users){
        // usersInfo: 1 lists the users of this database; on a non-ok reply the whole reply as JSON
        // becomes the exception message and users is left untouched.
        Document result = dbUsers.runCommand(new Document("usersInfo", 1), ReadPreference.primary());
        if(!CommandResults.isOk(result)){
            throw new IllegalArgumentException(result.toJson());
        }
        // The database's own name is used as every parsed user's database.
        parseUsers(result, dbUsers.getName(), users);
    }
    
    /**
     * Creates a script that can be used to {@linkplain #createUser(Connection3, String, DbUser, Function, Consumer, ExportTabController) create a user}
     * in MongoDB with the given name.
     */
    public String userScript(String databaseName, DbUser user){
        // Passing true makes the script switch to databaseName before running createUser.
        return buildCreateUserScript(databaseName, user, true);
    }
    /**
     * Renders createUserCommand as shell text: an optional use line, then db.runCommand( around
     * the command written by DbObjectConverter's writer, then );. For database sales the first
     * line is use sales and the second holds the command; a set password appears in the text. The
     * flag lets renameUserScript append this body under a use line it has already written.
     */
    private String buildCreateUserScript(String db, DbUser user, boolean addUseStatement){
        StringBuilder builder = new StringBuilder();
        if(addUseStatement){
            builder.append("use " + db);
            builder.append('\n');
        }
        Document2 command = DbObjectConverter.convert(createUserCommand(user), "");
        builder.append("db.runCommand(");
        builder.append(new DbObjectConverter().writer().write(command).text);
        builder.append(");");
        return builder.toString();
    }
    
    /**
     * Creates a script that can be used to update a user, whether that be an actual name change or just other changes.
     */
    public String renameUserScript(String db, DbUser user, String oldName){
        StringBuilder builder = new StringBuilder();
        builder.append("use " + db);
        builder.append('\n');
        // The names are compared with equals, so a change in letter case alone counts as a rename;
        // user.getName() must be non-null.
        if(user.getName().equals(oldName)){
            Document2 command = DbObjectConverter.convert(updateUserCommand(user), "");
            builder.append("db.runCommand(");
            builder.append(new DbObjectConverter().writer().write(command).text);
            builder.append(");");
        }else{
            // Different names, e.g. old bob and new rob: the script drops bob, then creates rob
            // with the edited details, all under the single use line above, with shell comments
            // explaining the two steps.
            builder.append('\n');
            builder.append("// MongoDB doesn't support changing a user's name.\n");
            builder.append("// We therefore need to first delete the old user\n");
            builder.append("// and then add the user again under the new name.\n");
            builder.append('\n');
            builder.append("// 1. Remove user with old name\n");
            Document2 command = DbObjectConverter.convert(dropUserCommand(oldName), "");
            builder.append("db.runCommand(");
            builder.append(new DbObjectConverter().writer().write(command).text);
            builder.append(");");
            builder.append("\n\n");
            builder.append("// 2. Now add the user again with the new name\n");
            // false suppresses a second use line because the one written at the top still applies.
            builder.append(buildCreateUserScript(db, user, false));
        }
        
        return builder.toString();
    }
    
    /**
     * Creates {@code user} in the database {@code dbName} of {@code connection} in the background.
     */
    public void createUser(final Connection3 connection, String dbName, DbUser user, Function transformer, final Consumer<UserList> callback, ExportTabController progressHost){
        // The user object itself, not a list, is shared by CreateUserTask and UserCallback,
        // although the callback is typed to receive a UserList.
        TaskRunner.run(new CreateUserTask(this, connection, dbName, user), progressHost, new UserCallback(this, transformer, user, callback));
    }
    
    /**
     * createUser is put first because MongoDB takes the command from the first key and
     * BasicDBObject keeps insertion order. pwd is sent only for a non-null, non-empty password;
     * customData and roles keys are always present, roles as an empty array when the user has
     * none.
     */
    private DBObject createUserCommand(DbUser user){
        BasicDBObject command = new BasicDBObject();
        command.put("createUser", user.getName());
        if(!Strings.isNullOrEmpty(user.getPassword())){
            command.put("pwd", user.getPassword());
        }
        command.put("customData", DbObjectConverter.toDbObject(user.getCustomData()));
        
        BasicDBList roles = new BasicDBList();
        for(MongoRole role : user.getRoles()){
            BasicDBObject roleDoc = new BasicDBObject();
            roleDoc.put("role", role.getName());
            roleDoc.put("db", role.getDatabase());
            roles.add(roleDoc);
        }

        command.put("roles", roles);
        return command;
    }
    
    /**
     * Adds {@code user} to the database {@code connection}.
     */
    void runCreateUser(DB connection, DbUser user){
        Logger.debug("adding user " + user.getName());
        // Runs synchronously on the primary and turns a non-ok reply into IllegalArgumentException
        // with the server's message, so callers see failure only as an exception.
        CommandResult result = connection.command(createUserCommand(user), ReadPreference.primary());
        if(false == result.ok()){
            throw new IllegalArgumentException(result.getErrorMessage());
        }
    }
    
    /**
     * Updates user details in the database {@code dbName} of {@code connection} in the background.
     */
    public void updateUser(final Connection3 connection, String dbName, DbUser user, String oldName, Function transformer, final Consumer<UserList> callback, ExportTabController progressHost){
        // oldName travels to UpdateUserTask alongside the edited user; UserApplyCallback receives
        // the user, transformer and callback.
        TaskRunner.run(new UpdateUserTask(this, connection, dbName, user, oldName), progressHost, new UserApplyCallback(this, transformer, user, callback));
    }
    
    /**
     * Same shape as createUserCommand under the updateUser key; leaving pwd out for a null or
     * empty password sends no new password. Roles are always sent, so the server's role list for
     * the user becomes exactly user.getRoles(), even when that is empty.
     */
    private DBObject updateUserCommand(DbUser user){
        DBObject command = new BasicDBObject();
        command.put("updateUser", user.getName());
        if(!Strings.isNullOrEmpty(user.getPassword())){
            command.put("pwd", user.getPassword());
        }
        command.put("customData", DbObjectConverter.toDbObject(user.getCustomData()));
        BasicDBList roles = new BasicDBList();
        for(MongoRole role : user.getRoles()){
            BasicDBObject roleDoc = new BasicDBObject();
            roleDoc.put("role", role.getName());
            roleDoc.put("db", role.getDatabase());
            roles.add(roleDoc);
        }
        command.put("roles", roles);
        return command;
    }
    /**
     * Synchronous counterpart of updateUser: sends updateUserCommand to the primary and throws
     * IllegalArgumentException with the server's message on a non-ok reply.
     */
    void runUpdateUser(DB connection, DbUser user){
        Logger.debug("Updating user " + user.getName());
        CommandResult result = connection.command(updateUserCommand(user), ReadPreference.primary());
        if(false == result.ok()){
            throw new IllegalArgumentException(result.getErrorMessage());
        }
    }
    
    /**
     * Drops the users whose names are contained in {@code names}.
     * <p><br>On success {@code callback} receives the collected list; on failure {@code errorHandler}
     * receives that list, the user being processed and the exception.</p>
     */
    public void dropUsers(final Connection3 connection, String dbName, List names, final Consumer callback, ErrorConsumer errorHandler, ExportTabController progressHost){
        // One-slot array used as a mutable holder shared with UsersLoadTask, whose error path
        // reports slot 0 as the user involved; droppedUsers is shared likewise and is what
        // callback or errorHandler receives.
        DbUser[] dbUserWrapper = new DbUser[]{null};
        ArrayList<DbUser> droppedUsers = new ArrayList<>();
        TaskRunner.run(new CreateUsersTask(this, connection, dbName, names, dbUserWrapper, droppedUsers), progressHost, new UsersLoadTask(this, callback, droppedUsers, errorHandler, dbUserWrapper));
    }
    /**
     * Only the name is sent; the database is whichever one the command runs against, which is why
     * the scripts begin with a use line.
     */
    private DBObject dropUserCommand(String name){
        BasicDBObject command = new BasicDBObject();
        command.put("dropUser", name);
        return command;
    }
    /**
     * Same synchronous primary run and exception-on-failure handling as runCreateUser.
     */
    void runDropUser(DB connection, String name){
        Logger.debug("dropping user " + name);
        CommandResult result = connection.command(dropUserCommand(name), ReadPreference.primary());
        if(false == result.ok()){
            throw new IllegalArgumentException(result.getErrorMessage());
        }
    }
    public void updateUserRoles(final Connection3 connection, List roles, List names, final Consumer<UserList> callback, ErrorConsumer errorHandler, ExportTabController progressHost){
        // Same holder pattern as dropUsers: usersList and the one-slot userHolder are shared by
        // GrantRolesTask and GrantRolesCallback, and names goes to both.
        ArrayList<DbUser> usersList = new ArrayList<>();
        DbUser[] userHolder = new DbUser[]{null};
        TaskRunner.run(new GrantRolesTask(this, roles, connection, userHolder, names, usersList), progressHost, new GrantRolesCallback(this, usersList, names, callback, errorHandler, userHolder));
    }

    /**
     * Processes the entries of {@code users} against {@code connection} in the background.
     */
    public void importUsers(final Connection3 connection, Map users, final Consumer<UserList> callback, ErrorConsumer errorHandler, ExportTabController progressHost){
        // The users map goes to both RevokeRolesTask and RevokeRolesCallback, together with the
        // shared usersList and one-slot holder.
        ArrayList<DbUser> usersList = new ArrayList<>();
        DbUser[] userHolder = new DbUser[]{null};
        TaskRunner.run(new RevokeRolesTask(this, users, connection, userHolder, usersList), progressHost, new RevokeRolesCallback(this, usersList, users, callback, errorHandler, userHolder));
    }
    
    /**
     * With no custom data it returns an empty JSON object spread over two lines; otherwise the
     * data is written in the JSON_SIMPLE_MULTILINE export format.
     */
    public String customDataJson(DbUser user){
        if(null == user.getCustomData()){
            return "{\n}";
        }
        return new DbObjectConverter().format(ExportFormat.JSON_SIMPLE_MULTILINE).write(user.getCustomData()).text;
    }
    
    /**
     * Loads details for {@code role} from {@code connection} in the background.
     */
    public void loadRole(Connection3 connection, MongoRole role, boolean showPrivileges, Consumer callback, BiConsumer failureCallback, ExportTabController progressHost){
        // The raw users list is shared by UserCollectorTask and UsersCallback; failureCallback
        // goes only to the callback.
        ArrayList users = new ArrayList<>();
        TaskRunner.run(new UserCollectorTask(this, showPrivileges, connection, role, users), progressHost, new UsersCallback(this, callback, users, failureCallback));
    }

    /**
     * Maps action name to description for 2.6 servers, filled once by the static block below; it
     * is declared before that block so the map exists when the block runs.
     */
    private static Map mongo26Actions = new HashMap();
    static {
        Scanner scanner = null;
        InputStream stream = MongoUserManager.class.getResourceAsStream("/t3/dataman/mongodb/privilegeActionsMongoDB26.csv");
        // A missing resource is logged and leaves the map empty instead of failing class loading,
        // so later lookups return empty descriptions and lists.
        if(null == stream){
            Logger.error("Failed to access the list of available mongodb actions");
        }else{
            scanner = new Scanner(stream, Charsets.UTF_8.toString());
        }
        if(null != scanner){
            while(scanner.hasNextLine()){
                String line = scanner.nextLine();
                // Lines are split on every comma and only two-part lines are kept: a,b maps a to
                // b, while a description containing a comma, or a line a, whose trailing empty
                // part String.split drops, is skipped. A repeated name keeps the last line's
                // description.
                String[] split = line.split(",");
                if(split.length == 2){
                    mongo26Actions.put(split[0], split[1]);
                }
            }
            scanner.close();
        }
    }

    /**
     * Loaded the same way from the 3.0 file; both blocks log the same message, so the log does not
     * tell which file was missing.
     */
    private static Map mongo30Actions = new HashMap();
    static {
        Scanner scanner = null;
        InputStream stream = MongoUserManager.class.getResourceAsStream("/t3/dataman/mongodb/privilegeActionsMongoDB30.csv");
        if(null == stream){
            Logger.error("Failed to access the list of available mongodb actions");
        }else{
            scanner = new Scanner(stream, Charsets.UTF_8.toString());
        }
        if(null != scanner){
            while(scanner.hasNextLine()){
                String line = scanner.nextLine();
                String[] split = line.split(",");
                if(split.length == 2){
                    mongo30Actions.put(split[0], split[1]);
                }
            }
            scanner.close();
        }
    }
    /**
     * Checks the newer threshold first: a 3.x or later server gets the 3.0 table, a 2.6.x server
     * the 2.6 table, and an older one such as 2.4 an empty list. Entries follow HashMap iteration
     * order, not file order, each becoming an Action2 of name and description.
     */
    public List listAvailableActions(Connection3 connection){
        List actions;
        if(connection.isVersionAtLeast(3, 0, 0)){
            actions = new ArrayList(mongo30Actions.size());
            for (Object o : mongo30Actions.entrySet()) {
                Map.Entry<String, String> action = (Map.Entry<String, String>) o;
                actions.add(new Action2(action.getKey(), action.getValue()));
            }
        }else if(connection.isVersionAtLeast(2,6,0)){
            actions = new ArrayList(mongo26Actions.size());
            for (Object o : mongo26Actions.entrySet()) {
                Map.Entry<String, String> action = (Map.Entry<String, String>) o;
                actions.add(new Action2(action.getKey(), action.getValue()));
            }
        }
        else{
            actions = new ArrayList();
        }
        return actions;
    }
    /**
     * Matches on the version prefix: "3.2" reads the 3.0 table, "2.6.4" the 2.6 table, and
     * anything else, such as "4.0" or "2.4", gives an empty string, as does a name absent from the
     * chosen table, so the result is never null.
     */
    public String actionDescription(String action, String version){
        if(version.startsWith("3.")){
            String desc = (String) mongo30Actions.get(action);
            if(null == desc){
                return "";
            }
            return desc;
        }else if(version.startsWith("2.6")){
            String desc = (String) mongo26Actions.get(action);
            if(null == desc){
                return "";
            }
            return desc;
        }else{
            return "";
        }
    }

    /**
     * The name key goes in before addRoleFields so that createRole stays the first key; the role's
     * database is not in the command and comes from where it runs.
     */
    final DBObject createRoleCommand(MongoRole mongoRole){
        DBObject command = new BasicDBObject();
        command.put("createRole", mongoRole.getName());
        addRoleFields(command, mongoRole);
        return command;
    }

    public void createRole(Connection3 connection, MongoRole role, Consumer<List<MongoRole>> callback, BiConsumer failureCallback, ExportTabController progressHost){
        // The role is shared by CreateRoleTask and RoleCallback, whose callback is typed to
        // receive a role list.
        TaskRunner.run(new CreateRoleTask(this, connection, role), progressHost, new RoleCallback(this, callback, role, failureCallback));
    }

    /**
     * Same use-line plus db.runCommand shape as the user scripts, wrapping createRoleCommand.
     */
    public String createRoleScript(String db, MongoRole mongoRole){
        StringBuilder builder = new StringBuilder();
        builder.append("use " + db);
        builder.append('\n');
        Document2 command = DbObjectConverter.convert(createRoleCommand(mongoRole), "");
        builder.append("db.runCommand(");
        builder.append(new DbObjectConverter().writer().write(command).text);
        builder.append(");");
        return builder.toString();
    }

    /**
     * privileges and roles are always sent, so the server's lists for the role are replaced by the
     * model's, and emptied when the model's are empty.
     */
    final DBObject updateRoleCommand(MongoRole mongoRole){
        DBObject command = new BasicDBObject();
        command.put("updateRole", mongoRole.getName());
        addRoleFields(command, mongoRole);
        return command;
    }

    public void updateRole(Connection3 connection, MongoRole role, Consumer<List<MongoRole>> callback, BiConsumer failureCallback, ExportTabController progressHost){
        // The role is shared between UpdateRoleTask and RoleHandler.
        TaskRunner.run(new UpdateRoleTask(this, connection, role), progressHost, new RoleHandler(this, callback, role, failureCallback));
    }

    public String updateRoleScript(String db, MongoRole mongoRole){
        StringBuilder builder = new StringBuilder();
        builder.append("use " + db);
        builder.append('\n');
        Document2 command = DbObjectConverter.convert(updateRoleCommand(mongoRole), "");
        builder.append("db.runCommand(");
        builder.append(new DbObjectConverter().writer().write(command).text);
        builder.append(");");
        return builder.toString();
    }

    /**
     * Inverse of the resource parsing in collectRoles: cluster wins over anyResource, otherwise
     * both fields are written, e.g. database sales and collection orders become {db: "sales",
     * collection: "orders"}. res must be non-null because its methods are called directly.
     */
    private static DBObject resourceToDocument(Resource res){
        BasicDBObject obj = new BasicDBObject();
        if(res.isCluster()){
            obj.put("cluster", true);
        }
        else if(res.isAnyResource()){
            obj.put("anyResource", true);
        }
        else{
            obj.put("db", res.getDatabase());
            obj.put("collection", res.getCollection());
        }
        return obj;
    }

    /**
     * Only names are sent; descriptions stay on the client side.
     */
    private static DBObject actionsToList(List<Action2> actions){
        BasicDBList list = new BasicDBList();
        for(Action2 action : actions){
            list.add(action.getName());
        }
        return list;
    }

    /**
     * Produces the same resource and actions fields that collectRoles reads back.
     */
    private static DBObject privilegeToDocument(Privilege priv){
        BasicDBObject obj = new BasicDBObject();
        obj.put("resource", resourceToDocument(priv.getResource()));
        obj.put("actions", actionsToList(priv.getActions()));
        return obj;
    }

    /**
     * Only direct privileges are written; inherited privileges held on the model are not sent.
     */
    private static DBObject privilegesToList(MongoRole role){
        List<Privilege> privs = role.getPrivileges();
        BasicDBList list = new BasicDBList();
        for(Privilege p : privs){
            list.add(privilegeToDocument(p));
        }
        return list;
    }

    /**
     * Only direct member roles are written, each as role and db; inherited roles are not sent.
     */
    private static DBObject rolesToList(MongoRole role){
        List<MongoRole> subRoles = role.getRoles();
        BasicDBList list = new BasicDBList();
        for (MongoRole mr : subRoles) {
            BasicDBObject obj = new BasicDBObject();
            obj.put("role", mr.getName());
            obj.put("db", mr.getDatabase());
            list.add(obj);
        }
        return list;
    }
    
    /**
     * Shared by the create and update commands, and appended after the name key so the command
     * name stays first.
     */
    private static void addRoleFields(DBObject command, MongoRole mongoRole){
        command.put("privileges", privilegesToList(mongoRole));
        command.put("roles", rolesToList(mongoRole));
    }
    
    public void dropRoles(Connection3 connection, List roleNames, Consumer<List<MongoRole>> callback, ErrorConsumer errorHandler, ExportTabController progressHost){
        ArrayList<MongoRole> remaining = new ArrayList<MongoRole>();
        MongoRole[] holder = new MongoRole[]{null};
        
        // remaining and the one-slot holder are shared by DropRolesTask and DropRolesCallback, the
        // same holder pattern as dropUsers.
        TaskRunner.run(new DropRolesTask(this, roleNames, connection, holder, remaining), progressHost, new DropRolesCallback(this, callback, remaining, errorHandler, holder));
    }
    public Document2 parseJsonDocument(String contents) throws JsonParseException {
        // Uses the shared jsonParser; a JsonParseException is not caught here and reaches the
        // caller unchanged.
        return DbObjectConverter.convert(jsonParser.parse(contents, true), "");
    }
}
