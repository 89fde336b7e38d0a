/*
 * Gives PlainLevelActivity this level's layout; the screen's behaviour is inherited.
 */
package com.valvirex.realscapes;

public class Level21Activity extends PlainLevelActivity {

    public Level21Activity() {
        super(R.layout.activity_level21);
    }
}
