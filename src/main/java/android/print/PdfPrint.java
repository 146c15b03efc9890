package android.print;

import android.content.Context;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.eldarex.smartseller.utilities.EldaRexPrintListener;
import com.eldarex.smartseller.utilities.Utility;

import java.io.File;

/**
 * Prints a PrintDocumentAdapter into a PDF file without the system print dialog. It lives in
 * android.print to use the adapter's layout and write callbacks. The work is posted to the main
 * thread, so the listener may be set after print is called.
 */
public class PdfPrint {

    private final Context context;
    private final PrintAttributes printAttributes;
    private EldaRexPrintListener eldaRexPrintListener;

    public PdfPrint(Context context, PrintAttributes printAttributes) {
        this.context = context;
        this.printAttributes = printAttributes;
    }

    public void setEldaRexPrintListener(EldaRexPrintListener eldaRexPrintListener) {
        this.eldaRexPrintListener = eldaRexPrintListener;
    }

    /**
     * Lays out the document, then writes all its pages into fileName, in the folder that
     * Utility.getFilePath gives and the file provider shares.
     */
    public void print(final PrintDocumentAdapter printAdapter, final String fileName) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                printAdapter.onStart();
                printAdapter.onLayout(null, printAttributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                        write(printAdapter, Utility.getFilePath(context, fileName));
                    }
                }, null);
            }
        });
    }

    private void write(final PrintDocumentAdapter printAdapter, final File file) {
        try {
            final ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
            printAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                @Override
                public void onWriteFinished(PageRange[] pages) {
                    printAdapter.onFinish();
                    closeDescriptor(descriptor);
                    if (eldaRexPrintListener != null) {
                        eldaRexPrintListener.OnPrintFinished(file);
                    }
                }

                @Override
                public void onWriteFailed(CharSequence error) {
                    printAdapter.onFinish();
                    closeDescriptor(descriptor);
                }

                @Override
                public void onWriteCancelled() {
                    printAdapter.onFinish();
                    closeDescriptor(descriptor);
                }
            });
        } catch (Exception ex) {
            Utility.logException("PdfPrint", ex);
        }
    }

    private static void closeDescriptor(ParcelFileDescriptor descriptor) {
        try {
            descriptor.close();
        } catch (Exception ex) {
            Utility.logException("PdfPrint", ex);
        }
    }
}
