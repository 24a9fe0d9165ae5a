/*
 * Runs one countdown per Activity class on a single shared handler. start stores a callback under
 * the class name and posts a message carrying whole seconds and leftover milliseconds.
 * handleMessage reposts that message once a second and then waits out the remainder. stop or the
 * final tick removes the map entry and calls onCountdownEnd.
 */
package com.quaravik.app.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

public class CountdownHandler extends Handler {
	public static HashMap<String, CountdownHandlerCallBreak> map = new HashMap<String, CountdownHandler.CountdownHandlerCallBreak>();
	static int count = 0;
	static CountdownHandler handler=new CountdownHandler();
	private CountdownHandler(){}
	public interface CountdownHandlerCallBreak
	{
		public void onCountdownStart();
		public void onCountdownEnd();
		public void onCountdownUpData(long mills);
	}
	public static boolean start(Activity con,long mills,CountdownHandlerCallBreak counterTest)
	{
		// The name is interned because removeCallbacksAndMessages matches its token by identity.
		String key=con.getClass().getName().intern();
		if(map.containsKey(key))
		{
			map.put(key,counterTest);
			return false;
		}
		else
		{
			map.put(key,counterTest);
			counterTest.onCountdownStart();
		}
		Message msg=handler.obtainMessage(count++);
		msg.arg1=(int) (mills/1000);
		msg.arg2=(int) (mills%1000);
		msg.obj=key;
		handler.sendMessage(msg);
		return true;
	}
	public static void contains(Activity con,CountdownHandlerCallBreak counterTest)
	{
		String key=con.getClass().getName();
		if(map.containsKey(key))
		{
			map.put(key,counterTest);
			return;
		}
	}
	public static void stop(Activity con)
	{
		String key=con.getClass().getName().intern();
		// Ticks already queued for this class are removed.
		handler.removeCallbacksAndMessages(key);
		CountdownHandlerCallBreak cb = map.remove(key);
		if(cb!=null)cb.onCountdownEnd();
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		// A copy is posted because the delivered message is recycled once this returns. For
		// example, 2500 ms reports 2500, then 1500, then waits 500 ms and ends.
		Message message=obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
		if(message.arg1>0)
		{
			CountdownHandlerCallBreak cb = map.get(message.obj);
			if(cb!=null)cb.onCountdownUpData((message.arg1*1000)+(message.arg2));
			message.arg1--;
	    	sendMessageDelayed(message, 1000);
		}
		else if(message.arg2>0)
		{
			int delay=message.arg2;
			message.arg2=0;
			sendMessageDelayed(message, delay);
		}
		else
		{
			CountdownHandlerCallBreak cb = map.remove(message.obj);
			if(cb!=null)cb.onCountdownEnd();
		}
	}
}
