/*
 * Keeps the set of level activities, Level1Activity through Level26Activity, that are not yet
 * completed, and picks one of them at random. Completion is a boolean in a private
 * SharedPreferences file, keyed by each activity class's simple name. One shared instance builds
 * its in-memory list from that file when first created, and it keeps the file and the list in
 * step. saveLevelState removes a completed level, getRandomLevel picks among those left, and reset
 * clears everything back to all 26.
 */
package com.valvirex.realscapes;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class LevelManager {

    private static final String LEVELS_SHARED_PREFERENCES_NAME = "app_name.LEVELS";
    
    /**
     * Created by the first getInstance call and reused afterwards; the preferences object from
     * that first Context serves every later caller.
     */
    private static LevelManager instance;
    private SharedPreferences sharedPreferences;
    /**
     * Raw classes of levels not marked done; their order changes with every getRandomLevel
     * shuffle.
     */
    private List<Class> levels;

    private LevelManager(Context context) {
    	sharedPreferences = context.getSharedPreferences(LEVELS_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        levels = new ArrayList<>();
        initializeList();
    }
    

    private void initializeList() {

    		// A missing key reads as false, so on a fresh install all 26 levels go into the list.
    		if (!sharedPreferences.getBoolean(Level1Activity.class.getSimpleName(), false)){
    			levels.add(Level1Activity.class);
    		}

    		if (!sharedPreferences.getBoolean(Level2Activity.class.getSimpleName(), false)){
    			levels.add(Level2Activity.class);
    		}

    		if (!sharedPreferences.getBoolean(Level3Activity.class.getSimpleName(), false)){
    			levels.add(Level3Activity.class);
    		}

    		if (!sharedPreferences.getBoolean(Level4Activity.class.getSimpleName(), false)){
    		levels.add(Level4Activity.class);
    		}

    		if (!sharedPreferences.getBoolean(Level5Activity.class.getSimpleName(), false)){
    		levels.add(Level5Activity.class);
    		}

    		if (!sharedPreferences.getBoolean(Level6Activity.class.getSimpleName(), false)){
    		levels.add(Level6Activity.class);
    		}

    		if (!sharedPreferences.getBoolean(Level7Activity.class.getSimpleName(), false)){
    		levels.add(Level7Activity.class);
    		}

    		if (!sharedPreferences.getBoolean(Level8Activity.class.getSimpleName(), false)){
    		levels.add(Level8Activity.class);
    		}

    		if (!sharedPreferences.getBoolean(Level9Activity.class.getSimpleName(), false)){
    		levels.add(Level9Activity.class);
    		}

    		if (!sharedPreferences.getBoolean(Level10Activity.class.getSimpleName(), false)){
    		levels.add(Level10Activity.class);
    		}

    		if (!sharedPreferences.getBoolean(Level11Activity.class.getSimpleName(), false)){
    		levels.add(Level11Activity.class);
    		}

    		if (!sharedPreferences.getBoolean(Level12Activity.class.getSimpleName(), false)){
    		levels.add(Level12Activity.class);
    		}

    		if (!sharedPreferences.getBoolean(Level13Activity.class.getSimpleName(), false)){
    		levels.add(Level13Activity.class);
    		}

    		if (!sharedPreferences.getBoolean(Level14Activity.class.getSimpleName(), false)){
    		levels.add(Level14Activity.class);
    		}

    		if (!sharedPreferences.getBoolean(Level15Activity.class.getSimpleName(), false)){
    		levels.add(Level15Activity.class);
    		}

    		if (!sharedPreferences.getBoolean(Level16Activity.class.getSimpleName(), false)){
    		levels.add(Level16Activity.class);
    		}

    		if (!sharedPreferences.getBoolean(Level17Activity.class.getSimpleName(), false)){
    		levels.add(Level17Activity.class);
    		}

    		if (!sharedPreferences.getBoolean(Level18Activity.class.getSimpleName(), false)){
    		levels.add(Level18Activity.class);
    		}

    		if (!sharedPreferences.getBoolean(Level19Activity.class.getSimpleName(), false)){
    		levels.add(Level19Activity.class);
    		}

    		if (!sharedPreferences.getBoolean(Level20Activity.class.getSimpleName(), false)){
    		levels.add(Level20Activity.class);
    		}

    		if (!sharedPreferences.getBoolean(Level21Activity.class.getSimpleName(), false)){
    		levels.add(Level21Activity.class);
    		}

    		if (!sharedPreferences.getBoolean(Level22Activity.class.getSimpleName(), false)){
    		levels.add(Level22Activity.class);
    		}

    		if (!sharedPreferences.getBoolean(Level23Activity.class.getSimpleName(), false)){
    		levels.add(Level23Activity.class);
    		}

    		if (!sharedPreferences.getBoolean(Level24Activity.class.getSimpleName(), false)){
    		levels.add(Level24Activity.class);
    		}

    		if (!sharedPreferences.getBoolean(Level25Activity.class.getSimpleName(), false)){
    		levels.add(Level25Activity.class);
    		}

    		if (!sharedPreferences.getBoolean(Level26Activity.class.getSimpleName(), false)){
    		levels.add(Level26Activity.class);
    		}

    }

    static LevelManager getInstance(Context context) {
        // Later calls return the same instance whatever Context they pass.
        if(instance == null) {
            instance = new LevelManager(context);
        }
        return instance;
    }

    Class getRandomLevel() {
        // Returns null once every level is done, so callers must handle that case.
        if(levels.isEmpty()) {
            return null;
        }
        // Shuffling the whole list and taking the first element picks uniformly among the
        // remaining levels. Example: with 3 left, each has a one-in-three chance.
        Collections.shuffle(levels);
        return levels.get(0);
    }
    
    void saveLevelState(Class level, boolean done) {
    	// Keyed by simple name, matching initializeList. Saving false records it but leaves the
    	// in-memory list unchanged, so a level removed earlier comes back only after reset or a
    	// new instance.
    	sharedPreferences.edit().putBoolean(level.getSimpleName(), done).apply();
        if(done) {
            // Removes by Class equality; nothing happens if the level was already removed.
            levels.remove(level);
        }
    }
    
    void reset() {
    	// Clearing erases every done flag, and apply updates the in-memory preferences at once, so
    	// initializeList below sees all false and adds all 26 levels again.
    	sharedPreferences.edit().clear().apply();
        levels.clear();
        initializeList();
    }
}
