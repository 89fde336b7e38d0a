/*
 * Gives PlainLevelActivity this level's layout; the screen's behaviour is inherited.
 */
package com.valvirex.realscapes;

public class Level11Activity extends PlainLevelActivity {

    public Level11Activity() {
        super(R.layout.activity_level11);
    }
}
