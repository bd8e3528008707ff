/*
 * Forwards reported exceptions to an ExceptionProcessor, which the public constructor builds from
 * a context and a ReporterBridge over the settings.
 */
package analytics;

import android.content.Context;

import com.yandex.metrica.rtm.client.ExceptionProcessor;

public class ExceptionReportingAdapter implements ExceptionReporter {
    private final ExceptionProcessor processor;

    ExceptionReportingAdapter(ExceptionProcessor processor) {
        this.processor = processor;
    }

    public ExceptionReportingAdapter(ReporterSettings settings, Context context) {
        this(new ExceptionProcessor(context, new ReporterBridge(settings)));
    }

    @Override
    public void reportException(String message, Throwable data) {
        // Every Throwable thrown while processing is dropped, so reporting an exception can never
        // raise a new one to the caller.
        try {
            processor.onException(message, data);
        } catch (Throwable ignored) {
        }
    }
}
