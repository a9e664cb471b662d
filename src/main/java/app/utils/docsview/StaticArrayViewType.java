/*
 * State object for a StaticArrayView that reports its type as the fixed text StaticArrayView.
 */
package app.utils.docsview;

import t3.utils.state.SimpleState;

class StaticArrayViewType extends SimpleState {
    
    final StaticArrayView view;

    StaticArrayViewType(StaticArrayView v) {
        view = v;
    }
    
    @Override
    public String getType() {
        return "StaticArrayView";
    }
}
