/*
 * Lets the user create or edit one record for a single date, and can pre-fill the form from race
 * information downloaded for that date. onCreate reads the "date" and "id" extras, fills four
 * spinners from string arrays, loads an existing record when an id was given, and starts
 * DownloadRaceInformationTask to store that date's races in the local database. The fetch button
 * starts WaitForLoadedTask, which polls the shared isRaceinfoLoaded flag and then offers the
 * stored races in a dialog that fills the form. The save button validates the inputs, writes a
 * Record through RecordDAO.createOrUpdate and closes the screen.
 */
package com.welvoza.uma.activity.register;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welvoza.uma.R;
import com.welvoza.uma.accessor.RaceDAO;
import com.welvoza.uma.accessor.RecordDAO;
import com.welvoza.uma.accessor.WebDAO;
import com.welvoza.uma.entity.Race;
import com.welvoza.uma.entity.Record;

import java.util.ArrayList;
import java.util.List;

/**
 * Needs the "date" extra in the form yyyy?MM?dd and an "id" extra. A negative id means a new
 * record, and an id of zero or more means an existing one.
 */
public class RegisterActivity extends AppCompatActivity {

    /** 日付 */
    String date;

    /**
     * Parsed from characters 8 to 9 of date, so "2018/03/05" gives 5.
     */
    int day;

    /** レコードのid */
    Integer id = null;

    /**
     * Parsed from characters 5 to 6 of date, so "2018/03/05" gives 3. Only the character positions
     * matter, so "-" and "/" separators both work.
     */
    int month;

    /** レースの読み込み完了フラグ */
    boolean isRaceinfoLoaded = false;

    /**
     * Parsed from fixed positions of date, which comes as yyyy/MM/dd. For example "2018/03/05"
     * gives year 2018, month 3, day 5.
     */
    int year;

    /**
     * Order matters here: the layout is inflated first, the spinner adapters are set before
     * initializeRegistered looks up positions in them, and the download starts last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面表示時にキーボード表示しない
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Every findViewById below depends on this layout having been inflated.
        setContentView(R.layout.activity_register);

        // 日付を取得 ex:2018-01-01
        date = getIntent().getExtras().getString("date");

        // 年 ex:2018
        year = Integer.parseInt(date.substring(0, 4));
        // 月 ex:01
        month = Integer.parseInt(date.substring(5, 7));
        // 日 ex:01
        day = Integer.parseInt(date.substring(8, 10));

        // idを取得
        int i = getIntent().getExtras().getInt("id");
        // A negative id leaves id null, so the saved Record carries a null id and is treated as
        // new.
        if (i >= 0) {
            // 0以上の場合は登録済みレコードとする
            id = i;
        }

        // 広告を表示
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());

        // 決定ボタン
        findViewById(R.id.button_save).setOnClickListener(new OnSaveButtonClickListener());
        // レース情報取得ボタン
        findViewById(R.id.button_fetch).setOnClickListener(new OnFetchButtonClickListener());

        // 競馬場ドロップダウンリスト
        Spinner spinner_site = findViewById(R.id.spinner_site);
        // Each spinner is backed by a String adapter, so later code selects items by finding a
        // matching string with getPosition.
        ArrayAdapter<String> siteadapter = new ArrayAdapter<>(this, R.layout.spinner_item, getResources().getStringArray(R.array.array_sites));
        siteadapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spinner_site.setAdapter(siteadapter);

        // レース番号ドロップダウンリスト
        Spinner spinner_racenumber     = findViewById(R.id.spinner_racenumber);
        ArrayAdapter<String> numberadapter = new ArrayAdapter<>(this, R.layout.spinner_item, getResources().getStringArray(R.array.array_racenumber));
        numberadapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spinner_racenumber.setAdapter(numberadapter);

        // レースクラスドロップダウンリスト
        Spinner spinner_class = findViewById(R.id.spinner_class);
        ArrayAdapter<String> classadapter = new ArrayAdapter<>(this, R.layout.spinner_item, getResources().getStringArray(R.array.array_class));
        classadapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spinner_class.setAdapter(classadapter);

        // コース種別ドロップダウンリスト
        Spinner spinner_courcetype = findViewById(R.id.spinner_courcetype);
        ArrayAdapter<String> courcetypeadapter = new ArrayAdapter<>(this, R.layout.spinner_item, getResources().getStringArray(R.array.array_courcetype));
        courcetypeadapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spinner_courcetype.setAdapter(courcetypeadapter);

        // すでに登録済みのデータがある場合
        if (id != null) {
            // Runs only after all four adapters exist, because initializeRegistered casts each
            // spinner's adapter and searches it.
            initializeRegistered();
        }

        // レース情報の読み込み
        new DownloadRaceInformationTask().execute();
    }

    /**
     * 広告表示用処理
     * ---------------------------------------
     */
    @Override
    public void onDestroy() {
        ((AdView) findViewById(R.id.adView)).destroy();
        // The ad view is released before the activity's own teardown.
        super.onDestroy();
    }

