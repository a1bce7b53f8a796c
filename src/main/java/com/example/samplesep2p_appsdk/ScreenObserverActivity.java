/*
 * An activity that shows the main layout and reports screen on/off changes from a ScreenObserver.
 * The observer starts in onCreate and stops in onDestroy. Its listener hands each change to a
 * private method that only prints it.
 */
package com.example.samplesep2p_appsdk;

import android.os.Bundle;

import obvarex.p2pipcam.database.ScreenObserver;
import obvarex.p2pwificam.client.BaseActivity;

import mymcl1.p2pwificam.client.R;

public class ScreenObserverActivity extends BaseActivity{
	
	private String TAG="ScreenObserverActivity";
	private ScreenObserver screenObserver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		screenObserver=new ScreenObserver(this);
		screenObserver.startObserver(new ScreenObserver.ScreenStateListener() {
			
			@Override
			public void onScreenOn() {
				ScreenObserverActivity.this.onScreenOn();
			}
			
			@Override
			public void onScreenOff() {
				ScreenObserverActivity.this.onScreenOff();
			}
		});
	}
	


	private void onScreenOn(){
		System.out.println("screen is on");
	}
    private void onScreenOff(){
    	System.out.println("screen is off");
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		screenObserver.stopObserver();
	}
}
