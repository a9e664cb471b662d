package t3.dataman.aggregation;

class StageTemplate {
    String name;
    String defaultValue;
    int caretOffset;
    int minMajorVersion;
    int minMinorVersion;

    StageTemplate(String name, String defaultValue, int caretOffset, int minMajorVersion, int minMinorVersion) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.caretOffset = caretOffset;
        this.minMajorVersion = minMajorVersion;
        this.minMinorVersion = minMinorVersion;
    }

    /**
     * The three-argument form sets minMajorVersion and minMinorVersion to 0.
     */
    StageTemplate(String name, String defaultValue, int caretOffset) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.caretOffset = caretOffset;
        minMajorVersion = 0;
        minMinorVersion = 0;
    }

    /**
     * Returns true for every template.
     */
    public boolean isRequired() {
        return true;
    }

    /**
     * A $match stage with a placeholder body, the caret at offset 30 and no minimum server version.
     */
    static StageTemplate createMatchStage() {
        return new StageTemplate("$match", "{\n    // enter query here\n    \n}", 30);
    }
}
