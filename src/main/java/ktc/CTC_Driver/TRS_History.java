/*
 * An Activity that reads every row of the local ChattingHistoty table in onCreate and shows each
 * as a two-line row. The top line is a title built from room, sender, date and time, and the
 * message data sits below it.
 */
package ktc.CTC_Driver;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ctc.db.MyDBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小组聊天和语音的历史记录（本地ChattingHistoty表）
 */
public class TRS_History extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_trs_history_c);
		Button btnMain = (Button) findViewById(R.id.btnMain);
		btnMain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new SimpleAdapter(this, ReadHistory(), android.R.layout.simple_list_item_2,
				new String[] { "title", "data" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	private List<Map<String, String>> ReadHistory() {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		// Version 1 with an empty upgrade statement, so onUpgrade changes nothing. The create
		// statement comes from a string resource and runs only when the file is first made.
		MyDBHelper myhistoryDB = new MyDBHelper(this, "TRS_Group_Chatting.db", 1, getString(R.string.MyHistotyTableCreate), "");
		SQLiteDatabase db = myhistoryDB.getReadableDatabase();
		// The indexes read below follow this column order. Rows are sorted by regdate ascending,
		// oldest first.
		Cursor cursor = db.rawQuery("SELECT room, id, data, date, time FROM ChattingHistoty order by regdate", null);
		while (cursor.moveToNext()) {
			Map<String, String> item = new HashMap<String, String>();
			String id = cursor.getString(1);
			// Room "A", an empty id, date "d" and time "t" give "A  我  d t". A null room or date
			// is left out together with its spacing.
			item.put("title", (cursor.getString(0) == null ? "" : cursor.getString(0) + "  ")
					+ (id == null || id.length() == 0 ? "我" : id) + "  "
					+ (cursor.getString(3) == null ? "" : cursor.getString(3) + " ") + cursor.getString(4));
			item.put("data", cursor.getString(2));
			items.add(item);
		}
		// Everything is copied into maps first, so the cursor and helper can close before the
		// adapter uses the data.
		cursor.close();
		myhistoryDB.close();
		return items;
	}
}
