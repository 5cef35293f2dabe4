import java.util.List;
import java.util.Vector;
import javax.microedition.media.Control;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/** Records what SoundPlayer asks of one track's player and of its volume control. */
final class Track implements Player, VolumeControl {
    volatile int starts, stops, loops;
    /** Every level set on its volume control, in order. */
    final List<Integer> levels = new Vector<Integer>();

    /** Puts a recording player in SoundPlayer's slot for this track, as if it had been made. */
    static Track put(GameCanvas g, int index) {
        Track t = new Track();
        g.music.players[index] = t;
        return t;
    }

    public Control getControl(String type) {
        return "VolumeControl".equals(type) ? this : null;
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public int setLevel(int l) {
        levels.add(l);
        return l;
    }

    public int getLevel() {
        return levels.isEmpty() ? -1 : levels.get(levels.size() - 1);
    }

    public void setLoopCount(int n) {
        loops = n;
    }

    public void start() {
        starts++;
    }

    public void stop() {
        stops++;
    }

    public void setMute(boolean m) {}

    public boolean isMuted() {
        return false;
    }

    public void realize() {}

    public void prefetch() {}

    public void deallocate() {}

    public void close() {}

    public long setMediaTime(long t) {
        return t;
    }

    public long getMediaTime() {
        return 0;
    }

    public int getState() {
        return starts > 0 ? STARTED : PREFETCHED;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "audio/midi";
    }

    public void addPlayerListener(PlayerListener l) {}

    public void removePlayerListener(PlayerListener l) {}
}
