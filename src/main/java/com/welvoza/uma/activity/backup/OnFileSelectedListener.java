/*
 * Receives the file picker's outcome: a chosen file's path, or a cancel.
 */
package com.welvoza.uma.activity.backup;

/**
 * ファイル選択ダイアログの結果を受け取るリスナー
 */
public interface OnFileSelectedListener
{
	void onFileSelected(String path);

	void onFileSelectCanceled();
}
