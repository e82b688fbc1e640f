// Stand-in for the colour picker library, which is not served here: a row of as many colour
// swatches as the density asks for; a tap selects one.
package com.a.a;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class c_2 extends LinearLayout {
    public int selectedColor;
    public Integer[] colors;

    public enum a_2 {
        FLOWER
    }

    public c_2(Context context, int initialColor, int density, final e listener) {
        super(context);
        selectedColor = initialColor;
        colors = new Integer[density];
        for (int i = 0; i < density; i++) {
            final int color = Color.HSVToColor(new float[]{360f * i / density, 1, 1});
            colors[i] = color;
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    selectedColor = color;
                    listener.a(color);
                }
            });
            addView(swatch, new LayoutParams(0, (int) (48 * getResources().getDisplayMetrics().density), 1));
        }
    }
}
