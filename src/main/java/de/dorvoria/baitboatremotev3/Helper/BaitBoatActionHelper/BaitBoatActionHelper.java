/*
 * Binds boat function buttons to channel commands and builds those commands. Most actions pick a
 * value of 0x000 or 0x400, swapped by the inversion flags from ControllerV2Support, plus a tick
 * count and sometimes a reset value. They hand these to
 * ManagedBaitBoatActionHelper.queueTimedTask, which resends the command until it is marked done or
 * times out. CamSelect and BackupBattery instead set their channel at once through
 * BaitBoatComHelper.SetChannel, and BackupBattery.isMainSelected reads the shared
 * BaitBoatComHelper.ChannelStates array. The BindUIButton methods look buttons up by id, so the
 * layout holding them must already be inflated.
 */
package de.dorvoria.baitboatremotev3.Helper.BaitBoatActionHelper;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.BaitBoatComHelper;
import de.dorvoria.baitboatremotev3.Helper.BaitBoatCom.ChannelHelper;
import de.dorvoria.baitboatremotev3.Helper.FileHelper.PreferencesHelper;
import de.dorvoria.baitboatremotev3.R;

public class BaitBoatActionHelper {


    public static class Various{
        public static class PowerLed{
            /**
             * Each click queues one command and then disables the button for 1000 ms (2*500), so
             * taps within that second are ignored; the button is looked up again by id inside the
             * listener and the runnable.
             */
            public static void BindUIButton(final Activity act, final int buttonId){
                Button btn = (Button) act.findViewById(buttonId);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QueueOnOffCommand(act);

                        ((Button) act.findViewById(buttonId)).setEnabled(false);
                        // The no-argument Handler binds to the looper of the thread running
                        // onClick, the main thread, so the re-enable also runs there.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((Button) act.findViewById(buttonId)).setEnabled(true);
                            }
                        },2*500);

                    }
                });
            }

            public static void QueueOnOffCommand(Activity act){
                boolean invert_release = ControllerV2Support.Constants.InvertInfo.getInvertRelease();
                // Under the V2 controller (InvertRelease true) this gives 0x400, otherwise 0x000;
                // the three-argument queueTimedTask overload pairs it with reset value 512 on the
                // Release channel.
                int invert_value = invert_release ? 0x400 : 0x000;
                byte timing = ControllerV2Support.Constants.Timings.getTimingPowerLED();
                ManagedBaitBoatActionHelper.queueTimedTask((byte)ChannelHelper.ChannelConfig.Release,
                        invert_value,
                        timing);
                // act may be null; only the toast is skipped. The toast shows even if
                // queueTimedTask dropped the task as already queued, since that method returns
                // nothing.
                if(act!=null){
                    Toast.makeText(act, "Queued Command", Toast.LENGTH_LONG).show();
                }

            }
        }
        public static class S2{

            /**
             * Takes a View rather than an Activity, so it can bind a button inside any inflated
             * view; the toast uses the view's context.
             */
            public static void BindUIButton(final View vi, final int buttonId){
                Button btn = (Button) vi.findViewById(buttonId);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QueueOnOffCommand(vi);

                        ((Button) vi.findViewById(buttonId)).setEnabled(false);
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((Button) vi.findViewById(buttonId)).setEnabled(true);
                            }
                        },2*500);

                    }
                });
            }

            public static void QueueOnOffCommand(View vi){
                boolean invert_release = ControllerV2Support.Constants.InvertInfo.getInvertRelease();
                // Same channel and PowerLED timing as PowerLed, but with the opposite mapping:
                // 0x400 when release is not inverted, 0x000 when it is.
                int invert_value = invert_release ? 0x000 : 0x400;
                byte timing = ControllerV2Support.Constants.Timings.getTimingPowerLED();
                ManagedBaitBoatActionHelper.queueTimedTask((byte)ChannelHelper.ChannelConfig.Release,
                        invert_value,
                        timing);
                if(vi!=null){
                    Toast.makeText(vi.getContext(), "Queued Command", Toast.LENGTH_LONG).show();
                }

            }
        }

        public static class CamSystem{

            public static class CamLight{

                /**
                 * Unlike PowerLed and S2, clicks here neither disable the button nor show a toast.
                 */
                public static void BindUIButton(final View vi, final int buttonId){
                    Button btn = (Button) vi.findViewById(buttonId);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            QueueOnOffCommand();
                        }
                    });
                }
                public static void QueueOnOffCommand(){
                    // Fixed value 0x400 and 10 ticks; controller mode and inversion settings do
                    // not affect this command.
                    int invert_value = 0x400;
                    byte timing = 0xA;
                    ManagedBaitBoatActionHelper.queueTimedTask((byte)ChannelHelper.ChannelConfig.CamLight,
                            invert_value,
                            timing);
                }
            }

            public static class CamSelect{

                public static void BindUIButton(Activity act, final int buttonId){
                    Button btn = (Button) act.findViewById(buttonId);
                    btn.setOnClickListener(new View.OnClickListener() {
                        // The toggle state lives in this one listener and is never read back from
                        // ChannelStates; it starts false, so the first click sends 0 and the
                        // second sends 0x400.
                        private boolean toggled = false;

                        @Override
                        public void onClick(View v) {
                            SetSelected(toggled);
                            toggled = !toggled;
                        }
                    });
                }

                public static void SetSelected(boolean selected){
                    if(!selected){
                        // SetChannel takes effect directly, bypassing the managed queue, so there
                        // is no retry or timeout here.
                        BaitBoatComHelper.SetChannel(ChannelHelper.ChannelConfig.CamSelect,0);
                    }else{
                        BaitBoatComHelper.SetChannel(ChannelHelper.ChannelConfig.CamSelect,0x400);
                    }
                }
            }

            public static class CamState{
                public static void BindUIButton(final Activity act, final int buttonId){
                    Button btn = (Button) act.findViewById(buttonId);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            QueueOnOffCommand(act);
                        }
                    });
                }



                /**
                 * Queues value 0x000 with 10 ticks on the CamLight channel, the opposite end from
                 * CamLight.QueueOnOffCommand, and shows a toast when an Activity is given.
                 */
                public static void QueueOnOffCommand(Activity vi){
                    int invert_value = 0x000;
                    byte timing = 0xA;
                    ManagedBaitBoatActionHelper.queueTimedTask((byte)ChannelHelper.ChannelConfig.CamLight,
                            invert_value,
                            timing);
                    if(vi!=null) {
                        Toast.makeText(vi, "Queued Command", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        public static class BackupBattery{

            public static void BindUIButton(final Activity act, final int buttonId){
                Button btn = (Button) act.findViewById(buttonId);
                btn.setOnClickListener(new View.OnClickListener() {
                    private boolean toggled = false;

                    @Override
                    public void onClick(View v) {
                        // The switch is refused with a warning toast while either voltage reading,
                        // index 0 or 1, is below 5.0. The toggle state is then left unchanged, so
                        // the next accepted click sends the same value.
                        if(BaitBoatComHelper.getVoltageInfo(0)<5.0
                                || BaitBoatComHelper.getVoltageInfo(1)<5.0){
                            Toast.makeText(act, act.getText(R.string.bat_change_warning),Toast.LENGTH_LONG).show();
                        }else{
                            SetSelected(toggled);
                            toggled = !toggled;
                        }
                    }
                });
            }

            /**
             * The mapping is reversed: false sends 0x400 and true sends 0, so the first accepted
             * click, with toggled still false, sends 0x400.
             */
            public static void SetSelected(boolean selected){
                if(!selected){
                    BaitBoatComHelper.SetChannel(ChannelHelper.ChannelConfig.Backup,0x400);
                }else{
                    BaitBoatComHelper.SetChannel(ChannelHelper.ChannelConfig.Backup,0);
                }
            }

            /**
             * Channel numbers start at 1, hence Backup-1 as the array index. Without swapping,
             * 0x400 counts as main and 0 as backup; with swapping it is the reverse. At exactly
             * 0x200 both branches return true.
             */
            public static boolean isMainSelected(){
                if(PreferencesHelper.EngineSettings.getSwapMainBackup()){
                    return BaitBoatComHelper.ChannelStates[ChannelHelper.ChannelConfig.Backup-1]<=0x200;
                }else{
                    return BaitBoatComHelper.ChannelStates[ChannelHelper.ChannelConfig.Backup-1]>=0x200;
                }
            }
        }
    }
    public static class Light{
        public static class SwitchOff{
            public static void BindUIButton(final Activity act, int buttonId){
                Button btn = (Button)act.findViewById(buttonId);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QueueOpenCommand(act);
                    }
                });
            }
            public static void QueueOpenCommand(Activity act){
                // The cached state is set to 0 before queuing, so readers of ChannelStates see the
                // light as off without waiting for the queued task.
                BaitBoatComHelper.ChannelStates[ChannelHelper.ChannelConfig.Light-1] = 0x000;
                // The four-argument overload gives an explicit reset value of 0 instead of the
                // default 512, with value 0x400 and 10 ticks.
                ManagedBaitBoatActionHelper.queueTimedTask((byte)ChannelHelper.ChannelConfig.Light,
                        0x400,
                        0,
                        (byte)10);
                if(act!=null){
                    Toast.makeText(act, "Queued Command", Toast.LENGTH_LONG).show();
                }

            }
        }
    }
    public static class Release{
        public static class Right{
            public static void BindUIButton(final Activity act, int buttonId){
                Button btn = (Button)act.findViewById(buttonId);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QueueOpenCommand(act);

                    }
                });
            }
            public static void QueueOpenCommand(Activity act){

                boolean invert_release = ControllerV2Support.Constants.InvertInfo.getInvertRelease();
                int invert_value = invert_release ? 0x000 : 0x400;
                byte timing = ControllerV2Support.Constants.Timings.getTimingHopper();
                ManagedBaitBoatActionHelper.queueTimedTask((byte)ChannelHelper.ChannelConfig.Release,
                        invert_value,
                        timing);

                if(act!=null){
                    Toast.makeText(act, "Queued Release Right Command", Toast.LENGTH_LONG).show();
                }

            }
        }
        public static class Left{
            public static void BindUIButton(final Activity act, int buttonId){
                Button btn = (Button)act.findViewById(buttonId);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QueueOpenCommand(act);
                    }
                });
            }
            public static void QueueOpenCommand(Activity act){
                boolean invert_release = ControllerV2Support.Constants.InvertInfo.getInvertRelease();
                int invert_value = invert_release ? 0x400 : 0x000;
                byte timing = ControllerV2Support.Constants.Timings.getTimingHopper();
                ManagedBaitBoatActionHelper.queueTimedTask((byte)ChannelHelper.ChannelConfig.Release,
                        invert_value,
                        timing);
                if(act!=null){
                    Toast.makeText(act, "Queued Release Left Command", Toast.LENGTH_LONG).show();
                }

            }
        }
    }
    public static class Hopper{


        public static class Right{
            public static void BindUIButton(final Activity act, int buttonId){
                Button btn = (Button)act.findViewById(buttonId);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QueueOpenCommand(act);
                    }
                });
            }
            public static void QueueOpenCommand(Activity act){
                // The trimmed spiral middle becomes the reset value instead of 512; for example, a
                // trim of -10 gives 455.
                int spiral_trim = PreferencesHelper.EngineSettings.getBaitSpiralTrim();
                int spiral_value = 465 + spiral_trim;

                boolean invert_hopper = ControllerV2Support.Constants.InvertInfo.getInvertHopper();
                // Right maps non-inverted to 0x400 and Left to 0x000. InvertHopper is false in
                // both ControllerV2Support tables, so in practice Right always sends 0x400.
                int invert_value = invert_hopper ? 0x000 : 0x400;
                byte timing = ControllerV2Support.Constants.Timings.getTimingHopper();
                ManagedBaitBoatActionHelper.queueTimedTask((byte)ChannelHelper.ChannelConfig.Hopper,
                        invert_value, spiral_value,
                        timing);
                if(act!=null){
                    Toast.makeText(act, "Queued Hopper Right Command", Toast.LENGTH_LONG).show();
                }

            }
        }

        public static class Left{
            public static void BindUIButton(final Activity act, int buttonId){
                Button btn = (Button)act.findViewById(buttonId);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QueueOpenCommand(act);
                    }
                });
            }
            public static void QueueOpenCommand(Activity act){
                int spiral_trim = PreferencesHelper.EngineSettings.getBaitSpiralTrim();
                int spiral_value = 465 + spiral_trim;

                boolean invert_hopper = ControllerV2Support.Constants.InvertInfo.getInvertHopper();
                // The mirror of Hopper.Right: 0x000 unless the hopper is inverted.
                int invert_value = invert_hopper ? 0x400 : 0x000;
                byte timing = ControllerV2Support.Constants.Timings.getTimingHopper();
                ManagedBaitBoatActionHelper.queueTimedTask((byte)ChannelHelper.ChannelConfig.Hopper,
                        invert_value, spiral_value,
                        timing);
                if(act!=null){
                    Toast.makeText(act, "Queued Hopper Left Command", Toast.LENGTH_LONG).show();
                }

            }
        }


    }
    public static class BaitSpiral{
        /**
         * The bounds shift with the trim; a trim of 20 gives 250 to 720. percent is not clamped,
         * so 120 at trim 0 gives 230 + 564 = 794.
         */
        public static void SetSpiral(int percent){
            int spiral_trim = PreferencesHelper.EngineSettings.getBaitSpiralTrim();

            int mid_var = 465 + spiral_trim;
            int[] bounds = new int[2];
            bounds[0] = mid_var-235;
            bounds[1] = mid_var+235;

            // With trim 0 the bounds are 230 and 700, giving 4.7 per percent. 0 % gives 230, 50 %
            // gives 465 and 100 % gives 700. The steps are rounded, so 33 % gives 230 + 155 = 385.
            float ticks_per_perc = (bounds[1] - bounds[0]) / (float)100;
            int pos = bounds[0] + Math.round(ticks_per_perc * percent);

            Log.d("Spiral","set to:" + String.valueOf(pos));

            // pos is passed as both value and reset value, so the command carries no separate rest
            // position; it uses 10 ticks.
            ManagedBaitBoatActionHelper.queueTimedTask((byte)ChannelHelper.ChannelConfig.Hopper,
                    pos, pos,
                    (byte)10);
        }
    }

}
