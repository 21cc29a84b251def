/*
 * Phone input that inflates its layout. On its first attachment to a window, it wires the inner
 * TextField with a "(##) #########" mask, a watcher that copies the text into value, and a focus
 * listener that validates on blur. getValue parses value into a two-digit area code and an 8- or
 * 9-digit number, returning null when the text does not match. isValid and validate both build on
 * getValue, and validate shows an error on the field.
 */
package com.selvoro.globoidsdk.view.userdata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.selvoro.globoidsdk.R;
import com.selvoro.globoidsdk.model.Phone;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneView extends LinearLayout implements ValueField<Phone> {

    private TextField phoneField;
    private String value;
    private boolean watchersAdded = false;

    public PhoneView(final Context context) {
        super(context);
        showFields();
    }

    public PhoneView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        showFields();
    }

    private void showFields() {
        View.inflate(getContext(), R.layout.view_user_data_enhancement_phone, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onAttachedToWindow runs again after a detach and reattach. The flag stops the watchers
        // from being added twice, which would stack the masking.
        if (watchersAdded) {
            return;
        }
        watchersAdded = true;

        getPhoneField()
                .addTextChangedListener(new MaskWatcher("(##) #########"))
                .addTextChangedListener(new AfterTextChangeWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        value = s.toString();
                    }
                })
                .setOnFocusChangeListener(new ValueFieldLostFocusListener(this));
    }

    public TextField getPhoneField() {
        // The field is looked up once in the layout inflated by the constructor, then cached.
        if (phoneField == null) {
            phoneField = findViewById(R.id.view_user_data_enhancement_phone_field);
        }
        return phoneField;
    }

    @Override
    public Phone getValue() {
        if (value == null) {
            return null;
        }

        String ddd = "";
        String number = "";
        // For example, "(11) 987654321" yields DDD "11" and number "987654321". "(11) 9876" does
        // not match, leaves both empty, and so fails the length check below.
        final Matcher phoneMatcher = Pattern.compile("^\\((\\d\\d)\\) (\\d{8}\\d?)$").matcher(value);

        if (phoneMatcher.find()) {
            ddd = phoneMatcher.group(1);
            number = phoneMatcher.group(2);
        }

        if (ddd.length() != 2 || number.length() < 8 || number.length() > 9) {
            return null;
        }

        return new Phone(ddd, number, false);
    }

    /**
     * This replaces only the string used for parsing and validation; the text shown in the field
     * is unchanged.
     */
    public void setValue(final String value) {
        this.value = value;
    }

    @Override
    public boolean isValid() {
        return getValue() != null;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void validate() {
        if (TextUtils.isEmpty(value)) {
            getPhoneField().showError("O código DDD e o número do telefone devem ser informados.");
            return;
        }

        if (!isValid()) {
            getPhoneField().showError("Telefone inválido.");
            return;
        }

        getPhoneField().hideError();
    }

}
