/*
 * Shows a video's title, program name and live indicator in the top-left of the media control, and
 * keeps it visible only while the player is fullscreen. The constructor listens for
 * active-container changes and fills the labels once. Each container change then calls
 * bindEventListeners, which drops all listeners, subscribes to the current container and playback,
 * and refreshes the labels. Metadata events carry a Bundle whose "videoInfo" parcelable replaces
 * the stored videoInfo before configureVideoInfo redraws. Entering or leaving fullscreen shows or
 * hides the view, and playback completion hides it.
 */
package com.selvoro.video.player.plugin.control

import android.graphics.Typeface
import android.os.Bundle
import android.support.annotation.Keep
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.selvoro.video.player.R
import com.selvoro.video.player.base.InternalOption
import com.selvoro.video.player.base.MetadataEvent
import com.selvoro.video.player.extensions.show
import com.selvoro.video.player.logging.Logger
import com.selvoro.video.player.plugin.MediaControlPlugin
import com.selvoro.video.player.plugin.container.VideoInfo

import io.clappr.player.base.BaseObject
import io.clappr.player.base.Callback
import io.clappr.player.base.Event
import io.clappr.player.base.InternalEvent
import io.clappr.player.base.NamedType
import io.clappr.player.components.Core

@Keep
open class VideoInfoPlugin(core: Core) : MediaControlPlugin(core) {

    @Keep
    companion object : NamedType {

        override val name: String? = "videoInfo"

        /**
         * These live in the companion object, so each typeface is created on first use and shared
         * by every instance.
         */
        val titleTypeface: Typeface by lazy { Typeface.create("sans-serif", Typeface.BOLD) }
        val programTypeface: Typeface by lazy { Typeface.create("sans-serif-condensed", Typeface.NORMAL) }
        val liveTypeface: Typeface by lazy { Typeface.create("sans-serif-condensed", Typeface.BOLD) }

    }

    /**
     * Stays null until a metadata bundle supplies one, and updateValue never resets it to null.
     */
    var videoInfo: VideoInfo? = null

    override var panel: Panel = Panel.TOP
    override var position: Position = Position.LEFT

    /**
     * The label views below are lazy lookups inside mainLayout, so the layout is inflated the
     * first time init reaches configureTypeface.
     */
    open val mainLayout: LinearLayout by lazy { View.inflate(BaseObject.context, R.layout.video_info_plugin, null) as LinearLayout }
    open val livePanel: LinearLayout by lazy { mainLayout.findViewById(R.id.live_panel) as LinearLayout }
    open val liveLabel: TextView by lazy { mainLayout.findViewById(R.id.live_label) as TextView }
    open val titleLabel: TextView by lazy { mainLayout.findViewById(R.id.title_label) as TextView }
    open val programLabel: TextView by lazy { mainLayout.findViewById(R.id.program_label) as TextView }

    init {
        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_CONTAINER.value, Callback.wrap {
            bindEventListeners()
        })
        configureTypeface()
        // videoInfo is still null here, so the title and program can come only from the active
        // container's options.
        configureVideoInfo()
    }

    override val view: View?
        get() = mainLayout

    private fun configureTypeface() {
        titleLabel.typeface = titleTypeface
        programLabel.typeface = programTypeface
        liveLabel.typeface = liveTypeface
    }

    private fun configureVideoInfo() {
        titleLabel.text = getVideoTitle(videoInfo)
        titleLabel.show()

        // A null program passes through ?.uppercase() as null instead of throwing.
        programLabel.text = getVideoProgram(videoInfo)?.uppercase()
        programLabel.show()

        // Live or non-live visibility changes only once videoInfo is known, so until then the
        // panels keep their current visibility.
        videoInfo?.let {
            showLiveElements(it)
        }

        // Outside fullscreen the view is left as it is, so the hide() from render or a fullscreen
        // exit still holds.
        if (core.fullscreenState == Core.FullscreenState.FULLSCREEN) {
            show()
        }
    }

    // The container options take precedence over the loaded video info
    private fun getVideoProgram(videoInfo: VideoInfo?): String? {
        // If the options hold "News" for VIDEO_PROGRAM and videoInfo.program is "Sports", the
        // label shows "NEWS". A non-String option value falls back to videoInfo.
        return (core.activeContainer?.options?.get(InternalOption.VIDEO_PROGRAM.value) as? String)
                ?: videoInfo?.program
    }

    private fun getVideoTitle(videoInfo: VideoInfo?): String? {
        return (core.activeContainer?.options?.get(InternalOption.VIDEO_TITLE.value) as? String)
                ?: videoInfo?.title
    }

    override fun render() {
        super.render()
        // The view starts hidden after rendering, and only DID_ENTER_FULLSCREEN or a refresh while
        // fullscreen shows it.
        hide()
    }

    private fun showLiveElements(videoInfo: VideoInfo) {

        // When isLive is true, the live panel is visible and the program label is gone; when it is
        // false, the reverse holds.
        livePanel.visibility = if (videoInfo.isLive) View.VISIBLE else View.GONE

        programLabel.visibility = if (videoInfo.isLive) View.GONE else View.VISIBLE
    }

    open fun bindEventListeners() {
        Logger.debug("VideoInfoPlugin", "bindEventListeners ${core.activePlayback?.name}")
        // Drops every listener, including the active-container one registered in init, so
        // rebinding never stacks duplicates; each rebind re-adds what it needs, the
        // active-container listener included.
        this.stopListening()
        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_CONTAINER.value, Callback.wrap {
            bindEventListeners()
        })
        // Passing null keeps the stored videoInfo and only re-reads the new container's options.
        updateValue(null)

        listenTo(core, InternalEvent.DID_ENTER_FULLSCREEN.value, Callback.wrap {
            show()
        })

        listenTo(core, InternalEvent.DID_EXIT_FULLSCREEN.value, Callback.wrap {
            hide()
        })

        core.activeContainer?.let {
            // A playback swap rebinds, so the metadata and completion listeners below follow the
            // new playback.
            listenTo(it, InternalEvent.DID_CHANGE_PLAYBACK.value, Callback.wrap {
                bindEventListeners()
            })
        }

        core.activePlayback?.let {
            listenTo(
                it,
                MetadataEvent.DID_LOAD_MEDIA_METADATA.value,
                Callback.wrap { bundle ->
                    updateValue(bundle)
                }
            )

            listenTo(it, Event.DID_COMPLETE.value, Callback.wrap {
                hide()
            })
        }
    }

    open fun updateValue(bundle: Bundle?) {
        bundle?.run {
            // A bundle without this key keeps the previous videoInfo.
            getParcelable<VideoInfo>("videoInfo")?.let {
                this@VideoInfoPlugin.videoInfo = it
            }
        }

        configureVideoInfo()
    }

}
