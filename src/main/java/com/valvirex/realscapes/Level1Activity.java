/*
 * Gives PlainLevelActivity this level's layout; the screen's behaviour is inherited.
 */
package com.valvirex.realscapes;

public class Level1Activity extends PlainLevelActivity {

    public Level1Activity() {
        super(R.layout.activity_level1);
    }
}
