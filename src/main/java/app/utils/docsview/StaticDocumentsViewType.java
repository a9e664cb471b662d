/*
 * State object for a StaticDocumentsView that holds the view and reports its type as the fixed
 * text StaticDocumentsView.
 */
package app.utils.docsview;

import t3.utils.state.SimpleState;

class StaticDocumentsViewType extends SimpleState {
    
    final StaticDocumentsView view;

    StaticDocumentsViewType(StaticDocumentsView v) {
        view = v;
    }
    
    @Override
    public String getType() {
        return "StaticDocumentsView";
    }
}
