/*
 * Gives PlainLevelActivity this level's layout; the screen's behaviour is inherited.
 */
package com.valvirex.realscapes;

public class Level22Activity extends PlainLevelActivity {

    public Level22Activity() {
        super(R.layout.activity_level22);
    }
}
