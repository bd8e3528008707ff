/*
 * Extends the API client contract with registration of sign-in callbacks and an explicit
 * disconnect.
 */
package services.client;

import api.Api;
import signin.SignInCallbacks;

public interface ClientCallbacks extends Api.Client {
   void registerListener(SignInCallbacks callbacks);

   void disconnect();
}
