/*
 * Pager adapter for featured items, using the View-based instantiateItem and destroyItem
 * callbacks. The constructor fills the activity's shared title, description and watch button with
 * the first item, finding them by name through AppCommon.getViewById. Each page shows the item's
 * mobile image over a gradient. Tapping the image stores the item in the static currentDestaque,
 * opens MetadadosActivity when a connection exists, and records a tracking event.
 */
package br.tv.horizonte.vod.padrao.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ScaleDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.MetadadosActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.common.ApiCommon;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.vo.Destaque;
import br.tv.horizonte.vod.padrao.android.vo.Destaques;

import com.nostra13.universalimageloader.core.ImageLoader;

public class DestaquesViewPagerAdapter extends PagerAdapter{ 
	private static final String TAG = "DestaquesViewPagerAdapter";

	private Destaques destaques = null;
	private BaseActivity activity;
	private LayoutInflater inflater;
	/**
	 * Static, so it is shared by every instance and keeps the last tapped item beyond the
	 * adapter's life.
	 */
	public static Destaque currentDestaque = null;
	
    Bitmap bitmap;
    Bitmap croppedBmp;
	
	public DestaquesViewPagerAdapter(Destaques destaques,BaseActivity activity) {
		this.destaques = destaques;
		this.activity = activity;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Runs only with at least one item, because each branch reads get(0), which would throw on
		// an empty list.
		if(this.getCount() > 0){
	        TextView textViewDestaques = (TextView)AppCommon.getViewById(activity,"textViewDestaques"); 
	        if (textViewDestaques != null) {
	        	textViewDestaques.setText(this.destaques.getDestaques().get(0).getTitulo());
	        	textViewDestaques.setTag(this.destaques.getDestaques().get(0));
		    }
	        
	        TextView textViewDescricaoDestaques = (TextView)AppCommon.getViewById(activity,"textViewDescricaoDestaques"); 
	        if (textViewDescricaoDestaques != null) {
	        	textViewDescricaoDestaques.setText(this.destaques.getDestaques().get(0).getDescricao());
	        	textViewDescricaoDestaques.setTag(this.destaques.getDestaques().get(0));
	        }
	        Button btnAssistirDestaques = (Button)AppCommon.getViewById(activity,"btnAssistirDestaques"); 
	        if (btnAssistirDestaques != null) {
	        	btnAssistirDestaques.setTag(this.destaques.getDestaques().get(0));
	        	// The watch button is made visible here and nowhere else in this class.
	        	btnAssistirDestaques.setVisibility(View.VISIBLE);
	        }
		}

	}
	
	
	@Override
	public int getCount() {
        return this.destaques == null ? 0 : this.destaques.getDestaques().size();
	}

	@Override
	public Object instantiateItem(final View collection, final int position) { 
		 RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.item_destaque, null); 	
		 
		 if(view!=null){ 
			 final ImageView ivThumb = (ImageView)view.findViewById(R.id.imageViewDestaque);
	
	
			 Log.d("position",""+position);
			 if (ivThumb != null) {
			 	// The page's item is read only when the layout has the image view.
			 	Destaque destaque = this.destaques.getDestaques().get(position);
		        if (destaque != null && destaque.getImagem_mobile() != null) {
		        	ImageLoader.getInstance().displayImage(destaque.getImagem_mobile(),ivThumb);
				}
		        // item_destaque must contain viewGradientDestaque, because the result is used
		        // without a null check.
		        View viewGradient = view.findViewById(R.id.viewGradientDestaque);
		        ScaleDrawable scaleDraw = (ScaleDrawable)activity.getResources().getDrawable(R.drawable.scale_gradient);
		        scaleDraw.setLevel(1);
		        viewGradient.setBackgroundDrawable(scaleDraw);


		        ivThumb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// setAlpha(int) takes values from 0 to 255, so 200 slightly dims the image
						// on tap.
						ivThumb.setAlpha(200);
						Log.e(TAG, "ON CLICK DestaquesViewPagerAdapter");
						// Re-reads the list by the captured position at tap time, so the tap uses
						// whatever item is at that index then.
						Destaque destaque = DestaquesViewPagerAdapter.this.destaques.getDestaques().get(position);
						DestaquesViewPagerAdapter.currentDestaque = destaque;

						Intent i = new Intent(collection.getContext(), MetadadosActivity.class);
						i.putExtra("midia", DestaquesViewPagerAdapter.this.destaques.getDestaques().get(position).getMidia());
						// The connection check gates only the navigation. The tag and the event
						// below run even when offline.
						if (HttpCommon.checkConnection(collection.getContext())){
							collection.getContext().startActivity(i);
						}

						ivThumb.setTag(DestaquesViewPagerAdapter.this.destaques.getDestaques().get(0).getMidia());
						AppCommon.getVodApplication(activity).trackEvent("Destaques", "Destaque " + destaque.getNumero() + "|Mais informações", destaque.getMidia().getIdGloboVideos() + "|" + ApiCommon.getTipoMidiaSlug(destaque.getMidia().getNatureza()) + "|" + destaque.getMidia().getSlug(), null);

					}
				});
			 }  
			 
			((ViewPager) collection).addView(view, 0);
	         
		 }
        
		return view;
	}
	
	
	/**
	 * Removes the page view that instantiateItem added, which is also its key object.
	 */
	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView((View) arg2);
		

	}
	
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == ((View) arg1);
	}	
	
	@Override
    public Parcelable saveState() {
        return null;
    }
}
