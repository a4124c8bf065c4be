/*
 * Fills the screen's two ad slots from the activity's current ads, then hides the loading spinner.
 * The Facebook block binds nativeAd only when it has loaded and otherwise hides its container. The
 * unified block then does the same for unifiedNativeAd, sizing its media view to the free screen
 * width. Each slot is decided on its own, so either can show without the other. It reads its ads
 * from the activity's fields each time it runs.
 */
package kim.uno.edgemask.music.activity

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.ads.AdIconView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAdLayout
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import kim.uno.edgemask.music.R
import kim.uno.edgemask.music.util.DisplayMetricsUtil

/**
 * Holds no state of its own; every view is looked up on the activity at run time.
 */
class NativeAdUpdater(val activity: MainActivity) : Runnable {
    override fun run() {
        val facebookAd = activity.nativeAd
        if (facebookAd != null && facebookAd.isAdLoaded) {
            val facebookAdRoot = activity
                .findViewById<RelativeLayout>(R.id.container_ad_view_facebook)
            facebookAdRoot.visibility = View.VISIBLE

            // Any earlier binding is released before the views are bound again below, so this
            // runnable can run more than once on the same views.
            facebookAd.unregisterView()
            val adChoicesView = AdOptionsView(
                activity, activity.nativeAd,
                activity.findViewById<NativeAdLayout>(R.id.ad_view_facebook)
            )
            // The choices container is emptied before adding, so repeated runs leave a single
            // AdOptionsView in it.
            activity.findViewById<LinearLayout>(R.id.ad_choices_container)
                .removeAllViews()
            activity.findViewById<LinearLayout>(R.id.ad_choices_container)
                .addView(adChoicesView, 0)

            val tvTitle = activity
                .findViewById<TextView>(R.id.native_ad_title)
            tvTitle.text = activity.nativeAd!!.advertiserName

            val callToActionButton = activity
                .findViewById<LinearLayout>(R.id.native_ad_call_to_action)
            // Without a call to action the button is hidden, though it is still passed as
            // clickable below.
            callToActionButton.visibility =
                if (activity.nativeAd!!.hasCallToAction()) View.VISIBLE else View.GONE
            val buttonText = (activity
                .findViewById<LinearLayout>(R.id.native_ad_call_to_action).getChildAt(0) as TextView)
            buttonText.text = activity.nativeAd!!.adCallToAction

            val tvSponsoredLabel = activity
                .findViewById<TextView>(R.id.native_ad_sponsored_label)
            tvSponsoredLabel.text = activity.nativeAd!!.sponsoredTranslation

            // Only the title and the call-to-action button are clickable; the media and icon views
            // are passed separately to registerViewForInteraction.
            val clickableViews: MutableList<View> = ArrayList()
            clickableViews.add(
                activity
                    .findViewById<TextView>(R.id.native_ad_title)
            )
            clickableViews.add(
                activity
                    .findViewById<LinearLayout>(R.id.native_ad_call_to_action)
            )
            // Register the view
            activity.nativeAd!!.registerViewForInteraction(
                activity
                    .findViewById<LinearLayout>(R.id.ad_view_facebook_content),
                activity
                    .findViewById<MediaView>(R.id.native_ad_media),
                activity
                    .findViewById<AdIconView>(R.id.native_ad_icon),
                clickableViews
            )
        } else {
            val facebookAdRoot = activity
                .findViewById<RelativeLayout>(R.id.container_ad_view_facebook)
            facebookAdRoot.visibility = View.GONE
        }

        val nativeAd = activity.unifiedNativeAd
        if (nativeAd != null) {
            val adRoot = activity
                .findViewById<RelativeLayout>(R.id.container_ad_view)
            adRoot.visibility = View.VISIBLE
            // Images the media view adds get adjustViewBounds, so with a wrapped height they scale
            // to the set width.
            activity.findViewById<com.google.android.gms.ads.formats.MediaView>(R.id.ad_media)
                .setOnHierarchyChangeListener(AdjustBoundsHierarchyListener())

            // Media width: screen width minus the horizontal paddings of the content container and the ad root
            val contentContainer = activity
                .findViewById<LinearLayout>(R.id.container_content)
            // For example, a 1080 wide screen with container paddings of 32 and 32 leaves 1016; ad
            // root paddings of 16 and 16 then leave a media width of 984.
            val displayMax = DisplayMetricsUtil.getScreenWidth(activity) -
                contentContainer.paddingLeft - contentContainer.paddingRight
            val mediaWidth = displayMax - adRoot.paddingLeft - adRoot.paddingRight
            val mediaView = adRoot
                .findViewById<com.google.android.gms.ads.formats.MediaView>(R.id.ad_media)
            mediaView.layoutParams.width = mediaWidth.toInt()
            // Video height follows the aspect ratio, e.g. 984 wide at 16:9 (about 1.778) gives 553
            // after truncation; images wrap instead, relying on the listener set above.
            if (nativeAd.videoController.hasVideoContent()) {
                mediaView.layoutParams.height =
                    (mediaWidth / nativeAd.videoController.aspectRatio).toInt()
            } else {
                mediaView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }

            // The ad view is told which child shows each asset before the assets are filled and
            // before setNativeAd runs.
            val adView = adRoot.findViewById<UnifiedNativeAdView>(R.id.ad_view)
            adView.mediaView = mediaView
            adView.iconView = adRoot.findViewById<ImageView>(R.id.ad_app_icon)
            adView.headlineView = adRoot.findViewById<TextView>(R.id.ad_headline)
            adView.bodyView = adRoot.findViewById<TextView>(R.id.ad_body)
            adView.callToActionView = adRoot.findViewById<LinearLayout>(R.id.ad_call_to_action)

            val appIcon = adRoot.findViewById<ImageView>(R.id.ad_app_icon)
            // A missing icon or body collapses its view, so no content from an earlier ad stays
            // visible.
            if (nativeAd.icon == null) {
                appIcon.visibility = View.GONE
            } else {
                appIcon.setImageDrawable(nativeAd.icon.drawable)
                appIcon.visibility = View.VISIBLE
            }

            adRoot.findViewById<TextView>(R.id.ad_headline).text = nativeAd.headline

            val body = adRoot.findViewById<TextView>(R.id.ad_body)
            if (nativeAd.body == null) {
                body.visibility = View.GONE
            } else {
                body.text = nativeAd.body
                body.visibility = View.VISIBLE
            }

            (adRoot.findViewById<LinearLayout>(R.id.ad_call_to_action).getChildAt(0) as TextView).text =
                nativeAd.callToAction
            // Called last, after every asset view is assigned and filled.
            adView.setNativeAd(nativeAd)
        } else {
            val adRoot = activity
                .findViewById<RelativeLayout>(R.id.container_ad_view)
            adRoot.visibility = View.GONE
        }

        // The spinner is hidden whichever ads showed, including when neither did.
        val progressBar = activity
            .findViewById<RelativeLayout>(R.id.rl_progress)
        progressBar.visibility = View.GONE
    }

}
