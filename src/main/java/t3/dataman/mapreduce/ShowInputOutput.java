/*
 * Contract for views that can show their input and output, with default menu labels for both
 * actions.
 */
package t3.dataman.mapreduce;

public interface ShowInputOutput {
    void showInput();
    void showOutput();
    
    default public String getShowInputLabel(){
        return "Show input...";
    }
    default public String getShowOutputLabel(){
        return "Show output...";
    }
}
