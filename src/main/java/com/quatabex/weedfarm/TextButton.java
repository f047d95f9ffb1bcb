/*
 * A Button subclass whose only constructor hands the inflation context and attributes to Button.
 */
package com.quatabex.weedfarm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class TextButton extends Button {

	public TextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
