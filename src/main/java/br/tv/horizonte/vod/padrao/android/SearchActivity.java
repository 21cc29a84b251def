/*
 * Search screen with a text field and a clear button. Pressing the keyboard's Done key with at
 * least three non-blank characters, while online, shows loading, hides the keyboard, replaces the
 * results container with a new SearchFragment for the query, and tracks a "busca/<slug>" view. A
 * shorter query opens a dialog that returns focus and the keyboard to the field. All listeners,
 * and the "busca" view tracking, are set up only when the connection check passes in onCreate.
 */
package br.tv.horizonte.vod.padrao.android;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.common.StringCommon;
import br.tv.horizonte.vod.padrao.android.custom.CustomEditText;
import br.tv.horizonte.vod.padrao.android.fragment.SearchFragment;

public class SearchActivity extends BaseActivity {

    SearchManager searchMgr;
    /**
     * Replaced with a new instance on each accepted search.
     */
    SearchFragment searchFragment = new SearchFragment();

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        if (HttpCommon.checkConnection(this)) {

            // When offline at creation none of these listeners are attached, so Done and the clear
            // button do nothing.
            final CustomEditText editText = (CustomEditText) findViewById(R.id.searchMenu);
            editText.setActivity(this);
            editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                }

                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }

                @Override
                public void afterTextChanged(final Editable s) {

                    // Any edit shows the clear button, including the setText("") done by the clear
                    // button itself.
                    findViewById(R.id.clear).setVisibility(View.VISIBLE);
                }
            });

            editText.setOnEditorActionListener(new DoneOnEditorActionListener());

            findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    editText.setText("");
                    editText.requestFocus();

                    // Must come after setText(""), because that call triggers afterTextChanged,
                    // which makes the button visible again.
                    findViewById(R.id.clear).setVisibility(View.INVISIBLE);

                }
            });

            // Enviando para o Google Analytcs que a busca foi acionada
            AppCommon.getVodApplication(this).trackView("busca");

        }

    }

    /**
     * A non-static inner class, so it can reach findViewById, getSystemService and the fragment
     * manager of the activity.
     */
    class DoneOnEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent event) {

            // Stays false for other editor actions, for short queries and when offline, so the
            // editor keeps its default handling in those cases.
            boolean result = false;

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                final CustomEditText editText = (CustomEditText) findViewById(R.id.searchMenu);

                // Uses the trimmed length, so " ab " counts as 2 characters and opens the dialog;
                // an empty or all-space query also counts as shorter than 3.
                if (editText.getText().toString().trim().equals("") || (editText.getText().toString().trim().length() < 3)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
                    builder.setMessage(R.string.busca_empty_hint).setPositiveButton(R.string.change_user_data_dialog_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                            editText.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            // Reopens the keyboard on the field after the dialog closes, so the
                            // user can fix the query right away.
                            imm.showSoftInput(editText, 0);

                        }

                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                } else {

                    if (HttpCommon.checkConnection(SearchActivity.this)) {

                        if (SearchActivity.this != null && !SearchActivity.this.isFinishing()) {
                            // Shown only while the activity is not finishing, before the results
                            // fragment is placed.
                            showLoading();
                        }

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                        searchFragment = new SearchFragment();
                        // The query is passed untrimmed, so surrounding spaces reach the fragment.
                        searchFragment.setQuery(editText.getText().toString());

                        // Uses replace without a back stack entry, so a new search replaces the
                        // previous results.
                        getSupportFragmentManager().beginTransaction().replace(R.id.listViewMidiasSearch, searchFragment).commit();

                        // Analytics para o GA
                        if (null != editText && null != editText.getText()) {
                            AppCommon.getVodApplication(SearchActivity.this).trackView("busca/" + StringCommon.toSlug(editText.getText().toString()));
                        }

                        // True only when a search was actually started, which tells the editor the
                        // action was consumed.
                        result = true;

                    }

                }

            }

            return result;
        }
    }

}
