/*
 * Provides shared helpers for the app's fragments: view lookup and text setting through
 * contentView, a connectivity check, click routing and API path resolution. Subclasses must assign
 * contentView before using findViewById, setText or addClickListener. onResume and onPause report
 * page start and end to MobclickAgent under the runtime class name.
 */
package com.pelsaro.and.liuliu.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.pelsaro.and.liuliu.util.Api;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment implements View.OnClickListener {

    protected static final Handler handler = new Handler ();
    private static IWXAPI api;
    protected boolean isLoading;
    protected View contentView;

    /**
     * Looks up inside contentView, so it throws if called before a subclass has assigned that
     * view.
     */
    public <T extends View> T findViewById(@IdRes int id) {
        return contentView.findViewById(id);
    }

    /**
     * A null text is shown as an empty string rather than the word "null".
     */
    protected void setText (@IdRes int viewId, Object text) {
        TextView textView = contentView.findViewById(viewId);
        textView.setText (text == null ? "" : text.toString ());
    }

    /**
     * Returns true as soon as any reported network is CONNECTED. It returns false when the
     * fragment has no context, the service or list is missing, or the lookup throws.
     */
    protected boolean existAvailableNetwork() {
        boolean available = false;
        try {
            Context context = getContext();
            if (null != context) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (null != cm) {
                    NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
                    if (null != networkInfos) {
                        for (NetworkInfo networkInfo : networkInfos) {
                            if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                                available = true;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return available;
    }


    /**
     * Empty by default. Subclasses override it to handle the views registered through
     * addClickListener.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public void onResume() {
        super.onResume ();
        // Paired with onPageEnd in onPause under the same class name, so each visible period is
        // reported as one page view.
        MobclickAgent.onPageStart (getClass ().toString());
    }

    @Override
    public void onPause() {
        super.onPause ();
        MobclickAgent.onPageEnd (getClass ().toString());
    }

    /**
     * Every id must exist in contentView, or the lookup returns null and setting the listener
     * throws.
     */
    protected void addClickListener(@IdRes int ... ids) {
        for (int id : ids) {
            findViewById (id).setOnClickListener (this);
        }
    }

    protected String api(String url) {
        // Api.getApi runs with the host activity before each path is passed to Api.url.
        Api.getApi (getActivity ());
        return Api.url (url);
    }

}
