/*
 * Shows a screen of ten app icons, where tapping icon i opens the store details page for
 * appPackages[i]. A caller must first enable the screen with setShowMore(true); until then
 * startTmore returns false and opens nothing. The home button finishes the screen.
 */
package com.tms.tmore;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pp.sdk.PPLogUtil;
import com.pp.sdk.WindPPUtil;
import com.pp.sdk.u.R;

public class TmoreAct extends Activity {
	private static Activity hostActivity;
	/**
	 * False by default, so startTmore does nothing until setShowMore(true) is called.
	 */
	private static boolean showMore = false;

	/**
	 * Order matters: entry i is opened by view R.id.app{i} in bindAppClicks, so the ten entries
	 * match indices 0 to 9.
	 */
	private static String[] appPackages = new String[] {
		"com.alvono.ertongxue",
		"com.alvono.tangshi",
		"com.alvono.idiom",
		"com.toucher.babyen",
		"com.mizhong.programa",
		"com.langtaosha.jiaotong",
		"com.wordtiger.babyshuzi",
		"com.longwind.babystory",
		"com.mizhongtech.bbwhy",
		"com.alvono.babyKantu",
	};

	private void closeTmore() {
		finish();
	}

	private void openMarketDetails(int position){
        System.out.println("itemclick:" + position + " " + appPackages[position]);
        PPLogUtil.i("itemclick:" + position + " " + appPackages[position]);
        String httpUrl = "market://details?id=" + appPackages[position];
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(httpUrl));
        // When WindPPUtil returns a non-empty store package, the intent is pinned to that store;
        // otherwise the system picks any handler.
        String pkgname = WindPPUtil.hasAnyMarketInstalled(this);
        if (pkgname != null && pkgname.length() > 0) {
            intent.setPackage(pkgname);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            PPLogUtil.i("no market for " + httpUrl);
        }
	}

	/**
	 * Each listener passes a fixed index, so view appN must appear in the layout and match
	 * appPackages[N]. A missing view makes findViewById return null, and setOnClickListener then
	 * throws.
	 */
	private void bindAppClicks() {
		ImageView img = findViewById(R.id.app0);
		img.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				openMarketDetails(0);
			}});
		img = findViewById(R.id.app1);
		img.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				openMarketDetails(1);
			}});
		img = findViewById(R.id.app2);
		img.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				openMarketDetails(2);
			}});
		img = findViewById(R.id.app3);
		img.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				openMarketDetails(3);
			}});
		img = findViewById(R.id.app4);
		img.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				openMarketDetails(4);
			}});
		img = findViewById(R.id.app5);
		img.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				openMarketDetails(5);
			}});
		img = findViewById(R.id.app6);
		img.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				openMarketDetails(6);
			}});
		img = findViewById(R.id.app7);
		img.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				openMarketDetails(7);
			}});
		img = findViewById(R.id.app8);
		img.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				openMarketDetails(8);
			}});
		img = findViewById(R.id.app9);
		img.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				openMarketDetails(9);
			}});
	}

	public static void setShowMore(boolean isShow) {
		showMore = isShow;
	}
			
	/**
	 * Returns whether the screen was launched. The launch goes through the given activity, which
	 * is also kept in hostActivity.
	 */
	public static boolean startTmore(Activity act, String moreTag) {
		if (!showMore) {
			return false;
		}
		hostActivity = act;
		Intent intent = new Intent();
		intent.setClass(hostActivity, TmoreAct.class);
		hostActivity.startActivity(intent);
		return true;
	}
	

	@Override
	public void onBackPressed() {
	    // Defers to the default handling, which finishes the activity just as the home button
	    // does.
	    super.onBackPressed();
	}
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tmore layout must contain btntmorehome and app0 to app9, or the listener setup below
		// throws a NullPointerException.
		setContentView(R.layout.tmore);
		ImageView imgTmoreHome = findViewById(R.id.btntmorehome);
		imgTmoreHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeTmore();
			}
		});
		bindAppClicks();
	}
}
