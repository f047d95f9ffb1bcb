/*
 * Dialog that shows the two current task strings from Game on a chalkboard layout. Its back button
 * plays a tap sound and dismisses it. Each showing plays a chalk sound, refills both labels and
 * clears any strike-through on them.
 */
package com.quatabex.weedfarm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class Blackboard extends Dialog {

	protected Blackboard(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blackboard);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Game.soundManager.play(R.raw.tap);
				dismiss();
			}
		});
	}
	
	@Override
	public void show() {
		// super.show() runs onCreate on the first display, so the task views exist only after this
		// call. Clearing the strike-through bit with AND NOT leaves the other paint flags
		// untouched.
		super.show();
		Game.soundManager.play(R.raw.chalk);
		((TextViewChalk) findViewById(R.id.task1)).setText(Game.task1String);
		((TextViewChalk) findViewById(R.id.task2)).setText(Game.task2String);		
		((TextViewChalk) findViewById(R.id.task1)).setPaintFlags(((TextViewChalk) findViewById(R.id.task1)).getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
		((TextViewChalk) findViewById(R.id.task2)).setPaintFlags(((TextViewChalk) findViewById(R.id.task2)).getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
	}

}
