package app.collect;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning progress dialog with a message, shown while a theme is applied.
 */
public final class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }
}
