/*
 * Forwards clicks on an element's view to the owning panel's onViewClick, passing the clicked
 * view.
 */
package dalnodex;

import android.view.View;

class ElementClickListener implements View.OnClickListener {
    final ViewElement element;

    ElementClickListener(ViewElement element) {
        this.element = element;
    }

    @Override
    public void onClick(View v) {
        element.owner.onViewClick(v);
    }
}
