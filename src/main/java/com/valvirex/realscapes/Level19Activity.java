/*
 * Gives PlainLevelActivity this level's layout; the screen's behaviour is inherited.
 */
package com.valvirex.realscapes;

public class Level19Activity extends PlainLevelActivity {

    public Level19Activity() {
        super(R.layout.activity_level19);
    }
}
