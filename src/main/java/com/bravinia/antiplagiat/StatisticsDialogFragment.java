/*
 * Shows text statistics passed in its arguments: six counts, read by key and formatted into the
 * statistics_text string, under a single OK button.
 */
package com.bravinia.antiplagiat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class StatisticsDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws if no arguments were set, and a missing key reads as 0.
        Bundle args = requireArguments();
        // ключи как в MainFragment.dialogStatistics(), первая буква "с" - кириллица
        String message = getString(R.string.statistics_text,
                args.getInt("\u0441haractersFull"),
                args.getInt("\u0441haracters"),
                args.getInt("letters"),
                args.getInt("sign"),
                args.getInt("numbers"),
                args.getInt("words"));
        // OK has no listener, so it only closes the dialog.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.statistics)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
