/*
 * Stand-in for the host's dashboard settings, reduced to the frame connection manager: it
 * knows the open frames and tells its listeners of frames added and removed. GearFrame
 * registers itself (when its first device is added) and unregisters in closeGearFrame.
 */
package com.tallarix.gear.dashlight;

import com.tallarix.gear.device.GearFrame;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DashboardSettings {

    public interface IFrameConnectionListener {

        void frameAdded(GearFrame frame);

        void frameRemoved(GearFrame frame);
    }

    public static final class FrameConnectionManager {

        private final List<GearFrame> frames = new ArrayList<>();
        private final List<IFrameConnectionListener> listeners = new CopyOnWriteArrayList<>();

        public void addFrameConnectionListener(IFrameConnectionListener l) {
            if (l != null && !listeners.contains(l)) {
                listeners.add(l);
            }
        }

        public void removeFrameConnectionListener(IFrameConnectionListener l) {
            listeners.remove(l);
        }

        /** A snapshot of the open frames. */
        public Collection<GearFrame> getFrames() {
            synchronized (frames) {
                return new ArrayList<>(frames);
            }
        }

        public void frameConnected(GearFrame frame) {
            synchronized (frames) {
                if (frames.contains(frame)) {
                    return;
                }
                frames.add(frame);
            }
            for (IFrameConnectionListener l : listeners) {
                try {
                    l.frameAdded(frame);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }

        public void frameDisconnected(GearFrame frame) {
            synchronized (frames) {
                if (!frames.remove(frame)) {
                    return;
                }
            }
            for (IFrameConnectionListener l : listeners) {
                try {
                    l.frameRemoved(frame);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static final FrameConnectionManager MANAGER = new FrameConnectionManager();

    private DashboardSettings() {
    }

    public static FrameConnectionManager getFrameConnectionManager() {
        return MANAGER;
    }
}
