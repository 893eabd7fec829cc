/*
 * Binds each Record to one row of the day's record list: a summary line of site, race number and
 * class, then the race name, premium, dividend and memo. isSimply is fixed when the adapter is
 * built; when it is true, memos are always hidden, and otherwise a memo shows only if it is
 * non-empty. Rows are reused through convertView, which is why every field is set on each call.
 */
package com.welvoza.uma.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvoza.uma.R;
import com.welvoza.uma.entity.Record;

import java.util.List;

/**
 * レコードリストにおけるアダプタークラス
 *
 */
public class RecordListAdapter extends ArrayAdapter<Record> {

	private LayoutInflater inflater;
	private List<Record> records;
	private int textViewResourceId;
	private Boolean isSimply = true;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param textViewResourceId リソースid
	 * @param records レコードリスト
	 * @param isSimply 表示フラグ
	 */
	public RecordListAdapter(Context context, int textViewResourceId, List<Record> records, boolean isSimply) {
		super(context,textViewResourceId, records);

		this.records = records;
		this.textViewResourceId = textViewResourceId;
		this.isSimply = isSimply;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = null;
		// Reuses a recycled row. Every field below is overwritten, including the memo's
		// visibility, so no content from the previous record remains.
		if(convertView != null) v = convertView;
		else v = inflater.inflate(textViewResourceId, null);

		//レコード情報
		Record r = records.get(position);

		//概要
		TextView summary = v.findViewById(R.id.text_summary);
		summary.setText(r.getSite() + " " + r.getRacenumber() + " " + r.getRaceclass());

		//詳細
		TextView detail = v.findViewById(R.id.text_detail);
		detail.setText(r.getRacename());

		//投資額
		TextView premium = v.findViewById(R.id.text_premium);
		premium.setText(String.valueOf(r.getPremium()));

		//回収額
		TextView dividend = v.findViewById(R.id.text_dividend);
		dividend.setText(String.valueOf(r.getDividend()));

		//メモ
		TextView memo = v.findViewById(R.id.text_memo);
		memo.setText(r.getMemo());

		// Visibility is set in both branches because a reused row may still carry the state it had
		// for another record.
		if(!isSimply && r.getMemo() != null && !r.getMemo().isEmpty()){
			memo.setVisibility(View.VISIBLE);
		}else{
			memo.setVisibility(View.GONE);
		}

		return v;
	}
}
