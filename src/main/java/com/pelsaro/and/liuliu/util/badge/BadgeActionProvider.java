/*
 * Supplies a custom action-bar menu item view made of an image with a number badge on it.
 * onCreateActionView inflates the layout, sizes it and keeps references to the image and the badge
 * text. The badge setters then change that text and its visibility. Clicks on the whole view go to
 * the listener set through setOnClickListener, which may be set before or after the view exists.
 */
package com.pelsaro.and.liuliu.util.badge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ActionProvider;

import com.pelsaro.and.liuliu.R;

public class BadgeActionProvider extends ActionProvider {
    private ImageView imageView;
    private TextView textView;
    private View.OnClickListener onClickListener;
    private int clickWhat;

    private Context context;

    public BadgeActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        int abc_action_bar_default_height_material =
                context.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);

        // A square whose sides equal the default action-bar height.
        ViewGroup.LayoutParams lpTop = new ViewGroup.LayoutParams(abc_action_bar_default_height_material,
                abc_action_bar_default_height_material);

        // Inflated without a parent, so the layout params are set explicitly on the next step.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.menu_badge_provider, null, false);

        view.setLayoutParams(lpTop);

        imageView = view.findViewById(R.id.badge_image);
        textView = view.findViewById(R.id.badge_num);

        // The listener field is checked at click time, so a listener set later still receives
        // clicks, and clicks before one is set are ignored.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener != null)
                    onClickListener.onClick(v);
            }
        });

        return view;
    }

    /**
     * textView is assigned in onCreateActionView, so this and the visibility setters need that to
     * have run first.
     */
    public void setBadge(int number) {
        textView.setText("" + number);
    }

    public void setBadgeHide() {
        textView.setVisibility(View.GONE);
    }

    public void setBadgeShow() {
        textView.setVisibility(View.VISIBLE);
    }

    public void setOnClickListener(int what, View.OnClickListener onClickListener) {
        this.clickWhat = what;
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener{
        void onClick(int what);
    }
}
