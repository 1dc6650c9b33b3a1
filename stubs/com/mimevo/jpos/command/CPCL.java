/*
 * Stand-in for CPCL of the receipt printer SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.mimevo.jpos.command;

import com.mimevo.jpos.request.RequestQueue;

import java.io.UnsupportedEncodingException;

/**
 * Collects the lines of a CPCL form; the printer class sends the buffer when the form is printed.
 */
public class CPCL {

	protected String charSet = "ISO-8859-1";
	protected RequestQueue requestQueue;

	private StringBuffer buffer = new StringBuffer();

	public void setCharSet(String charSet) {
		this.charSet = charSet;
	}

	public StringBuffer getBuffer() {
		return buffer;
	}

	public void clearBuffer() {
		buffer.setLength(0);
	}

	/**
	 * @param command a CPCL command line
	 * @param lineEnd true ends the line with CR LF
	 */
	public void userString(String command, boolean lineEnd) {
		buffer.append(command);
		if (lineEnd) {
			buffer.append("\r\n");
		}
	}

	/**
	 * Ends the form with the PRINT command.
	 */
	public void printForm() throws UnsupportedEncodingException {
		buffer.append("PRINT\r\n");
	}
}
