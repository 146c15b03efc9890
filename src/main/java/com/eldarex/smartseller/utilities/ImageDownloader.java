/*
 * Loads images into ImageViews by trying, in order, an in-memory cache, album-art content URIs, a
 * local database and finally the network. A memory miss starts a database decoder task; if that
 * finds nothing, its onPostExecute starts a downloader task that fetches the bytes over HTTP(S),
 * stores them in the database and decodes them. Each pending task is tied to its view by a
 * transparent placeholder drawable holding a weak reference to the task. A new request for the
 * same view therefore cancels a task for another URL, and a finished task only touches the view if
 * it is still the attached one. A static counter of tasks in flight limits new requests, and every
 * accepted request restarts a timer that clears both caches after 20 seconds without calls.
 */
package com.eldarex.smartseller.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;

public class ImageDownloader {
    /**
     * Shared by all instances: each task constructor increments it, and onPostExecute or
     * onCancelled decrements it; download returns early once it exceeds 100.
     */
    public static int concurrent = 0;

    /**
     * Maximum heap in megabytes; for example, a 16 MB limit gives a hard cache of 10 bitmaps,
     * while 64 MB gives 20.
     */
    private static final int MEMORY = (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024);
    private static final int HARD_CACHE_CAPACITY = MEMORY < 20 ? 10 : 20;
    /**
     * Idle time after the last accepted download call before purger clears both caches.
     */
    private static final int DELAY_BEFORE_PURGE = 20 * 1000; // in milliseconds

    /**
     * When true, each view's tag is read as an ImageView used as a progress indicator, hidden once
     * a bitmap is delivered to the view.
     */
    public boolean progressIndicator = false;

    public Context context;
    /**
     * Called with no arguments from executionComplete, and with URL, source label and bitmap when
     * a bitmap reaches the view.
     */
    public EldaRexExecutionListener eldaRexExecutionListener;

    private int CONCURRENT_ASYNCTASK_EXECUTIONS = 100;


    public ImageDownloader(Context ctx) {
        this.context = ctx;
        progressIndicator = false;
    }

    public ImageDownloader(Context ctx, boolean _progressIndicator) {
        this.context = ctx;
        progressIndicator = _progressIndicator;
    }


    /**
     * Passes -1 for both dimensions; they travel in the descriptor to the decoding helpers.
     */
    public void download(String url, ImageView imageView, int dayVolume) {
        download(url, imageView, dayVolume, -1, -1);
    }

