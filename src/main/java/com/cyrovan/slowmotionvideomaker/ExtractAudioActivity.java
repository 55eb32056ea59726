package com.cyrovan.slowmotionvideomaker;

/**
 * Lists and plays the sound files of the "Extract Audio" folder, as CompressVideoActivity does
 * for videos.
 */
public class ExtractAudioActivity extends CompressVideoActivity {
}
