/*
 * Drives the record form end to end under Robolectric. The race pages come from a local HTTP
 * server, started once for the class and reached through the JVM's HTTP proxy settings, so the
 * app's own URLs are left unchanged. Each test opens the form through an intent, as a new entry
 * (id -1) or for a stored record. It then sets the spinners and text fields, clicks the buttons,
 * and checks toasts, dialogs and the rows the DAOs read back. Background tasks run inline, so the
 * data fetched when the form opens is already stored when the test checks it.
 */
package com.welvoza.uma.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;
import com.welvoza.uma.R;
import com.welvoza.uma.accessor.RaceDAO;
import com.welvoza.uma.accessor.RecordDAO;
import com.welvoza.uma.entity.Race;
import com.welvoza.uma.entity.Record;

import java.nio.file.Paths;
import java.util.List;

import jra.JraServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Shared by every test in the class; it is started once before the first test and stopped
     * after the last.
     */
    static HttpServer server;

    /** The association's pages come from the stand-in, reached as the JVM's HTTP proxy. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back on the next
        // lines. The folder path is relative, so it resolves against the working directory of the
        // test run.
        server = JraServer.start(Paths.get("stubs/jra/pages"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @AfterClass
    public static void stopServer() {
        // The proxy properties are cleared before the server stops, so later classes in the same
        // JVM do not send requests to a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    @Before
    public void runTasksInline() {
        // Runs each AsyncTask body on the calling thread instead of a pool thread. Work that it
        // posts back to the main looper still waits until a test idles the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Opens the form as MainFragment does; the race fetch has ended when it returns. */
    static RegisterActivity open(String date, int id) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, RegisterActivity.class).putExtra("date", date).putExtra("id", id);
        // setup() takes the activity through create, start and resume, so the fetch started on
        // opening has run by the time this returns.
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    /**
     * Spinners are set by position, not by label. For example, site 6, number 11 and class 3 are
     * read back as 中山, 11R and 1勝クラス.
     */
    static void fill(RegisterActivity a, int site, int number, int raceclass, String premium, String dividend) {
        ((Spinner) a.findViewById(R.id.spinner_site)).setSelection(site);
        ((Spinner) a.findViewById(R.id.spinner_racenumber)).setSelection(number);
        ((Spinner) a.findViewById(R.id.spinner_class)).setSelection(raceclass);
        text(a, R.id.edit_premium).setText(premium);
        text(a, R.id.edit_dividend).setText(dividend);
    }

    static EditText text(RegisterActivity a, int id) {
        return (EditText) a.findViewById(id);
    }

    static String selected(RegisterActivity a, int id) {
        // The cast holds because the spinner adapters supply String items.
        return (String) ((Spinner) a.findViewById(id)).getSelectedItem();
    }

    @Test
    public void saveRefusesMissingFieldsAndLongNumbers() {
        RegisterActivity a = open("2020/05/10", -1);
        // With class position 0 the save is refused with the first toast.
        fill(a, 6, 11, 0, "1000", "0");
        a.findViewById(R.id.button_save).performClick();
        assertEquals("入力に不足があります", ShadowToast.getTextOfLatestToast());

        // Class position 3 with a ten-digit premium gets past the first check and is refused with
        // the second toast.
        fill(a, 6, 11, 3, "1234567890", "0");
        a.findViewById(R.id.button_save).performClick();
        assertEquals("数値は9桁以内で入力してください", ShadowToast.getTextOfLatestToast());
        // Neither refused save wrote a row.
        assertTrue(new RecordDAO(a).read().isEmpty());
    }

    @Test
    public void saveStoresRecordAndEditUpdatesIt() {
        RegisterActivity a = open("2020/05/10", -1);
        fill(a, 6, 11, 3, "1000", "2500");
        text(a, R.id.edit_distance).setText("1600");
        text(a, R.id.edit_memo).setText("本命");
        a.findViewById(R.id.button_save).performClick();
        // A successful save finishes the activity.
        assertTrue(a.isFinishing());

        List<Record> records = new RecordDAO(a).readByDate("2020/05/10");
        assertEquals(1, records.size());
        Record r = records.get(0);
        // All the fields are joined into one string, so a single failure message shows every
        // stored value.
        assertEquals("中山 11R 1勝クラス 1000 2500 1600 本命", r.getSite() + " " + r.getRacenumber() + " "
                + r.getRaceclass() + " " + r.getPremium() + " " + r.getDividend() + " " + r.getDistance() + " " + r.getMemo());

        // Passing the stored id instead of -1 loads that record back into the form.
        RegisterActivity edit = open("2020/05/10", r.getId());
        assertEquals("中山", selected(edit, R.id.spinner_site));
        assertEquals("11R", selected(edit, R.id.spinner_racenumber));
        assertEquals("1勝クラス", selected(edit, R.id.spinner_class));
        assertEquals("2500", text(edit, R.id.edit_dividend).getText().toString());
        assertEquals("1600", text(edit, R.id.edit_distance).getText().toString());
        text(edit, R.id.edit_dividend).setText("0");
        edit.findViewById(R.id.button_save).performClick();

        // read() covers all dates. The count is still 1, so saving the edit updated the row rather
        // than adding a new one, and the memo that was not touched is kept.
        records = new RecordDAO(a).read();
        assertEquals(1, records.size());
        assertEquals(0, records.get(0).getDividend());
        assertEquals("本命", records.get(0).getMemo());
    }

    @Test
    public void openingStoresTheDaysRacesFromTheAssociationsPage() {
        RegisterActivity a = open("2019/06/01", -1);
        List<Race> races = new RaceDAO(a).readByDate(2019, 6, 1);
        // 24 races in order, 12 per site: index 10 is the first site's 11R, 15 is the second
        // site's 4R and 23 is its 12R.
        assertEquals(24, races.size());
        assertEquals("東京 1R 3歳未勝利 未勝利 ダート 1200", describe(races.get(0)));
        assertEquals("東京 11R サンプルステークス(GⅢ) G3 芝 1600", describe(races.get(10)));
        assertEquals("阪神 4R 2歳新馬 新馬 芝 1400", describe(races.get(15)));
        assertEquals("阪神 12R 3歳以上2勝クラス 2勝クラス ダート 1200", describe(races.get(23)));
    }

    static String describe(Race r) {
        return r.getSite() + " " + r.getRacenumber() + " " + r.getRacename() + " " + r.getRaceclass()
                + " " + r.getCourcetype() + " " + r.getDistance();
    }

    @Test
    public void fetchButtonListsRacesAndPickingOneFillsTheForm() {
        RegisterActivity a = open("2019/06/01", -1);
        a.findViewById(R.id.button_fetch).performClick();
        // Idles the main looper so that results posted from the fetch, here the dialog, actually
        // run.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(24, dialog.getListView().getCount());
        // Each list item reads as site, race number and race name.
        assertEquals("阪神 11R 見本ステークス(GⅡ)", dialog.getListView().getItemAtPosition(22));
        shadowOf(dialog.getListView()).performItemClick(22);

        assertEquals("見本ステークス(GⅡ)", text(a, R.id.edit_racename).getText().toString());
        assertEquals("2200", text(a, R.id.edit_distance).getText().toString());
        assertEquals("阪神", selected(a, R.id.spinner_site));
        assertEquals("11R", selected(a, R.id.spinner_racenumber));
        assertEquals("G2", selected(a, R.id.spinner_class));
        assertEquals("芝", selected(a, R.id.spinner_courcetype));
    }

    @Test
    public void dayWithoutAPageStoresNothingAndFetchSaysSo() {
        // The server answers 404 for this date because it has no page for it.
        RegisterActivity a = open("2019/06/03", -1);
        a.findViewById(R.id.button_fetch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("指定の日付のレースは存在しない、\nまたはデータ取得に失敗しました", ShadowToast.getTextOfLatestToast());
        // Nothing is stored for the failed day.
        assertEquals(0, new RaceDAO(a).countByDate(2019, 6, 3));
    }
}
