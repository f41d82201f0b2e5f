package de.dorvoria.baitboatremotev3.Helper.BaitBoatCom;

import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import de.dorvoria.baitboatremotev3.R;

public class HandleSeekBarState {

    /**
     * The listener shows "progress/max" in the text view idForText. It posts message 80, with the
     * seek bar as obj, on every change and again when the touch is released.
     */
    public static SeekBar.OnSeekBarChangeListener createSeekbarListener(final View view, final int idForText, final Handler mHandler) {

        return new SeekBar.OnSeekBarChangeListener() {

            int progress = 0;

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progresValue, final boolean fromUser) {
                progress = progresValue;
                ((TextView) view.findViewById(idForText)).setText(progress + "/" + seekBar.getMax());

                // Both args are -1, so the handler must tell the bars apart by the SeekBar passed
                // as obj.
                mHandler.obtainMessage(80, -1, -1, seekBar).sendToTarget();

            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                SeekBar[] seekBarlist = new SeekBar[]{
                        (SeekBar) view.findViewById(R.id.seekBar),
                        (SeekBar) view.findViewById(R.id.seekBar2),
                        (SeekBar) view.findViewById(R.id.seekBar3),
                        (SeekBar) view.findViewById(R.id.seekBar4),
                        (SeekBar) view.findViewById(R.id.seekBar5),
                        (SeekBar) view.findViewById(R.id.seekBar6)
                };
                mHandler.obtainMessage(80, -1, -1, seekBar).sendToTarget();

            }
        };

    }
}
