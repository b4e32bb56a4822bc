package lorvabex.utils.customView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

/**
 * A message dialog with a title, a message and up to two buttons. A click on either button
 * dismisses the dialog and hands the clicked button to the {@link DialogBtnCallBack}; the button
 * ids are {@code android.R.id.button1} (positive) and {@code android.R.id.button2} (negative).
 */
public class CustomDialog {

    /** Receives the button the user clicked. */
    public interface DialogBtnCallBack {
        void onDialogBtnClick(View v);
    }

    private final DialogBtnCallBack mCallBack;
    private AlertDialog mDialog;

    public CustomDialog(DialogBtnCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Builds and shows the dialog.
     *
     * @param positiveText       text of the positive button (the platform "OK" when empty)
     * @param negativeText       text of the negative button (the platform "Cancel" when empty)
     * @param showPositiveButton whether the positive button is shown
     * @param showNegativeButton whether the negative button is shown
     * @return the dialog now showing
     */
    public AlertDialog showDialog(Context context, String title, String message, String positiveText,
                                  String negativeText, boolean showPositiveButton,
                                  boolean showNegativeButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                View button = mDialog != null ? mDialog.getButton(which) : null;
                dialog.dismiss();
                if (mCallBack != null && button != null) {
                    mCallBack.onDialogBtnClick(button);
                }
            }
        };
        if (showPositiveButton) {
            if (TextUtils.isEmpty(positiveText)) {
                builder.setPositiveButton(android.R.string.ok, listener);
            } else {
                builder.setPositiveButton(positiveText, listener);
            }
        }
        if (showNegativeButton) {
            if (TextUtils.isEmpty(negativeText)) {
                builder.setNegativeButton(android.R.string.cancel, listener);
            } else {
                builder.setNegativeButton(negativeText, listener);
            }
        }
        mDialog = builder.create();
        mDialog.show();
        return mDialog;
    }

    /** The dialog last shown by {@link #showDialog}, or null before the first call. */
    public AlertDialog getDialog() {
        return mDialog;
    }
}
