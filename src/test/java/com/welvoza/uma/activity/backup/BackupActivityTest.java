/*
 * Robolectric tests for BackupActivity and FileSelectDialogFragment. They cover backing up the
 * database to shared storage and deleting the backup, restoring through the picker, and a picker
 * that survives saved state. They also cover picker ordering, navigation and cancel, the SD card
 * buttons with and without a card, and up navigation and a refused permission. The helpers grant
 * storage permission, drain the main looper after each click so that dialogs and posted work
 * finish, answer yes on the latest dialog, and reach a picker's ListView by fragment tag. A
 * restore is judged by the record count: a record stored after the backup disappears once the
 * backup is restored.
 */
package com.welvoza.uma.activity.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.welvoza.uma.R;
import com.welvoza.uma.TestRecords;
import com.welvoza.uma.accessor.RecordDAO;
import com.welvoza.uma.activity.main.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

    /**
     * Expected backup name: the prefix plus today's eight-digit date, matching the name the
     * activity writes on the same day.
     */
    static final String BACKUP = "backup.db." + new SimpleDateFormat("yyyyMMdd").format(new Date());

    /** A device with an SD card: its app folder lies on the /dev/shm mount. */
    public static class SdCardApplication extends Application {
        @Override
        public File[] getExternalFilesDirs(String type) {
            // Reporting a second external files folder makes the activity see an SD card; the
            // folders created under this path are removed in the SD test's finally block.
            return new File[] {getExternalFilesDir(type), new File("/dev/shm/Android/data/com.welvoza.uma/files")};
        }
    }

    /**
     * Static so that the count covers every picker's Listener; the picker test resets it to 0
     * before counting.
     */
    static int canceled;

    static class Listener implements OnFileSelectedListener {
        @Override
        public void onFileSelected(String path) {
        }

        @Override
        public void onFileSelectCanceled() {
            canceled++;
        }
    }

    BackupActivity open() {
        // Granting first keeps the screen off the permission-refused path tested last.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.setupActivity(BackupActivity.class);
    }

    static void idle() {
        // Runs queued main-thread work so that shown dialogs and their callbacks finish before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers yes to the dialog on screen. */
    static void confirm() {
        // The confirmations are framework AlertDialogs, unlike the picker, which uses the support
        // AlertDialog.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void click(BackupActivity a, int button) {
        a.findViewById(button).performClick();
        idle();
    }

    static ListView picker(BackupActivity a, String tag) {
        FileSelectDialogFragment f = (FileSelectDialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        // The picker passes its ListView to setView, which puts it as the first child of the
        // dialog's custom-view container.
        return (ListView) ((ViewGroup) f.getDialog().findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
    }

    static List<Object> rows(ListView list) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(list.getItemAtPosition(i));
        }
        return rows;
    }

    static void pick(ListView list, String row) {
        // Finds the position by label; a row not on screen gives -1.
        shadowOf(list).performItemClick(rows(list).indexOf(row));
        idle();
    }

    File database() {
        // The app database that a backup must match byte for byte.
        return RuntimeEnvironment.getApplication().getDatabasePath("database.db");
    }

    @Test
    public void backupCopiesTheDatabaseAndDeleteRemovesIt() throws Exception {
        TestRecords.store(2020, 5, 10, "中山", "G1", 2000, 1000, 0, "");
        BackupActivity a = open();
        // The screen shows a help page from assets, and the second check makes sure that asset is
        // not empty.
        assertEquals("file:///android_asset/backup.htm", shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(a.getAssets().open("backup.htm").read() > 0);

        click(a, R.id.button_backup);
        confirm();
        // Backups go into a "com.welvoza.uma" folder at the root of external storage.
        File backup = new File(Environment.getExternalStorageDirectory(), "com.welvoza.uma/" + BACKUP);
        assertArrayEquals(Files.readAllBytes(database().toPath()), Files.readAllBytes(backup.toPath()));

        click(a, R.id.button_delete);
        confirm();
        assertFalse(backup.exists());
        assertEquals("バックアップファイルを削除しました", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoringAPickedBackupBringsItsRecordsBackAndOtherNamesAreRefused() throws Exception {
        TestRecords.store(2020, 5, 10, "中山", "G1", 2000, 1000, 0, "");
        BackupActivity a = open();
        click(a, R.id.button_backup);
        confirm();
        TestRecords.store(2020, 5, 11, "東京", "G2", 2000, 500, 0, "");
        // A file with a non-backup name sits beside the backup, so it can be picked.
        new File(Environment.getExternalStorageDirectory(), "com.welvoza.uma/memo.txt").createNewFile();

        click(a, R.id.button_recover);
        // The picker opens where the backup folder shows as a row, so this enters it.
        pick(picker(a, "dialog"), "com.welvoza.uma/");
        pick(picker(a, "dialog"), "memo.txt");
        assertEquals("ファイル名に誤りがあります", ShadowToast.getTextOfLatestToast());
        // The refused name changed nothing, so both records remain.
        assertEquals(2, new RecordDAO(a).read().size());

        click(a, R.id.button_recover);
        pick(picker(a, "dialog"), "com.welvoza.uma/");
        pick(picker(a, "dialog"), BACKUP);
        confirm();
        assertEquals("データの復元が完了しました", ShadowToast.getTextOfLatestToast());
        // The backup predates the second record, so only the first record is left.
        assertEquals(1, new RecordDAO(a).read().size());
    }

    @Test
    public void aPickerOpenWhenTheStateIsSavedComesBackAndStillRestores() {
        TestRecords.store(2020, 5, 10, "中山", "G1", 2000, 1000, 0, "");
        // Built now but set up later, after a separate activity has written the backup, so that
        // the picker opens on this controller's activity.
        ActivityController<BackupActivity> c = Robolectric.buildActivity(BackupActivity.class);
        click(open(), R.id.button_backup);
        confirm();
        TestRecords.store(2020, 5, 11, "東京", "G2", 2000, 500, 0, "");
        click(c.setup().get(), R.id.button_recover);

        Bundle state = new Bundle();
        // Saves while the picker is showing, then round-trips the state through a Parcel the way
        // the system does across process death; the class loader lets the Bundle read the saved
        // fragment state.
        c.pause().saveInstanceState(state).stop();
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        state = parcel.readBundle(BackupActivity.class.getClassLoader());
        c.destroy();

        // The recreated activity brings back the picker under the tag "dialog", and the restore
        // completes, so the activity has to hand the restored picker a listener again.
        BackupActivity b = Robolectric.buildActivity(BackupActivity.class).setup(state).get();
        pick(picker(b, "dialog"), "com.welvoza.uma/");
        pick(picker(b, "dialog"), BACKUP);
        confirm();
        assertEquals(1, new RecordDAO(b).read().size());
    }

    @Test
    public void pickerListsFoldersFirstGoesUpAndBackOrCancelCancels() throws Exception {
        BackupActivity a = open();
        File root = Environment.getExternalStorageDirectory();
        File folder = new File(root, "folder");
        // One subfolder and two files whose names differ in case.
        new File(folder, "sub").mkdirs();
        new File(folder, "b.txt").createNewFile();
        new File(folder, "A.txt").createNewFile();
        Bundle args = new Bundle();
        args.putString("rootDirectory", root.getPath());
        args.putString("initialDirectory", folder.getPath());
        args.putString("previous", "..");
        args.putString("cancel", "キャンセル");
        FileSelectDialogFragment f = new FileSelectDialogFragment();
        f.setArguments(args);
        f.setListener(new Listener());
        f.show(a.getSupportFragmentManager(), "picker");
        idle();

        ListView list = picker(a, "picker");
        // The parent row comes first, then folders, then files, with "A.txt" before "b.txt".
        assertEquals("[.., sub/, A.txt, b.txt]", rows(list).toString());
        pick(list, "..");
        // After going up to the root there is no parent row, and the folder shows with its slash.
        assertFalse(rows(list).contains(".."));
        assertTrue(rows(list).contains("folder/"));

        canceled = 0;
        // cancel() goes through onCancel, and the second picker's negative button goes through its
        // own listener, so the total is 2.
        f.getDialog().cancel();
        FileSelectDialogFragment again = new FileSelectDialogFragment();
        again.setArguments(args);
        again.setListener(new Listener());
        again.show(a.getSupportFragmentManager(), "again");
        idle();
        ((android.support.v7.app.AlertDialog) again.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, canceled);
    }

    @Test
    public void withoutAnSdCardTheSdButtonsSaySo() {
        BackupActivity a = open();
        // The default application reports no second external folder, so the SD buttons only show a
        // toast.
        click(a, R.id.button_backup_ext);
        assertEquals("SDカードにアクセスできません。", ShadowToast.getTextOfLatestToast());
        click(a, R.id.button_recover_ext);
        // A second toast shows that the restore button was also refused.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    @Config(application = SdCardApplication.class)
    public void backupAndRestoreThroughTheSdCard() {
        // The app's folder on the SD path; the finally block deletes deepest first, because
        // File.delete removes only empty folders.
        File folder = new File("/dev/shm/Android/data/com.welvoza.uma");
        try {
            TestRecords.store(2020, 5, 10, "中山", "G1", 2000, 1000, 0, "");
            BackupActivity a = open();
            click(a, R.id.button_backup_ext);
            confirm();
            assertTrue(new File(folder, BACKUP).exists());

            TestRecords.store(2020, 5, 11, "東京", "G2", 2000, 500, 0, "");
            click(a, R.id.button_recover_ext);
            // From the SD card the picker lists the backup at once, with no folder to enter.
            pick(picker(a, "dialog"), BACKUP);
            confirm();
            assertEquals(1, new RecordDAO(a).read().size());

            // With no shared-storage backup folder, delete still clears the SD card.
            click(a, R.id.button_delete);
            confirm();
            assertFalse(new File(folder, BACKUP).exists());
            assertEquals("バックアップファイルを削除しました", ShadowToast.getTextOfLatestToast());
        } finally {
            new File(folder, BACKUP).delete();
            new File(folder, "files").delete();
            folder.delete();
            new File("/dev/shm/Android/data").delete();
            new File("/dev/shm/Android").delete();
        }
    }

    @Test
    public void upGoesToTheMainScreenAndARefusedPermissionClosesTheScreen() {
        BackupActivity a = open();
        // The home item is consumed, and the parent screen is MainActivity.
        assertTrue(shadowOf(a).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), a.getSupportParentActivityIntent().getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a = Robolectric.setupActivity(BackupActivity.class);
        // Delivers a refusal directly; the screen finishes and explains with a toast.
        a.onRequestPermissionsResult(0, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(a.isFinishing());
        assertEquals("アプリのストレージアクセス権限がOFFになっています。端末のアプリ設定を確認してください。", ShadowToast.getTextOfLatestToast());
    }
}
