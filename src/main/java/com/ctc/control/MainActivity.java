/*
 * Hosts the app's main screen: a sliding-menu activity whose centre pane swaps fragments supplied
 * by FragmentController and whose right-hand secondary menu holds SettingFragment. On creation it
 * prepares a recording folder, builds the custom action bar, reads saved credentials and logs in
 * automatically, checks the server version, starts background services and fetches a notice. Login
 * state lives in isLogin, cwnum and the "KTC_Driver" preferences, which login, logout and the
 * failure paths all rewrite. Network calls go through the shared FinalHttp client, and their
 * callbacks update fields and dialogs here.
 */
package com.ctc.control;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.actionbarsherlock.app.ActionBar;
import com.ctc.constant.Constant;
import com.ctc.db.DBHelper;
import com.ctc.fragment.ChannelListFragment;
import com.ctc.objects.CargoItem;
import com.ctc.service.TrsService;
import com.ctc.service.UpdatePositionService;
import com.ctc.service.UpdateService;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ktc.CTC_Driver.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener{
	
	/**
	 * Held here so fragments can pass a chosen cargo through the activity with setCargoItem and
	 * getCargoItem.
	 */
	private CargoItem cargoItem;
	/**
	 * Singleton controller obtained in initSlideMenu; onClick, onKeyDown and showNoticeMsg use it,
	 * so they rely on onCreate having run initSlideMenu.
	 */
	private FragmentController fc;
	private Fragment mContent;
	private String mTitle;
	/** custom action bar views */
	public ImageView mLeftIcon;
	public Button mRightIcon;
	private TextView mTitleTextView;
	/*
	 * For Set Preference
	 * */
	public final String SP_PARM_AUTOLOGIN = "autoLogin";
	public final String SP_PARM_ID = "userName";
	public final String SP_PARM_PASS = "passWord";
	public final String SP_PARM_NAME = "name";
	public final String SP_PARM_AUTO_UPDATE = "autoUpdate";
	public final String SP_PARM_PUSH_ALLOW = "pushAllow";
	public final String SP_PARM_FONTSIZE = "fontSizeNew";
	public final String SP_PARM_UPDATE_INTERVAL = "interval";
	public final String SP_PARM_IS_FEE_END = "isEnd";
	public final String SP_PARM_MEMBER_LEVEL = "level";
	public final String SP_PARM_PHONENUM = "phonenum";
	public String phoneNum;
	public String callByService = "";
	public String LoginID = "";
	private String LoginPWD = "";
	private String carOwnerName = "";
	/**
	 * Member number from the login reply; "0" means no logged-in member, so updateJpushId skips
	 * the upload and logout resets it to "0".
	 */
	public String cwnum = "0";
	public String level = "";
	public String isEnd = "";
	/**
	 * Chooses what the right action-bar button does: confirm logout when true, open the settings
	 * menu when false.
	 */
	private boolean isLogin = false;
	private FinalHttp fh;
	private String strLogin;
	public String trsJson = "";
	HashMap map = new HashMap();
	//for GetVersion Parms
	String versionName = "1";
	String versionCode = "1";
	//Dialog id
	private final int PROGRESS_DIALOG = 0; 
	ProgressDialog progressDialog ;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: init must run before getLoginState because it loads strLogin, LoginID,
        // LoginPWD and fh, and initActionBar must run before initSlideMenu because switchContent
        // writes to mTitleTextView and mLeftIcon. getNoticeMsg sends whatever cwnum holds at that
        // moment, the field's initial "0" unless a login reply has already changed it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        saveRecordPath();
        initActionBar();
        init();
        getLoginState();
        initSlideMenu();
        GetVersion();
		startService();
		getNoticeMsg();
        
    }
    
    
    /**
     * The right button starts as the login button; getLoginSuccess and the logout handler switch
     * its text between login and logout.
     */
    private void initActionBar() {
    	ActionBar actionBar = getSupportActionBar();
    	actionBar.setCustomView(R.layout.actionbar_layout);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		mLeftIcon = (ImageView) findViewById(R.id.iv_left_icon);
		mRightIcon = (Button) findViewById(R.id.iv_right_icon);
		mRightIcon.setText("登录");
		mLeftIcon.setOnClickListener(this);
		mRightIcon.setOnClickListener(this);
		mTitleTextView = (TextView) findViewById(R.id.tv_title);
		mTitleTextView.setText("首页");
	}

	/**
	 * Overload taking String, so it changes only the custom title view, not the activity's own
	 * title.
	 */
	public void setTitle(String s){
    	this.mTitleTextView.setText(s);
    	
    }
    
    /**
     * Shows the channel list first, then configures the menu: the behind view is left_menu_frame
     * and the secondary menu is right_menu_frame, filled with a SettingFragment.
     */
    private void initSlideMenu() {
    	//得到数据模型实例
    	fc = FragmentController.getInstance(this);
    	FragmentModel fragmentModel = fc.getChannelListFragmentModel();
    	//将该模型展示在主页面
    	switchContent(fragmentModel);
		// set the Above View
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.RIGHT);
		// set the Behind View
		setBehindContentView(R.layout.left_menu_frame);
		// customize the SlidingMenu
		sm.setSlidingEnabled(true);
		// Full-screen swiping stays on only while logged out; getLoginSuccess sets TOUCHMODE_NONE
		// and logout restores this mode.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		//设置滑动菜单的阴影的宽度
		sm.setShadowWidthRes(R.dimen.shadow_width);	
		//设置滑动菜单的阴影的图像资源
		sm.setShadowDrawable(R.drawable.shadow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		//设置滑动菜单离右边屏幕的距离
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        //设置菜单的滚动比例
        sm.setBehindScrollScale(0.0f);
        //设置滑动时菜单的渐变程度
        sm.setFadeDegree(0.25f);
        //add right View
		sm.setSecondaryMenu(R.layout.right_menu_frame);
		sm.setSecondaryShadowDrawable(R.drawable.shadow);
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.right_menu_frame, new SettingFragment())
		.commit();
    }
    /**
     * 切换主页面的内容
     * @param fragment
     */
    public void switchContent(FragmentModel fragment) {
        // Title and fragment are copied from the model, the fragment replaces content_frame, and
        // showContent closes any open menu. The left icon, whose click pops the previous fragment,
        // is hidden on the channel list because that is the home page.
        mTitle = fragment.mTitle;
        mContent = fragment.mFragment;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        //所有的fragment的内容的载体就是content_frame,
        //即通过switchContent方法可以将所有的内容置于content_frame
        ft.replace(R.id.content_frame, mContent);
        ft.commit();
        getSlidingMenu().showContent();
        mTitleTextView.setText(mTitle);
        if (fragment.mFragment instanceof ChannelListFragment) {
			mLeftIcon.setVisibility(View.GONE);
		} else {
			mLeftIcon.setVisibility(View.VISIBLE);
		}
    }
    
    
	/**
	 * The wake lock created here is acquired in onResume and released in onPause. strLogin
	 * defaults to "true", so auto-login runs whenever an ID and password are stored.
	 */
	private void init() {
		//for lock
		mPm = (PowerManager) getSystemService(Context.POWER_SERVICE); 
		mWakeLock = mPm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "EmptyCar");
		
		fh = Constant.getFinalHttp();
		SharedPreferences pref = getSharedPreferences("KTC_Driver", this.MODE_PRIVATE); 
		strLogin = pref.getString(SP_PARM_AUTOLOGIN, "true").toString();
		LoginID = pref.getString(SP_PARM_ID, "").toString();
		LoginPWD = pref.getString(SP_PARM_PASS, "").toString();
		carOwnerName = pref.getString(SP_PARM_NAME, "");
		getPhoneNum();
		
		//Jpush
        JPushInterface.setDebugMode(true);
        JPushInterface.init(getApplicationContext());    		
	}
	
	/**
	 * Reads cwnum from preferences rather than the field, and sends the push registration ID only
	 * when a member number other than "0" is stored.
	 */
	private void updateJpushId() {
		cwnum = getSharedPreferences("KTC_Driver", this.MODE_PRIVATE).getString("cwnum", "0");
		if(!cwnum.equals("0")){
			String jPushId = JPushInterface.getRegistrationID(getApplicationContext());
			String url = "http://203.0.113.1:82/CTC3/ApiService/SaveGCMID/cwnum=" + cwnum + ",GCMID=" + jPushId ;  
			
			Log.v("KTC_Driver", url);
			fh.get(url, new AjaxCallBack() {});			
		}				
	}
	
    /**
     * Strips a "+86" prefix and then one leading zero, e.g. "+860123" becomes "0123" and then
     * "123". A null from getLine1Number makes startsWith throw, which is caught, leaving an empty
     * number; an empty result falls back to the number the user typed earlier in popPhonenum.
     */
    private void getPhoneNum() {
		try{
			phoneNum = "";
			TelephonyManager tm = (TelephonyManager)MainActivity.this.getSystemService(
					MainActivity.this.TELEPHONY_SERVICE);						
			phoneNum = tm.getLine1Number();
			v("获取手机号码:" + phoneNum);
			if(phoneNum.startsWith("+86")) phoneNum = phoneNum.substring(3, phoneNum.length());
			//去掉号码前多余的0
			if(phoneNum.startsWith("0")) phoneNum =phoneNum.substring(1, phoneNum.length());  
		}catch(Exception ex){
			v("获取手机号异常:" + ex.toString());
			phoneNum = "";
		}		
		if(TextUtils.isEmpty(phoneNum))
			phoneNum = getSharedPreferences("KTC_Driver", this.MODE_PRIVATE).getString("phonenum", "");
	}
	
	/**
	 * Auto-login needs all three: the flag "true", a non-blank ID and a non-empty password; logout
	 * removes the password, so the next start skips this.
	 */
	private void getLoginState() {
		if(strLogin.equals("true") && LoginID.trim().length() > 0 && LoginPWD.length() > 0){
			startLogin(LoginID, LoginPWD);
		}
	}
	
	/**
	 * Credentials are stored before the phone check so popPhonenum can retry with them. Without a
	 * phone number no request is sent; the user is prompted instead. A transport failure goes to
	 * loginFailed1, while any reply body, even a rejection, goes to getLoginSuccess for parsing.
	 */
	public void startLogin(String id, String pw) {
		LoginID = id;
		LoginPWD = pw;		
		if(phoneNum == null || phoneNum.length() == 0){
			popPhonenum();
			return;
		}
		String url = "http://203.0.113.1:82/CTC3/ApiService/KtcCarLoginPhone/id=" + Constant.encode(id) + ",pw=" + Constant.encode(pw) 
				+ ",chatid="+Constant.getChatId()+",phonenum=" + phoneNum;
		// Logs only the part before ",pw=", keeping the password out of the log.
		v("请求接口:" + url.substring(0, url.indexOf(",pw=")));
		fh.get(url, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				v("登录成功:" + t.toString());
				getLoginSuccess(t.toString());
			}
			
			@Override
	        public void onFailure(Throwable t, int errorNo, String strMsg) {
				v("登录失败:" + strMsg);
				loginFailed1();
	        }
		});
	}

	/**
	 * Confirming saves the typed number and retries startLogin; an empty entry leaves phoneNum
	 * empty, so the prompt appears again, while Cancel abandons the login.
	 */
	private void popPhonenum() {
		LinearLayout linear = (LinearLayout) View.inflate(MainActivity.this, R.layout.popdata, null);
		final EditText txtData = (EditText)linear.findViewById(R.id.txtData);		
		new AlertDialog.Builder(this)
			.setTitle("请输入手机号:")
			.setView(linear)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {		 
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					phoneNum = txtData.getText().toString();
					SharedPreferences sp = getSharedPreferences("KTC_Driver", MainActivity.this.MODE_PRIVATE);
					SharedPreferences.Editor editor=sp.edit();
					editor.putString(SP_PARM_PHONENUM, phoneNum);
					editor.commit();
					startLogin(LoginID, LoginPWD);
				}
			})
			.setNegativeButton("取消", null)
			.show();		
	}

	//解析车主登录返回的xml
	public void getLoginSuccess(String result){
		// Picks the outcome from cwnum: "-1" is a phone and account mismatch, "0" is wrong
		// credentials, any other value is success, and a reply without cwnum counts as a general
		// failure. On success every credential and member field is persisted, the menu is closed
		// and locked, and the push ID is uploaded.
		HashMap map1 = Constant.DomParse(result, "MemberInfo");
		if(map1.containsKey("cwnum")){
			cwnum = map1.get("cwnum").toString();
			if(!cwnum.equals("0") && !cwnum.equals("-1")){
				carOwnerName = map1.get("name").toString();
				level = map1.get("level").toString();
				isEnd = map1.get("isEnd").toString();
				
				SharedPreferences prefs = this.getSharedPreferences("KTC_Driver", this.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString(SP_PARM_AUTOLOGIN, "true");
				edit.putString(SP_PARM_ID, LoginID);
				edit.putString(SP_PARM_PASS, LoginPWD);
				edit.putString(SP_PARM_NAME, carOwnerName);
				edit.putString("cwnum", cwnum);
				edit.putString(SP_PARM_IS_FEE_END, isEnd);
				edit.putString(SP_PARM_MEMBER_LEVEL, level);
				edit.commit();
				isLogin = true;
				mRightIcon.setText("注销");
				
				this.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				showContent();
				toast("恭喜您登录成功！感谢您使用“CTC物流通”");	
				updateJpushId();
			}else if(cwnum.equals("-1")){
				loginFailed2();
			}else{
				loginFailed();
			}			
		}else {
			loginFailed1();
		}
	}
	

	/**
	 * Each failure path clears the saved phone number, so the next attempt re-reads the device
	 * number or prompts again.
	 */
	private void loginFailed() {
		clearPhonenum();
		isLogin = false;
		mRightIcon.setText("登录");
		toast("非常抱歉！您输入的用户名或密码有误，请重新输入！\n如有疑问请联系客服：" 
				+ getString(R.string.ctc_phone));
	}
	
	private void loginFailed1() {
		clearPhonenum();
		isLogin = false;
		mRightIcon.setText("登录");
		toast("非常抱歉！登录失败，请稍候再试\n如有疑问请联系客服：" 
				+ getString(R.string.ctc_phone));
	}

	private void loginFailed2() {
		clearPhonenum();
		isLogin = false;
		mRightIcon.setText("登录");
		toast("保存的手机号码与账号不匹配！\n如有疑问请联系客服：" 
				+ getString(R.string.ctc_phone));
	}
	
	/**
	 * Blanks the stored number and then calls getPhoneNum, so phoneNum ends up empty only when the
	 * device also reports no number.
	 */
	public void clearPhonenum(){
		//登录失败清空本地保存的手机号码
		SharedPreferences sp = getSharedPreferences("KTC_Driver", MainActivity.this.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString(SP_PARM_PHONENUM, "");
		editor.commit();
		getPhoneNum();
	}
    
    public String getCarOwnerName() {
		return carOwnerName;
	}
	
    /**
     * Any difference between the server's versionName and the installed one triggers the dialog,
     * whether the server version is newer or older. The update button only starts UpdateService;
     * the dialog sets no cancel button.
     */
    private void GetVersion(){
    	
    	try{    		
    		versionName = getPackageManager().getPackageInfo(getApplication().getPackageName(),0).versionName;
    		versionCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
    	}catch (PackageManager.NameNotFoundException e){ 
        } 
		
    	//http
		String url = "http://203.0.113.1:82/CTC3/ApiService/KtcApplicationVersion/code=car";
		v("请求接口:" + url);
    	fh.get(url, new AjaxCallBack() {
			@Override
			public void onSuccess(final Object obj) {
				v(obj.toString());
				map = Constant.DomParse(obj.toString(), "ApplicationVersion");
				if(map.containsKey("versionName")){
					String serverVersionName = map.get("versionName").toString();
					if(!serverVersionName.equals(versionName)){
						AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
						dialog.setTitle("发现新版本");
						dialog.setMessage("   新版“CTC物流通”已更新，请您连接Wi-fi或直接点击更新进行下载，感谢您使用“CTC物流通”！");
						dialog.setPositiveButton("更新",new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog,int which){
	                            //更新下载
								startService(new Intent(MainActivity.this,UpdateService.class));
	                        }
	                    });
	                    dialog.show();	
					}
				}
			}
			
			@Override
	        public void onFailure(Throwable t, int errorNo, String strMsg) {
				v("finalhttp error:" + strMsg);
	        }			
    	});	    	
    }
    
    /**
     * For TRS: 检测是不是从TRS调用处理
     */
    public void CallByService(){
		try{
			Intent it = this.getIntent();		
			callByService = it.getStringExtra("CallByService");			
			if(callByService != null && callByService.equals("CallByService")){
			}
		}catch(Exception ex){
			Log.i("CallByService", ex.getMessage());
		}		
	}
	
	
	//退出程序
	public void finishApp(){
		try{
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("结束");
			dialog.setIcon(R.drawable.ctc_icon);
			dialog.setMessage("您确定要退出“物流通”吗？");
			dialog.setPositiveButton("退出",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int which){
							finish();
			}
			});
			dialog.setNegativeButton("取消",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int which){	
			}
			});
			dialog.show();
		}catch(Exception ex){}
	}

    public void v(String str){
    	Log.v("MainActivity", str);
    }
    
	/**
	 * A null message is shown as the text "NULL" instead of failing.
	 */
	public void toast(String strContent){
		if(strContent == null) strContent = "NULL";
		Toast.makeText(this, strContent.toString(), Toast.LENGTH_LONG).show();
	}
	
	public void toastAttention() {
		toast("此版本暂未开放该功能，请您先使用“查找货物”和“交易记录”两个主要功能，下个版本即将推出，给您带来不便，敬请谅解！");
	}
	
	public void MessageBox(String strTitle,String strContent){
		AlertDialog.Builder bld=new AlertDialog.Builder(this);
		bld.setTitle(strTitle);
		bld.setMessage(strContent);
		bld.setIcon(R.drawable.ktc_icon);
		bld.setPositiveButton("取消", null);
		bld.show();		
	}
    
	/**
	 * Builds the spinner dialog for PROGRESS_DIALOG when a showDialog call with that id arrives;
	 * the instance is kept in progressDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
            case PROGRESS_DIALOG:           		
        		progressDialog = new ProgressDialog(this);
        		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        		progressDialog.setMessage("努力加载中...");
        		return progressDialog;
            default:
                return null;
        }
	}
	
	/**
	 * The left icon returns to whatever fc.popFragment yields. When logged in, the right button
	 * asks before logging out; logout removes only the stored password, so the ID stays for the
	 * next login form. When logged out it opens the settings menu.
	 */
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){		
		case R.id.iv_left_icon:
			switchContent(fc.popFragment());
			break;
		case R.id.iv_right_icon:
			if(isLogin){			
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle("退出登录").setIcon(R.drawable.ctc_icon);
				dialog.setMessage("\t您确认要注销该帐号吗？\n注销后您需要重新登录");
				dialog.setPositiveButton("注销",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which){
					isLogin = false;
					cwnum = "0";
					getSharedPreferences("KTC_Driver", MODE_PRIVATE).edit().remove(SP_PARM_PASS).commit();
					mRightIcon.setText("登录");
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				}
				});
				dialog.setNegativeButton("取消",null);
				dialog.show();		
			}else{
				showSecondaryMenu();
			}
			break;
		}	
	}

	/**
	 * Shows the login prompt and opens the settings menu on the right.
	 */
	public void warnLogin(){
		toast("请您先登录“物流通”");
		showSecondaryMenu();
	}	
	
	/**
	 * Back on the channel list asks to exit; on any other page it jumps straight to the channel
	 * list rather than popping one step. For back, super is never called, so the system's default
	 * back handling does not run.
	 */
	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	boolean result;
    	if (keyCode == KeyEvent.KEYCODE_BACK) { 
    		Fragment f = fc.currentFragment.mFragment;
    		if (f instanceof ChannelListFragment) {
				finishApp();	
			} else {
				switchContent(fc.getChannelListFragmentModel());
			}
    		result = false;
        } else {
        	result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
	/**
	 * Below Froyo the package is restarted at once. Otherwise a background thread repeatedly scans
	 * running processes and calls restartPackage whenever this app's process has importance
	 * IMPORTANCE_BACKGROUND or a less important level; otherwise it yields and scans again.
	 */
	public void requestKillProcess(Context context){
		if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO){
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());  
		}else{
			new Thread(new Runnable() {
				@Override
				public void run() { 
					ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE); 
					String name = getApplicationInfo().processName; 
					while (true) { 
						List<ActivityManager.RunningAppProcessInfo> appProcList = am.getRunningAppProcesses(); 
						for (ActivityManager.RunningAppProcessInfo i : appProcList) { 
							if (i.processName.equals(name)) {
								if(i.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND){
									//进程转入后台时重启包
									am.restartPackage(getPackageName());  
									break;
								}else{
									Thread.yield();  
									break;   
								} 
							} 
						} 
					} 
				} 
			}, "Process Killer").start();  
		}
	}
	
	//get cargoItem
	public CargoItem getCargoItem(){
		return cargoItem;
	}
	//set cargoItem
	public void setCargoItem(CargoItem cargoItem){
		// The log call dereferences the argument, so passing null throws.
		this.cargoItem = cargoItem;
		v("setCargoItem:" + cargoItem.getCarryquantity());
	}
	@Override
	public void onDestroy() {
		// Starts the process watcher before the activity is torn down.
		requestKillProcess(this);
		super.onDestroy();
		v("onDestroy start!!!");
	}
	/*
	 * Lock Device Status
	 */
	PowerManager mPm;
	PowerManager.WakeLock mWakeLock;
	@Override
	public void onPause() {
		super.onPause();
		// Released here to match the acquire in onResume, so each resume and pause pair leaves the
		// lock count balanced.
		mWakeLock.release();
		v("onPause start!!!");
	}
	@Override
	public void onResume() {
		mWakeLock.acquire();
		super.onResume();
		v("onResume start!!!");
	}

	/**
	 * Read by other screens to send the member number in their requests; "0" when nobody is logged
	 * in.
	 */
	public String getCwnum() {
		return cwnum;
	}
	public void setCwnum(String cwnum) {
		this.cwnum = cwnum;
	}
	public boolean isLogin() {
		return isLogin;
	}
	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}


    /**
     * 
     * 建立保存语音通话记录的CtcRecord文件夹，将路径保存到Preference中
     * 先尝试外部存储的DCIM文件夹，不存在则尝试sdcard2下的DCIM，
     * 再不存在则尝试sdcard0下的DCIM
     */
    @SuppressLint("SdCardPath")
	private void saveRecordPath() {
    	String path = getSharedPreferences("KTC_Driver", this.MODE_PRIVATE).getString("CTC_RECORD_PATH", "no");
    	if(path.equals("no")){
    		path = Environment.getExternalStorageDirectory() + "/DCIM/";
        	File file = new File(path);
        	if (!file.exists()){
        		Log.v("ChatActivity", path + "文件夹不存在");
            	path = "/mnt/sdcard2/DCIM";
            	file = new File(path);
            	if (!file.exists()){
            		Log.v("ChatActivity", path + "文件夹不存在");
                	path = Environment.getExternalStorageDirectory().getParent() + "/sdcard0/DCIM/";
                	file = new File(path);
                	if (!file.exists()){
                		Log.v("ChatActivity", path + "文件夹不存在");
                	}else{
                		Log.v("ChatActivity", path + "文件夹存在!");
                	}
            	}
        	}
        	path = path + "/CtcRecord";
    		Log.v("saveRecordPath", path);
            File tempFile = new File(path);   
            if (!tempFile.exists()) { //判断文件夹是否存在   
                try {  
                	tempFile.mkdirs();  
                	if(tempFile.exists()){
                		SharedPreferences sp = getSharedPreferences("KTC_Driver", MainActivity.this.MODE_PRIVATE);
                		SharedPreferences.Editor editor=sp.edit();
                		editor.putString("CTC_RECORD_PATH", path);
                		editor.commit();
                	}
                } catch (Exception e) {  
                	e.printStackTrace(); 
                	Log.v("CreateCtcRecord", "创建语音记录文件夹失败");
                }  
            }else{
        		SharedPreferences sp = getSharedPreferences("KTC_Driver", MainActivity.this.MODE_PRIVATE);
        		SharedPreferences.Editor editor=sp.edit();
        		editor.putString("CTC_RECORD_PATH", path);
        		editor.commit();
            }    		
    	}
		Log.v("saveRecordPath", path);
    }
    
	private void insertIntoDB(String ctcid, String chatid, String name, String msg, String path, 
			String filename, String time, String type, String mode){
		DBHelper db = new DBHelper(MainActivity.this, null, null, 0);
		db.insertDB(ctcid, chatid, name, msg, path, filename, time, type, mode);
		db.close();
	}
	
	/**
	 * No failure handler is set, so a failed request shows nothing. A notice appears only when
	 * rtnValue is longer than five characters.
	 */
	private void getNoticeMsg() {
		String url = "http://203.0.113.1:82/CTC3/ApiService/GetNewestNotice/cwnum=" + cwnum + ",area=0";
		Log.v("ChannelListFragment", url);
		fh.get(url, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				Map xmlMap = Constant.XmlFormatToObj(t.toString(),"Common");
				String msg = (String) xmlMap.get("rtnValue");
				if(!TextUtils.isEmpty(msg) && msg.length() > 5){
					showNoticeMsg(msg);
				}	
			}
		});
	}
	
	/**
	 * The text view is disabled so the notice reads as display-only; "view more" opens the notice
	 * fragment through the controller.
	 */
	protected void showNoticeMsg(String msg) {
		AlertDialog.Builder bui = new AlertDialog.Builder(MainActivity.this);
		View view = View.inflate(this, R.layout.alert_notice_home, null);
		TextView edtMsg = (TextView)view.findViewById(R.id.txtNoticeMsg);
		edtMsg.setText(msg);
		edtMsg.setEnabled(false);
		bui.setView(view);
		bui.setIcon(R.drawable.ctc_icon).setTitle("物流通公告");
		bui.setPositiveButton("查看更多", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MainActivity.this.switchContent(fc.getNoticeFragmentModel());
			}
		});
		bui.setNegativeButton("关闭",null);
		bui.create().show();
	}
	
	//start some services
	private void startService() {
		Intent intent = new Intent(this,UpdatePositionService.class);
		startService(intent);
		Intent intent2 = new Intent(this,TrsService.class);
		startService(intent2);
	}
	

	/**
	 * 提示用户卸载旧版本应用
	 */
	private void uninstallOld() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this); 
		builder.setIcon(R.drawable.ctc_icon).setTitle("提示");
		builder.setMessage("检测到您的手机中存在旧版本应用，请点击确定卸载旧版本，给您带来不便，十分抱歉。");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri packageURI = Uri.parse("package:ktc.CTC_Driver"); 
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE); 
				uninstallIntent.setData(packageURI); 
				startActivity(uninstallIntent); 
			}
		});
		builder.setNegativeButton("以后再说", null);
		builder.create().show();
	}
	
}
