/*
 * Stand-in for GS1Command of the receipt printer SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.mimevo.jpos.printer;

import java.util.ArrayList;
import java.util.List;

/**
 * Table of GS1 application identifiers: the AI digits and the length of the data that follows
 * (100 stands for variable length, ended by the next AI).
 */
public class GS1Command {

	private static final int VARIABLE = 100;
	private static GS1Command instance;

	private final List<String> aiStrings = new ArrayList<String>();
	private final List<Integer> aiLengths = new ArrayList<Integer>();

	private GS1Command() {
		add("00", 18);
		add("01", 14);
		add("02", 14);
		add("10", VARIABLE);
		add("11", 6);
		add("12", 6);
		add("13", 6);
		add("15", 6);
		add("16", 6);
		add("17", 6);
		add("20", 2);
		add("21", VARIABLE);
		add("22", VARIABLE);
		add("240", VARIABLE);
		add("241", VARIABLE);
		add("250", VARIABLE);
		add("251", VARIABLE);
		add("253", VARIABLE);
		add("254", VARIABLE);
		add("30", VARIABLE);
		// measures: 31nn..36nn, the fourth digit is the decimal point position
		for (int ai = 310; ai <= 369; ai++) {
			for (int d = 0; d <= 9; d++) {
				add(ai + "" + d, 6);
			}
		}
		add("37", VARIABLE);
		add("400", VARIABLE);
		add("401", VARIABLE);
		add("402", 17);
		add("403", VARIABLE);
		for (int ai = 410; ai <= 415; ai++) {
			add(String.valueOf(ai), 13);
		}
		add("420", VARIABLE);
		add("421", VARIABLE);
		add("422", 3);
		add("7001", 13);
		add("8001", 14);
		add("8003", VARIABLE);
		add("8004", VARIABLE);
		add("8005", 6);
		add("8006", 18);
		add("8018", 18);
		add("8020", VARIABLE);
		for (int ai = 90; ai <= 99; ai++) {
			add(String.valueOf(ai), VARIABLE);
		}
	}

	private void add(String ai, int dataLength) {
		aiStrings.add(ai);
		aiLengths.add(dataLength);
	}

	public static synchronized GS1Command getInstance() {
		if (instance == null) {
			instance = new GS1Command();
		}
		return instance;
	}

	public int getAiTotalLength() {
		return aiStrings.size();
	}

	public String getAiString(int index) {
		return aiStrings.get(index);
	}

	public int getAiStringLength(int index) {
		return aiStrings.get(index).length();
	}

	public int getAiDataLength(int index) {
		return aiLengths.get(index);
	}
}
