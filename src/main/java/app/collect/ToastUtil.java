package app.collect;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * One Toast, kept and reused so that a new message replaces the one showing.
 */
public final class ToastUtil {

    public static Toast toast;
    /** The kept toast's view, when the platform gives it one. */
    public static View toastView;

    public static void showToast(Context context, int resId) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
            toastView = toast.getView();
        } else {
            toast.setText(resId);
        }
        toast.show();
    }
}
