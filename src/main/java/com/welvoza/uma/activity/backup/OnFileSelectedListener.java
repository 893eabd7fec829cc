package com.welvoza.uma.activity.backup;

import java.io.Serializable;

/**
 * ファイル選択ダイアログの結果を受け取るリスナー
 * (ダイアログの引数に入れて渡すためSerializable)
 */
public interface OnFileSelectedListener extends Serializable
{
	void onFileSelected(String path);

	void onFileSelectCanceled();
}
