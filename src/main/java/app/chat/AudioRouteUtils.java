/*
 * Reports whether audio output is going to Bluetooth or a headset. On API 23 and newer it scans
 * the output device list, and below that it uses the older AudioManager flags. Both methods are
 * stateless and read only the AudioManager passed in.
 */
package app.chat;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

public class AudioRouteUtils {

    public static boolean isBluetoothAudioOn(AudioManager audioManager) {
        // getDevices() needs API 23, so older devices check only the A2DP flag, and SCO is not
        // detected there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return audioManager.isBluetoothA2dpOn();
        }
        // Returns true at the first Bluetooth output found, and an empty device list gives false.
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (int i = 0; i < devices.length; i++) {
            AudioDeviceInfo device = devices[i];
            if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHeadsetOrBluetoothOn(AudioManager audioManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
        }
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (int i = 0; i < devices.length; i++) {
            AudioDeviceInfo device = devices[i];
            if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                    || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                    || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                return true;
            }
        }
        return false;
    }

}
