/*
 * A TextView subclass whose only constructor hands the inflation context and attributes to
 * TextView.
 */
package com.quatabex.weedfarm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewNormal extends TextView {

	public TextViewNormal(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
