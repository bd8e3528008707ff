/*
 * Builds a DataSender from a DataSenderTransport and a ReporterDescriptor, wraps it, and keeps the
 * sender that the wrapper exposes as this reporter's only state.
 */
package analytics;

import com.yandex.metrica.rtm.client.DataSender;
import com.yandex.metrica.rtm.client.ReporterDescriptor;

public class DataSenderReporter implements DataReporter {
    private final DataSender reporter;

    DataSenderReporter(DataSenderWrapper wrapper) {
        reporter = wrapper.getSender();
    }

    /**
     * The package name and process flag go only into the descriptor, and the config goes only into
     * the transport.
     */
    public DataSenderReporter(ReporterConfig config, String packageName, boolean processConfiguration) {
        this(new DataSenderWrapper(new DataSender(
                new DataSenderTransport(config),
                new ReporterDescriptor(packageName, processConfiguration)
        )));
    }
}
