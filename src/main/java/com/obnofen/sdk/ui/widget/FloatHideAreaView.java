/*
 * Builds, entirely in code, the drop target whose label says to drag here to hide: a horizontal
 * row holding an eye icon and a white text label, filling the frame. The view keeps no state and
 * has no behaviour beyond this layout.
 */
package com.obnofen.sdk.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnofen.sdk.utils.Logger;
import com.zennerel.extension.common.utils.DimensionsUtils;
import com.zennerel.extension.common.utils.ResourceHelper;

public class FloatHideAreaView extends FrameLayout {
    
    public FloatHideAreaView(Context context) {
        super(context);
        // Any failure while loading the drawable or building the children is logged, and the view
        // keeps whatever children were already added.
        try{
            LayoutParams containerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            containerLayoutParams.gravity = Gravity.CENTER;
            LinearLayout containerLayer = new LinearLayout(context);
            containerLayer.setOrientation(LinearLayout.HORIZONTAL);
            containerLayer.setGravity(Gravity.CENTER_HORIZONTAL);
            // The padding is 10dp on every side. The row centres its children horizontally, and
            // each child centres itself vertically through its own layout gravity.
            containerLayer.setPadding(DimensionsUtils.dp2px(10), DimensionsUtils.dp2px(10), DimensionsUtils.dp2px(10), DimensionsUtils.dp2px(10));
            addView(containerLayer,containerLayoutParams);
            
            // The icon is a fixed 30dp square, and FIT_XY stretches the drawable to fill it
            // whatever its aspect ratio.
            LinearLayout.LayoutParams eyeLayoutParams = new LinearLayout.LayoutParams(DimensionsUtils.dp2px(30), DimensionsUtils.dp2px(30));
            eyeLayoutParams.gravity = Gravity.CENTER;
            ImageView eyeImageView = new ImageView(context);
            eyeImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            eyeImageView.setImageResource(ResourceHelper.getDrawableId(context,"hg6kw_hide_float_eye"));
            containerLayer.addView(eyeImageView,eyeLayoutParams);
            
            // The label spans the row height and centres its text, sitting 10dp after the icon.
            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
            textLayoutParams.gravity = Gravity.CENTER;
            textLayoutParams.setMarginStart(DimensionsUtils.dp2px(10));
            TextView textView = new TextView(context);
            textView.setText("拖到此处隐藏");
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            textView.setGravity(Gravity.CENTER);
            containerLayer.addView(textView,textLayoutParams);
        }catch (Exception e){
            Logger.error(e);
        }
    }
}
