package dordatix.canarinasheed.anachidcanary;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's player as a device's: asked for its duration before it holds a clip (the fragment's
 * first MediaPlayer), a device's player reports an error and goes on, where the host's throws.
 */
@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {
	@Implementation
	@Override
	protected int getDuration() {
		return getMediaInfo() == null ? 0 : super.getDuration();
	}
}
