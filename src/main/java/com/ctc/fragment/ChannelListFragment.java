/*
 * Builds the home menu. Each grid button either swaps the main activity's content to a fragment
 * from FragmentController or starts another activity. The two bottom buttons dial a support number
 * or open settings. Several buttons check main.isLogin() first and otherwise prompt for login. The
 * last grid button hands the stored login to a separate installed app and closes this activity, or
 * offers to download that app when it cannot be launched.
 */
package com.ctc.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ctc.control.FragmentController;
import com.ctc.control.MainActivity;

import java.util.List;

import ktc.CTC_Driver.R;
import ktc.CTC_Driver.TRS_Group;
import ktc.CTC_Driver.TRS_History;

/**
 * @描述 ：物流通主页面
 */
public class ChannelListFragment extends CustomFragment {
	private View view;
	private MainActivity main;
	private FragmentController fc;

	/**
	 * Fields stay null until onCreate and onCreateView assign them; the click listeners read main
	 * and fc only when pressed.
	 */
	public ChannelListFragment() {
		view = null;
		main = null;
		fc = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main = (MainActivity) getActivity();
		fc = FragmentController.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// InitControls needs the inflated view, so it runs before the view is returned.
		view = inflater.inflate(R.layout.all_main_c, null);
		init();
		return view;
	}

	private void init() {
		InitControls();
	}

	public void InitControls() {
		Button btnMain1 = (Button) view.findViewById(R.id.btnMain1);
		Button btnMain2 = (Button) view.findViewById(R.id.btnMain2);
		Button btnMain3 = (Button) view.findViewById(R.id.btnMain3);
		Button btnMain4 = (Button) view.findViewById(R.id.btnMain4);
		Button btnMain5 = (Button) view.findViewById(R.id.btnMain5);
		Button btnMain6 = (Button) view.findViewById(R.id.btnMain6);
		Button btnMain7 = (Button) view.findViewById(R.id.btnMain7);
		Button btnMain8 = (Button) view.findViewById(R.id.btnMain8);
		Button btnMain9 = (Button) view.findViewById(R.id.btnMain9);

		Button btnMainBot1 = (Button) view.findViewById(R.id.btnMainBot1);
		Button btnMainBot2 = (Button) view.findViewById(R.id.btnMainBot2);

		btnMainBot1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialed number comes from a string resource.
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + getString(R.string.ctc_phone)));
				startActivity(intent);
			}
		});

		btnMainBot2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				main.switchContent(fc.getConfigFragmentModel());
			}
		});

		btnMain1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				main.switchContent(fc.getCargoListFragmentModel());
			}
		});
		btnMain2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button warns through main.warnLogin(), while the other login-gated buttons
				// show a toast and open the secondary menu.
				if (main.isLogin())
					main.switchContent(fc.getCargoMyListFragmentModel());
				else
					main.warnLogin();
			}
		});
		btnMain3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (main.isLogin()) {
					main.switchContent(fc.getTrsFragmentModel());
				} else {
					main.toast("请您先登录“物流通”");
					main.showSecondaryMenu();
				}
			}
		});
		btnMain4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				main.switchContent(fc.getNoticeFragmentModel());
			}
		});
		btnMain5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (main.isLogin()) {
					Intent intent = new Intent(main, TRS_History.class);
					startActivity(intent);
				} else {
					main.toast("请您先登录“物流通”");
					main.showSecondaryMenu();
				}
			}
		});
		btnMain6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				main.switchContent(fc.getMyPosiFragmentModel());
			}
		});
		btnMain7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (main.isLogin()) {
					Intent intent = new Intent(main, TRS_Group.class);
					startActivity(intent);
				} else {
					main.toast("请您先登录“物流通”");
					main.showSecondaryMenu();
				}
			}
		});
		btnMain8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				main.switchContent(fc.getComplainFragmentModel());
			}
		});
		btnMain9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (main.isLogin()) {
					Intent intent = new Intent();
					PackageManager packageManager = main.getPackageManager();
					;
					// getLaunchIntentForPackage returns null when the package has no launchable
					// activity, which leads to the download prompt.
					intent = packageManager.getLaunchIntentForPackage("ctc.owner");
					if (intent != null) {
						// Even with a launch intent, the package must resolve to at least one
						// default activity before credentials are passed on.
						List<ResolveInfo> list = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
						if(list.size()>0) {
							// The login ID and password are read from the private preference file,
							// defaulting to empty strings, and are sent as extras named LoginID
							// and LoginPWD.
							SharedPreferences pref = main.getSharedPreferences("KTC_Driver",Context.MODE_PRIVATE);
							String LoginID = pref.getString(main.SP_PARM_ID, "").toString();
							String LoginPWD = pref.getString(main.SP_PARM_PASS, "").toString();
							intent.putExtra("LoginID", LoginID);
							intent.putExtra("LoginPWD", LoginPWD);
							startActivity(intent);
							// This activity finishes right after starting the other app.
							main.finish();
						}else{
							downloadOwner();
						}
						
					}else{
						downloadOwner();
					}
				} else {
					main.toast("请您先登录“物流通”");
					main.showSecondaryMenu();
				}
			}

		});

		// 显示余额和积分
		TextView txtPoint = (TextView) view.findViewById(R.id.txtPoint);
		String strMoney = "0";
		// The balance always shows 0 and the grade label is set empty; neither value is loaded
		// from anywhere.
		txtPoint.setText("账户余额 " + strMoney + " 元  ");

		TextView txtGrade = (TextView) view.findViewById(R.id.txtGrade);
		String strGrade = "";

		txtGrade.setText(strGrade);
	}

	private void downloadOwner(){
		// Download opens the URL from a string resource in a viewer and then calls
		// main.finishApp(); Cancel has no listener and just dismisses the dialog.
		new AlertDialog.Builder(main).
			setTitle("下载").
			setMessage("您的手机中未安卓“物流通(货主版)”,是否需要下载使用？").
			setPositiveButton("下载",new DialogInterface.OnClickListener(){
		
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Uri uri =Uri.parse(getString(R.string.url_download_apk_owner)); 
					Intent intentNew = new Intent(Intent.ACTION_VIEW,uri); 
					startActivity(intentNew); 
					main.finishApp();
				}
			}).setNegativeButton("取消",null).create().show();
	}
}