    @Override
    public void onPause() {
        ((AdView) findViewById(R.id.adView)).pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        ((AdView) findViewById(R.id.adView)).resume();
        super.onResume();
    }

    /**
     * 登録済みのレコードのデータを画面に反映する
     */
    private void initializeRegistered() {
        // Copies the stored record into the form. Premium and dividend are always written, while
        // distance is written only when it is present, so the distance field can stay empty.
        Record record = new RecordDAO(this).read(id);
        ((EditText) findViewById(R.id.edit_racename)).setText(record.getRacename());
        ((EditText) findViewById(R.id.edit_memo)).setText(record.getMemo());
        ((EditText) findViewById(R.id.edit_premium)).setText(String.valueOf(record.getPremium()));
        ((EditText) findViewById(R.id.edit_dividend)).setText(String.valueOf(record.getDividend()));

        if (record.getDistance() != null) {
            ((EditText) findViewById(R.id.edit_distance)).setText(String.valueOf(record.getDistance()));
        }

        // ドロップダウンリスト
        Spinner spinnerSite = findViewById(R.id.spinner_site);
        ArrayAdapter<String> adapterSite = (ArrayAdapter<String>) spinnerSite.getAdapter();
        // The stored site string is matched against the adapter items to find the position to
        // select. The next three spinners follow the same pattern.
        spinnerSite.setSelection(adapterSite.getPosition(record.getSite()));

        Spinner spinnerRacenumber = findViewById(R.id.spinner_racenumber);
        ArrayAdapter<String> adapterRacenumber = (ArrayAdapter<String>) spinnerRacenumber.getAdapter();
        spinnerRacenumber.setSelection(adapterRacenumber.getPosition(record.getRacenumber()));

        Spinner spinnerClass = findViewById(R.id.spinner_class);
        ArrayAdapter<String> adapterClass = (ArrayAdapter<String>) spinnerClass.getAdapter();
        spinnerClass.setSelection(adapterClass.getPosition(record.getRaceclass()));

        Spinner spinnerCourcetype = findViewById(R.id.spinner_courcetype);
        ArrayAdapter<String> adapterCourcetype = (ArrayAdapter<String>) spinnerCourcetype.getAdapter();
        spinnerCourcetype.setSelection(adapterCourcetype.getPosition(record.getCourcetype()));
    }

    /**
     * ネット上からレースを取得するタスク
     */
    class DownloadRaceInformationTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * Skips the download when races for the date are already stored, unless the date is in
         * 2018 with a month of 2 or less. In that case the stored races are deleted and downloaded
         * again. For example, 2018/02/10 with stored races is downloaded again, but 2018/03/01
         * returns at once. The Integer result is always null and is never used.
         */
        @Override
        protected Integer doInBackground(Void... values) {
            RaceDAO dao = new RaceDAO(getApplicationContext());

            // すでにレースが登録済みの場合
            if (dao.countByDate(year, month, day) != 0) {
                if (year == 2018 && month <= 2) {
                    // 2018年2月以前は一旦全部削除して取得し直す
                    dao.deleteByDate(year, month, day);
                } else {
                    // 登録済みのため取得しない
                    return null;
                }
            }

            // サーバーに接続して取得
            List<Race> races = new WebDAO(getApplicationContext()).readRaceInformationByJRA(year, month, day);
            // Only a non-null, non-empty list is stored. On a failed or empty download nothing is
            // written, but onPostExecute still sets the flag.
            if (races != null && races.size() != 0) {
                // 自動登録
                dao.createMulti(races);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Set on the UI thread whether the download succeeded, failed or was skipped. It means
            // the attempt has finished, not that races exist, which is why WaitForLoadedTask also
            // checks the database.
            isRaceinfoLoaded = true;
        }
    }

