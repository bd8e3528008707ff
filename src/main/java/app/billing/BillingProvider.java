/*
 * Holds two executors and three collaborators, and starts a BillingClient connection once a
 * configuration has been stored. a(i_2) stores the configuration. b() then builds a new client on
 * the worker executor and passes it to a BillingConnectionListener, together with the
 * configuration, both executors and this provider as the j_2 observer. The no-argument getters
 * return the same constructor-supplied instances on every call.
 */
package app.billing;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.yandex.metrica.impl.telephony.i_2;
import com.yandex.metrica.impl.telephony.j_2;
import com.yandex.metrica.impl.telephony.k_2;
import com.yandex.metrica.impl.telephony.l_2;
import com.yandex.metrica.impl.telephony.m_2;
import com.yandex.metrica.impl.telephony.o_2;

import java.util.concurrent.Executor;

import billing.SafeTask;

public class BillingProvider implements k_2, j_2 {
    @NonNull
    private final Context context;
    @NonNull
    private final Executor uiExecutor;
    @NonNull
    private final Executor workerExecutor;
    @NonNull
    private final l_2 storage;
    @NonNull
    private final o_2 scanner;
    @NonNull
    private final m_2 sender;

    /**
     * Stays null until a(i_2) runs. While it is null, b() does nothing.
     */
    @Nullable
    private i_2 config;

    public BillingProvider(@NonNull Context context,
                           @NonNull Executor uiExecutor,
                           @NonNull Executor workerExecutor,
                           @NonNull l_2 storage,
                           @NonNull o_2 scanner,
                           @NonNull m_2 sender) {
        this.context = context;
        this.uiExecutor = uiExecutor;
        this.workerExecutor = workerExecutor;
        this.storage = storage;
        this.scanner = scanner;
        this.sender = sender;
    }

    @Override
    public void b() {
        // The configuration is read once into a local, so the task uses the value current at this
        // call even if a(i_2) replaces it before the task runs.
        final i_2 currentConfig = config;
        if (currentConfig != null) {
            workerExecutor.execute(new SafeTask() {
                @Override
                public void execute() {
                    // Each b() call builds and connects its own client. The client is built on the
                    // worker executor, not on the caller's thread.
                    BillingClient billingClient =
                            BillingClient.newBuilder(context)
                                    .setListener(new PurchasesUpdatedListenerImpl())
                                    .enablePendingPurchases()
                                    .build();
                    // startConnection returns at once. The listener receives the setup result
                    // later.
                    billingClient.startConnection(
                            new BillingConnectionListener(
                                    currentConfig,
                                    uiExecutor,
                                    workerExecutor,
                                    billingClient,
                                    BillingProvider.this,
                                    new BillingWrapper(billingClient)
                            )
                    );
                }
            });
        }
    }

    /**
     * The no-argument a() is a getter for the UI executor. It is a separate method from the a(i_2)
     * setter below.
     */
    @Override
    public Executor a(){
        return uiExecutor;
    }

    @Override
    public Executor c(){
        return workerExecutor;
    }

    @Override
    public m_2 d(){
        return sender;
    }

    @Override
    public l_2 e(){
        return storage;
    }

    @Override
    public o_2 f(){
        return scanner;
    }

    /**
     * The write is synchronized. b() reads the field without taking the lock.
     */
    @Override
    public synchronized void a(@NonNull i_2 config) {
        this.config = config;
    }
}
