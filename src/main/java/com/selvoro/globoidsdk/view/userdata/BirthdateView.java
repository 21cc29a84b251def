/*
 * Shows a date field that opens a date picker on click and keeps the chosen day as a Calendar. The
 * picker starts on today and cannot go past the current time; picking a day stores it, writes it
 * into the field as day/month/year and validates. getValue returns the stored date as
 * year-month-day, or "" when none was chosen.
 */
package com.selvoro.globoidsdk.view.userdata;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.selvoro.globoidsdk.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class BirthdateView extends LinearLayout implements ValueField<String> {

    private Calendar birthDate;
    private TextField input;

    /**
     * Used for both the displayed and the returned format, so digits follow the device's default
     * locale.
     */
    Locale locale = Locale.getDefault();

    public BirthdateView(Context context) {
        super(context);
    }

    public BirthdateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the date without updating the displayed text.
     */
    public void setBirthDate(Calendar birthDate) {
        this.birthDate = birthDate;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // input is set on the first attach, so later attaches skip inflating and rewiring.
        if (input != null) {
            return;
        }

        DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The picker reports month zero-based, hence month + 1 when formatting; e.g. year
                // 1990, month 2, day 5 is shown as "05/03/1990" and returned by getValue as
                // "1990-03-05".
                birthDate = new GregorianCalendar(year, month, day);
                input.setValue(String.format(
                        locale,
                        "%02d/%02d/%04d",
                        day,
                        month + 1,
                        year
                ));
                validate();
            }
        };

        // Inflated before the edit-mode check so the layout editor still renders the field.
        inflate(getContext(), R.layout.view_user_data_enhancement_birthdate, this);
        input = (TextField) findViewById(R.id.view_user_data_enhancement_birthdate_input);
        if (isInEditMode()) {
            return;
        }
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog picker = new DatePickerDialog(
                getContext(), callBack, year, month, day
        );

        picker.getDatePicker().setMaxDate(System.currentTimeMillis());

        // Key input goes to IgnoreKeyListener instead of editing the text, leaving the picker to
        // set the value.
        input.setKeyListener(new IgnoreKeyListener());

        input.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.show();
            }
        });

        input.setOnFocusChangeListener(new ValueFieldLostFocusListener(this));
    }

    @Override
    public String getValue() {
        if (birthDate == null) {
            return "";
        }

        int year = birthDate.get(Calendar.YEAR);
        int month = birthDate.get(Calendar.MONTH);
        int day = birthDate.get(Calendar.DAY_OF_MONTH);

        return String.format(
                locale,
                "%04d-%02d-%02d",
                year,
                month + 1,
                day
        );
    }

    @Override
    public boolean isValid() {
        // The picked date is midnight of that day, so choosing today passes as long as the current
        // time is after midnight.
        return birthDate != null && birthDate.before(Calendar.getInstance());
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void validate() {
        if (!isValid()) {
            input.showError("A data de nascimento deve ser informada.");
            return;
        }

        input.hideError();
    }
}
