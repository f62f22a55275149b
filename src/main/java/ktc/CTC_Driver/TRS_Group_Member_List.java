/*
 * An Activity that lists the members of the group id saved as GroupIDX in the KTC_Driver
 * preferences. It fetches XML through the shared FinalHttp client and turns each TrsGroupMember
 * element into a ChatMemberItem. It then adds a "name  (ctcid)" row per member to an ArrayAdapter
 * and shows the count in the header.
 */
package ktc.CTC_Driver;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ctc.constant.Constant;
import com.ctc.objects.ChatMemberItem;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 本人所在小组的成员列表
 */
public class TRS_Group_Member_List extends Activity {
	ArrayAdapter<String> adapter;
	TextView lblData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the history screen's layout, so the header text is replaced straight away.
		setContentView(R.layout.all_trs_history_c);
		lblData = (TextView) findViewById(R.id.lblData);
		lblData.setText("小组成员");
		Button btnMain = (Button) findViewById(R.id.btnMain);
		btnMain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);

		// With no group saved, "0" is sent as the id.
		String GroupIDX = getSharedPreferences("KTC_Driver", MODE_PRIVATE).getString("GroupIDX", "0");
		// The APISERVER extra is joined as is, so it must already end with the path separator.
		String url = getIntent().getStringExtra("APISERVER") + "TRS_Group_MemberList/Group_idx=" + GroupIDX;
		Log.v("TRS_Group_Member_List", url);
		Constant.getFinalHttp().get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				// An answer without the list root, or one that fails to parse, gives no rows and a
				// count of 0. Only success is handled, so a failed request leaves the plain
				// header.
				for (HashMap<String, String> map : Constant.XmlFormatToList(t.toString(), "ArrayOfTrsGroupMember", "TrsGroupMember")) {
					ChatMemberItem item = new ChatMemberItem(map);
					// ArrayAdapter.add notifies the ListView itself.
					adapter.add(item.getName() + "  (" + item.getCtcid() + ")");
				}
				lblData.setText("小组成员 (" + adapter.getCount() + ")");
			}
		});
	}
}
