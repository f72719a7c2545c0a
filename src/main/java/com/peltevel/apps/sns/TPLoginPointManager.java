/*
 * Turns a login trigger point either into app broadcasts or into a launch of LoginActivity, which
 * carries the point and optional parameters as extras.
 */
package com.peltevel.apps.sns;

import android.content.Context;
import android.content.Intent;

import com.peltevel.apps.entity.JacksonEntity;
import com.peltevel.apps.taurus.component.activity.LoginActivity;

public class TPLoginPointManager {

	public static enum LoginPoint {
		MAIN_LOGIN, ORDER_QUERY_LOGIN, ORDER_LOGIN;
	}

	/**
	 * 发送登录广播信息（自行筛选触发登录的位置）
	 * 
	 * @param ctx
	 * @param clp
	 * @param loginWithParam
	 */
	public static void sendLoginBroadcast(Context ctx, LoginPoint clp, JacksonEntity loginWithParam) {
		// A null point sends nothing. Each of the three points maps to its own action string.
		if (clp != null) {
			Intent intent = null;

			if (clp == LoginPoint.MAIN_LOGIN) {
				intent = new Intent("com.peltevel.apps.taurus.home.login.action");
			}
			else if (clp == LoginPoint.ORDER_QUERY_LOGIN) {
				intent = new Intent("com.peltevel.apps.taurus.order.query.login.action");
			}
			else if (clp == LoginPoint.ORDER_LOGIN) {
				// ORDER_LOGIN first broadcasts the other-login action and then the order action,
				// which carries the parameters when they are present. The other points send a
				// single broadcast with no extras.
				ctx.sendBroadcast(new Intent("com.peltevel.apps.taurus.other.login.action"));
				intent = new Intent("com.peltevel.apps.taurus.order.login.action");
				if (loginWithParam != null) intent.putExtra("login_with_parameters", loginWithParam);
			}

			if (intent != null) ctx.sendBroadcast(intent);
		}
	}

	/**
	 * 开启登录界面（自行筛选触发登录的位置）
	 * 
	 * @param ctx
	 * @param eventId
	 * @param clp
	 * @param loginWithParam
	 */
	public static void startLoginActivity(Context ctx, String eventId, LoginPoint clp, JacksonEntity loginWithParam) {
		Intent intent = new Intent(ctx, LoginActivity.class);
		// Both extras are added even when null. "login_with_parameters" is the same key the
		// ORDER_LOGIN broadcast uses.
		intent.putExtra("tp_login_call_point", clp);
		intent.putExtra("login_with_parameters", loginWithParam);
		ctx.startActivity(intent);
	}

}
