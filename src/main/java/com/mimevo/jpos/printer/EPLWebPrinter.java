/*
 * Wraps EPLPrinter with a stored Android Context, passing the given charset, or ISO-8859-1 by
 * default, to setCharSet.
 */
package com.mimevo.jpos.printer;

import android.content.Context;

public class EPLWebPrinter extends EPLPrinter
{
	private final static String defaultCharset = "ISO-8859-1";
	Context mContext;
	public EPLWebPrinter(Context context)
	{
		this(context, defaultCharset);
	}
	
	public EPLWebPrinter(Context context, String charSet) 
	{
		setCharSet(charSet);
		mContext = context;
	}
	
}
