/*
 * Gives PlainLevelActivity this level's layout; the screen's behaviour is inherited.
 */
package com.valvirex.realscapes;

public class Level3Activity extends PlainLevelActivity {

    public Level3Activity() {
        super(R.layout.activity_level3);
    }
}
