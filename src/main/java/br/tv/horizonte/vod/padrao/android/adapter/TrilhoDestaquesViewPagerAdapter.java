/*
 * Supplies the pages of a carousel from a Destaques list. Each page is an ImageView inflated from
 * item_trilho_destaque, filled through ImageLoader with the item's mobile image and added to the
 * InfiniteViewPager passed in as the collection. The returned view is also the page key, which is
 * why isViewFromObject compares identity and destroyItem removes that same object. saveState
 * returns null, so the adapter keeps no state of its own.
 */
package br.tv.horizonte.vod.padrao.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.custom.InfiniteViewPager;
import br.tv.horizonte.vod.padrao.android.vo.Destaque;
import br.tv.horizonte.vod.padrao.android.vo.Destaques;

import com.nostra13.universalimageloader.core.ImageLoader;

public class TrilhoDestaquesViewPagerAdapter extends PagerAdapter
{
  /**VARIAVEIS*/
    //variavel que armazena a lista
    private Destaques destaques;
    
    //gerenciador de layout atual
    private LayoutInflater inflater;
    
    Bitmap bitmap;
    Bitmap croppedBmp;
    

  /**METODOS*/
    //construtor da classe
    public TrilhoDestaquesViewPagerAdapter(Destaques destaques, BaseActivity activity)
    {
        this.destaques = destaques;
        
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public int getCount()
    {   
    	// A null Destaques gives zero pages; otherwise its inner list must be non-null.
    	return destaques == null ? 0 : destaques.getDestaques().size(); 
    }
    
    //cria a view
    @Override
    public Object instantiateItem(View collection, int position)
    {
        //infla a view, cuja raiz e o proprio imageview
        ImageView ivThumb = (ImageView)inflater.inflate(R.layout.item_trilho_destaque, null);
        
        if (ivThumb != null) {
        	
        	// position indexes straight into the list, so it must lie within 0..getCount()-1.
        	Destaque destaque = destaques.getDestaques().get(position);
        	
        	// A null item or missing image leaves the ImageView blank, but it is still added as a
        	// page.
        	if (destaque != null && destaque.getImagem_mobile() != null) {
        		ImageLoader.getInstance().displayImage(destaque.getImagem_mobile(), ivThumb);
        	}
        	
        }
        
        //adiciona a view e retorna a instancia
        ((InfiniteViewPager)collection).addView(ivThumb);
        // The view itself is returned as the page key that isViewFromObject later compares.
        return ivThumb;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
       // object is the ImageView returned by instantiateItem, so it is removed from the container
       // directly.
       container.removeView((View)object);
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }
    
    @Override
    public Parcelable saveState()
    {
        return null;
    }

}
