// Stand-in for the colour picker library, which is not served here: handed the picked colour on "ok".
package com.a.a.a;

import android.content.DialogInterface;

public interface a_2 {
    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
