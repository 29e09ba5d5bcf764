package tw.raltelor.app.icecream;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Hosts the good stuff screens as views of embedded activities and keeps its own back stack of
 * those views. The root is the stuff list, started without a src extra.
 */
public class StuffActivityGroup extends ActivityGroup 
{
	String TAG = "tw.raltelor.app.icecream" ;
	/**
	 * Back history; the last entry is the view on screen, and the first entry is never removed.
	 */
	private ArrayList<View>history;
	/**
	 * Set in onCreate; embedded screens use it to push new views.
	 */
	public static StuffActivityGroup group;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState) ;
		history = new ArrayList<View>() ;
		group = this;
		Intent mIntent = new Intent(this ,StuffListViewActivity.class) ;
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
		View view = getLocalActivityManager().startActivity("StuffListViewActivity", mIntent).getDecorView() ;
		replaceView(view) ;
	}
	
	public void replaceView (View v) 
	{
		history.add(v) ;
		setContentView(v) ;
	}
	
	public void back() 
	{
		// At the root view, Back does nothing here.
		if (history.size() > 1) 
		{
			history.remove(history.size()-1) ;
			View pView = history.get(history.size()-1) ;
		    setContentView(pView) ;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		switch(keyCode) 
		{
			case KeyEvent.KEYCODE_BACK :
				Log.w(TAG, "KEYCODE_BACK");
				back();
				break;
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