    public void download(String url, ImageView imageView, int dayVolume, int wight, int higth) {
        ImageDescriptor imgDescriptor = new ImageDescriptor(url, imageView, dayVolume, wight, higth);

        // This check comes first, so an over-limit request returns without touching the view or
        // the listener.
        if (concurrent > CONCURRENT_ASYNCTASK_EXECUTIONS) {
            Utility.eldaRexLog("w", "ImageDownloader", "Concurrent AsyncTask executions on limit");
            return;
        }
        if (url == null) return;
        // URLs of five characters or fewer are ignored silently; for example, "a.png" (5
        // characters) returns here.
        if (url.length() <= 5) return;

        // Every request that gets this far pushes the cache purge back by another 20 seconds.
        resetPurgeTimer();
        Bitmap bitmap = getBitmapFromCache(url);

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            executionComplete();
            if (eldaRexExecutionListener != null)
                eldaRexExecutionListener.OnExecutionComplete(url, "", bitmap);
        } else if (url.indexOf("content://media/external/audio/albumart") >= 0) {
            // Album-art content URIs are decoded synchronously on the calling thread and never go
            // to the database or network; exceptions and out-of-memory errors are swallowed,
            // leaving the view unchanged if they occur before setImageBitmap.
            try {
                Uri uri = Uri.parse(url);
                InputStream albumArtStream = context.getContentResolver().openInputStream(uri);
                try {
                    bitmap = BitmapFactory.decodeStream(albumArtStream);
                } finally {
                    if (albumArtStream != null) albumArtStream.close();
                }
                imageView.setImageBitmap(bitmap);
                if (bitmap != null) {
                    addBitmapToCache(url, bitmap);
                }
            } catch (Exception ex) {

            } catch (OutOfMemoryError ex) {

            }
            // Runs whether the decode succeeded or not; on this path the three-argument listener
            // callback is not fired.
            executionComplete();
        } else {
            // Memory miss for an ordinary URL: the database is tried first, and the network is
            // only reached from that task's onPostExecute.
            getImageFromAsyncFromDB(imgDescriptor);
        }
    }

    /**
     * Fires only the no-argument callback; callers that also report the bitmap call the
     * three-argument overload separately.
     */
    public void executionComplete() {
        Utility.eldaRexLog("w", "executionComplete", "Concurrent: " + String.valueOf(concurrent));
        if (eldaRexExecutionListener != null)
            eldaRexExecutionListener.OnExecutionComplete();
    }

    /**
     * Carries one request through both tasks; downloadBitmap rewrites url while following
     * redirects and sets it back to the requested address before storing the bytes.
     */
    public class ImageDescriptor {
        public ImageView imageView;
        public int amountDayExpiration;
        public int height;
        public int width;
        public String url;


        public ImageDescriptor(String url, ImageView imageView, int amountDayExpiration, int _width, int _height) {
            this.url = url;
            this.imageView = imageView;
            this.amountDayExpiration = amountDayExpiration;
            width = _width;
            height = _height;
        }
    }

    /**
     * The database task calls this with null on a miss, which starts the network download; a
     * non-null bitmap is applied directly after cancelling any download for a different URL on the
     * view.
     */
    private void requestForceDownload(Bitmap bitmap, ImageDescriptor imageDescriptor) {
        if (bitmap == null) {
            forceDownload(imageDescriptor);
        } else {
            cancelPotentialDownload(imageDescriptor.url, imageDescriptor.imageView);
            imageDescriptor.imageView.setImageBitmap(bitmap);
            executionComplete();
            if (eldaRexExecutionListener != null)
                eldaRexExecutionListener.OnExecutionComplete(imageDescriptor.url, "", bitmap);
            try {
                if (progressIndicator) {
                    ImageView img = (ImageView) imageDescriptor.imageView.getTag();
                    if (img != null) {
                        img.setVisibility(View.INVISIBLE);
                        img.setAnimation(null);
                        img.setImageBitmap(null);
                    }
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * cancelPotentialDecoder returns false when a decoder for the same URL is already attached, so
     * a repeated request does nothing; otherwise any decoder for another URL is cancelled and a
     * new one is installed.
     */
    private void getImageFromAsyncFromDB(ImageDescriptor messageDescriptor) {
        if (messageDescriptor.url == null) {
            messageDescriptor.imageView.setImageDrawable(null);
            return;
        }

        if (cancelPotentialDecoder(messageDescriptor.url, messageDescriptor.imageView)) {

            BitmapDBdecoderTask task = new BitmapDBdecoderTask(messageDescriptor);
            DecoderDrawable downloadedDrawable = new DecoderDrawable(task);
            // The placeholder must be set before the task runs, so getBitmapDBdecoderTask on this
            // view finds this task and onPostExecute accepts the result.
            messageDescriptor.imageView.setImageDrawable(downloadedDrawable);
            // API 12 and below use execute(); newer versions run on the shared thread pool so
            // tasks proceed in parallel.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
                task.execute();
            } else {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private void forceDownload(ImageDescriptor imageDescriptor) {
        try {
            if (imageDescriptor.url == null || imageDescriptor.imageView == null) {
                imageDescriptor.imageView.setImageDrawable(null);
                return;
            }

            // Same rule as the decoder: an in-flight download for the same URL blocks a second
            // one. The new placeholder also replaces the view's DecoderDrawable.
            if (cancelPotentialDownload(imageDescriptor.url, imageDescriptor.imageView)) {

                BitmapDownloaderTask task = new BitmapDownloaderTask(imageDescriptor);
                DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
                imageDescriptor.imageView.setImageDrawable(downloadedDrawable);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    task.execute();
                } else {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } catch (Exception ex) {

        }
    }


    /**
     * Returns true when the caller should start a new download: when no task is attached, or when
     * the attached task has a null or different URL, in which case that task is cancelled with
     * interruption. Example: a view loading "a" and asked for "b" cancels "a" and returns true,
     * while being asked for "a" again returns false.
     */
    private static boolean cancelPotentialDownload(String url, ImageView imageView) {
        BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

        if (bitmapDownloaderTask != null) {
            String bitmapUrl = bitmapDownloaderTask.imageDescriptor.url;
            if ((null == bitmapUrl) || (!bitmapUrl.equals(url))) {
                bitmapDownloaderTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }


    /**
     * Same contract as cancelPotentialDownload, applied to database decoder tasks.
     */
    private static boolean cancelPotentialDecoder(String url, ImageView imageView) {
        BitmapDBdecoderTask bitmapDBdecoderTask = getBitmapDBdecoderTask(imageView);

        if (bitmapDBdecoderTask != null) {
            String bitmapUrl = bitmapDBdecoderTask.imageDescriptor.url;
            if ((null == bitmapUrl) || (!bitmapUrl.equals(url))) {
                bitmapDBdecoderTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Transparent placeholder whose only job is to link a view to its pending download; through
     * the weak reference the drawable does not keep the task reachable.
     */
    static class DownloadedDrawable extends ColorDrawable {
        private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
            super(Color.TRANSPARENT);
            bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
        }

        public BitmapDownloaderTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }

    /**
     * Database-phase counterpart; both placeholders are installed with setImageDrawable, so a view
     * shows at most one of them at a time.
     */
    static class DecoderDrawable extends ColorDrawable {
        private final WeakReference<BitmapDBdecoderTask> bitmapDBdecoderTaskReference;

        public DecoderDrawable(BitmapDBdecoderTask bitmapDBdecoderTask) {
            super(Color.TRANSPARENT);
            bitmapDBdecoderTaskReference = new WeakReference<BitmapDBdecoderTask>(bitmapDBdecoderTask);
        }

        public BitmapDBdecoderTask getBitmapDBdecoderTask() {
            return bitmapDBdecoderTaskReference.get();
        }
    }

    /**
     * Returns null for a null view, for a view showing anything other than a DownloadedDrawable,
     * or for a task already collected.
     */
    private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DownloadedDrawable) {
                DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
                return downloadedDrawable.getBitmapDownloaderTask();
            }
        }
        return null;
    }


    /**
     * Same lookup as getBitmapDownloaderTask, for the database-phase placeholder.
     */
    private static BitmapDBdecoderTask getBitmapDBdecoderTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DecoderDrawable) {
                DecoderDrawable downloadedDecoder = (DecoderDrawable) drawable;
                return downloadedDecoder.getBitmapDBdecoderTask();
            }
        }
        return null;
    }

    /**
     * Entry point used by the downloader task: it stores the bytes in the database and passes the
     * requested URL so it can be restored after redirects.
     */
    Bitmap downloadBitmap(ImageDescriptor imageDescriptor) {
        return downloadBitmap(imageDescriptor, true, imageDescriptor.url);
    }


    /**
     * url is the originally requested address, while imageDescriptor.url is the address currently
     * being fetched; any exception is logged and ends in null.
     */
    Bitmap downloadBitmap(ImageDescriptor imageDescriptor, boolean savedOnDB, String url) {
        if (imageDescriptor.url == null) {
            return null;
        }

        // The protocol is chosen from the scheme at the start of the URL.
        boolean https = imageDescriptor.url.regionMatches(true, 0, "https:", 0, 6);
        HttpsURLConnection urlConnectionHttps = null;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;


        try {
            if (https) {
                urlConnectionHttps = (HttpsURLConnection) new URL(imageDescriptor.url).openConnection();
                urlConnectionHttps.setDoInput(true);
                urlConnectionHttps.setInstanceFollowRedirects(true);

                // getResponseCode sends the request. Only 301, 302 and 303 count as redirects; any
                // other non-200 status falls through to getInputStream, which throws for 4xx and
                // 5xx codes and lands in the catch blocks.
                int status = urlConnectionHttps.getResponseCode();
                boolean redirect = false;

                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }
                if (redirect) {
                    imageDescriptor.url = new URL(new URL(imageDescriptor.url), urlConnectionHttps.getHeaderField("Location")).toString();
                    Bitmap result = downloadBitmap(imageDescriptor, savedOnDB, url);
                    return result;
                }

                inputStream = urlConnectionHttps.getInputStream();
            } else {
                urlConnection = (HttpURLConnection) new URL(imageDescriptor.url).openConnection();

                urlConnection.setDoInput(true);
                urlConnection.setInstanceFollowRedirects(true);

                int status = urlConnection.getResponseCode();
                boolean redirect = false;

                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }
                if (redirect) {
                    imageDescriptor.url = new URL(new URL(imageDescriptor.url), urlConnection.getHeaderField("Location")).toString();
                    Bitmap result = downloadBitmap(imageDescriptor, savedOnDB, url);
                    return result;
                }
                inputStream = urlConnection.getInputStream();
            }

            // The requested URL is restored before saving, so the database row and the later
            // memory-cache entry are keyed by what the caller asked for, not by the final redirect
            // target.
            imageDescriptor.url = url;
            // The whole response is read into memory once, so the same bytes can be both stored
            // and decoded.
            byte[] byteArray = IOUtils.toByteArray(inputStream);
            if (savedOnDB) {
                Utility.getDataBaseInstance(context).insertImage(imageDescriptor.url, byteArray, imageDescriptor.amountDayExpiration);
            }
            Bitmap finalBitmap = Utility.decodeByteArrayWithHandleExceptions(byteArray, imageDescriptor);

            if (inputStream != null) {
                inputStream.close();
            }

            return finalBitmap;
        } catch (final IOException ex) {
            Utility.eldaRexLog("w", "Connection", "I/O error while retrieving bitmap from " + imageDescriptor.url, ex);
        } catch (final IllegalStateException ex) {
            Utility.eldaRexLog("w", "Connection", "Incorrect URL: " + imageDescriptor.url);
        } catch (final Exception ex) {
            Utility.eldaRexLog("w", "Connection", "Error while retrieving bitmap from " + imageDescriptor.url, ex);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (urlConnectionHttps != null) {
                urlConnectionHttps.disconnect();
            }
        }
        return null;
    }

    /**
     * skip keeps going until n bytes are passed. When the wrapped stream skips nothing, it reads
     * one byte instead, and end of stream stops it early. For example, with n = 10 and in.skip
     * always returning 0, it reads 10 single bytes unless the stream ends first.
     */
    static class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    int av = read();
                    if (av < 0) {
                        break;
                    } else {
                        bytesSkipped = 1;
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }

    private String GetFileName(String url) {
        String result = url.replace("/", "");
        final int LIMIT = 30;
        if (result.length() > LIMIT) {
            result = result.substring(result.length() - LIMIT);
        }
        return result;
    }

    /**
     * Network phase; concurrent rises when the task is constructed, before it executes.
     */
    class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        public ImageDescriptor imageDescriptor;
        private final WeakReference<ImageView> imageViewReference;

        public BitmapDownloaderTask(ImageDescriptor imageDescriptor) {
            concurrent++;
            this.imageDescriptor = imageDescriptor;
            imageViewReference = new WeakReference<ImageView>(imageDescriptor.imageView);

            // Shows the progress indicator at once; it is hidden only when this task's bitmap is
            // delivered to the view.
            if (progressIndicator) {
                ImageView img = (ImageView) imageDescriptor.imageView.getTag();
                if (img != null) {
                    img.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs on a background thread using the same descriptor object that the UI-thread code
            // holds.
            return downloadBitmap(imageDescriptor);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // Cancelled tasks are counted down in onCancelled, so this path leaves the counter
            // alone.
            if (isCancelled()) {
                return;
            }

            concurrent--;
            Utility.eldaRexLog("w", "executionComplete", "Concurrent: " + String.valueOf(concurrent));

            // The result is cached even if the view has moved on, so a later request for the same
            // URL hits memory; addBitmapToCache drops null results.
            addBitmapToCache(imageDescriptor.url, bitmap);

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
                // Only the task still attached to the view may set the bitmap. A view reused for
                // another URL holds a different placeholder, and a collected view yields null, so
                // in both cases the comparison fails.
                if (this == bitmapDownloaderTask) {
                    imageView.setImageBitmap(bitmap);
                    Utility.eldaRexLog("d", "ImageViewDownloaded", imageDescriptor.url);
                    Utility.eldaRexLog("d", "BitmapDownloader", "Server");
                    executionComplete();
                    if (eldaRexExecutionListener != null)
                        eldaRexExecutionListener.OnExecutionComplete(imageDescriptor.url, "server", bitmap);
                    if (progressIndicator) {
                        ImageView img = (ImageView) imageView.getTag();
                        if (img != null) {
                            img.setVisibility(View.INVISIBLE);
                            img.setAnimation(null);
                            img.setImageBitmap(null);
                        }
                    }
                }
            }
        }


        @Override
        protected void onCancelled() {
            concurrent--;
            Utility.eldaRexLog("w", "executionComplete", "Concurrent: " + String.valueOf(concurrent));
        }
    }


    /**
     * Database phase, started for every memory-cache miss; it counts toward concurrent just like
     * the downloader.
     */
    class BitmapDBdecoderTask extends AsyncTask<String, Void, Bitmap> {

        private ImageDescriptor imageDescriptor;
        private final WeakReference<ImageView> imageViewReference;

        public BitmapDBdecoderTask(ImageDescriptor imageDescriptor) {
            concurrent++;
            this.imageDescriptor = imageDescriptor;
            imageViewReference = new WeakReference<ImageView>(this.imageDescriptor.imageView);
        }

        /**
         * Loads the cached image from the database.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                // Any exception is treated as a miss, which sends the request on to the network.
                bitmap = Utility.getDataBaseInstance(context).getCachedImage(imageDescriptor);
            } catch (Exception ex) {
                bitmap = null;
            }
            return bitmap;
        }


        /**
         * Once the image is processed, associates it to the imageView
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {

            if (isCancelled()) {
                return;
            }

            concurrent--;
            Utility.eldaRexLog("w", "executionComplete", "Concurrent: " + String.valueOf(concurrent));

            // Only database hits are cached here; a miss is cached later by the downloader if the
            // fetch succeeds.
            if (bitmap != null) {
                addBitmapToCache(imageDescriptor.url, bitmap);
            }

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                BitmapDBdecoderTask bitmapDBdecoderTask = getBitmapDBdecoderTask(imageView);

                // A miss goes to the network with this descriptor. Either way, only the task the
                // view still points to may act on it.
                if (bitmap == null) {
                    if (this == bitmapDBdecoderTask)
                        requestForceDownload(bitmap, this.imageDescriptor);
                } else {
                    if (this == bitmapDBdecoderTask) {
                        imageView.setImageBitmap(bitmap);
                        executionComplete();
                        if (eldaRexExecutionListener != null)
                            eldaRexExecutionListener.OnExecutionComplete(imageDescriptor.url, "database", bitmap);
                        Utility.eldaRexLog("d", "ImageViewDownloaded", imageDescriptor.url);
                        Utility.eldaRexLog("d", "BitmapDownloaderDB", "Database");
                        if (progressIndicator) {
                            ImageView img = (ImageView) imageView.getTag();
                            if (img != null) {
                                img.setVisibility(View.INVISIBLE);
                                img.setAnimation(null);
                                img.setImageBitmap(null);
                            }
                        }
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            concurrent--;
            Utility.eldaRexLog("w", "executionComplete", "Concurrent: " + String.valueOf(concurrent));
        }
    }


    /**
     * Null bitmaps are never cached, so a failed load is tried again on the next request.
     */
    private void addBitmapToCache(String url, Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (sHardBitmapCache) {
                sHardBitmapCache.put(url, bitmap);
            }
        }
    }


    /**
     * On a hard-cache hit the entry is re-inserted as the most recent. On a soft hit it is
     * promoted back into the hard cache, which may push another entry out to the soft map. Cleared
     * soft references are removed, and null means a full miss.
     */
    private Bitmap getBitmapFromCache(String url) {
        synchronized (sHardBitmapCache) {
            final Bitmap bitmap = sHardBitmapCache.get(url);
            if (bitmap != null) {
                sHardBitmapCache.remove(url);
                sHardBitmapCache.put(url, bitmap);
                return bitmap;
            }
        }

        SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(url);
        if (bitmapReference != null) {
            final Bitmap bitmap = bitmapReference.get();
            if (bitmap != null) {
                sHardBitmapCache.put(url, bitmap);
                sSoftBitmapCache.remove(url);
                return bitmap;
            } else {
                sSoftBitmapCache.remove(url);
            }
        }
        return null;
    }

    private Bitmap getBitmapFromHDCache(String url) {
        return null;
    }


    /**
     * Access-ordered LRU map kept per instance. Once it holds more than HARD_CACHE_CAPACITY
     * entries, the least recently used entry is moved into the soft cache; for example, with
     * capacity 20, adding the 21st bitmap demotes the oldest.
     */
    private final HashMap<String, Bitmap> sHardBitmapCache =
            new LinkedHashMap<String, Bitmap>(HARD_CACHE_CAPACITY / 2, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                    if (size() > HARD_CACHE_CAPACITY) {
                        sSoftBitmapCache.put(eldest.getKey(), new SoftReference<>(eldest.getValue()));
                        return true;
                    } else
                        return false;
                }
            };


    /**
     * Static, so all instances share it; the garbage collector may clear its values under memory
     * pressure, so lookups must handle a cleared reference.
     */
    private final static ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache =
            new ConcurrentHashMap<String, SoftReference<Bitmap>>(HARD_CACHE_CAPACITY / 2);

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so purges run on that
     * thread.
     */
    private final Handler purgeHandler = new Handler();
    private final Runnable purger = new Runnable() {
        public void run() {
            clearCache();
        }
    };


    /**
     * Clears the image cache. The cache is also cleared automatically after a certain inactivity delay.
     */
    public void clearCache() {
        // Also clears the static soft map, which other instances share.
        sHardBitmapCache.clear();
        sSoftBitmapCache.clear();
    }

    /**
     * Allow a new delay before the automatic cache clear is done.
     */
    private void resetPurgeTimer() {
        // Removing the pending purge first keeps only one scheduled, so the caches clear 20
        // seconds after the latest accepted call.
        purgeHandler.removeCallbacks(purger);
        purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
    }
}
