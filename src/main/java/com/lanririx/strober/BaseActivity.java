/*
 * Base activity that wraps its context with the language saved under "language".
 */
package com.lanririx.strober;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

	@Override
	protected void attachBaseContext(Context base) {
		// This must run before super.attachBaseContext, which fixes the context the activity
		// keeps.
		base = LanguageUtil.attachBaseContext(base, SpUtil.getInstance(App.getContext()).getString("language"));
		super.attachBaseContext(base);
	}

}
