/*
 * Turns x-axis positions into date labels in one of three modes set by the constructor. Monthly
 * payloads are indexed from 1 and daily tags from 0. When the given list is null, the position is
 * taken as a day count from 1 January 2016. That mode walks calendar months with daysInMonth and
 * yearForDay to find the month and day, then picks the label form from the chart's visible x
 * range.
 */
package com.lorritix.info.app.mobilesafe.chart;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.lorritix.info.app.mobilesafe.model2.TextPayload;
import com.lorritix.info.app.mobilesafe.model2.WeightedTag;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.knowhowprotector.R;

import java.util.List;

import org.joda.time.DateTime;

public class DateAxisFormatter implements IAxisValueFormatter {

    private BarLineChartBase<?> chart;
    /**
     * Each constructor sets exactly one of monthlyData and dailyData and leaves the other null.
     */
    List<TextPayload> monthlyData;
    List<WeightedTag> dailyData;
    private boolean compactLabels;
    /**
     * Short month names for the day-count mode, indexed by 0-based month.
     */
    protected String[] monthNamesShort = MobileSafeApp.getContext().getResources().getStringArray(R.array.mMonths);
    protected String[] monthNames = MobileSafeApp.getContext().getResources().getStringArray(R.array.MONTH);

    public DateAxisFormatter(BarLineChartBase<?> chart, List<TextPayload> chartData) {
        this.chart = chart;
        monthlyData = chartData;
        compactLabels = false;
        dailyData = null;
    }

    public DateAxisFormatter(BarLineChartBase<?> chart, List<WeightedTag> chartDailyData, boolean compactLabels) {
        this.chart = chart;
        dailyData = chartDailyData;
        this.compactLabels = compactLabels;
        monthlyData = null;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        String monthName;
        String mYear;
        Integer month;
        if(monthlyData != null) {
            TextPayload payload = null;
            try {
                // Position 1 maps to the first payload; a position out of range leaves payload
                // null and gives an empty label.
                payload = monthlyData.get((int) value - 1);
            } catch (Exception e) {
                // no entry for this position
            }
            if(payload == null)
                return "";
            DateTime dateTime = new DateTime(payload.date);
            month = dateTime.get(org.joda.time.DateTimeFieldType.dayOfMonth());
            return monthNames[dateTime.get(org.joda.time.DateTimeFieldType.monthOfYear())] + "-" + month;
        } else if(dailyData != null) {
            Integer index = (int) value;
            if(index < dailyData.size()) {
                WeightedTag weightedTag = dailyData.get(index);
                DateTime dateTime = new DateTime(weightedTag.displayLabel);
                // Compact mode gives month number, a slash and the day, e.g. 3/7; otherwise it
                // gives the full month name, a dash and the day.
                return (compactLabels ? String.valueOf(dateTime.get(org.joda.time.DateTimeFieldType.monthOfYear())): monthNames[dateTime.get(org.joda.time.DateTimeFieldType.monthOfYear())]) + (compactLabels ? "/" : "-") + dateTime.get(org.joda.time.DateTimeFieldType.dayOfMonth());
            }
            return "";
        }

        // Worked example for value 40: the year is 2016 and the month is 1, with 31 days before
        // it, so the day index is 9 and the shown number is 10. With a visible range under 42 this
        // reads short name-10, over 180 it reads short name 2016, and otherwise 10/2.
        int daysReal = (int) value;
        int daysForward = (int) value;
        int index = (int) value;


        int year = yearForDay(daysReal);
        month = monthIndexOfDay(daysForward);

        mYear = String.valueOf(year);

        index = dayOfMonth(index, ((year - 2016) * 12) + month);

        String monthName1 = monthNamesShort[month % monthNamesShort.length];

        if (chart.getVisibleXRange() < 42) {
            monthName = monthName1 + "-" + (index + 1) ;
        } else if (chart.getVisibleXRange() > 180) {
            monthName = monthName1 + " " + mYear;
        } else {
            monthName = (index + 1) + "/" + (month + 1);
        }

        return monthName;
    }

    /**
     * month is 0-based: 1 is February, and 3, 5, 8 and 10 are the 30-day months. Before 1582, leap
     * years follow the every-fourth rule, with years below 1 shifted up by one. After 1582 the
     * century rule applies, and 1582 itself gets 28 days.
     */
    private int daysInMonth(int month, int year) {

        switch (month)
        {
            case 1:
                boolean is29Feb = false;

                if (year < 1582)
                    is29Feb = (year < 1 ? year + 1 : year) % 4 == 0;
                else if (year > 1582)
                    is29Feb = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);

                return is29Feb ? 29 : 28;

            case 3:
            case 5:
            case 8:
            case 10:
                return 30;

            default:
                return 31;
        }
    }

    /**
     * Walks whole months until their total passes day and returns the 0-based month, wrapping
     * after 11. For example, day 40 passes 31 and then 60, giving 1. Day 0 gives 0.
     */
    private int monthIndexOfDay(int day)
    {
        int m = -1;
        int d = 0;

        while (d <= day) {
            if (++m >= 12)
                m = 0;
            d += daysInMonth(m, yearForDay(d));
        }

        return Math.max(m, 0);
    }

    /**
     * Sums the lengths of the given number of months from January 2016 and subtracts them from
     * day, leaving a 0-based day within the month.
     */
    private int dayOfMonth(int day, int month)
    {
        int d = 0;
        int m = 0;

        while (m < month)
            d += daysInMonth(m++ % 12, yearForDay(d));

        return day - d;
    }

    // maps a day index counted from the start of 2016 to its year
    private int yearForDay(int day)
    {
        // Each four years from 2020 on repeat 2016 to 2019.
        if (day < 366) return 2016; //Leap year
        if (day < 731) return 2017;
        if (day < 1096) return 2018;
        if (day < 1461) return 2019;

        return yearForDay(day - 1461) + 4;
    }
}
