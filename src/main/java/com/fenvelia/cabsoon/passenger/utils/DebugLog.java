package com.fenvelia.cabsoon.passenger.utils;

import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * addLine writes to logcat and keeps the line for the profile screen, numbered from 1 with a
 * 12-hour time, e.g. "[1][03:15:09] - text".
 */
public class DebugLog {
	private static int sequence;
	static {
		sequence = 1;
	}
	
	private static List<String> lines = new LinkedList<String>();
	
	public static void addLine(String line) {
		Log.i("DebugLog", line);
		lines.add(formatLine(line));
	}
	
	public static List<String> getLines() {
		return DebugLog.lines;
	}
	
	private static String formatLine(String line) {
		return String.format("[%d][%s] - %s", 
				DebugLog.sequence++, (new DateTime()).toString("hh:mm:ss"), line);
	}
}
