/*
 * Gives PlainLevelActivity this level's layout; the screen's behaviour is inherited.
 */
package com.valvirex.realscapes;

public class Level16Activity extends PlainLevelActivity {

    public Level16Activity() {
        super(R.layout.activity_level16);
    }
}
