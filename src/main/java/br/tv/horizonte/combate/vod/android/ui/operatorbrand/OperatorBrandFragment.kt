/*
 * Shows a brand image as an overlay fragment added into a caller-chosen container, sliding it up
 * while fading in, and removes it again by fading out and sliding down. The fragment owns the
 * view, the image request and the animations, while OperatorBrandInteractor holds the image URL
 * and the auto-dismiss timer and decides when dismiss runs. display must set rootViewId and call
 * configure before present, since present adds the fragment with those values. Once the view
 * exists, onViewCreated starts the load, and the interactor turns its result into a timed or
 * immediate dismissal.
 */
package br.tv.horizonte.combate.vod.android.ui.operatorbrand

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Fragment
import android.app.FragmentManager
import android.os.Bundle
import android.support.annotation.IdRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import br.tv.horizonte.combate.vod.android.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.ValueAnimator

/**
 * The fragment is built and configured through display instead of arguments, so rootViewId and
 * fragManager live only in fields.
 */
@SuppressLint("ValidFragment")
class OperatorBrandFragment : Fragment() {

    companion object {
        fun display(activity: Activity, @IdRes rootViewId: Int, imageUrl: String) {
            val fragmentManager = activity.fragmentManager
            val fragment = OperatorBrandFragment()
            fragment.rootViewId = rootViewId
            fragment.configure(imageUrl, fragmentManager)
            fragment.present(true)
        }
    }

    private @IdRes
    var rootViewId: Int = 0
    private var fragManager: FragmentManager? = null
    /**
     * Lazy, so the interactor is first created when configure sets its URL during display.
     */
    private val interactor: OperatorBrandInteractor by lazy { OperatorBrandInteractor(this) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_operator_brand, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A swipe down only works when the inflated root is a SwipeRelativeLayout; it stops the
        // pending timer so the timed dismissal does not fire as well.
        interactor.loadDataToDisplay()
        (getView() as? SwipeRelativeLayout)?.onSwipeDownEvent = {
            interactor.stopTimer()
            dismiss(true)
        }
    }

    private fun configure(imageUrl: String, fragmentManager: FragmentManager) {
        interactor.brandImageUrl = imageUrl
        this.fragManager = fragmentManager
    }

    fun loadBrandImage(imageUrl: String) {
        Glide.with(activity)
                .load(imageUrl)
                .listener(object : RequestListener<String, GlideDrawable> {
                    override fun onException(e: Exception?, model: String?, target: Target<GlideDrawable>?,
                                             isFirstResource: Boolean): Boolean {
                        interactor.onImageLoadFailed()
                        return false
                    }

                    override fun onResourceReady(resource: GlideDrawable?, model: String?,
                                                 target: Target<GlideDrawable>?, isFromMemoryCache: Boolean,
                                                 isFirstResource: Boolean): Boolean {
                        interactor.onImageLoaded()
                        // Returning false lets Glide go on handling the result itself, here
                        // putting the drawable into the brandImageView target.
                        return false
                    }

                })
                .into(view.findViewById(R.id.brandImageView) as ImageView?)
    }

    /**
     * Maps animation progress to a vertical offset: 0 puts the view one full height below its
     * place and 1 leaves it at rest, so with a height of 400 a progress of 0.25 gives 300.
     */
    private fun translationFromTime(time: Float): Float {
        return (view.height - (view.height * time))
    }

    private fun present(animated: Boolean) {
        fragManager?.beginTransaction()?.add(rootViewId, this, "operatorBrandFragment")
                ?.commitAllowingStateLoss()
        if (animated) {
            // Runs the add now so the view exists before its height and translation are used
            // below.
            fragManager?.executePendingTransactions()
            getView()?.translationY = view.height.toFloat()
            val animator = ValueAnimator.ofFloat(0f, 1f)
            animator.duration = 250
            animator.addUpdateListener {
                val floatValue = it.animatedValue as Float
                getView()?.alpha = floatValue
                getView()?.translationY = translationFromTime(floatValue)
            }
            animator.startDelay = 50
            animator.start()
        }
    }


    internal fun dismiss(animated: Boolean) {
        if (animated) {
            val animator = ValueAnimator.ofFloat(1f, 0f)
            animator.duration = 250
            animator.addUpdateListener {
                val floatValue = it.animatedValue as Float
                getView()?.alpha = floatValue
                getView()?.translationY = translationFromTime(floatValue)
            }
            animator.startDelay = 50
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator?) {
                    fragManager?.beginTransaction()?.remove(this@OperatorBrandFragment)
                            ?.commitAllowingStateLoss()
                }

                override fun onAnimationCancel(animation: Animator?) { }

                override fun onAnimationRepeat(animation: Animator?) { }

                override fun onAnimationStart(animation: Animator?) { }
            })
            animator.start()
        } else {
            fragManager?.beginTransaction()?.remove(this)?.commit()
        }
    }

}
