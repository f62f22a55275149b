/*
 * Splash screen that fades its layout in over 2 seconds and plays a frame animation. After 4
 * seconds it opens MainActivity and finishes. When the starting intent carries both LoginID and
 * LoginPWD, it first stores them with autoLogin set to "true" in the "KTC_Driver" preferences. A
 * delayed handler message 0 drives the switch, and onDestroy removes it.
 */
package ktc.CTC_Driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.ctc.control.MainActivity;

public class Intro extends Activity {
	
	View view;
	
	ImageView imageFrame;
	AnimationDrawable animation;
	/**
	 * Lets the frame animation start only on the first focus change, not on each later one.
	 */
	boolean flag=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.all_intro, null);
		super.setContentView(view);
		initParam();
		AlphaAnimation aa=new AlphaAnimation(0.3f, 1f);	
		aa.setDuration(2000);
		view.startAnimation(aa);
		FrameImage();
		
		initialize();
	}
	/**
	 * 从首次登录页传递过来的值
	 */
	private void initParam() {
		Intent intent=getIntent();
		String LoginID=intent.getStringExtra("LoginID");
		String LoginPWD=intent.getStringExtra("LoginPWD");
		// Both extras must be non-empty. Otherwise the stored preferences stay as they were.
		if(! TextUtils.isEmpty(LoginID) &&  !TextUtils.isEmpty(LoginPWD)){
			//被动确定自动登录，和记住密码状态为true。 方便主界面自动登录
			SharedPreferences pref = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("autoLogin", "true");
			editor.putString("userName", LoginID);
			editor.putString("passWord", LoginPWD);
			// commit writes synchronously, so the values are saved before onCreate goes on.
			editor.commit();

		}

	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(flag){
			flag=false;
			// Runs here rather than in onCreate, once the window has focus. FrameImage must
			// already have set animation, or this throws.
			animation.stop();
			 animation.start();
		}
	}

	private void gotoApp() {
		Intent intent=new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				gotoApp();
		};
	};

	private void initialize() {
		// Message what 0 after 4000 ms, the same code that onDestroy removes.
		handler.sendEmptyMessageDelayed(0, 4000);

	}

	@Override
	protected void onDestroy() {
		// Drops the pending message so gotoApp cannot start MainActivity after this screen is
		// destroyed.
		handler.removeMessages(0);
		super.onDestroy();
	}
	private void FrameImage(){
		imageFrame=(ImageView) view.findViewById(R.id.imageFrame);
		imageFrame.setBackgroundResource(R.drawable.animation_intro);	
		// The background must inflate as an AnimationDrawable, or this cast throws.
		animation = (AnimationDrawable) imageFrame.getBackground();	
	}

}
