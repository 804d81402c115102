/*
 * Shows a feed that mixes news items with two kinds of ads, told apart by the runtime class of
 * each list element. getItemViewType maps the element to a type, onCreateViewHolder picks the
 * holder, and onBindViewHolder casts the element to match. Ad views are moved between holders.
 * mRenderStatus, keyed by ad view, records which ones were rendered, so a rebind can reuse the
 * view instead of rendering it again. refreshDatums replaces the list and clears that record,
 * appendDatums adds to the list, and disliking a CSJ ad removes it.
 */
package com.pelsaro.and.liuliu.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.bean.NewsInfo;
import com.pelsaro.and.liuliu.ui.DislikeDialog;
import com.pelsaro.and.liuliu.ui.roundimage.RoundedImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsListAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Raw list of NewsInfo, TTNativeExpressAd and NativeExpressADView; any other class falls to
     * the news branch and is cast to NewsInfo on bind.
     */
    private List mDatums;
    private OnItemClickedListener mOnItemClickedListener;
    /**
     * For CSJ ads, true means rendered and false means a failed render; a GDT view is entered as
     * true when render is called.
     */
    private Map<Object, Boolean> mRenderStatus = new HashMap<>();

    public NewsListAdapter(List datums, Context context) {
        mDatums = datums;
        this.context = context;
    }

    public OnItemClickedListener getOnItemClickedListener() {
        return mOnItemClickedListener;
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        mOnItemClickedListener = onItemClickedListener;
    }

    public void refreshDatums(List datums) {
        mDatums = datums;
        // Old ad views leave with the old list, so their render state is dropped too.
        mRenderStatus.clear();
        notifyDataSetChanged();
    }

    public void appendDatums(List datums) {
        if (datums == null || datums.isEmpty()) {
            return;
        }
        if (mDatums == null) {
            // The caller's list is adopted, so later appends add to that same list.
            mDatums = datums;
        } else {
            // Adds to whichever list is held, which may be the one given to the constructor or
            // refreshDatums; the whole list is then redrawn.
            mDatums.addAll(datums);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // TYPE_NEWS and default share a branch, so any unknown type gets a news row.
        switch (viewType) {
            case ItemType.TYPE_GDT_ADVERT:
                return new GDTAdvertViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ad, null));
            case ItemType.TYPE_CSJ_ADVERT:
                return new CSJAdvertViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ad, null));
            case ItemType.TYPE_NEWS:
            default:
                return new NewsItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_news, null));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int pos) {
        if (viewHolder instanceof NewsItemViewHolder) {
            ((NewsItemViewHolder) viewHolder).bind((NewsInfo) getItem(pos));
            // The listener is replaced on every bind. It reads the holder's position at click time,
            // since a removal above (a disliked ad) moves the row without binding it again.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int at = viewHolder.getAdapterPosition();
                    if (getOnItemClickedListener() != null && at != RecyclerView.NO_POSITION) {
                        getOnItemClickedListener().onItemClicked((NewsInfo) getItem(at), at);
                    }
                }
            });
        } else if (viewHolder instanceof CSJAdvertViewHolder) {
            ((CSJAdvertViewHolder) viewHolder).bind((TTNativeExpressAd) getItem(pos));
        } else if (viewHolder instanceof GDTAdvertViewHolder) {
            ((GDTAdvertViewHolder) viewHolder).bind((NativeExpressADView) getItem(pos));
        }
    }

    public Object getItem(int position) {
        return mDatums.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // GDT is checked before CSJ, and anything else counts as news.
        if (mDatums.get(position) instanceof NativeExpressADView) {
            return ItemType.TYPE_GDT_ADVERT;
        } else if (mDatums.get(position) instanceof TTNativeExpressAd) {
            return ItemType.TYPE_CSJ_ADVERT;
        } else {
            return ItemType.TYPE_NEWS;
        }

    }

    @Override
    public int getItemCount() {
        return mDatums == null ? 0 : mDatums.size();
    }

    public static class NewsItemViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle, mAuthor;
        private RoundedImageView mImage;

        public NewsItemViewHolder(@NonNull View view) {
            super(view);
            mTitle = view.findViewById(R.id.adapter_news_title);
            mAuthor = view.findViewById(R.id.adapter_news_author);
            mImage = view.findViewById(R.id.adapter_news_img);
        }

        public void bind(NewsInfo newsInfo) {
            mTitle.setText(newsInfo.getTitle());
            mAuthor.setText(newsInfo.getAuthor());
            // The application context ties the image request to the app rather than the screen;
            // the placeholder shows until the image loads.
            Glide.with(itemView.getContext().getApplicationContext())
                    .load(newsInfo.getImgs()).apply(new RequestOptions().placeholder(R.drawable.bg_ph_img)).into(mImage);
        }

    }

    /**
     * Non-static so it can reach mRenderStatus, mDatums and context.
     */
    public class CSJAdvertViewHolder extends RecyclerView.ViewHolder implements TTNativeAd.AdInteractionListener {
        public String TAG = "CSJAdvertViewHolder";
        private FrameLayout mAdsContainer;

        public CSJAdvertViewHolder(@NonNull View view) {
            super(view);
            mAdsContainer = view.findViewById(R.id.feed_ad_container);
        }

        public void bind(final TTNativeExpressAd ad) {
            // Clears whatever ad view the recycled container held before.
            mAdsContainer.removeAllViews();
            mAdsContainer.setPadding(0, 0, 0, 0);
            // Only a true entry skips rendering; an absent or false entry renders again.
            if (mRenderStatus.containsKey(ad.getExpressAdView()) && mRenderStatus.get(ad.getExpressAdView())) {
                //如果渲染过一次了 就不需要再渲染了，只需移到当前容器
                if (ad.getExpressAdView().getParent() instanceof ViewGroup) {
                    ((ViewGroup) ad.getExpressAdView().getParent()).removeView(ad.getExpressAdView());
                }
                mAdsContainer.addView(ad.getExpressAdView());
            } else {
                // 设置广告互动监听回调
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        // A failed render is still shown, but it is stored as false so the next
                        // bind renders again.
                        mRenderStatus.put(view, false);
                        moveInto(mAdsContainer, view);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        mRenderStatus.put(view, true);
                        moveInto(mAdsContainer, view);
                    }
                });
                ad.render();
            }
            // Casting the item view's context to Activity requires the list to be inflated in an
            // activity.
            ad.setDislikeCallback((Activity) itemView.getContext(), new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value) {
                }

                @Override
                public void onCancel() {
                }
            });
            // On dislike the ad leaves the list and its render record, and its row is removed; a
            // removal at index 0 redraws the whole list instead.
            DislikeDialog.attach(context, ad, body -> {
                mRenderStatus.remove(ad.getExpressAdView());
                // indexOf gives -1 once the ad is no longer in the list, and the dislike is then
                // ignored.
                int index = mDatums.indexOf(ad);
                if (index != -1) {
                    mDatums.remove(index);
                    if (index == 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyItemRemoved(index);
                    }
                }
            });
        }

        @Override
        public void onAdClicked(View view, TTNativeAd ad) {
            Log.d(TAG, "onAdClicked");
        }

        @Override
        public void onAdCreativeClick(View view, TTNativeAd ad) {
            Log.d(TAG, "onAdCreativeClick");
        }

        @Override
        public void onAdShow(TTNativeAd ad) {
            Log.d(TAG, "onAdShow");
        }
    }


    public interface OnItemClickedListener {
        public void onItemClicked(NewsInfo newsInfo, int pos);
    }

    /**
     * Type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    public static class ItemType {
        public static final int TYPE_NEWS = 1;
        public static final int TYPE_CSJ_ADVERT = 2;
        public static final int TYPE_GDT_ADVERT = 3;
    }

    public class GDTAdvertViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout mAdsContainer;

        public GDTAdvertViewHolder(@NonNull View view) {
            super(view);
            mAdsContainer = view.findViewById(R.id.feed_ad_container);
        }

        public void bind(NativeExpressADView adView) {
            mAdsContainer.removeAllViews();
            mAdsContainer.setPadding(0, 0, 0, 0);
            // A GDT view renders only the first time it is seen. Later binds move the same view
            // here from the holder that showed it before.
            if (!mRenderStatus.containsKey(adView)) {
                // The entry is made right after render, without waiting for a result.
                adView.render();
                mRenderStatus.put(adView, true);
            }
            moveInto(mAdsContainer, adView);
        }
    }

    /**
     * Adds the ad view to the container, first taking it from its old parent, since addView
     * refuses a view that already has one.
     */
    private static void moveInto(ViewGroup container, View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
    }
}
