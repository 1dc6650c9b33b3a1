/*
 * Wraps ESCPOSPrinter with a stored Android Context and hands the given charset, ISO-8859-1 by
 * default, to setCharSet.
 */
package com.mimevo.jpos.printer;

import android.content.Context;

public class ESCPOSWebPrinter extends ESCPOSPrinter
{
	private final static String defaultCharset = "ISO-8859-1";
	Context mContext;
	public ESCPOSWebPrinter(Context context)
	{
		this(context, defaultCharset);
	}
	
	public ESCPOSWebPrinter(Context context, String charSet) 
	{
		setCharSet(charSet);
		mContext = context;
	}	
}