    /**
     * レース情報ボタンクリック
     */
    class OnFetchButtonClickListener implements View.OnClickListener {

        /**
         * The progress bar is shown only while the download is still running. WaitForLoadedTask
         * hides it again in every case.
         */
        @Override
        public void onClick(View v) {

            // プログレスバー表示
            if (!isRaceinfoLoaded) {
                findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            }

            // 読み込み完了サブルーチン
            new WaitForLoadedTask().execute();
        }
    }

    /**
     * 登録ボタンクリック
     */
    class OnSaveButtonClickListener implements View.OnClickListener {

        /**
         * Checks run in order: required fields empty first, then lengths. Course type and distance
         * are not required. The limit of 9 characters keeps Integer.parseInt within int range,
         * because 999999999 is below 2147483647. A 10-character entry such as "1234567890" is
         * rejected here instead of overflowing.
         */
        @Override
        public void onClick(View v) {
            // 入力バリデーション
            if (((String) ((Spinner) findViewById(R.id.spinner_site)).getSelectedItem()).isEmpty()
                    || ((String) ((Spinner) findViewById(R.id.spinner_racenumber)).getSelectedItem()).isEmpty()
                    || ((String) ((Spinner) findViewById(R.id.spinner_class)).getSelectedItem()).isEmpty()
                    || ((EditText) findViewById(R.id.edit_premium)).getText().toString().isEmpty()
                    || ((EditText) findViewById(R.id.edit_dividend)).getText().toString().isEmpty()) {
                // 入力不足
                Toast toast = Toast.makeText(getApplicationContext(), "入力に不足があります", Toast.LENGTH_SHORT);
                toast.show();
                return;
            } else if (((EditText) findViewById(R.id.edit_premium)).getText().toString().length() > 9
                    || ((EditText) findViewById(R.id.edit_dividend)).getText().toString().length() > 9
                    || ((EditText) findViewById(R.id.edit_distance)).getText().toString().length() > 9) {
                Toast toast = Toast.makeText(getApplicationContext(), "数値は9桁以内で入力してください", Toast.LENGTH_SHORT);
                toast.show();
                return;
            }

            // レコードインスタンス生成
            Record r = new Record();
            // Null for a new record, otherwise the id received in the extras.
            r.setId(id);
            r.setDate(date);
            r.setRacename(((EditText) findViewById(R.id.edit_racename)).getText().toString());
            r.setMemo(((EditText) findViewById(R.id.edit_memo)).getText().toString());
            r.setPremium(Integer.parseInt(((EditText) findViewById(R.id.edit_premium)).getText().toString()));
            r.setDividend(Integer.parseInt(((EditText) findViewById(R.id.edit_dividend)).getText().toString()));

            // Distance is optional, so it is parsed only when the field has text. Otherwise the
            // Record's distance is never set.
            if (!((EditText) findViewById(R.id.edit_distance)).getText().toString().isEmpty()) {
                // 距離未入力可
                r.setDistance(Integer.parseInt(((EditText) findViewById(R.id.edit_distance)).getText().toString()));
            }

            r.setSite((String) ((Spinner) findViewById(R.id.spinner_site)).getSelectedItem());
            r.setRacenumber((String) ((Spinner) findViewById(R.id.spinner_racenumber)).getSelectedItem());
            r.setRaceclass((String) ((Spinner) findViewById(R.id.spinner_class)).getSelectedItem());
            r.setCourcetype((String) ((Spinner) findViewById(R.id.spinner_courcetype)).getSelectedItem());
            // The parsed date parts are stored alongside the raw date string.
            r.setYear(year);
            r.setMonth(month);
            r.setDay(day);

            // DB登録
            new RecordDAO(getApplicationContext()).createOrUpdate(r);
            // Closes the screen right after the write, returning to the previous activity.
            finish();
        }
    }

