/*
 * A dialog fragment that lists candidate download folders and reports the chosen one through
 * DownloadPathListener. The folder name, initial path and create flag travel in the fragment
 * arguments, and onCreateDialog rebuilds the list from them. The index the user picks is kept in
 * selected until OK is pressed. OK can create the folder and then reports its path; the cancel
 * button and back both end in onCancel, which reports onCancelled.
 */
package com.minedor.plaan.util.storage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.minedor.plaan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick the folder a download is saved in: the given folder under each storage
 * volume of the app, with the initial path, when given, listed first and preselected.
 */
public class DownloadPathDialog extends DialogFragment {
    private static final String FOLDER_NAME = "folderName";
    private static final String INITIAL_PATH = "initialPath";
    private static final String CREATE_FOLDER = "createFolder";

    public interface DownloadPathListener {
        void onPathSelected(@NonNull String path);

        void onCancelled();
    }

    /**
     * Not part of the arguments, so the host must set it on each instance it shows; while it is
     * null, choices and cancels reach no one.
     */
    private DownloadPathListener listener;
    /**
     * Updated on every row click, not only on OK, and read once when OK is pressed.
     */
    private int selected = 0;

    /**
     * @param createFolder whether the chosen folder is created before it is reported
     */
    public static DownloadPathDialog newInstance(String folderName, String initialPath, boolean createFolder) {
        DownloadPathDialog dialog = new DownloadPathDialog();
        Bundle args = new Bundle();
        args.putString(FOLDER_NAME, folderName);
        args.putString(INITIAL_PATH, initialPath);
        args.putBoolean(CREATE_FOLDER, createFolder);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(DownloadPathListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<String> paths = new ArrayList<>();
        String initialPath = getArguments().getString(INITIAL_PATH);
        // A null or empty initial path is left out of the list.
        if (!TextUtils.isEmpty(initialPath)) {
            paths.add(initialPath);
        }
        // Entries are null for volumes that are not available, so they are skipped. The string
        // check keeps a volume folder that equals the initial path from being listed twice; e.g.
        // an initial path equal to the first volume's folder gives a single entry, in first place.
        for (File dir : ContextCompat.getExternalFilesDirs(getActivity(), null)) {
            if (dir != null) {
                String path = new File(dir, getArguments().getString(FOLDER_NAME)).getAbsolutePath();
                if (!paths.contains(path)) {
                    paths.add(path);
                }
            }
        }
        // Reached only when no volume is available and no initial path was given; falls back to
        // the folder under the app's internal files dir, so the list is never empty and index 0 is
        // always valid.
        if (paths.isEmpty()) {
            paths.add(new File(getActivity().getFilesDir(), getArguments().getString(FOLDER_NAME)).getAbsolutePath());
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.download_path_dialog_title)
                .setSingleChoiceItems(paths.toArray(new String[paths.size()]), selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selected = which;
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String path = paths.get(selected);
                        // mkdirs also creates any missing parent folders.
                        if (getArguments().getBoolean(CREATE_FOLDER)) {
                            new File(path).mkdirs();
                        }
                        if (listener != null) {
                            listener.onPathSelected(path);
                        }
                    }
                })
                .setNegativeButton(R.string.download_path_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A button press dismisses the dialog without going through onCancel, so
                        // it is called here to give the cancel button the same report as back.
                        onCancel(dialog);
                    }
                })
                .create();
    }

    /**
     * Runs for the cancel button and for back.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancelled();
        }
    }
}
