/*
 * Shows short toasts and builds the app's confirmation and input dialogs, plus a bottom-anchored
 * dialog that displays a code. Most dialogs are created with null button listeners and shown
 * first, because AlertDialog only has its buttons after show; bindButton then replaces each
 * button's click handling, which also removes the default auto-dismiss, so each button decides
 * whether to close. Callers receive the clicked button View, and in the password dialog that
 * view's tag carries the typed text.
 */
package com.alroren.lockmanager.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alroren.lockmanager.R;

/**
 * Toasts and the app's dialogs. Dialogs that take View.OnClickListeners dismiss themselves
 * before calling the listener with the clicked button.
 */
public class TipsUtil {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Offers a new version. Without onIgnore there is no "ignore" button.
     */
    public static void showUpdate(Activity activity, DialogInterface.OnClickListener onUpdate,
                                  DialogInterface.OnClickListener onIgnore) {
        // This dialog alone uses DialogInterface listeners, so the builder's default handling
        // applies: every button closes the dialog, and "later" does nothing else.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.tips_update_title)
                .setMessage(R.string.tips_update_msg)
                .setPositiveButton(R.string.tips_update_now, onUpdate)
                .setNeutralButton(R.string.tips_later, null);
        // Leaving the negative button unset removes it from the dialog entirely.
        if (onIgnore != null) {
            builder.setNegativeButton(R.string.tips_update_ignore, onIgnore);
        }
        builder.show();
    }

    /**
     * Explains why a permission or rule is needed; the user confirms or cancels.
     */
    public static void showRuleInfo(Context context, String msg, View.OnClickListener onOk,
                                    View.OnClickListener onCancel) {
        // setCancelable(false) makes back and outside taps do nothing, so a button must be chosen;
        // buttons get null listeners here and are rebound after show(), since getButton returns
        // null before the dialog is shown.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.tips_title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.tips_ok, null)
                .setNegativeButton(R.string.tips_cancel, null)
                .show();
        // Both buttons close the dialog before their listener runs; a null listener just closes
        // it.
        bindButton(dialog, AlertDialog.BUTTON_POSITIVE, onOk, true);
        bindButton(dialog, AlertDialog.BUTTON_NEGATIVE, onCancel, true);
    }

    /**
     * The privacy notice. Reading the policy keeps the notice open; agreeing or disagreeing
     * closes it.
     */
    public static void showPrivacyInfo(Activity activity, View.OnClickListener onRead,
                                       View.OnClickListener onAgree, View.OnClickListener onDisagree) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.tips_privacy_title)
                .setMessage(R.string.tips_privacy_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.tips_agree, null)
                .setNegativeButton(R.string.tips_disagree, null)
                .setNeutralButton(R.string.tips_privacy_read, null)
                .show();
        bindButton(dialog, AlertDialog.BUTTON_POSITIVE, onAgree, true);
        bindButton(dialog, AlertDialog.BUTTON_NEGATIVE, onDisagree, true);
        // dismiss is false here, so the notice stays on screen after onRead runs and the user can
        // still agree or disagree.
        bindButton(dialog, AlertDialog.BUTTON_NEUTRAL, onRead, false);
    }

    /**
     * A connected BLE lock: test-open it or register it.
     */
    public static void showDeviceDialog(Activity activity, View.OnClickListener onOpen,
                                        View.OnClickListener onRegister) {
        // Unlike the other confirmations this one stays cancelable, so back or an outside tap
        // closes it without calling either listener.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.tips_device_title)
                .setMessage(R.string.tips_device_msg)
                .setPositiveButton(R.string.tips_device_register, null)
                .setNegativeButton(R.string.tips_device_open, null)
                .show();
        bindButton(dialog, AlertDialog.BUTTON_POSITIVE, onRegister, true);
        bindButton(dialog, AlertDialog.BUTTON_NEGATIVE, onOpen, true);
    }

    /**
     * Asks for a password. The OK button's tag is set to the typed text before onOk runs.
     */
    public static void showEnterPwdDialog(Activity activity, final View.OnClickListener onOk) {
        // Inflated with a null parent because the dialog supplies its own container through
        // setView.
        View content = activity.getLayoutInflater().inflate(R.layout.dialog_enter_pwd, null);
        final EditText et_pwd = content.findViewById(R.id.tips_et_pwd);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.tips_pwd_title)
                .setView(content)
                .setPositiveButton(R.string.tips_ok, null)
                .setNegativeButton(R.string.tips_cancel, null)
                .show();
        // Bound directly rather than with bindButton so the typed text can be put on the button
        // first; the cancel button keeps the default handling and just closes.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set before dismiss and before onOk, so the listener reads it with
                // (String) v.getTag(); an empty field gives "", not null.
                v.setTag(et_pwd.getText().toString());
                dialog.dismiss();
                if (onOk != null) {
                    onOk.onClick(v);
                }
            }
        });
    }

    /**
     * Confirms deleting a lock.
     */
    public static void delLockDialog(Activity activity, View.OnClickListener onConfirm) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.tips_del_title)
                .setMessage(R.string.tips_del_msg)
                .setPositiveButton(R.string.tips_del_confirm, null)
                .setNegativeButton(R.string.tips_cancel, null)
                .show();
        bindButton(dialog, AlertDialog.BUTTON_POSITIVE, onConfirm, true);
    }

    /**
     * Shows a code big at the bottom of the screen, with a hint under it.
     */
    public static void showBottomDialog(Activity activity, String title, String code, String hint) {
        // A plain Dialog so the layout fills the window itself; requestWindowFeature has to come
        // before setContentView or it throws.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bottom);
        ((TextView) dialog.findViewById(R.id.tips_tv_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.tips_tv_code)).setText(code);
        ((TextView) dialog.findViewById(R.id.tips_tv_hint)).setText(hint);
        dialog.findViewById(R.id.tips_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A transparent background leaves only the layout's own drawing visible, gravity pins the
        // dialog to the bottom, and full width with wrap height replaces the default dialog width.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    /**
     * Replaces an AlertDialog button's default handling: optionally dismisses, then calls the
     * listener with the button.
     */
    private static void bindButton(final AlertDialog dialog, int which, final View.OnClickListener listener,
                                   final boolean dismiss) {
        // Setting an OnClickListener on the button replaces AlertDialog's own handler, which would
        // otherwise dismiss on every click; that is what makes dismiss = false possible.
        dialog.getButton(which).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismiss) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
