/*
 * Simple state carrying a MapReduceJob and reporting the type OptionsTab, the same type that
 * OptionsState reports.
 */
package t3.dataman.mapreduce;

import t3.utils.state.SimpleState;

class OptionsTabType extends SimpleState{
    
    final MapReduceJob job;

    OptionsTabType(MapReduceJob job){
        this.job = job;
    }
    @Override
    public String getType() {
        return "OptionsTab";
    }
    
}
