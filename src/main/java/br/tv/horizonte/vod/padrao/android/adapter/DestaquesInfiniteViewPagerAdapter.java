/*
 * Builds the pages of a featured-items pager based on InfinitePager. instantiateItem inflates
 * item_main_featured and fills it with the item's image, a gradient, title, description and an
 * optional local logo. It then sets a click listener that opens MetadadosActivity with the item's
 * media when a connection exists, and records a tracking event. The page count is the size of the
 * Destaques list. The view field holds only the page built most recently and is overwritten on
 * every call.
 */
package br.tv.horizonte.vod.padrao.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ScaleDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.MetadadosActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.common.ApiCommon;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.custom.InfinitePager;
import br.tv.horizonte.vod.padrao.android.vo.Destaque;
import br.tv.horizonte.vod.padrao.android.vo.Destaques;

import com.nostra13.universalimageloader.core.ImageLoader;

public class DestaquesInfiniteViewPagerAdapter extends InfinitePager{ 
    public static final String TAG = "DestaquesInfiniteViewPagerAdapter";

	private Destaques destaques = null;
	private BaseActivity activity;
	private LayoutInflater inflater;
	View view;
	Bitmap bitmap;
	Bitmap croppedBmp;
	
	public DestaquesInfiniteViewPagerAdapter(Destaques destaques,BaseActivity activity) {
		this.destaques = destaques;
		this.activity = activity;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
		
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
	    // instantiateItem returns the page view itself as the key object, so an identity check
	    // matches a page to its key.
	    return arg0 == ((View) arg1);
	}	
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	@Override
	public int getCount() {
        // A null Destaques gives zero pages, so the pager shows nothing and never indexes the
        // list.
        return this.destaques == null ? 0 : this.destaques.getDestaques().size();
	}

    @Override
	public Object instantiateItem(ViewGroup container, final int position) { 	
    	 // The shared field is replaced on each call. The click listener below captures the local
    	 // destaque and ivThumb, so each page still acts on its own item.
    	 view = inflater.inflate(R.layout.item_main_featured, null);

		 final ImageView ivThumb = (ImageView)view.findViewById(R.id.imageViewDestaque);
		 
		 
		 
		 Log.d("position",""+position);
		 // position indexes the list directly, so it must lie between 0 and getCount()-1.
		 final Destaque destaque = this.destaques.getDestaques().get(position);
		 if(ivThumb!=null){
		 
	        if (destaque != null && destaque.getImagem() != null) {
	        	ImageLoader.getInstance().displayImage(destaque.getImagem(),ivThumb);
			}
	        View viewGradient = view.findViewById(R.id.viewGradientDestaque);
	        if (viewGradient != null) {
		        // A ScaleDrawable draws nothing at level 0, so level 1 is what makes the gradient
		        // appear, at the scale the drawable defines.
		        ScaleDrawable scaleDraw = (ScaleDrawable)activity.getResources().getDrawable(R.drawable.scale_gradient);
		        scaleDraw.setLevel(1);
		        viewGradient.setBackgroundDrawable(scaleDraw);
	        }
		 }  
		
        TextView textViewDestaques = (TextView)view.findViewById(R.id.textViewDestaques); 
        if (textViewDestaques != null) {
        	// Unlike the image branch above, this assumes destaque is non-null.
        	textViewDestaques.setText(destaque.getTitulo());
        	textViewDestaques.setTag(destaque);
	    }
        
        TextView textViewDescricaoDestaques = (TextView)view.findViewById(R.id.textViewDescricaoDestaques); 
        if (textViewDescricaoDestaques != null) {
        	textViewDescricaoDestaques.setText(destaque.getDescricao());
        	textViewDescricaoDestaques.setTag(destaque);
        }


        ImageView imageLogo = (ImageView)view.findViewById(R.id.ivLogoDestaque);
        // The logo is shown only when each step of the nested media, metadata, event and title
        // chain is non-null and the event title contains a fixed text.
        if(imageLogo!=null 
        		&& destaque.getMidia()!=null
        		&& destaque.getMidia().getMetadados()!=null
        		&& destaque.getMidia().getMetadados().getEvento()!=null
        		&& destaque.getMidia().getMetadados().getEvento().getTitulo()!=null
        		&& destaque.getMidia().getMetadados().getEvento().getTitulo().contains("UFC")){

        	String uri = "drawable://" + R.drawable.logo_ufc;
        	ImageLoader.getInstance().displayImage(uri,imageLogo);
        }


        view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("DestaquesInfiniteViewPagerAdapter", "CLICK DESTAQUE");

				Intent i = new Intent(activity,MetadadosActivity.class);
				i.putExtra("midia", destaque.getMidia());

				// Organization and media titles are added as extras only when an organization
				// exists.
				if(destaque.getMidia()!=null
						&& destaque.getMidia().getMetadados()!=null
						&& destaque.getMidia().getMetadados().getOrganizacao()!=null){
					i.putExtra("PARAM_1", destaque.getMidia().getMetadados().getOrganizacao().getTitulo());
					i.putExtra("PARAM_2", destaque.getMidia().getTitulo());
				}
				
				// The activity starts only when a connection exists. The tag and the tracking
				// below run either way.
				if (HttpCommon.checkConnection(activity)){
					activity.startActivity(i);
				}
				ivThumb.setTag(destaque.getMidia());

				// With numero 3, the action becomes "Destaque 3|Mais informações". The label joins
				// the media id, the type slug and the media slug with "|". getMidia() must be
				// non-null here.
				AppCommon.getVodApplication(activity).trackEvent(
						"Destaques",
						"Destaque " + destaque.getNumero() + "|Mais informações",
						destaque.getMidia().getIdGloboVideos() + "|" + ApiCommon.getTipoMidiaSlug(destaque.getMidia().getNatureza()) + "|" + destaque.getMidia().getSlug(),
						null);
			}
		});
		// Each new page is inserted at index 0 of the container.
		container.addView(view, 0);
	    return view;
	}

	@Override
	public int getRealCount() {

		return 0;
	}
}
