/*
 * Persisted state for the options tab, with type name OptionsTab and default version 1.
 * createStorage rebuilds a tab from this state through createTab, which passes the Parameters to
 * the OptionsTab constructor that reads the owner entry.
 */
package t3.dataman.mapreduce;

import java.util.Map;

import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

public class OptionsState extends State{
    public OptionsState(){
        super();
    }
    public OptionsState(Map map){
        super(map);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }
    
    @Override
    public String getType() {
        return "OptionsTab";
    }
    
    public OptionsTab createTab(Parameters p){
        return new OptionsTab(this, p);
    }
    
    @Override
    public Stateful createStorage(Parameters p) {
        return createTab(p);
    }
    
    
}
