package t3.dataman.aggregation;

class StageTemplate {
    String name;
    String defaultValue;
    int width;
    int minWidth;
    int maxWidth;

    StageTemplate(String name, String defaultValue, int width, int minWidth, int maxWidth) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.width = width;
        this.minWidth = minWidth;
        this.maxWidth = maxWidth;
    }

    /**
     * The three-argument form sets minWidth and maxWidth to 0.
     */
    StageTemplate(String name, String defaultValue, int width) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.width = width;
        minWidth = 0;
        maxWidth = 0;
    }

    /**
     * Returns true for every template.
     */
    public boolean isRequired() {
        return true;
    }

    /**
     * A $match stage with a placeholder body, width 30 and no min or max width.
     */
    static StageTemplate createMatchStage() {
        return new StageTemplate("$match", "{\n    // enter query here\n    \n}", 30);
    }
}
