// Stand-in for the colour picker library that the text dialog calls, which is not served here:
// told of each colour the user taps.
package com.a.a;

public interface e {
    void a(int selectedColor);
}