    /**
     * レース情報の読み込み完了を待つタスク
     */
    class WaitForLoadedTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * Polls the flag at most 25 times at 200 ms intervals, about 5 seconds in total, and
         * breaks out as soon as the flag is true. An interrupted sleep is ignored and the loop
         * goes on.
         */
        @Override
        protected Integer doInBackground(Void... values) {
            // 5秒間まで待機(0.2秒 × 25周)
            for (int i = 0; i < 25; i++) {
                if (!isRaceinfoLoaded) {
                    // 待機
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    }
                } else {
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            findViewById(R.id.progress_bar).setVisibility(View.GONE);

            // Reads whatever the download task stored for this date. It runs whether or not the
            // wait timed out.
            final List<Race> races = new RaceDAO(getApplicationContext()).readByDate(year, month, day);
            // Two cases end here with the same message: the wait timed out with the flag still
            // false, or the download finished but no races were stored for the date.
            if (!isRaceinfoLoaded || races.isEmpty()) {
                //isRaceinfoLoadedがtrueでも、
                //DBにレコードがないとき、リストとしては要素数0、にはなる。
                //なのでリストが空でないということはレースを取得できているということである。
                Toast.makeText(getApplicationContext(), "指定の日付のレースは存在しない、\nまたはデータ取得に失敗しました", Toast.LENGTH_SHORT).show();
                return;
            }

            // レースのリスト
            List<String> racenames = new ArrayList<>();
            for (Race r : races) {
                // Each label is "site number name". The name is shortened by removing the space
                // after "回" and then cutting off everything from the first remaining space. For
                // example, "2回 AB CD" becomes "2回AB CD" and then "2回AB".
                racenames.add(String.format("%s %s %s",
                        r.getSite(),
                        r.getRacenumber(),
                        r.getRacename().replace("回 ", "回").replaceAll(" .*", "")
                ));
            }

        	/*
        	--------------------------ダイアログの生成、表示---------------------------------
        	 */
            AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this)
                    .setTitle("レース選択")
                    .setItems(racenames.toArray(new String[0]), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which indexes the labels, which were built in the same order as
                            // races, so it picks the matching Race. The edit field gets the full,
                            // unshortened race name.
                            Race r = races.get(which);
                            ((EditText) findViewById(R.id.edit_racename)).setText(r.getRacename());

                            // When the race has no distance, any distance already typed is left as
                            // it was.
                            if (r.getDistance() != null) {
                                ((EditText) findViewById(R.id.edit_distance)).setText(String.valueOf(r.getDistance()));
                            }

                            // ドロップダウンリスト
                            Spinner spinnerSite = findViewById(R.id.spinner_site);
                            ArrayAdapter<String> adapterSite = (ArrayAdapter<String>) spinnerSite.getAdapter();
                            // The spinners are selected by matching the race's strings against the
                            // adapter items, the same way as in initializeRegistered.
                            spinnerSite.setSelection(adapterSite.getPosition(r.getSite()));

                            Spinner spinnerRacenumber = findViewById(R.id.spinner_racenumber);
                            ArrayAdapter<String> adapterRacenumber = (ArrayAdapter<String>) spinnerRacenumber.getAdapter();
                            spinnerRacenumber.setSelection(adapterRacenumber.getPosition(r.getRacenumber()));

                            Spinner spinnerClass = findViewById(R.id.spinner_class);
                            ArrayAdapter<String> adapterClass = (ArrayAdapter<String>) spinnerClass.getAdapter();
                            spinnerClass.setSelection(adapterClass.getPosition(r.getRaceclass()));

                            Spinner spinnerCourcetype = findViewById(R.id.spinner_courcetype);
                            ArrayAdapter<String> adapterCourcetype = (ArrayAdapter<String>) spinnerCourcetype.getAdapter();
                            spinnerCourcetype.setSelection(adapterCourcetype.getPosition(r.getCourcetype()));
                        }
                    });
            // The dialog lists every stored race for the date. Choosing one only fills the form,
            // and nothing is saved until the save button is pressed.
            builder.show();
        }
    }

}
