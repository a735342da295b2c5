/*
 * Plays a click sound through a SoundBox class found by reflection, so sound works only when that
 * class can be loaded. getInstance uses double-checked locking on a volatile field. init resolves
 * the SoundBox singleton and its playClickSound method and caches both; playClickSound then
 * invokes the method, and does nothing until init has succeeded. Both methods are synchronized, so
 * the two cached fields are written and read together.
 */
package com.netease.mobile.link.widget;

import android.content.Context;

import com.netease.mobile.link.log.Logger2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SoundPlayer {

    private volatile static SoundPlayer sInstance = null;

    private Object soundBox;

    private Method playClickSoundMethod;

    private SoundPlayer() {
    }

    public static SoundPlayer getInstance() {
        if(sInstance == null) {
            synchronized (SoundPlayer.class) {
                if(sInstance == null) {
                    sInstance = new SoundPlayer();
                }
            }
        }

        return sInstance;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public synchronized void init(Context context) {

        // Apart from this null check, the context is not used.
        if (context == null) {
            return;
        }

        Logger2.info("SoundBox --------init--------");
        try {
            Class clazz = Class.forName("com.netease.mpay.widget.sound.SoundBox");
            Method instanceMethod = clazz.getDeclaredMethod("getInstance");
            instanceMethod.setAccessible(true);
            // getInstance is invoked with the Class object as its receiver, which reflection
            // ignores when the method is static.
            soundBox = instanceMethod.invoke(clazz);
            playClickSoundMethod = clazz.getDeclaredMethod("playClickSound");
            playClickSoundMethod.setAccessible(true);
        }  catch (ClassNotFoundException e) {
            Logger2.error(e);
        } catch (NoSuchMethodException e) {
            Logger2.error(e);
        } catch (IllegalAccessException e) {
            Logger2.error(e);
        } catch (InvocationTargetException e) {
            Logger2.error(e);
        }
    }

    @SuppressWarnings({"unchecked"})
    public synchronized void playClickSound() {

        // A no-op until init has cached both the instance and the method.
        if (soundBox == null || playClickSoundMethod == null) {
            return;
        }

        try {
            playClickSoundMethod.invoke(soundBox);
        } catch (IllegalAccessException e) {
            Logger2.error(e);
        } catch (InvocationTargetException e) {
            Logger2.error(e);
        }
    }
}
