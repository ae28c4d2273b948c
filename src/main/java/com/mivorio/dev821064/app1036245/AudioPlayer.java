package com.mivorio.dev821064.app1036245;

/**
 * The player states that the audio service broadcasts.
 */
public class AudioPlayer {
    public enum PlayerState {
        Preparing,
        Stopped,
        Playing,
        Paused
    }
}
