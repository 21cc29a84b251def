/*
 * Header that shows the logged-in user's name and avatar. Everything is set once in the
 * constructor, from GloboIDManager's logged user or, in the layout editor, from a fixed sample
 * user. The avatar is downloaded with RxJava on the io scheduler and set on the main thread. On
 * error it falls back to a bundled drawable.
 */
package com.selvoro.globoidsdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvoro.globoidsdk.GloboIDManager;
import com.selvoro.globoidsdk.R;
import com.selvoro.globoidsdk.model.GloboUser;
import com.selvoro.globoidsdk.service.ImageService;

import java.net.URI;
import java.net.URISyntaxException;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@SuppressWarnings("WeakerAccess")
public class GloboUserHeaderView extends LinearLayout {

  /**
   * Sample user for layout previews; only its name and photo URL are read here.
   */
  public static final GloboUser EDIT_MODE_USER =
          new GloboUser("Edit Mode User", "", "", "http://www.avatarys.com/var/albums/Cool-Avatars/Twitter-Avatars/Cool%20Twitter%20Avatar%20Moustache.png", "", 0L,
                  "", null, null);

  private final ImageService imageService = new ImageService();

  public GloboUserHeaderView(Context context) {
    this(context, null);
  }

  public GloboUserHeaderView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GloboUserHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflate(getContext(), R.layout.view_globo_user_header, this);

    // With no logged-in user, the inflated layout stays as it is.
    GloboUser loggedUser = isInEditMode() ? EDIT_MODE_USER : GloboIDManager.getInstance().getLoggedUser();

    if (loggedUser == null) {
      return;
    }

    TextView userNameView = (TextView) findViewById(R.id.view_globo_user_header_user_name);
    // These null checks let a layout leave out the name view or the avatar view.
    if (userNameView != null) {
      userNameView.setText(loggedUser.getName());
    }

    final RoundedImageView avatarView = (RoundedImageView) findViewById(R.id.view_globo_user_header_avatar);
    URI uri;
    try {
      // A malformed photo URL throws here and ends setup, leaving the default avatar.
      uri = new URI(loggedUser.getPhotoURL());
    } catch (URISyntaxException e) {
      e.printStackTrace();
      return;
    }

    // Only absolute URIs are fetched, so a relative photo URL also keeps the default avatar.
    if (avatarView != null && uri.isAbsolute()) {
      imageService.downloadImage(uri.toString())
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Action1<Bitmap>() {
                @Override
                public void call(Bitmap bitmap) {
                  avatarView.setImageBitmap(bitmap);
                }
              }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                  // Any download error shows the bundled sample avatar.
                  avatarView.setImageResource(R.drawable.globoid_avatar_example);
                }
              });
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
  }
}
