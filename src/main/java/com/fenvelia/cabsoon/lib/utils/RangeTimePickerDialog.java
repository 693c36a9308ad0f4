package com.fenvelia.cabsoon.lib.utils;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * TimePickerDialog that can refuse times before a minimum: TimePickerDialog listens to its own
 * picker, so a time before the minimum is set back to the minimum as soon as it is picked.
 */
public class RangeTimePickerDialog extends TimePickerDialog {

	// -1 means no minimum, since no picked hour is below 0.
	private int minHour = -1;
	private int minMinute = -1;

	public RangeTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
			boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
	}

	public void setMin(int hour, int minute) {
		minHour = hour;
		minMinute = minute;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		if (hourOfDay < minHour || (hourOfDay == minHour && minute < minMinute)) {
			// setCurrentHour and setCurrentMinute also exist before API 23, unlike setHour. Each
			// call runs this listener again, which stops changing the picker once it shows the
			// minimum.
			view.setCurrentHour(minHour);
			view.setCurrentMinute(minMinute);
		}
	}

}
