/*
 * Masked text field for a CPF number whose typed text is kept as-is. getValue pulls the digits out
 * of the masked form and returns them only when CPFValidator accepts them, so isValid and validate
 * both depend on that check.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CPFView extends LinearLayout implements ValueField<String> {

    private TextField input;

    /**
     * Holds the text as typed, separators included, not the plain digits.
     */
    private String value;
    private CPFValidator validator = new CPFValidator();

    public CPFView(Context context) {
        super(context);
    }

    public CPFView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (input != null) {
            return;
        }
        // Inflated before the edit-mode check so the layout editor renders it; input is only
        // assigned outside edit mode.
        inflate(getContext(), R.layout.view_user_data_enhancement_cpf, this);
        if (isInEditMode()) {
            return;
        }
        input = (TextField) findViewById(R.id.view_user_data_enhancement_cpf_input);
        input
                .addTextChangedListener(new MaskWatcher("###.###.###-##"))
                .addTextChangedListener(new AfterTextChangeWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        value = editable.toString();
                    }
                })
                .setOnFocusChangeListener(new ValueFieldLostFocusListener(this));
    }

    @Override
    public String getValue() {
        if (value == null) {
            return null;
        }

        // Looks for the masked three-three-three-two digit shape at the end of the text.
        Pattern pattern = Pattern.compile("\\d{3}.\\d{3}.\\d{3}-\\d{2}$");
        Matcher matcher = pattern.matcher(value);

        if (matcher.find()) {
            // Separators are removed, leaving 11 digits for the validator; an unmatched or
            // rejected value ends in null.
            String plainCpf = matcher.group(0).replaceAll("[^0-9]", "");

            if (validator.isValid(plainCpf)) {
                return plainCpf;
            }
        }

        return null;
    }

    /**
     * Sets the stored text without changing what the field shows.
     */
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean isValid() {
        return getValue() != null;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void validate() {
        // Empty input and a rejected number get different messages.
        if (TextUtils.isEmpty(value)) {
            input.showError("O CPF deve ser informado.");

            return;
        }

        if (!isValid()) {
            input.showError("CPF inválido.");

            return;
        }

        input.hideError();
    }
}
