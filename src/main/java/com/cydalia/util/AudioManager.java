package com.cydalia.util;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

public class AudioManager {
    // SINGLETON: Previene el que se instancie mas de una vez
    public static final AudioManager instance = new AudioManager();
    private Music playingMusic;

    // SINGLETON: Previene el instanciar la clase desde afuera
    private AudioManager () {
    }

    public void play ( Sound sound ) {
        play ( sound, 1 );
    }

    public void play ( Sound sound, float pitch ) {
        play ( sound, pitch, 0 );
    }

    public void play ( Sound sound, float pitch, float pan ) {
        // Si el sonido no esta activo, regresa de la funcion sin hacer nada mas
        if ( !GamePreferences.instance.sound ) { return; }
        sound.play ( GamePreferences.instance.volSound, pitch, pan );
    }

    public void play ( Music music ) {
        stopMusic();
        playingMusic = music;
        if ( GamePreferences.instance.music ) {
            music.setLooping ( true );
            music.setVolume ( GamePreferences.instance.volMusic );
            music.play();
        }
    }

    public void stopMusic () {
        if ( playingMusic != null ) { playingMusic.stop(); }
    }

    public void onSettingsUpdated () {
        if ( playingMusic == null ) { return; }
        playingMusic.setVolume ( GamePreferences.instance.volMusic );
        if ( GamePreferences.instance.music ) {
            if ( !playingMusic.isPlaying() ) { playingMusic.play(); }
        } else {
            playingMusic.pause();
        }
    }
}
