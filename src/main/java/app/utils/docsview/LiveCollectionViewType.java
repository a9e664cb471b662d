/*
 * State object that keeps a reference to its LiveCollectionView and reports the fixed type name
 * LiveCollectionView.
 */
package app.utils.docsview;

import t3.utils.state.SimpleState;

class LiveCollectionViewType extends SimpleState {
   LiveCollectionViewType(LiveCollectionView liveCollectionView) {
      this.view = liveCollectionView;
   }

   final LiveCollectionView view;

   @Override
   public String getType() {
      return "LiveCollectionView";
   }
}
