/* Stand-in for the Umeng statistics service: it records nothing. */
package com.umeng.mobclickcpp;

import android.content.Context;

public class MobClickCppHelper {

	public static void init(Context context) {
	}
}
