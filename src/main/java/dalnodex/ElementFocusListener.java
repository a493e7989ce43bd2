/*
 * When an element's edit field gains focus, asks GameManager to show the keyboard for that
 * element's tag; losing focus is ignored.
 */
package dalnodex;

import android.view.View;

class ElementFocusListener implements View.OnFocusChangeListener {
    final ViewElement element;

    ElementFocusListener(ViewElement element) {
        this.element = element;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            GameManager.getInstance().setKeyboardVisible(element.tag);
        }
    }
}
