/*
 * Copies the app's database file to a backup named with the day's date, restores it from a picked
 * file, and deletes backups, on primary external storage or on a mounted SD card. Each button's
 * listener asks for confirmation in an AlertDialog, then does the file work on the UI thread and
 * reports the result with a Toast. Both recover buttons open a FileSelectDialogFragment tagged
 * "dialog", and its OnFileSelected listener checks the chosen name before copying the file over
 * the database. Write permission is requested on creation, and the screen closes if it is refused.
 */
package com.welvoza.uma.activity.backup;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.welvoza.uma.R;
import com.welvoza.uma.util.ExtStorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BackupActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_backup);

		Toolbar toolbar = findViewById(R.id.toolbar);

		// The toolbar must be set as the action bar before getSupportActionBar is called, or that
		// call has no bar to return.
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		findViewById(R.id.button_backup).setOnClickListener(new OnBackupButtonClick());
		findViewById(R.id.button_backup_ext).setOnClickListener(new OnBackupExtButtonClick());
		findViewById(R.id.button_recover).setOnClickListener(new OnRecoverButtonClick());
		findViewById(R.id.button_recover_ext).setOnClickListener(new OnRecoverExtButtonClick());
		findViewById(R.id.button_delete).setOnClickListener(new OnDeleteButtonClick());

		// A picker brought back with the saved state gets a listener for this activity.
		FileSelectDialogFragment picker = (FileSelectDialogFragment)getSupportFragmentManager().findFragmentByTag("dialog");
		if (picker != null)
			picker.setListener(new OnFileSelected());

		WebView web_view = findViewById(R.id.web_view);
		// The usage notes shown on this screen come from a page bundled in the app's assets.
		web_view.loadUrl("file:///android_asset/backup.htm");

		// Both steps run on every creation, including recreation after a rotation, but the
		// permission prompt appears only while the permission is not yet granted.
		setupExtStorage4Kitkat();
		setupPermission();
	}

	/**
	 * Creating the app-specific folders on each storage volume makes Android/data/com.welvoza.uma
	 * appear on the SD card, which the ext backup, recover and delete paths use. Below KitKat
	 * nothing is created.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setupExtStorage4Kitkat(){

		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// アプリ専用の外部ストレージフォルダを作成させる
			getApplicationContext().getExternalFilesDirs(null);
		}
	}

	private void setupPermission()
	{
		if ( ContextCompat.checkSelfPermission( this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED )
		{
			// Request code 0 is the value onRequestPermissionsResult matches to recognise this
			// request.
			ActivityCompat.requestPermissions( this,new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},0 );
		}
	}

	@Override
	public void onRequestPermissionsResult( int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults )
	{
		if ( requestCode == 0 )
		{
			// An empty result array means the request was interrupted, and that case is treated as
			// a refusal, so the screen is closed.
			if ( grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED )
			{
				Toast.makeText( this,"アプリのストレージアクセス権限がOFFになっています。端末のアプリ設定を確認してください。",Toast.LENGTH_LONG ).show();
				finish();
			}
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without adding any items, so this screen contributes no menu entries.
		return true;
	}

	/**
	 * After confirmation, deletes the files directly inside the primary storage backup folder and
	 * then those in the SD card's app folder. If an exception stops the deletion, files removed
	 * before it stay deleted and only the failure toast is shown.
	 */
	private class OnDeleteButtonClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(BackupActivity.this, R.style.DialogThemeDefault);
			builder.setTitle("バックアップファイルの削除");
			builder.setMessage("バックアップ用フォルダ内のファイルを削除します");
			builder.setPositiveButton("はい", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					try
					{
						String path = Environment.getExternalStorageDirectory() + "/com.welvoza.uma";
						File backupDir = new File(path);

						// A folder that does not exist has nothing to delete, and the SD card
						// folder is still cleared.
						for (File file : backupDir.isDirectory() ? backupDir.listFiles() : new File[0])
						{
							// Subfolders and anything inside them are left in place.
							if (file.isFile())
								file.delete();
						}

						// 拡張ストレージ領域からも削除
						String extPath = ExtStorageUtil.getMountedSDPath(getApplicationContext());
						// With no mounted SD card this step is skipped, and the success toast is
						// still shown for the primary folder.
						if (extPath!= null && ExtStorageUtil.isMounted(extPath)) {

							extPath += "/Android/data/com.welvoza.uma";
							backupDir = new File(extPath);

							for (File file : backupDir.isDirectory() ? backupDir.listFiles() : new File[0])
							{
								if (file.isFile())
									file.delete();
							}
						}

						Toast.makeText(getApplicationContext(), "バックアップファイルを削除しました", Toast.LENGTH_SHORT).show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "ファイルの削除に失敗しました", Toast.LENGTH_SHORT).show();
					}
				}
			});
			builder.setNegativeButton("いいえ", null);
			builder.create().show();
		}
	}

	/**
	 * Receives the path chosen in the picker and, after a second confirmation, copies that file
	 * over the app's database file.
	 */
	private class OnFileSelected implements OnFileSelectedListener
	{
		@Override
		public void onFileSelected(final String path)
		{
			// ファイル名確認
			if (path.indexOf("backup.db") < 0) {
				Toast.makeText(getApplicationContext(), "ファイル名に誤りがあります", Toast.LENGTH_SHORT).show();
				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(BackupActivity.this, R.style.DialogThemeDefault);
			builder.setTitle("復元の実行");
			builder.setMessage("選択したファイルでデータを復元します。よろしいですか？");
			builder.setPositiveButton("はい", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					FileChannel srcChannel = null;
					FileChannel dstChannel = null;

					try
					{
						// FileOutputStream truncates the existing database file, so its contents
						// are replaced by the chosen file's bytes.
						String dstPath = getApplicationContext().getFilesDir().getParent() + "/databases/database.db";
						File srcFile = new File(path);
						File dstFile = new File(dstPath);

						srcChannel = new FileInputStream(srcFile).getChannel();
						dstChannel = new FileOutputStream(dstFile).getChannel();
						// Copies from position 0 for the full size the source reports at this
						// moment.
						srcChannel.transferTo(0, srcChannel.size(), dstChannel);

						Toast.makeText(getApplicationContext(), "データの復元が完了しました", Toast.LENGTH_SHORT).show();
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "データの復元に失敗しました", Toast.LENGTH_SHORT).show();
					}
					catch (IOException e)
					{
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "データの復元に失敗しました", Toast.LENGTH_SHORT).show();
					}
					finally
					{
						// Closing in finally releases both channels on failure as well, and errors
						// from close are ignored so that they cannot replace the toast already
						// shown.
						try
						{
							if (srcChannel != null)
								srcChannel.close();
							if (dstChannel != null)
								dstChannel.close();
						}
						catch (IOException e) {}
					}
				}
			});
			builder.setNegativeButton("いいえ", null);
			builder.create().show();
		}

		@Override
		public void onFileSelectCanceled()
		{
			// do nothing
		}
	}

	/**
	 * Opens the picker at the SD card's app folder, but only if an SD card path is found and
	 * reported as mounted.
	 */
	private class OnRecoverExtButtonClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			String sdPath = ExtStorageUtil.getMountedSDPath(getApplicationContext());
			if ( sdPath== null || !ExtStorageUtil.isMounted(sdPath))
			{
				Toast.makeText(getApplicationContext(), "SDカードにアクセスできません。", Toast.LENGTH_SHORT).show();
				return;
			}

			String path = sdPath+ "/Android/data/com.welvoza.uma";

			FileSelectDialogFragment dialog = new FileSelectDialogFragment();
			Bundle args = new Bundle();
			// With the root set to "/", the user can move up out of the start folder to any
			// readable folder.
			args.putString("rootDirectory", "/");
			args.putString("initialDirectory", path);
			args.putString("previous", "上の階層へ..");
			args.putString("cancel", "キャンセル");
			// The listener holds this activity, so it is handed over directly and not saved in
			// the fragment arguments; onCreate hands a restored picker a new one.
			dialog.setListener(new OnFileSelected());
			dialog.setArguments(args);
			dialog.setCancelable(true);
			// The tag "dialog" is the one onCreate uses to find a picker restored with the saved
			// state.
			dialog.show(getSupportFragmentManager(), "dialog");
		}
	}

	private class OnRecoverButtonClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			FileSelectDialogFragment dialog = new FileSelectDialogFragment();
			Bundle args = new Bundle();
			args.putString("rootDirectory", "/");
			// Browsing starts at the storage root rather than the backup folder, so the user
			// navigates into com.welvoza.uma.
			args.putString("initialDirectory", Environment.getExternalStorageDirectory().getPath());
			args.putString("previous", "上の階層へ..");
			args.putString("cancel", "キャンセル");
			dialog.setListener(new OnFileSelected());
			dialog.setArguments(args);
			dialog.setCancelable(true);
			dialog.show(getSupportFragmentManager(), "dialog");
		}
	}
	/**
	 * Checks for a mounted SD card before asking, then resolves the SD path again when the user
	 * confirms, and writes the backup into the card's app folder.
	 */
	private class OnBackupExtButtonClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			String sdPath = ExtStorageUtil.getMountedSDPath(getApplicationContext());
			if ( sdPath== null || !ExtStorageUtil.isMounted(sdPath))
			{
				Toast.makeText(getApplicationContext(), "SDカードにアクセスできません。", Toast.LENGTH_SHORT).show();
				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(BackupActivity.this, R.style.DialogThemeDefault);
			builder.setTitle("バックアップの実行");
			builder.setMessage("バックアップファイルを作成します。よろしいですか？\n※必ず注意事項をお読みください");
			builder.setPositiveButton("はい", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// データベースファイルをコピーします
					FileChannel srcChannel = null;
					FileChannel dstChannel = null;

					try
					{
						String srcPath = getApplicationContext().getFilesDir().getParent() + "/databases/database.db";
						String sdPath = ExtStorageUtil.getMountedSDPath(getApplicationContext()) ;
						File backupDir = new File(sdPath+"/Android/data/com.welvoza.uma");

						// バックアップフォルダがなければ作ります
						if (!backupDir.exists())
							backupDir.mkdirs();

						// The suffix is eight digits for year, month and day, so two backups made
						// on the same day get the same name, and the later copy replaces the
						// earlier one.
						SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
						String dstPath = backupDir.getPath() + "/backup.db." + df.format(new Date());
						File srcFile = new File(srcPath);
						File dstFile = new File(dstPath);

						srcChannel = new FileInputStream(srcFile).getChannel();
						dstChannel = new FileOutputStream(dstFile).getChannel();
						srcChannel.transferTo(0, srcChannel.size(), dstChannel);

						String msg = "バックアップファイルを作成しました\n" + dstFile.getPath();
						Toast.makeText(getApplicationContext(),msg , Toast.LENGTH_SHORT).show();
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "バックアップに失敗しました", Toast.LENGTH_SHORT).show();
					}
					catch (IOException e)
					{
						Toast.makeText(getApplicationContext(), "バックアップに失敗しました", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					finally
					{
						try
						{
							if (srcChannel != null)
								srcChannel.close();
							if (dstChannel != null)
								dstChannel.close();
						}
						catch (IOException e) {}
					}
				}
			});
			builder.setNegativeButton("いいえ", null);
			builder.create().show();
		}
	}

	/**
	 * Same copy as the SD card backup, but it writes into the com.welvoza.uma folder at the root
	 * of primary external storage, which is the folder the delete button clears.
	 */
	private class OnBackupButtonClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(BackupActivity.this, R.style.DialogThemeDefault);
			builder.setTitle("バックアップの実行");
			builder.setMessage("バックアップファイルを作成します。よろしいですか？\n※必ず注意事項をお読みください");
			builder.setPositiveButton("はい", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// データベースファイルをコピーします
					FileChannel srcChannel = null;
					FileChannel dstChannel = null;

					try
					{
						String srcPath = getApplicationContext().getFilesDir().getParent() + "/databases/database.db";
						File backupDir = new File(Environment.getExternalStorageDirectory() + "/com.welvoza.uma");

						// バックアップフォルダがなければ作ります
						if (!backupDir.exists())
							backupDir.mkdirs();

						SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
						String dstPath = backupDir.getPath() + "/backup.db." + df.format(new Date());
						File srcFile = new File(srcPath);
						File dstFile = new File(dstPath);

						srcChannel = new FileInputStream(srcFile).getChannel();
						dstChannel = new FileOutputStream(dstFile).getChannel();
						srcChannel.transferTo(0, srcChannel.size(), dstChannel);

						String msg = "バックアップファイルを作成しました\n" + dstFile.getPath();
						Toast.makeText(getApplicationContext(),msg , Toast.LENGTH_SHORT).show();
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "バックアップに失敗しました", Toast.LENGTH_SHORT).show();
					}
					catch (IOException e)
					{
						Toast.makeText(getApplicationContext(), "バックアップに失敗しました", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					finally
					{
						try
						{
							if (srcChannel != null)
								srcChannel.close();
							if (dstChannel != null)
								dstChannel.close();
						}
						catch (IOException e) {}
					}
				}
			});
			builder.setNegativeButton("いいえ", null);
			builder.create().show();
		}
	}
}
