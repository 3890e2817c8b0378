/*
 * Extends InspirationActivity to log analytics events through FlurryLogEventCommon under the
 * Inspiration category. It logs the number of loaded pictures when the user leaves, and taps on a
 * list item or on the hashtag control. Pressing back explicitly starts MainActivity with a push-up
 * transition and then finishes this screen.
 */
package com.privodex.Moldiv.Main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.privodex.Moldiv.R;
import com.privodex.Util.FlurryLogEventCommon;
import com.privodex.Util.FlurryLogEventCommon.FlurryCategory;
import com.privodex.Util.FlurryLogEventCommon.FlurryKey;
import com.privodex.inspiration.InspirationActivity;

public class InstagramInspirationActivity extends InspirationActivity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
  		
	}
		
	@Override
	public void onBackPressed () {
		// The count is read before the parent's back handling runs.
		int loadedPicsCount = super.getLoadedImageCount();
		FlurryLogEventCommon.logEventFlurryDate(FlurryCategory.Inspiration.toString(), FlurryKey.LoadPics.toString(), String.valueOf(loadedPicsCount));

		super.onBackPressed();
		
	    // MainActivity is started explicitly, so back always lands on the main screen with the
	    // push animation. finish() then removes this activity from the stack.
	    Intent in = new Intent(this, MainActivity.class);
	    startActivity(in);
	    overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
	    
    	finish();	
	}
	
	@Override
	public void ManagerListItemClicked (String path) {
		super.ManagerListItemClicked(path);
		// Logged after the parent handles the click, and the key string serves as both the event
		// name and its value.
		FlurryLogEventCommon.logEventFlurryDate(FlurryCategory.Inspiration.toString(), FlurryKey.GoInstagram.toString(), FlurryKey.GoInstagram.toString());
	}
	
	@Override
	public void ManagerHashTagClicked () {
		super.ManagerHashTagClicked();
		FlurryLogEventCommon.logEventFlurryDate(FlurryCategory.Inspiration.toString(), FlurryKey.GoHashTags.toString(), FlurryKey.GoHashTags.toString());
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
