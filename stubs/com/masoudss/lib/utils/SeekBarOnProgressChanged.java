// Stands in for WaveformSeekBar's progress listener (library not served here): fromUser is true
// when the user dragged the bar.
package com.masoudss.lib.utils;

import com.masoudss.lib.WaveformSeekBar;

public interface SeekBarOnProgressChanged {
    void onProgressChanged(WaveformSeekBar waveformSeekBar, float progress, boolean fromUser);
}
