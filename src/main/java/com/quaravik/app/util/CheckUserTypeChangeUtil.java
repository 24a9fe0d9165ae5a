/*
 * Fetches the user's info again and compares its check_status with the value saved in SPManager.
 * On a mismatch it opens LoginActivity, empties the cart and runs the changed callback; otherwise
 * it runs the unchanged callback. As a side effect, each successful response also refreshes the
 * saved default address.
 */
package com.quaravik.app.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaravik.app.activity.LoginActivity;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;

import org.json.JSONObject;

/**检测用户是否还是原来的类型<br>
 * 比如用户登录时用户类型check_status=1,每次后台操作都检查是否仍然为1.<br>
 * 如果发现不同,则清理购物车,并跳转到登录页
 */
public class CheckUserTypeChangeUtil
{
	/**
	 * Passes runnable as the changed-identity callback, with no unchanged callback and no progress
	 * text.
	 */
	public static void check(final Context context,Runnable runnable)
	{
		check(context,runnable,null,null);
	}
	/**
	 * @param context
	 * @param gaile 用户身份已变更,要求重新登录时执行的方法,可为null
	 * @param meigaile 用户身份未变更时执行的方法,比如一个页面跳转,可为null
	 * @param wenzi 请求时的提示文字,为null时不显示
	 */
	public static void check(final Context context,final Runnable gaile,final Runnable meigaile,String wenzi)
	{
		// A null context returns at once, so neither callback runs; neither runs after a failed
		// request either.
		if(context==null)return;
		String user_token=SPManager.getInstance(context).getUserToken();
		OKHttpUtils.userinfo(user_token, 0, new MyResultCallback<JSONObject>(context,wenzi,wenzi!=null,true)
		{
			@Override
			public void onFail(JSONObject json,int errno, String errmsg)
			{
				ToastUtil.showShortText(errmsg);
			}
			@Override
			public void onResponse(JSONObject json)
			{
				String check_status=SPManager.getInstance(context).getUserCheckPass();
				JSONObject address_default=json.optJSONObject("address_default");
				if(address_default!=null)
				{
					SPManager.getInstance(context).saveAddressInfo(address_default.toString());
				}
				// With no saved status the comparison is skipped and the user counts as unchanged.
				if(!TextUtils.isEmpty(check_status))
				{
					String v=json.optString("check_status");
					if(!check_status.equals(v))
					{
						ToastUtil.showShortText("您的用户身份已变更,请重新登录.");
						Intent intent=new Intent(context,LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// the push service has no activity to start it from
						context.startActivity(intent);
						ShoppingManager.getInstance(context).clearGouwuChe();
						if(gaile!=null)gaile.run();
						return;
					}
				}
				if(meigaile!=null)meigaile.run();
			}
		});
	}
}
