package de.dorvoria.baitboatremotev3.Helper.BaitBoatCom;

import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;


public class HandleSeekBarState {

    /**
     * The listener shows "progress/max" in the text view idForText. It posts MESSAGE_SEEKBAR_CHANGED, with the
     * seek bar as obj, on every change and again when the touch is released.
     */
    public static SeekBar.OnSeekBarChangeListener createSeekbarListener(final View view, final int idForText, final Handler mHandler) {

        return new SeekBar.OnSeekBarChangeListener() {

            int progress = 0;

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progressValue, final boolean fromUser) {
                progress = progressValue;
                ((TextView) view.findViewById(idForText)).setText(progress + "/" + seekBar.getMax());

                // Both args are -1, so the handler must tell the bars apart by the SeekBar passed
                // as obj.
                mHandler.obtainMessage(BaitBoatComHelper.MESSAGE_SEEKBAR_CHANGED, -1, -1, seekBar).sendToTarget();

            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                mHandler.obtainMessage(BaitBoatComHelper.MESSAGE_SEEKBAR_CHANGED, -1, -1, seekBar).sendToTarget();

            }
        };

    }
}
