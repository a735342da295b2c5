/*
 * Keeps one lazily created shared instance, built with double-checked locking on a volatile field,
 * and passes sound ids to PluginHelper.playSound one call at a time.
 */
package com.netease.mpay.widget.sound;

import com.netease.mpay.PluginHelper;

public class SoundBox {

    public static SoundBox getInstance(){
        if(instance == null){
            synchronized (SoundBox.class){
                if(instance == null){
                    instance = new SoundBox();
                }
            }
        }
        return instance;
    }

    private void playClickSound(){
        play(1);
    }

    public synchronized void play(final int soundId){
        PluginHelper.playSound(soundId);
    }

    private static volatile SoundBox instance;
}
