/*
 * On each selection change reported by the query list model, has the owning preview dialog rewrite
 * the given detail editor with the selected item's detail text, or clear it.
 */
package t3.utils.collectionview;

import t3.utils.l.editor.SourceEditor;

class DetailRefreshListener implements QueryViewListener {

    final QueryPreviewDialog owner;
    final SourceEditor details;

    DetailRefreshListener(QueryPreviewDialog owner, SourceEditor details) {
        this.owner = owner;
        this.details = details;
    }

    @Override
    public void onSelectionChanged() {
        owner.showDetail(details);
    }
}
