// Stand-in for the Steppers fork's SteppersView (me.drozdzynski.library.steppers; the library is not served here).
package me.drozdzynski.library.steppers;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A vertical list of steps. Only the current step shows its texts; tapping a step's label opens it.
 */
public class SteppersView extends LinearLayout {

    /** Month names for labels that are dates: [1] January … [12] December. */
    public static String[] monthNames;
    /** Day names for labels that are dates: [1] Monday … [7] Sunday. */
    public static String[] dayNames;

    public static class Config {

        FragmentManager fragmentManager;

        /**
         * The manager is only stored and no view here uses it, unlike the Steppers library, whose
         * steps are fragments placed through this manager.
         */
        public void setFragmentManager(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }
    }

    private Config config = new Config();
    private List<SteppersItem> items = new ArrayList<>();
    private final List<TextView> labels = new ArrayList<>();
    private final List<View> contents = new ArrayList<>();

    public SteppersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public SteppersView setConfig(Config config) {
        this.config = config;
        return this;
    }

    public SteppersView setItems(List<SteppersItem> items) {
        this.items = items;
        return this;
    }

    /** Lays out the items and opens the first one. */
    public void build() {
        removeAllViews();
        labels.clear();
        contents.clear();
        ScrollView scroll = new ScrollView(getContext());
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(VERTICAL);
        scroll.addView(list);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            SteppersItem item = items.get(i);
            final int step = i;
            TextView label = new TextView(getContext());
            label.setText((i + 1) + ".  " + formatLabel(item.label));
            label.setTextSize(18);
            label.setPadding(padding, padding, padding, padding / 2);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showStep(step);
                }
            });
            list.addView(label);
            labels.add(label);

            // Each open step shows only its text lines, with no continue or cancel buttons, which
            // the Steppers library adds under the open step.
            LinearLayout content = new LinearLayout(getContext());
            content.setOrientation(VERTICAL);
            content.setPadding(padding * 2, 0, padding, padding);
            for (String text : new String[]{item.usageText, item.accessText, item.blockText, item.exemptText}) {
                if (text != null) {
                    TextView line = new TextView(getContext());
                    line.setText(text);
                    content.addView(line);
                }
            }
            list.addView(content);
            contents.add(content);
        }
        if (!items.isEmpty()) {
            showStep(0);
        }
    }

    private void showStep(int step) {
        for (int i = 0; i < contents.size(); i++) {
            contents.get(i).setVisibility(i == step ? VISIBLE : GONE);
            labels.get(i).setTypeface(null, i == step ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /** A label that starts with a yyyy-MM-dd date reads as "Monday, May 3, 2019"; others stay as given. */
    private static String formatLabel(String label) {
        if (label == null || monthNames == null || dayNames == null) {
            return label;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        Date date = format.parse(label, new ParsePosition(0));
        if (date == null) {
            return label;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar counts Sunday as 1; the names run Monday = 1 … Sunday = 7.
        int day = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        int month = calendar.get(Calendar.MONTH) + 1;
        if (day >= dayNames.length || month >= monthNames.length) {
            return label;
        }
        return dayNames[day] + ", " + monthNames[month] + " " + calendar.get(Calendar.DAY_OF_MONTH)
                + ", " + calendar.get(Calendar.YEAR);
    }
}
