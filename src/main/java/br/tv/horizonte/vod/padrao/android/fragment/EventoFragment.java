/*
 * Builds a live-event card for the first Midia in the "midias" argument. When there is more than
 * one item, it also adds an ItensAoVivoFragment holding the whole list. onCreate inflates
 * item_indice_ao_vivo, fills it through createDestaqueEvento and adds it to
 * relativeLayoutDestaqueAoVivo. createDestaqueEvento looks up each child by its id name through
 * getIdentifier. It fills the event title, a formatted date, two fighter surnames and a left and a
 * right photo, and makes each view visible only when its data is present. createDestaqueEvento
 * relies on activity, which is set in onCreate.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.vo.Midia;

import com.loopj.android.image.SmartImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class EventoFragment extends BaseFragment {

    protected View footerView;


    private BaseActivity activity = null;
    private ItensAoVivoFragment itensAoVivoFragment = null;
    /**
     * Read from the fragment arguments in onCreate and kept for the fragment's lifetime.
     */
    ArrayList<Midia> midias = null;


    public static EventoFragment newInstance(String title) {
        EventoFragment ff = new EventoFragment();
        return ff;

    }

    public EventoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getBaseActivity();

        // The fragment must have arguments holding a serializable "midias" list before onCreate
        // runs, because getArguments is dereferenced directly.
        Bundle bundle = getArguments();
        // An unchecked cast: whatever list was stored under "midias" is treated as a list of
        // Midia.
        midias = (ArrayList<Midia>) bundle.getSerializable("midias");
        HttpCommon.checkConnection(activity);

        // With a null or empty list no card is built and dismissLoading is not called here.
        if (midias != null && midias.size() > 0) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            try {
                // Inflated without a parent and then attached to the on-screen container.
                RelativeLayout relativeLayout =
                    (RelativeLayout) layoutInflater.inflate(R.layout.item_indice_ao_vivo, null);

                createDestaqueEvento(relativeLayout, midias.get(0));
                RelativeLayout relativeLayoutDestaque = (RelativeLayout) activity.findViewById(R.id.relativeLayoutDestaqueAoVivo);
                relativeLayoutDestaque.addView(relativeLayout);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            // Three midias give a card for the first one and an ItensAoVivoFragment receiving all
            // three, with "montaVideo" set to false in its arguments.
            if (midias.size() > 1) {
                Bundle minhaBundle = new Bundle();
                minhaBundle.putBoolean("montaVideo", false);
                itensAoVivoFragment = new ItensAoVivoFragment(midias);
                itensAoVivoFragment.setArguments(minhaBundle);
                activity.getSupportFragmentManager().beginTransaction().add(R.id.ItensAoVivo,
                        itensAoVivoFragment).commit();
            }

            // The loading indicator is dismissed only once there is data to show.
            activity.dismissLoading();

        }
    }

    /**
     * Does nothing for a null midia. Each field's view is optional: a null view skips that field.
     * getMetadados().getEvento() is dereferenced without a null check, so the title and date steps
     * require it.
     */
    public void createDestaqueEvento(View view, Midia midia) {
        if (midia != null) {
            TextView tituloTextView = (TextView) view.findViewById(
                    view.getResources().getIdentifier("infoChapeu", "id",
                            activity.getPackageName()));
            if (tituloTextView != null &&
                    midia.getMetadados().getEvento().getTitulo() != null &&
                        !"".equals(midia.getMetadados().getEvento().getTitulo())) {
                tituloTextView.setText(midia.getMetadados().getEvento().getTitulo());
                tituloTextView.setVisibility(View.VISIBLE);
            }

            TextView textView = (TextView) view.findViewById(
                    view.getResources().getIdentifier("infoFooter", "id",
                            activity.getPackageName()));
            if (textView != null &&
                    midia.getMetadados().getEvento().getData() != null &&
                    !"".equals(midia.getMetadados().getEvento().getData())) {
                Calendar c = new GregorianCalendar();
                try {
                    // Parses a yyyy-MM-dd value and shows it as abbreviated weekday, day and
                    // abbreviated month, upper-cased in the default locale, with the pattern's
                    // trailing space. On a parse failure the date is logged and the view stays as
                    // it was.
                    c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(midia.getMetadados().getEvento().getData()));
                    textView.setText(new SimpleDateFormat("EEE, d MMM ", Locale.getDefault()).format(c.getTime()).toUpperCase(Locale.getDefault()));
                    textView.setVisibility(View.VISIBLE);
                } catch (ParseException e) {
                    Log.d("MetadadosFragment", "Data com formato inesperado: " + midia.getMetadados().getEvento().getData());
                }

            }

            // Reused as a holder for both fighter surnames and both image URLs.
            String lutador;
            TextView infoUmTextView = (TextView) view.findViewById(
                    view.getResources().getIdentifier("infoUm", "id",
                            activity.getPackageName()));
            if (infoUmTextView != null) {
                try {
                    // First fighter's surname; an empty fighter list raises
                    // IndexOutOfBoundsException, which is logged, and infoUm stays unchanged.
                    lutador= midia.getMetadados().getLutadores().get(0).getSobrenome();
                    infoUmTextView.setText(lutador);
                    infoUmTextView.setVisibility(View.VISIBLE);
                } catch (IndexOutOfBoundsException e) {
                    Log.d("Não tem mídias - ", "IndexOutOfBoundsException");
                    e.printStackTrace();
                }
            }

            SmartImageView smartImageView = (SmartImageView) view.findViewById(
                    view.getResources().getIdentifier("imagemEsquerda", "id",
                            activity.getPackageName()));
            // getNoFotoPessoa is called again for each check and for the URL itself, with
            // "esquerda" and the first person's photos.
            if (smartImageView != null &&
                    midia != null &&
                    midia.getFotosPessoa1() != null &&
                    midia.getNoFotoPessoa("esquerda", midia.getFotosPessoa1()) != null &&
                    midia.getNoFotoPessoa("esquerda", midia.getFotosPessoa1()).getUrlDestaque() != null) {
                try {
                    lutador = midia.getNoFotoPessoa("esquerda", midia.getFotosPessoa1()).getUrlDestaque();
                    smartImageView.setImageUrl(lutador);
                    smartImageView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Log.d("Não tem mídias - ", "IndexOutOfBoundsException");
                    e.printStackTrace();
                }
            }

            TextView infoDoisTextView = (TextView) view.findViewById(
                    view.getResources().getIdentifier("infoDois", "id",
                            activity.getPackageName()));
            if (infoDoisTextView != null) {
                try {
                    // Second fighter; a list with a single fighter leaves infoDois unchanged.
                    lutador = midia.getMetadados().getLutadores().get(1).getSobrenome();
                    infoDoisTextView.setText(lutador);
                    infoDoisTextView.setVisibility(View.VISIBLE);
                } catch (IndexOutOfBoundsException e) {
                    Log.d("Não tem mídias - ", "IndexOutOfBoundsException");
                    e.printStackTrace();
                }
            }

            SmartImageView imagemDireitaView = (SmartImageView) view.findViewById(
                    view.getResources().getIdentifier("imagemDireita", "id",
                            activity.getPackageName()));
            if (imagemDireitaView != null &&
                    midia != null &&
                    midia.getFotosPessoa2() != null &&
                    midia.getNoFotoPessoa("direita", midia.getFotosPessoa2()) != null &&
                    midia.getNoFotoPessoa("direita", midia.getFotosPessoa2()).getUrlDestaque() != null) {
                try {
                    lutador = midia.getNoFotoPessoa("direita", midia.getFotosPessoa2()).getUrlDestaque();
                    imagemDireitaView.setImageUrl(lutador);
                    imagemDireitaView.setVisibility(View.VISIBLE);
                }catch (IndexOutOfBoundsException e) {
                    Log.d("Não tem mídias - ", "IndexOutOfBoundsException");
                    e.printStackTrace();
                }
            }


            // Moves focus to the filled card.
            view.requestFocus();
        }
    }
}
