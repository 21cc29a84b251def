/*
 * Runs one pre-roll ad over a view group and reports when content may start. setURL builds the ad
 * tag and a fresh DfpAdVideoPlayerController; playPreRoll shows the ad player, listens for the
 * controller's resume broadcast and starts the controller; onReceive then hides and detaches the
 * player, unregisters itself and calls the DFPBroadcastReceiver. slugfy is a standalone text
 * helper.
 */
package br.tv.horizonte.vod.padrao.android.dfp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import br.tv.horizonte.vod.padrao.android.R;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class DfpHandler extends BroadcastReceiver{
	
	private static final String TAG = "DFPHandler";
	public static final String PARAM_1 = "PARAM_1";
	public static final String PARAM_2 = "PARAM_2";
	public static final String PREROLL_COMPLETED = "preroll_completed";
	
	private DfpAdVideoPlayerController dfpAdVideoPlayerController;
	private final Context context;
	private String adUnit;
	private ViewGroup adViewGroup;
	private DfpAdVideoPlayer adVideoPlayer;
	private DFPBroadcastReceiver receiver;

	public DfpHandler(ViewGroup viewGroup, Context context, DFPBroadcastReceiver receiver) {
		adViewGroup = viewGroup;
		adVideoPlayer = (DfpAdVideoPlayer) viewGroup.findViewById(R.id.adVideoPlayer);
		this.context = context;
		this.receiver = receiver;
	}
	
	/**
	 * Appends the caller's query string to a fixed ad-server base URL, wraps it in CDATA markers
	 * and replaces any earlier controller, so it must run before playPreRoll.
	 */
	public void setURL(String url){
		adUnit = "http://pubads.g.doubleclick.net/gampad/ads?env=vp&gdfp_req=1&impl=s&unviewed_position_start=1&output=xml_vast3&sz=1280x720|640x360&";
		adUnit += url;
		
		dfpAdVideoPlayerController = new DfpAdVideoPlayerController(this.context, adViewGroup, adVideoPlayer, "<![CDATA["+adUnit+"]]>");
		
		Log.d(TAG, "setando url: "+adUnit);
	}
	
	public void playPreRoll(){
		if(dfpAdVideoPlayerController != null){
			Log.d(TAG, "Carregando Publicidade - url: "+adUnit);
			adViewGroup.setVisibility(View.VISIBLE);
			// onReceive removes the player from the group, so a repeated pre-roll has to add it
			// back first.
			if(adVideoPlayer.getParent() == null)
				adViewGroup.addView(adVideoPlayer);
			adVideoPlayer.setVisibility(View.VISIBLE);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(DfpAdVideoPlayerController.BROADCAST_CONTENT_RESUME_REQUESTED_ACTION);
			// Registering before play() means the receiver is listening when the controller sends
			// the resume action, which it does straight away if a learn-more click was recorded.
			context.registerReceiver(this, intentFilter);
			dfpAdVideoPlayerController.play();
		}else
			Log.e(TAG, "URL DO DFP NÃO SETADA: use o método setURL()");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Ad skip, ad errors, a content resume request and the learn-more path all arrive here as
		// the same broadcast; unregistering lets the next playPreRoll register again.
		receiver.onFinish();
		Log.d(TAG, "Preroll finish");
		adVideoPlayer.setVisibility(View.GONE);
		adViewGroup.removeView(adVideoPlayer);
		adViewGroup.setVisibility(View.GONE);
		context.unregisterReceiver(this);
	}
	
	/**
	 * Null input throws on trim and yields "indefinido". For example "Ação & Drama!" becomes "acao
	 * e drama!" after the letter rules, then "acao-e-drama-" once the exclamation mark and the
	 * spaces turn into hyphens.
	 */
	public static String slugfy(String texto) {
		String retorno;
		try {
			retorno = texto.trim().toLowerCase(Locale.getDefault());
			retorno = retorno.replaceAll("[ÃÂÀÁÄãâàáä]", "a");
			retorno = retorno.replaceAll("[ÊÈÉËêèéë&]", "e");
			retorno = retorno.replaceAll("[ÎÌÍÏîìíï]", "i");
			retorno = retorno.replaceAll("[ÕÔÒÓÖõôòóö]", "o");
			retorno = retorno.replaceAll("[ÛÙÚÜûúùü]", "u");
			retorno = retorno.replaceAll("[Çç]", "c");
			retorno = retorno.replaceAll("[Ññ]", "n");
			retorno = retorno.replaceAll("!", "-");
			retorno = retorno.replaceAll("[\\[\\´\\`\\?!\\@\\#\\$\\%\\¨\\*]", "-");
			retorno = retorno.replaceAll("[\\(\\)\\=\\{\\}\\[\\]\\~\\^\\]]", "-");
			retorno = retorno.replaceAll("[\\.\\;\\_\\'\\:\\;]", "-");
			retorno = retorno.replaceAll("\\+", "");
			retorno = retorno.replaceAll(" - ", "-");
			retorno = retorno.replaceAll(" ", "-");
			retorno = retorno.replaceAll("--", "-");
			retorno = retorno.replaceAll("---", "-");
			retorno = retorno.replaceAll(",", "-");
		} catch (Exception e) {
			retorno = "indefinido";
		}

		return retorno;
	}
	
	public interface DFPBroadcastReceiver{
		void onFinish();
	}
}
