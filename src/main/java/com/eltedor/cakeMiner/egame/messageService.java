/*
 * Runs a service that posts scheduled hint notifications. onCreate reads a binary hint file from
 * cakeMiner.getSaveHintStrPath, sets the shared startTime, and prunes entries already due. It then
 * starts MessageThread, which polls the list every 30 seconds. Each entry whose start time plus
 * afterMin has passed is posted as a notification and removed. onDestroy clears the thread's
 * running flag.
 */
package com.eltedor.cakeMiner.egame;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

public class messageService extends Service
{
	static String gameName = "petbombnew";
	/**
	 * Base time for every hint, taken from the file or from the current time; it is static, so it
	 * outlives one service instance.
	 */
	static String startTime = null;
	
	private MessageThread messageThread=null;
	private Intent messageIntent=null;
	private PendingIntent messagePendingIntent=null;
	/**
	 * Incremented after each post, so each hint gets its own notification instead of replacing the
	 * previous one.
	 */
	private int  messageNotificationID = 1000;
	private Notification messageNotification=null;
	private NotificationManager messageNotificationManager=null;
	/**
	 * Filled in onCreate before the thread starts; the thread then removes entries from it. Vector
	 * methods are synchronized per call.
	 */
	Vector		hintBinVec = new Vector();
	
	
	
	/**
	 * File layout: an int count, then count records of int afterMin, UTF title and UTF content,
	 * then five ints for year, month, day, hour and minutes. These form startTime as
	 * year-month-day hour:minutes with seconds "00".
	 */
	public static Vector getHintBinVec() {
		hintBin hintbin;
		Vector  hintBinVector = new Vector();
		String allPath = cakeMiner.getSaveHintStrPath();
		allPath = allPath + "cakeMiner1";
		File hintFile = new File(allPath);

		if (hintFile.exists()) {
			FileInputStream fin = null;
			try {
				fin = new FileInputStream(hintFile);
				DataInputStream dis = new DataInputStream(fin);

				int totalLineCount = dis.readInt();
				for (int i = 0; i < totalLineCount; i++) {
					int afterMin = dis.readInt();
					String title = dis.readUTF();
					String content = dis.readUTF();

					hintbin = new hintBin();
					hintbin.afterMin = afterMin;
					hintbin.title = title;
					hintbin.content = content;
					hintBinVector.add(hintbin);
				}
				int year = dis.readInt();
				int month = dis.readInt();
				int day = dis.readInt();
				int hour = dis.readInt();
				int minutes = dis.readInt();
				
				 startTime =  year+"-"
				 	+Tool.getNumStrFor0(month,2)+"-"
				 	+Tool.getNumStrFor0(day,2)+" "
				 	+Tool.getNumStrFor0(hour,2)+":"
				 	+Tool.getNumStrFor0(minutes,2)+":"
				 	+"00";
				dis.close();
				fin.close();

				return hintBinVector;
			} catch (Exception e) {
				// On any read error the method returns the entries parsed so far and leaves
				// startTime unchanged.
				try {
					if (fin != null)
						fin.close();
				} catch (Exception e1) {
				}
			}

			return hintBinVector;
		}

		return hintBinVector;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{		
		// A single Notification object is reused for every hint; the thread rewrites its text
		// before each post.
		messageNotification = new Notification();
		messageNotification.icon = R.drawable.icon;
		messageNotification.tickerText = "黄金矿工切蛋糕";
		messageNotification.defaults = Notification.DEFAULT_SOUND;
		messageNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		messageNotification.flags = Notification.FLAG_AUTO_CANCEL;//通知栏点击后就会自动删除通知消息
		messageIntent = new Intent(this, cakeMiner.class);//点击消息栏消息时跳转到的activity
		// Tapping a notification opens the cakeMiner activity.
		messagePendingIntent = PendingIntent.getActivity(this, 0, messageIntent, 0);	

		super.onCreate();	
		hintBinVec = getHintBinVec();
		// Without a stored time, delays count from service creation.
		if(startTime == null)
			startTime = Tool.getCurrentTimeStrReal();
		checkHintBinVec(hintBinVec);
		// Started once the due entries are pruned, so its first pass posts none of them.
		messageThread = new MessageThread();
		messageThread.isRunning = true;
		messageThread.start();
		System.out.println("open thread=============="+hintBinVec.size());
	}
	
	/**
	 * Removes every entry whose time, startTime plus afterMin, is already before now.
	 */
	static	void	checkHintBinVec(Vector vec) {
		hintBin  hbin;
		String   checkTime;
		int 		size = vec.size() ;
		String	currentTimeStr = Tool.getCurrentTimeStrReal();
		for (int i=0; i<size; i++){
			 hbin = (hintBin)vec.elementAt(i);
			 checkTime = Tool.addMinTime(startTime, hbin.afterMin);
			 if (Tool.isDateBefore(checkTime, currentTimeStr))
			 {
				 vec.removeElement(hbin);
				 // Stepping back and shrinking size re-checks the slot the next entry shifted
				 // into. For example, with size 3 and entry 0 due, i becomes 0 again and size
				 // becomes 2.
				 i--;
				 size--;
			 }
		}
		System.out.println("REMAIN SIZE====="+vec.size());
	}
	
	@Override
	public void onDestroy()
	{
		// The thread sees this on its next loop test, which can be up to 30 seconds later while it
		// sleeps.
		messageThread.isRunning = false;
		super.onDestroy();
	}
	
	class MessageThread extends Thread
	{	
		/**
		 * Volatile, so the write in onDestroy becomes visible to this thread.
		 */
		public volatile boolean isRunning=true;
		public void run()
		{
			int 	size ;
			String currentTimeStr;
			String checkTime;
			hintBin	hbin;
			while (isRunning) 
			{
				try 
				{
					size = hintBinVec.size();
					if(size > 0) {
						currentTimeStr = Tool.getCurrentTimeStrReal();
						System.out.println("RUNING====="+size);
						System.out.println("startTime===="+startTime);
						for (int i=0; i<size; i++){
							 hbin = (hintBin)hintBinVec.elementAt(i);
							 checkTime = Tool.addMinTime(startTime, hbin.afterMin);
							 System.out.println("CHECKTIME==="+checkTime+"  COUNT===="+i);
							 // Each due entry is posted once and then removed, so it is never
							 // notified twice.
							 if (Tool.isDateBefore(checkTime, currentTimeStr))
							 {
								messageNotification.setLatestEventInfo(messageService.this, hbin.title, hbin.content, messagePendingIntent);
								messageNotificationManager.notify(messageNotificationID, messageNotification);
								messageNotificationID++;	
								
								hintBinVec.removeElement(hbin);
								i--;
								size--;
							 }
						}
					}
					
					Thread.sleep(30000);//线程每30秒轮询一次列表
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
}
