/*
 * Hosts the Unity game in a full-screen activity and connects it to native services: Kakao
 * messaging, AdPOPcorn and ADBrix ad tracking, two in-app billing paths, and scheduled local
 * notifications. Unity calls public methods such as buyInAppItem, TStorePaymentRequest,
 * startLocalPush and SendAdBrixMessage. Most of these move onto the UI thread with runOnUiThread
 * before using Android APIs. Results go back to Unity through UnityPlayer.UnitySendMessage:
 * purchases go to the IAPPluginBase object and ad events go to AdBrixPlugin. The IabHelper created
 * in onCreate is shared by the purchase, consume and inventory listeners, and each listener
 * returns early once onDestroy has nulled it.
 */
package com.pelvovan.touchbunny;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.igaworks.adbrixtracersdk.interfaces.ADBrixManager;
import com.igaworks.adpopcorn.interfaces.AdPOPcornLauncher;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.igaworks.adpopcorn.interfaces.IRequestGetPopiconResult;
import com.kakao.unity.plugin.KakaoAndroid;
import com.kakao.unity.plugin.KakaoAndroidInterface;
import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TouchBunnyActivity extends UnityPlayerActivity implements KakaoAndroidInterface, IAdPOPcornEventListener {
    public Activity mActivity;
	private IapPlugin mPlugin;
	private PaymentRequestUtil mPaymentRequestUtil = new PaymentRequestUtil();
	/**
	 * Takes results from the T store callback and acts on them on the thread that constructed the
	 * activity. Messages 100 and 200 show their String as a toast. Message 101 carries the parsed
	 * Response and turns it into the receipt JSON sent to Unity.
	 */
	private Handler mUiHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
			else if(msg.what == 101)
			{
				Log.d("TOUCHBUNNY", "(String)msg.obj>> " + msg.obj.toString());

				Response response = (Response) msg.obj;
				JSONObject json = new JSONObject();
				try{
					// appId is the static field set by the latest TStorePaymentRequest, so the
					// receipt is tagged with that request's app id.
					json.put("appid", appId);
					json.put("txid", response.result.txid);
					json.put("signdata", response.result.receipt);
					Log.d("TOUCHBUNNY", json.toString());
					Log.d("TOUCHBUNNY", "json.toString().length() -> " + json.toString().length());

					// Unity receives an object with appid, txid and signdata keys; a JSON failure
					// sends OnErrorPurchase with a fixed text instead.
					UnityPlayer.UnitySendMessage("IAPPluginBase","OnCompletePurchase",json.toString());


				}catch (JSONException e) {
					e.printStackTrace();
					UnityPlayer.UnitySendMessage("IAPPluginBase","OnErrorPurchase", "Purchase fail");
				}

			}
			else if (msg.what == 200) {
				Toast.makeText(TouchBunnyActivity.this.getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature has to run before super.onCreate sets the content view, because
		// requesting a feature after content is added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mActivity = this;

		getWindow().takeSurface(null);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setFormat(PixelFormat.RGB_565);

		// Registers this activity as the KakaoAndroidInterface whose sendMessage and
		// kakaoUnityExtension are implemented below, and passes on the launch intent's data URI.
		KakaoAndroid.plugin = this;
		KakaoAndroid.uri = getIntent().getData();

		AdPOPcornLauncher.initAdPOPcorn(this);
		// This activity also implements the AdPOPcorn listener, so the On... callbacks near the
		// end of the class receive its events.
		AdPOPcornLauncher.setAdEventListener(this, this);

		AdPOPcornLauncher.save_resource_path(this, "assets");
		AdPOPcornLauncher.setSensorLandscapeEnable(this, true);

		AdPOPcornLauncher.useBridgeDialogPage(this, true);

		// The ID is only logged here. An empty string still takes the success branch; only null
		// reaches the error log.
		String deviceId = getAdpopcornDeviceId(getApplicationContext());
		if(deviceId != null){
			Log.d("AdPopCorn", "deviceId" +  deviceId);
		}
		else{
			Log.e("AdPopCorn","디바이스 정보를 가져 올 수 없습니다.");
		}

        mHelper = new IabHelper(this);
        mHelper.enableDebugLogging(true);
        
        // Setup is asynchronous. Only after it succeeds does the inventory query run, and the null
        // check covers onDestroy having disposed the helper first.
        mHelper.startSetup(new
             IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) 
            {
            	if (result.isSuccess())
            	{
            		if (mHelper == null) return;
            		mHelper.queryInventoryAsync(mGotInventoryListener);
            	}
            }
        });


    }




    /**
     * Prefers the telephony device ID and falls back to the Wi-Fi MAC address only when no
     * TelephonyManager is returned. It returns an empty string when neither service exists, and
     * returns null if the chosen getter gives null.
     */
    public String getAdpopcornDeviceId(Context context) {

		String adpopcornDeviceId = "";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm != null){

			adpopcornDeviceId = tm.getDeviceId();
		}else{
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(wm != null){
				WifiInfo wifiInfo = wm.getConnectionInfo();
				adpopcornDeviceId = wifiInfo.getMacAddress();
			}

		}
		return adpopcornDeviceId;
	}



    /**
     * Can be called from any thread because the dialog is built inside runOnUiThread. The positive
     * button finishes the activity; the negative button only dismisses the dialog.
     */
    public void ShowQuitDialog() {
    	runOnUiThread( new Runnable() {
            public void run() {             
            	new AlertDialog.Builder(TouchBunnyActivity.this)
            	.setTitle("게임 종료 ")
            	.setMessage("게임을 종료할까요?")
            	.setPositiveButton("확인 ", new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface arg0, int arg1) {
            			finish();
		                  }
            	})
            	.setNegativeButton("취소 ", null)
            	.show();    
            }
    	});			
    }
    
	@Override
	protected void onResume() 
	{
		super.onResume();
		// startSession here pairs with endSession in onPause, so each ADBrix session covers one
		// foreground period.
		KakaoAndroid.getInstance().resume(this);
		ADBrixManager.startSession(getApplicationContext());
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		ADBrixManager.endSession();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if (mHelper != null) {
			mHelper.dispose();
			// Nulling the helper after dispose is what the listeners' mHelper == null checks
			// detect, so callbacks that arrive late do nothing.
			mHelper = null;
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results that IabHelper claims for the purchase flow stop here. Any other result goes to
		// the superclass and then to Kakao.
		if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) return;
		super.onActivityResult(requestCode, resultCode, data);
		KakaoAndroid.getInstance().activityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void sendMessage(String target, String method, String params)
	{
		UnityPlayer.UnitySendMessage(target, method, params);
	}
	
	@Override
	public void kakaoUnityExtension(String params)
	{
		Log.d("kakao", "Unity3DforKAKAONativeActivity::kakaoUnityExtension");
		try {
			// Exceptions from the Kakao command are printed and swallowed, so they do not
			// propagate back to the caller.
			KakaoAndroid.getInstance().execute(this, params);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Starts a Play purchase with an empty developer payload. If mHelper is null, nothing happens
	 * and Unity gets no reply.
	 */
	public void buyInAppItem(final String productId){
		runOnUiThread(new Runnable() {
			public void run() {

				if (mHelper != null)
					mHelper.launchPurchaseFlow(TouchBunnyActivity.this, productId, RC_REQUEST, mPurchaseFinishedListener, "");

			}
		});
		
	}

	/**
	 * remainTime, title and message are parallel arrays: index i gives one alarm's delay in
	 * milliseconds from now plus its title and message. Each alarm uses request code i. For
	 * example, remainTime {60000, 3600000} fires one alarm a minute from now and one an hour from
	 * now.
	 */
	public void startLocalPush(final long[] remainTime,final String[] title,final String[] message){
		
		runOnUiThread(new Runnable() {
			public void run() {
				ArrayList<String> titleArrayList =new ArrayList<String>(Arrays.asList(title));
				ArrayList<String> messageArrayList =new ArrayList<String>(Arrays.asList(message));
				

				AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);	
				// Drop any alarms scheduled earlier before scheduling the new ones
				for(int i = 0 ; i<100 ; i++){
					Intent intent = new Intent(TouchBunnyActivity.this,SanAlarmReceiver.class);
					// cancel only finds an earlier alarm when the PendingIntent matches it: the
					// same receiver and the same request code. Extras are not part of that
					// comparison, so they can be left out here.
					PendingIntent sender = PendingIntent.getBroadcast(TouchBunnyActivity.this, i, intent, 0);
					am.cancel(sender);
					sender.cancel();
				}
				
				JSONObject root = new JSONObject();
				long startTime = System.currentTimeMillis();
				try {

					// The saved schedule records the base time each remainTime was measured from.
					// Each call overwrites the "json" key.
					root.put("startTime", System.currentTimeMillis());

					JSONArray jsonArray = new JSONArray();
					for(int i=0;i<remainTime.length;i++){
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("remainTime", remainTime[i]);
						jsonObject.put("title", titleArrayList.get(i));
						jsonObject.put("message", messageArrayList.get(i));

						jsonArray.put(jsonObject);
						
					}
					
					root.put("pushArray", jsonArray);
				} catch (Exception e) {
					// Whatever was built so far is still saved below
				}
				finally{
					// The finally block saves root even when building failed partway, for example
					// without pushArray if an element threw.
					SharedPreferences pref = getSharedPreferences("LocalPush",MODE_PRIVATE);
					SharedPreferences.Editor edit = pref.edit();
					edit.putString("json", root.toString());
					edit.commit();
				}

				for(int i=0 ; i<remainTime.length ; i++){
					
					long when = startTime +  remainTime[i];
					Intent intent = new Intent(TouchBunnyActivity.this,SanAlarmReceiver.class);
					intent.putExtra("title", titleArrayList.get(i));
					intent.putExtra("message", messageArrayList.get(i));	
					PendingIntent sender = PendingIntent.getBroadcast(TouchBunnyActivity.this, i, intent, 0);
					// RTC_WAKEUP fires at wall-clock time and wakes the device. Each alarm
					// broadcasts to SanAlarmReceiver with its own title and message extras.
					am.set(AlarmManager.RTC_WAKEUP, when, sender);
				}

			}
		});
		
	}

	/**
	 * Cancels the same request codes 0 to 99 that startLocalPush uses, then clears the whole
	 * LocalPush preferences file, including the saved schedule.
	 */
	public void stopLocalPush(){
		
		runOnUiThread(new Runnable() {
			public void run() {
				
				AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);	
				for(int i = 0 ; i<100 ; i++){
					Intent intent = new Intent(TouchBunnyActivity.this,SanAlarmReceiver.class);
					PendingIntent sender = PendingIntent.getBroadcast(TouchBunnyActivity.this, i, intent, 0);
					am.cancel(sender);
					sender.cancel();
				}
				
				SharedPreferences pref = getSharedPreferences("LocalPush",MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				edit.clear();
				edit.commit();
				
			}
		});
		
	}
	
	/**
	 * This request code is passed to launchPurchaseFlow so that onActivityResult can route the
	 * flow's result back to mHelper.
	 */
	static final int RC_REQUEST = 10001;
	IabHelper mHelper;

	/**
	 * On success Unity gets the purchase JSON and the item is then consumed, so every product can
	 * be bought again.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
		
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
        	if (mHelper == null) return;
            
            if (result.isFailure()) 
            {
            	UnityPlayer.UnitySendMessage("IAPPluginBase","OnErrorPurchase",result.getMessage());
                return;
            }
            else
            {
				UnityPlayer.UnitySendMessage("IAPPluginBase","OnCompletePurchase",purchase.toJSONString());

				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };
	
	/**
	 * Consume results are not reported anywhere; only the disposed-helper check runs.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
    {
	        public void onConsumeFinished(Purchase purchase, IabResult result)
	        {
	        	if (mHelper == null) return;
	        }
    };
	
	/**
	 * Runs once after setup succeeds and consumes every owned purchase without notifying Unity.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
	    	if (mHelper == null)	return;
	    	if (result.isFailure())	return;
	    	
	    	// Consume every owned item left over from earlier purchases
	    	for (Iterator<Purchase> it = inventory.getAllPurchases().iterator(); it.hasNext();) 
	    		mHelper.consumeAsync(it.next(), mConsumeFinishedListener);
		}
    };

	/**
	 * Creates the T store plugin in release mode on the UI thread. A failure is only printed and
	 * leaves mPlugin unchanged. TStorePaymentRequest uses mPlugin directly, so this must run
	 * first.
	 */
	void InitTStoreInAppPurchase()
	{

		runOnUiThread( new Runnable() {
            public void run() {             
        		try 
        		{
					mPlugin = IapPlugin.getPlugin(TouchBunnyActivity.this, "release");
        		}
        		catch(Exception e) 
        		{
        			e.printStackTrace();
        		}

        		Log.d("TSTORE", "InitTStoreInAppPurchase()");
            }
    	});		

	}

	/**
	 * These static fields are shared across instances and written by TStorePaymentRequest and its
	 * error callback. mUiHandler reads appId later.
	 */
	static int ret_code = 0;
	static String appId;
	/**
	 * Returns -1 when the plugin returns no Bundle or an empty request id, and 0 otherwise. The
	 * purchase outcome arrives later in onResponse and reaches Unity through mUiHandler message
	 * 101.
	 */
	int TStorePaymentRequest(final String appid, final String pid)
	{
		Log.d("TSTORE", "TStorePaymentRequest: "+appid+"/"+pid);
		ret_code = 0;

		appId = appid;
		String parameter = mPaymentRequestUtil.makePaymentRequest(appid, pid, "", "", ""); 
		Log.d("TSTORE", "parameter: "+parameter);
			
		Bundle req = mPlugin.sendPaymentRequest(parameter, new IapPlugin.RequestCallback() {
			@Override
			public void onResponse(IapResponse data) {
				// Each failure is shown as a toast through the handler. Only result code "0000"
				// counts as success and forwards the Response.
				if (data == null || data.getContentLength() <= 0 ) {
					mUiHandler.obtainMessage(100, "onResponse() response data is null").sendToTarget();
					return;
				}

				Response response = ConverterFactory.getConverter().fromJson(data.getContentToString());
				if (response == null) {
					mUiHandler.obtainMessage(100, "onResponse() invalid response data").sendToTarget();
					return;
				}

				if ( !response.result.code.equals("0000") ) {
					mUiHandler.obtainMessage(200, "Failed to request to purchase a item").sendToTarget();
					return;
				}

				mUiHandler.obtainMessage(101, response).sendToTarget();
			}

			@Override
			public void onError(String reqid, String errcode, String errmsg) {
				// This callback only sets ret_code; nothing is sent to Unity or to the handler
				// from here.
				ret_code = -1;
			}
		});

		if (req == null) {
			ret_code = -1;
			return ret_code;
		}

		String requestId = req.getString("req.id");
		if (requestId == null || requestId.length() == 0) {
			ret_code = -1;
			return ret_code;
		}

		return ret_code;
	}

	@Override
	public void OnRequestedGetPopicon(IRequestGetPopiconResult arg0) {

	}



	@Override
	public void OnClickedPopicon() {

	}

	@Override
	public void OnClosedCouponWindow() {
		// Each ad event is sent as its own name to AdBrixPlugin's ReceiveAdBrixMessage.
		UnityPlayer.UnitySendMessage("AdBrixPlugin","ReceiveAdBrixMessage","OnClosedCouponWindow");
	}

	@Override
	public void OnClosedOfferWallPage() {
		UnityPlayer.UnitySendMessage("AdBrixPlugin","ReceiveAdBrixMessage","OnClosedOfferWallPage");
	}

	@Override
	public void OnClosedAdPage() {
		UnityPlayer.UnitySendMessage("AdBrixPlugin","ReceiveAdBrixMessage","OnClosedAdPage");
	}

	@Override
	public void Onpopicon_info(String arg0, Bitmap arg1) {

	}

	@Override
	public void OnCompletedEvent() {
		// Toast.makeText needs a thread with a Looper, so this call relies on being invoked from
		// one, such as the UI thread.
		Toast.makeText(this, "광고 참여를 완료하셨습니다.", Toast.LENGTH_SHORT).show();

		UnityPlayer.UnitySendMessage("AdBrixPlugin","ReceiveAdBrixMessage","OnCompletedEvent");
	}

	/**
	 * Dispatches on the "action" field of a JSON string from Unity. For example,
	 * {"action":"buy","buy":"gem","value":"100"} calls ADBrixManager.buy("gem","100"). Unknown
	 * actions are ignored. A missing key or bad JSON throws, and the exception is only printed.
	 */
	public void SendAdBrixMessage(String params) {
		Log.d("AdPopCorn","SendAdBrixMessage");
		try
		{
			JSONObject json = new JSONObject(params);
			String action = json.getString("action");
			if(action.equals("userId")){
				if(json.has("userId")){
					String userId = json.getString("userId");
					AdPOPcornLauncher.setUsn(this, userId);
					Log.d("AdPopCorn","strUserId: " + userId);
				}
			}
			else if(action.equals("offerWall")){
				AdPOPcornLauncher.openOfferWall(this);
				Log.d("AdPopCorn","openOfferWall");
			}
			else if(action.equals("buy")){
				String activityName = json.getString("buy");
				String param = json.getString("value");
				ADBrixManager.buy(activityName, param);
				Log.d("AdPopCorn","buy_" + activityName +"_" + param);
			}
			else if( action.equals("firstTimeExperience") ){
				String firstTimeExperience = json.getString("firstTimeExperience");
				ADBrixManager.firstTimeExperience(firstTimeExperience);
				Log.d("AdPopCorn"," firstTimeExperience: " + firstTimeExperience);
			}
			else if( action.equals("retention") ){
				String retention = json.getString("retention");
				ADBrixManager.retention(retention);
				Log.d("AdPopCorn"," retention: " + retention);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
