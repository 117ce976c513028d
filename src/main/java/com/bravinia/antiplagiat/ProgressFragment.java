/*
 * Wraps a ProgressDialog in a DialogFragment so that the fragment manager keeps it across activity
 * re-creation; its message is the proverka string, and it has no buttons.
 */
package com.bravinia.antiplagiat;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class ProgressFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(requireActivity());
        dialog.setMessage(getString(R.string.proverka));
        return dialog;
    }
}
