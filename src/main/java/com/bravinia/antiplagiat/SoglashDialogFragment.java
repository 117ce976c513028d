/*
 * Asks the user to accept the agreement in a modal dialog and reports the pressed button to the
 * parent fragment manager as a fragment result.
 */
package com.bravinia.antiplagiat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class SoglashDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable, so back or an outside tap cannot dismiss the dialog without an answer.
        setCancelable(false);
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            Bundle result = new Bundle();
            // The result is stored under key REQUEST_SOGLASH for request DIALOG_SOGLASH; which is
            // BUTTON_POSITIVE or BUTTON_NEGATIVE.
            result.putInt(MainFragment.REQUEST_SOGLASH, which);
            getParentFragmentManager().setFragmentResult(MainFragment.DIALOG_SOGLASH, result);
            // отказ - выход из приложения
            if (which != DialogInterface.BUTTON_POSITIVE) {
                requireActivity().finish();
            }
        };
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.soglash)
                .setMessage(R.string.soglash_text)
                .setPositiveButton(R.string.soglash_yes, listener)
                .setNegativeButton(R.string.soglash_no, listener)
                .create();
    }
}
