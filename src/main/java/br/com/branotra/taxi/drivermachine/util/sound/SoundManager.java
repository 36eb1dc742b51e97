package br.com.branotra.taxi.drivermachine.util.sound;

import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

public class SoundManager {
    /** toca o som de clique ao pressionar um botão; o clique segue normalmente */
    public static final View.OnTouchListener touchListenerSoundButton = (v, event) -> {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            v.playSoundEffect(SoundEffectConstants.CLICK);
        }
        return false;
    };
}
