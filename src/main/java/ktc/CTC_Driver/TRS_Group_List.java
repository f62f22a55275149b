/*
 * Activity that lets a driver search for groups, list them and join one, then hands the joined
 * group's details back to the caller. onCreate reads a member id and a filter value from the
 * launching intent, wires the buttons and row taps, and starts a load. SetList checks
 * connectivity, shows a spinner and runs WorkSetList on a worker thread, which downloads the list
 * into the shared map field and refills the adapter; the handler then refreshes the list and hides
 * the spinner. A row tap either opens a password prompt or requests the join directly, depending
 * on the PwdYN flag at that row's position. After a successful join the group info is fetched,
 * saved under the "KTC_Driver" preferences and returned with RESULT_OK before the activity
 * finishes.
 */
package ktc.CTC_Driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ctc.constant.Constant;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

//工人入住小组

public class TRS_Group_List extends Activity {
	
	/**
	 * Member id taken from the "cwnum" intent extra; it goes into every join and group-info
	 * request.
	 */
	String cwnum="";
	IconTextView temp;
	IconTextListAdapter adapter;
	ProgressDialog progressDialog;
	ListView list;
	EditText txtData;
	/**
	 * Result of the last list download: each key ("idx", "GroupName", "name", "regdate", "PwdYN")
	 * maps to a value that the code splits on commas into arrays aligned by row, so index i in
	 * each array describes the i-th row of the adapter.
	 */
	HashMap map;
	/**
	 * Base of every request; a call appends the method name, a slash and comma-separated key=value
	 * pairs, for example TRS_Group_EnterGroup/MemberID=A1,Group_idx=7.
	 */
	String APISERVER="http://203.0.113.10:82/CTC3/ApiService/";
    /**
     * Taken from the "Static" intent extra and sent unchanged as the Static parameter of the list
     * request.
     */
    String Static="" ;
    /**
     * The launching intent is kept so the join callbacks can attach group details to it and return
     * it through setResult.
     */
    Intent intent = null;
    
