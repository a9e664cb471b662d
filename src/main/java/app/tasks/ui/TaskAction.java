/*
 * Two task actions, each holding the verb shown in validation error titles.
 */
package app.tasks.ui;

enum TaskAction {

    SAVE("save"), EXECUTE("execute");

    String string;

    TaskAction(String string) {
        this.string = string;
    }
}
