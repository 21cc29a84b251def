/*
 * Labelled text input with an error line, built by inflating a layout and configuring the inner
 * EditText from the labelText, hint, enabled and inputType attributes. Value, listener and
 * key-listener calls go to the inner EditText rather than to the layout, and several return this
 * for chaining. showError and hideError toggle the error text and swap the input background
 * between the error and normal drawables.
 */
package com.selvoro.globoidsdk.view.userdata;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvoro.globoidsdk.R;

public class TextField extends LinearLayout {

    private TextView error;
    private EditText input;

    public TextField(final Context context) {
        // Passing null attributes makes the defaults below apply: enabled, plain text input, and
        // no label or hint.
        this(context, null);
    }

    public TextField(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextField, 0, 0);
        String labelText = a.getString(R.styleable.TextField_labelText);
        String hint = a.getString(R.styleable.TextField_hint);
        Boolean isEnabled = a.getBoolean(R.styleable.TextField_enabled, true);
        int inputType = a.getInt(R.styleable.TextField_inputType, InputType.TYPE_CLASS_TEXT);
        // A TypedArray is a shared resource, so it is recycled as soon as the values are read and
        // must not be used afterwards.
        a.recycle();

        View.inflate(getContext(), R.layout.view_user_data_enhancement_text_field, this);

        ((TextView) findViewById(R.id.view_user_data_enhancement_text_field_label)).setText(labelText);
        error = findViewById(R.id.view_user_data_enhancement_text_field_error);
        input = findViewById(R.id.view_user_data_enhancement_text_field_input);
        input.setHint(hint);
        input.setEnabled(isEnabled);
        input.setInputType(inputType);

        setInputHighlight(R.drawable.bg_input_top);
    }

    private void setInputHighlight(final int id) {
        // setBackgroundResource can replace the padding with the drawable's own padding. The
        // current padding is therefore saved first and restored afterwards.
        int bottom = input.getPaddingBottom();
        int top = input.getPaddingTop();
        int right = input.getPaddingRight();
        int left = input.getPaddingLeft();

        input.setBackgroundResource(id);
        input.setPadding(left, top, right, bottom);
    }

    public String getValue() {
        return input.getText().toString();
    }

    public TextField setValue(final String value) {
        input.setText(value);
        return this;
    }

    public TextField addTextChangedListener(final TextWatcher watcher) {
        input.addTextChangedListener(watcher);
        return this;
    }

    @Override
    public void setOnFocusChangeListener(final OnFocusChangeListener listener) {
        input.setOnFocusChangeListener(listener);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        input.setOnClickListener(listener);
    }

    public TextField setKeyListener(final KeyListener listener) {
        input.setKeyListener(listener);
        return this;
    }

    public void showError(final CharSequence message) {
        error.setText(message);
        error.setVisibility(View.VISIBLE);
        setInputHighlight(R.drawable.bg_input_error);
    }

    public void hideError() {
        error.setVisibility(View.GONE);
        setInputHighlight(R.drawable.bg_input_top);
    }

}
