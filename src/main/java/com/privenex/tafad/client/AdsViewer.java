/*
 * Shows one ad at a time inside caller-supplied views and tracks which ad is on screen. The caller
 * first hands over its container and content group and, for providers that do not render, the ad,
 * icon, title and action views. showAd then either lets a CUSTOM provider build the ad view or
 * fills those views itself, and recycle frees the viewer for the next ad. Impressions and clicks
 * go back through AdsClient, and release hides everything and drops every view reference.
 */
package com.privenex.tafad.client;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.privenex.tafad.ads.AdResource;
import com.privenex.tafad.providers.AdProvider;
import com.privenex.taflib.helpers.LogHelper;

public class AdsViewer {
    public static String TAG = AdsViewer.class.getSimpleName();

    Boolean mEnabled;

    boolean mInitialized;

    ViewGroup mAdContainer;
    ViewGroup mAdContent;
    View mAttachedView;

    private AdResource mCurrentAd;
    private AdsClient mAdClient;
    private Context mContext;
    /**
     * Shared with the provider in CUSTOM mode, which fills it when rendering and takes it back
     * when the ad is recycled.
     */
    AdProvider.AdViewHolder mHolder;

    public AdsViewer(Context context, AdsClient client) {

        mInitialized = false;
        mEnabled = true;
        mAdClient = client;
        mContext = context;
        mHolder = new AdProvider.AdViewHolder();
    }

    public ViewGroup getAdContainer() {
        return mAdContainer;
    }

    public ViewGroup getAdContent() {
        return mAdContent;
    }

    public boolean getEnabled() {
        return mEnabled;
    }


    public AdProvider.AdViewHolder getViewHolder() {
        return mHolder;
    }

    public void hide() {
        if(mAdContainer != null) {
            mAdContainer.setVisibility(View.GONE);
        }
        if(mAttachedView != null) {
            mAttachedView.setVisibility(View.GONE);
        }
    }

    /**
     * True once either the container or the content group is set.
     */
    public boolean isSetup() {
        return (mAdContainer != null || mAdContent != null);
    }
    public boolean isShowing() {
        return mCurrentAd != null;
    }

    public synchronized void recycle() {
       try {
           if (!isShowing()) return;

           AdProvider provider = mAdClient.getProvider(mCurrentAd);

           // Each render mode is undone the way showAd set it up: CUSTOM hands the holder back to
           // the provider, and NONE clears the image and click listeners the viewer attached.
           if (provider.getRenderMode() == AdProvider.RenderMode.CUSTOM) {
               // recycle the view to be used in the next request
               provider.releaseView(mHolder);

           } else if(provider.getRenderMode() == AdProvider.RenderMode.NONE) {

               // Clear the presenting view
               if (mHolder.iconView != null) mHolder.iconView.setImageDrawable(null);

               if (mHolder.adView != null) {
                   mHolder.adView.setVisibility(View.GONE);
                   mHolder.adView.setOnClickListener(null);
               }

               if (mHolder.callToActionView != null) {
                   mHolder.callToActionView.setOnClickListener(null);
               }

           }
           // All view references are dropped in every mode, including those the caller set, so in
           // NONE mode the views must be set again before the next showAd.
           mHolder.adView = null;
           mHolder.iconView = null;
           mHolder.callToActionView = null;
           mHolder.headlineView = null;
           mHolder.bodyView = null;
           mHolder.starRatingView = null;
           mHolder.storeView = null;

           // Clearing the current ad is what lets showAd accept another one.
           mCurrentAd = null;

       } catch (Exception ex) {
           LogHelper.logx(ex);
       }
    }

    public synchronized void release() {
        LogHelper.log(TAG, "release");


        // Hides first, then recycles while the holder still has its views. Only after that are the
        // container, content and attached views dropped.
        hide();

        if(isShowing()) {
            recycle();
        }


        mAttachedView = null;
        mAdContainer = null;
        mAdContent = null;

        mHolder.adView = null;
        mHolder.iconView = null;
        mHolder.callToActionView = null;
        mHolder.headlineView = null;
        mHolder.bodyView = null;
        mHolder.starRatingView = null;
        mHolder.storeView = null;
    }

    public void setActionButton(View button) {

        mHolder.callToActionView = button;
    }

    /**
     * The content group falls back to the container only when none was set before; a later
     * setAdContent still replaces it.
     */
    public void setAdContainer(ViewGroup viewGroup) {
        mAdContainer = viewGroup;
        if(mAdContent == null) {
            mAdContent = mAdContainer;
        }
    }

    public void setAdContent(ViewGroup viewGroup) {
        mAdContent = viewGroup;
    }

    public void setAdView(View adView) {
        mHolder.adView = adView;
    }

    public void setAttachedView(View attachedView) {
        mAttachedView =  attachedView;
    }

    public void setEnabled(boolean enabled) {
        mEnabled =  enabled;
    }

    public void setIconView(ImageView icon) {
        mHolder.iconView = icon;
    }


    public void setTitleView(TextView textView) {
        mHolder.headlineView = textView;
    }

    public void show(){

        if(mAdContainer != null) {
            mAdContainer.setVisibility(View.VISIBLE);
        }
        if(mAttachedView != null) {
            mAttachedView.setVisibility(View.VISIBLE);
        }
    }

    public synchronized void showAd(AdResource ad) {
        LogHelper.log(TAG, "showAd");
        try {
            // A second ad is ignored until recycle clears the current one.
            if (mCurrentAd != null) {
                LogHelper.log(TAG, "The ad view is being used");
                return;
            }
            // The ad is claimed before rendering, so it stays current until recycle even if
            // rendering throws.
            mCurrentAd = ad;

            AdProvider provider = mAdClient.getProvider(ad);

            if (provider.getRenderMode() == AdProvider.RenderMode.CUSTOM) {

                // the provider builds the ad view itself
                provider.renderView(ad, mHolder);
                // The provider's view replaces whatever the content group held.
                mAdContent.removeAllViews();
                mAdContent.addView(mHolder.adView);

            } else if (provider.getRenderMode() == AdProvider.RenderMode.NONE) {

                if (mHolder.iconView != null) {
                    // The icon is loaded asynchronously with Glide, and only when the ad has a
                    // non-empty icon URL.
                    if (ad != null &&  !ad.getIconUrl().isEmpty()) {
                        Glide.with(mContext).load(ad.getIconUrl())
                                .into(mHolder.iconView);
                    }
                }
                if (mHolder.headlineView != null) {
                    mHolder.headlineView.setText(ad.getTitle());
                }
                if (mHolder.callToActionView != null) {
                    mHolder.callToActionView.setOnClickListener(new AdClickListener(ad));
                }


                // Without an ad view nothing is attached and no impression is reported. In CUSTOM
                // mode the viewer reports no impression either.
                if (mHolder.adView != null) {
                    mAdContent.removeAllViews();
                    mAdContent.addView(mHolder.adView);
                    mHolder.adView.setVisibility(View.VISIBLE);
                    mHolder.adView.setOnClickListener(new AdClickListener(ad));

                    mAdClient.notifyAdImpression(ad.getKey());
                }

            }

        }catch (Exception ex) {
            LogHelper.logx(ex);
        }
    }




    /**
     * Keeps the ad it was built with, so a click reports that ad's key even after the viewer moves
     * on to another ad.
     */
    class AdClickListener implements View.OnClickListener {
        private AdResource mAdResource;
        public AdClickListener(AdResource resource) {
            mAdResource = resource;
        }
        @Override
        public void onClick(View view) {
            mAdClient.notifyAdClick(mAdResource.getKey());
        }
    }
}
