/*
 * Shows a dialog that lists the folder named by the "initialDirectory" argument and lets the user
 * walk into subfolders or up as far as "rootDirectory". Tapping a file dismisses the dialog and
 * passes its path to the listener, while the negative button or a cancel calls
 * onFileSelectCanceled instead. open rebuilds the files list and the adapter together, so a tapped
 * row position indexes both the same way. onCreateDialog must create the adapter before open runs.
 * The listener lives only in a field, so it must be set with setListener before the user acts,
 * including after the fragment is recreated.
 */
package com.welvoza.uma.activity.backup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ファイル選択ダイアログ
 * 引数: rootDirectory(これより上には戻らない), initialDirectory, previous(上の階層へ戻る行の表示), cancel
 * リスナーはsetListenerで渡す(状態の保存で失われるため、復元後に渡し直す)
 */
public class FileSelectDialogFragment extends DialogFragment
{
	/**
	 * Upper bound for going up: open adds no parent row while showing this folder. File.equals
	 * compares pathnames, so the argument must spell the path the same way that getParentFile
	 * produces it.
	 */
	private File rootDirectory;
	private OnFileSelectedListener listener;

	/** 表示中の行に対応するファイル */
	private List<File> files = new ArrayList<File>();
	/**
	 * Row labels, index-aligned with files.
	 */
	private ArrayAdapter<String> adapter;

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		rootDirectory = new File(args.getString("rootDirectory"));

		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		ListView listView = new ListView(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A position maps straight into files because open adds each entry to files and to
				// the adapter in the same order, with the parent row at index 0 when present.
				File file = files.get(position);
				if (file.isDirectory())
				{
					open(file);
				}
				else
				{
					dismiss();
					// Needs a listener set through setListener; the dialog is closed before the
					// callback runs.
					listener.onFileSelected(file.getPath());
				}
			}
		});

		// Fills the list before the dialog exists, so getDialog() is still null inside open and
		// setTitle below supplies the first title.
		open(new File(args.getString("initialDirectory")));

		return new AlertDialog.Builder(getActivity())
				.setTitle(args.getString("initialDirectory"))
				.setView(listView)
				.setNegativeButton(args.getString("cancel"), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// The negative button reports a cancel here; back presses and
						// dialog.cancel() go through onCancel instead.
						listener.onFileSelectCanceled();
					}
				})
				.create();
	}

	public void setListener(OnFileSelectedListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
		listener.onFileSelectCanceled();
	}

	/**
	 * フォルダの中身を一覧表示する(フォルダが先、rootDirectoryでなければ先頭に上の階層へ戻る行)
	 */
	private void open(File directory)
	{
		files.clear();
		adapter.clear();

		// Adds the ".."-style row unless this is the root or the top of the filesystem, where
		// getParentFile returns null. For example, with root /sdcard and directory /sdcard/folder,
		// the row points to /sdcard; at /sdcard itself there is no such row.
		if (!directory.equals(rootDirectory) && directory.getParentFile() != null)
		{
			files.add(directory.getParentFile());
			adapter.add(getArguments().getString("previous"));
		}

		List<FileInformation> informations = new ArrayList<FileInformation>();
		File[] list = directory.listFiles();
		// listFiles returns null for an unreadable path or a non-folder, which leaves only the
		// parent row.
		if (list != null)
		{
			for (File file : list)
				informations.add(new FileInformation(file));
		}
		Collections.sort(informations);

		for (FileInformation information : informations)
		{
			File file = information.getFile();
			files.add(file);
			// Folders get a trailing slash, so a folder "sub" shows as "sub/".
			adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
		}

		// Retitles the dialog on later navigations once it exists.
		if (getDialog() != null)
			getDialog().setTitle(directory.getPath());
	}
}
