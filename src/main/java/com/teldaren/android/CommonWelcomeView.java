/*
 * Image view that always shows the welcome text drawable; each of the three constructors sets it,
 * so the view looks the same whether built in code or inflated from a layout, with or without a
 * style.
 */
package com.teldaren.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CommonWelcomeView extends ImageView
{
    public CommonWelcomeView(Context context)
    {
        super(context);
        setImageDrawable(new WelcomeTextDrawable(context));
    }
    
    public CommonWelcomeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setImageDrawable(new WelcomeTextDrawable(context));
    }
    
    public CommonWelcomeView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setImageDrawable(new WelcomeTextDrawable(context));
    }
}
