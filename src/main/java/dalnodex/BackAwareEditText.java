/*
 * Text field that, when the Back key is released, asks the host panel's app to hide the keyboard
 * if the app reports it visible, and does this before the input method handles the key.
 */
package dalnodex;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

public class BackAwareEditText extends EditText
{
	final SlidingPanelView host;

	public BackAwareEditText(SlidingPanelView host, Context context)
	{
		super(context);
		
		this.host = host;
	}

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            if (host.app != null && host.app.keyboardVisible)
            {
                host.app.hideKeyboard();
            }
        }
        
        // The superclass result is still returned, so default Back handling goes on after the
        // keyboard is hidden.
        return super.onKeyPreIme(keyCode, event);
    }
}
