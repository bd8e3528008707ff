/*
 * BillingConnectionListener holds everything needed to act on a BillingClient connection: the
 * configuration, the UI and worker executors, the client, the j_2 observer and a BillingWrapper.
 * It is passed to startConnection, so the client reports its setup outcome through the
 * BillingClientStateListener callbacks.
 */
package app.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.yandex.metrica.impl.telephony.i_2;
import com.yandex.metrica.impl.telephony.j_2;

import java.util.concurrent.Executor;

class BillingConnectionListener implements BillingClientStateListener {

    @NonNull
    private final Executor workerExecutor;
    @NonNull
    private final Executor uiExecutor;
    @NonNull
    private final BillingClient billingClient;
    @NonNull
    private final i_2 config;
    @NonNull
    private final j_2 observer;
    @NonNull
    private final BillingWrapper billingWrapper;

    BillingConnectionListener(@NonNull i_2 config,
                                       @NonNull Executor uiExecutor,
                                       @NonNull Executor workerExecutor,
                                       @NonNull BillingClient billingClient,
                                       @NonNull j_2 observer,
                                       @NonNull BillingWrapper billingWrapper) {
        this.config = config;
        this.uiExecutor = uiExecutor;
        this.workerExecutor = workerExecutor;
        this.billingClient = billingClient;
        this.observer = observer;
        this.billingWrapper = billingWrapper;
    }

}
