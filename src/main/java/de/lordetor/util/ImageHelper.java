package de.lordetor.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.camsam.R;
import com.caverock.androidsvg.SVG;

import de.lordetor.common.InternetReachability;
import de.lordetor.location.Lordetor;

import java.util.Properties;

/**
 * Images of the warner: icons on views, the raw SVGs, the camera images by type; and two checks
 * the screens make before they show something.
 */
public final class ImageHelper {

    private ImageHelper() {
    }

    /**
     * An ImageView shows the drawable; other views (table rows) get it as background.
     */
    public static void setIcon(Context context, int drawableRes, View view) {
        if (view == null) {
            return;
        }
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /**
     * A raw SVG resource as drawable; an unreadable SVG gives an empty picture.
     */
    public static PictureDrawable loadSvg(Context context, int rawRes) {
        try {
            SVG svg = SVG.getFromResource(context.getResources(), rawRes);
            return new PictureDrawable(svg.renderToPicture());
        } catch (Exception e) {
            Common.e("Cannot read the SVG resource " + rawRes, e);
            return new PictureDrawable(new android.graphics.Picture());
        }
    }

    public static boolean isPropertyTrue(Properties properties, String key) {
        return properties != null && "true".equalsIgnoreCase(String.valueOf(properties.getProperty(key)).trim());
    }

    public static boolean hasInternet() {
        return InternetReachability.isNetworkAvailable();
    }

    /**
     * The drawable of the camera's type: danger zone, section control, red light, mobile or
     * fixed camera.
     */
    public static int getLordetorImageResource(Lordetor lordetor) {
        if (lordetor.isDanger()) {
            return R.drawable.common_cam_danger;
        }
        if (lordetor.isSectionControlStart() || lordetor.isSectionControlEnd()) {
            return R.drawable.common_cam_section_control;
        }
        if (lordetor.mobile) {
            return R.drawable.common_cam_mobile;
        }
        if (lordetor.type == Lordetor.TYPE_RED_LIGHT || lordetor.type == Lordetor.TYPE_FIXED_AND_RED_LIGHT) {
            return R.drawable.common_cam_red_light;
        }
        return R.drawable.common_cam_fixed;
    }

    public static Drawable getLordetorImageDrawable(Lordetor lordetor, Context context) {
        return ContextCompat.getDrawable(context, getLordetorImageResource(lordetor));
    }

    public static Drawable getLordetorImageForPanel(Lordetor lordetor, Context context) {
        return ContextCompat.getDrawable(context, getLordetorImageResource(lordetor));
    }
}
