/*
 * Gives PlainLevelActivity this level's layout; the screen's behaviour is inherited.
 */
package com.valvirex.realscapes;

public class Level10Activity extends PlainLevelActivity {

    public Level10Activity() {
        super(R.layout.activity_level10);
    }
}
