/*
 * A dialog with three alternative content areas: error text, ok text and an item card. Each show
 * method calls show() first, then fills one area and hides the other two. The error variants also
 * play the popup sound. The back button plays a tap and dismisses, and the daily item picture is
 * looked up as a drawable named by the item's sku.
 */
package com.quatabex.weedfarm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class Popup extends Dialog {

	private Context mContext;
	
	protected Popup(Context context) {
		super(context);
		
		mContext = context;
		
		// Requested in the constructor, before onCreate sets the content view, as window features
		// must be.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Game.soundManager.play(R.raw.tap);
				dismiss();
			}
		});
	}
	
	public void showError(String text) {
		// show() comes first because the first show runs onCreate, which inflates the layout;
		// before that, these views would not exist.
		show();
		
		Game.soundManager.play(R.raw.popup);
		
		((TextView)findViewById(R.id.error)).setText(text);
		findViewById(R.id.error).setVisibility(View.VISIBLE);
		findViewById(R.id.ok).setVisibility(View.GONE);
		findViewById(R.id.item).setVisibility(View.GONE);
	}
	
	public void showError(int res) {
		show();
		
		Game.soundManager.play(R.raw.popup);
		
		((TextView)findViewById(R.id.error)).setText(res);
		findViewById(R.id.error).setVisibility(View.VISIBLE);
		findViewById(R.id.ok).setVisibility(View.GONE);
		findViewById(R.id.item).setVisibility(View.GONE);
	}
	
	public void showOk(String text) {
		show();
		
		((TextView)findViewById(R.id.ok)).setText(text);
		findViewById(R.id.error).setVisibility(View.GONE);
		findViewById(R.id.ok).setVisibility(View.VISIBLE);
		findViewById(R.id.item).setVisibility(View.GONE);
	}
	
	public void showOk(int res) {
		show();
		
		((TextView)findViewById(R.id.ok)).setText(res);
		findViewById(R.id.error).setVisibility(View.GONE);
		findViewById(R.id.ok).setVisibility(View.VISIBLE);
		findViewById(R.id.item).setVisibility(View.GONE);
	}
	
	public void showDailyItem(ShopItem item) {
		show();
		
		findViewById(R.id.error).setVisibility(View.GONE);
		findViewById(R.id.ok).setVisibility(View.GONE);
		// The picture is found by using the sku as a drawable name in this app's package.
		findViewById(R.id.item).setVisibility(View.VISIBLE);
		
		((ImageView)findViewById(R.id.pic)).setImageResource(mContext.getResources().getIdentifier(item.sku, "drawable", mContext.getPackageName()));
		((TextViewNormal)findViewById(R.id.name)).setText(item.nameId);
		((TextViewNormal)findViewById(R.id.description)).setText(item.descrId);
		
	}

}
