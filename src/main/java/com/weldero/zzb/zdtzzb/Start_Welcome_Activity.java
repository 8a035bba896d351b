/*
 * Inflates the start_welcome layout and then finishes at once, so the screen closes as soon as it
 * is created.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.os.Bundle;

public class Start_Welcome_Activity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_welcome);
		finish();

	}

}