    /**
     * HTTP client for the asynchronous join and group-info calls; init sets it first thing in
     * onCreate, so it is ready before any click can use it.
     */
    private FinalHttp fh;
    /**
     * Id of the managed spinner dialog; showDialog with this id leads to onCreateDialog building
     * it on first use.
     */
    private final int PROGRESS_DIALOG = 0;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_trs_group_list);
        
        //初始化 fh对象
 		init();
 		
        list = (ListView) findViewById(R.id.list);
		adapter = new IconTextListAdapter(this);
		list.setAdapter(adapter);	
		
		// Extras are read before SetList because WorkSetList puts Static into the request, and
		// initControls must run before SetList because WorkSetList reads txtData.
		try {			 
			intent = getIntent();
			cwnum=intent.getStringExtra("cwnum");
			
			Static=intent.getStringExtra("Static");
			
			initControls();
			initProc();
			SetList();
		} 
	    catch (Exception ex) 
	    {
	        // Any failure during setup is only shown as a toast; the activity stays open.
	        toast(ex.toString());
	    }
	}
	private void initControls(){	
		
		Button btnMain = (Button) findViewById(R.id.btnMain);
		Button btnSearch = (Button) findViewById(R.id.btnSearch);		
		// The main button closes the activity without calling setResult.
		btnMain.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	finish();
	        }});
		
		// Search hides the keyboard from the query field and reloads the list with the field's
		// current text as the hint.
		btnSearch.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	     		if(imm.isActive())
	     			imm.hideSoftInputFromWindow(txtData.getWindowToken(), 0);
	        	SetList();
	        }});
		txtData = (EditText) findViewById(R.id.txtData);
	}
	
	private void initProc(){	    	  
		// Row position arg2 indexes PwdYN directly, which relies on the adapter holding rows in
		// the same order WorkSetList read them from map. Example: idx "7,9" and PwdYN "N,Y";
		// tapping the second row gives PwdYN[1] = "Y", so the password dialog opens for group 9.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				IconTextItem Item = (IconTextItem) adapter.getItem(arg2);
				String[] data = Item.getData();	
				String[] idx = map.get("idx").toString().split(",");
				String[] PwdYN = map.get("PwdYN").toString().split(",");
				if(PwdYN[arg2].equals("Y") == true){
					EnterPassword(data, arg2);
				}else{
					// Without a password, the tapped row's fifth field (its idx) is matched
					// against the ids, and the join request is sent for the matching one.
					for(int i=0;i<idx.length;i++){
							if(data[4].toString().equals(idx[i].toString()))
							{
								String url = APISERVER + "TRS_Group_EnterGroup" +"/"+"MemberID="+cwnum+",Group_idx="+idx[i].toString();
								Log.v("TRS_Group", url);
								// On success the "Common" element of the response is parsed;
								// rtnValue "0" means the join was refused, and any other value
								// triggers a second request for the member's current group info.
								fh.get(url, new AjaxCallBack<Object>(){
					                @Override
					                public void onSuccess(Object t) {
					                    HashMap mapTRSJoin = Constant.DomParse(t.toString(), "Common");
					            		if(mapTRSJoin.containsKey("rtnValue")){
					            			 String rtnValue = (mapTRSJoin.get("rtnValue")).toString();
					            			 if(rtnValue.equals("0")){
					            				toast("加入小组失败");
					            			} else {
					            				 // 加入小组成功后执行
					            				 // 首先获取小组相信信息
					            				 
					            				String url = APISERVER + "GetMyTrsGroupInfo" +"/"+"cwnum="+cwnum;
					            				Log.v("TRS_Group", url);
												fh.get(url, new AjaxCallBack<Object>(){
									                @Override
									                public void onSuccess(Object t) {
									                	Log.v("TRS_Group", t.toString());
									                	HashMap mapTRSInfo = Constant.DomParse(t.toString(), "TrsGroupInfo");
									            		// Only a response carrying GroupIDX counts as
									            		// complete: the four fields are written to
									            		// preferences, placed on the intent returned to the
									            		// caller, and the activity finishes. Without
									            		// GroupIDX nothing happens and the list stays open.
									            		if(mapTRSInfo.containsKey("GroupIDX")){
									            			String lGroupIDX = (mapTRSInfo.get("GroupIDX")).toString();
									            			String lGroupName = (mapTRSInfo.get("GroupName")).toString();
									            			String lGroupSum = (mapTRSInfo.get("GroupSum")).toString();
									            			String lGroupAdmin = (mapTRSInfo.get("GroupAdmin")).toString();
									            			//保存小组信息
									            			SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
									            			SharedPreferences.Editor edit = prefs.edit();
									            			edit.putString("GroupIDX", lGroupIDX);
													        edit.putString("GroupName", lGroupName);
													        edit.putString("GroupSum", lGroupSum);
													        edit.putString("GroupAdmin", lGroupAdmin);
							            					edit.commit();
							            					//Intent
							 								intent.putExtra("GroupIDX", lGroupIDX);
							 								intent.putExtra("GroupName", lGroupName);
							 								intent.putExtra("GroupSum", lGroupSum);
							 								intent.putExtra("GroupAdmin", lGroupAdmin);
							 								setResult(RESULT_OK, intent);
							 								finish();
									            		}
									                }     
									            });
					            				
					            				
					            			}
					            		}
						            }
						            // Failures of the join request are not reported to the user.
						            @Override
						            public void onFailure(Throwable t, int errorNo, String strMsg) {
						            }
						        });
								
								ConvertUtil helper= new ConvertUtil();	
								HashMap mapTRSJoin = new HashMap();
								String Param = "MemberID="+cwnum+",Group_idx="+idx[i].toString() ;
								mapTRSJoin = helper.DownloadAPIData(APISERVER+"TRS_Group_EnterGroup"+"/", Param,"1","Common","");
								if(mapTRSJoin.containsKey("rtnValue"))
								{
									 String rtnValue = (mapTRSJoin.get("rtnValue")).toString();
									 if(rtnValue.equals("0")){
										toast("加入小组失败");
									 } else {
										// 加入小组成功后执行
										// 首先获取小组相信信息
										 HashMap mapTRSInfo = new HashMap();
										 String Param1 = "cwnum="+cwnum ;
										 mapTRSInfo = helper.DownloadAPIData(APISERVER+"GetMyTrsGroupInfo"+"/", Param1,"1","TrsGroupInfo","");
										 if(mapTRSInfo.containsKey("GroupIDX")){
					            			
											 	String lGroupIDX = (mapTRSInfo.get("GroupIDX")).toString();
					            				String lGroupName = (mapTRSInfo.get("GroupName")).toString();
					            				String lGroupSum = (mapTRSInfo.get("GroupSum")).toString();
					            				String lGroupAdmin = (mapTRSInfo.get("GroupAdmin")).toString();
					            				//保存小组信息
					            				SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
					            				SharedPreferences.Editor edit = prefs.edit();
												edit.putString("GroupIDX", lGroupIDX);
			    					            edit.putString("GroupName", lGroupName);
			    					            edit.putString("GroupSum", lGroupSum);
			    					            edit.putString("GroupAdmin", lGroupAdmin);
					            				edit.commit();
					            				//Intent
					 							intent.putExtra("GroupIDX", lGroupIDX);
					 							intent.putExtra("GroupName", lGroupName);
					 							intent.putExtra("GroupSum", lGroupSum);
					 							intent.putExtra("GroupAdmin", lGroupAdmin);
					 							setResult(RESULT_OK, intent);
					 							finish();
					            			} 
									}
							
								 }
							}
					}
				}	
			}
		});
	}
	/**
	 * Loads run only when Wi-Fi or mobile data is connected; otherwise a dialog asks the user to
	 * check the network and the list is left as it was.
	 */
	public void SetList()
	{
		try
		{
			String tmp = InternetChech();
			if(tmp.equals("true"))
			{
				showDialog(PROGRESS_DIALOG);
				// The download runs off the UI thread; the empty message sent afterwards is what
				// lets the handler refresh the list and hide the spinner on the UI thread.
				new Thread(new Runnable()
				{
					public void run()
					{		
						WorkSetList();
						Message msg = handler.obtainMessage();
						handler.sendMessage(msg);
					}
				}).start();

			} else {
				MessageBox("网络错误", "请检查网络连接");			
			}
		} 
		catch (Exception ex) {
		}
	}
	private void WorkSetList(){	
		ConvertUtil helper = new ConvertUtil();
		try 
		{
			// An empty query is sent as "_" so the Hint parameter is never empty in the request.
			String strHint = txtData.getText().toString();
			if(strHint.equals(""))
				strHint="_";
				map = new HashMap();
				String Param = "Hint="+strHint+","+"Static="+Static;
				// The result replaces map, so later row taps and the password dialog read ids and
				// flags from this load.
				map = helper.DownloadAPIData(APISERVER+"TRS_Group_List2"+"/", Param,"2","ArrayOfTrsGroupList2","TrsGroupList2");
				
				// Old rows are cleared first so a search shows only the new result; when the
				// response has no "idx" key, the list ends up empty.
				adapter.removiItemAll();
				if(map.containsKey("idx"))
				{
					String idx[] = (map.get("idx")).toString().split(",");	
					String GroupName[] = (map.get("GroupName")).toString().split(",");				
					String name[] = (map.get("name")).toString().split(",");	
					String regdate[] = (map.get("regdate")).toString().split(",");
					for(int i=0; i < idx.length; i++)
					{
						
						 String strRegdate = regdate[i].toString();
						 // Only the first ten characters of each regdate are shown; a shorter
						 // value throws StringIndexOutOfBoundsException, which the catch below
						 // handles.
						 strRegdate = strRegdate.substring(0, 10);
						 // Row fields are group name, an empty second field, name, date, and idx
						 // as the fifth; row taps read data[4] to identify the group.
						 adapter.addItem(new IconTextItem(GroupName[i].toString(),"",name[i].toString(),strRegdate,idx[i].toString()));
					}					
				}
				
		}	 
		catch (Exception e) 
		{
			// On any error the spinner is dismissed here; the worker thread still sends its
			// message afterwards.
			dismissDialog(PROGRESS_DIALOG);
		}
	}	
	/**
	 * The handler is created as a field during construction, on the main thread, so handleMessage
	 * runs on the UI thread whichever thread sends the message.
	 */
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() 
	{		
			public void handleMessage(Message msg) 
			{
				// notifyDataSetInvalidated makes the list rebuild its rows from the adapter's
				// current items.
				adapter.notifyDataSetInvalidated();
				dismissDialog(PROGRESS_DIALOG);     
			}
	};
	public void toast(String strContent)
	{
		// A null text is shown as "NULL" instead of failing.
		String Content = strContent == null ? "NULL":strContent;
		Toast toast = Toast.makeText(this, Content.toString(), Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Menu is consumed without effect, Back finishes without calling setResult, and every other
	 * key goes to the default handling.
	 */
	public boolean onKeyDown(int KeyCode, KeyEvent event){
		switch(KeyCode){
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			return super.onKeyDown(KeyCode, event);
		}
		return true;
	}	

	
	/**
	 * Builds the spinner the first time showDialog(PROGRESS_DIALOG) is called; unknown ids yield
	 * null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("信息加载中...");
			dialog = progressDialog;
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		finish();
	}
	/**
	 * Alert with a single close button that only dismisses it.
	 */
	public void MessageBox(String strTitle,String strContent){
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setTitle(strTitle);
		bld.setMessage(strContent);
		bld.setIcon(R.drawable.m_icon);
		bld.setPositiveButton("关闭",null);
		bld.show();		
	}
    
    @Override
    public void onStart() {
        super.onStart();
        // The activity is about to become visible.
    }
    @Override
    public void onPause() {
        super.onPause();
        // Another activity is taking focus (this activity is about to be "paused").
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity has become visible (it is now "resumed").
    }
    @Override
    public void onStop() {
        super.onStop();
        // The activity is no longer visible (it is now "stopped")
    }
	
	
	/**
	 * Row view that inflates the item layout into itself and copies data fields 0 to 4 into five
	 * text views; the adapter reuses it by calling setText.
	 */
	public class IconTextView extends LinearLayout {
		IconTextItem aItem;
	    private TextView mText01;
	    private TextView mText02;
	    private TextView mText03;
	    private TextView mText04;
	    private TextView mText05;
	    
	    
	    public IconTextView(Context context, IconTextItem aItem) {
	        super(context);
	        
	        // Layout Inflater
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        inflater.inflate(R.layout.all_trs_group_listitem, this, true);
			
	        // Text01
	        mText01 = (TextView)findViewById(R.id.data1);
	        mText01.setText(aItem.getData(0));
	        // Text02
	        mText02 = (TextView)findViewById(R.id.data2);
	        mText02.setText(aItem.getData(1));
	        // Text03
	        mText03 = (TextView)findViewById(R.id.data3);
	        mText03.setText(aItem.getData(2));
	        // Text04
	        mText04 = (TextView)findViewById(R.id.data4);
	        mText04.setText(aItem.getData(3));
	        // Text05
	        mText05 = (TextView)findViewById(R.id.data5);
	        mText05.setText(aItem.getData(4));
	        this.aItem = aItem;
	    }
	    
	    public void setIcon(Drawable icon) {
	    }
	    /**
	     * Indices 0 to 4 map to the five text views; any other index is ignored.
	     */
	    public void setText(int index, String data) {
			if(index == 0){
				mText01.setText(data);
			} else if(index == 1)
				mText02.setText(data);
			else if(index == 2)
				mText03.setText(data);
			else if(index == 3)
				mText04.setText(data);
			else if(index == 4)
				mText05.setText(data);	
		}
	    
	    /**
	     * Returns the second text view (data2), not the first.
	     */
	    public TextView getText1() {
	    	return mText02;
	    }
	    
	    public IconTextItem getIconTextItem() {
	    	return aItem;
	    }
	    
	}
	/**
	 * Row model holding the row's strings; WorkSetList uses the five-string constructor, and index
	 * 4 holds the group idx.
	 */
	public class IconTextItem {
		
	    private boolean mSelectable = true;
	    private Drawable mIcon;
	    private String[] mData;
	    
	    public IconTextItem(Drawable icon, String[] obj) {
	        mIcon = icon;
	        mData = obj;
	    }
	    
	    public IconTextItem(String obj01, String obj02,String obj03, String obj04,String obj05) {
	        mData = new String[5];
	        mData[0] = obj01;
	        mData[1] = obj02;
	        mData[2] = obj03;
	        mData[3] = obj04;
	        mData[4] = obj05;
	    }  
	    
	    public boolean isSelectable() {
	        return mSelectable;
	    }
	    
	    public void setSelectable(boolean selectable) {
	        mSelectable = selectable;
	    }

	    public String[] getData() {
	        return mData;
	    }
	    
	    /**
	     * Returns null when there is no data or the index is past the end, so asking a five-field
	     * item for index 5 gives null rather than an exception.
	     */
	    public String getData(int index) {
	        if (mData == null || index >= mData.length) {
	        	return null;
	        }
	        return mData[index];
	    }
	    
	    public void setData(String[] obj) {
			mData = obj;
		}

	    public void setIcon(Drawable icon) {
	        mIcon = icon;
	    }
	    
	    public Drawable getIcon() {
	        return mIcon;
	    }
	    
	    /**
	     * Equality check only: returns 0 when both arrays have the same length and equal elements,
	     * and -1 otherwise, never a positive value; throws IllegalArgumentException when this item
	     * has no data.
	     */
	    public int compareTo(IconTextItem other) {
	        if ( mData != null) {
	        	String[] otherData = other.getData();
	            if (mData.length == otherData.length){
	            	for (int index = 0; index < mData.length; index++){
	            		if (!mData[index].equals(otherData[index])){
	            			return -1;
	            		}
	            	}
	            }
	            else{
	            	return -1;
	            }
	        } else {
	           throw new IllegalArgumentException();
	        }
	        return 0;
	    }
	}  
	/**
	 * List adapter backed by an in-memory list of IconTextItem; WorkSetList clears and refills it,
	 * and the handler's notifyDataSetInvalidated makes the list show the change.
	 */
	public class IconTextListAdapter extends BaseAdapter {
		
	    private Context mContext;
	    private List<IconTextItem> mItems = new ArrayList<IconTextItem>();
	    
	    public IconTextListAdapter(Context context) {
	        mContext = context;
	    }
	    
	    public void addItem(IconTextItem it) { mItems.add(it); }
	    public void removiItemAll() { mItems.clear(); }
		
	    /**
	     * Stores the caller's list itself, so later changes to that list show up here.
	     */
	    public void setListItems(List<IconTextItem> lit) { mItems = lit; }
	    
	    
	    public int getCount() { return mItems.size(); }
	    
	    public Object getItem(int position) { return mItems.get(position); }
	    
	    public boolean areAllItemsSelectable() { return false; }
	    
	    /**
	     * Positions outside the list return false instead of throwing.
	     */
	    public boolean isSelectable(int position) {
	        try {
	        	return mItems.get(position).isSelectable();	
	        } catch (IndexOutOfBoundsException aioobe) {
		        return false;
	        }
	    }
	    
	    public long getItemId(int position) {
	        return position;
	    }
	    
	    /**
	     * A new row view is made only when no recycled view is given; otherwise the recycled one
	     * is refilled through setText. For indices 5 and 6, getData returns null and setText
	     * ignores them.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	        IconTextView itemView;
	        if (convertView == null) {
	            itemView = new IconTextView(mContext, mItems.get(position));
	        } else {
	        	itemView = (IconTextView) convertView;
	            itemView.setText(0, mItems.get(position).getData(0));
	            itemView.setText(1, mItems.get(position).getData(1));
	            itemView.setText(2, mItems.get(position).getData(2));
	            itemView.setText(3, mItems.get(position).getData(3));
	            itemView.setText(4, mItems.get(position).getData(4));		            
	            itemView.setText(5, mItems.get(position).getData(5));
	            itemView.setText(6, mItems.get(position).getData(6));
	        }
	        return itemView;
	    }
	}
	
	
	// Enter Password
	public void EnterPassword(final String[] data,final int poi){
		// Shows a password prompt for the tapped row; data holds that row's fields and poi is its
		// position, which indexes the ids in map the same way the rows were built.
		LinearLayout linear = (LinearLayout) View.inflate(this, R.layout.popdata, null);
		final EditText txtData = (EditText) linear.findViewById(R.id.txtData);
		final TextView lblData = (TextView) linear.findViewById(R.id.lblData);
		txtData.setInputType(InputType.TYPE_CLASS_TEXT);
		txtData.setPrivateImeOptions("defaultInputmode=korea;symbol=false");
		lblData.setText("请输入密码");
		
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setTitle("请输入密码").setView(linear).setPositiveButton("确定", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
					// The id is read again from map at position poi and must equal the row's
					// data[4] before any request is sent; if they differ, the dialog closes with
					// no request.
					String idx;
					if(map.get("idx").toString().split(",") != null)
						idx = map.get("idx").toString().split(",")[poi];
					else
						idx = null;
					// A blank or whitespace-only password is sent as the marker "PwdisNull", so
					// the Pwd parameter is never empty.
					String Pwd = txtData.getText().toString();
					
					if(Pwd.trim().length() == 0)
						Pwd = "PwdisNull";
					//判断所选项的idx
					//判断输入的密码，并提交执行加入小组的命令
					
					if(data[4].toString().equals(idx)) {
						try
				 		{
				 			// Newlines in the id and password become a literal backslash followed
				 			// by n; the password is then passed through Constant.encode before
				 			// being placed in the request.
				 			String url = APISERVER + "TRS_Group_EnterGroup2" +"/"+"MemberID="+cwnum+",Group_idx="+idx.toString().replace("\n","\\n")+",Pwd="+Constant.encode(Pwd.replace("\n","\\n"));
				 			fh.get(url, new AjaxCallBack<Object>(){
				                @Override
				                public void onSuccess(Object t) {
				                	Map mapTRSJoin = Constant.DomParse(t.toString(), "Common");
				            		// rtnValue "-1" is reported as a wrong password and "0" as a
				            		// failed join; any other value counts as success and leads to
				            		// the group-info request. A response without rtnValue does
				            		// nothing.
				            		if(mapTRSJoin.containsKey("rtnValue")){
				            			 String rtnValue = (mapTRSJoin.get("rtnValue")).toString();
				            			 if(rtnValue.equals("-1")){
				            				 toast("密码错误");
				            			 } else if(rtnValue.equals("0")){
				            				 toast("加入失败");
				            			 } else{
				            				// 加入小组成功后执行
												// 首先获取小组相信信息
												
												String url = APISERVER + "GetMyTrsGroupInfo" +"/"+"cwnum="+cwnum;
												fh.get(url, new AjaxCallBack<Object>(){
									                @Override
									                public void onSuccess(Object t) {
									                	 HashMap mapTRSInfo = Constant.DomParse(t.toString(), "TrsGroupInfo");
									            		// Completes the same way as the password-free path:
									            		// preferences are saved, the details are returned on
									            		// the intent with RESULT_OK, and the activity
									            		// finishes.
									            		if(mapTRSInfo.containsKey("GroupIDX")){
									            			String lGroupIDX = (mapTRSInfo.get("GroupIDX")).toString();
									            			String lGroupName = (mapTRSInfo.get("GroupName")).toString();
									            			String lGroupSum = (mapTRSInfo.get("GroupSum")).toString();
									            			String lGroupAdmin = (mapTRSInfo.get("GroupAdmin")).toString();
									            			//保存小组信息
									            			SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
									            			SharedPreferences.Editor edit = prefs.edit();
									            			edit.putString("GroupIDX", lGroupIDX);
													        edit.putString("GroupName", lGroupName);
													        edit.putString("GroupSum", lGroupSum);
													        edit.putString("GroupAdmin", lGroupAdmin);
							            					edit.commit();
							            					//Intent
							 								intent.putExtra("GroupIDX", lGroupIDX);
							 								intent.putExtra("GroupName", lGroupName);
							 								intent.putExtra("GroupSum", lGroupSum);
							 								intent.putExtra("GroupAdmin", lGroupAdmin);
							 								setResult(RESULT_OK, intent);
							 								finish();
									            		}
									                }})
												
												
								;
			            				 
			            			 }
				            		}
				                }
				            });

				 		} catch(Exception ex)
				 		{
				 			// Errors while building or sending the request are printed and
				 			// reported with a toast.
				 			ex.printStackTrace();
				 			toast("加入房间失败");
				 		}
					}
					
				}
	        })
        .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                /* User clicked Cancel */
	        }}).show();
	}
	/**
	 * Reads rtnValue elements from an XML stream and returns the text of the last one found;
	 * returns "0" when none is present or parsing fails.
	 */
	public String ParsingData(InputStream input){
		String rtnValue = "0";
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(input));
			while(parser.next() != XmlPullParser.END_DOCUMENT){
				String name = parser.getName();
				if(name == null){
			
				} else if(name.equals("rtnValue")){
					rtnValue = parser.nextText();
				} 
			}
		} catch(Exception e){
			e.printStackTrace();
			rtnValue = "0";
		}
		return rtnValue;
	}
	
	 /**
	  * Returns the string "true" when Wi-Fi or mobile data is connected and "false" otherwise;
	  * SetList compares the result against "true".
	  */
	 private String InternetChech()
	 {
		 ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		    boolean isWifiConn = ni.isConnected();
		    NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // none without a cellular radio
		    // With the null check, only Wi-Fi decides the result on such devices.
		    boolean isMobileConn = mobile != null && mobile.isConnected();
		    String rtnValue = "true";
		    if(!isWifiConn && !isMobileConn) 
		    	rtnValue = "false";

		 return rtnValue; 
	 }
	 
	 /**
		 * @Description: 完成 fh的初始化
		 */
		private void init()
		{
			// Takes the shared FinalHttp instance from Constant; it must run before any fh.get
			// call, which is why onCreate calls it first.
			this.fh = Constant.getFinalHttp();
			
		}
		
}
