/*
 * Holds one payment's title, value, date, cause, status and notes, and works out ui_date for
 * display. When jalali is set, the date is shown as a Jalali day string; otherwise the raw date is
 * reused.
 */
package com.sytelor.app.charsoogh.data;

import ir.huri.jcal.JalaliCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;

public class PaymentModel {

	public String title;
	public String value;
	public String date;
	public String status = "";
	public String cause;
	public String ui_date ;
	public JSONArray notes;

	public PaymentModel(String title, String value, String date, String cause , String status , JSONArray notes , boolean jalali) {
		super();
		this.title = title;
		this.value = value;
		this.date = date;
		this.cause = cause;
		this.status = status;
		this.notes = notes;

		if (jalali){
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy MM dd hh:mm:ss", Locale.ENGLISH);

			try {
				// Parses the "yyyy MM dd hh:mm:ss" pattern in English. Only year, month and day
				// feed the Jalali conversion, and a parse failure leaves ui_date null.
				calendar.setTime(simpleDateFormat.parse(date));
				JalaliCalendar jalaliCal = new JalaliCalendar(new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));
				this.ui_date = jalaliCal.getDayOfWeekDayMonthString();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else {
			this.ui_date = date;
		}

	}


}
