/*
 * Builds the sign-in client for the API framework from the client settings and derives its bundle
 * from the same settings.
 */
package services.client;

import android.content.Context;
import android.os.Looper;

import api.Api;
import api.ApiClient;
import common.ClientSettings;
import signin.SignInClientImpl;

final class ClientBuilder extends Api.AbstractClientBuilder {
   @Override
   public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, ApiClient.ConnectionCallbacks connectionCallbacks, ApiClient.ConnectionFailedListener connectionFailedListener) {
      // The cast makes any non-null options object other than ClientOptions fail with
      // ClassCastException.
      ClientOptions clientOptions = (ClientOptions)options;
      return new SignInClientImpl(context, looper, true, settings, SignInClientImpl.createBundle(settings), connectionCallbacks, connectionFailedListener);
   }
}
