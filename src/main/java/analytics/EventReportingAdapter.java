/*
 * Adapts the EventReporter interface onto an EventToReporterProxy, which the public constructor
 * builds from settings, a context, an executor and a listener adapter.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.yandex.metrica.rtm.service.EventToReporterProxy;

import java.util.concurrent.Executor;

public class EventReportingAdapter implements EventReporter {
    private final EventToReporterProxy proxy;

    EventReportingAdapter(EventToReporterProxy proxy) {
        this.proxy = proxy;
    }

    public EventReportingAdapter(ReporterSettings settings, Context context, Executor executor, ReporterListener listener) {
        this(new EventToReporterProxy(new ReporterBridge(settings), context, executor, new ReporterListenerAdapter(listener)));
    }

    @Override
    public void reportData(Bundle data) {
        // Any Throwable from the proxy, including Errors, is swallowed, so a failed report never
        // reaches the caller and is not logged here.
        try {
            proxy.reportData(data);
        } catch (Throwable ignored) {
        }
    }
}
