/*
 * Gives PlainLevelActivity this level's layout; the screen's behaviour is inherited.
 */
package com.valvirex.realscapes;

public class Level5Activity extends PlainLevelActivity {

    public Level5Activity() {
        super(R.layout.activity_level5);
    }
}
