package app.collect;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads drawables by key on a worker thread. Callers show a LoadingDrawable, queue a LoadRequest
 * and wake the worker; each loaded drawable is cached and faded in over the placeholder of the
 * ImageView that still waits for that request. Nothing is loaded once isCancelled() is true.
 */
public abstract class ImageLoader<K> {
    /** The fade-in length, counted in frames as CrossfadeDrawable counts it. */
    private static final int FADE_FRAMES = 20;

    public final Map<K, Drawable> cache = Collections.synchronizedMap(new HashMap<K, Drawable>());
    public final Drawable placeholder = new ColorDrawable(Color.LTGRAY);
    /** Shared with the worker thread: lock it while touching it. */
    public final List<LoadRequest> pendingRequests = new ArrayList<LoadRequest>();
    public final Worker worker = new Worker();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final String name;

    public ImageLoader(String name) {
        this.name = name;
    }

    /** Loads the drawable of a key; called on the worker thread. */
    public abstract Drawable load(K key);

    /** True once the owner no longer wants any result. */
    public abstract boolean isCancelled();

    public static final class LoadRequest {
        public WeakReference<ImageView> imageViewRef;
        public Object key;
    }

    /** The placeholder an ImageView shows while its request is pending. */
    public static final class LoadingDrawable extends LayerDrawable {
        public WeakReference<LoadRequest> requestRef;

        public LoadingDrawable(Drawable placeholder) {
            super(new Drawable[]{placeholder.getConstantState().newDrawable()});
        }
    }

    /** Runs one thread at a time that drains the pending requests and then ends. */
    public final class Worker implements Runnable {
        private boolean running;

        public void wakeUp() {
            synchronized (pendingRequests) {
                if (running) {
                    // The running thread takes the new request before it ends.
                    return;
                }
                running = true;
            }
            new Thread(this, name).start();
        }

        @Override
        public void run() {
            while (true) {
                final LoadRequest request;
                synchronized (pendingRequests) {
                    if (pendingRequests.isEmpty() || isCancelled()) {
                        pendingRequests.clear();
                        running = false;
                        return;
                    }
                    request = pendingRequests.remove(0);
                }
                if (request.imageViewRef.get() == null) {
                    continue;
                }
                @SuppressWarnings("unchecked")
                K key = (K) request.key;
                Drawable drawable = cache.get(key);
                if (drawable == null) {
                    drawable = load(key);
                    if (drawable == null) {
                        continue;
                    }
                    cache.put(key, drawable);
                }
                final Drawable loaded = drawable;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(request, loaded);
                    }
                });
            }
        }
    }

    /** On the UI thread: fades the drawable in if the view still shows this request's placeholder. */
    void deliver(LoadRequest request, Drawable loaded) {
        ImageView view = request.imageViewRef.get();
        if (view == null || isCancelled()) {
            return;
        }
        Drawable current = view.getDrawable();
        if (current instanceof LoadingDrawable
                && ((LoadingDrawable) current).requestRef.get() == request) {
            CrossfadeDrawable fade = new CrossfadeDrawable(current, loaded);
            fade.duration = FADE_FRAMES;
            fade.state = 0;
            view.setImageDrawable(fade);
        }
    }
}
