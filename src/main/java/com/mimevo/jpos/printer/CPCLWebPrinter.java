/*
 * Extends CPCLPrinter with an Android Context; the implicit super() first sets up the default
 * request queue, then setCharSet receives the charset.
 */
package com.mimevo.jpos.printer;

import android.content.Context;

public class CPCLWebPrinter extends CPCLPrinter
{
	private final static String defaultCharset = "ISO-8859-1";
	Context mContext;
	public CPCLWebPrinter(Context context)
	{
		this(context, defaultCharset);
	}
	
	public CPCLWebPrinter(Context context, String charSet) 
	{
		setCharSet(charSet);
		mContext = context;
	}
	
}
