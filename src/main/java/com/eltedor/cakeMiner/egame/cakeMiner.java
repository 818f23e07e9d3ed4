/*
 * Hosts the Cocos2d-x game in an Android activity and offers static entry points for payment,
 * exit, more-games links, memory and path queries, and channel lookup. onCreate stores the
 * instance in the static fields activity and gameObj, and the static methods depend on them, so
 * none of them work before it runs. The payment branch is chosen by currentMobileType, which
 * onCreate sets from getMobileImsi. doSendSms resets payResult to -1, and the EgamePay callbacks
 * later set it for getPayResult to poll. A service reached by a fixed action is stopped at launch
 * and started again by jniTouchExit or onDestroy.
 */
package com.eltedor.cakeMiner.egame;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.sdk.log.EgameAgent;
import cn.play.dserv.CheckTool;

import com.umeng.mobclickcpp.MobClickCppHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class cakeMiner extends Cocos2dxActivity{

	private static final String APP_ID = "YOUR_WX_APP_ID";
	static final int CHINA_MOBILE = 0;
	static final int CHINA_UNICOM = 1;
	static final int CHINA_TELECOM = 2;
	/**
	 * Chooses the branch in exitGame, doMoreGame, doSendSms, onPause and onResume; it is set once
	 * in onCreate.
	 */
	static int currentMobileType = CHINA_MOBILE;
	/**
	 * Payment state polled through getPayResult: -1 while a payment is pending, 1 after success,
	 * and 0 after failure or cancel.
	 */
	static int payResult = -1;
	static String sendSmsIDStr = "";
	static Activity activity;
	/**
	 * Same object as activity; the static methods call instance methods through it.
	 */
	static cakeMiner gameObj;
	static boolean isExit=false;
	static String url;
	private Context context;
	
	
	
	/**
	 * Cache for LoadChannelID; it stays null until a channel tag has been parsed.
	 */
	static String channelID = null;
	private static final String CHANNEL_FILE = "mmiap.xml";
	private static final String APPID = "YOUR_APP_ID";
	private static final String APPKEY = "YOUR_APP_KEY";
	
	/**
	 * Returns true only if a running process name equals packageName exactly; any exception is
	 * printed and the method returns false.
	 */
	public boolean isRunning ( String packageName) {
        boolean isRunning = false ;
        try {
             ActivityManager am = (ActivityManager) getSystemService (Context.ACTIVITY_SERVICE );
             List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
             Iterator<ActivityManager.RunningAppProcessInfo> it = infos.iterator();
             while (it.hasNext()) {
                   ActivityManager.RunningAppProcessInfo rapi = it.next();
                   if(rapi.processName.equals(packageName)) {
                 isRunning = true ;
                 break;
                   }
            }
      } catch (Exception e){
             System.out .println(e.toString());
      }
       
      return isRunning;
 }
	
	/**
	 * Builds a JSON string holding "mac" and "device_id". For the device id it tries the telephony
	 * id, then the MAC address, then ANDROID_ID. It returns null if any step throws.
	 */
	public static String getDeviceInfo(Context context) {	
	    try {
	        org.json.JSONObject json = new org.json.JSONObject();
	        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
	                .getSystemService(Context.TELEPHONY_SERVICE);

	        String device_id = tm.getDeviceId();

	        WifiManager wifi = (WifiManager) context
	                .getSystemService(Context.WIFI_SERVICE);

	        String mac = wifi.getConnectionInfo().getMacAddress();
	        json.put("mac", mac);

	        if( TextUtils.isEmpty(device_id) ){
	             device_id = mac;
	        }

	        if( TextUtils.isEmpty(device_id) ){
	            device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
	        }

	        json.put("device_id", device_id);

	        return json.toString();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	    return null;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("do onCreate~~~~~~~~~~~~~~");
		
		// Its only use is the printed line below.
		final String deviceStr = getDeviceInfo(this);
		System.out.println(deviceStr);
		super.onCreate(savedInstanceState);
		MobClickCppHelper.init(this);
		
		
	    // Stops the service while the game is in the foreground; jniTouchExit and onDestroy start
	    // it again.
	    stopHintServer();
		
		activity = this;
		gameObj = this;
		context = this;
		
		// getMobileImsi returns CHINA_TELECOM, so the switch always ends up calling
		// initCHINA_TELECOM.
		currentMobileType = getMobileImsi(this);
		switch (currentMobileType) {
		case CHINA_MOBILE:
			break;
		case CHINA_UNICOM:
			break;
		case CHINA_TELECOM:
			initCHINA_TELECOM();
			break;
		}
	}
	
	private void regToWX(){
	}
	
	/**
	 * 
	 * @return 系统类似2.3.3
	 */
	public static String getMobileType() {
		return android.os.Build.VERSION.RELEASE;  
	}
	
	String getAvailMemory() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return Formatter.formatFileSize(getBaseContext(), mi.availMem);
	}
	
	public static String getMemoryStr() {
		return gameObj.getAvailMemory();
	}
	
	public static void printMemory(String str) {
		System.out.println(str + "  " + gameObj.getAvailMemory());
	}
	
	private static String  buildTransaction(final String type) {
		// A null type gives just the current millisecond count; "img" gives "img" followed by that
		// count.
		return (type == null)?String.valueOf(System.currentTimeMillis()):(type + System.currentTimeMillis());
	}
	
	void initCHINA_MOBILE() {
		
	}
	
	void doPayCHINA_UNICOM(String uniSMSID) {
	}
	
	void doPayCHINA_MOBILE(String smsIDStr) {
	}
	
	public static int getIsExit() {
		return (isExit==false)?0:1;
	}

	/**
	 * For CHINA_TELECOM the exit dialog runs on the main thread, and only its exit callback
	 * finishes the activity. For CHINA_UNICOM the activity finishes at once. For CHINA_MOBILE
	 * nothing happens.
	 */
	static void exitGame() {
		if(currentMobileType == CHINA_MOBILE) {
		}else if (currentMobileType == CHINA_TELECOM) {
			Handler mHandler = new Handler(Looper.getMainLooper()); 

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					EgamePay.exit(gameObj,
							new EgameExitListener() {
								@Override
								public void exit() {
									gameObj.finish();
								}

								// Cancelling the dialog leaves the game running.
								@Override
								public void cancel() {}
							});

				}
			});
		}else {
			gameObj.finish();
		}
	}
	
	static void doMoreGame() {
		if(currentMobileType == CHINA_MOBILE) {
		}else if (currentMobileType == CHINA_TELECOM) {
			EgamePay.moreGame(activity);
		}
	}

	/**
	 * Returns -1 in every case, because no branch assigns a value.
	 */
	public static int isMusicEnabled() {
		final int enabled = -1;
		if(currentMobileType == CHINA_MOBILE) {
			
		}else if (currentMobileType == CHINA_UNICOM) {
			
		}else if (currentMobileType == CHINA_TELECOM) {
			
		}
		return enabled;
	}
	
	/**
	 * Must run before the EgamePay pay, exit and moreGame calls; onCreate calls it only in the
	 * CHINA_TELECOM case.
	 */
	void initCHINA_TELECOM() {
		EgamePay.init(this);
		CheckTool.init(this);
	}
	
	void doPayCHINA_TELECOM(String smsIDStr,
			String hintStr) {
		
		final HashMap<String, String> payParams = new HashMap<String, String>();
		// The telecom id passed to doSendSms is sent as the "toolsAlias" parameter; hintStr is not
		// used here.
		payParams.put("toolsAlias", smsIDStr);
		// Returns before the payment finishes. The listener sets payResult later, so a caller must
		// keep polling getPayResult until it stops being -1.
		EgamePay.pay(activity, payParams, new EgamePayListener() {

			@Override
			public void paySuccess(Map params) {
				payResult = 1;
			}

			@Override
			public void payFailed(Map params,
					int errorInt) {
				payResult = 0;
			}

			@Override
			public void payCancel(Map params) {
				payResult = 0;
			}
		});
	}

	static {
		// Loads the native game library when the class initializes, before any instance exists.
		System.loadLibrary("cocos2dcpp");
	}
	
	public static void jniTouchExit() {
		gameObj.startHintServer();
	}
	
	public static void callStopHintServer() {
			gameObj.stopHintServer();
	}
	
	public static void moreGame(String gameUrl) {
		// The Runnable reads the static url when it runs, not when it is posted. If a second call
		// comes in before the post runs, both posts open the later URL.
		url = gameUrl;
		Handler mHandler = new Handler(Looper.getMainLooper()); 
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				activity.startActivity(intent);
			}
		});
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		// The chooser asks for 5/6/5 red/green/blue bits, no alpha, a 16-bit depth buffer and an
		// 8-bit stencil buffer.
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// cakeMiner should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}
	
		@Override
	public void onDestroy() {
		System.exit(0);
		System.out.println("ON DESTROY");
		startHintServer();
		super.onDestroy();
	}

	public void stopHintServer() {
		// setPackage makes the intent explicit to this app, so only a service inside it can match
		// the action.
		stopService(new Intent("com.eltedor.cakeMiner.egame.action.MY_SERVICE").setPackage(getPackageName()));
	}
	
	public void startHintServer() {
		startService(new Intent("com.eltedor.cakeMiner.egame.action.MY_SERVICE").setPackage(getPackageName()));
	}
	
	static int getPayResult() {
		return payResult;
	}
	
	static int  getMobileImsi(Context context) {
		// Ignores context and always reports CHINA_TELECOM.
		return CHINA_TELECOM;
	}

	static String getSaveHintStrPath() {
		// getSDPath always returns the data directory, so hint files live in cakeMinerHint under
		// it.
		return getSDPath()+"/cakeMinerHint/";
	}
	
	static void doSendSms(final String mmSMSID, 
			final String telcomSMSID, final String uniSMSID,
			final String hintStr,
			final int	price) {
		// Marks the payment as pending before dispatch, so a stale result from an earlier payment
		// is not read as this one's.
		payResult = -1;
		switch (currentMobileType) {
		case CHINA_MOBILE:
			gameObj.doPayCHINA_MOBILE(mmSMSID);
			break;
		case CHINA_UNICOM:
			gameObj.doPayCHINA_UNICOM(uniSMSID);
			break;
		case CHINA_TELECOM:
			gameObj.doPayCHINA_TELECOM(telcomSMSID,hintStr);
			break;
		}  
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (currentMobileType == CHINA_TELECOM) {
			// The analytics pause call is paired with EgameAgent.onResume in onResume.
			EgameAgent.onPause(this); 
		} else if (currentMobileType == CHINA_UNICOM) {

		} else {

		}
	}
	
	public static void memGC() {
		System.gc();
	}
	
	/**
	 * Reads the mount table and keeps each mount point that is a readable, writable directory.
	 * optimize then prunes nested or duplicate entries. If reading fails, the result is the
	 * primary external storage directory.
	 */
	public static List<String> getSDCardPaths() {
		List<String> sdcardPaths = new ArrayList<String>();
		String cmd = "cat /proc/mounts";
		Runtime run = Runtime.getRuntime();
		try {
			Process p = run.exec(cmd);
			BufferedInputStream in = new BufferedInputStream(
					p.getInputStream());
			BufferedReader inBr = new BufferedReader(new InputStreamReader(in));

			String lineStr;
			while ((lineStr = inBr.readLine()) != null) {
				// Field 1 of a mount line is the mount point, so "dev /mnt/sdcard vfat rw" yields
				// "/mnt/sdcard".
				String result = TextUtils.split(lineStr, " ")[1] ;
				File file = new File(result) ;
				if (file.isDirectory() && file.canRead() && file.canWrite()) {
					sdcardPaths.add(result);
				}
				if (p.waitFor() != 0 && p.exitValue() == 1) {

				}
			}
			inBr.close();
			in.close();
		} catch (Exception e) {
			// An exception after some lines were read keeps those entries and adds this one as
			// well.
			sdcardPaths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		}

		optimize(sdcardPaths);
		for (String sd:sdcardPaths) {
			
		}
		return sdcardPaths;
	}
	
	/**
	 * First pass: each entry removes every later entry that contains it as a substring. For
	 * example, ["/mnt/sdcard", "/mnt/sdcard/sdcard2"] keeps only the first. Second pass: every
	 * earlier entry that contains the last entry is removed.
	 */
	private static void optimize(List<String> sdcardPaths) {
		if (sdcardPaths.size() == 0) {
			return;
		}

		// the paths may be [=/mnt/sdcard = /mnt/sdcard = /sdcard
		// =/mnt/sdcard/sdcard2]
		for (int i = 0; i < sdcardPaths.size() - 1; i++) {
			String containsItem = sdcardPaths.get(i);
			for (int j = i + 1; j < sdcardPaths.size(); j++) {
				if (sdcardPaths.get(j).contains(containsItem)) {
					sdcardPaths.remove(j);
					// Steps back so the entry shifted into slot j is also checked.
					j--;
				}
			}
		}

		// For example, ["/storage/sdcard1", "/sdcard"] survives the first pass. The first entry
		// contains "/sdcard", so only "/sdcard" is left.
		String lastItem = sdcardPaths.get(sdcardPaths.size() - 1);
		for (int i = sdcardPaths.size() - 2; i >= 0; i--) {
			if (sdcardPaths.get(i).contains(lastItem)) {
				sdcardPaths.remove(i);
			}
		}
	}
	
	
	
	/**
	 * Opening a FileOutputStream creates the file or truncates it. Nothing is written, so the
	 * result is an empty file at fileName.
	 */
	public static void saveFile(String fileName) {
		DataOutputStream output = null;
		try {
			System.out.println("WRITE FILE JNI");
			File file = new File(fileName);
			output = new DataOutputStream(new FileOutputStream(file));
			output.flush();
		} catch (Exception e) {
			System.out.println(e.toString());
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}
	
	/**
	 * Returns the data directory path on every call, whatever the storage state.
	 */
	public static String getSDPath() {
		String storageState = Environment.getExternalStorageState() ;
		boolean hasSDCard = storageState.equals(Environment.MEDIA_MOUNTED);
		// the external storage is never used, the data directory is always returned
		hasSDCard = false;
		if (hasSDCard) {
			return Environment.getExternalStorageDirectory().toString();
		} 
		
		return Environment.getDataDirectory().toString() ;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (currentMobileType == CHINA_TELECOM) {
			EgameAgent.onResume(this);
		} else if (currentMobileType == CHINA_UNICOM) {
		} else {
		}
	}
	
	/**
	 * Loads the resource through the context's class loader and joins its lines with no separators
	 * between them. Returns null if the resource is missing or a read fails.
	 */
	public static String getResFileContent(String filename, Context context) {
		String  string = null ;
		
		InputStream  is = context.getClass().getClassLoader().getResourceAsStream(filename) ;
		if (is != null) {
			StringBuilder b = new StringBuilder() ;
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			try {
				String content ;
				while ((content = reader.readLine()) != null) {
					b.append(content) ;
				}
				reader.close() ;
			}catch (IOException e) {
				return null ;
			} 
			string = b.toString() ;
		}
		return string ;
	}
	
	static String getChannelID() {
		return LoadChannelID(gameObj);
	}
	
	/**
	 * 从mmiap.xml读取渠道号
	 * 
	 * @param context
	 * @return 渠道号, 读取失败时为null
	 */
	public static String LoadChannelID(Context context) {
		// A cached channel is returned without reading the resource again.
		String channelId = null;
		if (channelID != null) {
			return channelID;
		}
		// 从mmiap.xml读取渠道号
		String channelStr = getResFileContent(CHANNEL_FILE, context);
		if (channelStr == null) {
			return null;
		}
		// 进行解析
		try {
			// 获取XmlPullParserFactory实例
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// 获取XmlPullParser的实例
			XmlPullParser xmlPullParser = factory.newPullParser();
			// 设置输入流源 进行xml解析

			byte[] data = channelStr.getBytes();  
			ByteArrayInputStream bais = new ByteArrayInputStream(data);  
			xmlPullParser.setInput(bais, "utf-8");
			// 获取事件类型
			int eventType = xmlPullParser.getEventType();
			String tag = null;
			// xml文档是否解析完成
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:

					tag = xmlPullParser.getName();
					if ("channel".equals(tag)) {
						// Each channel tag overwrites the cache, so the last one in the file wins.
						channelID = xmlPullParser.nextText();
						channelId = channelID;

					} 

					break;

				}
				eventType = xmlPullParser.next();
			}

		} catch (XmlPullParserException e) {
			// A parse failure clears any channel set earlier in this pass, so nothing partial
			// stays cached.
			channelID = null;
			return null;
		} catch (IOException e) {
			channelID = null;
			return null;
		}

		// Stays null when the file has no channel tag; the cache also stays null, so the next call
		// parses the file again.
		return channelId;
	}
}
