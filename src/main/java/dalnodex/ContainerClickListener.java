/*
 * Click listener for a clickable LayoutGroup's layout; it holds that group, and its onClick body
 * is empty.
 */
package dalnodex;

import android.view.View;

class ContainerClickListener implements View.OnClickListener {
    final LayoutGroup container;

    ContainerClickListener(LayoutGroup container) {
        this.container = container;
    }

    @Override
    public void onClick(View v) {
    }
}
