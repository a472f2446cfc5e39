// Stand-in for the maker's promotion SDK (not served here): it has no promoted apps.
// The load task hands its listener an empty list, the play icon stays hidden, "rate us" opens the
// app's store page, and the URL given to init is never called.
package net.fenvaro.android.xmlparser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class PromotionSDK {
    private static Context context;
    private static LoadAppInfoListener listener;

    public static void init(Context _context, LoadAppInfoListener _listener, String url) {
        context = _context;
        listener = _listener;
    }

    public static void startAppInfoLoadTask() {
        final LoadAppInfoListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onAppInfoLoaded(new ArrayList<GiftEntity>());
            }
        });
    }

    public static void InitAppInfoList(ArrayList<GiftEntity> resList) {
    }

    public static void UpdateNewcount() {
    }

    public static void startPlayIconInfo(View layout, ImageView icon, TextView appInfo) {
        layout.setVisibility(View.GONE);
    }

    public static void rateForUs() {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    public static void showPromoationApp() {
    }

    public static void onResume() {
    }

    public static void onDes() {
        context = null;
        listener = null;
    }
}
