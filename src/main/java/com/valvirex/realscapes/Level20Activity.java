/*
 * Gives PlainLevelActivity this level's layout; the screen's behaviour is inherited.
 */
package com.valvirex.realscapes;

public class Level20Activity extends PlainLevelActivity {

    public Level20Activity() {
        super(R.layout.activity_level20);
    }
}
