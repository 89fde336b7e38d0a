/*
 * Gives PlainLevelActivity this level's layout; the screen's behaviour is inherited.
 */
package com.valvirex.realscapes;

public class Level14Activity extends PlainLevelActivity {

    public Level14Activity() {
        super(R.layout.activity_level14);
    }
}
